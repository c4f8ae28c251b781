/*
 * Describes one product: its identifiers, names, image, and the latest firmware versions for the
 * basic, VP and mesh tracks. It also holds the product's menus, OTA language sets and package
 * lists, and a set of string keys and int codes. All fields are public and start with defaults.
 * The isThis checks compare productID with fixed device ID strings, while hasProductID scans the
 * alternate ID list ignoring case. The OTA language lookups choose a language set using the shared
 * SenaNeoData's bluetoothDeviceVersion (or take entry 0 for the "latest" variants), then search
 * that set by numeric id.
 */
package com.cyteno.neo.data;

import android.graphics.drawable.Drawable;

import com.cyteno.senaneomotorcycles.R;

import java.util.ArrayList;

public class SenaNeoSenaProduct {

    /**
     * Each KEY_ constant holds a string identical to its own name, so the value and the identifier
     * must be renamed together.
     */
    public static final String KEY_SENA_PRODUCT_PROTOCOL =                  "KEY_SENA_PRODUCT_PROTOCOL";

    public static final String KEY_SENA_PRODUCT_PRODUCT_ID =                "KEY_SENA_PRODUCT_PRODUCT_ID";
    public static final String KEY_SENA_PRODUCT_PRODUCT_ID_ID =             "KEY_SENA_PRODUCT_PRODUCT_ID_ID";

    public static final String KEY_SENA_PRODUCT_PRODUCT_NAME =              "KEY_SENA_PRODUCT_PRODUCT_NAME";
    public static final String KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE =        "KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE";
    public static final String KEY_SENA_PRODUCT_PRODUCT_IMAGE =             "KEY_SENA_PRODUCT_PRODUCT_IMAGE";

    public static final String KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR =      "KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR";
    public static final String KEY_SENA_PRODUCT_LATEST_VERSION_MINOR =      "KEY_SENA_PRODUCT_LATEST_VERSION_MINOR";
    public static final String KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY =  "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY";

    public static final String KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR =      "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR";
    public static final String KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR =      "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR";
    public static final String KEY_SENA_PRODUCT_LATEST_MESH_VERSION_SECONDARY =  "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_SECONDARY";

    public static final String KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR =       "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR";
    public static final String KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR =       "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR";
    public static final String KEY_SENA_PRODUCT_LATEST_VP_VERSION_SECONDARY =   "KEY_SENA_PRODUCT_LATEST_VP_VERSION_SECONDARY";

    public static final String KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE =         "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE";
    public static final String KEY_SENA_PRODUCT_LATEST_MESH_VERSION_SECONDARY_TYPE =    "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_SECONDARY_TYPE";
    public static final String KEY_SENA_PRODUCT_LATEST_VP_VERSION_SECONDARY_TYPE =      "KEY_SENA_PRODUCT_LATEST_VP_VERSION_SECONDARY_TYPE";

    public static final String KEY_SENA_PRODUCT_SERIES =                    "KEY_SENA_PRODUCT_SERIES";
    public static final String KEY_SENA_PRODUCT_PRODUCT_KEY_KEY =           "KEY_SENA_PRODUCT_PRODUCT_KEY_KEY";
    public static final String KEY_SENA_PRODUCT_SHOW =                      "KEY_SENA_PRODUCT_SHOW";
    public static final String KEY_SENA_PRODUCT_GROUP_ABLE =                "KEY_SENA_PRODUCT_GROUP_ABLE";

    /**
     * Guide URL kinds are ints 1 to 3, while the OTA_URL_ and URL_ codes below are digit strings.
     */
    public static final int URL_QUICK_GUIDE =       1;
    public static final int URL_USER_GUIDE =        2;
    public static final int URL_VIDEO_GUIDE =       3;

    /**
     * The three OTA codes run "0" to "2"; URL_MESH_V20_MESH_STATION sits apart at "99".
     */
    public static final String OTA_URL_BASIC =      "0";
    public static final String OTA_URL_VP =         "1";
    public static final String OTA_URL_MESH =       "2";
    public static final String URL_MESH_V20_MESH_STATION =  "99";

