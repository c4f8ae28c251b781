package com.cyteno.neo.data;

import android.content.Context;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Shared constants and app-wide state: screen modes, popup modes, preference keys,
 * and per-device fields.
 */
public class SenaNeoData {
    /**
     * Index sentinels are negative so they never collide with a real list position, which is
     * always 0 or more. Callers must compare against these constants, not test for a particular
     * negative number.
     */
    public static final int INDEX_NOT_AVAILABLE = -1;
    public static final int SNA_INDEX_NOT_AVAILABLE = -1;
    /**
     * A second negative sentinel, distinct from -1, so one int can report "no match" or "product
     * key" as well as a real index.
     */
    public static final int SNA_INDEX_PRODUCT_KEY = -2;
    /**
     * Result codes for an XML read. These values overlap the index sentinels, since -1 also means
     * SNA_INDEX_NOT_AVAILABLE. Compare a result only against constants from its own group.
     */
    public static final int SNA_READ_XML_NOT_FOUND = 0;
    public static final int SNA_READ_XML_NOT_UPDATED = -1;
    public static final int SNA_READ_XML_UPDATED = 1;
    public static final int SNA_READ_XML_STOP = -2;
    public static final int SNA_ENABLED = 1;
    public static final int SNA_DISABLED = 0;
    public static final int INDEX_XML_FROM_SETTINGS = 0;
    public static final int INDEX_XML_FROM_ASSETS = 1;
    public static final int INDEX_XML_FROM_WEB = 2;
    /**
     * This is 0 and belongs to a different group from BLUETOOTH_STATUS_CONNECTED, which is 1. The
     * two groups are not interchangeable.
     */
    public static final int BLUETOOTH_CONNECTED = 0;
    public static final int BLUETOOTH_BUFFER_SIZE = 1024;
    public static final int BLUETOOTH_COUNT_MASTER_REPEAT = 1;
    public static final int BLE_SCANNER_TIME_OUT = 5000;

    /**
     * Kept as three separate constants so each seek bar's skip count can change without touching
     * the others.
     */
    public static final int VOLUME_SEEK_BAR_SKIP_COUNT = 3;
    public static final int VOLUME_SEEK_BAR_SKIP_COUNT_FMRADIO = 3;
    public static final int VOLUME_SEEK_BAR_SKIP_COUNT_MUSIC = 3;

    /**
     * The start and end markers are each other's reverse, character by character, and each
     * includes a newline. A wrapped payload "x" reads "SPM\nx\nMPS".
     */
    public static final String QRCODE_START = "SPM\n";
    public static final String QRCODE_END = "\nMPS";

    /**
     * Request codes stay distinct so an activity or permission result can be matched back to the
     * request that started it.
     */
    public static final int ACTIVITY_REQUEST_BLUETOOTH_SETTING = 1001;
    public static final int ACTIVITY_REQUEST_BLUETOOTH_ENABLE = 1002;
    public static final int ACTIVITY_REQUEST_LOCATION_ENABLE = 1003;
    public static final int ACTIVITY_REQUEST_ASK_PERMISSIONS = 1004;
    public static final int ACTIVITY_REQUEST_ASK_READ_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 1005;
    public static final int ACTIVITY_REQUEST_ASK_CALL_PHONE_PERMISSIONS = 1006;

