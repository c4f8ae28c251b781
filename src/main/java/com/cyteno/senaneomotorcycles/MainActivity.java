package com.cyteno.senaneomotorcycles;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoSMAIData;
import com.cyteno.neo.data.SenaNeoSPMDevice;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.data.SenaNeoDataUtility;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Hosts every screen as a fragment chosen by a mode number (switchMode) in one container, with a
 * progress overlay and a popup layer above it. It takes over SenaNeoData's context from the intro,
 * so the data layer's handlers reach this activity.
 */
public class MainActivity extends FragmentActivity implements InterfaceForActivity
{
    /**
     * Runtime permissions asked on the permission page (mode 2): location (Bluetooth and Wi-Fi
     * scans, sunrise/sunset) and camera (QR and barcode scans).
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    /**
     * UI: the screen container, the progress overlay and the popup layer
     */
    FrameLayout flContainer;
    LinearLayout llProgressBar;
    FrameLayout flPopup;

    /**
     * The fragment last put into the container. Commits run later, so this is what the container
     * is about to show.
     */
    Fragment currentFragment;

    AdvertiseCallback advertiseCallback = new AdvertiseCallback() {};
    ScanCallback scanCallback = new ScanCallback() {};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No fragment is restored from a saved state: each screen is one shared instance that its
        // callers set up, and the first page is chosen again below.
        super.onCreate(null);

        SenaNeoData data = SenaNeoData.getData();
        // Started without the intro (the process was restored here): repeat its initialisation.
        if (data == null)
        {
            data = new SenaNeoData(this);
            data.readPreferences();
            data.readSPMRecords();
            String resXML = getResources().getString(R.string.xml_file_name_language);
            data.readXML(SenaNeoData.INDEX_XML_FROM_ASSETS, resXML, resXML);
            SenaNeoDataUtility.setMenus();
            SenaNeoDataUtility.setSenaProducts();
        }
        // From now on the handlers and the data layer talk to this activity, not to the intro.
        data.setContext(this);

        setContentView(R.layout.activity_main);
        flContainer = findViewById(R.id.fl_main_container);
        llProgressBar = findViewById(R.id.ll_main_progress_bar);
        flPopup = findViewById(R.id.fl_main_popup);

