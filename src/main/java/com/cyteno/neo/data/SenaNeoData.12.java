package com.cyteno.neo.data;

import android.content.Context;
import android.content.SharedPreferences;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

/**
 * Holds the app's settings and the catalogue of products, menus, OTA packages and saved devices.
 * savePreferences rewrites all of it into SharedPreferences as flat, index-suffixed keys.
 */
public class SenaNeoData {
    public ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices;
    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    Context context;
    boolean darkModeAutomatic;
    /**
     * Used only when automatic dark mode is off, and defaults to light.
     */
    boolean darkModeDay = false;
    public String hsProductIDUpdateBT;
    private String language;
    public int latestProtocolBluetooth;
    public ArrayList<SenaNeoMenu> menus;
    public boolean openedSetupNewDevice;
    public ArrayList<SenaNeoProductKey> productKeys;
    public ArrayList<SenaNeoSenaProduct> senaProducts;
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public SenaNeoSMAIData smaiData;
    int versionXML;
    public boolean waMultiSupport;
    public int waTypeUpdateBT;
    public int waTypeUpdateWA;
    /**
     * Null until assigned, and a null here results in no stored key for it.
     */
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

    // In automatic mode the day/night state follows the sunrise/sunset calculation.
    public boolean isDarkModeDay() {
        if (this.darkModeAutomatic) {
            return SunRiseSet.darkModeDayCurrent;
        }
        return this.darkModeDay;
    }