    /**
     * Screen modes fall in separate ranges: 1 to 12, 20 to 29, 40 to 81, 101 to 105, 999, and the
     * MYSPIN_MODE_ values at 1000 to 1008. A new mode needs a value that is not already taken. A
     * mode field never assigned reads as 0, which is neither MODE_NONE nor any mode.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_INTRO = 1;
    public static final int MODE_MAIN_PERMISSION = 2;
    public static final int MODE_MAIN_TUPP = 3;
    public static final int MODE_VIEWER_TU = 4;
    public static final int MODE_VIEWER_PP = 5;
    public static final int MODE_MAIN_SET_DEVICE_NAME = 6;
    public static final int MODE_MAIN_SET_DEVICE_NAME_CHANGING = 7;
    public static final int MODE_MAIN_SET_DEVICE_NAME_FINISHED = 8;
    public static final int MODE_MAIN_CONNECT = 9;
    public static final int MODE_MAIN_CONNECT_FAILED = 10;
    public static final int MODE_MAIN_CONNECT_COMPLETE = 11;
    public static final int MODE_VIEWER_MAILING = 12;
    public static final int MODE_MYSPIN_INTRO = 999;

    public static final int MODE_MAIN_SERIES_QG = 40;
    public static final int MODE_MAIN_SERIES_UG = 41;
    public static final int MODE_MAIN_SERIES_VG = 42;
    public static final int MODE_MAIN_SERIES_HELP = 43;
    public static final int MODE_MAIN_SERIES_PRODUCT_HELP = 44;
    public static final int MODE_MAIN_SERIES_PRODUCT = 45;
    public static final int MODE_FW_UPDATE_NOTICE = 46;
    public static final int MODE_FW_UPDATE_NOTICE_HELP = 47;
    public static final int MODE_OTA_START = 48;
    public static final int MODE_OTA_SELECT_LANGUAGE = 49;
    public static final int MODE_OTA_INSTALL = 50;
    public static final int MODE_OTA_FAILED = 51;
    public static final int MODE_OTA_FINISHED = 52;
    public static final int MODE_ALEXA_START_INTRO = 53;
    public static final int MODE_ALEXA_START = 54;
    public static final int MODE_ALEXA_THINGS_TO_TRY = 55;
    public static final int MODE_ALEXA_NOT_INSTALLED = 56;

    public static final int MODE_MAIN_NOT_CONNECTED_HOME = 57;
    public static final int MODE_MAIN_HOME = 58;
    public static final int MODE_MAIN_INTERCOM_MESH = 59;
    public static final int MODE_MAIN_INTERCOM_MESH_STATION = 60;
    public static final int MODE_MAIN_INTERCOM_BLUETOOTH = 61;
    public static final int MODE_MAIN_AUDIO_FM = 62;
    public static final int MODE_MAIN_AUDIO_MUSIC = 63;
    public static final int MODE_MAIN_LED = 64;
    public static final int MODE_INTERCOM_BLUETOOTH_EDIT = 65;
    public static final int MODE_INTERCOM_BLUETOOTH_ADD = 66;
    public static final int MODE_INTERCOM_BLUETOOTH_GROUP_EDIT = 67;
    public static final int MODE_INTERCOM_BLUETOOTH_GROUP_ADD = 68;
    public static final int MODE_INTERCOM_MESH_STATION_EDIT = 69;
    public static final int MODE_INTERCOM_MESH_STATION_SCAN = 70;
    public static final int MODE_INTERCOM_MESH_STATION_ADD = 71;
    public static final int MODE_MAIN_PHONE = 72;
    public static final int MODE_PHONE_EDIT = 73;
    public static final int MODE_MAIN_SETTINGS = 74;
    public static final int MODE_AUDIO_FM_EDIT = 75;
    public static final int MODE_MAIN_SIP = 76;
    public static final int MODE_SIP_ADD = 77;
    public static final int MODE_SIP_EDIT = 78;
    public static final int MODE_SIP_HELP = 79;
    public static final int MODE_SIP_SELECT_DEVICE = 80;
    public static final int MODE_WIFI_ACCESSORY = 81;

    /**
     * Popup modes are declared in several places in this class and are not in value order, for
     * example 25 comes before 23. Before adding one, check all POPUP_MODE_ values and
     * HIDE_POPUP_MODE_MESH_INTERCOM_GROUPING, which is 22, for a free number.
     */
    public static final int POPUP_MODE_MESH_INTERCOM_GROUPING = 0;
    public static final int POPUP_MODE_MESH_INTERCOM_GROUPING_FAILED = 1;
    public static final int POPUP_MODE_MESH_INTERCOM_INVITE_GROUP = 3;
    public static final int POPUP_MODE_MESH_INTERCOM_SET_CHANNEL = 5;
    public static final int POPUP_MODE_SET_DEVICE_ALIAS_NAME = 6;
    public static final int POPUP_MODE_SET_DEVICE_ALIAS_NAME_SIP = 7;
    public static final int POPUP_MODE_DEVICE_SETTING_DESCRIPTION = 8;
    public static final int POPUP_MODE_SPEED_DIAL_ADD = 9;
    public static final int POPUP_MODE_SPEED_DIAL_EDIT = 10;
    public static final int POPUP_MODE_FM_WHEEL = 11;
    public static final int POPUP_MODE_FM_WHEEL_PRESET = 12;
    public static final int POPUP_MODE_VOLUME = 13;
    public static final int POPUP_MODE_SET_DEVICE_NAME = 18;
    public static final int POPUP_MODE_DEVICE_DISCONNECTED = 19;
    public static final int POPUP_MODE_RESET_MESH = 25;
    public static final int POPUP_MODE_FW_DOWNLOAD = 23;
    public static final int POPUP_MODE_FW_DOWNLOAD_NOT_SUPPORTED_OTA = 24;

