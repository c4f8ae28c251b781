package com.cyteno.neo.data;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;
import java.util.List;

public class SenaNeoData {

    Context context;
    public ArrayList<SenaNeoProductKey> productKeys;
    public ArrayList<SenaNeoMenu> menus;
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public ArrayList<SenaNeoSenaProduct> senaProducts;
    public ArrayList<SenaNeoSPMRecord> spmRecords;
    public ArrayList<SenaNeoBluetoothDevice> preconnectedDevices;
    public int bluetoothAutoConnectStatus;
    public int bluetoothAutoConnectStatusOld;
    public int indexPreconnectedDevice;
    public int bluetoothStatus;
    public int bluetoothStatusOld;
    public SenaNeoSMAIData smaiData;
    public SenaNeoATData atData;
    public SenaNeoBluetoothDevice[] meshStationDevices;
    public SenaNeoBluetoothDevice meshStationScanned;
    public String hsProductIDUpdateBT;
    public String preConnectedDeviceBDAddress = "000000000000";
    public SenaNeoBluetoothDevice bluetoothDevice;
    public SenaNeoSenaDeviceVersion bluetoothDeviceVersion;
    public int latestProtocolBluetooth;
    public int unitLanguageType;
    public int destUnitLanguageType;
    public SenaNeoSimpleVersion vpVersion;
    public SenaNeoSimpleVersion meshVersion;
    public int intercomMode = SenaNeoData.INTERCOM_MODE_MESH;
    public static int INTERCOM_MODE_MESH;
    public int audioMode = SenaNeoData.AUDIO_MODE_MUSIC;
    public static int AUDIO_MODE_MUSIC;
    public ArrayList<Integer> mySpinHomeMenu;
    public ArrayList<String> avsConnectedDevices;
    public boolean avsAvailableCountry;
    public String avsAvailableCountries;
    public ArrayList<String> otaSupportedDevices;
    private String language;
    public int protocolBluetoothAutoConnect;
    int versionXML;
    public SenaNeoHandler handler;
    public SenaNeoProgressHandler progressHandler;
    public int progressStatus;
    public ArrayList<SenaNeoDeviceSettingOperation> deviceSettingOperations;
    public ArrayList<SenaNeoDeviceSettingAction> deviceSettingActions;
    public int indexDeviceSettingCategory;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public int indexDeviceSettingItem;
    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;
    public boolean musicSharingProgressStatus;
    public boolean bluetoothDeviceInfoFMRadio;
    public boolean bluetoothDeviceInfoAccelerationSensor;
    public boolean bluetoothDeviceReadOnly;
    public SenaNeoSPMDevice spmDeviceScanned;
    public boolean spmQuickGuideOpened;
    BluetoothAdapter bluetoothAdapter = null;
    public ThreadMaster threadMaster;
    public ThreadReadXMLWeb threadReadXMLWeb;
    public int indexSpeedDial;
    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    public ArrayList<SenaNeoAliasBluetoothDevice> aliasDevices;
    public ArrayList<String> connectedDeviceBDAddresses;
    public ArrayList<String> lawAgreedDeviceBDAddresses;
    public ArrayList<String> alexaShowedDeviceBDAddresses;
    public boolean openSetDeviceName;
    public boolean openedSetupNewDevice;
    public ArrayList<SenaNeoAliasBluetoothDevice> bluetoothDeviceAliasEdits;
    public SenaNeoBluetoothDevice bluetoothDeviceEdits;
    public boolean waAutoUpdate;
    public String waSSID;
    public int waLanguage;
    public String[] waLanguageName;
    public String[] waLanguageCode;
    public int touchSoundOnResume;
    public ArrayList<SenaNeoAP> scannedAPs;
    public ArrayList<SenaNeoWAWifiMode> waWifiModes;
    public int waTypeUpdateBT;
    public int waTypeUpdateWA;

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
        progressStatus = 0;
        versionXML = 0;
        language = context.getResources().getString(R.string.xml_file_name_language);
        protocolBluetoothAutoConnect = 2;
        latestProtocolBluetooth = 2;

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

        if (avsConnectedDevices == null) {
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
        waLanguageName = new String[11];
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
        waLanguageCode = new String[11];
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
        waTypeUpdateBT = -1;
        hsProductIDUpdateBT = null;
        waTypeUpdateWA = -1;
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
        int i;
        int i2;
        if (meshStationDevices == null) {
            meshStationDevices = new SenaNeoBluetoothDevice[9];
            for (i2 = 0; i2 < 9; i2++) {
                meshStationDevices[i2] = new SenaNeoBluetoothDevice();
            }
        }
        for (i = 0; i < 9; i++) {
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
        bluetoothAutoConnectStatus = 0;
        // Old equals current after reset, so no status change is seen from the reset itself.
        bluetoothAutoConnectStatusOld = bluetoothAutoConnectStatus;
        indexPreconnectedDevice = -1;
        bluetoothStatus = 0;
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

    public static boolean showProgressOnConnecting = true;
    /**
     * The flag is static, so it applies to every instance until the next call. All selected-device
     * state is reset before connecting.
     */
    public void tryToConnectToBluetoothDevice(boolean _show_progress) {
        showProgressOnConnecting = _show_progress;
        if (_show_progress) {
            ((InterfaceForActivity)context).showProgressBar(2, null);
        }
        initializeAsDeviceNotSelected();
        boolean result = connectToBluetoothDevice(1);
        if (result) {
            return;
        }
        // Only reached when connectToBluetoothDevice(1) returns false.
        setBluetoothAutoConnectStatus(8, true);
    }

    public boolean doMaster(int _bluetooth_state) {
        // Proceeds only when one of the two low bits of the auto-connect status is set.
        if ((bluetoothAutoConnectStatus & 3) == 0) {
            return false;
        }
        // deviceBDAddress is kept without colons. If it is not 12 hex digits the thread receives a
        // null address.
        String address = getAddressFromPureAddress(bluetoothDevice.deviceBDAddress);
        threadMaster = new ThreadMaster(address, _bluetooth_state);
        threadMaster.start();
        return true;
    }
}