        moveNextInitializationPage(0);
    }

    /**
     * First-run pages, from page n on: 0 permission (2), 1 terms of use and privacy policy (3),
     * 2 profile (12); the first one still needed is shown, else the not-connected home (57).
     */
    public void moveNextInitializationPage(int page)
    {
        SenaNeoData data = SenaNeoData.getData();

        if (page <= 0 && getMissingPermissions().length > 0)
        {   switchMode(SenaNeoData.MODE_MAIN_PERMISSION);
        }
        else if (page <= 1 && !data.getAgreed())
        {   switchMode(SenaNeoData.MODE_MAIN_TUPP);
        }
        else if (page <= 2 && !data.getProfiled())
        {
            // The profile page is offered once.
            data.setProfiled(true);
            switchMode(SenaNeoData.MODE_VIEWER_MAILING);
        }
        else
        {   switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
        }
    }

    String[] getMissingPermissions()
    {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {   missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * True when every permission is granted; otherwise they are requested and the answer arrives
     * in onRequestPermissionsResult.
     */
    public boolean doPermissionCheck()
    {
        String[] missing = getMissingPermissions();
        if (missing.length == 0)
        {   return true;
        }
        ActivityCompat.requestPermissions(this, missing, SenaNeoData.ACTIVITY_REQUEST_ASK_PERMISSIONS);
        return false;
    }

    /**
     * Answer to doPermissionCheck's request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused: the permission page stays and its OK asks again.
        if (requestCode == SenaNeoData.ACTIVITY_REQUEST_ASK_PERMISSIONS && getMissingPermissions().length == 0)
        {   moveNextInitializationPage(1);
        }
    }

    /**
     * super passes the results on to the fragments that asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the screen of a mode.
     */
    @Override
    public void switchMode(int mode)
    {
        SenaNeoData data = SenaNeoData.getData();
        int modeNow = data.getMode();
        FragmentMainHomeMenu homeMenu = FragmentMainHomeMenu.getFragment();

        // 58-64 and 72 are the connected home with one of its tabs. While it is shown it only
        // changes its tab; updateMode(62|63) calls back here with the mode already set.
        if (currentFragment != null && currentFragment == homeMenu
                && ((mode >= SenaNeoData.MODE_MAIN_HOME && mode <= SenaNeoData.MODE_MAIN_LED) || mode == SenaNeoData.MODE_MAIN_PHONE))
        {
            if (mode != modeNow)
            {
                data.setModePrev(modeNow);
                if (homeMenu.getView() != null)
                {   homeMenu.updateMode(mode);
                }
                else
                {   data.setMode(mode);
                }
            }
            return;
        }

        Fragment fragment;
        // Each case also sets the static fields the screen reads to know where to return.
        switch (mode)
        {
            case SenaNeoData.MODE_MAIN_PERMISSION:
                fragment = FragmentMainPermission.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_TUPP:
                // No screen of its own: the agreement is asked in a dialog (openAgreementDialog).
                fragment = null;
                break;
            case SenaNeoData.MODE_VIEWER_TU: case SenaNeoData.MODE_VIEWER_PP: case SenaNeoData.MODE_VIEWER_MAILING: case SenaNeoData.MODE_VIEWER_SUPPORT: case SenaNeoData.MODE_VIEWER_FORUM: case SenaNeoData.MODE_VIEWER_MAILING_SETTINGS: case SenaNeoData.MODE_VIEWER_ABOUT_MESH20: case SenaNeoData.MODE_VIEWER_DEVICE_MANAGER:
                fragment = FragmentMainViewer.newInstance();
                break;
            case 20: case 21: case 22: case 23:
                FragmentMainViewer.modePrev = modeNow;
                fragment = FragmentMainViewer.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SET_DEVICE_NAME:
            case SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_CHANGING:
                // 7 (name being changed) keeps the name screen under the progress bar until 1024.
                if (mode == SenaNeoData.MODE_MAIN_SET_DEVICE_NAME)
                {   FragmentMainSetDeviceName.modePrev = modeNow;
                }
                fragment = FragmentMainSetDeviceName.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_FINISHED:
                fragment = FragmentMainSetDeviceNameFinished.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_CONNECT:
            case SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME:
                // 9 (connecting through the system's Bluetooth settings) keeps the not-connected home.
                fragment = FragmentMainNotConnectedHome.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SERIES_QG: case SenaNeoData.MODE_MAIN_SERIES_UG: case SenaNeoData.MODE_MAIN_SERIES_VG: case SenaNeoData.MODE_MAIN_SERIES_HELP:
                // 43 (help) shows the series with any guide.
                FragmentMainSeries.subMode = (mode == SenaNeoData.MODE_MAIN_SERIES_HELP) ? 0 : mode - 39;
                if (modeNow != 44 && modeNow != 45 && (modeNow < 20 || modeNow > 23))
                {   FragmentMainSeries.modePrevious = modeNow;
                }
                fragment = FragmentMainSeries.newInstance();
                break;
            case 100:
                // Help Center, opened from Settings; its guides and pages return to it.
                fragment = FragmentMainHelpCenter.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SERIES_PRODUCT_HELP:
                if (modeNow < 20 || modeNow > 23)
                {   FragmentMainHelpSeriesProduct.modePrevious = modeNow;
                }
                fragment = FragmentMainHelpSeriesProduct.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SERIES_PRODUCT:
                // Back and the viewer return to the series page it was opened from; the page
                // itself takes FragmentMainSeries.modePrevious when the series page was skipped.
                if (modeNow >= SenaNeoData.MODE_MAIN_SERIES_QG && modeNow <= SenaNeoData.MODE_MAIN_SERIES_VG)
                {   FragmentMainSeriesProduct.modePrevious = modeNow;
                }
                fragment = FragmentMainSeriesProduct.newInstance();
                break;
            case SenaNeoData.MODE_FW_UPDATE_NOTICE:
                if (modeNow != SenaNeoData.MODE_VIEWER_ABOUT_MESH20 && modeNow != SenaNeoData.MODE_FW_UPDATE_NOTICE_HELP)
                {   FragmentFirmwareNotice.modePrev = modeNow;
                }
                fragment = FragmentFirmwareNotice.newInstance();
                break;
            case SenaNeoData.MODE_OTA_START:
                if (modeNow != SenaNeoData.MODE_OTA_SELECT_LANGUAGE && modeNow != SenaNeoData.MODE_OTA_INSTALL && modeNow != SenaNeoData.MODE_OTA_FAILED)
                {   FragmentOTAStart.modePrev = modeNow;
                }
                fragment = FragmentOTAStart.newInstance();
                break;
            case SenaNeoData.MODE_OTA_SELECT_LANGUAGE:
                FragmentOTASelectLanguage.modePrev = SenaNeoData.MODE_OTA_START;
                fragment = FragmentOTASelectLanguage.newInstance();
                break;
            case SenaNeoData.MODE_OTA_INSTALL:
                fragment = FragmentOTAInstall.newInstance();
                break;
            case SenaNeoData.MODE_OTA_FAILED:
                fragment = FragmentOTAFailed.newInstance();
                break;
            case SenaNeoData.MODE_ALEXA_START_INTRO: case SenaNeoData.MODE_ALEXA_START:
                if (modeNow != SenaNeoData.MODE_ALEXA_THINGS_TO_TRY)
                {   FragmentAlexaGetStarted.modePrev = (mode == SenaNeoData.MODE_ALEXA_START) ? SenaNeoData.MODE_MAIN_SETTINGS : SenaNeoData.MODE_MAIN_HOME;
                }
                fragment = FragmentAlexaGetStarted.newInstance();
                break;
            case SenaNeoData.MODE_ALEXA_THINGS_TO_TRY:
                if (modeNow == SenaNeoData.MODE_ALEXA_START_INTRO || modeNow == SenaNeoData.MODE_ALEXA_START)
                {   FragmentAlexaThingsToTry.modePrev = modeNow;
                }
                fragment = FragmentAlexaThingsToTry.newInstance();
                break;
            case SenaNeoData.MODE_ALEXA_NOT_INSTALLED:
                FragmentAlexaNotInstalled.modePrev = SenaNeoData.MODE_ALEXA_THINGS_TO_TRY;
                fragment = FragmentAlexaNotInstalled.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_HOME: case SenaNeoData.MODE_MAIN_INTERCOM_MESH: case SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION: case SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH: case SenaNeoData.MODE_MAIN_AUDIO_FM: case SenaNeoData.MODE_MAIN_AUDIO_MUSIC: case SenaNeoData.MODE_MAIN_LED: case SenaNeoData.MODE_MAIN_PHONE:
                // The home builds the tab of the stored mode in its onCreateView.
                fragment = FragmentMainHomeMenu.newInstance();
                break;
            case SenaNeoData.MODE_INTERCOM_BLUETOOTH_EDIT:
                fragment = FragmentHomeMenuBluetoothIntercomEdit.newInstance();
                break;
            case SenaNeoData.MODE_INTERCOM_BLUETOOTH_ADD:
                fragment = FragmentHomeMenuBluetoothIntercomAdd.newInstance();
                break;
            case SenaNeoData.MODE_INTERCOM_MESH_STATION_EDIT:
                fragment = FragmentMeshStationEdit.newInstance();
                break;
            case SenaNeoData.MODE_INTERCOM_MESH_STATION_SCAN:
                fragment = FragmentMeshStationQR.newInstance();
                break;
            case SenaNeoData.MODE_INTERCOM_MESH_STATION_ADD:
                fragment = FragmentMeshStationAdd.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SETTINGS:
                // Settings closes back to the home it was opened from.
                if (modeNow == SenaNeoData.MODE_MAIN_CONNECT || (modeNow >= SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME && modeNow <= SenaNeoData.MODE_MAIN_LED) || modeNow == SenaNeoData.MODE_MAIN_PHONE)
                {   FragmentMainSettings.modePrev = modeNow;
                }
                fragment = FragmentMainSettings.newInstance();
                break;
            case SenaNeoData.MODE_MAIN_SIP: case SenaNeoData.MODE_SIP_SELECT_DEVICE:
                if (modeNow != SenaNeoData.MODE_MAIN_SIP && modeNow != SenaNeoData.MODE_SIP_ADD && modeNow != SenaNeoData.MODE_SIP_EDIT && modeNow != SenaNeoData.MODE_SIP_HELP && modeNow != SenaNeoData.MODE_SIP_SELECT_DEVICE)
                {   FragmentMainSip.modePrevious = modeNow;
                }
                else if (mode == SenaNeoData.MODE_SIP_SELECT_DEVICE && FragmentMainSip.modePrevious == SenaNeoData.MODE_SIP_SELECT_DEVICE)
                {   // Back from the headset picked in 80 (SenaNeoArrayAdapterSipDevices) to the pick.
                    FragmentMainSip.modePrevious = FragmentMainSip.modePreviousSelectDevice;
                    FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_SELECT_DEVICE;
                }
                fragment = FragmentMainSip.newInstance();
                break;
            case SenaNeoData.MODE_SIP_ADD:
                fragment = FragmentMainSipAdd.newInstance();
                break;
            case SenaNeoData.MODE_WIFI_ACCESSORY:
                fragment = FragmentMainWifiAccessory.newInstance();
                break;
            case SenaNeoData.MODE_DEVICE_SETTINGS:
                fragment = FragmentSettingsDeviceSettings.newInstance();
                break;
            case SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_SUBMENU:
                if (modeNow == SenaNeoData.MODE_DEVICE_SETTINGS)
                {   FragmentDeviceSettingsSubmenu.modePrev = modeNow;
                }
                fragment = FragmentDeviceSettingsSubmenu.newInstance();
                break;
            case SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_SEEKBAR:
                FragmentDeviceSettingsSeekBar.modePrev = modeNow;
                fragment = FragmentDeviceSettingsSeekBar.newInstance();
                break;
            case SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_RADIO_BUTTON:
                FragmentDeviceSettingsRadioButton.modePrev = modeNow;
                fragment = FragmentDeviceSettingsRadioButton.newInstance();
                break;
            case SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_WHEEL_PICKER:
                FragmentDeviceSettingsWheelPicker.modePrev = modeNow;
                fragment = FragmentDeviceSettingsWheelPicker.newInstance();
                break;

            case SenaNeoData.MODE_FW_UPDATE_NOTICE_HELP:
                // Firmware notice help (update with the Wi-Fi accessory): the Wi-Fi accessory screen.
                switchMode(SenaNeoData.MODE_WIFI_ACCESSORY);
                return;
            case SenaNeoData.MODE_OTA_FINISHED:
                // OTA finished: the headset restarts with the new firmware, so the app connects
                // again from the not-connected home, which reads the new version.
                data.initializeAsDeviceNotSelected();
                switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                return;

            case SenaNeoData.MODE_SIP_EDIT:
                // SIP edit: connected, the headset's pairing list editor (the record follows it at
                // the next sync); otherwise the names of the saved record's buddies (popup 7).
                if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED)
                {   switchMode(SenaNeoData.MODE_INTERCOM_BLUETOOTH_EDIT);
                }
                else
                {   showPopup(SenaNeoData.POPUP_MODE_SET_DEVICE_ALIAS_NAME_SIP, null);
                }
                return;
            case SenaNeoData.MODE_SIP_HELP:
                // SIP help: a message over the SIP screen.
                showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, getString(R.string.main_sip_help_title), getString(R.string.main_sip_help_content));
                return;

            default:
                // A mode without a screen changes nothing.
                return;
        }

        if (mode != modeNow)
        {   data.setModePrev(modeNow);
        }
        data.setMode(mode);

        if (fragment != currentFragment)
        {
            // Asynchronous and allowed after the state is saved, because switchMode is also
            // called from fragments' onResume and updateFragment.
            if (fragment != null)
            {   getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, fragment).commitAllowingStateLoss();
            }
            else
            {   getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            }
            currentFragment = fragment;
        }
        else if (fragment != null && fragment == FragmentMainSip.getFragment())
        {   // 76 and 80 are one screen: a switch between them redraws it.
            updateFragment();
        }

        if (mode == SenaNeoData.MODE_MAIN_TUPP)
        {   openAgreementDialog();
        }
        else if (mode == SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_CHANGING)
        {   SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        }
    }

    /**
     * Mode 3: asks for the agreement to the terms of use and the privacy policy, which open in the
     * viewer (4, 5; their back key returns here). Agreeing is saved; cancelling leaves the app.
     */
    void openAgreementDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_tupp_title)
                .setMessage(R.string.main_tupp_content)
                .setPositiveButton(R.string.main_tupp_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SenaNeoData.getData().setAgreed(true);
                        moveNextInitializationPage(2);
                    }
                })
                .setNeutralButton(R.string.terms_of_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {   switchMode(SenaNeoData.MODE_VIEWER_TU);
                    }
                })
                .setNegativeButton(R.string.main_setting_privacy_policy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {   switchMode(SenaNeoData.MODE_VIEWER_PP);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {   finish();
                    }
                })
                .show();
    }

    /**
     * Back key: the screens are not kept on a back stack, so each mode names where back goes.
     */
    @Override
    public void onBackPressed()
    {
        SenaNeoData data = SenaNeoData.getData();

        if (data.openedPopup)
        {
            hidePopup();
            return;
        }
        // The LED firmware-needed page (popup 21) has no mode of its own: back closes it.
        if (currentFragment != null && currentFragment == FragmentHomeMenuLEDFwDown.getFragment())
        {
            switchMode(FragmentHomeMenuLEDFwDown.modePrevious);
            return;
        }
        switch (data.getMode())
        {
            case SenaNeoData.MODE_MAIN_PERMISSION: case SenaNeoData.MODE_MAIN_TUPP: case SenaNeoData.MODE_MAIN_CONNECT: case SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME:
            case SenaNeoData.MODE_MAIN_HOME: case SenaNeoData.MODE_MAIN_INTERCOM_MESH: case SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION: case SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH: case SenaNeoData.MODE_MAIN_AUDIO_FM: case SenaNeoData.MODE_MAIN_AUDIO_MUSIC: case SenaNeoData.MODE_MAIN_LED: case SenaNeoData.MODE_MAIN_PHONE:
                finish();
                break;
            case SenaNeoData.MODE_VIEWER_MAILING:
                switchMode(data.getModePrev() == SenaNeoData.MODE_MAIN_SETTINGS ? SenaNeoData.MODE_MAIN_SETTINGS : SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                break;
            case 20: case 21: case 22: case 23:
                switchMode(FragmentMainViewer.modePrev);
                break;
            case SenaNeoData.MODE_MAIN_SERIES_QG: case SenaNeoData.MODE_MAIN_SERIES_UG: case SenaNeoData.MODE_MAIN_SERIES_VG: case SenaNeoData.MODE_MAIN_SERIES_HELP:
                switchMode(FragmentMainSeries.modePrevious);
                break;
            case SenaNeoData.MODE_MAIN_SERIES_PRODUCT_HELP:
                switchMode(FragmentMainHelpSeriesProduct.modePrevious);
                break;
            case SenaNeoData.MODE_MAIN_SERIES_PRODUCT:
                switchMode(FragmentMainSeriesProduct.modePrevious);
                break;
            case 100:
                switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
                break;
            case SenaNeoData.MODE_INTERCOM_BLUETOOTH_ADD:
                switchMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
                break;
            case SenaNeoData.MODE_INTERCOM_MESH_STATION_SCAN:
                switchMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION);
                break;
            case SenaNeoData.MODE_MAIN_SIP: case SenaNeoData.MODE_SIP_SELECT_DEVICE:
                switchMode(FragmentMainSip.modePrevious);
                break;
            default:
                // e.g. 4/5 → 3, 28 → 46, 49 → 48
                switchMode(data.getModePrev());
                break;
        }
    }

    /**
     * Returns the progress status (0). The screen is refreshed only when the status changes.
     */
    @Override
    public int hideProgressBar()
    {
        SenaNeoData data = SenaNeoData.getData();
        hideProgressBarWithoutUpdate();
        if (data.preProgressStatus != data.progressStatus)
        {
            updateFragment();
        }
        return data.progressStatus;
    }
    void hideProgressBarWithoutUpdate()
    {
        SenaNeoData data = SenaNeoData.getData();
        llProgressBar.setVisibility(View.GONE);
        data.preProgressStatus = data.progressStatus;
        data.progressStatus = SenaNeoData.PROGRESS_STATUS_NONE;
    }
    @Override
    public int showProgressBar(int progressStatus, String contents)
    {
        return showProgressBar(progressStatus, contents, -1);
    }
    @Override
    public int showProgressBar(int progressStatus, int contentsID)
    {
        return showProgressBar(progressStatus, contentsID, -1);
    }
    /**
     * progressStatus 1 keeps actions enabled, 2 disables them (SenaNeoData.getActionEnabled).
     */
    @Override
    public int showProgressBar(int progressStatus, String contents, int timeLimit)
    {
        SenaNeoData data = SenaNeoData.getData();
        data.progressStatus = progressStatus;
        llProgressBar.setVisibility(View.VISIBLE);
        return data.progressStatus;
    }
    @Override
    public int showProgressBar(int progressStatus, int contentsID, int timeLimit)
    {
        return showProgressBar(progressStatus, (String) null, timeLimit);
    }

    /**
     * One popup at a time, in the popup layer above the screens, so it stays over a
     * switchMode; a new one replaces the one shown. The two-argument form passes its text as
     * contentsValue; contentsKey is an optional title or key.
     */
    @Override
    public int showPopup(int popupID, String contents)
    {
        return showPopup(popupID, null, contents);
    }
    @Override
    public int showPopup(int popupID, String contentsKey, String contentsValue)
    {
        SenaNeoData data = SenaNeoData.getData();
        View popup;

        // One case per popup id builds its view; its buttons end with hidePopup().
        switch (popupID)
        {
            case SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION:    // 8
                popup = createPopupMessage(contentsKey, contentsValue);
                break;

            case SenaNeoData.POPUP_MODE_WA_EDIT_NAME:    // 14
            case SenaNeoData.POPUP_MODE_AP_PASSWORD:     // 16
            case SenaNeoData.POPUP_MODE_AP_EDIT_NAME:    // 17
                popup = createPopupWAEdit(popupID);
                break;

            case SenaNeoData.POPUP_MODE_SET_DEVICE_NAME:    // 18
                popup = createPopupSetDeviceName();
                break;

            case SenaNeoData.POPUP_MODE_DEVICE_DISCONNECTED:    // 19
                popup = createPopupMessage(contentsKey, contentsValue);
                // OK goes back to the not-connected home.
                popup.findViewById(R.id.tv_popup_message_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {   hidePopup();
                        switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                    }
                });
                break;

            case SenaNeoData.POPUP_MODE_SPEED_DIAL_ADD:     // 9
            case SenaNeoData.POPUP_MODE_SPEED_DIAL_EDIT:    // 10
                popup = createPopupSpeedDial(popupID);
                break;

            case SenaNeoData.POPUP_MODE_FM_WHEEL:           // 11
            case SenaNeoData.POPUP_MODE_FM_WHEEL_PRESET:    // 12
                popup = createPopupFMWheel(popupID, contentsValue);
                break;

            case SenaNeoData.POPUP_MODE_VOLUME:    // 13
                popup = createPopupVolume();
                break;

            case SenaNeoData.POPUP_MODE_LED_LAW_ACCEPT:    // 20
                popup = createPopupLEDLawAccept();
                break;

            case SenaNeoData.POPUP_MODE_LED_FW_DOWN:    // 21
                // Not a popup view: the firmware-needed page takes the screen, and its close
                // returns to the mode shown now.
                FragmentHomeMenuLEDFwDown.modePrevious = data.getMode();
                currentFragment = FragmentHomeMenuLEDFwDown.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, currentFragment).commitAllowingStateLoss();
                return popupID;

            case SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING:    // 0
                // Cancel stops the grouping; the headset's report then hides this (22).
                popup = createPopupConfirm(getString(R.string.popup_mesh_grouping_content), null, new Runnable() {
                    @Override
                    public void run()
                    {   data.cancelMeshGrouping();
                    }
                });
                break;

            case SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING_FAILED:    // 1
                popup = createPopupMessage(null, getString(R.string.popup_mesh_grouping_failed_content));
                break;

            case SenaNeoData.POPUP_MODE_MESH_INTERCOM_ASKING_MUSIC_SHARE:    // 4
                // The invitation (1005, contentsValue = the inviter) is answered either way;
                // 1006 (time out) hides it unanswered.
                popup = createPopupConfirm(String.format(getString(R.string.popup_mesh_music_share_content), contentsValue), new Runnable() {
                    @Override
                    public void run()
                    {   data.responseMusicSharing(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run()
                    {   data.responseMusicSharing(false);
                    }
                });
                ((TextView) popup.findViewById(R.id.tv_popup_confirm_ok)).setText(R.string.popup_mesh_music_share_accept);
                ((TextView) popup.findViewById(R.id.tv_popup_confirm_cancel)).setText(R.string.popup_mesh_music_share_decline);
                break;

            case SenaNeoData.POPUP_MODE_MESH_INTERCOM_SET_CHANNEL:    // 5
                popup = createPopupMeshChannel();
                break;

            case SenaNeoData.POPUP_MODE_SET_DEVICE_ALIAS_NAME:    // 6
                popup = createPopupDeviceAlias();
                break;

            case SenaNeoData.POPUP_MODE_RESET_MESH:    // 25
                popup = createPopupConfirm(getString(R.string.popup_reset_mesh_content), new Runnable() {
                    @Override
                    public void run()
                    {   data.resetMesh();
                    }
                }, null);
                break;

            case SenaNeoData.POPUP_MODE_FW_DOWNLOAD:    // 23
                // The language chosen is in another voice-prompt package: OK opens the update,
                // which installs it (destUnitLanguageType).
                popup = createPopupConfirm(getString(R.string.popup_fw_download_content), new Runnable() {
                    @Override
                    public void run()
                    {   switchMode(SenaNeoData.MODE_OTA_START);
                    }
                }, null);
                break;

            case SenaNeoData.POPUP_MODE_FW_DOWNLOAD_NOT_SUPPORTED_OTA:    // 24
                popup = createPopupMessage(null, getString(R.string.popup_fw_download_not_supported_ota_content));
                break;

            case SenaNeoData.POPUP_MODE_SET_DEVICE_ALIAS_NAME_SIP:    // 7
                popup = createPopupSipAlias();
                break;

            default:
                return 0;
        }

        flPopup.removeAllViews();
        flPopup.addView(popup);
        flPopup.setVisibility(View.VISIBLE);
        data.openedPopup = true;
        data.popupMode = popupID;
        return popupID;
    }

    /**
     * Popup 8, message box: title (none if null), text, OK closes.
     */
    View createPopupMessage(String title, String contents)
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_message, flPopup, false);
        TextView tvTitle = popup.findViewById(R.id.tv_popup_message_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) popup.findViewById(R.id.tv_popup_message_content)).setText(contents);
        popup.findViewById(R.id.tv_popup_message_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        return popup;
    }

    /**
     * Popups 0, 4 and 25: text, Cancel and OK. Each button hides the popup, then runs its action
     * (none if null); without an OK action there is only Cancel.
     */
    View createPopupConfirm(String contents, final Runnable ok, final Runnable cancel)
    {
        View popup = getLayoutInflater().inflate(R.layout.popup_confirm, flPopup, false);
        ((TextView) popup.findViewById(R.id.tv_popup_confirm_content)).setText(contents);
        popup.findViewById(R.id.tv_popup_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
                if (cancel != null)
                {   cancel.run();
                }
            }
        });
        View tvOk = popup.findViewById(R.id.tv_popup_confirm_ok);
        tvOk.setVisibility(ok == null ? View.GONE : View.VISIBLE);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
                ok.run();
            }
        });
        return popup;
    }

    /**
     * Popup 5, the open-mesh channel: channels 0..8 listed as 1..9; a tap sets it.
     */
    View createPopupMeshChannel()
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_mesh_channel, flPopup, false);
        String[] channels = new String[SenaNeoSMAIData.COUNT_MESH_INTERCOM_OPEN_MESH_CHANNEL_STRING];
        for (int i = 0; i < channels.length; i++)
        {   channels[i] = String.format(getString(R.string.hm_mesh_channel), i + 1);
        }
        ListView lvChannels = popup.findViewById(R.id.lv_popup_mesh_channel);
        lvChannels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channels));
        lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {   hidePopup();
                data.setMeshIntercomChannel(position);
            }
        });
        popup.findViewById(R.id.tv_popup_mesh_channel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        return popup;
    }

    /**
     * Popup 6, a buddy's name in the pairing-list edit (65): the buddy is data.bluetoothDeviceEdits;
     * OK keeps the name as its alias, writes the list (setBTPairingList commits the alias) and
     * saves the aliases.
     */
    View createPopupDeviceAlias()
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_wa_edit, flPopup, false);
        ((TextView) popup.findViewById(R.id.tv_popup_wa_edit_title)).setText(R.string.popup_device_alias_title);
        final EditText etText = popup.findViewById(R.id.et_popup_wa_edit);
        etText.setText(data.getBluetoothDeviceNameAtAliasEdits(data.bluetoothDeviceEdits));
        popup.findViewById(R.id.tv_popup_wa_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_wa_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hidePopup();
                data.setBluetoothDeviceNameAtAliasEdits(data.bluetoothDeviceEdits, etText.getText().toString());
                data.setBTPairingList();
                data.savePreferences();
            }
        });
        return popup;
    }

    /**
     * Popup 7, the names (aliases) of the buddies in the current SIP record's pairing list, one
     * field per entry; OK keeps each changed name as the device's alias.
     */
    View createPopupSipAlias()
    {
        final SenaNeoData data = SenaNeoData.getData();
        final ArrayList<SenaNeoSPMDevice> pairingList = data.spmRecords.get(data.spmRecordIndex).pairingList;
        View popup = getLayoutInflater().inflate(R.layout.popup_sip_alias, flPopup, false);
        final EditText[] etNames = {(EditText) popup.findViewById(R.id.et_popup_sip_alias_1), (EditText) popup.findViewById(R.id.et_popup_sip_alias_2), (EditText) popup.findViewById(R.id.et_popup_sip_alias_3)};
        for (int i = 0; i < etNames.length; i++)
        {
            boolean shown = i < pairingList.size() && !pairingList.get(i).isEmpty();
            etNames[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown)
            {   etNames[i].setText(data.getBluetoothDeviceName(pairingList.get(i)));
            }
        }
        popup.findViewById(R.id.tv_popup_sip_alias_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_sip_alias_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hidePopup();
                for (int i = 0; i < etNames.length; i++)
                {
                    String name = etNames[i].getText().toString();
                    if (etNames[i].getVisibility() == View.VISIBLE && !name.equals(data.getBluetoothDeviceName(pairingList.get(i))))
                    {   data.setAliasOfSPMDeviceToAliasDevices(pairingList.get(i), name);
                    }
                }
                data.savePreferences();
                updateFragment();
            }
        });
        return popup;
    }

    /**
     * Popups 14 and 17, the accessory's new name (4-20 characters, request 125), and 16, the
     * password of the network the accessory is to join (then connectAp).
     */
    View createPopupWAEdit(final int popupID)
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_wa_edit, flPopup, false);
        TextView tvTitle = popup.findViewById(R.id.tv_popup_wa_edit_title);
        final EditText etText = popup.findViewById(R.id.et_popup_wa_edit);
        if (popupID == SenaNeoData.POPUP_MODE_AP_PASSWORD)
        {   tvTitle.setText(data.scannedAPs.get(data.apIndexSelected).ssid);
            etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {   tvTitle.setText(R.string.popup_wa_edit_name_title);
            etText.setText(data.waSSID);
        }
        popup.findViewById(R.id.tv_popup_wa_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_wa_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String text = etText.getText().toString();
                if (popupID == SenaNeoData.POPUP_MODE_AP_PASSWORD)
                {   data.apPassword = text;
                    hidePopup();
                    FragmentMainWifiAccessory.getFragment().connectAp();
                    return;
                }
                if (text.length() < SenaNeoData.WA_NAME_MIN_LENGTH || text.length() > SenaNeoData.WA_NAME_MAX_LENGTH)
                {   return;
                }
                hidePopup();
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                AsyncTaskWARequest request = new AsyncTaskWARequest();
                request.setType(125);
                request.strArg1 = text;
                request.execute();
            }
        });
        return popup;
    }

    /**
     * Popup 18, the headset's new name (Settings). The reply to the rename (1024) hides the
     * progress bar and refreshes the screen.
     */
    View createPopupSetDeviceName()
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_wa_edit, flPopup, false);
        ((TextView) popup.findViewById(R.id.tv_popup_wa_edit_title)).setText(R.string.popup_set_device_name_title);
        final EditText etText = popup.findViewById(R.id.et_popup_wa_edit);
        etText.setText(data.bluetoothDevice.deviceName);
        popup.findViewById(R.id.tv_popup_wa_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_wa_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hidePopup();
                if (data.setDeviceName(etText.getText().toString()))
                {   SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                }
            }
        });
        return popup;
    }

    /**
     * Popups 9 and 10, a speed dial's name and number: 9 adds it in the first empty slot, 10
     * changes slot data.indexSpeedDial. The name is kept as the number's alias (saved with the
     * preferences).
     */
    View createPopupSpeedDial(final int popupID)
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_speed_dial, flPopup, false);
        final EditText etName = popup.findViewById(R.id.et_popup_speed_dial_name);
        final EditText etNumber = popup.findViewById(R.id.et_popup_speed_dial_number);
        if (popupID == SenaNeoData.POPUP_MODE_SPEED_DIAL_EDIT)
        {
            String number = data.getSpeedDialPhoneNumber(data.indexSpeedDial);
            ((TextView) popup.findViewById(R.id.tv_popup_speed_dial_title)).setText(R.string.hm_phone_speed_dial_edit);
            etNumber.setText(number);
            etName.setText(data.getSpeedDialNameWithAlias(number));
        }
        popup.findViewById(R.id.tv_popup_speed_dial_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_speed_dial_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String number = etNumber.getText().toString().trim();
                if (number.length() == 0)
                {   return;
                }
                int index = (popupID == SenaNeoData.POPUP_MODE_SPEED_DIAL_ADD) ? data.getSpeedDialFirstEmptyIndex() : data.indexSpeedDial;
                hidePopup();
                if (index == -1)
                {   return;
                }
                data.setSpeedDialPhoneNumber(index, number, etName.getText().toString().trim());
                data.savePreferences();
            }
        });
        return popup;
    }

    /**
     * Popups 11 and 12, a wheel of the region's frequencies (lowest to highest in its steps, in
     * 10 kHz, shown in MHz): 11 tunes to the picked frequency when the wheel stops and on OK; 12
     * (contents = the preset index) stores it in that preset on OK.
     */
    View createPopupFMWheel(final int popupID, String contents)
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_fm_wheel, flPopup, false);
        final int min = data.getFMRadioMinFrequency();
        final int step = data.getFMRadioStepFrequency();
        final int count = (data.getFMRadioMaxFrequency() - min) / step + 1;
        final int presetIndex = (popupID == SenaNeoData.POPUP_MODE_FM_WHEEL_PRESET) ? Integer.parseInt(contents) : -1;
        int frequency = data.getFMRadioCurrentFrequency();
        if (presetIndex != -1)
        {
            ((TextView) popup.findViewById(R.id.tv_popup_fm_wheel_title)).setText(String.format(getString(R.string.popup_fm_wheel_preset_title), presetIndex + 1));
            if (data.getFMRadioFrequency(presetIndex) > 0)
            {   frequency = data.getFMRadioFrequency(presetIndex);
            }
        }
        final WheelView wvWheel = popup.findViewById(R.id.wv_popup_fm_wheel);
        wvWheel.setVisibleItems(5);
        wvWheel.setViewAdapter(new WheelViewAdapter() {
            @Override
            public int getItemsCount()
            {   return count;
            }
            @Override
            public View getItem(int index, View convertView, ViewGroup parent)
            {
                TextView tvItem = new TextView(MainActivity.this);
                tvItem.setGravity(Gravity.CENTER);
                tvItem.setText(String.format(getString(R.string.format_fmradio_station), (min + index * step) * 0.01f));
                return tvItem;
            }
        });
        // The wheel wraps around only when it has more than 50 entries, as the settings wheel.
        wvWheel.setCyclic(count > 50);
        wvWheel.setCurrentItem((frequency - min) / step);
        if (presetIndex == -1)
        {
            wvWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel)
                {
                }
                @Override
                public void onScrollingFinished(WheelView wheel)
                {
                    int frequency = min + wheel.getCurrentItem() * step;
                    if (frequency != data.getFMRadioCurrentFrequency())
                    {   data.setFMRadioCurrentFrequency(frequency);
                    }
                }
            });
        }
        popup.findViewById(R.id.tv_popup_fm_wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_fm_wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int frequency = min + wvWheel.getCurrentItem() * step;
                hidePopup();
                if (presetIndex != -1)
                {   data.setFMRadioPresetFrequency(presetIndex, frequency);
                }
                else if (frequency != data.getFMRadioCurrentFrequency())
                {   data.setFMRadioCurrentFrequency(frequency);
                }
            }
        });
        return popup;
    }

    /**
     * Volume kinds of popup 13, in the order of volume(kind, ...).
     */
    static final int[] VOLUME_TITLES = {R.string.popup_volume_intercom, R.string.popup_volume_phone,
            R.string.popup_volume_music, R.string.popup_volume_fm, R.string.popup_volume_mix,
            R.string.popup_volume_aux, R.string.popup_volume_ambient, R.string.popup_volume_universal,
            R.string.popup_volume_background};

    /**
     * One volume operation: op 0 level, 1 maximum, 2 minimum, 3 set (a seek-bar position, or -1
     * on release), 4 step up, 5 step down, of volume kind 0-8 (VOLUME_TITLES).
     */
    int volume(int kind, int op, int value)
    {
        SenaNeoData data = SenaNeoData.getData();
        switch (kind * 10 + op)
        {
            case 0: return data.getIntercomVolume();
            case 1: return data.getMaxIntercomVolume();
            case 2: return data.getMinIntercomVolume();
            case 3: data.setIntercomVolume(value); break;
            case 4: data.setSeekUpIntercomVolume(); break;
            case 5: data.setSeekDownIntercomVolume(); break;
            case 10: return data.getPhoneVolume();
            case 11: return data.getMaxPhoneVolume();
            case 12: return data.getMinPhoneVolume();
            case 13: data.setPhoneVolume(value); break;
            case 14: data.setSeekUpPhoneVolume(); break;
            case 15: data.setSeekDownPhoneVolume(); break;
            case 20: return data.getMusicVolume();
            case 21: return data.getMaxMusicVolume();
            case 22: return data.getMinMusicVolume();
            case 23: data.setMusicVolume(value); break;
            case 24: data.setSeekUpMusicVolume(); break;
            case 25: data.setSeekDownMusicVolume(); break;
            case 30: return data.getFMVolume();
            case 31: return data.getMaxFMVolume();
            case 32: return data.getMinFMVolume();
            case 33: data.setFMVolume(value); break;
            case 34: data.setSeekUpFMVolume(); break;
            case 35: data.setSeekDownFMVolume(); break;
            case 40: return data.getMixVolume();
            case 41: return data.getMaxMixVolume();
            case 42: return data.getMinMixVolume();
            case 43: data.setMixVolume(value); break;
            case 44: data.setSeekUpMixVolume(); break;
            case 45: data.setSeekDownMixVolume(); break;
            case 50: return data.getAuxVolume();
            case 51: return data.getMaxAuxVolume();
            case 52: return data.getMinAuxVolume();
            case 53: data.setAuxVolume(value); break;
            case 54: data.setSeekUpAuxVolume(); break;
            case 55: data.setSeekDownAuxVolume(); break;
            case 60: return data.getAmbientVolume();
            case 61: return data.getMaxAmbientVolume();
            case 62: return data.getMinAmbientVolume();
            case 63: data.setAmbientVolume(value); break;
            case 64: data.setSeekUpAmbientVolume(); break;
            case 65: data.setSeekDownAmbientVolume(); break;
            case 70: return data.getUniversalVolume();
            case 71: return data.getMaxUniversalVolume();
            case 72: return data.getMinUniversalVolume();
            case 73: data.setUniversalVolume(value); break;
            case 74: data.setSeekUpUniversalVolume(); break;
            case 75: data.setSeekDownUniversalVolume(); break;
            case 80: return data.getBackgroundVolume();
            case 81: return data.getMaxBackgroundVolume();
            case 82: return data.getMinBackgroundVolume();
            case 83: data.setBackgroundVolume(value); break;
            case 84: data.setSeekUpBackgroundVolume(); break;
            case 85: data.setSeekDownBackgroundVolume(); break;
        }
        return 0;
    }

    /**
     * Popup 13, the volumes: one row per volume kind that has a range on this product (volume
     * type 12 has no mix; type 13 sets the tone in the mix row). A row is a seek bar over
     * 0..max-min with -/+ buttons. A drag sends every volumeSeekBarSkipCount-th step and the
     * release sends the last level; the rows follow the data in updatePopupVolume.
     */
    View createPopupVolume()
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_volume, flPopup, false);
        LinearLayout llList = popup.findViewById(R.id.ll_popup_volume_list);
        int type = data.getTypeURLSizeVolumeForIndexSenaProduct().type;
        for (int k = 0; k < VOLUME_TITLES.length; k++)
        {
            final int kind = k;
            if (volume(kind, 1, 0) <= volume(kind, 2, 0) || (kind == 4 && type == SenaNeoSenaProduct.TYPE_VOLUME_50_NOT_INCLUDE_MIX))
            {   continue;
            }
            View row = getLayoutInflater().inflate(R.layout.row_volume, llList, false);
            row.setTag(kind);
            ((TextView) row.findViewById(R.id.tv_row_volume_title)).setText((kind == 4 && type == SenaNeoSenaProduct.TYPE_VOLUME_50_R2X) ? R.string.popup_volume_tone : VOLUME_TITLES[kind]);
            final TextView tvValue = row.findViewById(R.id.tv_row_volume_value);
            SeekBar sbVolume = row.findViewById(R.id.sb_row_volume);
            sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser)
                    {
                        data.volumeSeekBarCount++;
                        volume(kind, 3, progress);
                        tvValue.setText(String.valueOf(progress));
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {   volume(kind, 3, -1);
                }
            });
            row.findViewById(R.id.iv_row_volume_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {   volume(kind, 5, 0);
                    updatePopupVolume(flPopup);
                }
            });
            row.findViewById(R.id.iv_row_volume_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {   volume(kind, 4, 0);
                    updatePopupVolume(flPopup);
                }
            });
            llList.addView(row);
        }
        popup.findViewById(R.id.tv_popup_volume_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        updatePopupVolume(popup);
        return popup;
    }

    /**
     * Sets each row of the volume popup in view to its level (position = level - minimum).
     */
    void updatePopupVolume(View popup)
    {
        LinearLayout llList = popup.findViewById(R.id.ll_popup_volume_list);
        if (llList == null)
        {   return;
        }
        for (int i = 0; i < llList.getChildCount(); i++)
        {
            View row = llList.getChildAt(i);
            int kind = (Integer) row.getTag();
            int position = volume(kind, 0, 0) - volume(kind, 2, 0);
            SeekBar sbVolume = row.findViewById(R.id.sb_row_volume);
            sbVolume.setMax(volume(kind, 1, 0) - volume(kind, 2, 0));
            sbVolume.setProgress(position);
            ((TextView) row.findViewById(R.id.tv_row_volume_value)).setText(String.valueOf(position));
        }
    }

    /**
     * Popup 20, the LED legal notice. Agreeing records the headset's address (saved, so it is
     * asked once per headset) and opens the LED tab.
     */
    View createPopupLEDLawAccept()
    {
        final SenaNeoData data = SenaNeoData.getData();
        View popup = getLayoutInflater().inflate(R.layout.popup_led_law, flPopup, false);
        popup.findViewById(R.id.tv_popup_led_law_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {   hidePopup();
            }
        });
        popup.findViewById(R.id.tv_popup_led_law_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hidePopup();
                data.lawAgreedDeviceBDAddresses.add(data.bluetoothDevice.deviceBDAddress);
                data.savePreferencesLEDLawAgree();
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_LED);
            }
        });
        return popup;
    }

    /**
     * Hides the popup shown.
     */
    @Override
    public int hidePopup()
    {
        SenaNeoData data = SenaNeoData.getData();
        flPopup.removeAllViews();
        flPopup.setVisibility(View.GONE);
        data.openedPopup = false;
        return 0;
    }
    /**
     * Hides the popup only if it is the one with this id.
     */
    @Override
    public void hidePopup(int popupID)
    {
        SenaNeoData data = SenaNeoData.getData();
        if (data.openedPopup && data.popupMode == popupID)
        {   hidePopup();
        }
    }

    /**
     * Message dialog with OK.
     */
    @Override
    public void openDialog(String contents)
    {
        new AlertDialog.Builder(this).setMessage(contents).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * OK/Cancel dialog: OK switches to the given mode.
     */
    @Override
    public void openYesNoDialog(String contents, final int mode)
    {
        new AlertDialog.Builder(this).setMessage(contents)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {   switchMode(mode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Dialog with OK: title, text and the value below it.
     */
    @Override
    public void openDialog(String title, String contents, String value)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(contents + "\n" + value).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows a toast; idx is not used.
     */
    @Override
    public void showToast(String msg, int length, int idx)
    {
        Toast.makeText(this, msg, length).show();
    }

    /**
     * The shown screen redraws itself from the data.
     */
    @Override
    public void updateFragment()
    {
        if (currentFragment != null && currentFragment.getView() != null)
        {
            ((InterfaceForFragment) currentFragment).updateFragment();
        }
        // An open volume popup follows the headset's levels too.
        SenaNeoData data = SenaNeoData.getData();
        if (data.openedPopup && data.popupMode == SenaNeoData.POPUP_MODE_VOLUME)
        {   updatePopupVolume(flPopup);
        }
    }

    /**
     * The codes SenaNeoHandler forwards to the activity.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            SenaNeoData data = SenaNeoData.getData();

            switch (msg.what)
            {
                case SenaNeoHandler.HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE:     // auto-connect status changed to 16 or 8
                    if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED)
                    {
                        hideProgressBar();
                        hidePopup(SenaNeoData.POPUP_MODE_DEVICE_DISCONNECTED);
                        // The not-connected home then routes to the connected screens.
                        updateFragment();
                    }
                    else
                    {
                        // Failed (8): hide the bar without a refresh, because the not-connected
                        // home tries again on every refresh while not connecting.
                        hideProgressBarWithoutUpdate();
                        if (!(currentFragment instanceof FragmentMainNotConnectedHome))
                        {   updateFragment();
                        }
                    }
                    break;

                case SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_AT:     // wrong format / timeout (AT, SMAI); Bluetooth is already stopped
                case SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI:
                case SenaNeoHandler.HANDLER_DATA_RECEIVE_TIMEOUT_AT:
                case SenaNeoHandler.HANDLER_DATA_RECEIVE_TIMEOUT_SMAI:
                    hideProgressBarWithoutUpdate();
                    updateFragment();
                    break;

                case SenaNeoHandler.HANDLER_READ_XML_WEB:    // catalogue read from the web
                    SenaNeoDataUtility.setMenus();
                    SenaNeoDataUtility.setSenaProducts();
                    updateFragment();
                    break;

                case SenaNeoHandler.HANDLER_MOVE_NEXT_INITIALIZATION_PAGE:
                    moveNextInitializationPage(Integer.parseInt((String) msg.obj));
                    break;

                case SenaNeoHandler.HANDLER_UPDATE_FRAGMENT:
                    updateFragment();
                    break;

                case SenaNeoHandler.HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION:  // music-sharing invitation, obj = the inviter's name
                    showPopup(SenaNeoData.POPUP_MODE_MESH_INTERCOM_ASKING_MUSIC_SHARE, (String) msg.obj);
                    break;

                case SenaNeoHandler.HANDLER_SET_DEVICE_NAME_FINISHED:  // device name set (or not changed)
                    if (data.getMode() == SenaNeoData.MODE_MAIN_SET_DEVICE_NAME || data.getMode() == SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_CHANGING)
                    {   switchMode(SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_FINISHED);
                    }
                    else
                    {
                        // renamed from Settings (popup 18)
                        hidePopup(SenaNeoData.POPUP_MODE_SET_DEVICE_NAME);
                        hideProgressBar();
                        updateFragment();
                    }
                    break;

                case SenaNeoHandler.HANDLER_SWITCH_MODE:
                    switchMode(Integer.parseInt((String) msg.obj));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A message still pending with the same code is replaced.
     */
    @Override
    public void triggerHandler(int what, String contents)
    {
        if (handler.hasMessages(what))
        {
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (contents != null)
        {
            msg.obj = contents;
        }
        handler.sendMessage(msg);
    }
    @Override
    public void triggerHandler(final int what, final String contents, int timeLimit)
    {
        if (timeLimit > 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    triggerHandler(what, contents);
                }
            }, timeLimit);
        }
        else
        {
            triggerHandler(what, contents);
        }
    }

    /**
     * Advertises this phone over Bluetooth LE while the SIP screen is open; data.ble (put into
     * the own QR code) says whether it could.
     */
    public void startBluetoothLeAdvertiser()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = (adapter == null) ? null : adapter.getBluetoothLeAdvertiser();
        SenaNeoData.getData().ble = (advertiser != null);
        if (advertiser != null)
        {
            advertiser.startAdvertising(new AdvertiseSettings.Builder().build(), new AdvertiseData.Builder().build(), advertiseCallback);
        }
    }

    public void closeBluetoothLeAdvertiser()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = (adapter == null) ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser != null)
        {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    /**
     * Scans for Bluetooth LE devices for BLE_SCANNER_TIME_OUT ms (after a buddy's QR code that
     * says it advertises).
     */
    public void startBluetoothLeScanner()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
        if (scanner == null)
        {
            return;
        }
        scanner.startScan(scanCallback);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scanner.stopScan(scanCallback);
            }
        }, SenaNeoData.BLE_SCANNER_TIME_OUT);
    }
}