    public static final int MODE_DEVICE_SETTINGS = 101;
    public static final int MODE_DEVICE_SETTINGS_VIEW_SUBMENU = 102;
    public static final int MODE_DEVICE_SETTINGS_VIEW_SEEKBAR = 103;
    public static final int MODE_DEVICE_SETTINGS_VIEW_RADIO_BUTTON = 104;
    public static final int MODE_DEVICE_SETTINGS_VIEW_WHEEL_PICKER = 105;

    public static final int PROGRESS_STATUS_NONE = 0;
    public static final int PROGRESS_STATUS_ACTION_ENABLED = 1;
    public static final int PROGRESS_STATUS_ACTION_DISABLED = 2;

    public static final int STORAGE_INTERNAL = 1;
    public static final int STORAGE_EXTERNAL = 2;

    public static final String CHARSET_ENCODING_NAME = "UTF-8";

    /**
     * Stored data is found by these string values, not by the constant names. Changing a value as
     * it stands, including spellings such as "MDOE" or the mixed-case "KeyQuickGuideOpened", stops
     * earlier saved entries from being found.
     */
    public static final String KEY_WA_URL = "KEY_WA_URL";
    public static final String KEY_TU_URL = "KEY_TU_URL";
    public static final String KEY_PP_URL = "KEY_PP_URL";
    public static final String KEY_FORUM_URL = "KEY_FORUM_URL";
    public static final String KEY_SUPPORT_URL = "KEY_SUPPORT_URL";
    public static final String KEY_WC_URL = "KEY_WC_URL";
    public static final String KEY_WIM_URL = "KEY_WIM_URL";
    public static final String KEY_WDS_URL = "KEY_WDS_URL";
    public static final String KEY_WST_URL = "KEY_WST_URL";
    public static final String KEY_VERSION_XML = "KEY_VERSION_XML";
    public static final String KEY_PROFILE_URL = "KEY_PROFILE_URL";
    public static final String KEY_SIP_URL = "KEY_SIP_URL";
    public static final String KEY_WA_MULTI_SUPPORT = "KEY_WA_MULTI_SUPPORT";
    public static final String KEY_APP_VER_SAVED = "KEY_APP_VER_SAVED";
    public static final String KEY_DARK_MDOE_DAY = "KEY_DARK_MDOE_DAY";
    public static final String KEY_DARK_MDOE_AUTOMATIC = "KEY_DARK_MDOE_AUTOMATIC";

    public static final String KEY_AGREED = "KEY_AGREED";
    public static final String KEY_PROFILED = "KEY_PROFILED";
    public static final String KEY_SHOWED_ALEXA = "KEY_SHOWED_ALEXA";
    public static final String KEY_OPENED_SETUP_NEW_DEVICE = "KEY_OPENED_SETUP_NEW_DEVICE";
    public static final String KEY_SET_DEVICE_NAME = "KEY_SET_DEVICE_NAME";
    public static final String KEY_QUICK_GUIDE_OPENED = "KeyQuickGuideOpened";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public static final String KEY_WA_TYPE_UPDATE_WA = "KEY_WA_TYPE_UPDATE_WA";
    public static final String KEY_WA_TYPE_UPDATE_BT = "KEY_WA_TYPE_UPDATE_BT";
    public static final String KEY_CONNECTED_DEVICE_BDADDRESS = "KEY_CONNECTED_DEVICE_BDADDRESS";
    public static final String KEY_LAW_AGREED_DEVICE_BDADDRESS = "KEY_LAW_AGREED_DEVICE_BDADDRESS";
    public static final String KEY_HS_PRODUCT_ID_UPDATE_BT = "KEY_HS_PRODUCT_ID_UPDATE_BT";