    /**
     * The menu states are 0 (off), 1 (on), and 2, where the name ties enabling to the device name.
     */
    public static final int SNA_SENA_DEVICE_MENU_DISABLED =                                      0;
    public static final int SNA_SENA_DEVICE_MENU_ENABLED =                                      1;
    public static final int SNA_SENA_DEVICE_MENU_MY_DEVICE_ENABLED_FROM_DEVICE_NAME =           2;

    /**
     * The isThis methods compare these IDs case-sensitively, so "MomentumM" must match exactly,
     * while hasProductID ignores case.
     */
    public static final String SNA_SENA_DEVICE_ID_KCAHX5M =            "KCA-HX5M";
    public static final String SNA_SENA_DEVICE_ID_R1M =            "R1M";
    public static final String SNA_SENA_DEVICE_ID_R1MCS =           "R1MCS";
    public static final String SNA_SENA_DEVICE_ID_M1EVO =           "M1EVO";
    public static final String SNA_SENA_DEVICE_ID_30K =             "30K";
    public static final String SNA_SENA_DEVICE_ID_HD30K =           "HD30K";
    public static final String SNA_SENA_DEVICE_ID_MOMENTUMM =       "MomentumM";
    public static final String SNA_SENA_DEVICE_ID_HDMOMENTUMM =     "HDMomentumM";
    public static final String SNA_SENA_DEVICE_ID_SF1 =             "SF1";
    public static final String SNA_SENA_DEVICE_ID_SF2 =             "SF2";
    public static final String SNA_SENA_DEVICE_ID_SF4 =             "SF4";
    public static final String SNA_SENA_DEVICE_ID_AGV_ARK =         "AGV_ARK";
    public static final String SNA_SENA_DEVICE_ID_SFR =             "SFR";
    public static final String SNA_SENA_DEVICE_ID_LSE01 =           "LSE-01";
    public static final String SNA_SENA_DEVICE_ID_R2X =             "R2X";

    /**
     * These values overlap the OTA_URL_ codes ("0", "1", "2"), so a bare string cannot tell the
     * two sets apart.
     */
    public static final String URL_UNKNOWN =    "-1";
    public static final String URL_30K =        "0";
    public static final String URL_SF1 =        "1";
    public static final String URL_SF2 =        "2";
    public static final String URL_SF4 =        "3";
    public static final String URL_R1M =        "4";

    public static final int  TYPE_BLUETOOTH_INTERCOM_CONNECT_ONLY_ONE =             2;

    /**
     * The mesh codes are a version times ten (10, 20), plus 1 for the restricted variant (11, 21);
     * 0 means no mesh.
     */
    public static final int TYPE_MESH_DISABLED =        0;
    public static final int TYPE_MESH_V10 =             10;
    public static final int TYPE_MESH_V20 =             20;
    public static final int TYPE_MESH_V10_PUBLIC_ONLY = 11;
    public static final int TYPE_MESH_V20_OPEN_ONLY =   21;

    /**
     * Codes 1 to 5 cover single families, and 11 to 13 cover the 50-series variants, leaving a gap
     * between 5 and 11.
     */
    public static final int TYPE_VOLUME_30K =                           1;
    public static final int TYPE_VOLUME_MOMENTUM =                      2;
    public static final int TYPE_VOLUME_SF1 =                           3;
    public static final int TYPE_VOLUME_SF4 =                           4;
    public static final int TYPE_VOLUME_R1M =                           5;
    public static final int TYPE_VOLUME_50 =                            11;
    public static final int TYPE_VOLUME_50_NOT_INCLUDE_MIX =            12;
    public static final int TYPE_VOLUME_50_R2X =                        13;

    public static final int TYPE_LED_FW_DOWN =                      2;

    /**
     * Codes 3 and 4 stand for a 50 product presented as SU or as 30 respectively.
     */
    public static final int PROTOCOL_SU =       0;
    public static final int PROTOCOL_30 =       1;
    public static final int PROTOCOL_50 =       2;
    public static final int PROTOCOL_50_AS_SU = 3;
    public static final int PROTOCOL_50_AS_30 = 4;

    /**
     * Every capability flag starts true, so a product supports each remote feature until a flag is
     * cleared.
     */
    public boolean supportedRemoteMeshIntercom = true;
    public boolean supportedRemoteBluetoothIntercom = true;
    public boolean supportedRemoteMusic = true;
    public boolean supportedRemoteRadio = true;

