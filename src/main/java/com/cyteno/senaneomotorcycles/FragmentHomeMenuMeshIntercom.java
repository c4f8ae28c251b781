/*
 * Builds the mesh intercom controls page. Each tap becomes a request to the SenaNeoData singleton
 * or a popup shown through the hosting activity, and updateFragment repaints every control from
 * that singleton. Apart from the bound views the page keeps no state, so each redraw rereads
 * status and availability flags. onCreateView must bind the views before updateFragment can change
 * anything, and onResume runs one redraw straight away. triggerHandler lets code on any thread
 * reach the activity's popups through a main-looper Handler, and one instance is kept in a static
 * field behind newInstance and getFragment.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Home-menu page of the mesh intercom (mode 59): on/off, open or group mesh, the open-mesh
 * channel, the mic, grouping and the music-sharing slot (reset mesh on products without music
 * sharing). A tap only sends the request; the page redraws from the headset's reported state in
 * updateFragment. A tab leads to the mesh stations (60) on SMAI products.
 */
public class FragmentHomeMenuMeshIntercom extends Fragment implements InterfaceForFragment {
    /**
     * Root of the inflated layout. onDestroyView clears it, but the child view fields below keep
     * their references until the next onCreateView binds new ones.
     */
    LinearLayout linearLayout;

    LinearLayout llTab;
    LinearLayout llTabMeshStation;
    /**
     * Link to the Bluetooth intercom page. It is shown only when the product's Bluetooth intercom
     * entry has a nonzero type.
     */
    TextView tvBluetooth;

    /**
     * Controls repainted by updateFragment. Each one's enabled state combines getActionEnabled
     * with its own availability flag.
     */
    TextView tvOnOff;
    TextView tvMode;
    TextView tvChannel;
    TextView tvMic;
    TextView tvGroup;
    TextView tvMusicShare;