    public static final int BLUETOOTH_STATUS_NOT_CONNECTED = 0;
    public static final int BLUETOOTH_STATUS_CONNECTED = 1;

    public static final int SIZE_CONFIGURATION_USER_NAME = 24;
    public static final int SIZE_CONFIGURAION_COOKIE = 2;

    public static final int PROTOCOL_BLUETOOTH_NONE = 0;
    public static final int PROTOCOL_BLUETOOTH_AT = 1;
    public static final int PROTOCOL_BLUETOOTH_SMAI = 2;

    public static final String KEY_LATEST_PROTOCOL_BLUETOOTH = "KEY_LATEST_PROTOCOL_BLUETOOTH";

    public static final int WA_NAME_MIN_LENGTH = 4;
    public static final int WA_NAME_MAX_LENGTH = 20;

    public static final int WA_LANGUAGE_ENGLISH = 0;
    public static final int WA_LANGUAGE_FRENCH = 1;
    public static final int WA_LANGUAGE_SPANISH = 2;
    public static final int WA_LANGUAGE_ITALIAN = 3;
    public static final int WA_LANGUAGE_GERMAN = 4;
    public static final int WA_LANGUAGE_KOREAN = 5;
    public static final int WA_LANGUAGE_JAPANESE = 6;
    public static final int WA_LANGUAGE_DUTCH = 7;
    public static final int WA_LANGUAGE_RUSSIAN = 8;
    public static final int WA_LANGUAGE_CHINESE = 9;
    public static final int WA_LANGUAGE_FINNISH = 10;

    /**
     * These are not final, so they are not compile-time constants. They cannot be used as switch
     * case labels, and any code can reassign them.
     */
    public static int INTERCOM_MODE_MESH = 0;
    public static int INTERCOM_MODE_BLUETOOTH = 1;
    public static int INTERCOM_MODE_MESH_STATION = 2;

    /**
     * 3 equals 1 | 2, so a bitwise test for HEADSET or A2DP also matches CONNECTING. The values 8
     * and 16 share no bits with the others or with each other.
     */
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED = 0;
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET = 1;
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_A2DP = 2;
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING = 3;
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE = 8;
    public static final int BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED = 16;

    public static final int HIDE_POPUP_MODE_MESH_INTERCOM_GROUPING = 22;

    public static final int WA_UPDATE_STATUS_UNKNOWN = -1;
    public static final int WA_UPDATE_STATUS_IDLE = 0;
    public static final int WA_UPDATE_STATUS_UPDATE_APP = 1;
    public static final int WA_UPDATE_STATUS_UPDATE_BT = 2;
    public static final int WA_UPDATE_STATUS_UPDATE_CRADLE = 3;
    public static final int WA_UPDATE_STATUS_IDLE_UPDATE_BT_ERROR = 4;

    public static final int WA_UPDATE_BT_STEPS[] = {2, 3, 4, 21, 20, 22, 30
    };
    public static final int WA_UPDATE_CRADLE_STEPS[] = {1, 10};

    /**
     * These are not final either, with the same limits as the INTERCOM_MODE_ values.
     */
    public static int AUDIO_MODE_MUSIC = 0;
    public static int AUDIO_MODE_FM = 1;

    public static final int ANIM_NONE = 0;
    public static final int ANIM_FLOAT = 1;
    public static final int ANIM_DROP = 2;
    public static final int ANIM_LEFT_RIGHT = 3;
    public static final int ANIM_RIGHT_LEFT = 4;
    public static final int ANIM_NONE_FLOAT = 5;
    public static final int ANIM_NONE_DROP = 6;
    public static final int ANIM_NONE_RIGHT = 7;
    public static final int ANIM_NONE_LEFT = 8;
    public static final int ANIM_FLOAT_NONE = 9;
    public static final int ANIM_DROP_NONE = 10;
    public static final int ANIM_LEFT_NONE = 11;
    public static final int ANIM_RIGHT_NONE = 12;

