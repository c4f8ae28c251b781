package com.cyteno.neo.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyteno.senaneomotorcycles.data.SenaNeoDataUtility;

/**
 * A Wi-Fi accessory found on the network, with the versions it reports for itself and for the
 * headset on it. type is one of SenaNeoData.WA_TYPE_*; versions are null when unknown;
 * hsProductID is the product id of the headset; hsLanguage indexes SenaNeoData.waLanguageCode.
 */
public class SenaNeoWAWifiMode {

    public String ipAddress = null;
    public String ssid = null;
    public int securityLevel = 0;
    public int type = SenaNeoData.WA_TYPE_NONE;

    public String waVersionCurrent = null;
    public String waVersionLatest = null;

    public String hsVersionCurrent = null;
    public String hsVersionLatest = null;
    public String hsProductID = null;
    public int hsLanguage = 0;

    /**
     * Catalogue name of the headset, null when the catalogue does not know hsProductID.
     */
    public String getHSProductName()
    {
        SenaNeoSenaProduct product = SenaNeoDataUtility.getSenaProduct(hsProductID);
        return (product == null) ? null : product.productName;
    }

    /**
     * Whether the headset takes a voice-prompt language, that is, the catalogue offers OTA
     * languages for it. Then a language change on the accessory also changes the headset.
     */
    public boolean supportUnitLanguage()
    {
        SenaNeoSenaProduct product = SenaNeoDataUtility.getSenaProduct(hsProductID);
        return (product != null && product.otaLanguages.size() > 0);
    }

    /**
     * Image of the catalogue product with the id; the last argument does not change the image.
     */
    public static Drawable getHSProductDrawableFromHSProductID(Context context, String hsProductID, boolean large)
    {
        SenaNeoSenaProduct product = SenaNeoDataUtility.getSenaProduct(hsProductID);
        return SenaNeoDataUtility.getSenaProductDrawable(context, (product == null) ? null : product.productID);
    }
}
