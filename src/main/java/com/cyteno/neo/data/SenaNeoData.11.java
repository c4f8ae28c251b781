package com.cyteno.neo.data;
import android.content.Context;
import android.content.SharedPreferences;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

public class SenaNeoData {

    public ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices;
    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    public SenaNeoATData atData;
    Context context;
    boolean darkModeAutomatic;
    boolean darkModeDay = false;
    public String hsProductIDUpdateBT;
    private String language;
    public int latestProtocolBluetooth;
    public ArrayList<SenaNeoMenu> menus;
    public boolean openedSetupNewDevice;
    public ArrayList<SenaNeoProductKey> productKeys;
    public int protocolBluetoothAutoConnect;
    public ArrayList<SenaNeoSenaProduct> senaProducts;
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public SenaNeoSMAIData smaiData;
    int versionXML;

    public boolean waMultiSupport;
    public int waTypeUpdateBT;
    public int waTypeUpdateWA;
    public String tuUrl = null;
    public String ppUrl = null;
    public String profileUrl = null;
    public String waUrl = null;
    public String wcUrl = null;
    public String wdsUrl = null;
    public String wimUrl = null;
    public String wstUrl = null;
    public String supportUrl = null;
    public String forumUrl = null;
    public String sipUrl = null;

    // Lists are stored as keys with a two-digit index suffix per level; reading stops at the first missing index.
    public void readPreferences() {
        Context context = this.context;
        // The preferences file name comes from the app_name string resource. Changing that string
        // points every read at a different, empty file. Mode 0 opens the file as private to the
        // app.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getText(R.string.app_name).toString(), 0);
        // A missing XML version reads as 0.
        this.versionXML = sharedPreferences.getInt("KEY_VERSION_XML", 0);
        // When no language has been stored, the language named by the xml_file_name_language
        // resource is used.
        this.language = sharedPreferences.getString("KEY_LANGUAGE", this.context.getResources().getString(R.string.xml_file_name_language));
        // The single stored protocol seeds both the latest protocol and the auto-connect protocol.
        // When the key is absent, both become 2.
        int latestProtocol = sharedPreferences.getInt("KEY_LATEST_PROTOCOL_BLUETOOTH", 2);
        this.latestProtocolBluetooth = latestProtocol;
        this.protocolBluetoothAutoConnect = latestProtocol;
        this.openedSetupNewDevice = sharedPreferences.getBoolean("KEY_OPENED_SETUP_NEW_DEVICE", false);
        // -1 marks that no update type is stored. The same marker is used for the WA update type.
        this.waTypeUpdateBT = sharedPreferences.getInt("KEY_WA_TYPE_UPDATE_BT", -1);
        this.hsProductIDUpdateBT = sharedPreferences.getString("KEY_HS_PRODUCT_ID_UPDATE_BT", null);
        this.waTypeUpdateWA = sharedPreferences.getInt("KEY_WA_TYPE_UPDATE_WA", -1);
        this.waMultiSupport = sharedPreferences.getBoolean("KEY_WA_MULTI_SUPPORT", false);
        // The misspelled "MDOE" in this key and the next is part of the stored key name.
        // Correcting the spelling would stop existing values from being read, and the default true
        // would come back.
        this.darkModeAutomatic = sharedPreferences.getBoolean("KEY_DARK_MDOE_AUTOMATIC", true);
        this.darkModeDay = sharedPreferences.getBoolean("KEY_DARK_MDOE_DAY", true);
        this.tuUrl = null;
        this.ppUrl = null;
        this.profileUrl = null;
        this.waUrl = null;
        this.wcUrl = null;
        this.wdsUrl = null;
        this.wimUrl = null;
        this.wstUrl = null;
        this.supportUrl = null;
        this.forumUrl = null;
        this.sipUrl = null;
        // String.format("%s", key) returns the key unchanged. Each URL field is therefore exactly
        // the stored string, or null when absent.
        this.tuUrl = sharedPreferences.getString(String.format("%s", "KEY_TU_URL"), null);
        this.ppUrl = sharedPreferences.getString(String.format("%s", "KEY_PP_URL"), null);
        this.profileUrl = sharedPreferences.getString(String.format("%s", "KEY_PROFILE_URL"), null);
        this.waUrl = sharedPreferences.getString(String.format("%s", "KEY_WA_URL"), null);
        this.wcUrl = sharedPreferences.getString(String.format("%s", "KEY_WC_URL"), null);
        this.wdsUrl = sharedPreferences.getString(String.format("%s", "KEY_WDS_URL"), null);
        this.wimUrl = sharedPreferences.getString(String.format("%s", "KEY_WIM_URL"), null);
        this.wstUrl = sharedPreferences.getString(String.format("%s", "KEY_WST_URL"), null);
        this.supportUrl = sharedPreferences.getString(String.format("%s", "KEY_SUPPORT_URL"), null);
        this.forumUrl = sharedPreferences.getString(String.format("%s", "KEY_FORUM_URL"), null);
        this.sipUrl = sharedPreferences.getString(String.format("%s", "KEY_SIP_URL"), null);
        // Clearing before reading makes a repeated call replace the list instead of appending to
        // it. The same holds for the other cleared lists below.
        this.aliasDevices.clear();
        int deviceIndex = 0;
        while (true) {
            // A device entry exists only while its address key exists. A missing name or alias
            // below falls back to "" and does not end the list.
            String address = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceBDAddress", Integer.valueOf(deviceIndex)), null);
            if (address == null) {
                break;
            }
            SenaNeoAliasBluetoothDevice senaNeoAliasBluetoothDevice = new SenaNeoAliasBluetoothDevice();
            senaNeoAliasBluetoothDevice.setDeviceBDAddress(address);
            senaNeoAliasBluetoothDevice.deviceName = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceName", Integer.valueOf(deviceIndex)), "");
            senaNeoAliasBluetoothDevice.groupInformation = sharedPreferences.getInt(String.format("%s%02d", "KeyAliasBluetoothDeviceGroupInformation", Integer.valueOf(deviceIndex)), 0);
            senaNeoAliasBluetoothDevice.deviceAlias = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceAlias", Integer.valueOf(deviceIndex)), "");
            this.aliasDevices.add(senaNeoAliasBluetoothDevice);
            // Each restored device is also handed to atData as it is read. The list and atData
            // therefore see the same devices in the same order.
            this.atData.setTestedDeviceWithBluetoothDevice(senaNeoAliasBluetoothDevice);
            deviceIndex++;
        }
        this.aliasSpeedDials.clear();
        int dialIndex = 0;
        while (true) {
            // The speed dial list ends at the first missing name. A missing phone number falls
            // back to "" and keeps the entry.
            String dialName = sharedPreferences.getString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_NAME, Integer.valueOf(dialIndex)), null);
            if (dialName == null) {
                break;
            }
            SenaNeoSpeedDial senaNeoSpeedDial = new SenaNeoSpeedDial();
            senaNeoSpeedDial.name = dialName;
            senaNeoSpeedDial.phoneNumber = sharedPreferences.getString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_PHONE_NUMBER, Integer.valueOf(dialIndex)), "");
            this.aliasSpeedDials.add(senaNeoSpeedDial);
            dialIndex++;
        }
        // The saved devices are loaded only while the list is still empty, and the list is never
        // cleared. A second call therefore neither duplicates nor refreshes these entries. At most
        // 30 entries, indices 00 to 29, are read.
        if (this.smaiData.bluetoothDevicesSaved.size() == 0) {
            for (int savedIndex = 0; savedIndex < 30; savedIndex++) {
                String savedAddress = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_BD", Integer.valueOf(savedIndex)), null);
                if (savedAddress == null) {
                    break;
                }
                SenaNeoBluetoothDevice senaNeoBluetoothDevice = new SenaNeoBluetoothDevice();
                senaNeoBluetoothDevice.deviceBDAddress = savedAddress;
                // A saved device without a stored name keeps a null name. Alias devices fall back
                // to "" instead.
                senaNeoBluetoothDevice.deviceName = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_NAME", Integer.valueOf(savedIndex)), null);
                this.smaiData.bluetoothDevicesSaved.add(senaNeoBluetoothDevice);
            }
        }
        this.productKeys.clear();
        int keyIndex = 0;
        while (true) {
            String keyId = sharedPreferences.getString(String.format("%s%02d", "KEY_PRODUCT_KEY_ID", Integer.valueOf(keyIndex)), null);
            if (keyId == null) {
                break;
            }
            SenaNeoProductKey senaNeoProductKey = new SenaNeoProductKey();
            senaNeoProductKey.id = keyId;
            // A missing PS key reads as -1 and a missing value length as 0. Neither ends the list;
            // only a missing id does.
            senaNeoProductKey.userPSKey = sharedPreferences.getInt(String.format("%s%02d", "KEY_PRODUCT_KEY_USER_PS_KEY", Integer.valueOf(keyIndex)), -1);
            senaNeoProductKey.valueLength = sharedPreferences.getInt(String.format("%s%02d", "KEY_PRODUCT_KEY_VALUE_LENGTH", Integer.valueOf(keyIndex)), 0);
            this.productKeys.add(senaNeoProductKey);
            keyIndex++;
        }
        this.menus.clear();
        int menuIndex = 0;
        while (true) {
            // The menu list ends at the first missing id. Missing text fields stay null, and
            // missing ints read as 0.
            String menuId = sharedPreferences.getString(String.format("%s%02d", "KeyMenuID", Integer.valueOf(menuIndex)), null);
            if (menuId == null) {
                break;
            }
            SenaNeoMenu senaNeoMenu = new SenaNeoMenu();
            senaNeoMenu.id = menuId;
            senaNeoMenu.name = sharedPreferences.getString(String.format("%s%02d", "KeyMenuName", Integer.valueOf(menuIndex)), null);
            senaNeoMenu.shortName = sharedPreferences.getString(String.format("%s%02d", "KeyMenuShortName", Integer.valueOf(menuIndex)), null);
            senaNeoMenu.iconURL = sharedPreferences.getString(String.format("%s%02d", "KeyMenuIconURL", Integer.valueOf(menuIndex)), null);
            senaNeoMenu.iconPressedURL = sharedPreferences.getString(String.format("%s%02d", "KeyMenuIconPressedURL", Integer.valueOf(menuIndex)), null);
            senaNeoMenu.type = sharedPreferences.getInt(String.format("%s%02d", "KeyMenuType", Integer.valueOf(menuIndex)), 0);
            senaNeoMenu.needBluetoothConnection = sharedPreferences.getInt(String.format("%s%02d", "KeyMenuNeedBluetoothConnection", Integer.valueOf(menuIndex)), 0);
            this.menus.add(senaNeoMenu);
            menuIndex++;
        }
        this.senaSerieses.clear();
        int seriesIndex = 0;
        while (true) {
            // The series list ends at the first missing id. A missing show flag reads as 0.
            String seriesId = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_SERIES_ID", Integer.valueOf(seriesIndex)), null);
            if (seriesId == null) {
                break;
            }
            SenaNeoSenaSeries senaNeoSenaSeries = new SenaNeoSenaSeries();
            senaNeoSenaSeries.id = seriesId;
            senaNeoSenaSeries.name = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_SERIES_NAME", Integer.valueOf(seriesIndex)), null);
            senaNeoSenaSeries.show = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_SERIES_SHOW", Integer.valueOf(seriesIndex)), 0);
            this.senaSerieses.add(senaNeoSenaSeries);
            seriesIndex++;
        }
        this.senaProducts.clear();
        int productIndex = 0;
        while (true) {
            // A product exists only while its id key exists. Missing names and series fall back to
            // "", and missing version parts read as 0.
            String productId = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_ID", Integer.valueOf(productIndex)), null);
            if (productId == null) {
                // The product list is read last, and its end returns from the whole method rather
                // than breaking. Any step placed after this loop would never run.
                return;
            }
            SenaNeoSenaProduct senaNeoSenaProduct = new SenaNeoSenaProduct();
            senaNeoSenaProduct.productID = productId;
            senaNeoSenaProduct.productName = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME", Integer.valueOf(productIndex)), "");
            senaNeoSenaProduct.productNameGuide = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE", Integer.valueOf(productIndex)), "");
            senaNeoSenaProduct.latestVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MINOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestVPVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestVPVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestMeshVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.latestMeshVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.groupable = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_GROUP_ABLE", Integer.valueOf(productIndex)), 0);
            senaNeoSenaProduct.series = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_SERIES", Integer.valueOf(productIndex)), "");
            senaNeoSenaProduct.show = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_SHOW", Integer.valueOf(productIndex)), 0);
            int idIndex = 0;
            while (true) {
                // Nested lists append one two-digit index per level. For example, product 3, entry
                // 7 reads "KEY_SENA_PRODUCT_PRODUCT_ID_ID0307". Keys stay distinct only while
                // every index is 0 to 99. For example, (10, 100) and (101, 0) both format to
                // "…10100".
                String otherProductId = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_PRODUCT_ID_ID", Integer.valueOf(productIndex), Integer.valueOf(idIndex)), null);
                if (otherProductId == null) {
                    break;
                }
                senaNeoSenaProduct.productIDs.add(otherProductId);
                idIndex++;
            }
            int productMenuIndex = 0;
            while (true) {
                // The menu object is built before its id is checked, and it is dropped unused when
                // the id is missing.
                SenaNeoProductMenu senaNeoProductMenu = new SenaNeoProductMenu();
                senaNeoProductMenu.id = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_ID", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex)), null);
                if (senaNeoProductMenu.id == null) {
                    break;
                }
                senaNeoProductMenu.type = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_TYPE", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex)), 0);
                senaNeoProductMenu.url = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_URL", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex)), null);
                senaNeoProductMenu.size = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_SIZE", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex)), null);
                // The menu is added before its URL and type lists are read, so that the
                // get(productMenuIndex) calls below can reach it.
                senaNeoSenaProduct.productMenus.add(senaNeoProductMenu);
                int urlIndex = 0;
                while (true) {
                    // Three index levels form the key. For example, product 1, menu 2, URL 0 reads
                    // "KeySenaDeviceMenuURL010200".
                    String menuUrl = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURL", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(urlIndex)), null);
                    if (menuUrl == null) {
                        break;
                    }
                    SenaNeoProductMenuURL senaNeoProductMenuURL = new SenaNeoProductMenuURL();
                    senaNeoProductMenuURL.deviceMenuURL = menuUrl;
                    senaNeoProductMenuURL.deviceMenuVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMajor", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(urlIndex)), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMinor", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(urlIndex)), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondaryType", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(urlIndex)), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondary", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(urlIndex)), 0);
                    // This lookup relies on productMenus holding only this product's menus, added
                    // in index order. The menu added just above therefore sits at position
                    // productMenuIndex. Adding, skipping or reordering menus before this point
                    // would attach URLs and types to the wrong menu.
                    senaNeoSenaProduct.productMenus.get(productMenuIndex).urls.add(senaNeoProductMenuURL);
                    urlIndex++;
                }
                int typeIndex = 0;
                while (true) {
                    // A stored type of -1 is the end marker. A real type of -1 cannot be kept, and
                    // it hides every later entry of this menu.
                    int menuType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuType", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(typeIndex)), -1);
                    if (menuType == -1) {
                        break;
                    }
                    SenaNeoProductMenuType senaNeoProductMenuType = new SenaNeoProductMenuType();
                    senaNeoProductMenuType.deviceMenuType = menuType;
                    senaNeoProductMenuType.deviceMenuVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMajor", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(typeIndex)), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMinor", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(typeIndex)), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondaryType", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(typeIndex)), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondary", Integer.valueOf(productIndex), Integer.valueOf(productMenuIndex), Integer.valueOf(typeIndex)), 0);
                    senaNeoSenaProduct.productMenus.get(productMenuIndex).types.add(senaNeoProductMenuType);
                    typeIndex++;
                }
                productMenuIndex++;
            }
            int languagesIndex = 0;
            while (true) {
                // Each language group is keyed by its major version, and -1 ends the list. A group
                // stored with major -1 and all groups after it are not read.
                int versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MAJOR", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex)), -1);
                if (versionMajor == -1) {
                    break;
                }
                SenaNeoOtaLanguages senaNeoOtaLanguages = new SenaNeoOtaLanguages();
                senaNeoOtaLanguages.deviceMenuVersion.versionMajor = versionMajor;
                senaNeoOtaLanguages.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MINOR", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex)), 0);
                senaNeoOtaLanguages.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY_TYPE", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex)), 0);
                senaNeoOtaLanguages.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex)), 0);
                senaNeoSenaProduct.otaLanguages.add(senaNeoOtaLanguages);
                int languageIndex = 0;
                while (true) {
                    String languageId = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_ID", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex), Integer.valueOf(languageIndex)), null);
                    if (languageId == null) {
                        break;
                    }
                    SenaNeoOtaLanguage senaNeoOtaLanguage = new SenaNeoOtaLanguage();
                    senaNeoOtaLanguage.id = languageId;
                    senaNeoOtaLanguage.name = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_NAME", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex), Integer.valueOf(languageIndex)), null);
                    // A missing package index reads as -1. A missing name stays null and does not
                    // end the list.
                    senaNeoOtaLanguage.packageIdx = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_PACKAGE_INDEX", Integer.valueOf(productIndex), Integer.valueOf(languagesIndex), Integer.valueOf(languageIndex)), -1);
                    // This uses the same rule as the menu URLs: the group added just above must
                    // sit at position languagesIndex in otaLanguages.
                    senaNeoSenaProduct.otaLanguages.get(languagesIndex).otaLanguages.add(senaNeoOtaLanguage);
                    languageIndex++;
                }
                languagesIndex++;
            }
            int packageIndex = 0;
            while (true) {
                // The package, VP package and mesh package lists each end at their first missing
                // URL. A missing size reads as 0.
                String packageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_URL", Integer.valueOf(productIndex), Integer.valueOf(packageIndex)), null);
                if (packageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage senaNeoOtaPackage = new SenaNeoOtaPackage();
                senaNeoOtaPackage.url = packageUrl;
                senaNeoOtaPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_SIZE", Integer.valueOf(productIndex), Integer.valueOf(packageIndex)), 0);
                senaNeoSenaProduct.packages.add(senaNeoOtaPackage);
                packageIndex++;
            }
            int vpPackageIndex = 0;
            while (true) {
                String vpPackageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_URL", Integer.valueOf(productIndex), Integer.valueOf(vpPackageIndex)), null);
                if (vpPackageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage vpPackage = new SenaNeoOtaPackage();
                vpPackage.url = vpPackageUrl;
                vpPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_SIZE", Integer.valueOf(productIndex), Integer.valueOf(vpPackageIndex)), 0);
                senaNeoSenaProduct.vpPackages.add(vpPackage);
                vpPackageIndex++;
            }
            int meshPackageIndex = 0;
            while (true) {
                String meshPackageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_URL", Integer.valueOf(productIndex), Integer.valueOf(meshPackageIndex)), null);
                if (meshPackageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage meshPackage = new SenaNeoOtaPackage();
                meshPackage.url = meshPackageUrl;
                meshPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_SIZE", Integer.valueOf(productIndex), Integer.valueOf(meshPackageIndex)), 0);
                senaNeoSenaProduct.meshPackages.add(meshPackage);
                meshPackageIndex++;
            }
            // The product key is a plain int. A missing key reads as 0 and does not depend on the
            // nested lists read above.
            senaNeoSenaProduct.productKey = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_KEY_KEY", Integer.valueOf(productIndex)), 0);
            this.senaProducts.add(senaNeoSenaProduct);
            productIndex++;
        }
    }

}