    public static final int POPUP_MODE_MESH_INTERCOM_ASKING_MUSIC_SHARE = 4;

    public static final int MYSPIN_MODE_NONE = 1000;
    public static final int MYSPIN_MODE_HOME = 1001;
    public static final int MYSPIN_MODE_BLUETOOTH_INTERCOM = 1003;
    public static final int MYSPIN_MODE_MESH_INTERCOM = 1002;
    public static final int MYSPIN_MODE_PHONE = 1004;
    public static final int MYSPIN_MODE_MUSIC = 1005;
    public static final int MYSPIN_MODE_MUSIC_SHARE = 1006;
    public static final int MYSPIN_MODE_FMRADIO = 1007;
    public static final int MYSPIN_MODE_SETTING = 1008;


    /**
     * WDS uses 0, so 0 is a real type. Only WA_TYPE_NONE, which is -1, means "no type".
     */
    public static final int WA_TYPE_NONE = -1;
    public static final int WA_TYPE_WC = 1;
    public static final int WA_TYPE_WA = 2;
    public static final int WA_TYPE_WAN = 3;
    public static final int WA_TYPE_WAN2 = 4;
    public static final int WA_TYPE_WIM = 5;
    public static final int WA_TYPE_WST = 6;
    public static final int WA_TYPE_WDS = 0;

    public static final int WA_WIFIMODE_DASHBOARD_FROM_SETTING = 1;
    public static final int WA_WIFIMODE_DASHBOARD_FROM_LIST = 2;

    public static final int POPUP_MODE_WA_EDIT_NAME = 14;
    public static final int POPUP_MODE_AP_PASSWORD = 16;
    public static final int POPUP_MODE_AP_EDIT_NAME = 17;

    public static final int POPUP_MODE_LED_LAW_ACCEPT = 20;
    public static final int POPUP_MODE_LED_FW_DOWN = 21;

    public static final int TYPE_FM_RADIO_HARDWARE_VERSION = 10;

    public static final int MODE_VIEWER_HELP = 20;
    public static final int MODE_VIEWER_UG = 21;
    public static final int MODE_VIEWER_QG = 22;
    public static final int MODE_VIEWER_VG = 23;
    public static final int MODE_VIEWER_SUPPORT = 24;
    public static final int MODE_VIEWER_FORUM = 25;
    public static final int MODE_VIEWER_ABOUT_MESH20 = 28;
    public static final int MODE_VIEWER_DEVICE_MANAGER = 29;
    public static final int MODE_VIEWER_MAILING_SETTINGS = 27;


    /**
     * Parsed once when the class loads. A malformed string makes UUID.fromString throw, so the
     * class would fail to initialize.
     */
    private static UUID m_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Shared app-wide reference. It is null until something assigns it, because nothing here does.
     */
    public static SenaNeoData senaNeoData;
    public static boolean showProgressOnConnecting = true;

    boolean agreed;
    boolean profiled;
    public boolean openedSetupNewDevice;

    /**
     * mode defaults to 0, which matches no MODE_ constant. Code should set it before reading it.
     */
    int mode;
    private String language;
    public String appVersion;
    public String appVersionSaved;
    boolean darkModeAutomatic;


    int modePrev;
    Fragment fragmentPrev;
    public boolean opendPopup;
    /**
     * popupMode defaults to 0, which is POPUP_MODE_MESH_INTERCOM_GROUPING. opendPopup, not
     * popupMode alone, tells whether a popup is showing.
     */
    public int popupMode;

    public boolean ble;

    /**
     * All list and object fields start as null, not empty, until they are assigned.
     */
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public ArrayList<SenaNeoProductKey> productKeys;
    public ArrayList<SenaNeoSenaProduct> senaProducts;

    public String downloadPath;
    public boolean downloadThenOpen;
    public int downloadType;

    public int indexPreconnectedDevice;
    public String atInfoDeviceBDAddress;