    public boolean supportedNSRemoteBluetoothIntercom = true;
    public boolean supportedNSRemoteSpeedDial = true;
    public boolean supportedNSRemoteRadio = true;

    /**
     * Does a linear case-insensitive scan of productIDs; an empty list gives false, and a null
     * argument throws when the list is non-empty. Example: the list ["SF4","SF4X"] with "sf4"
     * returns true at i = 0.
     */
    public boolean hasProductID(String productID)
    {
        for ( int i = 0 ; i < productIDs.size() ; i++ ) {
            if ( productID.equalsIgnoreCase(productIDs.get(i)) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * productID starts null, and every isThis method calls equals on it, so those methods throw
     * until it is assigned.
     */
    public String productID = null;
    public String productName = null;
    public String productNameGuide = null;

    /**
     * The version holders are built eagerly, so they are non-null by default.
     */
    public SenaNeoSenaDeviceVersion latestVersion = new SenaNeoSenaDeviceVersion();
    public SenaNeoSimpleVersion latestVPVersion = new SenaNeoSimpleVersion();
    public SenaNeoSimpleVersion latestMeshVersion = new SenaNeoSimpleVersion();
    /**
     * Alternate IDs start empty; only hasProductID reads this list, and the isThis methods ignore
     * it.
     */
    public ArrayList<String> productIDs = new ArrayList<String>();

    public int productKey = 0;
    public int groupable = 0;
    public Drawable productImage = null;
    public String series = null;

    /**
     * Defaults: show is 0 and guide is 1.
     */
    public int show = 0;
    public int guide = 1;

    public ArrayList<SenaNeoProductMenu> productMenus = new ArrayList<SenaNeoProductMenu>();
    /**
     * getLatestOTALanguages reads index 0 without a size check, so it throws while this list is
     * empty.
     */
    public ArrayList<SenaNeoOtaLanguages> otaLanguages = new ArrayList<SenaNeoOtaLanguages>();
    public ArrayList<SenaNeoOtaPackage> packages = new ArrayList<SenaNeoOtaPackage>();
    public ArrayList<SenaNeoOtaPackage> vpPackages = new ArrayList<SenaNeoOtaPackage>();
    public ArrayList<SenaNeoOtaPackage> meshPackages = new ArrayList<SenaNeoOtaPackage>();

    /**
     * Matches productID alone, exactly; an ID present only in productIDs is not recognised here.
     */
    public boolean isThis30K()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_30K) ;
    }

    public boolean isThisMomentumM()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_MOMENTUMM) ;
    }

    public boolean isThisR1M()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_R1M) ;
    }

    public boolean isThisR1MCS()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_R1MCS) ;
    }

    public boolean isThisM1EVO()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_M1EVO) ;
    }

    /**
     * "HD30K" is its own ID; isThis30K returns false for it.
     */
    public boolean isThisHD30K()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_HD30K) ;
    }

    public boolean isThisHDMomentumM()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_HDMOMENTUMM) ;
    }

    public boolean isThisSF1()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_SF1) ;
    }

    public boolean isThisSF2()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_SF2) ;
    }

    public boolean isThisSF4()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_SF4) ;
    }

    public boolean isThisAGVARK()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_AGV_ARK) ;
    }

    public boolean isThisSFR()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_SFR) ;
    }

    public boolean isThisLSE01()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_LSE01) ;
    }

    public boolean isThisKCAHX5M()
    {
        return productID.equals(SNA_SENA_DEVICE_ID_KCAHX5M) ;
    }

    /* Searches the language sets from the last down to the second; the first entry is the fallback. */
    public SenaNeoOtaLanguages getOTALanguages(SenaNeoSenaDeviceVersion bluetoothDeviceVersion)
    {
        // A set qualifies when bluetoothDeviceVersion.compare(its deviceMenuVersion, true) is zero
        // or negative, and the highest index that qualifies wins. Example: with three sets where
        // set 2 fails and set 1 passes, set 1 is returned. With 0 or 1 sets the loop body never
        // runs.
        for ( int i = otaLanguages.size() - 1 ; i > 0 ; i-- )
        {
            if ( bluetoothDeviceVersion.compare(otaLanguages.get(i).deviceMenuVersion, true) <= 0)
            {
                return otaLanguages.get(i);
            }
        }

        // Null is returned only when the list is empty.
        if ( otaLanguages != null && otaLanguages.size() >= 1 )
        {
            return otaLanguages.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Ignores the device version and always returns entry 0.
     */
    public SenaNeoOtaLanguages getLatestOTALanguages()
    {
        return otaLanguages.get(0);
    }

    /**
     * Returns the position within the chosen set's list, not the id, or -1 on a miss. Example: ids
     * ["1","5","9"] with 5 gives 1. A non-numeric id makes parseInt throw NumberFormatException,
     * and a null set throws NullPointerException.
     */
    public int getOTALanguage(int destUnitLanguageType)
    {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoOtaLanguages otaLanguages = getOTALanguages(data.bluetoothDeviceVersion);

        for ( int i = 0 ; i < otaLanguages.otaLanguages.size() ; i++  )
        {
            if ( Integer.parseInt(otaLanguages.otaLanguages.get(i).id) == destUnitLanguageType )
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same search as getOTALanguage, but always against entry 0 rather than the version-matched
     * set.
     */
    public int getOTALanguageOnLatestVersion(int destUnitLanguageType)
    {
        SenaNeoOtaLanguages otaLanguages = getLatestOTALanguages();

        for ( int i = 0 ; i < otaLanguages.otaLanguages.size() ; i++  )
        {
            if ( Integer.parseInt(otaLanguages.otaLanguages.get(i).id) == destUnitLanguageType )
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the matching language's packageIdx. On a miss it falls back to the shared
     * data.destUnitLanguageType, not the argument. Example: ids ["1","5"] with packageIdx [0,3]
     * and argument 5 gives 3.
     */
    public int getOTALanguagePackage(int destUnitLanguageType)
    {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoOtaLanguages otaLanguages = getOTALanguages(data.bluetoothDeviceVersion);

        for ( int i = 0 ; i < otaLanguages.otaLanguages.size() ; i++  )
        {
            if ( Integer.parseInt(otaLanguages.otaLanguages.get(i).id) == destUnitLanguageType )
            {
                return otaLanguages.otaLanguages.get(i).packageIdx;
            }
        }

        return data.destUnitLanguageType;
    }

    /**
     * The parameter is a language id that gets replaced by its position. That position indexes the
     * set fetched here because getOTALanguage fetches the same set from the same shared version. A
     * miss returns the R.string.empty_text resource.
     */
    public String getOTALanguageString(int idx)
    {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoOtaLanguages otaLanguages = getOTALanguages(data.bluetoothDeviceVersion);
        idx = this.getOTALanguage(idx);

        if ( idx >= 0 )
        {
            return otaLanguages.otaLanguages.get(idx).name;
        }
        else
        {
            return data.getContext().getResources().getString(R.string.empty_text);
        }
    }

    /**
     * Pairs entry 0 with getOTALanguageOnLatestVersion, so the index always refers to the same
     * list.
     */
    public String getOTALanguageStringOnLatestVersion(int idx)
    {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoOtaLanguages otaLanguages = getLatestOTALanguages();
        idx = this.getOTALanguageOnLatestVersion(idx);

        if ( idx >= 0 ) {
            return otaLanguages.otaLanguages.get(idx).name;
        }
        else
        {
            return data.getContext().getResources().getString(R.string.empty_text);
        }
    }

    public void log()
    {
        for ( int i = 0 ; i < productMenus.size() ; i++  ) {
            SenaNeoProductMenu productMenu = productMenus.get(i);

            for ( int z = 0 ; z < productMenu.urls.size() ; z++ ) {
            }

            for ( int z = 0 ; z < productMenu.types.size() ; z++ ) {
            }
        }

        for ( int i = 0 ; i < otaLanguages.size() ; i++ ) {
            SenaNeoOtaLanguages languages = otaLanguages.get(i);

            for ( int j = 0 ; j < languages.otaLanguages.size() ; j++ ) {
                SenaNeoOtaLanguage language = languages.otaLanguages.get(j);
            }
        }
    }
}
