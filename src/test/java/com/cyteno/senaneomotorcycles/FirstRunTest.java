package com.cyteno.senaneomotorcycles;

import static com.cyteno.senaneomotorcycles.StartApp.idle;
import static com.cyteno.senaneomotorcycles.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 1-4: start, permissions, terms, profile; from the launcher through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    SenaNeoData start(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        main = launch();
        return SenaNeoData.getData();
    }

    void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(1000);
    }

    String loaded() {
        return shadowOf((WebView) main.get().findViewById(R.id.wv_main_viewer)).getLastLoadedUrl();
    }

    @Test
    public void startReadsCatalogueFromAssetsThenWeb() throws Exception {
        SenaNeoData data = start(false);
        assertEquals(2, data.getVersionXML()); // assets say 1, the web server's copy 2
        assertFalse(data.senaProducts.isEmpty());
        assertEquals(main.get(), data.getContext());
    }

    @Test
    public void permissionPageGoesOnWhenGranted() throws Exception {
        SenaNeoData data = start(false);
        assertEquals(2, data.getMode());
        main.get().findViewById(R.id.tv_ok).performClick();
        String[] asked = shadowOf(main.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(PERMISSIONS)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.get().onRequestPermissionsResult(SenaNeoData.ACTIVITY_REQUEST_ASK_PERMISSIONS, asked, new int[asked.length]);
        idle(1000);
        assertEquals(3, data.getMode());
    }

    @Test
    public void termsAgreedAndSaved() throws Exception {
        SenaNeoData data = start(true);
        assertEquals(3, data.getMode());
        tap(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, data.getMode());
        assertEquals(data.tuUrl, loaded());
        main.get().onBackPressed();
        idle(1000);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(data.getAgreed());
        tearDown();
        assertEquals(57, start(true).getMode());
    }

    @Test
    public void profilePageFollowsThenNotConnectedHome() throws Exception {
        SenaNeoData data = start(true);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, data.getMode());
        assertEquals(data.profileUrl, loaded());
        assertEquals(main.get().getString(R.string.main_setting_mailing_list_title), ((TextView) main.get().findViewById(R.id.tv_main_viewer_title)).getText().toString());
        main.get().findViewById(R.id.iv_main_viewer_title_right).performClick();
        idle(1000);
        assertEquals(57, data.getMode());
        assertTrue(main.get().findViewById(R.id.tv_not_connected_home_button).isShown());
    }
}
