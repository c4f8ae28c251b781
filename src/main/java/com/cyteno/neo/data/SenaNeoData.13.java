package com.cyteno.neo.data;
import android.content.Context;
import android.content.res.AssetManager;
import com.cyteno.senaneomotorcycles.R;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the catalog parsed from the XML document: service URLs, product keys, menus, series and
 * products. readXML replaces this content.
 */
public class SenaNeoData {

    /**
     * Version of the loaded document, taken from the root tag's date attribute. It is 0 until a
     * document is accepted.
     */
    int         versionXML;

    /**
     * Language of the loaded document. It is compared with the requested language to decide
     * whether a reload is needed.
     */
    private String      language;

    public String   tuUrl        = null;
    public String   ppUrl        = null;
    public String   profileUrl   = null;
    public String   waUrl        = null;
    public String   wcUrl        = null;
    public String   wdsUrl       = null;
    public String   wimUrl       = null;
    public String   wstUrl       = null;
    public String   supportUrl   = null;
    public String   forumUrl     = null;
    public String   sipUrl       = null;

    public ArrayList<SenaNeoProductKey>         productKeys;
    public ArrayList<SenaNeoMenu>               menus;
    public ArrayList<SenaNeoSenaSeries>         senaSerieses;
    public ArrayList<SenaNeoSenaProduct>        senaProducts;

    
    /**
     * Must be set before readXML. It supplies the assets and every tag and attribute name the
     * parser matches against.
     */
    Context context;