    /**
     * Replaces the entire stored state with the current in-memory state. It is all or nothing,
     * because nothing reaches storage unless commit is reached.
     */
    public void savePreferences() {
        try {
            // The preferences file is named after the app_name string resource. Mode 0 is private
            // to the app, and every field of this class goes into that one file.
            SharedPreferences.Editor ed = this.context.getSharedPreferences(this.context.getText(R.string.app_name).toString(), 0).edit();
            // Clearing first removes keys left over from an earlier, longer list, because no count
            // is written and the number of entries shows only in which indexed keys exist. Every
            // key not rewritten below is dropped.
            ed.clear();
            ed.putInt("KEY_VERSION_XML", this.versionXML);
            ed.putString("KEY_LANGUAGE", this.language);
            ed.putInt("KEY_LATEST_PROTOCOL_BLUETOOTH", this.latestProtocolBluetooth);
            ed.putBoolean("KEY_OPENED_SETUP_NEW_DEVICE", this.openedSetupNewDevice);
            ed.putInt("KEY_WA_TYPE_UPDATE_BT", this.waTypeUpdateBT);
            ed.putString("KEY_HS_PRODUCT_ID_UPDATE_BT", this.hsProductIDUpdateBT);
            ed.putInt("KEY_WA_TYPE_UPDATE_WA", this.waTypeUpdateWA);
            ed.putBoolean("KEY_WA_MULTI_SUPPORT", this.waMultiSupport);
            // The key spelling is part of the stored format. Changing it leaves values saved
            // earlier under the old name unread.
            ed.putBoolean("KEY_DARK_MDOE_AUTOMATIC", this.darkModeAutomatic);
            ed.putBoolean("KEY_DARK_MDOE_DAY", this.darkModeDay);
            // Formatting with "%s" returns the literal unchanged, so these keys are plain
            // constants. A null URL passed to putString removes the key instead of storing a
            // value.
            ed.putString(String.format("%s", "KEY_TU_URL"), this.tuUrl);
            ed.putString(String.format("%s", "KEY_PP_URL"), this.ppUrl);
            ed.putString(String.format("%s", "KEY_PROFILE_URL"), this.profileUrl);
            ed.putString(String.format("%s", "KEY_WA_URL"), this.waUrl);
            ed.putString(String.format("%s", "KEY_WC_URL"), this.wcUrl);
            ed.putString(String.format("%s", "KEY_WDS_URL"), this.wdsUrl);
            ed.putString(String.format("%s", "KEY_WIM_URL"), this.wimUrl);
            ed.putString(String.format("%s", "KEY_WST_URL"), this.wstUrl);
            ed.putString(String.format("%s", "KEY_SUPPORT_URL"), this.supportUrl);
            ed.putString(String.format("%s", "KEY_FORUM_URL"), this.forumUrl);
            ed.putString(String.format("%s", "KEY_SIP_URL"), this.sipUrl);
            int count = this.aliasDevices.size();
            for (int i = 0; i < count; i++) {
                // Indices are padded to two digits, so device 3 becomes
                // "KeyAliasBluetoothDeviceDeviceBDAddress03". Index 100 or above gets three digits
                // and still works for a single index.
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceBDAddress", Integer.valueOf(i)), this.aliasDevices.get(i).deviceBDAddress);
                // The stored name comes from the alias lookup with false as its second argument,
                // not straight from a device field.
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceName", Integer.valueOf(i)), getBluetoothDeviceNameIncludingAlias(this.aliasDevices.get(i), false));
                ed.putInt(String.format("%s%02d", "KeyAliasBluetoothDeviceGroupInformation", Integer.valueOf(i)), this.aliasDevices.get(i).groupInformation);
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceAlias", Integer.valueOf(i)), this.aliasDevices.get(i).deviceAlias);
            }
            int count2 = this.aliasSpeedDials.size();
            for (int i2 = 0; i2 < count2; i2++) {
                ed.putString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_NAME, Integer.valueOf(i2)), this.aliasSpeedDials.get(i2).name);
                ed.putString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_PHONE_NUMBER, Integer.valueOf(i2)), this.aliasSpeedDials.get(i2).phoneNumber);
            }
            int count3 = this.productKeys.size();
            for (int i3 = 0; i3 < count3; i3++) {
                ed.putString(String.format("%s%02d", "KEY_PRODUCT_KEY_ID", Integer.valueOf(i3)), this.productKeys.get(i3).id);
                ed.putInt(String.format("%s%02d", "KEY_PRODUCT_KEY_USER_PS_KEY", Integer.valueOf(i3)), this.productKeys.get(i3).userPSKey);
                ed.putInt(String.format("%s%02d", "KEY_PRODUCT_KEY_VALUE_LENGTH", Integer.valueOf(i3)), this.productKeys.get(i3).valueLength);
            }
            int count4 = this.menus.size();
            for (int i4 = 0; i4 < count4; i4++) {
                ed.putString(String.format("%s%02d", "KeyMenuID", Integer.valueOf(i4)), this.menus.get(i4).id);
                ed.putString(String.format("%s%02d", "KeyMenuName", Integer.valueOf(i4)), this.menus.get(i4).name);
                ed.putString(String.format("%s%02d", "KeyMenuShortName", Integer.valueOf(i4)), this.menus.get(i4).shortName);
                ed.putString(String.format("%s%02d", "KeyMenuIconURL", Integer.valueOf(i4)), this.menus.get(i4).iconURL);
                ed.putString(String.format("%s%02d", "KeyMenuIconPressedURL", Integer.valueOf(i4)), this.menus.get(i4).iconPressedURL);
                ed.putInt(String.format("%s%02d", "KeyMenuType", Integer.valueOf(i4)), this.menus.get(i4).type);
                ed.putInt(String.format("%s%02d", "KeyMenuNeedBluetoothConnection", Integer.valueOf(i4)), this.menus.get(i4).needBluetoothConnection);
            }
            int count5 = this.senaSerieses.size();
            for (int i5 = 0; i5 < count5; i5++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_SERIES_ID", Integer.valueOf(i5)), this.senaSerieses.get(i5).id);
                ed.putString(String.format("%s%02d", "KEY_SENA_SERIES_NAME", Integer.valueOf(i5)), this.senaSerieses.get(i5).name);
                ed.putInt(String.format("%s%02d", "KEY_SENA_SERIES_SHOW", Integer.valueOf(i5)), this.senaSerieses.get(i5).show);
            }
            int count6 = this.senaProducts.size();
            for (int i6 = 0; i6 < count6; i6++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_ID", Integer.valueOf(i6)), this.senaProducts.get(i6).productID);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME", Integer.valueOf(i6)), this.senaProducts.get(i6).productName);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE", Integer.valueOf(i6)), this.senaProducts.get(i6).productNameGuide);
                // Each product must carry non-null latestVersion, latestVPVersion and
                // latestMeshVersion objects, or the save stops here.
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MINOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVersion.versionSecondaryType);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVersion.versionSecondary);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVPVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestVPVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestMeshVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR", Integer.valueOf(i6)), this.senaProducts.get(i6).latestMeshVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_GROUP_ABLE", Integer.valueOf(i6)), this.senaProducts.get(i6).groupable);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_SERIES", Integer.valueOf(i6)), this.senaProducts.get(i6).series);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_SHOW", Integer.valueOf(i6)), this.senaProducts.get(i6).show);
                int count7 = this.senaProducts.get(i6).productIDs.size();
                for (int n = 0; n < count7; n++) {
                    // Nested indices are concatenated without a separator, so product 1 with entry
                    // 12 gives "KEY_SENA_PRODUCT_PRODUCT_ID_ID0112". Keys stay unique only while
                    // every index is below 100; product 112 with entry 3 and product 11 with entry
                    // 203 would both give "11203".
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_PRODUCT_ID_ID", Integer.valueOf(i6), Integer.valueOf(n)), this.senaProducts.get(i6).productIDs.get(n));
                }
                int count8 = this.senaProducts.get(i6).productMenus.size();
                for (int n2 = 0; n2 < count8; n2++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_ID", Integer.valueOf(i6), Integer.valueOf(n2)), this.senaProducts.get(i6).productMenus.get(n2).id);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_TYPE", Integer.valueOf(i6), Integer.valueOf(n2)), this.senaProducts.get(i6).productMenus.get(n2).type);
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_URL", Integer.valueOf(i6), Integer.valueOf(n2)), this.senaProducts.get(i6).productMenus.get(n2).url);
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_SIZE", Integer.valueOf(i6), Integer.valueOf(n2)), this.senaProducts.get(i6).productMenus.get(n2).size);
                    int count9 = this.senaProducts.get(i6).productMenus.get(n2).urls.size();
                    for (int n3 = 0; n3 < count9; n3++) {
                        // Three indices here, product, menu and URL entry, so product 0, menu 2,
                        // entry 1 gives "KeySenaDeviceMenuURL000201". The same below-100 rule
                        // applies to each index.
                        ed.putString(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURL", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n3)), this.senaProducts.get(i6).productMenus.get(n2).urls.get(n3).deviceMenuURL);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMajor", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n3)), this.senaProducts.get(i6).productMenus.get(n2).urls.get(n3).deviceMenuVersion.versionMajor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMinor", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n3)), this.senaProducts.get(i6).productMenus.get(n2).urls.get(n3).deviceMenuVersion.versionMinor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondaryType", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n3)), this.senaProducts.get(i6).productMenus.get(n2).urls.get(n3).deviceMenuVersion.versionSecondaryType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondary", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n3)), this.senaProducts.get(i6).productMenus.get(n2).urls.get(n3).deviceMenuVersion.versionSecondary);
                    }
                    int count10 = this.senaProducts.get(i6).productMenus.get(n2).types.size();
                    for (int n4 = 0; n4 < count10; n4++) {
                        // Types are indexed separately from URLs, so a menu may hold different
                        // numbers of each. Each list restarts at 00.
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuType", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n4)), this.senaProducts.get(i6).productMenus.get(n2).types.get(n4).deviceMenuType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMajor", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n4)), this.senaProducts.get(i6).productMenus.get(n2).types.get(n4).deviceMenuVersion.versionMajor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMinor", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n4)), this.senaProducts.get(i6).productMenus.get(n2).types.get(n4).deviceMenuVersion.versionMinor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondaryType", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n4)), this.senaProducts.get(i6).productMenus.get(n2).types.get(n4).deviceMenuVersion.versionSecondaryType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondary", Integer.valueOf(i6), Integer.valueOf(n2), Integer.valueOf(n4)), this.senaProducts.get(i6).productMenus.get(n2).types.get(n4).deviceMenuVersion.versionSecondary);
                    }
                }
                int count11 = this.senaProducts.get(i6).otaLanguages.size();
                for (int n5 = 0; n5 < count11; n5++) {
                    // The version is stored once per OTA language group, and the language entries
                    // of that group sit under a third index.
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MAJOR", Integer.valueOf(i6), Integer.valueOf(n5)), this.senaProducts.get(i6).otaLanguages.get(n5).deviceMenuVersion.versionMajor);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MINOR", Integer.valueOf(i6), Integer.valueOf(n5)), this.senaProducts.get(i6).otaLanguages.get(n5).deviceMenuVersion.versionMinor);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY_TYPE", Integer.valueOf(i6), Integer.valueOf(n5)), this.senaProducts.get(i6).otaLanguages.get(n5).deviceMenuVersion.versionSecondaryType);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY", Integer.valueOf(i6), Integer.valueOf(n5)), this.senaProducts.get(i6).otaLanguages.get(n5).deviceMenuVersion.versionSecondary);
                    int count12 = this.senaProducts.get(i6).otaLanguages.get(n5).otaLanguages.size();
                    for (int n6 = 0; n6 < count12; n6++) {
                        ed.putString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_ID", Integer.valueOf(i6), Integer.valueOf(n5), Integer.valueOf(n6)), this.senaProducts.get(i6).otaLanguages.get(n5).otaLanguages.get(n6).id);
                        ed.putString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_NAME", Integer.valueOf(i6), Integer.valueOf(n5), Integer.valueOf(n6)), this.senaProducts.get(i6).otaLanguages.get(n5).otaLanguages.get(n6).name);
                        ed.putInt(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_PACKAGE_INDEX", Integer.valueOf(i6), Integer.valueOf(n5), Integer.valueOf(n6)), this.senaProducts.get(i6).otaLanguages.get(n5).otaLanguages.get(n6).packageIdx);
                    }
                }
                int count13 = this.senaProducts.get(i6).packages.size();
                for (int n7 = 0; n7 < count13; n7++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_URL", Integer.valueOf(i6), Integer.valueOf(n7)), this.senaProducts.get(i6).packages.get(n7).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_SIZE", Integer.valueOf(i6), Integer.valueOf(n7)), this.senaProducts.get(i6).packages.get(n7).size);
                }
                int count14 = this.senaProducts.get(i6).vpPackages.size();
                for (int n8 = 0; n8 < count14; n8++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_URL", Integer.valueOf(i6), Integer.valueOf(n8)), this.senaProducts.get(i6).vpPackages.get(n8).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_SIZE", Integer.valueOf(i6), Integer.valueOf(n8)), this.senaProducts.get(i6).vpPackages.get(n8).size);
                }
                int count15 = this.senaProducts.get(i6).meshPackages.size();
                for (int n9 = 0; n9 < count15; n9++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_URL", Integer.valueOf(i6), Integer.valueOf(n9)), this.senaProducts.get(i6).meshPackages.get(n9).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_SIZE", Integer.valueOf(i6), Integer.valueOf(n9)), this.senaProducts.get(i6).meshPackages.get(n9).size);
                }
                // Written after the nested lists but keyed only by the product index, so its
                // position in the loop does not affect the key.
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_KEY_KEY", Integer.valueOf(i6)), this.senaProducts.get(i6).productKey);
            }
            // Only the first 30 saved Bluetooth devices are stored.
            int count16 = this.smaiData.bluetoothDevicesSaved.size();
            if (count16 > 30) {
                count16 = 30;
            }
            for (int i7 = 0; i7 < count16; i7++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_BD", Integer.valueOf(i7)), this.smaiData.bluetoothDevicesSaved.get(i7).deviceBDAddress);
                ed.putString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_NAME", Integer.valueOf(i7)), this.smaiData.bluetoothDevicesSaved.get(i7).deviceName);
            }
            // commit writes synchronously on the calling thread, so a large product tree makes
            // this call take longer.
            ed.commit();
        } catch (Exception e) {
        }
    }

}
