/*
 * Robolectric tests that drive the connected home menu of MainActivity and check that each tap
 * reaches the headset object held by a ConnectTest helper (c.headset) and comes back into
 * SenaNeoData. The @Before method connects and waits for the home title, and @After stops
 * everything, so every test starts and ends on its own connection. The tap helper serialises the
 * taps: it waits for getActionEnabled before and after each click, so a request never starts while
 * the previous reply is still pending. The music, audio, phone, LED and volume pages are each
 * reached either through updateMode via tab or through the bottom menu.
 */
package com.cyteno.senaneomotorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProductMenu;
import com.cyteno.neo.data.SenaNeoProgressHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

/**
 * Jobs 12-16 on the connected home, with the stand-in headset (started as ConnectTest does).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * A fresh helper for each test instance; it holds the activity (main), the app data (data) and
     * the headset object that the assertions read.
     */
    ConnectTest c = new ConnectTest();

    @Before
    public void connect() throws Exception {
        // start(true) connects, but the home may still be loading, so the wait below also needs
        // the home title view before any test taps.
        c.start(true);
        // The test only goes on once both the auto-connect status is 16 and the home title is
        // inflated; waitUntil is assumed to fail the test if this never happens.
        ConnectTest.waitUntil(() -> c.data.bluetoothAutoConnectStatus == 16 && c.main.findViewById(R.id.tv_home_menu_title) != null);
    }

    @After
    public void stop() throws Exception {
        c.stop();
    }

    /** Taps a view once actions are enabled, then waits for the condition and the reply. */
    void tap(int id, BooleanSupplier condition) throws Exception {
        // The view may not be inflated yet after a page change, so the click waits for both the
        // view and an idle request queue.
        ConnectTest.waitUntil(() -> c.data.getActionEnabled() && c.main.findViewById(id) != null);
        c.main.findViewById(id).performClick();
        // The condition alone is not enough: actions must be enabled again as well, or the next
        // tap could be made while this reply is still in flight.
        ConnectTest.waitUntil(() -> condition.getAsBoolean() && c.data.getActionEnabled());
    }

    boolean shown(int id) {
        // The null check is needed because findViewById returns null for a page that is not
        // inflated; isShown also rejects views that are present but hidden.
        return c.main.findViewById(id) != null && c.main.findViewById(id).isShown();
    }

    void tab(int mode, int id) throws Exception {
        // updateMode switches the home's tab directly, without a tap, so only the appearance of
        // the target view shows that the switch happened.
        FragmentMainHomeMenu.getFragment().updateMode(mode);
        ConnectTest.waitUntil(() -> c.main.findViewById(id) != null);
    }

    @Test
    public void job12_playPauseAndNextChangeTheHeadset() throws Exception {
        tab(63, R.id.iv_hm_music_play);
        // Play is checked on both sides: bit 0 of the headset's first audio source and the app's
        // play status must both be set.
        tap(R.id.iv_hm_music_play, () -> (c.headset.audioSources[0] & 1) == 1 && c.data.getMusicPlayStatus());
        assertEquals(c.main.getString(R.string.hm_music_playing), c.text(R.id.tv_hm_music_status));
        // The headset's track counter moving to 2 shows that the forward command was sent once.
        tap(R.id.iv_hm_music_forward, () -> c.headset.track == 2);
    }

    @Test
    public void job13_fmOnSeekWheelAndPresetsShowTheHeadsetsFrequency() throws Exception {
        // The FM switch lives on the audio page, so the audio entry is opened first and the test
        // waits until that switch is actually shown.
        tap(R.id.ll_home_menu_bottom_menu_audio, () -> shown(R.id.tv_hm_music_fm));
        tap(R.id.tv_hm_music_fm, () -> c.main.findViewById(R.id.iv_hm_fm_power) != null);
        // Power on reports the headset's current frequency, which the page shows as 101.70.
        tap(R.id.iv_hm_fm_power, () -> "101.70".equals(c.text(R.id.tv_hm_fm_frequency)));
        tap(R.id.iv_hm_fm_seek_up, () -> "101.80".equals(c.text(R.id.tv_hm_fm_frequency)));
        // Frequencies are kept in hundredths, so the 101.80 shown above is stored as 10180 in
        // preset slot 2.
        tap(R.id.tv_hm_fm_save, () -> c.headset.fmPresets[2] == 10180);
        tap(R.id.tv_hm_fm_frequency, () -> c.main.findViewById(R.id.wv_popup_fm_wheel) != null);
        ((WheelView) c.main.findViewById(R.id.wv_popup_fm_wheel)).setCurrentItem((9870 - 7600) / 10);
        // The wheel item set above is (9870 - 7600) / 10 = 227; OK must show 98.70, and the
        // assertion below checks that the headset received 9870.
        tap(R.id.tv_popup_fm_wheel_ok, () -> "98.70".equals(c.text(R.id.tv_hm_fm_frequency)));
        assertEquals(9870, c.headset.fmFrequency);

        // rule: with every preset set, Save only says so
        Arrays.fill(c.data.smaiData.fmRadioPresets, 8750);
        // A plain click is used here, not tap, because a full preset list sends no request, so no
        // reply would ever enable actions again.
        c.main.findViewById(R.id.tv_hm_fm_save).performClick();
        assertEquals(c.main.getString(R.string.hm_fm_preset_full), ShadowToast.getTextOfLatestToast());
        // Preset slot 2 on the headset still holds the earlier 10180, which shows that nothing was
        // sent.
        assertEquals(10180, c.headset.fmPresets[2]);

        // Audio reopens the source last shown; the switch leads back to music
        tab(72, R.id.tv_hm_phone_add);
        // After leaving for another tab, the audio entry reopens on FM, which is why the music
        // switch is the view that is waited for.
        tap(R.id.ll_home_menu_bottom_menu_audio, () -> shown(R.id.tv_hm_fm_music));
        tap(R.id.tv_hm_fm_music, () -> c.main.findViewById(R.id.iv_hm_music_play) != null);
    }

    ViewGroup speedDialRow(int i) {
        // Children of the phone list are the speed-dial rows in order; index 1 is the row that the
        // add in job14 fills.
        return (ViewGroup) ((ViewGroup) c.main.findViewById(R.id.ll_hm_phone_list)).getChildAt(i);
    }

    @Test
    public void job14_speedDialAddedEditedAndCalled() throws Exception {
        tab(72, R.id.tv_hm_phone_add);
        tap(R.id.tv_hm_phone_add, () -> c.main.findViewById(R.id.et_popup_speed_dial_number) != null);
        ((EditText) c.main.findViewById(R.id.et_popup_speed_dial_name)).setText("Home");
        ((EditText) c.main.findViewById(R.id.et_popup_speed_dial_number)).setText("5551234");
        // The new number must both land in the headset's speed-dial slot 1 and produce row 1 in
        // the list.
        tap(R.id.tv_popup_speed_dial_ok, () -> "5551234".equals(c.headset.speedDials[1]) && speedDialRow(1) != null);

        // Edit opens the same popup already filled in, which the name assertion checks before only
        // the number is changed.
        speedDialRow(1).findViewById(R.id.iv_row_speed_dial_edit).performClick();
        assertEquals("Home", c.text(R.id.et_popup_speed_dial_name));
        ((EditText) c.main.findViewById(R.id.et_popup_speed_dial_number)).setText("5559999");
        // The edit counts as done only when both the headset slot and the row's number text show
        // the new value.
        tap(R.id.tv_popup_speed_dial_ok, () -> "5559999".equals(c.headset.speedDials[1])
                && "5559999".equals(((TextView) speedDialRow(1).findViewById(R.id.tv_row_speed_dial_number)).getText().toString()));

        // Tapping the row itself places a call, which shows up as the headset's calling number.
        speedDialRow(1).performClick();
        ConnectTest.waitUntil(() -> "5559999".equals(c.headset.calling));
    }

    @Test
    public void job15_ledNoticeAgreedOnceAndLightModeSet() throws Exception {
        // On the first visit the LED page asks for the legal notice to be agreed before it shows
        // the light modes.
        tap(R.id.ll_home_menu_bottom_menu_led, () -> c.main.findViewById(R.id.tv_popup_led_law_agree) != null);
        tap(R.id.tv_popup_led_law_agree, () -> c.main.findViewById(R.id.ll_hm_led_night) != null);
        // Night mode is the value 2 in the low nibble of basic configuration byte 17, and the
        // app's LED status must match it.
        tap(R.id.ll_hm_led_night, () -> (c.headset.basicConfiguration[17] & 0x0F) == 2 && c.data.getLEDStatus() == 2);
        // a refresh while a request is pending disables the modes; if the light is off (as the
        // headset may report) when the request ends, they come back
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        // Triggering the show-progress handler makes actions disabled, as if a request were
        // pending, before updateFragment refreshes the page.
        ConnectTest.waitUntil(() -> !c.data.getActionEnabled());
        c.main.updateFragment();
        c.data.smaiData.basicConfigurationLEDTaillight = 0;
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        ConnectTest.waitUntil(() -> c.data.getActionEnabled());
        assertTrue(c.main.findViewById(R.id.ll_hm_led_night).isEnabled());
        String prefs = c.main.getString(R.string.app_name) + "LEDLawAgree";
        // The agreement is stored under the connected headset's address, so the second visit below
        // skips the popup.
        assertEquals("000195ABCDEF", c.main.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("KEY_LAW_AGREED_DEVICE_BDADDRESS00", null));

        tab(72, R.id.tv_hm_phone_add);
        tap(R.id.ll_home_menu_bottom_menu_led, () -> c.main.findViewById(R.id.ll_hm_led_night) != null);
        // Because of the stored agreement, opening the LED page again goes straight to the modes
        // and the notice popup is never inflated.
        assertNull(c.main.findViewById(R.id.tv_popup_led_law_agree));
    }

    @Test
    public void job15_backOnTheFirmwareNeededPageReturnsToTheHome() throws Exception {
        // Setting the LED menu type to 2 in the connected product's menus makes the LED entry open
        // its firmware-download page instead of the light modes.
        for (SenaNeoProductMenu menu : c.data.senaProducts.get(c.data.indexSenaProduct).productMenus)
            if ("led".equals(menu.id))
                menu.type = 2;
        tap(R.id.ll_home_menu_bottom_menu_led, () -> c.main.findViewById(R.id.iv_home_menu_led_fw_down_title_left) != null);
        c.main.onBackPressed();
        ConnectTest.waitUntil(() -> c.main.findViewById(R.id.tv_home_menu_title) != null);
        // Back from that page must lead to the home title, with the activity still running.
        assertFalse(c.main.isFinishing());
    }

    @Test
    public void job16_volumeChangeReachesHeadsetAndPopupShowsIt() throws Exception {
        tap(R.id.iv_home_menu_title_volume, () -> c.main.findViewById(R.id.ll_popup_volume_list) != null);
        // Child 2 of the volume list is the row whose value the headset keeps in volumes[1].
        ViewGroup music = (ViewGroup) ((ViewGroup) c.main.findViewById(R.id.ll_popup_volume_list)).getChildAt(2);
        music.findViewById(R.id.iv_row_volume_up).performClick();
        // One press of up moves that level to 7 on the headset, and the row's text shows the same
        // value.
        ConnectTest.waitUntil(() -> c.headset.volumes[1] == 7 && c.data.getActionEnabled());
        assertEquals("7", ((TextView) music.findViewById(R.id.tv_row_volume_value)).getText().toString());

        // rules: a level above the maximum is sent as the maximum; aux follows the headset
        c.data.volumeSeekBarCount = 0;
        // 40 is above the maximum, so the headset receives 15 and the app reads 15 back; aux
        // simply mirrors the headset's volumes[5].
        c.data.setMusicVolume(40);
        ConnectTest.waitUntil(() -> c.headset.volumes[1] == 15);
        assertEquals(15, c.data.getMusicVolume());
        assertEquals(c.headset.volumes[5], c.data.getAuxVolume());
    }
}