    // Return -2 : no network, -1 : already up to date, 0 : loading failed, 1 : success
    public int readXML(int loadTo, String data, String language) {
        {
            InputStream is = null;
            try {
                // loadTo selects the source: 1 opens data as an asset path, 2 fetches data as a
                // URL.
                if (loadTo == 1) {
                    AssetManager am = context.getResources().getAssets();
                    is = am.open(data);
                }
                else if (loadTo == 2) {
                    // The network check runs before any connection, so -2 comes back without
                    // touching the stored data.
                    if (networkConnected()) {
                        URL url = new URL(data);
                        URLConnection cn = url.openConnection();
                        // Both timeouts are 2000 ms. A server slower than that makes the read
                        // throw, and the call returns 0.
                        cn.setConnectTimeout(2000);
                        cn.setReadTimeout(2000);
                        is = cn.getInputStream();
                    }
                    else {
                        // Returned before parsing starts, so the previous catalog stays in place.
                        return -2;
                    }
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser  parser = factory.newPullParser();
                // A null encoding lets the parser take the encoding from the document itself.
                parser.setInput(is, null);
                
                int eventType = parser.getEventType();
                // new_versionXML stays 0 when the root tag has no date attribute. iMenu starts at
                // -1 until the first product menu is read.
                int iMenu = -1, new_versionXML = 0;
                // Each pending variable holds the element whose start tag was read and whose end
                // tag has not arrived yet.
                SenaNeoProductKey               pProductKey = null;
                SenaNeoMenu                     pMenu = null;
                SenaNeoSenaSeries               pSenaSeries = null;
                SenaNeoSenaProduct              pSenaProduct = null;
                SenaNeoProductMenuURL           pProductMenuURL = null;
                SenaNeoOtaLanguages             pOtaLanguages = null;
                SenaNeoOtaLanguage              pOtaLanguage = null;
                SenaNeoOtaPackage               pOtaPackage = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                        }

                    {
                        // Tag and attribute names come from string resources, so the expected XML
                        // vocabulary is defined there and not in this code.
                        if (name.equals(context.getResources().getString(R.string.xml_tag_sna))) {
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_sna_date))) {
                                    // A date value that is not an integer throws
                                    // NumberFormatException, and the call returns 0.
                                    new_versionXML = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }

                            // This check is the cache test. The call returns -1 and leaves every
                            // field as it was only when the language matches the stored one and
                            // the stored version is at least the document's version. If the root
                            // tag has no date attribute, new_versionXML stays 0, so any stored
                            // version counts as up to date for the same language. The first call
                            // always gets past this check, because this.language starts out null.
                            if (language.equals(this.language) && versionXML >= new_versionXML) {
                                if (is != null) {
                                    is.close();
                                }
                                // Returning -1 leaves every field and list as it was.
                                return -1;
                            }
                            else {
                                // The URL fields nulled here do not keep the previous document's
                                // values. If the new document has no such tag, the field ends up
                                // null.
                                tuUrl = null;
                                ppUrl = null;
                                profileUrl = null;
                                waUrl = null;
                                wcUrl = null;
                                wdsUrl = null;
                                supportUrl = null;
                                forumUrl = null;
                                sipUrl = null;

                                // The version and language are recorded as soon as the root tag is
                                // accepted, before the body is parsed. If a later element fails
                                // and the call returns 0, these fields already hold the new
                                // values.
                                versionXML = new_versionXML;
                                this.language = language;

                                // The lists are emptied here, at the root tag, so a successful
                                // read replaces the previous document's entries instead of
                                // appending to them. A read that fails after this point leaves the
                                // lists holding only what was parsed before the failure.
                                productKeys.clear();
                                menus.clear();
                                senaSerieses.clear();
                                senaProducts.clear();
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_tu_url))) {
                            // URL tags are read only at attribute index 0, so the url attribute
                            // must come first. A URL tag with no attributes makes
                            // getAttributeName(0) throw, and the read returns 0.
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                tuUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_pp_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                ppUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_profile_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                profileUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_wa_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                waUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_wc_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                wcUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_wds_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                wdsUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_wim_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                wimUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_wst_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                wstUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_support_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                supportUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_forum_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                forumUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_sip_url))) {
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_url))) {
                                sipUrl = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_key))) {
                            pProductKey = new SenaNeoProductKey();
                            // Attributes are matched by name in any order. Unknown attributes are
                            // ignored.
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_key_id))) {
                                    pProductKey.id = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_key_user_pskey))) {
                                    // Numeric attributes go through Integer.parseInt here and in
                                    // the other branches. Text that is not a number aborts the
                                    // whole read with 0.
                                    pProductKey.userPSKey = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_key_value_length))) {
                                    pProductKey.valueLength = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_menu))) {
                            // The menu id is read only at attribute index 0.
                            pMenu = new SenaNeoMenu();
                            if (parser.getAttributeName(0).equals(context.getResources().getString(R.string.xml_tag_menu_id))) {
                                pMenu.id = parser.getAttributeValue(0);
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_series))) {
                            pSenaSeries = new SenaNeoSenaSeries();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_series_id))) {
                                    pSenaSeries.id = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_series_name))) {
                                    pSenaSeries.name = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_series_show))) {
                                    pSenaSeries.show = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product))) {
                            pSenaProduct = new SenaNeoSenaProduct();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_id))) {
                                    pSenaProduct.productID = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_name))) {
                                    // The name also fills productNameGuide as a default. With
                                    // name="A" then guide="B" the guide is B. With guide="B"
                                    // listed before name="A" it ends up A.
                                    pSenaProduct.productName = parser.getAttributeValue(idx);
                                    pSenaProduct.productNameGuide = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_name_guide))) {
                                    pSenaProduct.productNameGuide = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_latest_version))) {
                                    // The parsed version is copied into the product's existing
                                    // version object, not assigned over it.
                                    SenaNeoSenaDeviceVersion latestVersion = new SenaNeoSenaDeviceVersion(parser.getAttributeValue(idx));
                                    pSenaProduct.latestVersion.copyWith(latestVersion);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_latest_vp_version))) {
                                    SenaNeoSimpleVersion latestVersion = new SenaNeoSimpleVersion(parser.getAttributeValue(idx));
                                    pSenaProduct.latestVPVersion.copyWith(latestVersion);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_latest_mesh_version))) {
                                    SenaNeoSimpleVersion latestVersion = new SenaNeoSimpleVersion(parser.getAttributeValue(idx));
                                    pSenaProduct.latestMeshVersion.copyWith(latestVersion);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_series))) {
                                    pSenaProduct.series = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_show))) {
                                    pSenaProduct.show = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_product_id))) {
                            // A product can carry several IDs. Each ID tag appends one more.
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_product_id_id))) {
                                    // ID, menu, key and groupable tags write into the product
                                    // currently open. They are expected inside a product element.
                                    pSenaProduct.productIDs.add(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_menu))) {
                            SenaNeoProductMenu pd = new SenaNeoProductMenu();
                            pSenaProduct.productMenus.add(pd);
                            // iMenu points at the product menu appended last. Every later menu
                            // type and menu URL attaches to that entry until the next product menu
                            // tag moves it.
                            iMenu = pSenaProduct.productMenus.size() - 1;
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_id))) {
                                    pSenaProduct.productMenus.get(iMenu).id = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_basic_type))) {
                                    pSenaProduct.productMenus.get(iMenu).type = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_basic_url))) {
                                    pSenaProduct.productMenus.get(iMenu).url = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_size))) {
                                    pSenaProduct.productMenus.get(iMenu).size = parser.getAttributeValue(idx);
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_menu_type))) {
                            SenaNeoProductMenuType productMenuType = new SenaNeoProductMenuType();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_type_version))) {
                                    SenaNeoSenaDeviceVersion version = new SenaNeoSenaDeviceVersion();

                                    // The version is copied only when the string parses. Otherwise
                                    // deviceMenuVersion keeps the value it was created with.
                                    if (getVersionFromString(version, parser.getAttributeValue(idx))) {
                                        productMenuType.deviceMenuVersion.copyWith(version);
                                    }
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_type_type))) {
                                    productMenuType.deviceMenuType = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }

                            // Menu types have no children, so they are complete once their
                            // attributes are read. They go straight into the current product menu.
                            pSenaProduct.productMenus.get(iMenu).types.add(productMenuType);
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_menu_url))) {
                            pProductMenuURL = new SenaNeoProductMenuURL();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_url_version))) {

                                    SenaNeoSenaDeviceVersion version = new SenaNeoSenaDeviceVersion();

                                    if (getVersionFromString(version, parser.getAttributeValue(idx))) {
                                        pProductMenuURL.deviceMenuVersion.copyWith(version);
                                    }
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_url_url))) {
                                    pProductMenuURL.deviceMenuURL = parser.getAttributeValue(idx);
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_languages))) {
                            pOtaLanguages = new SenaNeoOtaLanguages();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                // The OTA language group reads its version from the same attribute
                                // name as the menu URL tag.
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_menu_url_version))) {

                                    SenaNeoSenaDeviceVersion version = new SenaNeoSenaDeviceVersion();

                                    if (getVersionFromString(version, parser.getAttributeValue(idx))) {
                                        pOtaLanguages.deviceMenuVersion.copyWith(version);
                                    }
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_language))) {
                            pOtaLanguage = new SenaNeoOtaLanguage();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_language_id))) {
                                    pOtaLanguage.id = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_language_name))) {
                                    pOtaLanguage.name = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_language_package))) {
                                    pOtaLanguage.packageIdx = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_package))) {
                            pOtaPackage = new SenaNeoOtaPackage();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_url))) {
                                    pOtaPackage.url = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_size))) {
                                    pOtaPackage.size = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_vp_package))) {
                            // VP and mesh packages share the package attribute names and the
                            // pOtaPackage slot. They differ only in which product list their end
                            // tag adds them to.
                            pOtaPackage = new SenaNeoOtaPackage();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_url))) {
                                    pOtaPackage.url = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_size))) {
                                    pOtaPackage.size = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_mesh_package))) {
                            pOtaPackage = new SenaNeoOtaPackage();
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_url))) {
                                    pOtaPackage.url = parser.getAttributeValue(idx);
                                }
                                else if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_ota_package_size))) {
                                    pOtaPackage.size = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_product_key))) {
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_product_key_key))) {
                                    pSenaProduct.productKey = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_groupable))) {
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_product_groupable_type))) {
                                    pSenaProduct.groupable = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }
                        }
                    }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                    {
                        // End tags move each finished element from its pending variable into its
                        // container, then clear the variable. A stray end tag with nothing pending
                        // adds nothing.
                        if (name.equals(context.getResources().getString(R.string.xml_tag_product_key))) {
                            if (pProductKey != null) {
                                productKeys.add(pProductKey);
                                pProductKey = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_menu))) {
                            if (pMenu != null) {
                                menus.add(pMenu);
                                pMenu = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_series))) {
                            if (pSenaSeries != null) {
                                senaSerieses.add(pSenaSeries);
                                pSenaSeries = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product))) {
                            if (pSenaProduct != null) {
                                senaProducts.add(pSenaProduct);
                                pSenaProduct = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_menu_type))) {
                            // menu types are added when their start tag is read
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_menu_url))) {
                            if (pProductMenuURL != null) {
                                // A menu URL joins the product menu picked by iMenu when its end
                                // tag arrives.
                                pSenaProduct.productMenus.get(iMenu).urls.add(pProductMenuURL);
                                pProductMenuURL = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_languages))) {
                            if (pOtaLanguages != null) {
                                pSenaProduct.otaLanguages.add(pOtaLanguages);
                                pOtaLanguages = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_language))) {
                            if (pOtaLanguage != null) {
                                // A language joins the OTA language group that is open at the
                                // time. The group joins the product when its own end tag arrives.
                                pOtaLanguages.otaLanguages.add(pOtaLanguage);
                                pOtaLanguage = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_package))) {
                            if (pOtaPackage != null) {
                                pSenaProduct.packages.add(pOtaPackage);
                                pOtaPackage = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_vp_package))) {
                            if (pOtaPackage != null) {
                                pSenaProduct.vpPackages.add(pOtaPackage);
                                pOtaPackage = null;
                            }
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_ota_mesh_package))) {
                            if (pOtaPackage != null) {
                                pSenaProduct.meshPackages.add(pOtaPackage);
                                pOtaPackage = null;
                            }
                        }
                    }
                        break;
                    }

                    eventType = parser.next();
                }

                // The stream is closed here and on the -1 path. The exception path returns without
                // this step.
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any parse, I/O or format error ends up here as 0. Fields changed before the
                // error keep their new values.
                return 0;
            }
        }

        // Each product is logged only after a complete, successful parse.
        for (SenaNeoSenaProduct product : senaProducts) {
            product.log();
        }

        // The call also returns 1 when the document had no root tag, in which case nothing was
        // cleared first.
        return 1;
    }
}