    /**
     * Shared instance. newInstance creates it on the first call and returns the same object after
     * that, and getFragment returns null until newInstance has run.
     */
    private static FragmentHomeMenuMeshIntercom fragment;
    public FragmentHomeMenuMeshIntercom() {}
    public static FragmentHomeMenuMeshIntercom getFragment() { return fragment; }
    public static FragmentHomeMenuMeshIntercom newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuMeshIntercom();
        }

        return fragment;
    }

    /**
     * SenaNeoSMAIData calls triggerHandler from the socket read thread, where views cannot be
     * touched; the popup ids it sends (0 grouping, 1 grouping failed, 22 hide the grouping popup)
     * are handled here on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            InterfaceForActivity activity = SenaNeoData.getData().getInterfaceForActivity();
            // With no activity registered, the message is dropped without showing or hiding
            // anything.
            if (activity == null)
                return;
            // The hide id closes the grouping popup. Every other id is passed on as a popup mode,
            // with obj as its optional text.
            if (message.what == SenaNeoData.HIDE_POPUP_MODE_MESH_INTERCOM_GROUPING)
                activity.hidePopup(SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING);
            else
                activity.showPopup(message.what, (String) message.obj);
        }
    };

    /**
     * Safe to call from any thread because the work is posted to the main-looper handler. what is
     * the popup mode and message is its optional text.
     */
    public void triggerHandler(int what, String message) {
        Message handlerMessage = handler.obtainMessage();
        handlerMessage.what = what;
        // obj stays null when no text is given, and the String cast in handleMessage accepts null.
        if (message != null) handlerMessage.obj = message;
        handler.sendMessage(handlerMessage);
    }

    /**
     * Does anything only when bluetoothAutoConnectStatus is 0x10. Any exception is swallowed, for
     * example when this runs before onCreateView has bound the views.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            // When the headset is not connected nothing is touched, so the views keep whatever
            // they showed last.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // The station list is read with SMAI requests only, so the tab is shown only on
                // SMAI products.
                llTab.setVisibility(data.isSMAIProtocol() ? View.VISIBLE : View.GONE);
                tvBluetooth.setVisibility(data.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type != 0 ? View.VISIBLE : View.GONE);

                // enabled is the common gate. Every control also needs its own availability flag,
                // and every one except the on/off switch also needs the mesh to be on.
                boolean enabled = data.getActionEnabled();
                boolean on = data.getMeshIntercomStatus();
                tvOnOff.setSelected(on);
                tvOnOff.setText(getResources().getString(on ? R.string.hm_mesh_on : R.string.hm_mesh_off));
                // The on/off switch is the only control not gated by on, so it stays usable to
                // turn the mesh on.
                tvOnOff.setEnabled(enabled && data.getMeshAvailable());

                boolean openMesh = data.getOpenMeshStatus();
                tvMode.setText(getResources().getString(openMesh ? R.string.hm_mesh_open : R.string.hm_mesh_group));
                // The open/group label always follows the reported mode, but the control is
                // disabled while the mesh is off.
                tvMode.setEnabled(enabled && on && data.getMeshGroupAvailable());

                // The channel is that of the open mesh; 0..8 show as 1..9.
                tvChannel.setText(String.format(getResources().getString(R.string.hm_mesh_channel), data.getMeshIntercomChannel() + 1));
                // Editable only in open mesh. With the mesh on in group mode, the text still shows
                // the stored channel but the control is disabled.
                tvChannel.setEnabled(enabled && on && openMesh && data.getMeshIntercomChannelAvailable());

                boolean mic = data.getMeshIntercomMicStatus();
                tvMic.setSelected(mic);
                tvMic.setText(getResources().getString(mic ? R.string.hm_mesh_mic_on : R.string.hm_mesh_mic_off));
                tvMic.setEnabled(enabled && on && data.getMeshIntercomMicAvailable());

                // The grouping slot: grouping, or without group intercom (mesh type 21) reset mesh
                // or the mic, as getDrawableGroupIntercom draws it.
                tvGroup.setCompoundDrawablesWithIntrinsicBounds(null, data.getDrawableGroupIntercom(), null, null);
                // The branch order sets priority: a product supporting both group intercom and
                // music sharing gets grouping here.
                if (data.isSupportedGroupIntercom()) {
                    tvGroup.setText(getResources().getString(R.string.hm_mesh_grouping));
                    tvGroup.setEnabled(enabled && on && data.getMeshGroupingAvailable());
                } else if (data.isSupportedMusicSharing()) {
                    // Reset mesh needs only enabled and on, with no availability flag.
                    tvGroup.setText(getResources().getString(R.string.hm_intercom_reset_mesh));
                    tvGroup.setEnabled(enabled && on);
                } else {
                    // With neither group intercom nor music sharing, this slot repeats tvMic: same
                    // text and same gate.
                    tvGroup.setText(getResources().getString(mic ? R.string.hm_mesh_mic_on : R.string.hm_mesh_mic_off));
                    tvGroup.setEnabled(enabled && on && data.getMeshIntercomMicAvailable());
                }

                // The music slot: music sharing, or reset mesh where sharing is not supported.
                boolean sharing = data.getMusicSharingStatus();
                tvMusicShare.setCompoundDrawablesWithIntrinsicBounds(null, data.getDrawableMusicSharing(), null, null);
                tvMusicShare.setText(data.getTextMusicSharing());
                // Selected only when sharing is supported and running, so the reset-mesh variant
                // is never drawn selected.
                tvMusicShare.setSelected(data.isSupportedMusicSharing() && sharing);
                if (data.isSupportedMusicSharing()) {
                    // A running share stays tappable so it can be stopped. For example, with
                    // sharing true and getMeshMusicSharingEnabled false, the control is still
                    // enabled.
                    tvMusicShare.setEnabled(enabled && on && (sharing || data.getMeshMusicSharingEnabled()));
                } else {
                    // The reset-mesh variant needs only enabled and on.
                    tvMusicShare.setEnabled(enabled && on);
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Reached from the group slot's listener after getActionEnabled has passed. If grouping is
     * unavailable it returns without sending anything.
     */
    void clickGrouping() {
        SenaNeoData data = SenaNeoData.getData();
        if (!data.getMeshGroupingAvailable())
            return;
        data.startMeshGrouping();
        // SMAI opens the grouping popup from the control commands the headset then reports
        // (triggerHandler 0); AT reports none, so it opens here.
        if (!data.isSMAIProtocol())
            triggerHandler(SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING, null);
    }

    /**
     * Follows the same split as updateFragment. Without music sharing this slot is the reset-mesh
     * button and only opens that popup; otherwise the reported status picks stop or start.
     */
    void clickMusicShare() {
        SenaNeoData data = SenaNeoData.getData();
        if (!data.isSupportedMusicSharing()) {
            ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_RESET_MESH, null);
        } else if (data.getMusicSharingStatus()) {
            data.stopMusicSharing();
        } else {
            // invites the mesh to share this headset's music
            data.startMusicSharing();
        }
    }

    /**
     * Binds every field that updateFragment reads and attaches the listeners. Until this runs,
     * updateFragment only hits the swallowed exception.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_mesh_intercom, container, false);

        llTab = linearLayout.findViewById(R.id.ll_hm_mesh_intercom_tab);
        llTabMeshStation = linearLayout.findViewById(R.id.ll_hm_mesh_intercom_tab_mesh_station);
        llTabMeshStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tab and the Bluetooth link change the home menu's page through
                // FragmentMainHomeMenu's shared instance, not through the activity.
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION);
            }
        });
        tvBluetooth = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_bluetooth);
        tvBluetooth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
            }
        });

        tvOnOff = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_on_off);
        tvOnOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // Only getActionEnabled is checked here. getMeshAvailable is enforced by
                // updateFragment's setEnabled, because a disabled view gets no click from a touch.
                if (data.getActionEnabled()) {
                    data.changeMeshIntercomStatus();
                }
            }
        });
        tvMode = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_mode);
        tvMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    data.changeMeshIntercomMode();
                }
            }
        });
        tvChannel = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_channel);
        tvChannel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The channel value is chosen in the popup; this tap only opens it.
                if (SenaNeoData.getData().getActionEnabled()) {
                    ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_MESH_INTERCOM_SET_CHANNEL, null);
                }
            }
        });
        tvMic = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_mic);
        tvMic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    data.changeMeshIntercomMicStatus();
                }
            }
        });
        tvGroup = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_group);
        tvGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                // Uses the same three-way test that updateFragment uses for this slot's label, so
                // the action always matches the text shown.
                if (data.isSupportedGroupIntercom()) {
                    clickGrouping();
                } else if (data.isSupportedMusicSharing()) {
                    ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_RESET_MESH, null);
                } else {
                    data.changeMeshIntercomMicStatus();
                }
            }
        });
        tvMusicShare = linearLayout.findViewById(R.id.tv_hm_mesh_intercom_music_share);
        tvMusicShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks on sharing support and status are left to clickMusicShare.
                if (SenaNeoData.getData().getActionEnabled()) {
                    clickMusicShare();
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Repaints whenever the page resumes, so it shows the current reported state without
        // waiting for another updateFragment call.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared. The other view fields and the static instance stay set.
        linearLayout = null;
    }
}
