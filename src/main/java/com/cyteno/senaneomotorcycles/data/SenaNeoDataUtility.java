package com.cyteno.senaneomotorcycles.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProductMenu;
import com.cyteno.neo.data.SenaNeoSPMDevice;
import com.cyteno.neo.data.SenaNeoSenaProduct;

/**
 * Fills what the catalogue does not carry, after each load of it (intro, message 12): the link
 * from product menus to the menu list and the product images. A product's image is the drawable
 * named "img_product_" plus its product id in lower case with other characters than letters and
 * digits as '_', or else "img_product_default"; null when neither exists.
 */
public class SenaNeoDataUtility {

    private static final String PRODUCT_DRAWABLE_PREFIX =   "img_product_";
    private static final String PRODUCT_DRAWABLE_DEFAULT =  "img_product_default";

    /**
     * Sets indexMenus of every product menu to the position of the menu with the same id in
     * SenaNeoData.menus, or -1.
     */
    public static void setMenus()
    {
        SenaNeoData data = SenaNeoData.getData();

        for (int i = 0; i < data.senaProducts.size(); i++) {
            SenaNeoSenaProduct product = data.senaProducts.get(i);
            for (int j = 0; j < product.productMenus.size(); j++) {
                SenaNeoProductMenu productMenu = product.productMenus.get(j);
                productMenu.indexMenus = SenaNeoData.getIndexOfSenaUtilMenusWithID(productMenu.id, data.menus);
            }
        }
    }

    /**
     * Gives every product its image.
     */
    public static void setSenaProducts()
    {
        SenaNeoData data = SenaNeoData.getData();

        for (int i = 0; i < data.senaProducts.size(); i++) {
            SenaNeoSenaProduct product = data.senaProducts.get(i);
            product.productImage = getSenaProductDrawable(data.getContext(), product.productID);
        }
    }

    /**
     * Image of the catalogue product the device names: by its productID, else by the product id
     * it reported (productCode).
     */
    public static Drawable getSenaProductDrawableWithName(Context context, SenaNeoSPMDevice spmDevice)
    {
        SenaNeoSenaProduct product = getSenaProduct(spmDevice.productID);
        if (product == null) {
            product = getSenaProduct(spmDevice.productCode);
        }
        return getSenaProductDrawable(context, (product == null) ? null : product.productID);
    }

    /**
     * The catalogue product whose id, or one of whose reported product ids, equals id (ignoring
     * case); null when none does.
     */
    public static SenaNeoSenaProduct getSenaProduct(String id)
    {
        SenaNeoData data = SenaNeoData.getData();

        if (id == null || data == null || data.senaProducts == null) {
            return null;
        }
        for (int i = 0; i < data.senaProducts.size(); i++) {
            SenaNeoSenaProduct product = data.senaProducts.get(i);
            if (id.equalsIgnoreCase(product.productID) || product.hasProductID(id)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The image drawable of product id productID, see the class comment.
     */
    public static Drawable getSenaProductDrawable(Context context, String productID)
    {
        int resourceId = 0;
        if (productID != null) {
            String name = PRODUCT_DRAWABLE_PREFIX + productID.toLowerCase().replaceAll("[^a-z0-9]", "_");
            resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        if (resourceId == 0) {
            resourceId = context.getResources().getIdentifier(PRODUCT_DRAWABLE_DEFAULT, "drawable", context.getPackageName());
        }
        if (resourceId == 0) {
            return null;
        }
        return context.getResources().getDrawable(resourceId, null);
    }
}
