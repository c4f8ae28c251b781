/*
 * Robolectric tests for device settings, the firmware update, the help center viewer and the
 * assistant app pages, each starting from ConnectTest.start with a local web server that was
 * started in @Before. The find, row and shows helpers walk the window's view tree by title text,
 * so settings are tapped and read by their names instead of by row position. reconnect changes the
 * headset and then makes the app connect again from the not-connected home, which is how
 * outdated-firmware and AT cases are set up. After each test, stop() also waits for the app to
 * report the link down, so that the report does not land in the next test's data.
 */
package com.cyteno.senaneomotorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoOtaPackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.HeadsetAT;
import standin.WebServer;

/**
 * Jobs 17-19 from the start with the stand-in headset (started as ConnectTest does): device
 * settings, the firmware update, the Alexa pages; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ConnectTest c = new ConnectTest();

    @Before
    public void webServer() throws Exception {
        // The server must be running before the app starts, since the settings files and firmware
        // used below are served from it.
        WebServer.start();
    }

    @After
    public void stop() throws Exception {
        // After stop, the loop polls every 20 ms for at most 250 rounds, about 5 s, until
        // bluetoothStatus is 0.
        c.stop();
        // the app's reader reports the link down once the headset is gone; later, it would hit the
        // next test's app data
        for (int i = 0; i < 250 && c.data.bluetoothStatus != 0; i++)
            Thread.sleep(20);
    }

    /** Taps a view once actions are enabled, then waits for the condition with actions enabled again. */
    void tap(View view, BooleanSupplier condition) throws Exception {
        // This overload is for views already in hand, such as setting rows, so it waits for
        // enabled actions only.
        ConnectTest.waitUntil(() -> c.data.getActionEnabled());
        view.performClick();
        ConnectTest.waitUntil(() -> condition.getAsBoolean() && c.data.getActionEnabled());
    }

    /** The same for the view with this id, once it is on screen. */
    void tap(int id, BooleanSupplier condition) throws Exception {
        // Both the lookup and the click wait until the id resolves and actions are enabled, since
        // page changes inflate views late.
        ConnectTest.waitUntil(() -> id(id) != null && c.data.getActionEnabled());
        id(id).performClick();
        ConnectTest.waitUntil(() -> condition.getAsBoolean() && c.data.getActionEnabled());
    }

    View id(int id) {
        return c.main.findViewById(id);
    }

    /** The shown title of a setting row or radio row with this text, or null. */
    TextView find(View view, String text) {
        // Matches only setting titles and radio titles whose text is equal and which are shown, so
        // hidden rows with the same title on other pages are skipped.
        if ((view.getId() == R.id.tv_row_device_setting_item_title || view.getId() == R.id.tv_row_device_setting_radio_title)
                && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return (TextView) view;
        // Depth-first search over children; a leaf view runs zero rounds, and the first match in
        // child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The row of the setting (or choice) titled text. */
    View row(String text) throws Exception {
        ConnectTest.waitUntil(() -> find(c.main.getWindow().getDecorView(), text) != null);
        // The title's parent is the whole row, which carries the click listener and the selected
        // state.
        return (View) find(c.main.getWindow().getDecorView(), text).getParent();
    }

    /** Waits until the list shows this value for the setting. */
    void shows(String setting, String value) throws Exception {
        ConnectTest.waitUntil(() -> {
            TextView title = find(c.main.getWindow().getDecorView(), setting);
            // The value is read from the same row as the title, through that row's value view.
            return title != null && value.equals(((TextView) ((View) title.getParent()).findViewById(R.id.tv_row_device_setting_item_value)).getText().toString());
        });
    }

    void home() throws Exception {
        ConnectTest.waitUntil(() -> c.data.bluetoothAutoConnectStatus == 16 && id(R.id.tv_home_menu_title) != null);
    }

    void openDeviceSettings() throws Exception {
        home();
        // Mode 74 is the settings page; its device settings entry leads to mode 101.
        c.main.switchMode(74);
        tap(R.id.ll_main_setting_content_device_settings, () -> c.data.getMode() == 101);
    }

    @Test
    public void job17_settingsFileCutShortIsNotKept() throws Exception {
        c.start(true);
        home();
        // Half of a settings file is offered to createFileFrom; for example, 1000 bytes would be
        // cut to 500.
        byte[] file = Files.readAllBytes(Paths.get("stubs/web/ds_mesh1.xml"));
        // Creation must report failure for the cut-short download.
        assertFalse(c.data.createFileFrom(2, FirstRunTest.cutShort(file, file.length / 2) + "ds_cut.xml", 2));
        // else the next read would take the half file for the whole one
        assertFalse(c.data.existFileWithName("ds_cut.xml", 2));
    }

    @Test
    public void job17_switchSeekBarAndRadioChangeTheHeadsetAndShowItsValues() throws Exception {
        c.start(true);
        openDeviceSettings();
        // Sidetone is a switch: bit 0x10 of basic configuration byte 0 must become set.
        tap(row("Sidetone"), () -> (c.headset.basicConfiguration[0] & 0x10) != 0);
        shows("Sidetone", "On");

        tap(row("VOX Sensitivity"), () -> id(R.id.cs_device_setting_seekbar) != null);
        SeekBar bar = (SeekBar) id(R.id.cs_device_setting_seekbar);
        bar.setProgress(3);
        // setProgress alone does not fire onStopTrackingTouch, so the test calls it, and that is
        // where the value is sent.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 3 is stored in the low nibble of byte 6 and shown as "Level 4", one above the
        // progress.
        ConnectTest.waitUntil(() -> (c.headset.basicConfiguration[6] & 0x0F) == 3 && c.data.getActionEnabled());
        assertEquals("Level 4", c.text(R.id.tv_device_settings_seekbar_content));

        tap(R.id.iv_device_settings_seekbar_back, () -> c.data.getMode() == 101);
        shows("VOX Sensitivity", "Level 4");
        tap(row("Audio Equalizer"), () -> c.data.getMode() == 104);
        // Bass Boost is a radio choice kept in the high nibble of byte 16 as 0x10, and its row
        // must end up selected.
        tap(row("Bass Boost"), () -> (c.headset.basicConfiguration[16] & 0xF0) == 0x10);
        ConnectTest.waitUntil(() -> find(c.main.getWindow().getDecorView(), "Bass Boost") != null
                && ((View) find(c.main.getWindow().getDecorView(), "Bass Boost").getParent()).isSelected());
    }

    @Test
    public void rule_aSettingIsDisabledWhileItsConstraintDoesNotHold() throws Exception {
        // the AT headset (at1): status item 0 ("Group Intercom", PS key 20) is off
        c.start(true);
        // The first connection is made as the SMAI headset; reconnect switches the headset to AT
        // and connects again.
        reconnect(() -> c.headset.at = true);
        openDeviceSettings();
        View guestMode = row("Group Guest Mode");
        // The row is disabled, and the click on it below must not change the headset.
        assertFalse(guestMode.isEnabled());
        guestMode.performClick();
        // The first two hex digits of PS key 10 are parsed as a byte, with "0000" when the key is
        // absent; for example "0100" gives 1, whose bit 0 marks Voice Prompt as on.
        tap(row("Voice Prompt"), () -> (Integer.parseInt(HeadsetAT.of(c.headset).psKeys.getOrDefault(10, "0000").substring(0, 2), 16) & 1) == 1);
        // Bit 1 of that same byte stays 0 after the click on the disabled row.
        assertEquals(0, Integer.parseInt(HeadsetAT.of(c.headset).psKeys.getOrDefault(10, "0000").substring(0, 2), 16) & 2);
        shows("Voice Prompt", "On");
    }

    /** Once connected, the headset changes and the app connects again from the not-connected home. */
    void reconnect(Runnable change) throws Exception {
        ConnectTest.waitUntil(() -> c.data.bluetoothAutoConnectStatus == 16);
        // The change is made only after the first connection, so the app reads the changed headset
        // only when it connects again.
        change.run();
        // Resetting to not selected and switching to mode 57 make the app connect again as at
        // launch.
        c.data.initializeAsDeviceNotSelected();
        c.main.switchMode(57);
    }

    /** The headset's firmware becomes 1.0 (the catalogue has 1.1): on connection the app opens the update (48). */
    void startOutdated() throws Exception {
        c.start(true);
        // Minor version 0 makes the headset report 1.0, which the start page must show as "v1.0".
        reconnect(() -> c.headset.version[1] = 0);
        ConnectTest.waitUntil(() -> id(R.id.tv_ota_start_update_button) != null && id(R.id.tv_ota_start_update_button).isEnabled());
        assertEquals("v1.0", c.text(R.id.tv_ota_start_current_version));
    }

    @Test
    public void job18_failedDownloadEndsOnFailureScreenAndRetryUpdatesTheFirmware() throws Exception {
        startOutdated();
        SenaNeoOtaPackage firmware = c.data.senaProducts.get(c.data.indexSenaProduct).packages.get(0);
        String url = firmware.url;
        // The first package's URL is pointed at a missing file, so the download fails and the app
        // goes to mode 51.
        firmware.url = url.replace("fw_mesh1", "missing");
        tap(R.id.tv_ota_start_update_button, () -> c.data.getMode() == 51);

        // The URL is restored before the retry, so the second download finds the file.
        firmware.url = url;
        tap(R.id.tv_ota_failed_update_button, () -> c.data.getMode() == 48);
        // The update ends back at the home with minor version 1 read from the headset, which also
        // marks the firmware as applied.
        tap(R.id.tv_ota_start_update_button, () -> id(R.id.tv_home_menu_title) != null && c.data.bluetoothDeviceVersion.versionMinor == 1);
        assertTrue(c.headset.firmwareApplied);
        assertEquals(1, c.headset.version[1]);
    }

    @Test
    public void rule_aFirmwareWhoseCRCDoesNotMatchIsNotApplied() throws Exception {
        startOutdated();
        // The next firmware block sent is corrupted, so the CRC check fails, the app ends on mode
        // 51, and the headset keeps version 1.0.
        c.headset.corruptNextBlock = true;
        tap(R.id.tv_ota_start_update_button, () -> c.data.getMode() == 51);
        assertFalse(c.headset.firmwareApplied);
        assertEquals(0, c.headset.version[1]);
    }

    @Test
    public void job18_upToDateHeadsetKeepsItsLanguage() throws Exception {
        c.start(true);
        // These two headset bytes give an up-to-date headset whose language the page shows as
        // "French".
        reconnect(() -> { c.headset.basicConfiguration[16] = 1; c.headset.version[5] = 1; });
        home();
        c.main.switchMode(74);
        tap(R.id.ll_main_setting_firmware_version, () -> id(R.id.tv_ota_start_update_headset_language) != null);
        assertEquals("French", c.text(R.id.tv_ota_start_update_headset_language));
        // With nothing newer to install, the update button stays disabled.
        assertFalse(id(R.id.tv_ota_start_update_button).isEnabled());
    }

    @Test
    public void job17_closeOnSettingsFromTheAccessoryLeadsHome() throws Exception {
        // Settings first opened from the firmware notice's Wi-Fi update (46 -> 47 -> 81), not from
        // a home; JUnit's default order runs this before the tests that open it from a home.
        c.start(true);
        home();
        // Mode 46 is the firmware notice, opened directly from the home without going through
        // settings.
        c.main.switchMode(46);
        tap(R.id.ll_firmware_notice_wifi_device, () -> id(R.id.iv_wa_start_back) != null);
        tap(R.id.iv_wa_start_back, () -> c.data.getMode() == 74);
        tap(R.id.iv_main_setting_close, () -> id(R.id.tv_home_menu_title) != null);
    }

    @Test
    public void job20_helpCenterOpensTheConnectedProductsGuide() throws Exception {
        c.start(true);
        home();
        tap(R.id.iv_home_menu_title_setting, () -> c.data.getMode() == 74);
        tap(R.id.ll_main_setting_content_help_center, () -> id(R.id.tv_main_help_center_user_guide) != null);
        // The guide counts as open once mode 21 shows a viewer with at least one page.
        tap(R.id.tv_main_help_center_user_guide, () -> c.data.getMode() == 21 && id(R.id.pv_main_viewer) != null
                && FragmentMainViewer.getFragment().pvViewer.getPageCount() > 0);
        assertEquals("Mesh Headset", c.text(R.id.tv_main_viewer_title));
        // The viewer's right title icon is hidden for this guide.
        assertFalse(id(R.id.iv_main_viewer_title_right).isShown());
        c.main.onBackPressed();
        ConnectTest.waitUntil(() -> c.data.getMode() == 100);
    }

    void tapAppName(int textView) {
        // The first clickable span in the text is called directly, since performClick on the
        // TextView does not reach a span.
        TextView tv = (TextView) id(textView);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
    }

    @Test
    public void job19_alexaPagesForTheAppMissingThenInstalled() throws Exception {
        c.start(true);
        home();
        c.main.switchMode(74);
        tap(R.id.ll_main_setting_content_amazon_alexa, () -> id(R.id.tv_firmware_notice_button) != null);
        tap(R.id.tv_firmware_notice_button, () -> id(R.id.tv_alexa_things_to_try_button) != null);
        tapAppName(R.id.tv_alexa_things_to_try_button);
        ConnectTest.waitUntil(() -> c.data.getMode() == 56 && id(R.id.tv_alexa_not_installed_download_button) != null);
        // With the assistant app not installed, the download button opens the store listing, whose
        // URI is checked below.
        id(R.id.tv_alexa_not_installed_download_button).performClick();
        assertEquals("market://details?id=com.amazon.dee.app", shadowOf(c.main).getNextStartedActivity().getDataString());

        ComponentName alexa = new ComponentName("com.amazon.dee.app", "com.amazon.dee.app.Main");
        // Registering the package's main activity with a launcher filter makes the package manager
        // see the app as installed.
        shadowOf(c.main.getPackageManager()).addActivityIfNotPresent(alexa);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(c.main.getPackageManager()).addIntentFilterForActivity(alexa, launcher);
        // Back returns to the things-to-try page, and the same span now starts the installed app's
        // component.
        tap(R.id.iv_alexa_not_installed_back, () -> id(R.id.tv_alexa_things_to_try_button) != null);
        tapAppName(R.id.tv_alexa_things_to_try_button);
        assertEquals(alexa, shadowOf(c.main).getNextStartedActivity().getComponent());
    }
}
