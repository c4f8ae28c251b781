package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * A menu of one product: the basic type and url, and firmware-dependent types and urls.
 * indexMenus is the position of the menu with the same id in SenaNeoData.menus, -1 when there
 * is none (set by SenaNeoDataUtility.setMenus).
 */
public class SenaNeoProductMenu {

    public String id = null;
    public int type = 0;
    public String url = null;
    public String size = null;
    public int indexMenus = -1;

    public ArrayList<SenaNeoProductMenuURL> urls = new ArrayList<SenaNeoProductMenuURL>();
    public ArrayList<SenaNeoProductMenuType> types = new ArrayList<SenaNeoProductMenuType>();

    /**
     * The same choice as the device-setting URL and the OTA languages: from the last entry down,
     * the first one whose version is not older than the device firmware. Without such an entry
     * the basic type.
     */
    public int getType(SenaNeoSenaDeviceVersion deviceVersion)
    {
        if (deviceVersion != null) {
            for (int i = types.size() - 1; i >= 0; i--) {
                if (deviceVersion.compare(types.get(i).deviceMenuVersion, true) <= 0) {
                    return types.get(i).deviceMenuType;
                }
            }
        }
        return type;
    }

    /**
     * Like getType, for the url.
     */
    public String getUrl(SenaNeoSenaDeviceVersion deviceVersion)
    {
        if (deviceVersion != null) {
            for (int i = urls.size() - 1; i >= 0; i--) {
                if (deviceVersion.compare(urls.get(i).deviceMenuVersion, true) <= 0) {
                    return urls.get(i).deviceMenuURL;
                }
            }
        }
        return url;
    }
}