    public SenaNeoSenaDeviceVersion bluetoothDeviceVersion;
    public boolean bluetoothDeviceReadOnly;
    public boolean bluetoothDeviceInfoFMRadio;
    public boolean bluetoothDeviceInfoAccelerationSensor;
    public ArrayList<String> connectedDeviceBDAddresses;
    public ArrayList<String> lawAgreedDeviceBDAddresses;
    public ArrayList<String> alexaShowedDeviceBDAddresses;
    public ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices;

    public boolean openSetDeviceName;
    public String hsProductIDUpdateBT;

    public boolean avsAvailableCountry;
    public String avsAvailableCountries;
    public ArrayList<String> avsConnectedDevices;

    public boolean spmList1Selected;
    public boolean spmList2Selected;
    public boolean spmList3Selected;
    public boolean spmQuickGuideOpened;

    public boolean spmAddScanBarcodeViewPause;
    public boolean smpAddScanBarcodeViewPaused;

    /**
     * The default of 0 equals PROGRESS_STATUS_NONE.
     */
    public int progressStatus;
    public int preProgressStatus;

    /**
     * Index fields default to 0, which is a valid position, not INDEX_NOT_AVAILABLE. Code that
     * needs "no selection" must set -1 explicitly.
     */
    public int indexSenaSeries;
    public int indexSenaProductFromSeries;


    public int menuIndexSelected;
    public int menuURLIndexSelected;

    public int meshIntercomChannel;

    /**
     * The defaults of 0 equal BLUETOOTH_STATUS_NOT_CONNECTED and
     * BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED.
     */
    public int bluetoothStatus;
    public int bluetoothStatusOld;
    public int bluetoothAutoConnectStatus;
    public int bluetoothAutoConnectStatusOld;

    public int intValueProductKey;

    public int destUnitLanguageType;
    public int destBasicConfigurationUnitLanguage;

    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;
    public int indexDeviceSettingCategory;
    public int indexDeviceSettingCategoryOld;
    public int indexDeviceSettingItem;
    public int indexSubMenuDeviceSettingsView;
    public int indexItemDeviceSettingsView;

    public SenaNeoBluetoothDevice bluetoothDevice;
    public SenaNeoSMAIData smaiData;

    public SenaNeoATData atData;
    public SenaNeoBluetoothDevice bluetoothDeviceEdits;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public ArrayList<SenaNeoDeviceSettingOperation> deviceSettingOperations;
    public ArrayList<SenaNeoDeviceSettingAction> deviceSettingActions;
    public ArrayList<SenaNeoBluetoothDevice> preconnectedDevices;
    public ArrayList<SenaNeoAliasBluetoothDevice> bluetoothDeviceAliasEdits;

    public SenaNeoSPMDevice spmDeviceScanned;
    public ArrayList<SenaNeoSPMRecord> spmRecords;
    public int spmRecordIndex;

    public boolean meshIntercomMusicSharingInvitationAccept;
    public boolean musicSharingProgressStatus;

    public SenaNeoBluetoothDevice[] meshStationDevices;
    public SenaNeoBluetoothDevice meshStationScanned;

    /**
     * The defaults of 0 here equal PROTOCOL_BLUETOOTH_NONE.
     */
    public int protocolBluetoothAutoConnect;

    public int indexProductKeys;
    public int indexSenaProduct;
    public int latestProtocolBluetooth;

    public SenaNeoSimpleVersion meshVersion;


    public ArrayList<String> otaUrlList;
    public ArrayList<Integer> otaSizeList;
    public ArrayList<String> otaSupportedDevices;

    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    public ArrayList<SenaNeoMenu> menus;
    public ArrayList<Integer> mySpinHomeMenu;

    public int indexSpeedDial;

    Context context;
    public SenaNeoHandler handler;
    public SenaNeoProgressHandler progressHandler;


    /**
     * The default of 0 is WA_UPDATE_STATUS_IDLE, not WA_UPDATE_STATUS_UNKNOWN, which is -1.
     */
    public int preWaUpdateStatus;
    public String apPassword;
    public ArrayList<SenaNeoAP> scannedAPs;
    public int apIndexSelected;

}
