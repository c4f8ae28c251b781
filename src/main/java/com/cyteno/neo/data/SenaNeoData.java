package com.cyteno.neo.data;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuFM;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuMeshStation;
import com.cyteno.senaneomotorcycles.FragmentHomeRemoteMusic;
import com.cyteno.senaneomotorcycles.R;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;


/**
 * Shared constants and app-wide state: screen modes, popup modes, preference keys,
 * and per-device fields.
 *
 * Facade over two device protocols. Every method checks isSMAIProtocol() and then reads or writes
 * either smaiData or atData. The two objects encode the same state with different numbers, so
 * compare values only within one branch.
 *
 * Holds device-setting state and routes each change by protocol type. Type 0 writes category items
 * with write(15), type 1 writes AT fields with write(27) or write(1003), and SMAI uses writeData
 * with dataReceiveType set to the same code.
 *
 * Intercom, phone, music and FM volume accessors and seek handlers, which pick the SMAI or
 * AT data source by protocol. SMAI volume changes are written with data type 201; AT volume
 * changes are written with 1003 (intercom), 1004 (FM), 1005 (headset/phone) and 1006 (music).
 *
 * Holds the volume state for one connected device and sends volume changes through either the SMAI
 * data object or the AT data object. Only the object that matches the current protocol needs to be
 * set; the other may stay null.
 *
 * Shared state for the connected unit: the selected product, its versions, and the OTA lists. It
 * also holds the device address lists that are saved in SharedPreferences.
 *
 * Holds the app's settings and the catalogue of products, menus, OTA packages and saved devices.
 * savePreferences rewrites all of it into SharedPreferences as flat, index-suffixed keys.
 *
 * Holds the catalog parsed from the XML document: service URLs, product keys, menus, series and
 * products. readXML replaces this content.
 *
 * Holds the product list, the current selections and the device setting model parsed from a
 * downloaded XML file.
 *
 * Shared state for products, menus, SPM records and device aliases, plus the Bluetooth status and
 * auto-connect state reported through handler.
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
    public static final int SIZE_CONFIGURATION_COOKIE = 2;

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
    /**
     * Language of the loaded document. It is compared with the requested language to decide
     * whether a reload is needed.
     */
    private String      language;
    public String appVersion;
    public String appVersionSaved;
    boolean darkModeAutomatic;


    int modePrev;
    Fragment fragmentPrev;
    public boolean openedPopup;
    /**
     * popupMode defaults to 0, which is POPUP_MODE_MESH_INTERCOM_GROUPING. openedPopup, not
     * popupMode alone, tells whether a popup is showing.
     */
    public int popupMode;

    public boolean ble;

    /**
     * All list and object fields start as null, not empty, until they are assigned.
     */
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public ArrayList<SenaNeoProductKey> productKeys;
    public ArrayList<SenaNeoSenaProduct> senaProducts;                            // all products

    public String downloadPath;
    public boolean downloadThenOpen;
    public int downloadType;

    public int indexPreconnectedDevice;
    public String atInfoDeviceBDAddress;

    /**
     * Compared against each URL's menu version to choose the download. If it is null, the plain
     * menu URL is used.
     */
    public SenaNeoSenaDeviceVersion bluetoothDeviceVersion;                       // version of the connected bluetooth device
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

	public boolean spmList1Selected; // Pairing List 1
    public boolean spmList2Selected;
    public boolean spmList3Selected;
    public boolean spmQuickGuideOpened;

    public boolean spmAddScanBarcodeViewPause;
    public boolean spmAddScanBarcodeViewPaused;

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


    public int menuIndexSelected;                                                 // menu index
    /**
     * A value of -1 means no versioned URL was chosen and the menu's own URL applies.
     */
    public int menuURLIndexSelected;                                              // menu url index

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

    /**
     * Receives the status and state elements. It must be non-null before the XML contains those
     * tags.
     */
    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;              // device setting status
    public int indexDeviceSettingCategory;
    public int indexDeviceSettingCategoryOld;
    public int indexDeviceSettingItem;
    public int indexSubMenuDeviceSettingsView;
    public int indexItemDeviceSettingsView;

    public SenaNeoBluetoothDevice bluetoothDevice;
    public SenaNeoSMAIData smaiData;

    public SenaNeoATData atData;
    public SenaNeoBluetoothDevice bluetoothDeviceEdits;
    /**
     * Must be non-null before reading. Its emptiness is what triggers a new read.
     */
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;       // all device setting categories
    public ArrayList<SenaNeoDeviceSettingOperation> deviceSettingOperations;      // device setting operations
    public ArrayList<SenaNeoDeviceSettingAction> deviceSettingActions;            // device setting actions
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
    /**
     * Index into senaProducts. It must be valid before reading, because the product lookup sits
     * outside every try and would throw to the caller.
     */
    public int indexSenaProduct;                                                  // product index
    public int latestProtocolBluetooth;

    public SenaNeoSimpleVersion meshVersion;


    public ArrayList<String> otaUrlList;
    public ArrayList<Integer> otaSizeList;
    public ArrayList<String> otaSupportedDevices;

    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    public ArrayList<SenaNeoMenu> menus;
    public ArrayList<Integer> mySpinHomeMenu;

    public int indexSpeedDial;

    /**
     * Must be set before readXML. It supplies the assets and every tag and attribute name the
     * parser matches against.
     */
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


    /**
     * INTERCOM_MODE_MESH and AUDIO_MODE_MUSIC are non-final statics, so these fields take whatever
     * values the statics hold when the object is built; later changes to the statics are not seen
     * here.
     */
    public int intercomMode = SenaNeoData.INTERCOM_MODE_MESH;
    public int audioMode = SenaNeoData.AUDIO_MODE_MUSIC;

    public boolean syncSPMRecordAndPairingListWithConfirm;
    public int touchSoundOnResume;
    public int unitLanguageType;


    public int otaSize = 0;
    public int otaIndex = 0;
    public String otaConnectedDeviceBDAddress = "000000000000";
    public String preConnectedDeviceBDAddress = "000000000000";

    public boolean waAutoUpdate;
    public boolean waDoPing;
    public boolean waMultiSupport;
    public int waTypeUpdateBT;
    public int waTypeUpdateWA;
    /**
     * Index into waLanguageName and waLanguageCode, or -1 when no code matched.
     */
    public int waLanguage;
    public String[] waLanguageCode;
    public String[] waLanguageName;
    public String waSSID;
    public boolean waUpdateBtErrorDialogOpened;
    public int waUpdateStatus;
    public int waUpdateStatusExpected;
    public int waUpdateStepCurrent;
    public int waUpdateStepProgress;
    public int waUpdateStepsCount;
    public int waWifiModeDashboardFromWhere;
    public int waWifiModeSelectedIndex;
    public String waWifiModeTarget;
    public ArrayList<SenaNeoWAWifiMode> waWifiModes;
    /**
     * Used only when automatic dark mode is off, and defaults to light.
     */
    boolean darkModeDay = false;
    /**
     * Version of the loaded document, taken from the root tag's date attribute. It is 0 until a
     * document is accepted.
     */
    int         versionXML;
    BluetoothAdapter bluetoothAdapter = null;
    ThreadTryToConnectToBluetoothDeviceForMySpin threadTryToConnectToBluetoothDeviceForMySpin;
    public ThreadReadXMLWeb threadReadXMLWeb;
    public ThreadMaster threadMaster;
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
    public SenaNeoSimpleVersion vpVersion;
    /**
     * Throttle for the set*Volume methods. A non-negative volume is written to the device only
     * when volumeSeekBarCount is a multiple of this value. With 3, counts 0, 3 and 6 write, while
     * 1, 2, 4 and 5 only change local state. This is the divisor of a modulus, so it must never be
     * 0.
     */
    public int volumeSeekBarSkipCount = 3;
	public int volumeSeekBarCount = 0;		// volume up/down interval(move tick)
    /**
     * True when the last non-negative set*Volume call wrote to the device. A later call with a
     * negative volume resends the level only when this is false, so the same value is not sent
     * twice in a row.
     */
    public boolean volumeSeekBarSet = false;

    // Collects already connected headset (profile 1) or headphone (profile 2) devices and continues auto-connect
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profileId, BluetoothProfile profile) {
            // Status 1 looks at the headset profile and status 2 at A2DP; a proxy for any other
            // pairing adds nothing but is still closed below.
            if ((profileId == BluetoothProfile.HEADSET && bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET)
                    || (profileId == BluetoothProfile.A2DP && bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_A2DP)) {
                for (BluetoothDevice device : profile.getConnectedDevices()) {
                    // Only devices whose colon-free address starts with "000195" are collected;
                    // others connected on the same profile are ignored.
                    if (getPureAddress(device.getAddress()).substring(0, 6).equals("000195")) {
                        SenaNeoBluetoothDevice senaDevice = new SenaNeoBluetoothDevice();
                        senaDevice.deviceName = device.getName();
                        senaDevice.setDeviceBDAddress(getPureAddress(device.getAddress()));
                        // This listener only appends, so entries already in the list stay ahead of
                        // the new ones.
                        preconnectedDevices.add(senaDevice);
                    }
                }
            }

            // The proxy is closed before the auto-connect continues, whether or not any device
            // matched, so the rest of this method works only from preconnectedDevices.
            bluetoothAdapter.closeProfileProxy(profileId, profile);

            // With no match during the headset pass, the A2DP pass is started through
            // connectToBluetoothDevice(2); status 8 is set only when that call returns false or
            // the pass was already A2DP.
            if (preconnectedDevices.size() <= 0) {
                if (bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET) {
                    initializeAsDeviceNotSelected();
                    if (connectToBluetoothDevice(BluetoothProfile.A2DP))
                        return;
                }
                setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
            } else {
                // The first collected device becomes the target, and the auto-connect protocol is
                // reset to the latest one before doMaster(1) is tried; when it returns false the
                // normal next step runs.
                indexPreconnectedDevice = 0;
                protocolBluetoothAutoConnect = latestProtocolBluetooth;
                bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
                bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
                if (!doMaster(BLUETOOTH_COUNT_MASTER_REPEAT))
                    connectToBluetoothDeviceNextStep();
            }
        }

        @Override
        public void onServiceDisconnected(int profileId) {
        }
    };


    private class ThreadReadXMLWeb extends Thread {
        public void run() {
            String fileName = context.getResources().getString(R.string.xml_file_name_language);
            String filePath = context.getResources().getString(R.string.xml_file_uri) + fileName;
            int status = readXML(INDEX_XML_FROM_WEB, filePath, fileName);
            if (status == SNA_READ_XML_UPDATED ) { // xml parsing success
                savePreferences();
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
            }

            // Message 12 is sent on every run, success or not; 1004 follows a save only when
            // readXML returns 1.
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_READ_XML_WEB, null);

            // The field is reset when the run ends, whatever the parse result.
            threadReadXMLWeb = null;
        }
    }

    public class ThreadTryToConnectToBluetoothDeviceForMySpin extends Thread {
        private boolean cancelled = false;
        private static final int INTERVAL_TRIAL = 5000;

        public void run() {
            cancelled = false;

            try {
                while (true) {
                    // The sleep comes before the status check, so the first attempt happens 5 s
                    // after start and each later one 5 s after the previous returns.
                    sleep(INTERVAL_TRIAL);

                    // Any nonzero auto-connect status ends the loop, so retries run only while the
                    // status stays 0.
                    if (bluetoothAutoConnectStatus != BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED || cancelled)
                        break;

                    SenaNeoData.getData().tryToConnectToBluetoothDevice(false);
                }
            } catch (Exception e) {
            }
        }

        public void cancel() {
            cancelled = true;
            // The interrupt wakes the thread from sleep; the InterruptedException lands in the
            // empty catch and run() ends.
            this.interrupt();
        }
    }

    public SenaNeoData(Context context) {
        initialize(context);
        // The static instance is set only after initialize returns; until then, and after setNull,
        // getData returns null.
        senaNeoData = this;
    }

    public static SenaNeoData getData() {
        return senaNeoData;
    }

    public static void setNull() {
        senaNeoData = null;
    }

    public static String getLanguageString(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getInitial(String string) {
        return getInitial(string, "UK");
    }

    /**
     * Builds initials from the first and last space-separated words and skips the middle ones.
     * Example: "ab cd ef" gives "AE", and "ab" gives "A". Leading and trailing spaces are
     * ignored, and null, empty or blank input returns ifNull.
     */
    public static String getInitial(String string, String ifNull) {
        if (string == null || string.trim().length() < 1)
            return ifNull;

        String[] splits = string.trim().split(" ");

        string = "";

        for (int i = 0; i < splits.length; i++) {
            if (i == 0) {
                string += splits[i].charAt(0);
            } else if (i == (splits.length - 1)) {
                string += splits[i].charAt(0);
            }
        }

        return string.toUpperCase();
    }

    /**
     * Drops every comma, including runs of them. Example: "1,,234,5" gives "12345". Null or empty
     * input returns null, not an empty string.
     */
    public static String removeComma(String source) {
        if(source == null || source.length() < 1)
            return null;

        int leftIndex = 0;
        int rightIndex = 0;
        String destination = "";

        // An exception is swallowed and whatever was built so far is returned.
        try {
            for (rightIndex = source.indexOf(',', leftIndex); rightIndex != -1; rightIndex = source.indexOf(',', leftIndex)) {
                if (leftIndex == rightIndex) {
                    leftIndex++;
                    continue;
                }
                destination = destination + source.substring(leftIndex, rightIndex);
                leftIndex = rightIndex + 1;

            }
            destination = destination + source.substring(leftIndex);

        } catch (Exception exception) {

        }

        return destination;
    }

    public void setDarkModeAutomatic(boolean status) {
        darkModeAutomatic = status;
    }

    public boolean getDarkModeAutomatic() {
        return darkModeAutomatic;
    }

    public void setDarkModeDay(boolean status) {
        darkModeDay = status;
    }

    public boolean getDarkModeDay() {
        return darkModeDay;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Progress status 2 or an active music share disables actions first; otherwise the AT data
     * decides, and with no AT data actions stay enabled.
     */
    public boolean getActionEnabled() {
        boolean result = true;

        if (progressStatus == PROGRESS_STATUS_ACTION_DISABLED)
            result = false;
        else if (musicSharingProgressStatus)
            result = false;
        else if (atData != null) {
            result = atData.getEnabledStatusAllCommands();
        }

        return result;
    }

    public Context getContext() {
        return context;
    }

    public void setVersionXML(int version) {
        versionXML = version;
    }

    public int getVersionXML() {
        return versionXML;
    }

    public boolean getAgreed() {
        SharedPreferences shared = context.getSharedPreferences(context.getText(R.string.preference_agreed).toString(), Context.MODE_PRIVATE);
        // The stored value also refreshes the cached field; it is false when never saved.
        return agreed = shared.getBoolean("KEY_AGREED", false);
    }

    public boolean getProfiled() {
        // Without a profile URL this reports true and leaves both the cached field and the
        // preference untouched.
        if(profileUrl == null || profileUrl.length() == 0)
            return true;

        SharedPreferences shared = context.getSharedPreferences(context.getText(R.string.preference_profiled).toString(), Context.MODE_PRIVATE);
        return profiled = shared.getBoolean("KEY_PROFILED", false);
    }

    public void setAgreed(boolean status) {
        agreed = status;

        SharedPreferences shared = context.getSharedPreferences(context.getResources().getString(R.string.preference_agreed), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // clear() drops every other key in this preference file before the flag is written;
        // commit() writes synchronously.
        editor.clear();
        editor.putBoolean("KEY_AGREED", agreed);
        editor.commit();
    }

    public void setProfiled(boolean status) {
        profiled = status;

        SharedPreferences shared = context.getSharedPreferences(context.getResources().getString(R.string.preference_profiled), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.clear();
        editor.putBoolean("KEY_PROFILED", profiled);
        editor.commit();
    }

    public void setModePrev(int mode) {
        modePrev = mode;
    }

    public int getModePrev() {
        return modePrev;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setFragmentPrev(Fragment fragment) {
        fragmentPrev = fragment;
    }

    public Fragment getFragmentPrev() {
        return fragmentPrev;
    }

    public boolean networkConnected()  {
        try {
            // The context must be an Activity; any other type, or a null manager, throws and is
            // reported as not connected.
            ConnectivityManager manager = (ConnectivityManager) ((Activity) context).getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info == null)
                return false;

            // Only Wi-Fi and mobile count; an active Ethernet, VPN or other network type returns
            // false.
            return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE;

        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSMAIProtocol() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        // Types 2, 3 and 4 all count here; only 2 and 4 also pass isSMAIProtocolWithRemoteControl.
        return type == SenaNeoSenaProduct.PROTOCOL_50 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_30 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_SU;
    }

    public boolean isSMAIProtocolWithRemoteControl() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        return type == SenaNeoSenaProduct.PROTOCOL_50 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_30;
    }

    public boolean isThisSFs() {
        String protocolUrl = getTypeURLSizeProtocolForIndexSenaProduct().url;
        return protocolUrl != null && protocolUrl.length() > 0 && (protocolUrl.equals(SenaNeoSenaProduct.URL_SF1) || protocolUrl.equals(SenaNeoSenaProduct.URL_SF2) || protocolUrl.equals(SenaNeoSenaProduct.URL_SF4));
    }

    /**
     * Any mesh type of 20 or more counts, unlike isMesh20, which accepts only 20 and 21.
     */
    public boolean isMesh20OrLater() {
        return getTypeURLSizeMeshIntercomForIndexSenaProduct().type >= SenaNeoSenaProduct.TYPE_MESH_V20;
    }

    public boolean isMesh20() {
        SenaNeoProductMenuTypeURLSize meshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct();
        return meshIntercom.type == SenaNeoSenaProduct.TYPE_MESH_V20 ||
                meshIntercom.type == SenaNeoSenaProduct.TYPE_MESH_V20_OPEN_ONLY;
    }

    public boolean isMesh10() {
        SenaNeoProductMenuTypeURLSize meshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct();
        return meshIntercom.type == SenaNeoSenaProduct.TYPE_MESH_V10 ||
                meshIntercom.type == SenaNeoSenaProduct.TYPE_MESH_V10_PUBLIC_ONLY;
    }

    public int getCountVisibleSerieses() {
        int count = 0;

        // A series counts once if it is shown and at least one of its products has a quick, user
        // or video guide.
        for (int index = 0; index < senaSerieses.size(); index++) {
            if (senaSerieses.get(index).show == 1
                    && (getCountVisibleProducts(index, 1) > 0
                    || getCountVisibleProducts(index, 2) > 0
                    || getCountVisibleProducts(index, 3) > 0))
                count++;
        }

        return count;
    }

    public int getCountVisibleSerieses(int guideType) {
        int count = 0;

        for (int index = 0; index < senaSerieses.size(); index++) {
            if (senaSerieses.get(index).show == 1 && getCountVisibleProducts(index, guideType) > 0)
                count++;
        }

        return count;
    }

    /**
     * Maps a position among visible series to an index in senaSerieses. Example: show flags 1, 0,
     * 1 with guides everywhere and indexVisible 1 gives 2. If the position is never reached the
     * result is senaSerieses.size(), never -1.
     */
    public int getIndexSeriesFromIndexVisibleSeries(int indexVisible, int guideType) {
        int countVisible = -1;
        int index;

        for (index = 0; index < senaSerieses.size(); index++) {
            if (senaSerieses.get(index).show == 1 && getCountVisibleProducts(index, guideType) > 0) {
                countVisible++;
                if (countVisible == indexVisible)
                    break;
            }
        }

        return index;
    }

    public int getIndexSeriesFromIndexVisibleSeries(int indexVisible) {
        int countVisible = -1;
        int index;

        for (index = 0; index < senaSerieses.size(); index++) {
            if (senaSerieses.get(index).show == 1 && getCountVisibleProducts(index) > 0) {
                countVisible++;
                if (countVisible == indexVisible)
                    break;
            }
        }

        return index;
    }

    public SenaNeoSenaSeries getSenaNeoSeriesFromIndexVisibleSeries(int indexVisible, int guideType) {
        int index = getIndexSeriesFromIndexVisibleSeries(indexVisible, guideType);

        // An out-of-range index falls back to the first series.
        if (index == -1 || index >= senaSerieses.size())
            index = 0;

        return senaSerieses.get(index);
    }

    public SenaNeoSenaSeries getSenaNeoSeriesFromIndexVisibleSeries(int indexVisible) {
        int index = getIndexSeriesFromIndexVisibleSeries(indexVisible);

        if (index == -1 || index >= senaSerieses.size())
            index = 0;

        return senaSerieses.get(index);
    }

    // guideType: 1 = quick guide, 2 = user guide, 3 = video guide
    public int getCountVisibleProducts(int indexSeries, int guideType) {
        // An out-of-range series index counts as empty, and a guideType other than 1 to 3 counts
        // no products.
        if (indexSeries <= -1 || indexSeries >= senaSerieses.size())
            return 0;

        int count = 0;

        for (int indexProduct = 0; indexProduct < senaProducts.size(); indexProduct++) {
            SenaNeoSenaProduct product = senaProducts.get(indexProduct);

            if (product.show != 1 || !product.series.equals(senaSerieses.get(indexSeries).id))
                continue;

            int indexMenu;
            if (guideType == 1)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_quickGuide), indexProduct);
            else if (guideType == 2)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_userGuide), indexProduct);
            else if (guideType == 3)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_videoGuide), indexProduct);
            else
                indexMenu = -1;

            if (indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()
                    && senaProducts.get(indexProduct).productMenus.get(indexMenu).url != null
                    && senaProducts.get(indexProduct).productMenus.get(indexMenu).url.length() > 0)
                count++;
        }

        return count;
    }

    // Counts products of the series that have a quick, user or video guide
    public int getCountVisibleProducts(int indexSeries) {
        if (indexSeries <= -1 || indexSeries >= senaSerieses.size())
            return 0;

        int count = 0;

        for (int indexProduct = 0; indexProduct < senaProducts.size(); indexProduct++) {
            SenaNeoSenaProduct product = senaProducts.get(indexProduct);

            if (product.show != 1 || !product.series.equals(senaSerieses.get(indexSeries).id))
                continue;

            // Each guide is checked only when the one before it is missing, so a product counts
            // once however many guides it has.
            int indexQuickGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_quickGuide), indexProduct);
            if (indexQuickGuide <= -1 || indexQuickGuide >= senaProducts.get(indexProduct).productMenus.size()
                    || senaProducts.get(indexProduct).productMenus.get(indexQuickGuide).url == null
                    || senaProducts.get(indexProduct).productMenus.get(indexQuickGuide).url.length() <= 0) {
                int indexUserGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_userGuide), indexProduct);
                if (indexUserGuide <= -1 || indexUserGuide >= senaProducts.get(indexProduct).productMenus.size()
                        || senaProducts.get(indexProduct).productMenus.get(indexUserGuide).url == null
                        || senaProducts.get(indexProduct).productMenus.get(indexUserGuide).url.length() <= 0) {
                    int indexVideoGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_videoGuide), indexProduct);
                    if (indexVideoGuide <= -1 || indexVideoGuide >= senaProducts.get(indexProduct).productMenus.size()
                            || senaProducts.get(indexProduct).productMenus.get(indexVideoGuide).url == null
                            || senaProducts.get(indexProduct).productMenus.get(indexVideoGuide).url.length() <= 0)
                        continue;
                }
            }

            count++;
        }

        return count;
    }

    // Also marks each visited product with the guide it shows (1 = quick, 2 = user, 3 = video)
    public int getIndexProductsFromIndexVisibleProducts(int indexVisible) {
        int indexProduct;
        int countVisible = -1;

        for (indexProduct = 0; indexProduct < senaProducts.size(); indexProduct++) {
            if (senaProducts.get(indexProduct).show != 1
                    || !senaProducts.get(indexProduct).series.equals(senaSerieses.get(indexSenaSeries).id))
                continue;

            int indexQuickGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_quickGuide), indexProduct);
            if (indexQuickGuide > -1 && indexQuickGuide < senaProducts.get(indexProduct).productMenus.size()
                    && senaProducts.get(indexProduct).productMenus.get(indexQuickGuide).url != null
                    && senaProducts.get(indexProduct).productMenus.get(indexQuickGuide).url.length() > 0) {
                countVisible++;
                // Products visited before the match are marked too, and products after it keep
                // their earlier mark.
                senaProducts.get(indexProduct).guide = 1;
                if (countVisible == indexVisible)
                    return indexProduct;
            } else {
                int indexUserGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_userGuide), indexProduct);
                if (indexUserGuide > -1 && indexUserGuide < senaProducts.get(indexProduct).productMenus.size()
                        && senaProducts.get(indexProduct).productMenus.get(indexUserGuide).url != null
                        && senaProducts.get(indexProduct).productMenus.get(indexUserGuide).url.length() > 0) {
                    countVisible++;
                    senaProducts.get(indexProduct).guide = 2;
                    if (countVisible == indexVisible)
                        return indexProduct;
                } else {
                    int indexVideoGuide = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_videoGuide), indexProduct);
                    if (indexVideoGuide > -1 && indexVideoGuide < senaProducts.get(indexProduct).productMenus.size()
                            && senaProducts.get(indexProduct).productMenus.get(indexVideoGuide).url != null
                            && senaProducts.get(indexProduct).productMenus.get(indexVideoGuide).url.length() > 0) {
                        countVisible++;
                        senaProducts.get(indexProduct).guide = 3;
                        if (countVisible == indexVisible)
                            return indexProduct;
                    }
                }
            }
        }

        return indexProduct;
    }

    /**
     * Counts only products with the requested guide, filtered by the indexSenaSeries field;
     * returns senaProducts.size() when indexVisible is never reached.
     */
    public int getIndexProductsFromIndexVisibleProducts(int indexVisible, int guideType) {
        int indexProduct;
        int countVisible = -1;

        for (indexProduct = 0; indexProduct < senaProducts.size(); indexProduct++) {
            if (senaProducts.get(indexProduct).show != 1
                    || !senaProducts.get(indexProduct).series.equals(senaSerieses.get(indexSenaSeries).id))
                continue;

            int indexMenu;
            if (guideType == 1)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_quickGuide), indexProduct);
            else if (guideType == 2)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_userGuide), indexProduct);
            else if (guideType == 3)
                indexMenu = getIndexOfProductMenusWithID(getContext().getResources().getString(R.string.menu_id_videoGuide), indexProduct);
            else
                indexMenu = -1;

            if (indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()
                    && senaProducts.get(indexProduct).productMenus.get(indexMenu).url != null
                    && senaProducts.get(indexProduct).productMenus.get(indexMenu).url.length() > 0)
                countVisible++;

            if (countVisible == indexVisible)
                return indexProduct;
        }

        return indexProduct;
    }


    /**
     * Maps a visible-list index to an index in senaProducts. A result of -1 or past the end falls
     * back to product 0, so senaProducts must not be empty.
     */
    public SenaNeoSenaProduct getSenaNeoProductFromIndexVisibleProduct(final int indexVisibleProducts) {
        if ((indexSenaSeries <= -1) || (indexSenaSeries >= senaSerieses.size())) {
            return senaProducts.get(0);
        }

        int indexSenaProduct = getIndexProductsFromIndexVisibleProducts(indexVisibleProducts);
        if (indexSenaProduct == -1 || indexSenaProduct >= senaProducts.size()) {
            indexSenaProduct = 0;
        }

        return senaProducts.get(indexSenaProduct);
    }

    public SenaNeoSenaProduct getSenaNeoProductFromIndexVisibleProduct(final int indexVisibleProducts, final int guideType) {
        if ((indexSenaSeries <= -1) || (indexSenaSeries >= senaSerieses.size())) {
            return senaProducts.get(0);
        }

        // Same mapping as the one-argument overload, narrowed by guideType. It has the same
        // fallback to product 0.
        int indexSenaProduct = getIndexProductsFromIndexVisibleProducts(indexVisibleProducts, guideType);
        if (indexSenaProduct == -1 || indexSenaProduct >= senaProducts.size()) {
            indexSenaProduct = 0;
        }

        return senaProducts.get(indexSenaProduct);
    }

    /**
     * Music together with FM gives the combined audio title and music alone gives the music label.
     * A music type of 0 always gives the radio label, whatever FM support is.
     */
    public String getAudioMenuString() {
        int typeMusic = getTypeURLSizeMusicForIndexSenaProduct().type;
        if (typeMusic != 0 && isFMRadioSupported()) {
            return getContext().getString(R.string.hm_audio_title);
        }
        else if (typeMusic != 0) {
            return getContext().getString(R.string.hm_audio_music);
        }
        else {
            return getContext().getString(R.string.hm_audio_radio);
        }
    }

    public Drawable getAudioMenuDrawable() {
        int typeMusic = getTypeURLSizeMusicForIndexSenaProduct().type;
        if (typeMusic != 0 && isFMRadioSupported()) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_audio);
        }
        else if (typeMusic != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_music);
        }
        else {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_radio);
        }
    }

    public String getIntercomMenuString() {
        int typeMeshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        int typeBluetoothIntercom = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (typeMeshIntercom != 0 && typeBluetoothIntercom != 0) {
            return getContext().getString(R.string.hm_intercom_title);
        }
        else if (typeMeshIntercom != 0) {
            return getContext().getString(R.string.hm_intercom_title);
        }
        else {
            return getContext().getString(R.string.hm_intercom_title);
        }
    }

    /**
     * Both intercom kinds give the combined icon and mesh alone gives the mesh icon. Every other
     * case, including neither kind, gives the bluetooth icon.
     */
    public Drawable getIntercomMenuDrawable() {
        int typeMeshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        int typeBluetoothIntercom = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (typeMeshIntercom != 0 && typeBluetoothIntercom != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_intercom);
        }
        else if (typeMeshIntercom != 0) {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_mesh);
        }
        else {
            return getContext().getDrawable(R.drawable.selector_bottom_menu_bluetooth);
        }
    }

    /**
     * Looks for a product that lists the current product-key entry's id (case-insensitive) and
     * whose productKey equals productKeyValue read as hex, so "1A" is compared as 26. productKey
     * itself is read as decimal and must equal the entry's userPSKey. Returns that product's
     * index, or -1 on any mismatch.
     */
    public int getProductIndexSelectedFromProductKeyAndValue(final String productKey, final String productKeyValue) {
        // This read sits outside the try, so indexProductKeys must already be a valid index
        // (getProductIndexSelectedFromProductID sets it). An out-of-range value throws to the
        // caller instead of giving -1.
        SenaNeoProductKey senaNeoProductKey = productKeys.get(indexProductKeys);

        try {
            int userPSKey = Integer.parseInt(productKey);
            if (userPSKey == senaNeoProductKey.userPSKey) {
                // intValueProductKey keeps the last parsed value, including 0 after the fallback
                // below.
                intValueProductKey = Integer.parseInt(productKeyValue, 16);

                String productID = senaNeoProductKey.id;

                for (int index=0;index<senaProducts.size();index++) {
                    SenaNeoSenaProduct senaProduct = senaProducts.get(index);

                    for (int nIndexProductID=0; nIndexProductID < senaProduct.productIDs.size(); nIndexProductID++) {
                        if (senaProduct.productIDs.get(nIndexProductID).compareToIgnoreCase(productID) == 0) {
                            if (senaProduct.productKey == intValueProductKey) {
                                return index;
                            }
                        }
                    }
                }

                // A nonzero value with no exact match is retried once as "0", so a product with
                // productKey 0 serves as the default for that id. The retry passes "0", so it
                // cannot recurse again.
                if (intValueProductKey != 0) {
                    return getProductIndexSelectedFromProductKeyAndValue(productKey, "0");
                }
            }
        }
        catch (Exception e) {}

        return SNA_INDEX_NOT_AVAILABLE;
    }

    /**
     * Product-key entries are checked before products. A match there returns -2 and primes
     * indexProductKeys, with intValueProductKey reset to 0, for
     * getProductIndexSelectedFromProductKeyAndValue. Otherwise the first product listing the id
     * (case-insensitive) wins, and -1 means no match.
     */
    public int getProductIndexSelectedFromProductID(final String productID) {
        for (int index=0;index<productKeys.size();index++) {
            SenaNeoProductKey senaNeoProductKey = productKeys.get(index);
            if (senaNeoProductKey.id.compareToIgnoreCase(productID) == 0) {
                indexProductKeys = index;
                intValueProductKey = 0;

                return SNA_INDEX_PRODUCT_KEY; //the ID belongs to a product key entry
            }
        }

        for (int index=0;index<senaProducts.size();index++) {
            SenaNeoSenaProduct senaProduct = senaProducts.get(index);
            for (int nIndexProductID=0; nIndexProductID < senaProduct.productIDs.size(); nIndexProductID++) {
                if (senaProduct.productIDs.get(nIndexProductID).compareToIgnoreCase(productID) == 0) {
                    return index;
                }
            }
        }

        return SNA_INDEX_NOT_AVAILABLE;
    }

    /**
     * Unlike getProductMenuType, this has no bounds check. A bad indexSenaProduct or indexMenuID
     * throws IndexOutOfBoundsException.
     */
    public int getTypesTypeFromMenuID(int indexMenuID) {
        int index_type = senaProducts.get(indexSenaProduct).productMenus.get(indexMenuID).getType(bluetoothDeviceVersion);
        return index_type;
    }

    /**
     * Any product or menu index outside its list gives type 0. Callers treat 0 as "not present",
     * for example the "!= 0" tests in the menu label methods.
     */
    public int getProductMenuType(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return 0;
    }

    /**
     * A missing menu counts as type 1 here, so a feature using this variant is on by default.
     */
    public int getProductMenuTypeForDefaultEnabled(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return 1;
    }

    /**
     * The -1 default lets callers tell a missing menu apart from one explicitly typed 0.
     * isSupportedMusicSharing depends on this.
     */
    public int getProductMenuTypeForDefaultNotSpecified(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getType(bluetoothDeviceVersion);
        }
        return -1;
    }

    /**
     * Out-of-range indexes give "" rather than null.
     */
    public String getProductMenuURL(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).getUrl(bluetoothDeviceVersion);
        }

        return "";
    }

    /**
     * Out-of-range indexes give "" rather than null.
     */
    public String getProductMenuSize(int indexProduct, int indexMenu) {
        if (indexProduct > -1 && indexProduct < senaProducts.size() &&
                indexMenu > -1 && indexMenu < senaProducts.get(indexProduct).productMenus.size()) {
            return senaProducts.get(indexProduct).productMenus.get(indexMenu).size;
        }
        return "";
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSize(int indexProduct, int indexMenu) {
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    /**
     * The menu is looked up by ID in indexProduct's own menu list. An ID that resolves outside
     * that list yields type 0 and empty url and size.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSize(int indexProduct, String menuID) {
        int indexMenu = getIndexProductMenuWithMenuID(menuID, indexProduct);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    public int getIndexProductMenuWithMenuIDForIndexSenaProduct(String menuID) {
        return getIndexProductMenuWithMenuID(menuID, indexSenaProduct);
    }

    public int getProductMenuTypeForIndexSenaProduct(int indexMenu) {
        return getProductMenuType(indexSenaProduct, indexMenu);
    }

    public String getProductMenuSizeForIndexSenaProduct(int indexMenu) {
        return getProductMenuSize(indexSenaProduct, indexMenu);
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(int indexMenu) {
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexSenaProduct, indexMenu),
                                                        getProductMenuURL(indexSenaProduct, indexMenu),
                                                        getProductMenuSize(indexSenaProduct, indexMenu));
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(int indexProduct, String menuID) {
        int indexMenu = getIndexProductMenuWithMenuID(menuID, indexProduct);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexProduct, indexMenu),
                                                        getProductMenuURL(indexProduct, indexMenu),
                                                        getProductMenuSize(indexProduct, indexMenu));
    }

    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeForIndexSenaProduct(String menuID) {
        int indexMenu = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuType(indexSenaProduct, indexMenu),
                                                        getProductMenuURL(indexSenaProduct, indexMenu),
                                                        getProductMenuSize(indexSenaProduct, indexMenu));
    }

    /**
     * Uses the default-enabled variant, so a product without a manager menu still reports type 1.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeManagerForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_manager);
        int indexMenuID = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuTypeForDefaultEnabled(indexSenaProduct, indexMenuID),
                                                        getProductMenuURL(indexSenaProduct, indexMenuID),
                                                        getProductMenuSize(indexSenaProduct, indexMenuID));
    }

    /**
     * Uses the not-specified variant, so a missing music-sharing menu reports -1.
     * isSupportedMusicSharing needs this.
     */
    public SenaNeoProductMenuTypeURLSize getProductMenuTypeURLSizeMusicSharingForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_music_sharing);
        int indexMenuID = getIndexProductMenuWithMenuIDForIndexSenaProduct(menuID);
        return new SenaNeoProductMenuTypeURLSize(getProductMenuTypeForDefaultNotSpecified(indexSenaProduct, indexMenuID),
                                                        getProductMenuURL(indexSenaProduct, indexMenuID),
                                                        getProductMenuSize(indexSenaProduct, indexMenuID));
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndex(int indexProductParts) {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeProtocolForIndexSenaProduct(int indexProduct) {
        String menuID = getContext().getResources().getString(R.string.menu_id_protocol);
        return getProductMenuTypeURLSizeForIndexSenaProduct(indexProduct, menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeAlexaForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_alexa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeOTAForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_ota);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeWAForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_wa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeWAForIndexSenaProduct(int indexProduct) {
        String menuID = getContext().getResources().getString(R.string.menu_id_wa);
        return getProductMenuTypeURLSizeForIndexSenaProduct(indexProduct, menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeManagerForIndexSenaProduct() {
        return getProductMenuTypeURLSizeManagerForIndexSenaProduct();
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeSIPForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_sip);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMeshIntercomForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_mesh);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBluetoothIntercomForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_bluetooth);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBluetoothIntercom2ForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_bluetooth2);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizePhoneForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_phone);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMusicForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_music);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeMusicSharingForIndexSenaProduct() {
        return getProductMenuTypeURLSizeMusicSharingForIndexSenaProduct();
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeLEDForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_led);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeFMRadioForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_fm);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeDeviceSettingForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_deviceSetting);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeQuickGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_quickGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeUserGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_userGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeVideoGuideForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_videoGuide);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeVolumeForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_volume);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeBatteryForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_battery);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    public SenaNeoProductMenuTypeURLSize getTypeURLSizeIntercomSettingsForIndexSenaProduct() {
        String menuID = getContext().getResources().getString(R.string.menu_id_intercom_setting);
        return getProductMenuTypeURLSizeForIndexSenaProduct(menuID);
    }

    /**
     * The bluetooth intercom entry's url holds an integer. A value of 1 disables scanning, while a
     * null or empty url (no such entry) leaves scanning supported.
     */
    public boolean isSupportedScan() {
        String url = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().url;
        if (url != null && url.length() > 0) {
            int nTypeBluetoothCentral = Integer.parseInt(url);
            if (nTypeBluetoothCentral == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only protocol types 1, 2 and 4 allow remote control. A missing protocol menu has type 0, so
     * it gives false.
     */
    public boolean isSupportedRemoteControl() {
        boolean bRet = false;
        SenaNeoProductMenuTypeURLSize neoProductMenuTypeURLSizeProtocol = getTypeURLSizeProtocolForIndexSenaProduct();

        int nTypeProtocol = neoProductMenuTypeURLSizeProtocol.type;
        if ((nTypeProtocol == 2) ||
            (nTypeProtocol == 1) ||
            (nTypeProtocol == 4)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * A music-sharing type of 0 or more decides on its own: 0 means unsupported and a positive
     * type means supported. Only when it is unspecified (-1, the default from
     * getProductMenuTypeForDefaultNotSpecified) do the fallbacks apply. Mesh type 21 turns it off,
     * SMAI protocol keeps it on, and otherwise a protocol url of "4" turns it off.
     */
    public boolean isSupportedMusicSharing() {
        boolean bRet = true;
        SenaNeoProductMenuTypeURLSize musicSharing = getTypeURLSizeMusicSharingForIndexSenaProduct();
        if (musicSharing.type > -1) {
            if (musicSharing.type <= 0) {
                bRet = false;
            }
        }
        else {
            int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
            if (typeMesh == SenaNeoSenaProduct.TYPE_MESH_V20_OPEN_ONLY) {
                bRet = false;
            }
            else if (isSMAIProtocol()) {}
            else {
                String protocol = getTypeURLSizeProtocolForIndexSenaProduct().url;
                if (protocol != null && protocol.equals(SenaNeoSenaProduct.URL_R1M)) {
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * When music sharing is unsupported, the same button becomes reset-mesh. Keep this in step
     * with getTextMusicSharing.
     */
    public Drawable getDrawableMusicSharing() {
        if (isSupportedMusicSharing()) {
            return getContext().getDrawable(R.drawable.selector_btn_mesh_music_share);
        }
        return getContext().getDrawable(R.drawable.selector_btn_mesh_bottom_reset_mesh);
    }

    /**
     * Keep this in step with getDrawableMusicSharing, which switches on the same condition.
     */
    public String getTextMusicSharing() {
        if (isSupportedMusicSharing()) {
            return getContext().getString(R.string.hm_intercom_music_share);
        }
        return getContext().getString(R.string.hm_intercom_reset_mesh);
    }

    /**
     * Mesh type 21 is the only case without group intercom.
     */
    public boolean isSupportedGroupIntercom() {
        boolean bRet = true;
        int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        if (typeMesh == SenaNeoSenaProduct.TYPE_MESH_V20_OPEN_ONLY) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * The order of checks matters. Bluetooth intercom type 2 is rejected before the SMAI check, so
     * an SMAI product with that type still returns false. Only protocol type 1 goes on to read the
     * protocol url: "2" gives false, "3" gives true, "1" gives true unless
     * atData.supportedSF1Intercom(), and any other url gives true. Every other protocol type gives
     * false.
     */
    public boolean isSupportedBluetoothGroupIntercom() {
        boolean bRet = false;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int nTypeBluetoothCentral = getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type;
        if (nTypeBluetoothCentral == SenaNeoSenaProduct.TYPE_BLUETOOTH_INTERCOM_CONNECT_ONLY_ONE) {
            return false;
        }

        if (isSMAIProtocol()) {
            return true;
        }

        if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            String protocolUrl = getTypeURLSizeProtocolForIndexSenaProduct().url;
            if (protocolUrl.equals(SenaNeoSenaProduct.URL_SF2)) {
                return false;
            }
            else if (protocolUrl.equals(SenaNeoSenaProduct.URL_SF4)) {
                return true;
            }
            else if (protocolUrl.equals(SenaNeoSenaProduct.URL_SF1)) {
                if (atData.supportedSF1Intercom()) {
                    return false;
                }
                return true;
            }
            return true;
        }
        return bRet;
    }

    /**
     * With mesh type 21 there is no grouping button. The slot shows reset-mesh when music sharing
     * is supported and the mic button otherwise.
     */
    public Drawable getDrawableGroupIntercom() {
        int typeMesh = getTypeURLSizeMeshIntercomForIndexSenaProduct().type;
        if (typeMesh == SenaNeoSenaProduct.TYPE_MESH_V20_OPEN_ONLY) {
            if (isSupportedMusicSharing()) {
                return getContext().getDrawable(R.drawable.selector_btn_mesh_bottom_reset_mesh);
            }
            return getContext().getDrawable(R.drawable.selector_btn_mic);
        }
        return getContext().getDrawable(R.drawable.selector_btn_mesh_grouping);
    }

    public boolean getPhoneControlAvailable() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        // SMAI products read the speed-dial control flag, where only 1 counts as available. All
        // other products ask atData.
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSpeedDial == 1;
        }
        else {
            return atData.isPhoneControlAvailable();
        }
    }

    /**
     * For SMAI the count is the length of the speedDials array, or 0 while it is null. Other
     * products report atData.speedDialSize.
     */
    public int getPhoneCount() {
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                return smaiData.speedDials.length;
            }
            return 0;
        }
        return atData.speedDialSize;
    }

    /**
     * index must be within the speed-dial list of whichever protocol is active, or the assignment
     * throws. The progress trigger fires before anything is written in both paths. The display
     * name is stored after either path.
     */
    public void setSpeedDialPhoneNumber(int index, String phoneNumber, String username) {
        if (isSMAIProtocol()) {
            smaiData.speedDials[index].phoneNumber = phoneNumber;

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

            // The input-stream check and the expected receive type are set before writeData, so
            // they are already in place when the reply arrives.
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 18;
            smaiData.writeData(18);
        }
        else {
            // indexSpeedDial is recorded only on this path.
            indexSpeedDial = index;

            atData.speedDial.set(index, phoneNumber);

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            atData.threadConnect.write(32);
        }
        setSpeedDialPhoneName(phoneNumber, username);
    }

    /**
     * This does something only for SMAI products. It repeats the send sequence of
     * setSpeedDialPhoneNumber without changing any entry, and is a no-op for other protocols.
     */
    public void setSpeedDialDataSet() {
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 18;
            smaiData.writeData(18);
        }
    }

    /**
     * Keeps one alias per name and per number, both compared case-insensitively, and appends the
     * new pair last. Only the first match of each is removed, so duplicates already in the list
     * remain.
     */
    public void setSpeedDialPhoneName(String phoneNumber, String name) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).name.equalsIgnoreCase(name)) {
                aliasSpeedDials.remove(jIndex);
                break;
            }
        }

        // The number check runs after the name removal, so one call can drop two entries. Example:
        // setting ("A", "222") removes both ("A", "111") and ("B", "222").
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                aliasSpeedDials.remove(jIndex);
                break;
            }
        }

        SenaNeoSpeedDial item = new SenaNeoSpeedDial();
        item.phoneNumber = phoneNumber;
        item.name = name;
        aliasSpeedDials.add(item);
    }

    /**
     * The first case-insensitive name match wins; returns null when none matches.
     */
    public String getSpeedDialPhoneNumber(String name) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).name.equalsIgnoreCase(name)) {
                return aliasSpeedDials.get(jIndex).phoneNumber;
            }
        }
        return null;
    }

    /**
     * Returns -1 when every slot is filled, or when the SMAI array is null.
     */
    public int getSpeedDialFirstEmptyIndex() {
        int index;
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                for (index = 0; index < smaiData.speedDials.length; index++) {
                    if (isSpeedDialEmpty(index)) {
                        return index;
                    }
                }
            }
        } else {
            for (index = 0; index < atData.speedDialSize; index++) {
                if (isSpeedDialEmpty(index)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The index is not range-checked. With SMAI and a null array the slot reports not empty, so
     * getSpeedDialFirstEmptyIndex returns -1.
     */
    public boolean isSpeedDialEmpty(int index) {
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                return smaiData.speedDials[index].isEmpty();
            } else {
                return false;
            }
        } else {
            return atData.isSpeedDialEmpty(index);
        }
    }

    /**
     * A null SMAI array counts as all empty, while isSpeedDialEmpty reports every slot of a null
     * array as not empty.
     */
    public boolean isSpeedDialAllEmpty() {
        int jIndex;

        boolean bIsSpeedDialAllEmpty = true;
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                for (jIndex = 0; jIndex < smaiData.speedDials.length; jIndex++) {
                    if (smaiData.speedDials[jIndex].isEmpty() == false) {
                        bIsSpeedDialAllEmpty = false;
                        break;
                    }
                }
            }
        } else {
            for (jIndex = 0; jIndex < atData.speedDial.size(); jIndex++) {
                if (atData.speedDial.get(jIndex).isEmpty() == false) {
                    bIsSpeedDialAllEmpty = false;
                    break;
                }
            }

        }
        return bIsSpeedDialAllEmpty;
    }

    /**
     * Falls back to the localized no-name string when no alias matches.
     */
    public String getSpeedDialNameWithAlias(String phoneNumber) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                return aliasSpeedDials.get(jIndex).name;
            }
        }

        return context.getResources().getString(R.string.home_menu_phone_no_name);
    }

    /**
     * Example: "01012345678" gives "5678". Numbers shorter than four characters are returned
     * whole, and the number must not be null.
     */
    public String getSpeedDialNameForEmpty(String phoneNumber) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                return aliasSpeedDials.get(jIndex).name;
            }
        }

        // Without an alias, show the last four digits of the number
        if (phoneNumber.length() < 4) {
            return phoneNumber;
        }
        return phoneNumber.substring(phoneNumber.length() - 4);
    }

    /**
     * Types 2 and 4 send the index over SMAI. Type 1 handles only indexes 0 to 2 and ignores the
     * rest. Any other type opens the dialer with a tel: URI, which pre-fills the number without
     * placing the call.
     */
    public void callSpeedDial(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (type == SenaNeoSenaProduct.PROTOCOL_50 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_30) {
            smaiData.indexSpeedDial = index;
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 204;
            smaiData.writeData(smaiData.dataReceiveType);
        } else if (type == SenaNeoSenaProduct.PROTOCOL_30) {
            if (index == 0) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1012);
            } else if (index == 1) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1013);
            } else if (index == 2) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1014);
            }
        } else {
            String phoneNumber = getSpeedDialPhoneNumber(index);
            String sUri = "tel:" + phoneNumber;
            getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(sUri)));
        }
    }

    /**
     * No bounds check; the index must be a valid slot for the active protocol.
     */
    public String getSpeedDialPhoneNumber(int index) {
        String phoneNumber;
        if (isSMAIProtocol()) {
            phoneNumber = smaiData.speedDials[index].phoneNumber;
        } else {
            phoneNumber = atData.speedDial.get(index);
        }
        return phoneNumber;
    }

    /**
     * For SMAI and type 1, a region outside the checked range leaves the result 0. Other types
     * read the region from the FM radio settings category.
     */
    public int getFMRadioMinFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int fmRadioMinFrequency = 0;
        if (isSMAIProtocol()) {
            if (smaiData.basicConfigurationFMRadioRegion > -1 && smaiData.basicConfigurationFMRadioRegion < SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN.length) {
                fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[smaiData.basicConfigurationFMRadioRegion];
            }
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion < SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN.length) {
                    fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[atData.fmRadioRegion];
                }
            } else {
                // This overwrites the shared indexDeviceSettingCategory, so reading a frequency
                // limit also changes the selected category. The region comes from the first item
                // of the FM radio category.
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[item.intCurrentValue];
            }
        }
        return fmRadioMinFrequency;
    }

    public int getFMRadioMaxFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int fmRadioMaxFrequency = 0;
        if (isSMAIProtocol()) {
            if (smaiData.basicConfigurationFMRadioRegion > -1 && smaiData.basicConfigurationFMRadioRegion < SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX.length) {
                fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[smaiData.basicConfigurationFMRadioRegion];
            }
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion < SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX.length) {
                    fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[atData.fmRadioRegion];
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[item.intCurrentValue];
            }
        }
        return fmRadioMaxFrequency;
    }

    /**
     * The SMAI region is used as a table index without a range check, so it must be valid here.
     */
    public int getFMRadioStepFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;

        int fmRadioStepFrequency = 0;
        if (isSMAIProtocol()) {
            fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[smaiData.basicConfigurationFMRadioRegion];
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion < SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP.length) {
                    fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[atData.fmRadioRegion];
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[item.intCurrentValue];
            }
        }
        return fmRadioStepFrequency;
    }

    /**
     * A preset of 0 or less counts as empty. Returns -1 when every preset is set.
     */
    public int getFMRadioEmptyPresetIndex() {
        int index = -1;
        for (int rIndex = 0; rIndex < getFMRadioCount(); rIndex++) {
            if (getFMRadioFrequency(rIndex) <= 0) {
                index = rIndex;
                break;
            }
        }
        return index;
    }

    /**
     * Returns -1 when the current frequency matches no preset. The current frequency is read again
     * on every pass.
     */
    public int getFMRadioCurrentFrequencyPresetIndex() {
        int presetIndex = -1;
        for (int rIndex = 0; rIndex < getFMRadioCount(); rIndex++) {
            if (getFMRadioCurrentFrequency() == getFMRadioFrequency(rIndex)) {
                presetIndex = rIndex;
                break;
            }
        }
        return presetIndex;
    }

    /**
     * Every non-SMAI product, including the settings-item path, takes its count from the AT preset
     * list.
     */
    public int getFMRadioCount() {
        int size = 0;
        if (isSMAIProtocol()) {
            size = smaiData.fmRadioPresets.length;
        } else {
            size = atData.fmRadioPresets.size();
        }
        return size;
    }

    /**
     * Chosen by product type, not isSMAIProtocol: types 2 and 4 read SMAI data, every other type
     * reads AT data.
     */
    public int getFMRadioCurrentFrequency() {

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int frequency;
        if (type == SenaNeoSenaProduct.PROTOCOL_50 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_30) {
            frequency = smaiData.fmRadioCurrentFrequency;
        } else {
            frequency = atData.fmRadioCurrentFrequency;
        }
        return frequency;
    }

    // Index of the first preset item (view type 9) in the FM radio category, 3 if there is none
    public int getFMRadioFrequencyStartIndex() {
        int categoryIndex = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
        SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(categoryIndex);

        int index = 3;
        for (int xIndex = 0; xIndex < category.items.size(); xIndex++) {
            SenaNeoDeviceSettingItem item = category.items.get(xIndex);
            if (item.viewType == 9) {
                index = xIndex;
                break;
            }
        }
        return index;
    }

    /**
     * SMAI and type 1 return -1 for an out-of-range index. In the settings-item path, preset i is
     * item start + i with no bounds check. Example: start 3 gives item 5 for preset 2.
     */
    public int getFMRadioFrequency(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int frequency = -1;
        if (isSMAIProtocol()) {
            if (index >= 0 && index < smaiData.fmRadioPresets.length) {
                frequency = smaiData.fmRadioPresets[index];
            }
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    frequency = atData.fmRadioPresets.get(index);
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                int freIndex = getFMRadioFrequencyStartIndex();
                SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                frequency = item.intCurrentValue;
            }
        }
        return frequency;
    }

    /**
     * Stored values are scaled by 0.01 before formatting, so 10170 is shown as 101.70.
     * Out-of-range indexes give an empty string.
     */
    public String getFMRadioFrequencyString(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        String frequency = "";
        if (isSMAIProtocol()) {
            if (index >= 0 && index < smaiData.fmRadioPresets.length) {
                frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (smaiData.fmRadioPresets[index]) * 0.01f);
            }
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (atData.fmRadioPresets.get(index)) * 0.01f);
                }
            } else {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                    SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                    int freIndex = getFMRadioFrequencyStartIndex();
                    SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                    frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (item.intCurrentValue) * 0.01f);
                }

            }
        }
        return frequency;
    }

    /**
     * Only type 3 searches. The argument is used as a preset index: the search goes down from it,
     * inclusive, and then up. It returns the first set preset, or 0. Example: presets [0, 9810, 0,
     * 10170] from index 2 give 9810.
     */
    public int getFMRadioPresetValueForEmpty(int presetIndex) {
        int value = 0;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == SenaNeoSenaProduct.PROTOCOL_50_AS_SU) {
            for (int i = presetIndex; i >= 0; i--) {
                if (getFMRadioFrequency(i) > 0) {
                    return getFMRadioFrequency(i);
                }
            }

            for (int i = presetIndex; i < smaiData.fmRadioPresets.length; i++) {
                if (getFMRadioFrequency(i) > 0) {
                    return getFMRadioFrequency(i);
                }
            }
        }
        return value;
    }

    /**
     * Any other preset already holding this frequency is cleared before the target slot is
     * written, so a frequency sits in at most one preset. Re-saving the same slot still works
     * because that slot is cleared and then set again. The SMAI and type 1 branches do nothing
     * unless channel setting is available; the settings-item branch has no such check. Presets are
     * changed locally before the write is sent.
     */
    public void setFMRadioPresetFrequency(int index, int frequency) {
        boolean bSameFrequency = false;

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (getFMRadioChannelSetAvailable()) {
                for (int i = 0; i < smaiData.fmRadioPresets.length; i++) {
                    if (smaiData.fmRadioPresets[i] == frequency) {
                        smaiData.fmRadioPresets[i] = 0;
                        break;
                    }
                }
                smaiData.fmRadioPresets[index] = frequency;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 21;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (type == SenaNeoSenaProduct.PROTOCOL_30) {
                if (isFMRadioOn() && getFMRadioChannelSetAvailable()) {
                    for (int i = 0; i < atData.fmRadioPresets.size(); i++) {
                        if (atData.fmRadioPresets.get(i) == frequency) {
                            atData.fmRadioPresets.set(i, 0);
                            break;
                        }
                    }
                    atData.fmRadioPresets.set(index, frequency);
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(27);
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                int freIndex = getFMRadioFrequencyStartIndex();
                // The search starts at the first preset item, so non-preset items in the category
                // are never cleared even if their value matches.
                for (int i = freIndex; i < category.items.size(); i++) {
                    SenaNeoDeviceSettingItem item = category.items.get(i);
                    if (item.intCurrentValue == frequency) {
                        item = category.items.get(i);
                        item.intCurrentValue = 0;
                        item.setIntValue(true);
                        break;
                    }
                }

                SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                item.intCurrentValue = frequency;
                item.setIntValue(true);
                indexDeviceSettingItem = freIndex + index;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                // bSameFrequency is always false at this point.
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, bSameFrequency);
                atData.threadConnect.write(15);
            }
        }
    }

    /**
     * Only SMAI products can set the current frequency directly, and only while the radio is on,
     * channel setting is available and no scan is running.
     */
    public boolean getFMRadioCurrentFrequencySettingAvailable() {
        return isSMAIProtocol() && isFMRadioOn() && getFMRadioChannelSetAvailable() && isFMRadioScanning() == false;
    }

    /**
     * The key command is passed through the static FragmentHomeMenuFM.fmRadioCommand before the
     * write. The call does nothing when any condition fails.
     */
    public void setFMRadioCurrentFrequency(int frequency) {
        if (isSMAIProtocol()) {
            if (isFMRadioOn()) {
                if (getFMRadioChannelSetAvailable()) {
                    FragmentHomeMenuFM.fmRadioCommand = frequency;
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 209;
                    smaiData.writeData(smaiData.dataReceiveType);
                }
            }
        }
    }

    /**
     * SMAI needs status 1, tune control 1 and a non-empty preset, and passes the preset index
     * through fmRadioCommand. The AT path sends without checks and ignores indexes outside 0 to 9.
     */
    public void setFMRadioCurrentFrequencyWithPreset(int fmRadioPresetIndex) {
        if (isSMAIProtocol()) {
            boolean tuneControlAvailable = smaiData.controlCommandTuneFMRadio == 1;

            if (smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_IDLE && tuneControlAvailable) {
                if (smaiData.fmRadioPresets[fmRadioPresetIndex] > 0) {
                    FragmentHomeMenuFM.fmRadioCommand = fmRadioPresetIndex;
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 209;
                    smaiData.writeData(smaiData.dataReceiveType);
                }
            }
        } else {
            // Preset call commands 1039..1048 for presets 0..9
            switch (fmRadioPresetIndex) {
                case 0:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1039);
                    break;
                case 1:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1040);
                    break;
                case 2:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1041);
                    break;
                case 3:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1042);
                    break;
                case 4:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1043);
                    break;
                case 5:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1044);
                    break;
                case 6:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1045);
                    break;
                case 7:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1046);
                    break;
                case 8:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1047);
                    break;
                case 9:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1048);
                    break;
            }
        }
    }

    /**
     * fmRadioCommand 0 marks seek up and 1 seek down. The AT path needs the scanning flag at 1 and
     * state 4.
     */
    public void seekUpFMRadio() {
        if (isSMAIProtocol()) {
            boolean seekControlAvailable = smaiData.controlCommandSeekFMRadio == 1;
            if (seekControlAvailable) {
                FragmentHomeMenuFM.fmRadioCommand = 0;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 210;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (atData.fmRadioScanning == 1) {
                if (atData.fmRadioState == 4) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1035);
                }
            }
        }
    }

    public void seekDownFMRadio() {
        if (isSMAIProtocol()) {
            boolean seekControlAvailable = smaiData.controlCommandSeekFMRadio == 1;
            if (seekControlAvailable) {
                FragmentHomeMenuFM.fmRadioCommand = 1;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 210;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (atData.fmRadioScanning == 1) {
                if (atData.fmRadioState == 4) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1036);
                }
            }
        }
    }

    /**
     * For AT devices, FM sharing being on also counts as the radio being on. For SMAI, any nonzero
     * status counts.
     */
    public boolean isFMRadioOn() {
        if (isSMAIProtocol()) {
            if (smaiData.fmRadioStatus != SenaNeoSMAIData.FMRADIO_STATUS_OFF) {
                return true;
            }
        } else {
            return atData.isFMRadioSharingOn() || atData.isFMRadioOn();
        }
        return false;
    }

    /**
     * SMAI status 4 or 5 counts as scanning. Status 5 also allows channel setting, so
     * getFMRadioCurrentFrequencySettingAvailable relies on this check to reject it.
     */
    public boolean isFMRadioScanning() {
        if (isSMAIProtocol()) {
            if (isFMRadioOn()) {
                if (smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_SCANNING || smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_SCANNING_IDLE) {
                    return true;
                }
            }
        } else {
            if (isFMRadioOn()) {
                if (atData.isFMRadioScanning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs type 1, FM radio support and a url of exactly "2" or "3".
     */
    public boolean isSupportedFMRadioSharing() {
        SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
        if ((typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30) && isFMRadioSupported()) {
            String protocolUrl = typeURLSize.url;
            if (protocolUrl != null && protocolUrl.length() > 0) {
                return protocolUrl.equals(SenaNeoSenaProduct.URL_SF2) || protocolUrl.equals(SenaNeoSenaProduct.URL_SF4);
            }
        }
        return false;
    }

    public boolean getFMRadioSharingPossible() {
        if (isSupportedFMRadioSharing()) {
            return atData.isFMRadioSharingPossible();
        }
        return false;
    }

    public boolean getFMRadioSharingStatus() {
        if (isSupportedFMRadioSharing()) {
            return atData.isFMRadioSharingOn();
        }
        return false;
    }

    /**
     * Sends 1069 when sharing is off or unsupported, and 1070 when it is on.
     */
    public void changeFMRadioSharingStatus() {
        if (getFMRadioSharingStatus() == false) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            atData.threadConnect.write(1069);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            atData.threadConnect.write(1070);
        }
    }

    /**
     * Type 3 always allows channel setting. Types 2 and 4 need SMAI status 1 or 5; every other
     * type needs AT state 4.
     */
    public boolean getFMRadioChannelSetAvailable() {
        boolean bChannelSetAvailable = false;

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (type == SenaNeoSenaProduct.PROTOCOL_50 || type == SenaNeoSenaProduct.PROTOCOL_50_AS_30) {
            if (smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_IDLE || smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_SCANNING_IDLE) {
                bChannelSetAvailable = true;
            }
        } else if (type == SenaNeoSenaProduct.PROTOCOL_50_AS_SU) {
            return true;
        } else {
            if (atData.fmRadioState == 4) {
                bChannelSetAvailable = true;
            }
        }
        return bChannelSetAvailable;
    }

    /**
     * SMAI decides from the seek control flag, not from the radio status.
     */
    public boolean getFMRadioSeekAvailable() {
        boolean bSeekAvailable = false;
        if (isSMAIProtocol()) {
            boolean seekControlAvailable = smaiData.controlCommandSeekFMRadio == 1;
            if (seekControlAvailable) {
                bSeekAvailable = true;
            }
        } else {
            if (atData.fmRadioState == 4) {
                bSeekAvailable = true;
            }
        }
        return bSeekAvailable;
    }


    public boolean getFMRadioSwitchAvailable() {
        // This type is read before the protocol check, so it is fetched on the SMAI path as well.
        // getTypeURLSizeProtocolForIndexSenaProduct() must return non-null for both protocols. On
        // AT, FM radio switching is offered only when the type is 1.
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchFMRadio == 1;
        } else {
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.isFMRadioEnabled();
            } else {
                return false;
            }
        }
    }

    public boolean getFMRadioScanAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchFMRadio == 1;
        } else {
            // On AT, scanning needs FM sharing to be off and fmRadioState to be 4. On SMAI, the
            // same flag that gates switching is reused.
            if (!atData.isFMRadioSharingOn()) {
                if (atData.fmRadioState == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On AT this picks one command. Sharing on sends 1070. Sharing off with the radio off sends
     * 1033. Radio on with fmRadioState 4 sends 1034. Radio on in any other state sends nothing and
     * raises no progress event.
     */
    public void changeFMRadioStatus() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchFMRadio == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                // This pattern repeats for every SMAI command. The progress event comes first,
                // then the input-stream check starts. dataReceiveType is set to the command code
                // before writeData, so it already holds that code when the write is issued.
                smaiData.dataReceiveType = 208;
                smaiData.writeData(208);
            }
        } else {
            if (atData.isFMRadioSharingOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1070);
            } else {
                if (!atData.isFMRadioOn()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1033);
                } else {
                    if (atData.fmRadioState == 4) {
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                        atData.threadConnect.write(1034);
                    }
                }
            }
        }
    }

    public void changeFMRadioScanStatus() {
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 211;
            smaiData.writeData(211);
        } else {
            // On AT this toggles: 1038 while scanning, 1037 otherwise. On SMAI, 211 is sent in
            // both cases.
            if (isFMRadioScanning()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1038);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1037);
            }
        }
    }

    public void deleteAllFMRadioPreset() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (getFMRadioChannelSetAvailable()) {
                // Local presets are zeroed before the delete command is written. The local copy is
                // cleared even if the device never replies.
                for (int i = 0; i < smaiData.fmRadioPresets.length; i++) {
                    smaiData.fmRadioPresets[i] = 0;
                }
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 21;
                smaiData.writeData(21);
            }
        } else {
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if (isFMRadioOn()) {
                    if (getFMRadioChannelSetAvailable()) {
                        for (int i = 0; i < atData.fmRadioPresets.size(); i++) {
                            atData.fmRadioPresets.set(i, 0);
                        }
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                        atData.threadConnect.write(27);
                    }
                }
            } else {
                // The FM radio type is 1-based, so subtract 1 to get a list index; type 4 gives
                // category index 3. This also overwrites the shared indexDeviceSettingCategory
                // field as a side effect.
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory tempCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                // Items from index 3 onward are cleared; the first three are left as they are. If
                // the category has 3 or fewer items, the loop does nothing and command 15 is still
                // sent.
                for (int i = 3; i < tempCategory.items.size(); i++) {
                    tempCategory.items.get(i).intCurrentValue = 0;
                    deviceSettingCategories.get(indexDeviceSettingCategory)
                            .items.get(i).setIntValue(true);
                }
                // indexDeviceSettingItem and the reset result are set before write(15), so both
                // are already in place when the command goes out.
                indexDeviceSettingItem = 3;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
            }
        }
    }

    public boolean getMusicControlAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandChangeMusic == 1;
        } else {
            return atData.isMusicEnabled();
        }
    }

    public boolean getMusicBackForwardControlAvailable() {
        if (isSMAIProtocol()) {
            // On SMAI, track skipping also needs controlCommandTrackForwardBackward. On AT, only
            // the music-enabled check applies.
            return (smaiData.controlCommandChangeMusic == 1 && smaiData.controlCommandTrackForwardBackward == 1);
        } else {
            return atData.isMusicEnabled();
        }
    }

    public boolean getMusicPlayStatus() {
        if (isSMAIProtocol()) {
            return smaiData.audioSourceMusic == 1;
        } else {
            return atData.isMusicOn();
        }
    }

    /**
     * This function returns the status of the mesh intercom.
     *
     * @return boolState :   If this state returns as true, the Mesh intercom is on.
     */
    public boolean getMeshIntercomStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomStatus == 1;
        } else {
            return atData.isMeshIntercomOn();
        }
    }

    /**
     * This function returns availability of The Bluetooth Intercom. (not Mesh Intercom)
     *
     * @return boolState :   This state returns status of bluetooth intercom state. If it is on intercom, the result returns as true.
     */
    public boolean getBluetoothIntercomStatus() {
        if (isSMAIProtocol()) {
            return smaiData.bluetoothIntercomStatus == SenaNeoSMAIData.BLUETOOTH_INTERCOM_STATUS_BUSY;
        } else {
            return atData.isBluetoothIntercomOn();
        }
    }

    /**
     * This function returns whether the Mic is on or off while you're in the Mesh Intercom Open Mesh / Group Mesh.
     *
     * @return boolState :   This state returns status of the mesh intercom mic. If the mic is on, the result returns as true.
     */
    public boolean getMeshIntercomMicStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomMicStatus == 1;
        } else {
            // On AT the mic is on when meshIntercomMic is 2. changeMeshIntercomMicStatus sends
            // 1058 when it is 1 and 1059 otherwise.
            return atData.meshIntercomMic == 2;
        }
    }

    /**
     * This function returns whether the Mesh Mode is on the Open Mesh / Group Mesh.
     *
     * @return boolState :   This state returns status of what mode is on Mesh. If it is on Open Mesh, the result returns as true.
     */
    public boolean getOpenMeshStatus() {
        if (isSMAIProtocol()) {
            // Mode numbering differs by protocol. SMAI uses 0 for Open Mesh and 1 for Group Mesh.
            // AT uses 1 for Open Mesh and 2 for Group Mesh.
            return smaiData.meshIntercomMode == SenaNeoSMAIData.MESH_INTERCOM_MODE_OPEN_MODE;
        } else {
            return atData.meshIntercomMode == 1;
        }
    }

    public boolean getGroupMeshStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomMode == SenaNeoSMAIData.MESH_INTERCOM_MODE_GROUP_MODE;
        } else {
            return atData.meshIntercomMode == 2;
        }
    }

    /**
     * This function returns whether the Mesh intercom can be grouped.
     *
     * @return boolState :   This state returns whether the Mesh intercom can be grouped.
     */
    public boolean getMeshGroupingStatus() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercom == 1;
        } else {
            // On AT this is the same test as getMeshGroupAvailable.
            return (atData.meshIntercomNextMode == 1 ||
                    atData.meshIntercomNextMode == 2);
        }
    }

    public boolean getMeshAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercom == 1;
        } else {
            return getActionEnabled();
        }
    }

    public boolean getMeshGroupAvailable() {
        if (isSMAIProtocol()) {
            boolean isAvailableIntercom = smaiData.controlCommandSwitchMeshIntercom == 1;
            // On SMAI, grouping is unavailable while meshIntercomNextMode is 2, even if the switch
            // command is allowed.
            return (smaiData.meshIntercomNextMode != SenaNeoSMAIData.MESH_INTERCOM_NEXT_MODE_NOT_AVAILABLE) && isAvailableIntercom;
        } else {
            return (atData.meshIntercomNextMode == 1 ||
                    atData.meshIntercomNextMode == 2);
        }
    }

    /**
     * This function returns the channel number of mesh intercom.
     *
     * @return intChannelNumber :   This state returns current intercom channel number.
     */
    public int getMeshIntercomChannel() {
        if (isSMAIProtocol()) {
            // The meshIntercomChannel field is only a cache. Every call overwrites it from the
            // active protocol.
            meshIntercomChannel = smaiData.basicConfigurationMeshIntercomChannel;
        } else {
            meshIntercomChannel = atData.meshIntercomPublicChannel;
        }
        return meshIntercomChannel;
    }

    public void setMeshIntercomChannel(int intChannelNumber) {
        if (isSMAIProtocol()) {
            // The new channel is stored in smaiData before writeData(9) runs.
            smaiData.basicConfigurationMeshIntercomChannel = intChannelNumber;
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 9;
            smaiData.writeData(9);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            // On AT the channel is encoded into the command number as 1077 plus the channel;
            // channel 3 sends 1080.
            atData.threadConnect.write(intChannelNumber + 1077);
        }

    }

    public boolean getMusicSharingStatus() {
        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnectedMusicSharingSink == 1) || (smaiData.bluetoothIntercomConnectedMusicSharingSource == 1);
        } else {
            return atData.isMusicSharingOn();
        }
    }

    public boolean getBluetoothMusicSharingEnabled() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMusicSharing == 1;
        } else {
            return atData.isMusicSharingPossible();
        }
    }

    public boolean getMeshMusicSharingEnabled() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (smaiData.controlCommandInviteMeshIntercomMusicSharing == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.isMeshMusicSharingPossible();
            } else {
                return false;
            }
        }
    }

    public void changeMeshIntercomStatus() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercom == 1;
            if (available) {
                // This uses the progressHandler field rather than the static handler, so the field
                // must be set before this is called on SMAI.
                progressHandler.triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 216;
                smaiData.writeData(216);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1050);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1049);
            }
        }
    }

    public boolean getMeshIntercomMicAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercomMic == 1;
        } else {
            return getActionEnabled();
        }
    }

    public boolean getMeshIntercomChannelAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSetMeshIntercomOpenMeshChannel == 1;
        } else {
            return getActionEnabled();
        }
    }

    public void changeMeshIntercomMicStatus() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercomMic == 1;
            if (available) {
                // The mic toggle raises progress event 1003, not the 1001 used by the other
                // commands.
                progressHandler.triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 218;
                smaiData.writeData(218);
            }
        } else {
            if (atData.meshIntercomMic == 1) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1058);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1059);
            }
        }
    }

    public void changeMeshIntercomMode() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercom == 1;
            boolean isAvailable = (smaiData.meshIntercomNextMode != SenaNeoSMAIData.MESH_INTERCOM_NEXT_MODE_NOT_AVAILABLE) && available;
            if (isAvailable) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 217;
                smaiData.writeData(217);
            }
        } else {
            // The progress event is raised before the mode checks. It fires even when no branch
            // below writes a command.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            if (isMesh20OrLater()) {
                if ((atData.meshIntercomNextMode == 1) ||
                        (atData.meshIntercomNextMode == 2)) {
                    atData.threadConnect.write(1087);
                }
            } else {
                // For pre-2.0 mesh, the check for 2 runs first. If mode is 2 and next mode is 3,
                // 1060 is sent.
                if (atData.meshIntercomMode == 2 ||
                        atData.meshIntercomNextMode == 2) {
                    atData.threadConnect.write(1060);
                } else if (atData.meshIntercomMode == 3 ||
                        atData.meshIntercomNextMode == 3) {
                    atData.threadConnect.write(1061);
                }
            }

        }
    }

    public void changeMusicStatus() {
        if (getMusicControlAvailable()) {
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 206;
                smaiData.writeData(206);
            } else {
                if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    // When sharing is active, the play/pause button sends 1032, the same command
                    // stopMusicSharing sends. Otherwise it sends 1028 while music plays and 1027
                    // while it is stopped.
                    if (getMusicSharingStatus()) {
                        atData.threadConnect.write(1032);
                    } else {
                        if (getMusicPlayStatus()) {
                            atData.threadConnect.write(1028);
                        } else {
                            atData.threadConnect.write(1027);
                        }
                    }
                }
            }
        }
    }

    public void changeMusicBackward() {
        if (getMusicControlAvailable()) {
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                // Forward and backward both send SMAI command 207; the direction goes in
                // FragmentHomeRemoteMusic.musicCommand (1 back, 0 forward). It must be assigned
                // before writeData.
                FragmentHomeRemoteMusic.musicCommand = 1;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 207;
                smaiData.writeData(207);
            } else {
                if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1030);
                }
            }
        }
    }

    public void changeMusicForward() {
        if (getMusicControlAvailable()) {
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                FragmentHomeRemoteMusic.musicCommand = 0;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 207;
                smaiData.writeData(207);
            } else {
                if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1029);
                }
            }
        }
    }

    public void resetMesh() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandResetMeshIntercom == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 224;
                smaiData.writeData(224);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1086);
            }
        }
    }

    public boolean getMeshGroupingAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandStartMeshIntercomGrouping == 1;
        } else {
            return atData.isMeshIntercomOn();
        }
    }

    public void startMeshGrouping() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandStartMeshIntercomGrouping == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 221;
                smaiData.writeData(221);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                // Mesh 2.0 and later use 1089 to start grouping; older mesh uses 1051.
                if (isMesh20OrLater()) {
                    atData.threadConnect.write(1089);
                } else {
                    atData.threadConnect.write(1051);
                }
            }
        }
    }

    public void cancelMeshGrouping() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandCancelMeshIntercomGrouping == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 222;
                smaiData.writeData(222);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                // The cancel flag is set before write(1088), so it is already true when the
                // command goes out.
                atData.cancelledOnMeshGrouping = true;
                atData.threadConnect.write(1088);
            }
        }
    }

    /**
     * Unlike the other senders, this raises no progress event on either protocol.
     */
    public void startBluetoothMusicSharing() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMusicSharing == 1;
            if (available) {
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 215;
                smaiData.writeData(215);
            }
        } else {
            if (atData.isMusicSharingPossible()) {
                atData.threadConnect.write(1031);
            }
        }
    }

    public void stopMusicSharing() {
        boolean isMusicSharing = getMusicSharingStatus();
        if (isMusicSharing) {
            if (isSMAIProtocol()) {
                boolean available = smaiData.controlCommandSwitchMusicSharing == 1;
                if (available) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    smaiData.startThreadInputStreamCheck();
                    // SMAI uses 215 for both start and stop, so the command acts as a toggle. It
                    // is sent only while sharing is active.
                    smaiData.dataReceiveType = 215;
                    smaiData.writeData(215);
                }
            } else {
                if (atData.isMusicSharingPossible()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    atData.threadConnect.write(1032);
                }
            }
        }
    }

    public void startMusicSharing() {
        if (isSMAIProtocol()) {
            boolean isMusicSharing = (smaiData.bluetoothIntercomConnectedMusicSharingSink == 1) || (smaiData.bluetoothIntercomConnectedMusicSharingSource == 1);
            boolean isBluetoothMusicSharingEnabled = smaiData.controlCommandSwitchMusicSharing == 1;
            boolean isMeshMusicSharing = smaiData.controlCommandInviteMeshIntercomMusicSharing == 1;
            // If sharing is already active, 215 is sent, which goes through the same toggle.
            // Otherwise the mesh music-sharing invite 219 is sent. On AT, 1031 covers both
            // Bluetooth and mesh sharing.
            if (isMusicSharing) {
                if (isBluetoothMusicSharingEnabled) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 215;
                    smaiData.writeData(215);
                }
            } else {
                if (isMeshMusicSharing) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 219;
                    smaiData.writeData(219);
                }
            }
        } else {
            if (atData.isMusicSharingPossible() || atData.isMeshMusicSharingPossible()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                atData.threadConnect.write(1031);
            }
        }
    }

    public boolean isBTGroupIntercomEnabled() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchGroupIntercom == 1;
        } else {
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                // For SFs devices, group intercom needs both music sharing and FM sharing off.
                // While music plays, it also needs audio multitasking on or an audio source
                // priority other than 1.
                if (atData.isThisSFs()) {
                    if (!atData.isMusicSharingOn() && !atData.isFMRadioSharingOn()) {
                        if (getMusicPlayStatus()) {
                            if (atData.isAudioMultitaskingSettingOn()) {
                                // play music
                                return true;
                            } else {
                                if (atData.getAudioSourcePriority() != 1) {
                                    return true;
                                }
                            }
                        } else {
                            // no play music
                            return true;
                        }
                    }
                } else { // If ATData.isThisSFs() == false
                    // For other devices, at least one paired intercom device is required. If group
                    // intercom is already on, this returns true so it can be stopped. Otherwise
                    // the device must not already be on a Bluetooth intercom, and the pairing list
                    // must not be empty.
                    if (atData.pairingListIntercomDevices.size() > 0) {
                        if (isBTGroupIntercomOn()) {
                            return true;
                        } else {
                            if (!isBTIntercomPaired() && !isEmptyBTPairingDevices()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isBTGroupIntercomOn() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnectedGroupIntercomMaster == 1) || (smaiData.bluetoothIntercomConnectedGroupIntercomSlave == 1);
        } else {
            // On AT, group intercom is reported only for protocol type 1; every other type returns
            // false.
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.isGroupIntercomOn();
            }
        }
        return false;
    }

    public void startBTGroupIntercom() {
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (isBTGroupIntercomEnabled()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 214;
                // SMAI sends 214 whether group intercom is on or off. AT chooses between 1024
                // (stop) and 1023 (start) from the current state.
                smaiData.writeData(214);
            }
        } else {
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if (isBTGroupIntercomEnabled()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    if (isBTGroupIntercomOn()) {
                        // stop group intercom
                        atData.threadConnect.write(1024);
                    } else {
                        // start group intercom
                        atData.threadConnect.write(1023);
                    }
                }
            }
        }
    }


    public void responseMusicSharing(boolean accept) {
        meshIntercomMusicSharingInvitationAccept = accept;

        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            // The SMAI branch writes 220 for both accept and decline. Only the AT branch sends a
            // distinct request: 1071 to accept, 1072 to decline. The answer is stored in the field
            // before either branch runs.
            smaiData.dataReceiveType = 220;
            smaiData.writeData(220);
        } else {
            if (accept) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                atData.threadConnect.write(1071);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                atData.threadConnect.write(1072);
            }
        }
    }


    public int getLEDStatus() {
        if(isSMAIProtocol())
            return smaiData.basicConfigurationLEDTaillight;
        else
            return atData.ledLightsState - 1;
    }

    public void setLEDStatus(int value) {
        if (isSMAIProtocol()) {
            smaiData.basicConfigurationLEDTaillight = value;

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            // As with every SMAI request here, dataReceiveType is set to the same code before
            // writeData, so it is already in place when the write goes out.
            smaiData.dataReceiveType = 9;
            smaiData.writeData(9);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

            // LED mode 0..3 maps to requests 1073..1076
            int requestValue = 1073;
            switch (value) {
                case 0:
                    requestValue = 1073;
                    break;
                case 1:
                    requestValue = 1074;
                    break;
                case 2:
                    requestValue = 1075;
                    break;
                case 3:
                    requestValue = 1076;
                    break;
            }

            atData.threadConnect.write(requestValue);
        }
    }

    //Bluetooth Pairing Lists devices
    public boolean isEmptyBTPairingDevices() {
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevices.length; i++) {
                if (!smaiData.bluetoothIntercomPairedDevices[i].isEmpty())
                    return false;
            }
        } else {
            // A missing or empty AT list counts as empty, and so does a list whose entries are all
            // empty.
            if (atData.pairingListIntercomDevices == null || atData.pairingListIntercomDevices.isEmpty() || atData.pairingListIntercomDevices.size() < 1)
                return true;

            for (int i = 0; i < atData.pairingListIntercomDevices.size(); i++) {
                if (!atData.pairingListIntercomDevices.get(i).isEmpty())
                    return false;
            }
        }
        return true;
    }

    public boolean isEmptyBTPairingDevices2() {
        // The second pairing list is read only for SMAI. Every other protocol reports it as empty.
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercom2PairedDevices.length; i++) {
                if (!smaiData.bluetoothIntercom2PairedDevices[i].isEmpty())
                    return false;
            }
        }
        return true;
    }

    public boolean isEmptyBTPairingDevice(int index) {
        if (isSMAIProtocol()) {
            return smaiData.bluetoothIntercomPairedDevices[index].isEmpty();
        } else {
            // Past the end of the AT list this reports false (not empty). isEmptyBTPairingDevice2
            // reports true for an out-of-range index.
            if (atData.pairingListIntercomDevices.size() > index) {
                return atData.pairingListIntercomDevices.get(index).isEmpty();
            } else {
                return false;
            }
        }
    }

    public boolean isEmptyBTPairingDevice2(int index) {
        if (isSMAIProtocol()) {
            if (index < getBluetoothIntercomDevices2Count()) {
                return smaiData.bluetoothIntercom2PairedDevices[index].isEmpty();
            } else {
                return true;
            }
        }
        return true;
    }

    public void addMeshStationList(SenaNeoBluetoothDevice device) {
        // When a slot has been picked in FragmentHomeMenuMeshStation, the device goes into that
        // slot instead of the front. Any other slot holding an equal device is emptied first.
        if (FragmentHomeMenuMeshStation.indexSetMeshStation > -1 && FragmentHomeMenuMeshStation.indexSetMeshStation < meshStationDevices.length) {
            {
                for (int i = 0; i < meshStationDevices.length; i++) {
                    if (meshStationDevices[i].equals(device)) {
                        meshStationDevices[i].initialize();
                        break;
                    }
                }
                meshStationDevices[FragmentHomeMenuMeshStation.indexSetMeshStation].copyWith(device);
            }
        } else {
            // An existing entry equal to the device is emptied first, so it never appears twice.
            // The emptied slot then becomes the point where the shift below stops. For example,
            // adding C to [A, B, C, D] gives [device, A, B, D].
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (meshStationDevices[i].equals(device)) {
                    meshStationDevices[i].initialize();
                    break;
                }
            }

            // shift entries down up to the first empty slot and insert the device at the front
            int moveIndex = meshStationDevices.length - 1;
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (meshStationDevices[i].isEmpty()) {
                    moveIndex = i;
                    break;
                }
            }
            moveIndex--;

            for (int i = moveIndex; i > -1; i--) {
                meshStationDevices[i + 1].copyWith(meshStationDevices[i]);
            }

            meshStationDevices[0].copyWith(device);
        }

        // Runs on both branches and always goes through smaiData, whatever the protocol.
        setMeshStationList();
    }

    public boolean isEmptyMeshStationDevices() {

        if (meshStationDevices != null) {
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (!meshStationDevices[i].isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmptyMeshStationDevice(int index) {
        // Only a null array is handled here. The index itself is not range-checked.
        return (meshStationDevices == null) ? true : meshStationDevices[index].isEmpty();
    }

    public void getMeshStationList() {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 22;
        smaiData.writeData(22);
    }

    public void setMeshStationList() {
        setAliasNameFromAliasEdits();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 23;
        smaiData.writeData(23);
    }

    public String getMeshStationDeviceName(int index) {
        return getBluetoothDeviceName(meshStationDevices[index]);
    }

    public SenaNeoBluetoothDevice getDeviceForCheckTest() {

        // Mode 61 picks from the group editing list and mode 68 from the scanned list. Any other
        // mode, or an index out of range, returns a new blank device, so the result is never null.
        if (mode == MODE_MAIN_INTERCOM_BLUETOOTH) {
            if (atData.intercomSetting != null && atData.groupSettingIntercomDeviceIndexSelected >= 0 && atData.intercomSetting.intercomDevicesEditing.size() > atData.groupSettingIntercomDeviceIndexSelected) {
                return atData.intercomSetting.intercomDevicesEditing.get(atData.groupSettingIntercomDeviceIndexSelected);
            }
        } else if (mode == MODE_INTERCOM_BLUETOOTH_GROUP_ADD) {
            if (atData.scannedDevices != null && atData.deviceListDeviceIndexSelected >= 0 && atData.scannedDevices.size() > atData.deviceListDeviceIndexSelected) {
                return atData.scannedDevices.get(atData.deviceListDeviceIndexSelected);
            }
        }

        return new SenaNeoBluetoothDevice();
    }


    //Bluetooth Intercom Setting
    public boolean isGroupListSaved(SenaNeoBluetoothDevice device) {
        if (atData.intercomSetting != null) {
            // Compares by deviceBDAddress against the editing list, not against intercomDevices.
            for (SenaNeoBluetoothDevice scannedDevice : atData.intercomSetting.intercomDevicesEditing) {
                if (scannedDevice.deviceBDAddress.equals(device.deviceBDAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isScanning() {
        return (atData.threadConnect.m_status == SenaNeoATData.ThreadConnect.STATUS_SCANNING);
    }

    public boolean stopGroupScan() {

        if (atData.threadConnect.m_status == SenaNeoATData.ThreadConnect.STATUS_SCANNING) {
            atData.threadConnect.write(4);

            // Returns true only when the stop request was actually written.
            return true;
        } else {
            return false;
        }
    }

    public void startGroupScan() {
        // Acts as a toggle: status 3 means a scan is running (see isScanning), so calling this
        // during a scan stops it.
        if (atData.threadConnect.m_status == SenaNeoATData.ThreadConnect.STATUS_SCANNING) {
            stopGroupScan();
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR_ENABLED, null);
            // Earlier results are cleared before scan request 3 is sent.
            atData.scannedDevices.clear();
            atData.threadConnect.write(3);

            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
        }
    }

    public int getGroupScanListCount() {
        if (atData.scannedDevices != null)
            return atData.scannedDevices.size();
        return 0;
    }

    public void connectGroupList() {
        if (atData.intercomSetting != null) {
            // Connects only when the group list has members and holds no unsaved edits. A modified
            // list must go through saveGroupList first.
            if (!atData.intercomSetting.isEmpty() && atData.intercomSetting.getCountGroup() > 0) {
                if (!atData.intercomSetting.isModified()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                    atData.threadConnect.write(11);
                }
            }
        }
    }

    public void saveGroupList() {
        if (atData.intercomSetting != null) {
            if (atData.intercomSetting.isModified()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                // The edited list is applied before save request 5 is written.
                atData.intercomSetting.recoverFromIntercomDevicesEditing();

                atData.threadConnect.write(5);
            }
        }
    }

    public void testGroupList(int index) {
        if (mode == MODE_MAIN_INTERCOM_BLUETOOTH) {
            if (atData.intercomSetting != null && !atData.intercomSetting.isEmpty() && index >= 0 && atData.intercomSetting.intercomDevicesEditing.size() > index) {
                // The selected index is stored before request 12. getDeviceForCheckTest reads
                // this same index back for the same mode.
                atData.groupSettingIntercomDeviceIndexSelected = index;
                atData.threadConnect.write(12);
            }
        } else if (mode == MODE_INTERCOM_BLUETOOTH_GROUP_ADD) {
            if (atData.scannedDevices != null && index >= 0 && atData.scannedDevices.size() > index) {
                atData.deviceListDeviceIndexSelected = index;
                atData.threadConnect.write(12);
            }
        }
    }

    public void getGroupList() {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        // Both lists are emptied before request 2, so they stay empty until the device replies.
        atData.intercomSetting.intercomDevices.clear();
        atData.intercomSetting.intercomDevicesEditing.clear();

        atData.threadConnect.write(2);
    }


    public boolean isEmptyGroupList() {
        if (isSMAIProtocol()) return true;

        for (int i = 0; i < atData.intercomSetting.intercomDevicesEditing.size(); i++) {
            if (!atData.intercomSetting.intercomDevicesEditing.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptyGroupList(int index) {
        if (isSMAIProtocol()) return true;

        // An out-of-range index counts as an empty entry.
        if (index < 0 || index >= atData.intercomSetting.intercomDevicesEditing.size())
            return true;

        return atData.intercomSetting.intercomDevicesEditing.get(index).isEmpty();
    }

    public int getGroupListCount() {
        if (isSMAIProtocol()) return 0;

        if (atData.intercomSetting != null) {
            if (atData.intercomSetting.intercomDevicesEditing.size() > 0)
                return atData.intercomSetting.intercomDevicesEditing.size();
        }
        return 0;
    }

    public String getBTPairingDevicesName(int index) {
        if (isSMAIProtocol()) {
            // A null SMAI list gives an empty name. On AT, an index past the list also gives an
            // empty name.
            if (smaiData.bluetoothIntercomPairedDevices == null) {
                return "";
            } else {
                return getBluetoothDeviceName(smaiData.bluetoothIntercomPairedDevices[index]);
            }
        } else {
            if (index < atData.pairingListIntercomDevices.size()) {
                return getBluetoothDeviceName(atData.pairingListIntercomDevices.get(index));
            }
        }
        return "";
    }

    public String getBTPairingDevices2Name(int index) {
        if (isSMAIProtocol()) {
            if (smaiData.bluetoothIntercomPairedDevices == null) {
                return "";
            } else {
                return getBluetoothDeviceName(smaiData.bluetoothIntercom2PairedDevices[index]);
            }
        } else {
            return "";
        }
    }

    public boolean isBTIntercomPaired() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnected0 == 1 || smaiData.bluetoothIntercomConnected1 == 1 || smaiData.bluetoothIntercomConnected2 == 1);
        } else if (type == SenaNeoSenaProduct.PROTOCOL_30) {
            return (atData.bluetoothIntercomConnected[0].indexPairingList == 0 || atData.bluetoothIntercomConnected[1].indexPairingList == 0
                    || atData.bluetoothIntercomConnected[0].indexPairingList == 1 || atData.bluetoothIntercomConnected[1].indexPairingList == 1
                    || atData.bluetoothIntercomConnected[0].indexPairingList == 2 || atData.bluetoothIntercomConnected[1].indexPairingList == 2);
        } else {
            return false;
        }
    }

    public boolean isBTIntercomPaired(int indexBluetoothPairingList) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            switch (indexBluetoothPairingList) {
                case 0:
                    return smaiData.bluetoothIntercomConnected0 == 1;
                case 1:
                    return smaiData.bluetoothIntercomConnected1 == 1;
                case 2:
                    return smaiData.bluetoothIntercomConnected2 == 1;
                default:
                    return false;
            }
        } else {
            return (type == SenaNeoSenaProduct.PROTOCOL_30
                    && (atData.bluetoothIntercomConnected[0].indexPairingList == indexBluetoothPairingList || atData.bluetoothIntercomConnected[1].indexPairingList == indexBluetoothPairingList));
        }
    }

    public void getBTPairingList() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 10;
            smaiData.writeData(10);
        } else if (type == SenaNeoSenaProduct.PROTOCOL_30) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            atData.threadConnect.write(17);
        }
    }

    public void setBTPairingList() {
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevices.length; i++) {
                smaiData.bluetoothIntercomPairedDevices[i].initialize();
            }
            // clone() only gives a new array. Each slot is then replaced with a fresh object
            // copied from the edit list, so the live list never shares entry objects with the edit
            // list. The old entries are emptied first, so anything still holding them sees them
            // blank.
            smaiData.bluetoothIntercomPairedDevices = smaiData.bluetoothIntercomPairedDevicesEdit.clone();

            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevicesEdit.length; i++) {
                smaiData.bluetoothIntercomPairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
                smaiData.bluetoothIntercomPairedDevices[i].copyWith(smaiData.bluetoothIntercomPairedDevicesEdit[i]);
            }

            setAliasNameFromAliasEdits();
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 12;
            smaiData.writeData(12);
        } else {
            atData.recoverPairingListIntercomDevicesFromPairingListIntercomDevicesEditing();
            setAliasNameFromAliasEdits();
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            atData.threadConnect.write(16);
        }
    }

    public void setBTPairingList2() {
        for (int i = 0; i < smaiData.bluetoothIntercom2PairedDevices.length; i++) {
            smaiData.bluetoothIntercom2PairedDevices[i].initialize();
        }
        // The second intercom list is rebuilt from bluetoothIntercomPairedDevicesEdit, in the same
        // way as setBTPairingList.
        smaiData.bluetoothIntercom2PairedDevices = smaiData.bluetoothIntercomPairedDevicesEdit.clone();

        for (int i = 0; i < smaiData.bluetoothIntercomPairedDevicesEdit.length; i++) {
            smaiData.bluetoothIntercom2PairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
            smaiData.bluetoothIntercom2PairedDevices[i].copyWith(smaiData.bluetoothIntercomPairedDevicesEdit[i]);
        }

        setAliasNameFromAliasEdits();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 15;
        smaiData.writeData(15);
    }

    public void doBluetoothIntercom(int index) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            smaiData.indexBluetoothIntercom = index;
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 212;
            smaiData.writeData(212);
        } else if (type == SenaNeoSenaProduct.PROTOCOL_30) {
            int[] pairingListIndexes = atData.getBluetoothIntercomInfo();
            // AT supports indexes 0..2 only. A positive pairing list index for that slot selects
            // 1019..1021, otherwise 1016..1018 is sent. Any other index sends nothing, even though
            // progress event 1001 has already been triggered.
            if (index == 0) {
                if (pairingListIndexes[0] > 0) {
                    atData.threadConnect.write(1019);
                } else {
                    atData.threadConnect.write(1016);
                }
            } else if (index == 1) {
                if (pairingListIndexes[1] > 0) {
                    atData.threadConnect.write(1020);
                } else {
                    atData.threadConnect.write(1017);
                }
            } else if (index == 2) {
                if (pairingListIndexes[2] > 0) {
                    atData.threadConnect.write(1021);
                } else {
                    atData.threadConnect.write(1018);
                }
            }
        }
    }

    public boolean isPhoneAvailable() {
        int type = getTypeURLSizePhoneForIndexSenaProduct().type;
        // Phone type 0 means no phone support. For AT with protocol type 1, every category of type
        // 11 must pass its constraint. Otherwise phone type minus one indexes a category, and an
        // index out of range leaves the phone available.
        if (type != 0) {
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (!isSMAIProtocol() && typeProtocol != SenaNeoSenaProduct.PROTOCOL_SU) {
                if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                    for (SenaNeoDeviceSettingCategory item : deviceSettingCategories) {
                        if (item.type == 11) {
                            if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                int index = type - 1;
                if (index > -1 && index < deviceSettingCategories.size()) {
                    SenaNeoDeviceSettingCategory item = deviceSettingCategories.get(index);
                    if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isFMRadioAvailable() {
        int type = getTypeURLSizeFMRadioForIndexSenaProduct().type;
        if (type == 0)
            return false;

        if (!bluetoothDeviceInfoFMRadio)
            return false;

        if (type == TYPE_FM_RADIO_HARDWARE_VERSION) {
            // the URL field holds the index of the FM radio status item
            int index = 0;
            // A missing or empty URL falls back to index 0. A URL that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            if (getTypeURLSizeFMRadioForIndexSenaProduct().url != null && !getTypeURLSizeFMRadioForIndexSenaProduct().url.isEmpty()) {
                index = Integer.parseInt(getTypeURLSizeFMRadioForIndexSenaProduct().url);
            }

            if (deviceSettingCategoryStatus.items.size() > index) {
                // A status value of 2 marks the FM radio as unavailable. An index past the status
                // items leaves it available.
                if (deviceSettingCategoryStatus.items.get(index).intCurrentValue == 2) {
                    return false;
                }
            }

        } else {
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (!isSMAIProtocol() && typeProtocol != SenaNeoSenaProduct.PROTOCOL_SU) {
                if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                    for (SenaNeoDeviceSettingCategory category : deviceSettingCategories) {
                        if (category.type == 1) {
                            if (!category.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                // The category selected here also has to be of type 1 before its constraint is
                // checked. Otherwise the radio stays available.
                int index = type - 1;
                if (index > -1 && index < deviceSettingCategories.size()) {
                    SenaNeoDeviceSettingCategory item = deviceSettingCategories.get(index);
                    if (item.type == 1) {
                        if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }

    /* ###############################################################
     *	Methods - FM Radio
     */

    public boolean isFMRadioSupported() {
        int typeFMRadio = getTypeURLSizeFMRadioForIndexSenaProduct().type;
        // Type 0 in the FM table means the product has no FM radio at all, whatever the device
        // reports.
        if (typeFMRadio == 0)
            return false;
        if (!bluetoothDeviceInfoFMRadio)
            return false;
        if (typeFMRadio == TYPE_FM_RADIO_HARDWARE_VERSION) {
            int referenceValueIndex = 0;
            String referenceValue = getTypeURLSizeFMRadioForIndexSenaProduct().url;
            if ((referenceValue != null) && !referenceValue.equals("")) {
                // A null or empty url selects item 0, and a non-numeric url throws
                // NumberFormatException. For example, url "3" checks items.get(3) of the status
                // category, and a value of 2 there means no FM radio.
                referenceValueIndex = Integer.parseInt(referenceValue);
            }
            if ((deviceSettingCategoryStatus.items.size() > referenceValueIndex) && (deviceSettingCategoryStatus.items.get(referenceValueIndex).intCurrentValue == 2)) {
                return false;
            }
        } else {
            int productProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol() || (productProtocol == SenaNeoSenaProduct.PROTOCOL_SU)) {
                if (isSMAIProtocol() && (smaiData.fmRadioStatus == SenaNeoSMAIData.FMRADIO_STATUS_DISABLED)) {
                    return false;
                }
                int indexCategory = (typeFMRadio - 1);
                if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                    SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                    // Side effect: the FM category becomes the current category here, and
                    // needFMRadioSettingsAtBottom reads indexDeviceSettingCategory right after
                    // this call. The type-10 and protocol-1 paths leave the index unchanged.
                    indexDeviceSettingCategory = indexCategory;
                    if (deviceSettingCategory.type == 1) {
                        if (!deviceSettingCategory.constraint.checkEnabled(getData(), -1))
                            return false;
                    }
                }
            } else if (productProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                // On AT devices every category of type 1 must pass its constraint, not only the FM
                // one.
                for (SenaNeoDeviceSettingCategory c : deviceSettingCategories) {
                    if (c.type == 1) {
                        if (!c.constraint.checkEnabled(getData(), -1))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isFMRadioRemoved() {
        return !bluetoothDeviceInfoFMRadio;
    }

    public boolean isAccelerationSensorRemoved() {
        return !bluetoothDeviceInfoAccelerationSensor;
    }

    public String getFMRadioRDSAFTitleValue() {
        return context.getResources().getString(R.string.ds_fmradio_rdsaf);
    }

    public boolean isFMRadioRdsAFOn() {
        if (!isFMRadioAvailable())
            return false;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
            // Only protocol 0 reads the category. A missing category reads as off, and the
            // category needs at least two items.
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(1);
                // On means any value other than the first reference value.
                return (deviceSettingItem.intCurrentValue != deviceSettingItem.referenceValues.get(0).intValue);
            }
            return false;
        } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            return (atData.fmRadioRDSAF != 0);
        } else {
            return (smaiData.basicConfigurationFMRDS != 0);
        }
    }

    public String getFMRadioRDSAFDescription() {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(1);
                description = deviceSettingItem.description;

            } else {
                // Falls back to the generic resource when the FM category is missing or the
                // protocol is not 0.
                description = context.getResources().getString(R.string.ds_fmradio_rdsaf_description);
            }
        } else {
            description = context.getResources().getString(R.string.ds_fmradio_rdsaf_description);
        }

        return description;
    }

    public void performRDSAfOnOffSwitch() {
        // Every perform method triggers 1001 first, and triggers 1003 only when nothing could be
        // written.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        boolean error = true;
        int typeProtocol;
        if (isFMRadioAvailable()) {
            error = false;
            typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
                // フォームを表す 画面情報を復帰時に保存
                indexDeviceSettingCategoryOld = indexDeviceSettingCategory;
                // Unlike the getters, this indexes without a range check, so the FM category must
                // exist. Item 1 is the RDS AF switch on the same category that isFMRadioRdsAFOn
                // reads.
                indexDeviceSettingCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                indexDeviceSettingItem = 1;
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
                // Toggle rule: a value equal to the first reference value becomes the second, and
                // any other value becomes the first. With [0, 1], 0 goes to 1 and both 1 and 5 go
                // to 0.
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
                // 画面情報を復帰
                indexDeviceSettingCategory = indexDeviceSettingCategoryOld;
            } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if (atData.fmRadioRDSAF == 0) {
                    atData.fmRadioRDSAF = 1;
                } else {
                    atData.fmRadioRDSAF = 0;
                }
                atData.threadConnect.write(27);
            } else {
                if (smaiData.basicConfigurationFMRDS == 0) {
                    smaiData.basicConfigurationFMRDS = 1;
                } else {
                    smaiData.basicConfigurationFMRDS = 0;
                }
                // In every SMAI write in this class, the input check starts before the receive
                // type and the write.
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            }
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    public String getFMRadioRegionTitleValue() {
        return context.getResources().getString(R.string.ds_fmradio_region);
    }

    public int getFMRadioRegionValue() {
        if (!isFMRadioAvailable())
            return 0;
        int result = 0;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                result = deviceSettingItem.intCurrentValue;
            }
        } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            result = atData.fmRadioRegion;
        } else {
            result = smaiData.basicConfigurationFMRadioRegion;
        }
        return result;
    }

    public String getFMRadioRegionValueString() {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description = "";
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                description = deviceSettingItem.getReferenceValueString(deviceSettingItem.intCurrentValue);
            }
        } else {
            int value = getFMRadioRegionValue();
            // AT and SMAI values index FMRADIO_REGION_NAME directly, and anything out of range
            // gives an empty string.
            if ((value > -1) && (value < SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME.length)) {
                description = SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME[value];
            }
        }
        return description;
    }

    public String getFMRadioRegionValueString(int value) {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description = "";
        if ((value > -1) && (value < SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME.length)) {
            description = SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME[value];
        }
        return description;
    }

    public int getFMRadioRegionReferenceValue(int index) {
        if (!isFMRadioAvailable())
            return 0;
        int value = index;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == SenaNeoSenaProduct.PROTOCOL_SU) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                // Maps a list position to the stored reference value for protocol 0 only. Other
                // protocols, and positions out of range, get the index back unchanged.
                if ((index > -1) && (index < deviceSettingItem.referenceValues.size())) {
                    value = deviceSettingItem.referenceValues.get(index).intValue;
                }
            }
        }
        return value;
    }

    public int getFMRadioRegionReferenceValuesCount() {
        if (!isFMRadioAvailable()) {
            return 0;
        }
        // Six regions are assumed for AT and SMAI devices. Protocol 0 uses the item's list and
        // reports 0 when the FM category is missing.
        int count = SenaNeoSMAIData.COUNT_FMRADIO_REGION_STRING;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == SenaNeoSenaProduct.PROTOCOL_SU) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                count = deviceSettingItem.referenceValues.size();
            } else {
                count = 0;
            }
        }
        return count;
    }

    public void performFMRadioRegion(int region) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        boolean error = true;
        if (isFMRadioAvailable()) {
            error = false;
            int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_SU) {
                // フォームを表す 画面情報を復帰時に保存
                int oldIndexDeviceSettingCategory = indexDeviceSettingCategory;
                indexDeviceSettingCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                indexDeviceSettingItem = 0;
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
                // The region is stored as given, so for protocol 0 it must already be a reference
                // value, such as one from getFMRadioRegionReferenceValue, not a list position.
                deviceSettingItem.intCurrentValue = region;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
                // 画面情報を復帰
                indexDeviceSettingCategory = oldIndexDeviceSettingCategory;
            } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                atData.fmRadioRegion = region;
                atData.threadConnect.write(27);
            } else {
                smaiData.basicConfigurationFMRadioRegion = region;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            }
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    public boolean needFMRadioSettingsAtBottom() {
        SenaNeoData data = getData();
        if (!data.isFMRadioSupported())
            return false;
        int categoryIndex = data.indexDeviceSettingCategory;
        // Only the lower bound is checked, so the current category index must be below
        // deviceSettingCategories.size().
        return (categoryIndex > -1) && (!data.deviceSettingCategories.get(categoryIndex).haveItemSubmenuFMRadio());
    }

    /* ###############################################################
     *	Methods - Headset Language
     */

    public boolean isItemHeadsetLanguage() {
        SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
        SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
        // Both overloads must use the same test, userPSKey 16 with valueStartIndex 0.
        boolean hsLanguage = ((deviceSettingItem.userPSKey == 16) && (deviceSettingItem.valueStartIndex == 0));
        return hsLanguage;
    }

    public boolean isItemHeadsetLanguage(SenaNeoDeviceSettingItem deviceSettingItem) {
        boolean hsLanguage = ((deviceSettingItem.userPSKey == 16) && (deviceSettingItem.valueStartIndex == 0));
        return hsLanguage;
    }

    /* ###############################################################
     *	Methods - Category Settings
     */

    public void performOnOffSwitch(int item) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        boolean error;
        // Only the lower bound is checked, so the category index must also be below the list size.
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(item);
            if (isSMAIProtocol()) {
                indexDeviceSettingItem = item;
                // SMAI toggles only between the first two reference values. Any other value is
                // left unchanged but is still written.
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(1).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                indexDeviceSettingItem = item;
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
            }
            // changeMessage2 is considered only when changeMessage is non-empty and its own check
            // fails.
            if ((deviceSettingItem.changeMessage != null) && (deviceSettingItem.changeMessage.length() > 0)) {
                if (deviceSettingItem.checkOpenChangeMessage()) {
                    showPopup(POPUP_MODE_DEVICE_SETTING_DESCRIPTION, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage));
                } else if ((deviceSettingItem.changeMessage2 != null) &&
                        (deviceSettingItem.changeMessage2.length() > 0) && deviceSettingItem.checkOpenChangeMessage2()) {
                    showPopup(POPUP_MODE_DEVICE_SETTING_DESCRIPTION, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage2));
                }
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    public void performSeekBar(int item, int value) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        boolean error;
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(item);
            if (isSMAIProtocol()) {
                indexDeviceSettingItem = item;
                deviceSettingItem.intCurrentValue = value;
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                indexDeviceSettingItem = item;
                // For AT devices the value is a position in referenceValues, so out-of-range
                // positions throw. With [10, 20, 30], value 2 stores 30, while SMAI stores the
                // value as given.
                deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(value).intValue;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    public void performRadioButton(int index) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        boolean error;
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            // The item comes from indexDeviceSettingItem, which an earlier call must have set, not
            // from a parameter.
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
            if (isSMAIProtocol()) {
                deviceSettingItem.intCurrentValue = index;
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                deviceSettingItem.intCurrentValue = index;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(SenaNeoATData.ThreadConnect.BLUETOOTH_COMMAND_RESULT_NONE, false);
                atData.threadConnect.write(15);
            }
            if ((deviceSettingItem.changeMessage != null) && (deviceSettingItem.changeMessage.length() > 0)) {
                if (deviceSettingItem.checkOpenChangeMessage()) {
                    showPopup(POPUP_MODE_DEVICE_SETTING_DESCRIPTION, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage));
                } else if ((deviceSettingItem.changeMessage2 != null) &&
                        (deviceSettingItem.changeMessage2.length() > 0) && deviceSettingItem.checkOpenChangeMessage2()) {
                    showPopup(POPUP_MODE_DEVICE_SETTING_DESCRIPTION, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage2));
                }
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    public int getWALanguageFromCode(String languageCode) {
        // Not found gives -1, after which getWALanguageName and getWALanguageCode return null. A
        // null code throws.
        waLanguage = -1;
        for (int i = 0; i < waLanguageCode.length; i++) {
            if (languageCode.equals(waLanguageCode[i])) {
                waLanguage = i;
                break;
            }
        }
        return waLanguage;
    }

    public int getHSLanguageFromCode(String languageCode, int wifiModeIndex) {
        // Unlike getWALanguageFromCode, an unmatched code falls back to language 0. wifiModeIndex
        // must be a valid index into waWifiModes.
        waWifiModes.get(wifiModeIndex).hsLanguage = 0;
        for (int i = 0; i < waLanguageCode.length; i++) {
            if (languageCode.equals(waLanguageCode[i])) {
                waWifiModes.get(wifiModeIndex).hsLanguage = i;
                break;
            }
        }
        return waWifiModes.get(wifiModeIndex).hsLanguage;
    }

    public String getWALanguageName() {
        String string = null;
        if ((waLanguage > -1) && (waLanguage < waLanguageName.length)) {
            string = waLanguageName[waLanguage];
        }
        return string;
    }

    public String getCurrentHSLanguageName() {
        return getHSLanguageName(waWifiModeSelectedIndex);
    }

    public String getHSLanguageName(int wifiModeIndex) {
        String string = null;
        int language = waWifiModes.get(wifiModeIndex).hsLanguage;
        if ((language > -1) && (language < waLanguageName.length)) {
            string = waLanguageName[language];
        }
        return string;
    }

    public String getWALanguageCode() {
        String string = null;
        if ((waLanguage > -1) && (waLanguage < waLanguageCode.length)) {
            string = waLanguageCode[waLanguage];
        }
        return string;
    }

    public void setIntercomVolume(int volume) {

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        // isSMAIProtocol is tested before the type, so SMAI wins even when the type is 1. Any
        // other protocol ignores the call.
        if (isSMAIProtocol()) {
            // A negative volume means the current level should be sent again. This is skipped when
            // the last seek-bar value was already sent, which volumeSeekBarSet records.
            if (volume < 0) {
                // iPhone 레벨이 Mesh Setting과 다른경우 Mesh Setting 레벨이 iPhone으로 전송야되야하므로 flag변수 적용
                if (!volumeSeekBarSet) {
                    smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            } else {
                smaiData.currentVolumeIntercom = volume;
                int maxVolume = getMaxIntercomVolume();

                // SMAI levels run from 0 to getMaxIntercomVolume().
                if (smaiData.currentVolumeIntercom < 0) {
                    smaiData.currentVolumeIntercom = 0;
                } else if (smaiData.currentVolumeIntercom > maxVolume) {
                    smaiData.currentVolumeIntercom = maxVolume;
                }

                // The seek bar is throttled: a value is sent only when volumeSeekBarCount is a
                // multiple of volumeSeekBarSkipCount. This method never increments the count, so
                // the caller must. With a skip count of 3, counts 0, 3 and 6 send, and a skip
                // count of 0 would throw ArithmeticException.
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    // seek bar에서 값을 얻어서 SMAI Data에 level을 설정하고 SMAI로 전송해야함으로 flag 변수 true 설정
                    volumeSeekBarSet = true;
                    smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            if (volume < 0) {
                // iPhone 레벨이 Mesh Setting과 다른경우 Mesh Setting 레벨이 iPhone으로 전송야되야하므로 flag변수 적용
                if (!volumeSeekBarSet) {
                    // Failures of the AT write are swallowed, so the local level may differ from
                    // the device.
                    try {
                        atData.volumeIntercom = atData.volumeIntercomCurrent;
                        atData.threadConnect.write(1003);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            } else {
                // For AT devices the argument is an offset from volumeIntercomMin. With min 1 and
                // max 15, volume 20 becomes 21 and is clamped to 15.
                atData.volumeIntercomCurrent = volume + atData.volumeIntercomMin;

                if (atData.volumeIntercomCurrent < atData.volumeIntercomMin) {
                    atData.volumeIntercomCurrent = atData.volumeIntercomMin;
                } else if (atData.volumeIntercomCurrent > atData.volumeIntercomMax) {
                    atData.volumeIntercomCurrent = atData.volumeIntercomMax;
                }

                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    try {
                        atData.volumeIntercom = atData.volumeIntercomCurrent;
                        atData.threadConnect.write(1003);
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }
    }

    public int getIntercomVolume() {
        int volume = 0;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            volume = smaiData.currentVolumeIntercom;
        } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            // This is the absolute AT level, not the offset that setIntercomVolume takes. With min
            // 1, passing 5 back in stores 6.
            volume = atData.volumeIntercomCurrent;
        }
        return volume;
    }

    public int getMaxIntercomVolume() {
        int maxVolume = 0;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            maxVolume = smaiData.maxVolumeIntercom;
        } else if (typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
            // For AT this is the absolute maximum, not a seek-bar span. Other protocols give 0.
            maxVolume = atData.volumeIntercomMax;
        }
        return maxVolume;
    }


    /**
     * SMAI scales always start at 0. AT uses volumeIntercomMin only for product type 1, and any
     * other AT type gives 0.
     */
    public int getMinIntercomVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            return 0;
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeIntercomMin;
            }
        }

        return 0;
    }
    /**
     * Raises the intercom volume one step. SMAI steps from currentVolumeIntercom, capped by
     * getMaxIntercomVolume(). AT steps from volumeIntercom, mirrors it into volumeIntercomCurrent
     * and writes 1003. At the cap the value is pinned and no write is sent, so presses at maximum
     * cause no traffic.
     */
    public void setSeekUpIntercomVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            int maxVolume = getMaxIntercomVolume();
            if(smaiData.currentVolumeIntercom + 1 > maxVolume) {
                smaiData.currentVolumeIntercom = maxVolume;
            }
            else {
                smaiData.currentVolumeIntercom = smaiData.currentVolumeIntercom + 1;
                // Both fields are set equal before the write, as in every SMAI step and set path
                // here.
                smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                // Every SMAI write here keeps this order: start the input check, set
                // dataReceiveType to 201, then call writeData(201). The receive type already holds
                // 201 when the write is issued.
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeIntercom + 1 > atData.volumeIntercomMax){
                    atData.volumeIntercom = atData.volumeIntercomMax;
                }else{
                    atData.volumeIntercom = atData.volumeIntercom + 1;
                    atData.volumeIntercomCurrent = atData.volumeIntercom;
                    atData.threadConnect.write(1003);
                }
            }
        }
    }
    /**
     * Lowers the intercom volume one step. The SMAI floor is 0, and the AT floor is
     * volumeIntercomMin. At the floor nothing is written.
     */
    public void setSeekDownIntercomVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            if(smaiData.currentVolumeIntercom - 1 < 0) {
                smaiData.currentVolumeIntercom = 0;
            }else {
                smaiData.currentVolumeIntercom = smaiData.currentVolumeIntercom - 1;
                smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeIntercom - 1 < atData.volumeIntercomMin){
                    atData.volumeIntercom = atData.volumeIntercomMin;
                }else{
                    atData.volumeIntercom = atData.volumeIntercom - 1;
                    atData.volumeIntercomCurrent = atData.volumeIntercom;
                    atData.threadConnect.write(1003);
                }
            }
        }
    }

    //Phone
    public void setPhoneVolume(int volume){

        // Sets the phone volume from a seek position. A negative volume sets no new level; it
        // resends the current one, unless volumeSeekBarSet shows it was just written. A
        // non-negative volume updates the current level on every call, but writes it only on
        // throttled counts. SMAI takes volume as the level itself. AT takes it as an offset above
        // volumeHeadsetMin and does nothing unless the product type is 1.
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumePhone = smaiData.currentVolumePhone;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumePhone = volume;
                // The maximum is the headset's phone maximum, not the value just assigned.
                int maxVolumePhone = getMaxPhoneVolume();

                if (smaiData.currentVolumePhone < 0) {
                    smaiData.currentVolumePhone = 0;
                } else if (smaiData.currentVolumePhone > maxVolumePhone) {
                    smaiData.currentVolumePhone = maxVolumePhone;
                }
                // volumeSeekBarSet records whether this call wrote, which decides whether a
                // following negative call resends.
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumePhone = smaiData.currentVolumePhone;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, but volumeHeadset was already assigned, so
                        // it holds the new value even when nothing reached the device.
                        try {
                            atData.volumeHeadset = atData.volumeHeadsetCurrent;
                            atData.threadConnect.write(1005);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // AT positions count up from the minimum and are then clamped to min..max.
                    // With min 1 and max 15, volume 4 gives 5 and volume 20 gives 15.
                    atData.volumeHeadsetCurrent = atData.volumeHeadsetMin + volume;
                    if(atData.volumeHeadsetCurrent < atData.volumeHeadsetMin){
                        atData.volumeHeadsetCurrent = atData.volumeHeadsetMin;
                    }
                    else if(atData.volumeHeadsetCurrent > atData.volumeHeadsetMax){
                        atData.volumeHeadsetCurrent = atData.volumeHeadsetMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeHeadset = atData.volumeHeadsetCurrent;
                            atData.threadConnect.write(1005);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }


    /**
     * Returns the current level, which can be ahead of the last written one when a throttled set
     * skipped its write. Returns 0 for AT products whose type is not 1.
     */
    public int getPhoneVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumePhone;
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeHeadsetCurrent;
            }
        }
        return 0;
    }

    /**
     * Returns 0 for AT products whose type is not 1, which gives callers a 0..0 range.
     */
    public int getMaxPhoneVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumePhone;
        }
        else {
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeHeadsetMax;
            }
        }
        return 0;
    }

    public int getMinPhoneVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeHeadsetMin;
            }
        }
        return 0;
    }

    /**
     * Raises the phone volume one step. SMAI steps from currentVolumePhone, capped by
     * getMaxPhoneVolume(). AT steps from volumeHeadset, the last written value, not from
     * volumeHeadsetCurrent, which setPhoneVolume may have moved ahead without writing. With
     * volumeHeadset 5 and current 7, this writes 6 and current drops to 6. At the limit the value
     * is pinned and nothing is written.
     */
    public void setSeekUpPhoneVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            int maxVolumePhone = getMaxPhoneVolume();
            if(smaiData.currentVolumePhone + 1 > maxVolumePhone) {
                smaiData.currentVolumePhone = maxVolumePhone;
            }
            else {
                smaiData.currentVolumePhone = smaiData.currentVolumePhone + 1;
                smaiData.volumePhone = smaiData.currentVolumePhone;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeHeadset + 1 > atData.volumeHeadsetMax){
                    atData.volumeHeadset = atData.volumeHeadsetMax;
                }else{
                    atData.volumeHeadset = atData.volumeHeadset + 1;
                    atData.volumeHeadsetCurrent = atData.volumeHeadset;
                    atData.threadConnect.write(1005);
                }
            }
        }
    }


    /**
     * Lowers the phone volume one step. The SMAI floor is fixed at 0, and the AT floor is
     * volumeHeadsetMin. At the floor the value is pinned and nothing is written.
     */
    public void setSeekDownPhoneVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumePhone - 1 < 0) {
                smaiData.currentVolumePhone = 0;
            }else {
                smaiData.currentVolumePhone = smaiData.currentVolumePhone - 1;
                smaiData.volumePhone = smaiData.currentVolumePhone;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeHeadset - 1 < atData.volumeHeadsetMin){
                    atData.volumeHeadset = atData.volumeHeadsetMin;
                }else{
                    atData.volumeHeadset = atData.volumeHeadset - 1;
                    atData.volumeHeadsetCurrent = atData.volumeHeadset;
                    atData.threadConnect.write(1005);
                }
            }
        }
    }

    // Music
    public void setMusicVolume(int volume){

        // Same rules as setPhoneVolume, using the music fields. AT writes 1006, and an AT position
        // is an offset above volumeMusicMin.
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumeMusic = smaiData.currentVolumeMusic;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumeMusic = volume;
                // The maximum is the headset's music maximum, not the value just assigned.
                int maxVolumeMusic = getMaxMusicVolume();

                if (smaiData.currentVolumeMusic < 0) {
                    smaiData.currentVolumeMusic = 0;
                } else if (smaiData.currentVolumeMusic > maxVolumeMusic) {
                    smaiData.currentVolumeMusic = maxVolumeMusic;
                }
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumeMusic = smaiData.currentVolumeMusic;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, and volumeMusic keeps the value just
                        // assigned.
                        try {
                            atData.volumeMusic = atData.volumeMusicCurrent;
                            atData.threadConnect.write(1006);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // With min 0 and max 16, volume 10 gives 10 and volume 30 gives 16.
                    atData.volumeMusicCurrent = atData.volumeMusicMin + volume;
                    if(atData.volumeMusicCurrent < atData.volumeMusicMin){
                        atData.volumeMusicCurrent = atData.volumeMusicMin;
                    }
                    else if(atData.volumeMusicCurrent > atData.volumeMusicMax){
                        atData.volumeMusicCurrent = atData.volumeMusicMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeMusic = atData.volumeMusicCurrent;
                            atData.threadConnect.write(1006);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the current, possibly unwritten, music level. Returns 0 for AT products whose type
     * is not 1.
     */
    public int getMusicVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumeMusic;
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeMusicCurrent;
            }
        }
        return 0;
    }

    public int getMaxMusicVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumeMusic;
        }
        else {
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeMusicMax;
            }
        }
        return 0;
    }

    public int getMinMusicVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeMusicMin;
            }
        }
        return 0;
    }

    /**
     * AT steps from volumeMusic, the last written value, so a level left pending by setMusicVolume
     * is dropped. SMAI steps from currentVolumeMusic, capped by getMaxMusicVolume().
     */
    public void setSeekUpMusicVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            int maxVolumeMusic = getMaxMusicVolume();
            if(smaiData.currentVolumeMusic + 1 > maxVolumeMusic) {
                smaiData.currentVolumeMusic = maxVolumeMusic;
            }
            else {
                smaiData.currentVolumeMusic = smaiData.currentVolumeMusic + 1;
                smaiData.volumeMusic = smaiData.currentVolumeMusic;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeMusic + 1 > atData.volumeMusicMax){
                    atData.volumeMusic = atData.volumeMusicMax;
                }else{
                    atData.volumeMusic = atData.volumeMusic + 1;
                    atData.volumeMusicCurrent = atData.volumeMusic;
                    atData.threadConnect.write(1006);
                }
            }
        }
    }

    /**
     * Floor is 0 for SMAI and volumeMusicMin for AT. At the floor nothing is written.
     */
    public void setSeekDownMusicVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumeMusic - 1 < 0) {
                smaiData.currentVolumeMusic = 0;
            }else {
                smaiData.currentVolumeMusic = smaiData.currentVolumeMusic - 1;
                smaiData.volumeMusic = smaiData.currentVolumeMusic;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeMusic - 1 < atData.volumeMusicMin){
                    atData.volumeMusic = atData.volumeMusicMin;
                }else{
                    atData.volumeMusic = atData.volumeMusic - 1;
                    atData.volumeMusicCurrent = atData.volumeMusic;
                    atData.threadConnect.write(1006);
                }
            }
        }
    }

    //FM
    public void setFMVolume(int volume){

        // Same rules as setPhoneVolume, using the FM radio fields. AT writes 1004, and an AT
        // position is an offset above volumeFMRadioMin.
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if (volume < 0){
                if(!volumeSeekBarSet){
                    smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            }
            else {
                smaiData.currentVolumeFMRadio = volume;
                // The maximum is the headset's FM maximum, not the value just assigned.
                int maxVolumeFMRadio = getMaxFMVolume();

                if (smaiData.currentVolumeFMRadio < 0) {
                    smaiData.currentVolumeFMRadio = 0;
                } else if (smaiData.currentVolumeFMRadio > maxVolumeFMRadio) {
                    smaiData.currentVolumeFMRadio = maxVolumeFMRadio;
                }
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(volume < 0){
                    if(!volumeSeekBarSet){
                        // A failed write is swallowed, and volumeFMRadio keeps the value just
                        // assigned.
                        try {
                            atData.volumeFMRadio = atData.volumeFMRadioCurrent;
                            atData.threadConnect.write(1004);
                        } catch (Exception e) {

                        }
                    }
                }
                else{
                    // With min 1 and max 8, volume 3 gives 4 and volume 9 gives 8.
                    atData.volumeFMRadioCurrent = atData.volumeFMRadioMin + volume;
                    if(atData.volumeFMRadioCurrent < atData.volumeFMRadioMin){
                        atData.volumeFMRadioCurrent = atData.volumeFMRadioMin;
                    }
                    else if(atData.volumeFMRadioCurrent > atData.volumeFMRadioMax){
                        atData.volumeFMRadioCurrent = atData.volumeFMRadioMax;
                    }

                    if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                        volumeSeekBarSet = true;
                        try {
                            atData.volumeFMRadio = atData.volumeFMRadioCurrent;
                            atData.threadConnect.write(1004);
                        } catch (Exception e) {

                        }
                    }else{
                        volumeSeekBarSet = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the current, possibly unwritten, FM level. Returns 0 for AT products whose type is
     * not 1.
     */
    public int getFMVolume(){

        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.currentVolumeFMRadio;
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeFMRadioCurrent;
            }
        }
        return 0;
    }

    public int getMaxFMVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return smaiData.maxVolumeFMRadio;
        }
        else {
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeFMRadioMax;
            }
        }
        return 0;
    }

    public int getMinFMVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            return 0;
        }else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                return atData.volumeFMRadioMin;
            }
        }
        return 0;
    }


    /**
     * AT steps from volumeFMRadio, the last written value, then mirrors it into
     * volumeFMRadioCurrent. SMAI is capped by getMaxFMVolume(). At the cap nothing is written.
     */
    public void setSeekUpFMVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {

            int maxVolumeFMRadio = getMaxFMVolume();
            if(smaiData.currentVolumeFMRadio + 1 > maxVolumeFMRadio) {
                smaiData.currentVolumeFMRadio = maxVolumeFMRadio;
            }
            else {
                smaiData.currentVolumeFMRadio = smaiData.currentVolumeFMRadio + 1;
                smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }

        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeFMRadio + 1 > atData.volumeFMRadioMax){
                    atData.volumeFMRadio = atData.volumeFMRadioMax;
                }else{
                    atData.volumeFMRadio = atData.volumeFMRadio + 1;
                    atData.volumeFMRadioCurrent = atData.volumeFMRadio;
                    atData.threadConnect.write(1004);
                }
            }
        }
    }

    /**
     * Floor is 0 for SMAI and volumeFMRadioMin for AT. At the floor nothing is written.
     */
    public void setSeekDownFMVolume(){
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if(isSMAIProtocol()) {
            if(smaiData.currentVolumeFMRadio - 1 < 0) {
                smaiData.currentVolumeFMRadio = 0;
            }else {
                smaiData.currentVolumeFMRadio = smaiData.currentVolumeFMRadio - 1;
                smaiData.volumeFMRadio = smaiData.currentVolumeFMRadio;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 201;
                smaiData.writeData(201);
            }
        }
        else{
            if(typeProtocol == SenaNeoSenaProduct.PROTOCOL_30) {
                if(atData.volumeFMRadio - 1 < atData.volumeFMRadioMin){
                    atData.volumeFMRadio = atData.volumeFMRadioMin;
                }else{
                    atData.volumeFMRadio = atData.volumeFMRadio - 1;
                    atData.volumeFMRadioCurrent = atData.volumeFMRadio;
                    atData.threadConnect.write(1004);
                }
            }
        }
    }

		
	/**
	 * A point of zero or more is a drag position, and a negative point marks release. With skip 3,
	 * counts 0, 3 and 6 send the value and the other counts only store it locally.
	 */
	public void setMixVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		int currentVolumeType = getTypeURLSizeVolumeForIndexSenaProduct().type;

		// The SMAI check comes before the protocol type, so the AT branch is used only for
		// non-SMAI devices whose type is 1.
		if (isSMAIProtocol() == true) {
			// SMAI
			if (point < 0) {
				// On release, the value is sent only if the last drag step was held back. This
				// avoids sending the same value twice.
				if ( volumeSeekBarSet == false ) {
					// Volume type 13 routes this slider to the tone level instead of the mix
					// level, on both the send path and the read path.
					if ( currentVolumeType == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
						smaiData.volumeTone = smaiData.currentVolumeTone;
					} else {
						smaiData.volumeMix = smaiData.currentVolumeMix;
					}

					// The input check is started and the expected reply type set before the write.
					// Both are then in place when request 201 goes out.
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				if ( currentVolumeType == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
					smaiData.currentVolumeTone = point;
					
					// The maximum is the headset's tone maximum, not the value just assigned.
					int maxVolume = smaiData.maxVolumeTone;
					
					if ( smaiData.currentVolumeTone < 0 ) {
						smaiData.currentVolumeTone = 0;
					} else if ( smaiData.currentVolumeTone > maxVolume ) {
						smaiData.currentVolumeTone = maxVolume;
					}
				} else {
					smaiData.currentVolumeMix = point;
					
					// The maximum is the headset's mix maximum, not the value just assigned.
					int maxVolume = smaiData.maxVolumeMix;
					
					if ( smaiData.currentVolumeMix < 0 ) {
						smaiData.currentVolumeMix = 0;
					} else if ( smaiData.currentVolumeMix > maxVolume ) {
						smaiData.currentVolumeMix = maxVolume;
					}
				}

				// With skipCount 3 and count 4, 4 % 3 is 1, so only the local value changes and
				// the set flag is cleared.
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;

					if ( currentVolumeType == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
						smaiData.volumeTone = smaiData.currentVolumeTone;
					} else {
						smaiData.volumeMix = smaiData.currentVolumeMix;
					}

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						// Write failures on the AT path are swallowed. The stored volume keeps the
						// new value even if nothing reached the device.
						try {
							atData.volumeMix = atData.volumeMixCurrent;
							atData.threadConnect.write(1007);
						} catch (Exception e) {
						}
					}
				} else {
					// For AT, the point is an offset from the minimum. With min 2, max 10 and
					// point 5, the value is 7; with point 12, it clamps to 10.
					atData.volumeMixCurrent = atData.volumeMixMin + point;
					
					int minVolume = atData.volumeMixMin;
					int maxVolume = atData.volumeMixMax;
					
					if ( atData.volumeMixCurrent < minVolume ) {
						atData.volumeMixCurrent = minVolume;
					} else if ( atData.volumeMixCurrent > maxVolume ) {
 						atData.volumeMixCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeMix = atData.volumeMixCurrent;
							atData.threadConnect.write(1007);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}		
	}

	/**
	 * Returns 0 when the device uses neither SMAI nor AT type 1. Callers cannot tell this apart
	 * from a real zero volume.
	 */
	public int getMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			//SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
				return smaiData.currentVolumeTone;
			} else {
				return smaiData.currentVolumeMix;
			}
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeMixCurrent;
			}
		}	
		
		return 0;
	}
	
	public int getMaxMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			//SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
				return smaiData.maxVolumeTone;
			} else {
				return smaiData.maxVolumeMix;
			}
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeMixMax;
			}
		}	

		return 0;
	}
	
	public int getMinMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		// SMAI volumes always start at 0, so only AT has a stored minimum.
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeMixMin;
			}
		}	

		return 0;
	}
	
	/**
	 * Steps the volume up by one and sends it. At the maximum, the value is pinned and nothing is
	 * sent.
	 */
	public void setSeekUpMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 

		if (isSMAIProtocol() == true) {
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			// This reads the tone maximum or the mix maximum using the same type-13 test as the
			// branch below, so the bound matches the field being stepped.
			int maxVolume = getMaxMixVolume();
			
			if ( type == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
				// SMAI
				if ( smaiData.currentVolumeTone + 1 > maxVolume ) {
					smaiData.currentVolumeTone = maxVolume;
					return;
				}

				smaiData.currentVolumeTone++;
				smaiData.volumeTone = smaiData.currentVolumeTone;	
			} else {
				// SMAI 
				if ( smaiData.currentVolumeMix + 1 > maxVolume ) {
					smaiData.currentVolumeMix = maxVolume;
					return;
				}

				smaiData.currentVolumeMix++;
				smaiData.volumeMix = smaiData.currentVolumeMix;	
			}

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);	
		} else if ( currentType == SenaNeoSenaProduct.PROTOCOL_30){
			// AT
			if ( atData.volumeMix + 1 > atData.volumeMixMax ) {
				atData.volumeMix = atData.volumeMixMax;
				return;
			}
	
			atData.volumeMix++;
			atData.volumeMixCurrent = atData.volumeMix;	
			// Unlike the drag path, this write is not wrapped in try/catch, so any exception
			// reaches the caller.
			atData.threadConnect.write(1007);	
		}
	}
	
	
	/**
	 * Steps the volume down by one and sends it. At the floor (0 for SMAI, the stored minimum for
	 * AT), the value is pinned and nothing is sent.
	 */
	public void setSeekDownMixVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type; 
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int type = getTypeURLSizeVolumeForIndexSenaProduct().type;
			if ( type == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X ) {
				
				if ( smaiData.currentVolumeTone - 1 < 0 ) {
					smaiData.currentVolumeTone = 0;
					return;
				}

				smaiData.currentVolumeTone--;
				smaiData.volumeTone = smaiData.currentVolumeTone;	
			} else {
				if ( smaiData.currentVolumeMix - 1 < 0 ) {
					smaiData.currentVolumeMix = 0;
					return;
				}

				smaiData.currentVolumeMix--;
				smaiData.volumeMix = smaiData.currentVolumeMix;
			}
			
			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);	
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if ( atData.volumeMix - 1 < atData.volumeMixMin ) {
					atData.volumeMix = atData.volumeMixMin;
					return;
				}
		
				atData.volumeMix--;
				atData.volumeMixCurrent = atData.volumeMix;	
				atData.threadConnect.write(1007);	
			}
		}	
	}
	
	/**
	 * Same drag, release and skip rules as setMixVolume, applied to the aux level. AT uses write
	 * code 1008.
	 */
	public void setAuxVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;

		if (isSMAIProtocol()) {
			// SMAI
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					smaiData.volumeAux = smaiData.currentVolumeAux;
					
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				smaiData.currentVolumeAux = point; 

				// The maximum is the headset's aux maximum, not the value just assigned.
				int maxVolume = smaiData.maxVolumeAux;
				
				if ( smaiData.currentVolumeAux < 0 ) {
					smaiData.currentVolumeAux = 0;
				} else if ( smaiData.currentVolumeAux > maxVolume ) {
					smaiData.currentVolumeAux = maxVolume;
				}
				
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					smaiData.volumeAux = smaiData.currentVolumeAux;

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						try {
							atData.volumeAux = atData.volumeAuxCurrent;
							atData.threadConnect.write(1008);
						} catch (Exception e) {
						}
					}
				} else {
					// As with mix, the AT point is added to the aux minimum before clamping. With
					// min 1 and point 4, the value is 5.
					atData.volumeAuxCurrent = atData.volumeAuxMin + point;
					
					int minVolume = atData.volumeAuxMin;
					int maxVolume = atData.volumeAuxMax;
					
					if ( atData.volumeAuxCurrent < minVolume ) {
						atData.volumeAuxCurrent = minVolume;
					} else if ( atData.volumeAuxCurrent > maxVolume ) {
 						atData.volumeAuxCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeAux = atData.volumeAuxCurrent;
							atData.threadConnect.write(1008);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}	
	}

	public int getAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			return smaiData.currentVolumeAux;
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				return atData.volumeAuxCurrent;
			}
		}	

		return 0;
	}
	
	public int getMaxAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return smaiData.maxVolumeAux;
		} else {			
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeAuxMax;
			}
		}		
		
		return 0;
	}
	
	public int getMinAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {			
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeAuxMin;
			}
		}		
		
		return 0;
	}
	
	/**
	 * Steps aux up by one and sends it. At the maximum, nothing is sent.
	 */
	public void setSeekUpAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int maxVolume = getMaxAuxVolume();
			if ( smaiData.currentVolumeAux + 1 > maxVolume ) {
				smaiData.currentVolumeAux = maxVolume;
				return;
			}
			
			smaiData.currentVolumeAux++;
			smaiData.volumeAux = smaiData.currentVolumeAux;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if ( atData.volumeAux + 1 > atData.volumeAuxMax ) {
					atData.volumeAux = atData.volumeAuxMax;
					return;
				}

				atData.volumeAux++;
				atData.volumeAuxCurrent = atData.volumeAux;	
				atData.threadConnect.write(1008);
			}
		}	
	}
	
	/**
	 * Steps aux down by one and sends it. At the floor, nothing is sent.
	 */
	public void setSeekDownAuxVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if ( smaiData.currentVolumeAux - 1 < 0 ) {
				smaiData.currentVolumeAux = 0;
				return;
			}

			smaiData.currentVolumeAux--;
			smaiData.volumeAux = smaiData.currentVolumeAux;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if ( atData.volumeAux - 1 < atData.volumeAuxMin ) {
					atData.volumeAux = atData.volumeAuxMin;
					return;
				}
		
				atData.volumeAux--;
				atData.volumeAuxCurrent = atData.volumeAux;	
				atData.threadConnect.write(1008);
			}
		}	
	}
	
	/**
	 * Same drag, release and skip rules as setMixVolume, applied to the ambient level. AT uses
	 * write code 1009.
	 */
	public void setAmbientVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					smaiData.volumeAmbient = smaiData.currentVolumeAmbient;
					
					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				}
			} else {
				smaiData.currentVolumeAmbient = point; 

				// The maximum is the headset's ambient maximum, not the value just assigned.
				int maxVolume = smaiData.maxVolumeAmbient;
				
				if ( smaiData.currentVolumeAmbient < 0 ) {
					smaiData.currentVolumeAmbient = 0;
				} else if ( smaiData.currentVolumeAmbient > maxVolume ) {
					smaiData.currentVolumeAmbient = maxVolume;
				}
				
				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

					smaiData.startThreadInputStreamCheck();
					smaiData.dataReceiveType = 201;
					smaiData.writeData(201);
				} else {
					volumeSeekBarSet = false;
				}
			}
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if (point < 0) {
					if ( volumeSeekBarSet == false ) {
						try {
							atData.volumeAmbient = atData.volumeAmbientCurrent;
							atData.threadConnect.write(1009);
						} catch (Exception e) {
						}
					}
				} else {
					atData.volumeAmbientCurrent = atData.volumeAmbientMin + point;
					
					int minVolume = atData.volumeAmbientMin;
					int maxVolume = atData.volumeAmbientMax;
					
					if ( atData.volumeAmbientCurrent < minVolume ) {
						atData.volumeAmbientCurrent = minVolume;
					} else if ( atData.volumeAmbientCurrent > maxVolume ) {
 						atData.volumeAmbientCurrent = maxVolume;
					}

					if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
						volumeSeekBarSet = true;
						try {
							atData.volumeAmbient = atData.volumeAmbientCurrent;
							atData.threadConnect.write(1009);
						} catch (Exception e) {
						}
					} else {
						volumeSeekBarSet = false;
					}
				}
			}
		}	
	}

	public int getAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			return smaiData.currentVolumeAmbient; 
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				return atData.volumeAmbientCurrent; 
			}
		}		

		return 0;
	}
	
	public int getMaxAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return smaiData.maxVolumeAmbient;
		} else {			
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeAmbientMax;
			}
		}		

		return 0;
	}
	
	public int getMinAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			//SMAI
			return 0;
		} else {			
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				//AT
				return atData.volumeAmbientMin;
			}
		}	
		
		return 0;
	}
	
	/**
	 * Steps ambient up by one and sends it. At the maximum, nothing is sent.
	 */
	public void setSeekUpAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			int maxVolume = getMaxAmbientVolume();
			if ( smaiData.currentVolumeAmbient + 1 > maxVolume ) {
				smaiData.currentVolumeAmbient = maxVolume;
				return;
			}
			
			smaiData.currentVolumeAmbient++;
			smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if ( atData.volumeAmbient + 1 > atData.volumeAmbientMax ) {
					atData.volumeAmbient = atData.volumeAmbientMax;
					return;
				}

				atData.volumeAmbient++;
				atData.volumeAmbientCurrent = atData.volumeAmbient;	
				atData.threadConnect.write(1009);
			}
		}	
	}
	
	/**
	 * Steps ambient down by one and sends it. At the floor, nothing is sent.
	 */
	public void setSeekDownAmbientVolume() {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		
		if (isSMAIProtocol() == true) {
			// SMAI
			if ( smaiData.currentVolumeAmbient - 1 < 0 ) {
				smaiData.currentVolumeAmbient = 0;
				return;
			}

			smaiData.currentVolumeAmbient--;
			smaiData.volumeAmbient = smaiData.currentVolumeAmbient;

			smaiData.startThreadInputStreamCheck();
			smaiData.dataReceiveType = 201;
			smaiData.writeData(201);
		} else {
			if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
				// AT
				if ( atData.volumeAmbient - 1 < atData.volumeAmbientMin ) {
					atData.volumeAmbient = atData.volumeAmbientMin;
					return;
				}

				atData.volumeAmbient--;
				atData.volumeAmbientCurrent = atData.volumeAmbient;	
				atData.threadConnect.write(1009);
			}
		}	
	}
	
	/**
	 * There is no SMAI branch here, so on SMAI devices this call does nothing. For AT, the same
	 * offset-from-minimum and skip rules apply.
	 */
	public void setUniversalVolume(int point) {
		int currentType = getTypeURLSizeProtocolForIndexSenaProduct().type;

		if ( currentType == SenaNeoSenaProduct.PROTOCOL_30 ) {
			// AT
			if (point < 0) {
				if ( volumeSeekBarSet == false ) {
					try {
						atData.volumeUniversalIntercom = atData.volumeUniversalIntercomCurrent;
						atData.threadConnect.write(1009);
					} catch (Exception e) {
					}
				}
			} else {
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercomMin + point;
				
				int minVolume = atData.volumeUniversalIntercomMin;
				int maxVolume = atData.volumeUniversalIntercomMax;
				
				if ( atData.volumeUniversalIntercomCurrent < minVolume ) {
					atData.volumeUniversalIntercomCurrent = minVolume;
				} else if ( atData.volumeUniversalIntercomCurrent > maxVolume ) {
						atData.volumeUniversalIntercomCurrent = maxVolume;
				}

				if ( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 ){
					volumeSeekBarSet = true;
					try {
						atData.volumeUniversalIntercom = atData.volumeUniversalIntercomCurrent;
						atData.threadConnect.write(1009);
					} catch (Exception e) {
					}
				} else {
					volumeSeekBarSet = false;
				}
			}
		}
	}


	/**
	 * Universal intercom values are only defined for protocol type 1. All other types read as 0.
	 */
	public int getUniversalVolume()
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeUniversalIntercomCurrent;
		}

		return value;
	}

	public int getMaxUniversalVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeUniversalIntercomMax;
		}

		return value;
	}

	public int getMinUniversalVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeUniversalIntercomMin;
		}

		return value;
	}

	/**
	 * At the maximum, the level is pinned and nothing is sent, and volumeUniversalIntercomCurrent
	 * is left unchanged. The current value is updated before the write, which sends the new level.
	 */
	public void setSeekUpUniversalVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			if (atData.volumeUniversalIntercom + 1 > atData.volumeUniversalIntercomMax)
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercomMax;
			}
			else
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercom + 1;
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercom;

				atData.threadConnect.write(1009);
			}
		}

	}

	/**
	 * At the minimum, the level is pinned and nothing is sent. Only a real step updates the
	 * current value and writes it.
	 */
	public void setSeekDownUniversalVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			if (atData.volumeUniversalIntercom - 1 < atData.volumeUniversalIntercomMin)
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercomMin;
			}
			else
			{
				atData.volumeUniversalIntercom = atData.volumeUniversalIntercom - 1;
				atData.volumeUniversalIntercomCurrent = atData.volumeUniversalIntercom;

				atData.threadConnect.write(1009);
			}
		}
	}

	/**
	 * A negative value marks the end of a drag: the last level is sent only if the latest move
	 * tick did not already send it. Otherwise the level is min plus value, clamped to [min, max],
	 * and is sent only when volumeSeekBarCount is a multiple of volumeSeekBarSkipCount. For
	 * example, with the default 3, ticks 0, 3 and 6 are sent. With min 2, max 10 and value 12, the
	 * result 14 is clamped to 10.
	 */
	public void setBackgroundVolume( int value )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			if( value < 0 )
			{
				if( volumeSeekBarSet == false )
				{
					try {
						atData.volumeBackground = atData.volumeBackgroundCurrent;
						atData.threadConnect.write(1008);
					} catch (Exception e) {
					}
				}
			}
			else
			{
				atData.volumeBackgroundCurrent = atData.volumeBackgroundMin + value;
				if( atData.volumeBackgroundCurrent < atData.volumeBackgroundMin )
				{
					atData.volumeBackgroundCurrent = atData.volumeBackgroundMin;
				}
				else if( atData.volumeBackgroundCurrent > atData.volumeBackgroundMax )
				{
					atData.volumeBackgroundCurrent = atData.volumeBackgroundMax;
				}

				// volumeSeekBarSet records whether this tick was sent, so the release step knows
				// if one final write is still owed.
				if( (volumeSeekBarCount % volumeSeekBarSkipCount) == 0 )
				{
					volumeSeekBarSet = true;
					try {
						atData.volumeBackground = atData.volumeBackgroundCurrent;
						// Write failures are swallowed, so the on-screen level can differ from the
						// unit's level.
						atData.threadConnect.write(1008);
					} catch (Exception e) {
					}
				}
				else
				{
					volumeSeekBarSet = false;
				}
			}
		}
	}


	/**
	 * Returns the shown level (volumeBackgroundCurrent), not the last level sent, or 0 for
	 * protocol types other than 1.
	 */
	public int getBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeBackgroundCurrent;
		}

		return value;
	}

	public int getMaxBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeBackgroundMax;
		}

		return value;
	}

	public int getMinBackgroundVolume( )
	{
		int value = 0;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			value = atData.volumeBackgroundMin;
		}

		return value;
	}

	/**
	 * Steps by one within [min, max] and sends only when the level actually changed.
	 */
	public void setSeekUpBackgroundVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			if (atData.volumeBackground + 1 > atData.volumeBackgroundMax)
			{
				atData.volumeBackground = atData.volumeBackgroundMax;
			}
			else
			{
				atData.volumeBackground = atData.volumeBackground + 1;
				atData.volumeBackgroundCurrent = atData.volumeBackground;

				atData.threadConnect.write(1008);
			}
		}
	}

	public void setSeekDownBackgroundVolume( )
	{
		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
		if (typeURLSize.type == SenaNeoSenaProduct.PROTOCOL_30)
		{
			if (atData.volumeBackground - 1 < atData.volumeBackgroundMin)
			{
				atData.volumeBackground = atData.volumeBackgroundMin;
			}
			else
			{
				atData.volumeBackground = atData.volumeBackground - 1;
				atData.volumeBackgroundCurrent = atData.volumeBackground;

				atData.threadConnect.write(1008);
			}
		}
	}

	/**
	 * Rebuilds otaUrlList in the order firmware, voice prompt, mesh, skipping null URLs. Any OTA
	 * type other than "0", "1" or "2" leaves the list empty. otaSize is set to the count, and the
	 * method returns true only if at least one URL was found.
	 */
	public boolean getOTAUrl( )
	{
		boolean value = false;
		String otaType = getTypeURLSizeOTAForIndexSenaProduct().url;

		otaUrlList = new ArrayList<String>();

		switch (otaType) {
			case "0":
			{

				// For type "0", the firmware package is indexed by destUnitLanguageType, so a
				// language change alone also selects it.
				if( (bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;

			case "1":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				// && binds tighter than ||, so a language change alone selects the voice prompt
				// package, even when vpVersion is empty.
				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;

			case "2":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).packages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}

				if( meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).meshPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).meshPackages.size() > 0 )
				{
					String strUrl = senaProducts.get(indexSenaProduct).meshPackages.get(0).url;
					if( strUrl != null ) otaUrlList.add( strUrl );
				}
			}
			break;
		}

		otaSize = otaUrlList.size();
		if (otaSize > 0 ) {
			value = true;
		}

		return value;
	}

	/**
	 * Starts a new otaSizeList on every call: the sizes of the files of otaUrlList, in the same
	 * order (getOTAUrl), as SenaNeoSMAIData and the download progress read them side by side.
	 */
	public void getOTASize( )
	{
		String otaType = getTypeURLSizeOTAForIndexSenaProduct().url;

		otaSizeList = new ArrayList<Integer>();

		switch (otaType) {
			case "0":
			{

				if( (bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(destUnitLanguageType).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "1":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).size;
					otaSizeList.add( size );
				}
			}
			break;

			case "2":
			{
				if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).packages.isEmpty()
						&& senaProducts.get(indexSenaProduct).packages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).packages.get(0).size;
					otaSizeList.add( size );
				}

				if( (vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0 || unitLanguageType != destUnitLanguageType)
						&& !senaProducts.get(indexSenaProduct).vpPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).vpPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).vpPackages.get(destUnitLanguageType).size;
					otaSizeList.add( size );
				}

				if( meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
						&& !senaProducts.get(indexSenaProduct).meshPackages.isEmpty()
						&& senaProducts.get(indexSenaProduct).meshPackages.size() > 0 )
				{
					int size = senaProducts.get(indexSenaProduct).meshPackages.get(0).size;
					otaSizeList.add( size );
				}
			}
			break;
		}
	}

	/**
	 * Only OTA type 1 products can report true. An empty voice prompt or mesh version is never
	 * compared, but the firmware version is always compared.
	 */
	public boolean needToDoOTA( )
	{
		boolean ret = false;

		SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeOTAForIndexSenaProduct();
		if (typeURLSize.type == 1)
		{
			if( vpVersion.isEmpty() == false && vpVersion.compare(senaProducts.get(indexSenaProduct).latestVPVersion, true) < 0
					|| meshVersion.isEmpty() == false && meshVersion.compare(senaProducts.get(indexSenaProduct).latestMeshVersion, true) < 0
					|| bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) < 0 )
				ret = true;
		}

		return ret;
	}

	public boolean needToDoOTAOnSetting( )
	{
		boolean ret = false;

		if( isSMAIProtocol() )
		{
			if( senaProducts.get(indexSenaProduct).otaLanguages.size() > 0 )
				ret = true;
		}

		return ret;
	}

	/**
	 * Returns true at most once per device address. The address is put at the front of
	 * otaSupportedDevices, which needToShowNotice also checks, so either method suppresses the
	 * other for that device. This list is not saved here.
	 */
	public boolean needToShowOTA( )
	{
		boolean ret = false;

		if( needToDoOTA() == false ) return false;
		for(int i = 0; i < otaSupportedDevices.size(); i++)
		{
			if( otaSupportedDevices.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		otaSupportedDevices.add( 0, bluetoothDevice.deviceBDAddress );

		return ret;
	}

	/**
	 * Returns true only when the firmware is older than latestVersion and the address is not yet
	 * in otaSupportedDevices.
	 */
	public boolean needToShowNotice( )
	{
		boolean ret = false;

		if( bluetoothDeviceVersion.compare(senaProducts.get(indexSenaProduct).latestVersion, true) >= 0 )
			return false;
		for(int i = 0; i < otaSupportedDevices.size(); i++)
		{
			if( otaSupportedDevices.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		otaSupportedDevices.add( 0, bluetoothDevice.deviceBDAddress );

		return ret;
	}

	/**
	 * Products whose Alexa type is 0 never show it. Otherwise the address is recorded and saved
	 * right away, so it shows only once per device, even across restarts.
	 */
	public boolean needToShowAlexa( )
	{
		boolean ret = false;

		if( getTypeURLSizeAlexaForIndexSenaProduct().type == 0 ) return false;
		for(int i = 0; i < alexaShowedDeviceBDAddresses.size(); i++)
		{
			if( alexaShowedDeviceBDAddresses.get(i).equals(bluetoothDevice.deviceBDAddress) )
				return false;
		}

		ret = true;
		alexaShowedDeviceBDAddresses.add( 0, bluetoothDevice.deviceBDAddress );
		savePreferencesAlexa();

		return ret;
	}

	public void switchMode( int mode )
	{
		getInterfaceForActivity().switchMode(mode);
	}

	public void showPopup( int popupID, String contents )
	{
		getInterfaceForActivity().showPopup( popupID, contents );
	}

	public void showPopup( int popupID, String contentsKey, String contentsValue )
	{
		getInterfaceForActivity().showPopup( popupID, contentsKey, contentsValue);
	}

	public void hidePopup( int popupID )
	{
		getInterfaceForActivity().hidePopup(popupID);
	}

	public void hidePopup( )
	{
		getInterfaceForActivity().hidePopup();
	}

	/**
	 * Returns the position of the first action whose userPSKey equals operationIndex, or -1 if
	 * there is none.
	 */
	public int getActionIndexFromOperationIndex( int operationIndex )
	{
		int index = -1;

		for(int k = 0; k < deviceSettingActions.size(); k++)
		{
			if( deviceSettingActions.get(k).userPSKey == operationIndex )
			{
				index = k;
				break;
			}
		}

		return index;
	}

	public void setActionCalled( int operationIndex )
	{
		// The key is range-checked against the list size, so keys at or above the number of
		// actions are never marked. Every action with a matching key is marked.
		if( operationIndex > -1 && operationIndex < deviceSettingActions.size() )
		{
			for(int k = 0; k < deviceSettingActions.size(); k++)
			{
				if( deviceSettingActions.get(k).userPSKey == operationIndex )
				{
					deviceSettingActions.get(k).called = true;
				}
			}
		}
	}

	/**
	 * Also reloads the LED law and Alexa lists before the connected-device list. All three lists
	 * must already be allocated, because clear() is called on them.
	 */
	public void readPreferencesAfterConnection( )
	{
		getData().readPreferencesLEDLawAgree();
		getData().readPreferencesAlexa();

		// Each list has its own preferences file, named by the app name plus a suffix.
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "AfterConnection", Context.MODE_PRIVATE);

		connectedDeviceBDAddresses.clear();
		// Keys are the prefix plus an index of at least two digits, such as
		// KEY_CONNECTED_DEVICE_BDADDRESS00, 01 and so on. Reading stops at the first missing
		// index, so stored entries must be contiguous from 00.
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_CONNECTED_DEVICE_BDADDRESS", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			connectedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesAfterConnection( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "AfterConnection", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			// The file is cleared first so entries beyond the new list size do not survive and get
			// read back on the next load.
			edit.clear();

			for (int k = 0, n = connectedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = connectedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_CONNECTED_DEVICE_BDADDRESS", k);
				edit.putString( key, addr );
			}
			// commit() writes synchronously. Any failure is swallowed, leaving the previous file
			// contents or a partial result.
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}


	public void readPreferencesLEDLawAgree( )
	{
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "LEDLawAgree", Context.MODE_PRIVATE);

		lawAgreedDeviceBDAddresses.clear();
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_LAW_AGREED_DEVICE_BDADDRESS", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			lawAgreedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesLEDLawAgree( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "LEDLawAgree", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.clear();

			for (int k = 0, n = lawAgreedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = lawAgreedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_LAW_AGREED_DEVICE_BDADDRESS", k);
				edit.putString( key, addr );
			}
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}

	public void readPreferencesAlexa( )
	{
		SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "Alexa", Context.MODE_PRIVATE);

		alexaShowedDeviceBDAddresses.clear();
		for (int k = 0; ; k++)
		{
			String key = String.format("%s%02d", "KEY_SHOWED_ALEXA", k);
			String addr = pref.getString(key, null);

			if( addr == null ) break;
			alexaShowedDeviceBDAddresses.add( addr );
		}
	}

	public void savePreferencesAlexa( )
	{
		try {
			SharedPreferences pref = context.getSharedPreferences( (context.getText(R.string.app_name)).toString() + "Alexa", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.clear();

			for (int k = 0, n = alexaShowedDeviceBDAddresses.size(); k < n; k++)
			{
				String addr = alexaShowedDeviceBDAddresses.get( k );
				String key = String.format("%s%02d", "KEY_SHOWED_ALEXA", k);
				edit.putString( key, addr );
			}
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}


    // Lists are stored as keys with a two-digit index suffix per level; reading stops at the first missing index.
    public void readPreferences() {
        Context context = this.context;
        // The preferences file name comes from the app_name string resource. Changing that string
        // points every read at a different, empty file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getText(R.string.app_name).toString(), Context.MODE_PRIVATE);
        // A missing XML version reads as 0.
        this.versionXML = sharedPreferences.getInt("KEY_VERSION_XML", 0);
        // When no language has been stored, the language named by the xml_file_name_language
        // resource is used.
        this.language = sharedPreferences.getString("KEY_LANGUAGE", this.context.getResources().getString(R.string.xml_file_name_language));
        // The single stored protocol seeds both the latest protocol and the auto-connect protocol.
        // When the key is absent, both become 2.
        int latestProtocol = sharedPreferences.getInt("KEY_LATEST_PROTOCOL_BLUETOOTH", PROTOCOL_BLUETOOTH_SMAI);
        this.latestProtocolBluetooth = latestProtocol;
        this.protocolBluetoothAutoConnect = latestProtocol;
        this.openedSetupNewDevice = sharedPreferences.getBoolean("KEY_OPENED_SETUP_NEW_DEVICE", false);
        // -1 marks that no update type is stored. The same marker is used for the WA update type.
        this.waTypeUpdateBT = sharedPreferences.getInt("KEY_WA_TYPE_UPDATE_BT", WA_TYPE_NONE);
        this.hsProductIDUpdateBT = sharedPreferences.getString("KEY_HS_PRODUCT_ID_UPDATE_BT", null);
        this.waTypeUpdateWA = sharedPreferences.getInt("KEY_WA_TYPE_UPDATE_WA", WA_TYPE_NONE);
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
        // Each URL field is exactly the stored string, or null when absent.
        this.tuUrl = sharedPreferences.getString(KEY_TU_URL, null);
        this.ppUrl = sharedPreferences.getString(KEY_PP_URL, null);
        this.profileUrl = sharedPreferences.getString(KEY_PROFILE_URL, null);
        this.waUrl = sharedPreferences.getString(KEY_WA_URL, null);
        this.wcUrl = sharedPreferences.getString(KEY_WC_URL, null);
        this.wdsUrl = sharedPreferences.getString(KEY_WDS_URL, null);
        this.wimUrl = sharedPreferences.getString(KEY_WIM_URL, null);
        this.wstUrl = sharedPreferences.getString(KEY_WST_URL, null);
        this.supportUrl = sharedPreferences.getString(KEY_SUPPORT_URL, null);
        this.forumUrl = sharedPreferences.getString(KEY_FORUM_URL, null);
        this.sipUrl = sharedPreferences.getString(KEY_SIP_URL, null);
        // Clearing before reading makes a repeated call replace the list instead of appending to
        // it. The same holds for the other cleared lists below.
        this.aliasDevices.clear();
        int deviceIndex = 0;
        while (true) {
            // A device entry exists only while its address key exists. A missing name or alias
            // below falls back to "" and does not end the list.
            String address = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceBDAddress", deviceIndex), null);
            if (address == null) {
                break;
            }
            SenaNeoAliasBluetoothDevice senaNeoAliasBluetoothDevice = new SenaNeoAliasBluetoothDevice();
            senaNeoAliasBluetoothDevice.setDeviceBDAddress(address);
            senaNeoAliasBluetoothDevice.deviceName = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceName", deviceIndex), "");
            senaNeoAliasBluetoothDevice.groupInformation = sharedPreferences.getInt(String.format("%s%02d", "KeyAliasBluetoothDeviceGroupInformation", deviceIndex), 0);
            senaNeoAliasBluetoothDevice.deviceAlias = sharedPreferences.getString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceAlias", deviceIndex), "");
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
            String dialName = sharedPreferences.getString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_NAME, dialIndex), null);
            if (dialName == null) {
                break;
            }
            SenaNeoSpeedDial senaNeoSpeedDial = new SenaNeoSpeedDial();
            senaNeoSpeedDial.name = dialName;
            senaNeoSpeedDial.phoneNumber = sharedPreferences.getString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_PHONE_NUMBER, dialIndex), "");
            this.aliasSpeedDials.add(senaNeoSpeedDial);
            dialIndex++;
        }
        // The saved devices are loaded only while the list is still empty, and the list is never
        // cleared. A second call therefore neither duplicates nor refreshes these entries. At most
        // 30 entries, indices 00 to 29, are read.
        if (this.smaiData.bluetoothDevicesSaved.size() == 0) {
            for (int savedIndex = 0; savedIndex < SenaNeoSMAIData.COUNT_BLUETOOTH_DEVICES_SAVED; savedIndex++) {
                String savedAddress = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_BD", savedIndex), null);
                if (savedAddress == null) {
                    break;
                }
                SenaNeoBluetoothDevice senaNeoBluetoothDevice = new SenaNeoBluetoothDevice();
                senaNeoBluetoothDevice.deviceBDAddress = savedAddress;
                // A saved device without a stored name keeps a null name. Alias devices fall back
                // to "" instead.
                senaNeoBluetoothDevice.deviceName = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_NAME", savedIndex), null);
                this.smaiData.bluetoothDevicesSaved.add(senaNeoBluetoothDevice);
            }
        }
        this.productKeys.clear();
        int keyIndex = 0;
        while (true) {
            String keyId = sharedPreferences.getString(String.format("%s%02d", "KEY_PRODUCT_KEY_ID", keyIndex), null);
            if (keyId == null) {
                break;
            }
            SenaNeoProductKey senaNeoProductKey = new SenaNeoProductKey();
            senaNeoProductKey.id = keyId;
            // A missing PS key reads as -1 and a missing value length as 0. Neither ends the list;
            // only a missing id does.
            senaNeoProductKey.userPSKey = sharedPreferences.getInt(String.format("%s%02d", "KEY_PRODUCT_KEY_USER_PS_KEY", keyIndex), -1);
            senaNeoProductKey.valueLength = sharedPreferences.getInt(String.format("%s%02d", "KEY_PRODUCT_KEY_VALUE_LENGTH", keyIndex), 0);
            this.productKeys.add(senaNeoProductKey);
            keyIndex++;
        }
        this.menus.clear();
        int menuIndex = 0;
        while (true) {
            // The menu list ends at the first missing id. Missing text fields stay null, and
            // missing ints read as 0.
            String menuId = sharedPreferences.getString(String.format("%s%02d", "KeyMenuID", menuIndex), null);
            if (menuId == null) {
                break;
            }
            SenaNeoMenu senaNeoMenu = new SenaNeoMenu();
            senaNeoMenu.id = menuId;
            senaNeoMenu.name = sharedPreferences.getString(String.format("%s%02d", "KeyMenuName", menuIndex), null);
            senaNeoMenu.shortName = sharedPreferences.getString(String.format("%s%02d", "KeyMenuShortName", menuIndex), null);
            senaNeoMenu.iconURL = sharedPreferences.getString(String.format("%s%02d", "KeyMenuIconURL", menuIndex), null);
            senaNeoMenu.iconPressedURL = sharedPreferences.getString(String.format("%s%02d", "KeyMenuIconPressedURL", menuIndex), null);
            senaNeoMenu.type = sharedPreferences.getInt(String.format("%s%02d", "KeyMenuType", menuIndex), 0);
            senaNeoMenu.needBluetoothConnection = sharedPreferences.getInt(String.format("%s%02d", "KeyMenuNeedBluetoothConnection", menuIndex), 0);
            this.menus.add(senaNeoMenu);
            menuIndex++;
        }
        this.senaSerieses.clear();
        int seriesIndex = 0;
        while (true) {
            // The series list ends at the first missing id. A missing show flag reads as 0.
            String seriesId = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_SERIES_ID", seriesIndex), null);
            if (seriesId == null) {
                break;
            }
            SenaNeoSenaSeries senaNeoSenaSeries = new SenaNeoSenaSeries();
            senaNeoSenaSeries.id = seriesId;
            senaNeoSenaSeries.name = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_SERIES_NAME", seriesIndex), null);
            senaNeoSenaSeries.show = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_SERIES_SHOW", seriesIndex), 0);
            this.senaSerieses.add(senaNeoSenaSeries);
            seriesIndex++;
        }
        this.senaProducts.clear();
        int productIndex = 0;
        while (true) {
            // A product exists only while its id key exists. Missing names and series fall back to
            // "", and missing version parts read as 0.
            String productId = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_ID", productIndex), null);
            if (productId == null) {
                // The product list is read last, and its end returns from the whole method rather
                // than breaking. Any step placed after this loop would never run.
                return;
            }
            SenaNeoSenaProduct senaNeoSenaProduct = new SenaNeoSenaProduct();
            senaNeoSenaProduct.productID = productId;
            senaNeoSenaProduct.productName = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME", productIndex), "");
            senaNeoSenaProduct.productNameGuide = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE", productIndex), "");
            senaNeoSenaProduct.latestVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR", productIndex), 0);
            senaNeoSenaProduct.latestVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MINOR", productIndex), 0);
            senaNeoSenaProduct.latestVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE", productIndex), 0);
            senaNeoSenaProduct.latestVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY", productIndex), 0);
            senaNeoSenaProduct.latestVPVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR", productIndex), 0);
            senaNeoSenaProduct.latestVPVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR", productIndex), 0);
            senaNeoSenaProduct.latestMeshVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR", productIndex), 0);
            senaNeoSenaProduct.latestMeshVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR", productIndex), 0);
            senaNeoSenaProduct.groupable = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_GROUP_ABLE", productIndex), 0);
            senaNeoSenaProduct.series = sharedPreferences.getString(String.format("%s%02d", "KEY_SENA_PRODUCT_SERIES", productIndex), "");
            senaNeoSenaProduct.show = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_SHOW", productIndex), 0);
            int idIndex = 0;
            while (true) {
                // Nested lists append one two-digit index per level. For example, product 3, entry
                // 7 reads "KEY_SENA_PRODUCT_PRODUCT_ID_ID0307". Keys stay distinct only while
                // every index is 0 to 99. For example, (10, 100) and (101, 0) both format to
                // "…10100".
                String otherProductId = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_PRODUCT_ID_ID", productIndex, idIndex), null);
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
                senaNeoProductMenu.id = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_ID", productIndex, productMenuIndex), null);
                if (senaNeoProductMenu.id == null) {
                    break;
                }
                senaNeoProductMenu.type = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_TYPE", productIndex, productMenuIndex), 0);
                senaNeoProductMenu.url = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_URL", productIndex, productMenuIndex), null);
                senaNeoProductMenu.size = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_SIZE", productIndex, productMenuIndex), null);
                // The menu is added before its URL and type lists are read, so that the
                // get(productMenuIndex) calls below can reach it.
                senaNeoSenaProduct.productMenus.add(senaNeoProductMenu);
                int urlIndex = 0;
                while (true) {
                    // Three index levels form the key. For example, product 1, menu 2, URL 0 reads
                    // "KeySenaDeviceMenuURL010200".
                    String menuUrl = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURL", productIndex, productMenuIndex, urlIndex), null);
                    if (menuUrl == null) {
                        break;
                    }
                    SenaNeoProductMenuURL senaNeoProductMenuURL = new SenaNeoProductMenuURL();
                    senaNeoProductMenuURL.deviceMenuURL = menuUrl;
                    senaNeoProductMenuURL.deviceMenuVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMajor", productIndex, productMenuIndex, urlIndex), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMinor", productIndex, productMenuIndex, urlIndex), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondaryType", productIndex, productMenuIndex, urlIndex), 0);
                    senaNeoProductMenuURL.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondary", productIndex, productMenuIndex, urlIndex), 0);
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
                    int menuType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuType", productIndex, productMenuIndex, typeIndex), -1);
                    if (menuType == -1) {
                        break;
                    }
                    SenaNeoProductMenuType senaNeoProductMenuType = new SenaNeoProductMenuType();
                    senaNeoProductMenuType.deviceMenuType = menuType;
                    senaNeoProductMenuType.deviceMenuVersion.versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMajor", productIndex, productMenuIndex, typeIndex), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMinor", productIndex, productMenuIndex, typeIndex), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondaryType", productIndex, productMenuIndex, typeIndex), 0);
                    senaNeoProductMenuType.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondary", productIndex, productMenuIndex, typeIndex), 0);
                    senaNeoSenaProduct.productMenus.get(productMenuIndex).types.add(senaNeoProductMenuType);
                    typeIndex++;
                }
                productMenuIndex++;
            }
            int languagesIndex = 0;
            while (true) {
                // Each language group is keyed by its major version, and -1 ends the list. A group
                // stored with major -1 and all groups after it are not read.
                int versionMajor = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MAJOR", productIndex, languagesIndex), -1);
                if (versionMajor == -1) {
                    break;
                }
                SenaNeoOtaLanguages senaNeoOtaLanguages = new SenaNeoOtaLanguages();
                senaNeoOtaLanguages.deviceMenuVersion.versionMajor = versionMajor;
                senaNeoOtaLanguages.deviceMenuVersion.versionMinor = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MINOR", productIndex, languagesIndex), 0);
                senaNeoOtaLanguages.deviceMenuVersion.versionSecondaryType = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY_TYPE", productIndex, languagesIndex), 0);
                senaNeoOtaLanguages.deviceMenuVersion.versionSecondary = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY", productIndex, languagesIndex), 0);
                senaNeoSenaProduct.otaLanguages.add(senaNeoOtaLanguages);
                int languageIndex = 0;
                while (true) {
                    String languageId = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_ID", productIndex, languagesIndex, languageIndex), null);
                    if (languageId == null) {
                        break;
                    }
                    SenaNeoOtaLanguage senaNeoOtaLanguage = new SenaNeoOtaLanguage();
                    senaNeoOtaLanguage.id = languageId;
                    senaNeoOtaLanguage.name = sharedPreferences.getString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_NAME", productIndex, languagesIndex, languageIndex), null);
                    // A missing package index reads as -1. A missing name stays null and does not
                    // end the list.
                    senaNeoOtaLanguage.packageIdx = sharedPreferences.getInt(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_PACKAGE_INDEX", productIndex, languagesIndex, languageIndex), -1);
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
                String packageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_URL", productIndex, packageIndex), null);
                if (packageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage senaNeoOtaPackage = new SenaNeoOtaPackage();
                senaNeoOtaPackage.url = packageUrl;
                senaNeoOtaPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_SIZE", productIndex, packageIndex), 0);
                senaNeoSenaProduct.packages.add(senaNeoOtaPackage);
                packageIndex++;
            }
            int vpPackageIndex = 0;
            while (true) {
                String vpPackageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_URL", productIndex, vpPackageIndex), null);
                if (vpPackageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage vpPackage = new SenaNeoOtaPackage();
                vpPackage.url = vpPackageUrl;
                vpPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_SIZE", productIndex, vpPackageIndex), 0);
                senaNeoSenaProduct.vpPackages.add(vpPackage);
                vpPackageIndex++;
            }
            int meshPackageIndex = 0;
            while (true) {
                String meshPackageUrl = sharedPreferences.getString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_URL", productIndex, meshPackageIndex), null);
                if (meshPackageUrl == null) {
                    break;
                }
                SenaNeoOtaPackage meshPackage = new SenaNeoOtaPackage();
                meshPackage.url = meshPackageUrl;
                meshPackage.size = sharedPreferences.getInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_SIZE", productIndex, meshPackageIndex), 0);
                senaNeoSenaProduct.meshPackages.add(meshPackage);
                meshPackageIndex++;
            }
            // The product key is a plain int. A missing key reads as 0 and does not depend on the
            // nested lists read above.
            senaNeoSenaProduct.productKey = sharedPreferences.getInt(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_KEY_KEY", productIndex), 0);
            this.senaProducts.add(senaNeoSenaProduct);
            productIndex++;
        }
    }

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
            // The preferences file is named after the app_name string resource, and every field
            // of this class goes into that one file.
            SharedPreferences.Editor ed = this.context.getSharedPreferences(this.context.getText(R.string.app_name).toString(), Context.MODE_PRIVATE).edit();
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
            // A null URL passed to putString removes the key instead of storing a value.
            ed.putString(KEY_TU_URL, this.tuUrl);
            ed.putString(KEY_PP_URL, this.ppUrl);
            ed.putString(KEY_PROFILE_URL, this.profileUrl);
            ed.putString(KEY_WA_URL, this.waUrl);
            ed.putString(KEY_WC_URL, this.wcUrl);
            ed.putString(KEY_WDS_URL, this.wdsUrl);
            ed.putString(KEY_WIM_URL, this.wimUrl);
            ed.putString(KEY_WST_URL, this.wstUrl);
            ed.putString(KEY_SUPPORT_URL, this.supportUrl);
            ed.putString(KEY_FORUM_URL, this.forumUrl);
            ed.putString(KEY_SIP_URL, this.sipUrl);
            int deviceCount = this.aliasDevices.size();
            for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
                // Indices are padded to two digits, so device 3 becomes
                // "KeyAliasBluetoothDeviceDeviceBDAddress03". Index 100 or above gets three digits
                // and still works for a single index.
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceBDAddress", deviceIndex), this.aliasDevices.get(deviceIndex).deviceBDAddress);
                // The stored name comes from the alias lookup with false as its second argument,
                // not straight from a device field.
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceName", deviceIndex), getBluetoothDeviceNameIncludingAlias(this.aliasDevices.get(deviceIndex), false));
                ed.putInt(String.format("%s%02d", "KeyAliasBluetoothDeviceGroupInformation", deviceIndex), this.aliasDevices.get(deviceIndex).groupInformation);
                ed.putString(String.format("%s%02d", "KeyAliasBluetoothDeviceDeviceAlias", deviceIndex), this.aliasDevices.get(deviceIndex).deviceAlias);
            }
            int dialCount = this.aliasSpeedDials.size();
            for (int dialIndex = 0; dialIndex < dialCount; dialIndex++) {
                ed.putString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_NAME, dialIndex), this.aliasSpeedDials.get(dialIndex).name);
                ed.putString(String.format("%s%02d", SenaNeoSpeedDial.KEY_SPEED_DIAL_PHONE_NUMBER, dialIndex), this.aliasSpeedDials.get(dialIndex).phoneNumber);
            }
            int keyCount = this.productKeys.size();
            for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
                ed.putString(String.format("%s%02d", "KEY_PRODUCT_KEY_ID", keyIndex), this.productKeys.get(keyIndex).id);
                ed.putInt(String.format("%s%02d", "KEY_PRODUCT_KEY_USER_PS_KEY", keyIndex), this.productKeys.get(keyIndex).userPSKey);
                ed.putInt(String.format("%s%02d", "KEY_PRODUCT_KEY_VALUE_LENGTH", keyIndex), this.productKeys.get(keyIndex).valueLength);
            }
            int menuCount = this.menus.size();
            for (int menuIndex = 0; menuIndex < menuCount; menuIndex++) {
                ed.putString(String.format("%s%02d", "KeyMenuID", menuIndex), this.menus.get(menuIndex).id);
                ed.putString(String.format("%s%02d", "KeyMenuName", menuIndex), this.menus.get(menuIndex).name);
                ed.putString(String.format("%s%02d", "KeyMenuShortName", menuIndex), this.menus.get(menuIndex).shortName);
                ed.putString(String.format("%s%02d", "KeyMenuIconURL", menuIndex), this.menus.get(menuIndex).iconURL);
                ed.putString(String.format("%s%02d", "KeyMenuIconPressedURL", menuIndex), this.menus.get(menuIndex).iconPressedURL);
                ed.putInt(String.format("%s%02d", "KeyMenuType", menuIndex), this.menus.get(menuIndex).type);
                ed.putInt(String.format("%s%02d", "KeyMenuNeedBluetoothConnection", menuIndex), this.menus.get(menuIndex).needBluetoothConnection);
            }
            int seriesCount = this.senaSerieses.size();
            for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_SERIES_ID", seriesIndex), this.senaSerieses.get(seriesIndex).id);
                ed.putString(String.format("%s%02d", "KEY_SENA_SERIES_NAME", seriesIndex), this.senaSerieses.get(seriesIndex).name);
                ed.putInt(String.format("%s%02d", "KEY_SENA_SERIES_SHOW", seriesIndex), this.senaSerieses.get(seriesIndex).show);
            }
            int productCount = this.senaProducts.size();
            for (int productIndex = 0; productIndex < productCount; productIndex++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_ID", productIndex), this.senaProducts.get(productIndex).productID);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME", productIndex), this.senaProducts.get(productIndex).productName);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_NAME_GUIDE", productIndex), this.senaProducts.get(productIndex).productNameGuide);
                // Each product must carry non-null latestVersion, latestVPVersion and
                // latestMeshVersion objects, or the save stops here.
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MAJOR", productIndex), this.senaProducts.get(productIndex).latestVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_MINOR", productIndex), this.senaProducts.get(productIndex).latestVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY_TYPE", productIndex), this.senaProducts.get(productIndex).latestVersion.versionSecondaryType);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VERSION_SECONDARY", productIndex), this.senaProducts.get(productIndex).latestVersion.versionSecondary);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MAJOR", productIndex), this.senaProducts.get(productIndex).latestVPVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_VP_VERSION_MINOR", productIndex), this.senaProducts.get(productIndex).latestVPVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MAJOR", productIndex), this.senaProducts.get(productIndex).latestMeshVersion.versionMajor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_LATEST_MESH_VERSION_MINOR", productIndex), this.senaProducts.get(productIndex).latestMeshVersion.versionMinor);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_GROUP_ABLE", productIndex), this.senaProducts.get(productIndex).groupable);
                ed.putString(String.format("%s%02d", "KEY_SENA_PRODUCT_SERIES", productIndex), this.senaProducts.get(productIndex).series);
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_SHOW", productIndex), this.senaProducts.get(productIndex).show);
                int idCount = this.senaProducts.get(productIndex).productIDs.size();
                for (int idIndex = 0; idIndex < idCount; idIndex++) {
                    // Nested indices are concatenated without a separator, so product 1 with entry
                    // 12 gives "KEY_SENA_PRODUCT_PRODUCT_ID_ID0112". Keys stay unique only while
                    // every index is below 100; product 112 with entry 3 and product 11 with entry
                    // 203 would both give "11203".
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_PRODUCT_ID_ID", productIndex, idIndex), this.senaProducts.get(productIndex).productIDs.get(idIndex));
                }
                int productMenuCount = this.senaProducts.get(productIndex).productMenus.size();
                for (int productMenuIndex = 0; productMenuIndex < productMenuCount; productMenuIndex++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_ID", productIndex, productMenuIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).id);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_TYPE", productIndex, productMenuIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).type);
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_URL", productIndex, productMenuIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).url);
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_PRODUCT_MENU_SIZE", productIndex, productMenuIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).size);
                    int urlCount = this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.size();
                    for (int urlIndex = 0; urlIndex < urlCount; urlIndex++) {
                        // Three indices here, product, menu and URL entry, so product 0, menu 2,
                        // entry 1 gives "KeySenaDeviceMenuURL000201". The same below-100 rule
                        // applies to each index.
                        ed.putString(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURL", productIndex, productMenuIndex, urlIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.get(urlIndex).deviceMenuURL);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMajor", productIndex, productMenuIndex, urlIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.get(urlIndex).deviceMenuVersion.versionMajor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionMinor", productIndex, productMenuIndex, urlIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.get(urlIndex).deviceMenuVersion.versionMinor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondaryType", productIndex, productMenuIndex, urlIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.get(urlIndex).deviceMenuVersion.versionSecondaryType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuURLVersionSecondary", productIndex, productMenuIndex, urlIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).urls.get(urlIndex).deviceMenuVersion.versionSecondary);
                    }
                    int typeCount = this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.size();
                    for (int typeIndex = 0; typeIndex < typeCount; typeIndex++) {
                        // Types are indexed separately from URLs, so a menu may hold different
                        // numbers of each. Each list restarts at 00.
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuType", productIndex, productMenuIndex, typeIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.get(typeIndex).deviceMenuType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMajor", productIndex, productMenuIndex, typeIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.get(typeIndex).deviceMenuVersion.versionMajor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionMinor", productIndex, productMenuIndex, typeIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.get(typeIndex).deviceMenuVersion.versionMinor);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondaryType", productIndex, productMenuIndex, typeIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.get(typeIndex).deviceMenuVersion.versionSecondaryType);
                        ed.putInt(String.format("%s%02d%02d%02d", "KeySenaDeviceMenuTypeVersionSecondary", productIndex, productMenuIndex, typeIndex), this.senaProducts.get(productIndex).productMenus.get(productMenuIndex).types.get(typeIndex).deviceMenuVersion.versionSecondary);
                    }
                }
                int languagesCount = this.senaProducts.get(productIndex).otaLanguages.size();
                for (int languagesIndex = 0; languagesIndex < languagesCount; languagesIndex++) {
                    // The version is stored once per OTA language group, and the language entries
                    // of that group sit under a third index.
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MAJOR", productIndex, languagesIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).deviceMenuVersion.versionMajor);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_MINOR", productIndex, languagesIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).deviceMenuVersion.versionMinor);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY_TYPE", productIndex, languagesIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).deviceMenuVersion.versionSecondaryType);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGES_VERSION_SECONDARY", productIndex, languagesIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).deviceMenuVersion.versionSecondary);
                    int languageCount = this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).otaLanguages.size();
                    for (int languageIndex = 0; languageIndex < languageCount; languageIndex++) {
                        ed.putString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_ID", productIndex, languagesIndex, languageIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).otaLanguages.get(languageIndex).id);
                        ed.putString(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_NAME", productIndex, languagesIndex, languageIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).otaLanguages.get(languageIndex).name);
                        ed.putInt(String.format("%s%02d%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_LANGUAGE_PACKAGE_INDEX", productIndex, languagesIndex, languageIndex), this.senaProducts.get(productIndex).otaLanguages.get(languagesIndex).otaLanguages.get(languageIndex).packageIdx);
                    }
                }
                int packageCount = this.senaProducts.get(productIndex).packages.size();
                for (int packageIndex = 0; packageIndex < packageCount; packageIndex++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_URL", productIndex, packageIndex), this.senaProducts.get(productIndex).packages.get(packageIndex).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_PACKAGE_SIZE", productIndex, packageIndex), this.senaProducts.get(productIndex).packages.get(packageIndex).size);
                }
                int vpPackageCount = this.senaProducts.get(productIndex).vpPackages.size();
                for (int vpPackageIndex = 0; vpPackageIndex < vpPackageCount; vpPackageIndex++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_URL", productIndex, vpPackageIndex), this.senaProducts.get(productIndex).vpPackages.get(vpPackageIndex).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_VP_PACKAGE_SIZE", productIndex, vpPackageIndex), this.senaProducts.get(productIndex).vpPackages.get(vpPackageIndex).size);
                }
                int meshPackageCount = this.senaProducts.get(productIndex).meshPackages.size();
                for (int meshPackageIndex = 0; meshPackageIndex < meshPackageCount; meshPackageIndex++) {
                    ed.putString(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_URL", productIndex, meshPackageIndex), this.senaProducts.get(productIndex).meshPackages.get(meshPackageIndex).url);
                    ed.putInt(String.format("%s%02d%02d", "KEY_SENA_DEVICE_MENU_OTA_MESH_PACKAGE_SIZE", productIndex, meshPackageIndex), this.senaProducts.get(productIndex).meshPackages.get(meshPackageIndex).size);
                }
                // Written after the nested lists but keyed only by the product index, so its
                // position in the loop does not affect the key.
                ed.putInt(String.format("%s%02d", "KEY_SENA_PRODUCT_PRODUCT_KEY_KEY", productIndex), this.senaProducts.get(productIndex).productKey);
            }
            // Only the first 30 saved Bluetooth devices are stored.
            int savedCount = this.smaiData.bluetoothDevicesSaved.size();
            if (savedCount > SenaNeoSMAIData.COUNT_BLUETOOTH_DEVICES_SAVED) {
                savedCount = SenaNeoSMAIData.COUNT_BLUETOOTH_DEVICES_SAVED;
            }
            for (int savedIndex = 0; savedIndex < savedCount; savedIndex++) {
                ed.putString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_BD", savedIndex), this.smaiData.bluetoothDevicesSaved.get(savedIndex).deviceBDAddress);
                ed.putString(String.format("%s%02d", "KEY_SENA_BLUETOOTH_DEVICE_NAME", savedIndex), this.smaiData.bluetoothDevicesSaved.get(savedIndex).deviceName);
            }
            // commit writes synchronously on the calling thread, so a large product tree makes
            // this call take longer.
            ed.commit();
        } catch (Exception e) {
        }
    }


    // Return -2 : no network, -1 : already up to date, 0 : loading failed, 1 : success
    public int readXML(int loadFrom, String data, String language) {
        {
            InputStream is = null;
            try {
                // loadFrom selects the source: 1 opens data as an asset path, 2 fetches data as a
                // URL.
                if (loadFrom == INDEX_XML_FROM_ASSETS) {
                    AssetManager am = context.getResources().getAssets();
                    is = am.open(data);
                }
                else if (loadFrom == INDEX_XML_FROM_WEB) {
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
                        return SNA_READ_XML_STOP;
                    }
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser  parser = factory.newPullParser();
                // A null encoding lets the parser take the encoding from the document itself.
                parser.setInput(is, null);
                
                int eventType = parser.getEventType();
                // newVersionXML stays 0 when the root tag has no date attribute. iMenu starts at
                // -1 until the first product menu is read.
                int iMenu = -1, newVersionXML = 0;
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

                    {
                        // Tag and attribute names come from string resources, so the expected XML
                        // vocabulary is defined there and not in this code.
                        if (name.equals(context.getResources().getString(R.string.xml_tag_sna))) {
                            for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                if (parser.getAttributeName(idx).equals(context.getResources().getString(R.string.xml_tag_sna_date))) {
                                    // A date value that is not an integer throws
                                    // NumberFormatException, and the call returns 0.
                                    newVersionXML = Integer.parseInt(parser.getAttributeValue(idx));
                                }
                            }

                            // This check is the cache test. The call returns -1 and leaves every
                            // field as it was only when the language matches the stored one and
                            // the stored version is at least the document's version. If the root
                            // tag has no date attribute, newVersionXML stays 0, so any stored
                            // version counts as up to date for the same language. The first call
                            // always gets past this check, because this.language starts out null.
                            if (language.equals(this.language) && versionXML >= newVersionXML) {
                                if (is != null) {
                                    is.close();
                                }
                                // Returning -1 leaves every field and list as it was.
                                return SNA_READ_XML_NOT_UPDATED;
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
                                wimUrl = null;
                                wstUrl = null;
                                supportUrl = null;
                                forumUrl = null;
                                sipUrl = null;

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
                        if (name.equals(context.getResources().getString(R.string.xml_tag_sna))) {
                            // The version and language are recorded only once the whole body is
                            // parsed, so a read that fails midway is not taken as up to date next
                            // time.
                            versionXML = newVersionXML;
                            this.language = language;
                        }
                        else if (name.equals(context.getResources().getString(R.string.xml_tag_product_key))) {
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
                return SNA_READ_XML_NOT_FOUND;
            }
        }

        // Each product is logged only after a complete, successful parse.
        for (SenaNeoSenaProduct product : senaProducts) {
            product.log();
        }

        // The call also returns 1 when the document had no root tag, in which case nothing was
        // cleared first.
        return SNA_READ_XML_UPDATED;
    }

    /**
     * Two protocol paths: SMAI fills the first category and notifies the handler, any other
     * protocol resets AT values and writes 0x0E. Any exception on either path falls back to
     * initializeAsDeviceNotSelected.
     */
    public void doAfterReadDeviceSettingCategories() {
        try {
            if (isSMAIProtocol()) {
                // Guards get(0) against an empty category list.
                if (deviceSettingCategories.size() > 0) {
                    SenaNeoDeviceSettingCategory category = this.deviceSettingCategories.get(0);
                    category.setItemsFromValues();
                }
                getData().setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED, true);
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
            } else {
                // Writes preferences only when the stored protocol value actually changes.
                if (latestProtocolBluetooth != PROTOCOL_BLUETOOTH_AT) {
                    latestProtocolBluetooth = PROTOCOL_BLUETOOTH_AT;
                    savePreferences();
                }
                atData.initializeFMRadioValues();
                atData.initializeSpeedDialValues();
                atData.threadConnect.write(0x0E);
            }
        } catch(Exception e) {
            initializeAsDeviceNotSelected();
        }
    }


    public void readSPMRecords() {

        // The file name is built from the app name resource, so a different app name reads a
        // different preferences file.
        String preferencesName = context.getText(R.string.app_name) + "PreferencesNameSPM";
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        int deviceIndex = 0;
        // Defaults to true when the flag was never saved.
        spmQuickGuideOpened = sharedPreferences.getBoolean("KeyQuickGuideOpened", true);

        // Records are stored under keys suffixed with a two-digit device index,
        // paired devices with an additional two-digit pairing index.
        while (true) {
            // Reading stops at the first missing address, so records after a gap in the indices
            // are never loaded. For example, device 3 uses "MyDeviceDeviceBDAddress03"; from 100
            // on, %02d gives three digits.
            String strDeviceBDAddress = sharedPreferences.getString(String.format("%s%02d","MyDeviceDeviceBDAddress", deviceIndex), null);
            if (strDeviceBDAddress == null) {
                break;
            }
            SenaNeoSPMRecord spmRecord = new SenaNeoSPMRecord();

            SenaNeoSPMDevice item = new SenaNeoSPMDevice();
            item.deviceBDAddress = strDeviceBDAddress;
            // Missing fields come back as null, and missing flags as false.
            String productCode = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductCode", deviceIndex), null);
            item.productCode = productCode;
            String strProductID = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductID", deviceIndex), null);
            item.productID = strProductID;
            String strProductName = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductName", deviceIndex), null);
            item.productName = strProductName;
            String strDeviceName = sharedPreferences.getString(String.format("%s%02d","MyDeviceDeviceName", deviceIndex), null);
            item.deviceName = strDeviceName;
            boolean BLE = sharedPreferences.getBoolean(String.format("%s%02d","MyDeviceBLE", deviceIndex), false);
            item.ble = BLE;
            boolean changed = sharedPreferences.getBoolean(String.format("%s%02d","MyDeviceChanged", deviceIndex), false);
            item.changed = changed;
            spmRecord.spmDevice = item;

            int pairingIndex = 0;
            while (true) {
                // Paired keys append the pairing index to the device index. For example, device 3,
                // pairing 2 uses "DeviceBDAddress0302".
                String strDeviceBDAddressPaired = sharedPreferences.getString(String.format("%s%02d%02d","DeviceBDAddress", deviceIndex, pairingIndex), null);
                if (strDeviceBDAddressPaired == null) {
                    break;
                }
                SenaNeoSPMDevice itemPairedDevice = new SenaNeoSPMDevice();
                itemPairedDevice.deviceBDAddress = strDeviceBDAddressPaired;
                String productCodePaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductCode", deviceIndex, pairingIndex), null);
                itemPairedDevice.productCode = productCodePaired;
                String strProductIDPaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductID", deviceIndex, pairingIndex), null);
                itemPairedDevice.productID = strProductIDPaired;
                String strProductNamePaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductName", deviceIndex, pairingIndex), null);
                itemPairedDevice.productName = strProductNamePaired;
                String strDeviceNamePaired = sharedPreferences.getString(String.format("%s%02d%02d","DeviceName", deviceIndex, pairingIndex), null);
                itemPairedDevice.deviceName = strDeviceNamePaired;
                boolean BLEPaired = sharedPreferences.getBoolean(String.format("%s%02d%02d","BLE", deviceIndex, pairingIndex), false);
                itemPairedDevice.ble = BLEPaired;
                boolean changedPaired = sharedPreferences.getBoolean(String.format("%s%02d%02d","Changed", deviceIndex, pairingIndex), false);
                itemPairedDevice.changed = changedPaired;
                spmRecord.pairingList.add(itemPairedDevice);

                pairingIndex++;
            }

            // Appends to whatever spmRecords already holds; this method never clears it.
            spmRecords.add(spmRecord);
            deviceIndex++;
        }
    }

    // Read device setting categories from data url
    public void readDeviceSettingCategories() {
        // Reading happens only while the category list is empty, so a parse that adds at least one
        // category is never repeated, while a failed or empty one is retried on the next call. The
        // operation, action and status lists are appended to and never cleared here, so a retry
        // adds to whatever an earlier attempt left in them.
        if(this.deviceSettingCategories.size() < 1) {
            // Report start to the progress handler
            SenaNeoSenaProduct product = this.senaProducts.get(this.indexSenaProduct);
            // Code 1001 marks the start and code 1003 marks the end. Both are sent whenever
            // reading is attempted, even if it fails, and neither is sent when the categories were
            // already loaded.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

            // Pick the last menu url whose version fits the connected device version
            this.menuURLIndexSelected = -1;
            // The device setting menu index is needed only while the URL is chosen, so the
            // caller's selection is saved here and put back after parsing. Any exit between here
            // and the restore, other than the caught exceptions, would leave the menu index
            // changed.
            int menuIndexSelectedSaved = this.menuIndexSelected;
            this.menuIndexSelected = getSenaDeviceMenuIndexSelectedWithId("deviceSetting");
            try {
                // The scan runs from the last URL entry to the first and stops at the first match,
                // so the entry with the highest index that fits wins. With entries whose versions
                // fit at indexes 0 and 2, index 2 is chosen. If nothing fits, the index stays -1.
                for (int i = (product.productMenus.get(this.menuIndexSelected).urls.size() - 1); i >= 0; i--) {
                    // An entry is taken when the compare result is zero or negative. A null device
                    // version or an out-of-range menu index throws inside this try, which leaves
                    // menuURLIndexSelected at -1, so the plain menu URL is used instead.
                    if (this.bluetoothDeviceVersion.compare(product.productMenus.get(this.menuIndexSelected).urls.get(i).deviceMenuVersion, true) <= 0) {
                        this.menuURLIndexSelected = i;
                        break;
                    }
                }
            } catch (Exception e) {}
            String url = null;
            String fileNameFromURL = null;
            try {
                // The value -1 means no versioned entry was chosen, so the menu's own URL is the
                // fallback. If the menu index is out of range, this get throws as well, url stays
                // null, and parsing is skipped, but the restore and the end report still run.
                if (this.menuURLIndexSelected == -1) {
                    url = product.productMenus.get(this.menuIndexSelected).url;
                } else if (this.menuURLIndexSelected < product.productMenus.get(this.menuIndexSelected).urls.size()) {
                    url = product.productMenus.get(this.menuIndexSelected).urls.get(this.menuURLIndexSelected).deviceMenuURL;
                }
            } catch (Exception e) {
                url = null;
            }

            // Save device setting categories to xml file as file name extracted from download url
            if(url != null) {
                // The cached file is named after the URL, so a new URL leads to a new download.
                // The same URL always reuses the file already on disk, whatever it contains.
                fileNameFromURL = SenaNeoData.getFileNameFromURL(url);
                // A download is attempted only when no file of that name exists. Source 1 is tried
                // first, and source 2 only if the first call returns false.
                if(!this.existFileWithName(fileNameFromURL, STORAGE_EXTERNAL)) {
                    if (!this.createFileFrom(1, url, STORAGE_EXTERNAL)) {
                        this.createFileFrom(2, url, STORAGE_EXTERNAL);
                    }
                }

                try {
                    // Check existing device setting categories xml file
                    if (!this.existFileWithName(fileNameFromURL, STORAGE_EXTERNAL)) {
                        throw new Exception("Device Setting Exception");
                    }

                    // Read downloaded device setting and save to members
                    File fileNeoDeviceCategories = new File(this.getContext().getExternalFilesDir(null), fileNameFromURL);
                    XmlPullParserFactory factoryXML = XmlPullParserFactory.newInstance();
                    XmlPullParser parserXML = factoryXML.newPullParser();
                    FileInputStream stream = new FileInputStream(fileNeoDeviceCategories);
                    InputStreamReader reader = new InputStreamReader(stream);
                    parserXML.setInput(reader);
                    SenaNeoDeviceSettingOperation deviceSettingOperation = null;
                    SenaNeoDeviceSettingAction deviceSettingAction = null;
                    SenaNeoDeviceSettingItem deviceSettingItem = null;
                    SenaNeoDeviceSettingReferenceValues deviceSettingReferenceValues = null;
                    SenaNeoDeviceSettingReferenceValue deviceSettingReferenceValue = null;
                    SenaNeoDeviceSettingCategory deviceSettingCategory = null;
                    SenaNeoDeviceSettingValue deviceSettingValue = null;

                    // Start device setting xml parsing
                    int event = parserXML.getEventType();
                    String name;
                    // This loop builds one pending object per element kind. Each object is filled
                    // from the attributes of its start tag and attached to its parent only at the
                    // matching end tag, so the XML nesting decides where each object ends up. Text
                    // and other events are ignored.
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                // Read device setting xml by tag
                                name = parserXML.getName();
                                // Read operation
                                if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation))) {
                                    // Get operation info
                                    deviceSettingOperation = new SenaNeoDeviceSettingOperation();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_name))) {
                                            deviceSettingOperation.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            // Integer.parseInt throws on a missing number or
                                            // non-numeric text. That ends the whole parse in the
                                            // catch below, and everything already attached stays
                                            // in the lists.
                                            deviceSettingOperation.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingOperation.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingOperation.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_command))) {
                                            deviceSettingOperation.command = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_command_message))) {
                                            deviceSettingOperation.commandMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_ok))) {
                                            deviceSettingOperation.responseOK = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_ok_message))) {
                                            deviceSettingOperation.responseOKMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_error))) {
                                            deviceSettingOperation.responseError = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_response_error_message))) {
                                            deviceSettingOperation.responseErrorMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation_interval))) {
                                            deviceSettingOperation.interval = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Read action
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action))) {
                                    // Get action info
                                    deviceSettingAction = new SenaNeoDeviceSettingAction();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action_repeat))) {
                                            deviceSettingAction.repeat = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action_user_pskey))) {
                                            deviceSettingAction.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }

                                // Save category
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category))) {
                                    // Get category info
                                    deviceSettingCategory = new SenaNeoDeviceSettingCategory();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_name))) {
                                            deviceSettingCategory.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_type))) {
                                            deviceSettingCategory.type = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_icon_url_index))) {
                                            deviceSettingCategory.indexIconURL = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            deviceSettingCategory.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingCategory.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingCategory.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_constraint_type))) {
                                            deviceSettingCategory.constraintType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category status
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value))) || (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status)))) {
                                    // Get category status info
                                    deviceSettingValue = new SenaNeoDeviceSettingValue();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_user_pskey))) {
                                            deviceSettingValue.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_value_type))) {
                                            deviceSettingValue.valueType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value_value_length))) {
                                            deviceSettingValue.valueLength = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category item.
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state)))) {
                                    // Get category item info
                                    deviceSettingItem = new SenaNeoDeviceSettingItem();
                                    // The item_state tag gives type 1 and the item_operation tag
                                    // gives type 2. The item and state tags keep the type set by
                                    // the constructor.
                                    if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) {
                                        deviceSettingItem.type = 1;
                                    } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) {
                                        deviceSettingItem.type = 2;
                                    }
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_user_pskey))) {
                                            deviceSettingItem.userPSKey = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_user_pskey_type))) {
                                            deviceSettingItem.userPSKeyType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_start_index))) {
                                            deviceSettingItem.valueStartIndex = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_size))) {
                                            deviceSettingItem.valueSize = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_int_default_value))) {
                                            deviceSettingItem.intDefaultValue = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_string_default_value))) {
                                            deviceSettingItem.stringDefaultValue = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_min))) {
                                            deviceSettingItem.valueMin = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_max))) {
                                            deviceSettingItem.valueMax = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_step))) {
                                            deviceSettingItem.valueStep = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression))) {
                                            deviceSettingItem.regularExpression = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression_type))) {
                                            deviceSettingItem.regularExpressionType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_regular_expression_message))) {
                                            deviceSettingItem.regularExpressionMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_name))) {
                                            deviceSettingItem.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_description))) {
                                            deviceSettingItem.description = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message))) {
                                            deviceSettingItem.changeMessage = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_on))) {
                                            deviceSettingItem.changeMessageOn = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_2))) {
                                            deviceSettingItem.changeMessage2 = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_change_message_on_2))) {
                                            deviceSettingItem.changeMessageOn2 = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_iteration))) {
                                            deviceSettingItem.iteration = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_unit))) {
                                            deviceSettingItem.unit = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_type))) {
                                            deviceSettingItem.viewType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_alignment))) {
                                            deviceSettingItem.viewAlignment = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_width_main))) {
                                            deviceSettingItem.viewWidthMain = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_width_unit))) {
                                            deviceSettingItem.viewWidthUnit = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_view_background))) {
                                            deviceSettingItem.viewBackground = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_keyboard_type))) {
                                            deviceSettingItem.keyboardType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).startsWith(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_child))) {
                                            deviceSettingItem.children.add(Integer.valueOf(parserXML.getAttributeValue(i)));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_value_by_children))) {
                                            deviceSettingItem.valueByChildren = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_set_value_children))) {
                                            deviceSettingItem.setValueChildren = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_parent))) {
                                            deviceSettingItem.parentIndex = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).startsWith(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_auto_set))) {
                                            deviceSettingItem.autoSets.add(new SenaNeoDeviceSettingItemAutoSet(parserXML.getAttributeValue(i)));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_basis_unmatched))) {
                                            deviceSettingItem.basisUnmatched = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_constraint))) {
                                            deviceSettingItem.constraint.constraint = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            deviceSettingItem.constraint.condition = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_message))) {
                                            deviceSettingItem.constraint.message = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_constraint_type))) {
                                            deviceSettingItem.constraintType = Integer.parseInt(parserXML.getAttributeValue(i));
                                        }
                                    }
                                // Save category item reference values infos for state item
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_values))) {
                                    // A new reference-values group replaces any pending one. The
                                    // group is attached to the current item only at its end tag.
                                    deviceSettingReferenceValues = new SenaNeoDeviceSettingReferenceValues();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_constraint_condition))) {
                                            // The constraint flag is set to 1 only when a
                                            // condition attribute is present. Otherwise it keeps
                                            // the value from the constructor.
                                            deviceSettingReferenceValues.constraint.constraint = 1;
                                            deviceSettingReferenceValues.constraint.condition = parserXML.getAttributeValue(i);
                                        }
                                    }
                                // Save category item reference info for state item
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value)) || name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state_value)))) {
                                    deviceSettingReferenceValue = new SenaNeoDeviceSettingReferenceValue();
                                    for (int i = 0; i < parserXML.getAttributeCount(); i++) {
                                        if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_int_value))) {
                                            deviceSettingReferenceValue.intValue = Integer.parseInt(parserXML.getAttributeValue(i));
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_string_value))) {
                                            deviceSettingReferenceValue.stringValue = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_name))) {
                                            deviceSettingReferenceValue.name = parserXML.getAttributeValue(i);
                                        } else if (parserXML.getAttributeName(i).equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value_description))) {
                                            deviceSettingReferenceValue.description = parserXML.getAttributeValue(i);
                                        }
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                name = parserXML.getName();
                                // Save operation
                                if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_operation))) {
                                    // The null check ignores an end tag whose start tag created no
                                    // object. Clearing the reference afterwards keeps one object
                                    // from being added twice.
                                    if (deviceSettingOperation != null) {
                                        this.deviceSettingOperations.add(deviceSettingOperation);
                                        deviceSettingOperation = null;
                                    }
                                // Save action
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_action))) {
                                    if (deviceSettingAction != null) {
                                        this.deviceSettingActions.add(deviceSettingAction);
                                        deviceSettingAction = null;
                                    }
                                // Save category
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category))) {
                                    if (deviceSettingCategory != null) {
                                        this.deviceSettingCategories.add(deviceSettingCategory);
                                        deviceSettingCategory = null;
                                    }
                                // Save category status info
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_value))) || (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status)))) {
                                    // The status tag sends values to the shared status category.
                                    // The value tag sends them to the category still open, so a
                                    // value tag must sit inside a category element. Otherwise
                                    // deviceSettingCategory is null here and the parse stops in
                                    // the catch.
                                    if (deviceSettingValue != null) {
                                        if(name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_status))) {
                                            this.deviceSettingCategoryStatus.values.add(deviceSettingValue);
                                        } else {
                                            // After a category's end tag, deviceSettingCategory is
                                            // null. This line therefore depends on the value tag
                                            // being nested within its category.
                                            deviceSettingCategory.values.add(deviceSettingValue);
                                        }
                                        deviceSettingValue = null;
                                    }
                                // Save category item
                                } else if ((name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_state))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_operation))) ||
                                        (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state)))) {
                                    if (deviceSettingItem != null) {
                                        // The state tag attaches items to the status category and
                                        // sets the back link to it. The other item tags attach to
                                        // the open category, which must exist for the same reason
                                        // as value tags.
                                        if(name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state))) {
                                            deviceSettingItem.category = this.deviceSettingCategoryStatus;
                                            this.deviceSettingCategoryStatus.items.add(deviceSettingItem);
                                        } else {
                                            deviceSettingItem.category = deviceSettingCategory;
                                            deviceSettingCategory.items.add(deviceSettingItem);
                                        }
                                        // The item is cleared at its end tag, so its
                                        // reference-values and state_value children must appear
                                        // inside it. After this point, deviceSettingItem is null
                                        // and adding to it throws.
                                        deviceSettingItem = null;
                                    }
                                // Save category item reference values infos
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_values))) {
                                    if (deviceSettingReferenceValues != null) {
                                        // The group is attached to the item that is still open,
                                        // which is why reference_values must be nested inside an
                                        // item tag.
                                        deviceSettingItem.referenceValuesConstraint.add(deviceSettingReferenceValues);
                                        deviceSettingReferenceValues = null;
                                    }
                                // Save category item reference value info
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_category_item_reference_value))) {
                                    // A reference value is added only while a group is open; one
                                    // outside any group is dropped. It is not cleared here,
                                    // because the next reference_value start tag replaces it.
                                    if (deviceSettingReferenceValues != null) {
                                        deviceSettingReferenceValues.referenceValues.add(deviceSettingReferenceValue);
                                    }
                                // Save state value info
                                } else if (name.equals(this.getContext().getResources().getString(R.string.xml_tag_device_setting_state_value))) {
                                    // A state value is cleared after it is attached, so a repeated
                                    // end tag cannot add it twice.
                                    if (deviceSettingReferenceValue != null) {
                                        deviceSettingItem.referenceValues.add(deviceSettingReferenceValue);
                                        deviceSettingReferenceValue = null;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // next() advances to the following event, so the loop ends once
                        // END_DOCUMENT is reached.
                        event = parserXML.next();
                    }

                    // Release resources
                    reader.close();

                } catch (Exception e) {
                }
            }

            // Restore menu index and report end to the progress handler
            this.menuIndexSelected = menuIndexSelectedSaved;
            // This runs on every path that got past the empty check, including failed downloads
            // and aborted parses, so it must cope with partially filled or empty lists.
            this.doAfterReadDeviceSettingCategories();
            // This end report pairs with the 1001 start report above. It is sent after the menu
            // index has been restored.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }


    public void saveSPMRecords() {
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getText(R.string.app_name).toString() + "PreferencesNameSPM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Clearing first keeps keys of records removed since the last save from being read
            // back. If any exception is thrown, commit is never reached and nothing is written.
            editor.clear();
            int recordCount = spmRecords.size();
            editor.putBoolean("KeyQuickGuideOpened", spmQuickGuideOpened);
            for (int i = 0; i < recordCount; i++) {
                SenaNeoSPMRecord record = spmRecords.get(i);
                SenaNeoSPMDevice spmDevice = record.spmDevice;
                // Keys carry the record index as two digits, e.g. "MyDeviceProductCode03"; pairing
                // keys add the pairing index, e.g. "ProductName0302". The fixed width holds only
                // for indices below 100.
                String key = String.format("%s%02d", "MyDeviceDeviceBDAddress", i);
                editor.putString(key, spmDevice.deviceBDAddress);
                // Null fields of the record's own device are skipped. Pairing entries below are
                // written even when null, and Android treats a null putString as removal of that
                // key.
                if (spmDevice.productCode != null) {
                    key = String.format("%s%02d", "MyDeviceProductCode", i);
                    editor.putString(key, spmDevice.productCode);
                }
                if (spmDevice.productID != null) {
                    key = String.format("%s%02d", "MyDeviceProductID", i);
                    editor.putString(key, spmDevice.productID);
                }
                if (spmDevice.productName != null) {
                    key = String.format("%s%02d", "MyDeviceProductName", i);
                    editor.putString(key, spmDevice.productName);
                }
                if (spmDevice.deviceName != null) {
                    key = String.format("%s%02d", "MyDeviceDeviceName", i);
                    editor.putString(key, spmDevice.deviceName);
                }
                key = String.format("%s%02d", "MyDeviceBLE", i);
                editor.putBoolean(key, spmDevice.ble);
                key = String.format("%s%02d", "MyDeviceChanged", i);
                editor.putBoolean(key, spmDevice.changed);
                int pairingCount = record.pairingList.size();
                for (int j = 0; j < pairingCount; j++) {
                    SenaNeoSPMDevice spm = record.pairingList.get(j);
                    String keyPrefix = "DeviceBDAddress";
                    // One key per field, suffixed with the record index then the pairing index.
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putString(key, spm.deviceBDAddress);
                    keyPrefix = "ProductCode";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putString(key, spm.productCode);
                    keyPrefix = "ProductID";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putString(key, spm.productID);
                    keyPrefix = "ProductName";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putString(key, spm.productName);
                    keyPrefix = "DeviceName";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putString(key, spm.deviceName);
                    keyPrefix = "BLE";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putBoolean(key, spm.ble);
                    keyPrefix = "Changed";
                    key = String.format("%s%02d%02d", keyPrefix, i, j);
                    editor.putBoolean(key, spm.changed);
                }
            }
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Throws ClassCastException if the context passed to initialize does not implement
     * InterfaceForActivity.
     */
    public InterfaceForActivity getInterfaceForActivity() {
        return (InterfaceForActivity) context;
    }

    public void initialize(Context _context) {
        context = _context;
        progressStatus = PROGRESS_STATUS_NONE;
        versionXML = 0;
        language = context.getResources().getString(R.string.xml_file_name_language);
        protocolBluetoothAutoConnect = PROTOCOL_BLUETOOTH_SMAI;
        latestProtocolBluetooth = PROTOCOL_BLUETOOTH_SMAI;

        if (productKeys == null) {
            productKeys = new ArrayList<SenaNeoProductKey>();
        }
        productKeys.clear();
        if (menus == null) {
            menus = new ArrayList<SenaNeoMenu>();
        }
        menus.clear();
        if (senaSerieses == null) {
            senaSerieses = new ArrayList<SenaNeoSenaSeries>();
        }
        senaSerieses.clear();
        if (senaProducts == null) {
            senaProducts = new ArrayList<SenaNeoSenaProduct>();
        }
        senaProducts.clear();
        // Unlike the lists around it, spmRecords is not cleared, so records already loaded persist
        // across initialize calls.
        if (spmRecords == null) {
            spmRecords = new ArrayList<SenaNeoSPMRecord>();
        }
        if (aliasDevices == null) {
            aliasDevices = new ArrayList<SenaNeoAliasBluetoothDevice>();
        }
        aliasDevices.clear();
        if (aliasSpeedDials == null) {
            aliasSpeedDials = new ArrayList<SenaNeoSpeedDial>();
        }
        aliasSpeedDials.clear();
        bluetoothDeviceEdits = new SenaNeoBluetoothDevice();
        if (bluetoothDeviceAliasEdits == null) {
            bluetoothDeviceAliasEdits = new ArrayList<SenaNeoAliasBluetoothDevice>();
        }
        bluetoothDeviceAliasEdits.clear();
        preconnectedDevices = new ArrayList<SenaNeoBluetoothDevice>();
        connectedDeviceBDAddresses = new ArrayList<String>();
        lawAgreedDeviceBDAddresses = new ArrayList<String>();
        alexaShowedDeviceBDAddresses = new ArrayList<String>();
        smaiData = new SenaNeoSMAIData();
        atData = new SenaNeoATData();
        handler = SenaNeoHandler.getSenaNeoHandler();
        progressHandler = SenaNeoProgressHandler.getSenaNeoHandler();
        // -1 marks no category or item selected.
        indexDeviceSettingCategory = -1;
        indexDeviceSettingItem = -1;
        spmDeviceScanned = new SenaNeoSPMDevice();
        meshStationScanned = new SenaNeoBluetoothDevice();
        // Remember the last real device address before bluetoothDevice is replaced below, so it
        // survives re-initialization.
        if (bluetoothDevice != null) {
            if (bluetoothDevice.deviceBDAddress != null && !bluetoothDevice.isEmpty()) {
                preConnectedDeviceBDAddress = bluetoothDevice.deviceBDAddress;
            }
        }
        bluetoothDevice = new SenaNeoBluetoothDevice();
        bluetoothDeviceVersion = new SenaNeoSenaDeviceVersion();
        vpVersion = new SenaNeoSimpleVersion();
        meshVersion = new SenaNeoSimpleVersion();
        deviceSettingCategoryStatus = new SenaNeoDeviceSettingCategory();
        deviceSettingOperations = new ArrayList<SenaNeoDeviceSettingOperation>();
        deviceSettingActions = new ArrayList<SenaNeoDeviceSettingAction>();
        deviceSettingCategories = new ArrayList<SenaNeoDeviceSettingCategory>();

        if (mySpinHomeMenu == null) {
            mySpinHomeMenu = new ArrayList<Integer>();
        }
        mySpinHomeMenu.clear();
        if (avsConnectedDevices == null) {
            avsConnectedDevices = new ArrayList<String>();
        }
        avsConnectedDevices.clear();
        avsAvailableCountry = false;
        // Default country list as a JSON object with a "countries" array of ISO country codes.
        avsAvailableCountries = "{\"countries\":[\"US\",\"GB\",\"IE\",\"CA\",\"DE\",\"AT\",\"IN\",\"JP\",\"AU\",\"NZ\",\"FR\",\"ES\",\"IT\",\"MX\",\"BR\"]}";
        if (otaSupportedDevices == null) {
            otaSupportedDevices = new ArrayList<String>();
        }
        otaSupportedDevices.clear();
        bluetoothAdapter = null;
        threadMaster = null;
        threadReadXMLWeb = null;
        openedSetupNewDevice = false;

        indexSpeedDial = -1;

        waSSID = "";
        waAutoUpdate = true;
        waLanguage = 0;
        // waLanguageName and waLanguageCode are parallel, 11 entries each, matched by index;
        // waLanguage starts at 0, the "en" entry.
        waLanguageName = new String[SenaNeoSMAIData.COUNT_HEADSET_LANGUAGE_EN_STRING];
        waLanguageName[0] = context.getResources().getString(R.string.headset_language_en_value_0);
        waLanguageName[1] = context.getResources().getString(R.string.headset_language_en_value_1);
        waLanguageName[2] = context.getResources().getString(R.string.headset_language_en_value_2);
        waLanguageName[3] = context.getResources().getString(R.string.headset_language_en_value_3);
        waLanguageName[4] = context.getResources().getString(R.string.headset_language_en_value_4);
        waLanguageName[5] = context.getResources().getString(R.string.headset_language_en_value_5);
        waLanguageName[6] = context.getResources().getString(R.string.headset_language_en_value_6);
        waLanguageName[7] = context.getResources().getString(R.string.headset_language_en_value_7);
        waLanguageName[8] = context.getResources().getString(R.string.headset_language_en_value_8);
        waLanguageName[9] = context.getResources().getString(R.string.headset_language_en_value_9);
        waLanguageName[10] = context.getResources().getString(R.string.headset_language_en_value_10);
        waLanguageCode = new String[SenaNeoSMAIData.COUNT_HEADSET_LANGUAGE_EN_STRING];
        waLanguageCode[0] = "en";
        waLanguageCode[1] = "fr";
        waLanguageCode[2] = "es";
        waLanguageCode[3] = "it";
        waLanguageCode[4] = "de";
        waLanguageCode[5] = "nl";
        waLanguageCode[6] = "ru";
        waLanguageCode[7] = "zh";
        waLanguageCode[8] = "ko";
        waLanguageCode[9] = "ja";
        waLanguageCode[10] = "fi";
        scannedAPs = new ArrayList<SenaNeoAP>();
        waWifiModes = new ArrayList<SenaNeoWAWifiMode>();
        waTypeUpdateBT = WA_TYPE_NONE;
        hsProductIDUpdateBT = null;
        waTypeUpdateWA = WA_TYPE_NONE;
        touchSoundOnResume = 0;

        if (SunRiseSet.locationManager == null) {
            SunRiseSet.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            // getLastKnownLocation throws SecurityException without location permission; the catch
            // swallows it. In that case locationUpdatesEnabled is not reset. With no known
            // location, earlier latitude and longitude stay as they were.
            Location location = SunRiseSet.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                SunRiseSet.latitude = latitude;

                double longitude = location.getLongitude();
                SunRiseSet.longitude = -longitude;

            }
            SunRiseSet.locationUpdatesEnabled = false;
        } catch (Exception e) {
        }
        // Must run last: it uses smaiData, atData, bluetoothDevice, the version objects and the
        // setting lists created above.
        initializeAsDeviceNotSelected();
    }

    /**
     * Nine mesh station slots are allocated on first use and only re-initialized afterwards.
     * initializeAsDeviceNotSelected nulls the array, so the next call allocates fresh objects.
     */
    public void initializeMeshStationDevices() {
        if (meshStationDevices == null) {
            meshStationDevices = new SenaNeoBluetoothDevice[SenaNeoSMAIData.COUNT_MESH_STATION_ADDRESSES];
            for (int i = 0; i < SenaNeoSMAIData.COUNT_MESH_STATION_ADDRESSES; i++) {
                meshStationDevices[i] = new SenaNeoBluetoothDevice();
            }
        }
        for (int i = 0; i < SenaNeoSMAIData.COUNT_MESH_STATION_ADDRESSES; i++) {
            meshStationDevices[i].initialize();
        }
    }

    public void initializeAsDeviceNotSelected() {
        // Capture the address before bluetoothDevice.initialize() below wipes it.
        if (bluetoothDevice != null) {
            if (bluetoothDevice.deviceBDAddress != null && !bluetoothDevice.isEmpty()) {
                preConnectedDeviceBDAddress = bluetoothDevice.deviceBDAddress;
            }
        }
        // Stop connections and OTA before resetting state, so running work does not see half-reset
        // fields.
        stopBluetooth();
        smaiData.stopOTA();
        initializeAsBluetoothNotConnected();
        bluetoothAutoConnectStatus = BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED;
        // Old equals current after reset, so no status change is seen from the reset itself.
        bluetoothAutoConnectStatusOld = bluetoothAutoConnectStatus;
        indexPreconnectedDevice = -1;
        bluetoothStatus = BLUETOOTH_STATUS_NOT_CONNECTED;
        bluetoothStatusOld = bluetoothStatus;
        musicSharingProgressStatus = false;
        bluetoothDevice.initialize();
        bluetoothDeviceInfoFMRadio = true;
        bluetoothDeviceInfoAccelerationSensor = true;
        bluetoothDeviceReadOnly = false;
        bluetoothDeviceVersion.initialize();
        unitLanguageType = 0;
        destUnitLanguageType = 0;
        vpVersion.initialize();
        meshVersion.initialize();
        meshStationDevices = null;
        deviceSettingCategoryStatus.initialize();
        deviceSettingOperations.clear();
        deviceSettingActions.clear();
        deviceSettingCategories.clear();
        mySpinHomeMenu.clear();
        intercomMode = INTERCOM_MODE_MESH;
        audioMode = AUDIO_MODE_MUSIC;
    }

    public void initializeAsBluetoothNotConnected() {
        openSetDeviceName = false;
        preconnectedDevices.clear();
        smaiData.initializeAsBluetoothNotConnected();
        atData.initializeAsBluetoothNotConnected();
    }

    /**
     * Returns true if atData reports a stop or a master thread was cancelled. The thread reference
     * is dropped so doMaster starts a new one.
     */
    public boolean stopBluetooth() {
        boolean result = false;
        smaiData.stopBluetooth();
        result = atData.stopBluetooth();
        if (threadMaster != null) {
            threadMaster.m_call_again = 0;
            threadMaster.cancel();
            threadMaster = null;
            result = true;
        }
        return result;
    }

    public static boolean getVersionFromString(SenaNeoSenaDeviceVersion version, String s) {
        if (s == null) {
            return false;
        }
        if (s.length() < 1) {
            return false;
        }
        String _s = new String(s);
        if (_s.length() < 1) {
            return false;
        }
        // Accepts "v1.2" as 1.2, type 0, secondary 0; "1.2rc3" as type 1, secondary 3; "1.2.3" as
        // type 2, secondary 3. "rc" is looked for before a second dot, so "1.2.3rc4" fails because
        // the minor part "2.3" does not parse.
        if (_s.charAt(0) == 'v' || _s.charAt(0) == 'V') {
            _s = _s.substring(1);
        }
        if (_s.length() < 3) {
            return false;
        }
        int index = _s.indexOf('.');
        if (index == -1) {
            return false;
        }
        String sMajor = _s.substring(0, index);
        String sMinor = _s.substring(index + 1);
        String sSecondary;
        // secondary type: 0 no secondary part, 1 "rc" suffix, 2 dotted secondary part
        int versionSecondaryType = 2;
        index = sMinor.indexOf("rc");
        if (index == -1) {
            index = sMinor.indexOf('.');
            if (index == -1) {
                sSecondary = "0";
                versionSecondaryType = 0;
            } else {
                sSecondary = sMinor.substring(index + 1);
                sMinor = sMinor.substring(0, index);
            }
        } else {
            sSecondary = sMinor.substring(index + 2);
            sMinor = sMinor.substring(0, index);
            versionSecondaryType = 1;
        }
        int versionMajor, versionMinor, versionSecondary;
        try {
            versionMajor = Integer.parseInt(sMajor);
            versionMinor = Integer.parseInt(sMinor);
            versionSecondary = Integer.parseInt(sSecondary);
        } catch (Exception e) {
            return false;
        }
        // Fields are written only after all three parts parse, so a false return leaves the
        // version object unchanged.
        version.versionMajor = versionMajor;
        version.versionMinor = versionMinor;
        version.versionSecondaryType = versionSecondaryType;
        version.versionSecondary = versionSecondary;
        return true;
    }

    public static boolean getVersionFromHexString(SenaNeoSenaDeviceVersion version, String s) {
        if (s == null) {
            return false;
        }
        // Expects exactly 8 hex digits: the first 4 hold major*10+minor, then 2 for the secondary
        // type and 2 for the secondary number. For example "00150102" gives 0x15 = 21, so 2.1,
        // type 1, secondary 2. The minor part is therefore one decimal digit.
        if (s.length() != 8) {
            return false;
        }
        int versionMajor, versionMinor, versionSecondaryType, versionSecondary;
        try {
            versionMajor = Integer.parseInt(s.substring(0, 4), 16);
            versionSecondaryType = Integer.parseInt(s.substring(4, 6), 16);
            versionSecondary = Integer.parseInt(s.substring(6), 16);
        } catch (Exception e) {
            return false;
        }
        // Split is decimal after hex parsing: 21 becomes major 2, minor 1. On any parse failure
        // the version object is left untouched.
        versionMinor = versionMajor % 10;
        versionMajor /= 10;
        version.versionMajor = versionMajor;
        version.versionMinor = versionMinor;
        version.versionSecondaryType = versionSecondaryType;
        version.versionSecondary = versionSecondary;
        return true;
    }

    public static boolean getVersionFromInfoVersionString(SenaNeoSenaDeviceVersion version, String s) {
        if (s == null) {
            return false;
        }
        // Needs exactly five dot-separated integers, so nine characters is the shortest form, e.g.
        // "1.2.0.3.0". The fifth field must be present but is not stored.
        if (s.length() < 9) {
            return false;
        }
        int versionMajor, versionMinor, versionSecondaryType, versionSecondary;
        try {
            String[] versions = s.split("\\.");
            if (versions.length != 5) {
                return false;
            }
            versionMajor = Integer.parseInt(versions[0]);
            versionMinor = Integer.parseInt(versions[1]);
            versionSecondaryType = Integer.parseInt(versions[2]);
            versionSecondary = Integer.parseInt(versions[3]);
        } catch (Exception e) {
            return false;
        }
        version.versionMajor = versionMajor;
        version.versionMinor = versionMinor;
        version.versionSecondaryType = versionSecondaryType;
        version.versionSecondary = versionSecondary;
        return true;
    }

    public static String getPureAddress(String address) {
        // Null or empty input yields "", not null. Otherwise every colon is removed, so
        // "00:11:22:AA:BB:CC" becomes "001122AABBCC".
        String pureAddress = "";
        char c;
        if (address == null) {
        } else if (address.length() < 1) {
        } else {
            for (int i = 0; i < address.length(); i++) {
                c = address.charAt(i);
                if (c != ':') {
                    pureAddress = pureAddress + c;
                }
            }
        }
        return pureAddress;
    }

    public static String getAddressFromPureAddress(String pureAddress) {
        if (pureAddress == null) {
            return null;
        }
        // A pure address is exactly 12 hex digits. parseLong only checks that it parses; 12 hex
        // digits fit in a long.
        if (pureAddress.length() != 12) {
            return null;
        }

        try {
            Long.parseLong(pureAddress, 16);
        } catch (Exception e) {
            return null;
        }

        String address = "";
        // Inserts a colon before every even index after 0: "001122aabbcc" becomes
        // "00:11:22:AA:BB:CC".
        for (int i = 0; i < pureAddress.length(); i++) {
            if (i > 0 && i % 2 == 0) {
                address = address + ":";
            }
            address = address + pureAddress.charAt(i);
        }

        return address.toUpperCase();
    }

    public static String getFileNameFromURL(String url) {
        if (url == null) {
            return null;
        }
        if (url.length() < 1) {
            return null;
        }
        int index = url.lastIndexOf('/');

        if (index == -1) {
            return null;
        }
        if (index == url.length() - 1) {
            return null;
        }

        // Returns the text after the last '/', query string included: "a/b.zip?x" gives "b.zip?x".
        // Null when there is no slash or the URL ends with one.
        return url.substring(index + 1);
    }

    public static boolean avsAppInstalled(Context context) {
        final PackageManager pm = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only apps with a launcher activity are seen. The prefix match also accepts longer
        // package names. Any exception while scanning counts as not installed.
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        try {
            for (int i = 0; i < apps.size(); i++) {
                final ResolveInfo ri = apps.get(i);
                final String packageName = ri.activityInfo.packageName;
                if (packageName.startsWith("com.amazon.dee.app")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles, so calling it while the keyboard is showing hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void downKeyboard(EditText et_id) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_id.getWindowToken(), 0);
    }

    /**
     * The flag is static, so it applies to every instance until the next call. All selected-device
     * state is reset before connecting.
     */
    public void tryToConnectToBluetoothDevice(boolean showProgress) {
        showProgressOnConnecting = showProgress;
        if (showProgress) {
            ((InterfaceForActivity)context).showProgressBar(PROGRESS_STATUS_ACTION_DISABLED, null);
        }
        initializeAsDeviceNotSelected();
        boolean result = connectToBluetoothDevice(BluetoothProfile.HEADSET);
        if (result) {
            return;
        }
        // Only reached when connectToBluetoothDevice(1) returns false.
        setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
    }

    public boolean doMaster(int retryCount) {
        // Proceeds only when one of the two low bits of the auto-connect status is set.
        if ((bluetoothAutoConnectStatus & BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
            return false;
        }
        // deviceBDAddress is kept without colons. If it is not 12 hex digits the thread receives a
        // null address.
        String address = getAddressFromPureAddress(bluetoothDevice.deviceBDAddress);
        threadMaster = new ThreadMaster(address, retryCount);
        threadMaster.start();
        return true;
    }


	/**
	 * Old is only overwritten on a real change, so it always holds the previous distinct status.
	 * Any queued message 4 is dropped first, so at most one notification is pending and the
	 * handler reads the current status.
	 */
	public void setBluetoothAutoConnectStatus(int connectingStatus, boolean notify) {
		if (connectingStatus != bluetoothAutoConnectStatus) {
			bluetoothAutoConnectStatusOld = bluetoothAutoConnectStatus;
			bluetoothAutoConnectStatus = connectingStatus;
		}
		if (notify) {
			if (handler.hasMessages(SenaNeoHandler.HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE) ) {
				handler.removeMessages(SenaNeoHandler.HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE);
			}
			Message msg = handler.obtainMessage();
			msg.what = SenaNeoHandler.HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same coalescing as the auto-connect status, using message 3.
	 */
	public void setBluetoothStatus(int btStatus, boolean notify) {
		if (btStatus != bluetoothStatus) {
			bluetoothStatusOld = bluetoothStatus;
			bluetoothStatus = btStatus;
		}
		if (notify) {
			if (handler.hasMessages(SenaNeoHandler.HANDLER_BLUETOOTH_STATUS_CHANGE) ) {
				handler.removeMessages(SenaNeoHandler.HANDLER_BLUETOOTH_STATUS_CHANGE);
			}
			Message msg = handler.obtainMessage();
			msg.what = SenaNeoHandler.HANDLER_BLUETOOTH_STATUS_CHANGE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns false with no state change when there is no adapter or it is off. A true result only
	 * means the profile proxy request was accepted; the connection itself is reported later to
	 * profileListener.
	 */
	public boolean connectToBluetoothDevice(int profileType) {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}
		}
		// check Bluetooth is enabled
		if (!bluetoothAdapter.isEnabled()) {
			return false;
		}

		// Any profile other than HEADSET or A2DP returns false with the status left at 1.
		setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET, false);

		if (profileType == BluetoothProfile.HEADSET) {
			setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET, false);
		} else if (profileType == BluetoothProfile.A2DP) {
			setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_A2DP, false);
		} else {
			return false;
		}

		if (bluetoothAdapter.getProfileProxy(context, profileListener, profileType) == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Advances auto-connect after a failed attempt. Status 2 tries A2DP and status 1 tries
	 * headset. Each device is first retried with the other protocol, then the next preconnected
	 * device is tried. Every synchronous doMaster failure recurses straight into the next step, so
	 * recursion depth grows with the number of devices.
	 */
	public void connectToBluetoothDeviceNextStep() {

		if (bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_A2DP) {

			if (protocolBluetoothAutoConnect == latestProtocolBluetooth) {
				// switch to the other protocol
				if (latestProtocolBluetooth == PROTOCOL_BLUETOOTH_AT) {
					protocolBluetoothAutoConnect = PROTOCOL_BLUETOOTH_SMAI;
				} else {
					protocolBluetoothAutoConnect = PROTOCOL_BLUETOOTH_AT;
				}
				if (doMaster(BLUETOOTH_COUNT_MASTER_REPEAT) == false) {
					connectToBluetoothDeviceNextStep();
				}
				return;
			}
			// A2DP list exhausted means status 8 and a notification. Moving to a new device
			// restarts from the latest protocol, as in the headset pass below.
			if (indexPreconnectedDevice < preconnectedDevices.size()-1) {
				indexPreconnectedDevice++;
				protocolBluetoothAutoConnect = latestProtocolBluetooth;
				bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
				bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
				if (doMaster(BLUETOOTH_COUNT_MASTER_REPEAT) == false) {
					connectToBluetoothDeviceNextStep();
				}
			} else {
				setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
			}

		} else if (bluetoothAutoConnectStatus == BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING_HEADSET) {

			if (protocolBluetoothAutoConnect == latestProtocolBluetooth) {
				// switch to the other protocol
				if (latestProtocolBluetooth == PROTOCOL_BLUETOOTH_AT) {
					protocolBluetoothAutoConnect = PROTOCOL_BLUETOOTH_SMAI;
				} else {
					protocolBluetoothAutoConnect = PROTOCOL_BLUETOOTH_AT;
				}
				if (doMaster(BLUETOOTH_COUNT_MASTER_REPEAT) == false) {
					connectToBluetoothDeviceNextStep();
				}
				return;
			}
			// Moving to a new headset device restarts from the latest protocol, so the flip above
			// runs again for that device.
			if (indexPreconnectedDevice < preconnectedDevices.size()-1) {
				indexPreconnectedDevice++;
				protocolBluetoothAutoConnect = latestProtocolBluetooth;
				bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
				bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
				if (doMaster(BLUETOOTH_COUNT_MASTER_REPEAT) == false) {
					connectToBluetoothDeviceNextStep();
				}

			} else {
				// Headset list exhausted means falling back to an A2DP attempt, and only if that
				// cannot start does it report status 8.
				initializeAsDeviceNotSelected();
				if (connectToBluetoothDevice(BluetoothProfile.A2DP)) {
					return;
				}
				setBluetoothAutoConnectStatus(BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE, true);
			}

		}

	}

	public void startThreadReadXMLWeb() {
		if (threadReadXMLWeb == null) {
			threadReadXMLWeb = new ThreadReadXMLWeb();
			threadReadXMLWeb.start();
		}
	}


	public void startThreadTryToConnectToBluetoothDeviceForMySpin() {
		if (threadTryToConnectToBluetoothDeviceForMySpin == null) {
			threadTryToConnectToBluetoothDeviceForMySpin = new ThreadTryToConnectToBluetoothDeviceForMySpin();
			threadTryToConnectToBluetoothDeviceForMySpin.start();
		}
		// If a connection is already in progress, the thread just started is cancelled at once.
		if (bluetoothAutoConnectStatus != BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED) {
			stopThreadTryToConnectToBluetoothDeviceForMySpin();
		}
	}
	
	public void stopThreadTryToConnectToBluetoothDeviceForMySpin() {
		if (threadTryToConnectToBluetoothDeviceForMySpin != null) {
			threadTryToConnectToBluetoothDeviceForMySpin.cancel();
			threadTryToConnectToBluetoothDeviceForMySpin = null;
		}
	}

	/**************************************************************************************
	 * setDeviceNames
	 **************************************************************************************/
	public boolean setDeviceName(String newDeviceName) {
		// Protocol types 0 and 1 rename through the AT path; every other type uses SMAI.
		int protocolType = getTypeURLSizeProtocolForIndexSenaProduct().type;
		if (protocolType != SenaNeoSenaProduct.PROTOCOL_SU && protocolType != SenaNeoSenaProduct.PROTOCOL_30) {
			try {
				// The name is put into the shared static before the checks, because writeData(4)
				// sends from that field.
				SenaNeoSMAICommand.bluetoothDeviceName = newDeviceName;
				byte[] deviceNameBytes = SenaNeoSMAICommand.bluetoothDeviceName.getBytes("UTF-8");
				// The SMAI name must be 1 to 21 bytes in UTF-8, so multi-byte characters count
				// more than once. Any exception, including a null name, ends in a false return.
				if (deviceNameBytes.length > 0 && deviceNameBytes.length < 22) {
					if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.equals(SenaNeoSMAICommand.bluetoothDeviceName) == false) {
						smaiData.startThreadInputStreamCheck();
						smaiData.dataReceiveType = 4;
						smaiData.writeData(4);
						return true;
					}
				}
			} catch (Exception e) {
			}
		} else {
			if (newDeviceName != null && newDeviceName.length() > 0) {
				if (bluetoothDevice.deviceName.equals(newDeviceName) == false) {
					// A 1 or 2 character name is not sent and changes nothing: false is returned.
					if (newDeviceName.length() > 2) {
						// write(31) sends the local name.
						bluetoothDevice.deviceName = newDeviceName;
						atData.threadConnect.write(31);
						SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler
						(1003, null);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**************************************************************************************
	 * getIndexOfMenusWithID
	 **************************************************************************************/
	public int getIndexOfMenusWithID(String id) {
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < menus.size()) {
				if (menus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public String getNameOfMenusWithID(String id) {
		int index = getIndexOfMenusWithID(id);
		if (index > -1 && index < menus.size()) {
			return menus.get(index).name;
		}
		return null;
	}

	public String getShortNameOfMenusWithID(String id) {
		int index = getIndexOfMenusWithID(id);
		if (index > -1 && index < menus.size()) {
			return menus.get(index).shortName;
		}
		return null;
	}

	/**************************************************************************************
	 * getIndexOfproductMenusWithID
	 **************************************************************************************/
	public int getIndexOfProductMenusWithID(String id, int index) {
		// id null or empty gives -1. index must be a valid product position or get throws.
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < senaProducts.get(index).productMenus.size()) {
				if (senaProducts.get(index).productMenus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	public int getIndexOfProductMenusWithIDForIndexSenaProductFromSeries(String id) {
		return getIndexOfProductMenusWithID(id, indexSenaProductFromSeries);
	}

	public int getIndexOfProductMenusWithIDForIndexSenaProduct(String id) {
		return getIndexOfProductMenusWithID(id, indexSenaProduct);
	}

	/**
	 * Replaces the record's device with a new one built from the current product and connection.
	 * productCode takes the first of productIDs, which must not be empty.
	 */
	public void setSPMDeviceFromBluetoothDevice(SenaNeoSPMRecord record) {
		getData();
		record.spmDevice = new SenaNeoSPMDevice();
		record.spmDevice.setDeviceBDAddress(atInfoDeviceBDAddress);
		record.spmDevice.productCode = senaProducts.get(indexSenaProduct).productIDs.get(0);
		record.spmDevice.productID = senaProducts.get(indexSenaProduct).productID;
		record.spmDevice.productName = senaProducts.get(indexSenaProduct).productName;
		record.spmDevice.deviceName = bluetoothDevice.deviceName;
		record.spmDevice.ble = ble;
		record.spmDevice.changed = false;
	}

	public int getIndexProductMenuWithMenuID(String menuID, int senaProductIndex) {
		int index = getIndexOfProductMenusWithID(menuID, senaProductIndex);
		return index;
	}

	/**
	 * Records are matched by atInfoDeviceBDAddress, not by bluetoothDevice.
	 */
	public int getSPMRecordIndexForBluetoothDevice() {
		getData();
		for (int i=0; i < spmRecords.size(); i++) {
			SenaNeoSPMRecord record = spmRecords.get(i);
			if (record.spmDevice.equalsWith(atInfoDeviceBDAddress)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * An empty address never matches and gives -1, and a null address throws. Only the first match
	 * is returned.
	 */
	public static int getIndexOfDeviceWithBDAddressInAliasDevices(String bdAddress, ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices) {
		if (bdAddress.isEmpty() == true) {
			return -1;
		}
		for (int i=0; i < aliasDevices.size(); i++) {
			if (bdAddress.equals(aliasDevices.get(i).deviceBDAddress)) {
				return i;
			}
		}
		return -1;
	}
	
	/**************************************************************************************
	 * getBluetoothDeviceName
	 ***************************************************************************************/
	public String getBluetoothDeviceName(SenaNeoSPMDevice device) {
		// If the lookup only yielded the address digits, the record's own stored name is
		// preferred.
		String name = getBluetoothDeviceName(new SenaNeoBluetoothDevice(device.deviceBDAddress, device.deviceName));
		if (name.equalsIgnoreCase(SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress))) {
			name = device.deviceName;
		}
		return name;
	}

	public String getBluetoothDeviceName(SenaNeoSMAIBluetoothIntercomPairedDeviceEdit device) {
		String name = getBluetoothDeviceName(new SenaNeoBluetoothDevice(device.deviceBDAddress, device.deviceName));
		if (name.equalsIgnoreCase(SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress))) {
			name = device.deviceName;
		}
		return name;
	}

	/**
	 * The "unknown" placeholder is turned into the last four digits of the BD address.
	 */
	public String getBluetoothDeviceName(SenaNeoBluetoothDevice device) {
		String name = getBluetoothDeviceNameIncludingAlias(device, true);
		if (name.equalsIgnoreCase(getContext().getResources().getString(R.string.unknown))) {
			name = SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(device.deviceBDAddress);
		}
		return name;
	}

	/**
	 * Takes the last four characters; "00:11:22:33:44:55" gives "4:55". Addresses shorter than
	 * four characters throw.
	 */
	public String getBluetoothDeviceNameForEmpty(String bdAddress) {
		return bdAddress.substring(bdAddress.length() - 4);
	}

	public int getBluetoothIntercomDevicesCount() {
		if (isSMAIProtocol()) {
			return smaiData.bluetoothIntercomPairedDevices.length;
		} else {
			return atData.pairingListIntercomDevices.size();
		}
	}

	/**
	 * Only SMAI has a second intercom list; other protocols report 0.
	 */
	public int getBluetoothIntercomDevices2Count() {
		if (isSMAIProtocol()) {
			return smaiData.bluetoothIntercom2PairedDevices.length;
		}
		return 0;
	}

	/**
	 * A pending edit for the same address takes priority over the stored name. An empty edit
	 * alias, or a NullPointerException along the way, falls back to getBluetoothDeviceName.
	 */
	public String getBluetoothDeviceNameAtAliasEdits(SenaNeoBluetoothDevice device) {
		try {
			if (bluetoothDeviceAliasEdits.isEmpty() == false) {
				for (int i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
					if (bluetoothDeviceAliasEdits.get(i).deviceBDAddress.equals(device.deviceBDAddress)) {
						String alias = bluetoothDeviceAliasEdits.get(i).deviceAlias;
						if (alias == null || alias.length() < 1) {
							alias = getBluetoothDeviceName(device);
						}
						return alias;
					}
				}
			}
		} catch (NullPointerException e) {}
		return getBluetoothDeviceName(device);
	}

	public String getBluetoothDeviceNameIncludingAlias(SenaNeoBluetoothDevice bluetoothDevice, boolean checkAlias) {
		return getBluetoothDeviceNameIncludingAliasIncludingTested(bluetoothDevice, checkAlias, false);
	}

	/**
	 * A non-empty alias wins, then the tested name when requested, then the device name, then the
	 * last four characters of the address.
	 */
	public String getBluetoothDeviceNameIncludingAliasIncludingTested(SenaNeoBluetoothDevice bluetoothDevice, boolean checkAlias, boolean checkTestedName) {
		String testedDeviceName = null;
		String deviceAlias = null;
		// Priority: alias, then tested device name, then device name, then the last 4 digits of the BD address
		if (checkAlias == true) {
			deviceAlias = getAliasWithBluetoothDevice(bluetoothDevice);
		}
		if (deviceAlias != null && deviceAlias.length() >= 1) {
			return deviceAlias;
		} else if (checkTestedName == true) {
			testedDeviceName = atData.getTestedDeviceNameWithBDAddress(bluetoothDevice); 
			if (testedDeviceName == null || testedDeviceName.length() < 1) {
				if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
					return getBluetoothDeviceNameForEmpty(bluetoothDevice.deviceBDAddress);
				} else {
					return bluetoothDevice.deviceName;
				}
			} else {
				return testedDeviceName;
			}
		} else if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
			return getBluetoothDeviceNameForEmpty(bluetoothDevice.deviceBDAddress);
		} else {
			return bluetoothDevice.deviceName;
		}
	}

	public int getIndexOfAliasDeviceWithBDAddress(String bdAddress) {
		return getIndexOfDeviceWithBDAddressInAliasDevices(bdAddress, aliasDevices);
	}

	public int getIndexOfAliasDeviceWithBluetoothDevice(SenaNeoBluetoothDevice bluetoothDevice) {
		return getIndexOfDeviceWithBDAddressInAliasDevices(bluetoothDevice.deviceBDAddress, aliasDevices);
	}

	public String getAliasWithBDAddress(String bdAddress) {
		int index = getIndexOfAliasDeviceWithBDAddress(bdAddress);
		if (index == -1) {
			return "";
		} else {
			return aliasDevices.get(index).deviceAlias;
		}
	}

	/**
	 * With no stored alias, SMAI uses its saved device names and other protocols use the device
	 * name. Both fall back to the "unknown" string, which callers compare against.
	 */
	public String getAliasWithBluetoothDevice(SenaNeoBluetoothDevice bluetoothDevice) {
		int index = getIndexOfAliasDeviceWithBluetoothDevice(bluetoothDevice);
		if (index == -1) {
			if (isSMAIProtocol()) {
				return smaiData.getNameBluetoothDevicesSavedWithBDAddress(
						bluetoothDevice.deviceBDAddress, getContext().getResources().getString(R.string.unknown));
			} else if (bluetoothDevice.deviceName == null || bluetoothDevice.deviceName.length() < 1) {
				return getContext().getResources().getString(R.string.unknown);
			} else {
				return bluetoothDevice.deviceName;
			}
		} else {
			return aliasDevices.get(index).deviceAlias;
		}
	}

	/**
	 * Removes only the first entry with a matching address.
	 */
	public void deleteAliasWithBDAddress(SenaNeoBluetoothDevice bluetoothDevice) {
		for (int i=0; i < aliasDevices.size(); i++) {
			if (aliasDevices.get(i).deviceBDAddress.equals(bluetoothDevice.deviceBDAddress)) {
				aliasDevices.remove(i);
				return;
			}
		}
	}
	/**************************************************************************************
	 * setBluetoothDeviceNameAtAliasEdits();
	 * setAliasNameFromAliasEdits();
	 * setAliasOfSPMDeviceToAliasDevices();
	 * setAliasOfBluetoothDeviceToAliasDevices();
	 **************************************************************************************/
	public void setBluetoothDeviceNameAtAliasEdits(SenaNeoBluetoothDevice bluetoothDevice, String newName) {
		int i=0;
		for (i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
			SenaNeoAliasBluetoothDevice device = bluetoothDeviceAliasEdits.get(i);
			int res = bluetoothDevice.deviceBDAddress.compareTo(device.deviceBDAddress);
			if (res == 0) {
				device.copyWith(bluetoothDevice);
				device.deviceAlias = newName;
				return;
			}
			if (res < 0) {
				break;
			}
		}
		SenaNeoAliasBluetoothDevice newAlias = new SenaNeoAliasBluetoothDevice();
		newAlias.copyWith(bluetoothDevice);
		newAlias.deviceAlias = newName;
		bluetoothDeviceAliasEdits.add(i, newAlias);
	}

	/**
	 * Commits each pending edit with a non-empty alias into aliasDevices. All edits are then
	 * cleared, so empty ones are discarded.
	 */
	public void setAliasNameFromAliasEdits() {
		for (int i=0; i < bluetoothDeviceAliasEdits.size(); i++) {
			if (bluetoothDeviceAliasEdits.get(i).deviceAlias != null && bluetoothDeviceAliasEdits.get(i).deviceAlias.length() >= 1) {
				setAliasOfBluetoothDeviceToAliasDevices(bluetoothDeviceAliasEdits.get(i), bluetoothDeviceAliasEdits.get(i).deviceAlias);
			}
		}
		bluetoothDeviceAliasEdits.clear();
	}

	public int setAliasOfSPMDeviceToAliasDevices(SenaNeoSPMDevice deviceFrom, String newAlias) {
		return setAliasOfBluetoothDeviceToAliasDevices(new SenaNeoBluetoothDevice(deviceFrom.deviceBDAddress, deviceFrom.deviceName), newAlias);
	}
	
	/**
	 * Keeps aliasDevices sorted by ascending BD address: an exact match is updated in place,
	 * otherwise the new entry goes in before the first larger address, or at the end. This relies
	 * on the list already being sorted. For example, with "AA" and "CC" stored, "BB" stops at
	 * index 1 and is inserted there. Returns the index of the entry.
	 */
	public int setAliasOfBluetoothDeviceToAliasDevices(SenaNeoBluetoothDevice bluetoothDevice, String newAlias) {
		int i=0;
		for (i=0; i < aliasDevices.size(); i++) {
			SenaNeoAliasBluetoothDevice aliasDevice = aliasDevices.get(i);
			int res = bluetoothDevice.deviceBDAddress.compareTo(aliasDevice.deviceBDAddress);
			if (res == 0) {
				aliasDevice.copyWith(bluetoothDevice);
				aliasDevice.deviceAlias = newAlias;
				return i;
			}
			if (res < 0) {
				break;
			}
		}
		SenaNeoAliasBluetoothDevice newAliasDevice = new SenaNeoAliasBluetoothDevice();
		newAliasDevice.copyWith(bluetoothDevice);
		newAliasDevice.deviceAlias = newAlias;
		aliasDevices.add(i, newAliasDevice);
		return i;
	}

	/**************************************************************************************
	 * getIndexOfSenaUtilMenusWithID
	 **************************************************************************************/
	public static int getIndexOfSenaUtilMenusWithID(String id, ArrayList<SenaNeoMenu> _menus) {
		if (id != null && id.length() >= 1) {
			int i = 0;
			while (i < _menus.size()) {
				if (_menus.get(i).id.equals(id) == true) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**************************************************************************************
	 * generateOTAFileID
	 **************************************************************************************/
	public static int generateOTAFileID() {
		Random generator = new Random();
		return generator.nextInt(10000);
	}

	/**
	 * CRC32 covers the whole firmwareData array. The unsigned 32-bit result fits in the Long, from
	 * 0 to 4294967295.
	 */
	public Long generateOTAFileCRC() {
		CRC32 crc32 = new CRC32();
		crc32.update(smaiData.firmwareData);
		return crc32.getValue();
	}


	/**
	 * Opens an RFCOMM socket to the given address. On success it hands the connected socket to the
	 * AT or SMAI data, depending on protocolBluetoothAutoConnect. On any failure it closes the
	 * socket and reports through closeMaster.
	 */
	private class ThreadMaster extends Thread {
		String m_slave_address = null;
		BluetoothDevice m_device = null;
		BluetoothSocket m_socket = null;
		int m_call_again = 0;

		public ThreadMaster(String addr, int nTry) {
			super();

			m_slave_address = addr;
			m_call_again = nTry;
		}

		@Override
		public void run() {
			try{
				m_device = bluetoothAdapter.getRemoteDevice(m_slave_address);
				m_socket = m_device.createRfcommSocketToServiceRecord(m_uuid);
				// Blocks until the link is up or fails, which is why this runs on its own thread.
				m_socket.connect();
			}catch(Exception e){
				e.printStackTrace();
				try{
					if(m_socket != null){
						m_socket.close();
						m_socket = null;
					}
				}catch(Exception ex){
					;
				}
				closeMaster();
				return;
			}

			if (m_socket == null) {
				closeMaster();
			} else {
				// Only 1 selects the AT protocol; every other value goes to SMAI.
				if(protocolBluetoothAutoConnect == PROTOCOL_BLUETOOTH_AT) {
					atData.startThreadConnect(m_socket);
				}else{
					smaiData.startThreadConnect(m_socket);
				}
			}
		}

		/**
		 * Clears threadMaster first so a new attempt can start. Each failure spends one retry:
		 * with nTry 3 the handler gets what 1 carrying "2". With nTry 0 it triggers code 2
		 * instead.
		 */
		public void closeMaster() {
			threadMaster = null;
			if (m_call_again > 0) {
				m_call_again--;
				Message msg = handler.obtainMessage();
				msg.what = SenaNeoHandler.HANDLER_DO_MASTER_AGAIN;
				msg.obj = "" + m_call_again;
				handler.sendMessage(msg);
			}else{
				handler.triggerHandler(SenaNeoHandler.HANDLER_DO_MASTER_FAILURE, null);
			}
		}

		/**
		 * Closing the socket from another thread makes a blocking connect() throw, so run then
		 * ends through closeMaster.
		 */
		public void cancel() {
			try {
				BluetoothSocket tmp = m_socket;
				m_socket = null;
				if (tmp != null) {
					tmp.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * indexSenaProduct must be a valid index into senaProducts. Returns the list position, or -1.
	 */
	public int getIndexOfMenusWithId(String deviceMenuID) {
		for (int i = 0; i < senaProducts.get(indexSenaProduct).productMenus.size(); ++i) {
			if (senaProducts.get(indexSenaProduct).productMenus.get(i).id.equals(deviceMenuID)) {
				return i;
			}
		}
		return -1;
	}
	public int getSenaDeviceMenuIndexSelectedWithId(String categoryID) {
        return getIndexOfMenusWithId(categoryID);
    }
	/**
	 * Matches on indexMenus, not list position. Returns -1 for an out-of-range product index or a
	 * categoryIndex of -1.
	 */
	public int getSenaDeviceMenuIndexSelectedWithMenuIndex(int categoryIndex) {
		if (indexSenaProduct > -1 && indexSenaProduct < senaProducts.size()) {
			if (categoryIndex != -1) {
				for (int i = 0; i < senaProducts.get(indexSenaProduct).productMenus.size(); ++i) {
					if (categoryIndex == senaProducts.get(indexSenaProduct).productMenus.get(i).indexMenus) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Expects at least two comma-separated fields. For "12,3" it returns the index of the value
	 * whose userPSKey is 12. A single field returns -1.
	 */
	public int getStatusValueIndex(String stringByte) {
		String[] myArray  = stringByte.split(",");
		int userPSKey = -1;
		if ( myArray.length > 1 ) {

			try {
				userPSKey = Integer.parseInt(myArray[0]);
			}catch (Exception e) {
			}
			for (int i = 0; i < deviceSettingCategoryStatus.values.size(); ++i) {
				if (userPSKey == deviceSettingCategoryStatus.values.get(i).userPSKey) {
					return i;
				}
			}
		}
		return -1;
	}


	//region Handle String
	public byte[] hexToBytes(String hexString) {
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i+1), 16));
		}
		return data;
	}

	// mode 1: internal files directory, otherwise external files directory
	public boolean existFileWithName(String fileName, int mode) {
		if (fileName != null && fileName.length() >= 1) {
			File file = null;
			if (mode == STORAGE_INTERNAL) {
				file = getContext().getFileStreamPath(fileName);
			} else {
				file = new File(getContext().getExternalFilesDir(null), fileName);
			}
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}

	// mode 1: copy from assets, mode 2: download from filePath; locationSave 1: internal, otherwise external storage
	public boolean createFileFrom(int mode, String filePath, int locationSave) {
		if (mode == 1 || mode == 2) {
			if (filePath == null || filePath.length() < 1) {
				return false;
			}
			String fileName = getFileNameFromURL(filePath);
			if (fileName == null || fileName.length() < 1) {
				return false;
			}

			File file = null;
			if (locationSave == STORAGE_INTERNAL) {
				file = getContext().getFileStreamPath(fileName);
			} else {
				file = new File(getContext().getExternalFilesDir(null), fileName);
			}
			// An existing file counts as success and is never copied again.
			if (file == null || file.exists()) {
				return true;
			}

			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			boolean result = false;
			try {
				if (mode == 1) {
					// Get from asset
					AssetManager assetManager = getContext().getResources().getAssets();
					InputStream inputStream = assetManager.open(fileName);
					in = new BufferedInputStream(inputStream);
				} else {
					// Download from internet if no network, return
					if (networkConnected() == false) {
						return false;
					}
					URL url = new URL(filePath);
					in = new BufferedInputStream(url.openStream());
				}
				file.createNewFile();
				File path = locationSave == STORAGE_INTERNAL ? getContext().getFilesDir() : getContext().getExternalFilesDir(null);
				out = new BufferedOutputStream(new FileOutputStream(path + "/" + fileName));
				byte data[] = new byte[1024];
				int count;

				while ((count = in.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				// Set only after the whole stream is copied; any exception leaves it false.
				result = true;

			} catch (Exception e) {
			}
			finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			// A partly written file would pass for a complete one on the next call.
			if (!result) {
				file.delete();
			}
			return result;
		}
		return false;
	}
	//endregion

	
	/**
	 * Also true when the current record's pairing list is empty.
	 */
	public boolean isEmptySPMRecordDevices() {
		for (int i = 0; i < spmRecords.get(spmRecordIndex).pairingList.size(); ++i) {
			if (!spmRecords.get(spmRecordIndex).pairingList.get(i).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * At most one flag stays set; an index outside 0–2 clears all three.
	 */
	public void setSPMRecordPairingListSelected(int index) {
		spmList1Selected = false;
		spmList2Selected = false;
		spmList3Selected = false;

		if (index == 0) {
			spmList1Selected = true;
		} else if (index == 1) {
			spmList2Selected = true;
		} else if (index == 2) {
			spmList3Selected = true;
		}
	}

	//region SPM Record and Pairing List
	public void syncSPMRecordsAndPairingList() {
		if (isSMAIProtocol()) {
			smaiData.syncSPMRecordsAndPairingList();
		} else {
			atData.syncSPMRecordsAndPairingList();
		}
	}
	public void syncSPMRecordsAndPairingList(boolean withConfirm) {
		if (isSMAIProtocol()) {
			smaiData.syncSPMRecordsAndPairingList(withConfirm);
		} else {
			atData.syncSPMRecordsAndPairingList(withConfirm);
		}
	}
	//endregion

}
