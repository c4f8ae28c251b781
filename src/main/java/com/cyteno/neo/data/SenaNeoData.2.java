package com.cyteno.neo.data;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

public class SenaNeoData {

    public static int INTERCOM_MODE_MESH;

    public static int AUDIO_MODE_MUSIC;

    /**
     * INTERCOM_MODE_MESH and AUDIO_MODE_MUSIC are non-final statics, so these fields take whatever
     * values the statics hold when the object is built; later changes to the statics are not seen
     * here.
     */
    public int intercomMode = SenaNeoData.INTERCOM_MODE_MESH;
    public int audioMode = SenaNeoData.AUDIO_MODE_MUSIC;

    public int bluetoothAutoConnectStatus;
    public boolean syncSPMRecordAndPairingListWithConfirm;
    public int progressStatus;
    public boolean musicSharingProgressStatus;
    public int touchSoundOnResume;
    public int unitLanguageType;

    public int protocolBluetoothAutoConnect;
    public int latestProtocolBluetooth;

    public int otaSize = 0;
    public int otaIndex = 0;
    public String otaConnectedDeviceBDAddress = "000000000000";
    public String preConnectedDeviceBDAddress = "000000000000";

    Context context;
    boolean agreed;
    boolean profiled;
    public boolean waAutoUpdate;
    public boolean waDoPing;
    public boolean waMultiSupport;
    public int waTypeUpdateBT;
    public int waTypeUpdateWA;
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
    boolean darkModeAutomatic;
    boolean darkModeDay = false;
    Fragment fragmentPrev;
    int mode;
    int modePrev;
    int versionXML;
    BluetoothAdapter bluetoothAdapter = null;
    ThreadTryToConnectToBluetoothDeviceForMySpin threadTryToConnectToBluetoothDeviceForMySpin;
    public static SenaNeoData senaNeoData;
    public ArrayList<SenaNeoBluetoothDevice> preconnectedDevices;
    public int indexPreconnectedDevice;
    public SenaNeoBluetoothDevice bluetoothDevice;
    public SenaNeoATData atData;
    public ThreadReadXMLWeb threadReadXMLWeb;
    public ArrayList<SenaNeoSenaSeries> senaSerieses;
    public ArrayList<SenaNeoSenaProduct> senaProducts;
    public int indexSenaSeries;
    public ThreadMaster threadMaster;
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
    public int volumeSeekBarSkipCount = 3;
    public int volumeSeekBarCount = 0;
    public boolean volumeSeekBarSet = false;

    // Collects already connected headset (profile 1) or headphone (profile 2) devices and continues auto-connect
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profileId, BluetoothProfile profile) {
            // Status 1 looks at the headset profile and status 2 at A2DP; a proxy for any other
            // pairing adds nothing but is still closed below.
            if ((profileId == BluetoothProfile.HEADSET && bluetoothAutoConnectStatus == 1)
                    || (profileId == BluetoothProfile.A2DP && bluetoothAutoConnectStatus == 2)) {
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
                if (bluetoothAutoConnectStatus == 1) {
                    initializeAsDeviceNotSelected();
                    if (connectToBluetoothDevice(2))
                        return;
                }
                setBluetoothAutoConnectStatus(8, true);
            } else {
                // The first collected device becomes the target, and the auto-connect protocol is
                // reset to the latest one before doMaster(1) is tried; when it returns false the
                // normal next step runs.
                indexPreconnectedDevice = 0;
                protocolBluetoothAutoConnect = latestProtocolBluetooth;
                bluetoothDevice.deviceName = preconnectedDevices.get(indexPreconnectedDevice).deviceName;
                bluetoothDevice.setDeviceBDAddress(preconnectedDevices.get(indexPreconnectedDevice).deviceBDAddress);
                if (!doMaster(1))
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
            int status = readXML(2, filePath, fileName);
            if (status == 1 ) { // xml parsing success
                savePreferences();
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(1004, null);
            }

            // Message 12 is sent on every run, success or not; 1004 follows a save only when
            // readXML returns 1.
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(12, null);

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
                    if (bluetoothAutoConnectStatus != 0 || cancelled)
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
     * Example: "ab cd ef" gives "AE", and "ab" gives "A". Null or empty input returns ifNull.
     */
    public static String getInitial(String string, String ifNull) {
        if (string == null || string.length() < 1)
            return ifNull;

        String[] splits = string.split(" ");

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

        if (progressStatus == 2)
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
        return type == 2 || type == 4 || type == 3;
    }

    public boolean isSMAIProtocolWithRemoteControl() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        return type == 2 || type == 4;
    }

    public boolean isThisSFs() {
        String string0 = getTypeURLSizeProtocolForIndexSenaProduct().url;
        return string0 != null && string0.length() > 0 && (string0.equals("1") || string0.equals("2") || string0.equals("3"));
    }

    /**
     * Any mesh type of 20 or more counts, unlike isMesh20, which accepts only 20 and 21.
     */
    public boolean isMesh20OrLater() {
        return getTypeURLSizeMeshIntercomForIndexSenaProduct().type >= 20;
    }

    public boolean isMesh20() {
        SenaNeoProductMenuTypeURLSize meshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct();
        return meshIntercom.type == 20 ||
                meshIntercom.type == 21;
    }

    public boolean isMesh10() {
        SenaNeoProductMenuTypeURLSize meshIntercom = getTypeURLSizeMeshIntercomForIndexSenaProduct();
        return meshIntercom.type == 10 ||
                meshIntercom.type == 11;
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

}
