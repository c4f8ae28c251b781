/*
 * Shows the connected-device home screen: a title bar with settings, SIP and volume icons, a
 * bottom tab bar, and a frame that holds one child screen at a time. The current mode lives in the
 * shared SenaNeoData object. updateMode stores the mode, sets the title and selected tab, and
 * swaps the matching child into the frame. clickIntercom and clickAudio choose which intercom or
 * audio child to open from the remembered sub-mode and what the product supports. onCreateView
 * binds every view before rebuilding the child, and each onResume runs updateFragment to refresh
 * the child, the tab visibility and the title icons.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentMainHomeMenu extends Fragment implements InterfaceForFragment {

    /**
     * The one instance handed out by newInstance; it stays null until newInstance first runs.
     */
    public static FragmentMainHomeMenu fragment;

    public LinearLayout linearLayout;
    FrameLayout flHomeMenu;
    TextView tvHomeMenuTitle;
    TextView tvSettingEmptySpace;
    TextView tvSettingSpace;
    ImageView ivSetting;
    TextView tvSipEmptySpace;
    ImageView ivSip;
    TextView tvSipSpace;
    TextView tvVolumeEmptySpace;
    ImageView ivVolume;
    TextView tvVolumeSpace;
    public LinearLayout llBottomMenuHome;
    public TextView tvBottomMenuIntercom;
    public ImageView ivBottomMenuIntercom;
    public LinearLayout llBottomMenuIntercom;
    public TextView tvBottomMenuAudio;
    public ImageView ivBottomMenuAudio;
    public LinearLayout llBottomMenuAudio;
    public LinearLayout llBottomMenuPhone;
    public LinearLayout llBottomMenuLED;

    /**
     * Returns the stored instance without creating one, so a caller gets null if newInstance has
     * not run yet.
     */
    public static FragmentMainHomeMenu getFragment() {
        return fragment;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FragmentMainHomeMenu newInstance() {
        if(fragment == null) {
            fragment = new FragmentMainHomeMenu();
        }
        return fragment;
    }

    /**
     * Opens the intercom tab. The remembered intercom sub-mode wins when the product supports it;
     * otherwise mesh is tried before Bluetooth, and if neither is supported the mode is left
     * unchanged. Example: intercomMode is Bluetooth, the product's Bluetooth type is 0 and mesh is
     * enabled, so both checks fail and the fallback opens mesh.
     */
    public void clickIntercom() {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        // Any exception from these checks, or from the updateMode call inside them, is swallowed,
        // and control drops to the fallback below.
        try {
            if (senaNeoData.intercomMode == SenaNeoData.INTERCOM_MODE_MESH
                    && senaNeoData.getTypeURLSizeMeshIntercomForIndexSenaProduct().type != SenaNeoSenaProduct.TYPE_MESH_DISABLED) {
                updateMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH);
                return;
            }
            if (senaNeoData.intercomMode == SenaNeoData.INTERCOM_MODE_BLUETOOTH
                    && senaNeoData.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type != 0) {
                updateMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
                return;
            }
        } catch (Exception ex) {
        }
        // Fall back to whichever intercom type the product supports
        if (senaNeoData.getTypeURLSizeMeshIntercomForIndexSenaProduct().type != SenaNeoSenaProduct.TYPE_MESH_DISABLED) {
            updateMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH);
        } else if (senaNeoData.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type != 0) {
            updateMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
        }
    }

    /**
     * Opens the audio tab in the same order as clickIntercom: the remembered audio mode first,
     * then music before FM. If the product has neither music nor FM, nothing changes.
     */
    public void clickAudio() {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        try {
            if (senaNeoData.audioMode == SenaNeoData.AUDIO_MODE_FM && senaNeoData.isFMRadioSupported()) {
                // Resets the FM child's static sub-mode before it is opened, so a value left from
                // an earlier visit is not reused; the fallback path does the same.
                FragmentHomeMenuFM.subMode = 0;
                updateMode(SenaNeoData.MODE_MAIN_AUDIO_FM);
                return;
            }
            if (senaNeoData.audioMode == SenaNeoData.AUDIO_MODE_MUSIC
                    && senaNeoData.getTypeURLSizeMusicForIndexSenaProduct().type != 0) {
                updateMode(SenaNeoData.MODE_MAIN_AUDIO_MUSIC);
                return;
            }
        } catch (Exception ex) {
        }
        // Fall back to whichever audio source the product supports
        if (senaNeoData.getTypeURLSizeMusicForIndexSenaProduct().type != 0) {
            updateMode(SenaNeoData.MODE_MAIN_AUDIO_MUSIC);
        } else if (senaNeoData.isFMRadioSupported()) {
            FragmentHomeMenuFM.subMode = 0;
            updateMode(SenaNeoData.MODE_MAIN_AUDIO_FM);
        }
    }

    /**
     * Stores the mode first, then per case records the intercom or audio sub-mode that
     * clickIntercom and clickAudio later restore, selects the tab, sets the title and swaps the
     * child. A mode not listed here, such as home, is stored but changes nothing else. It writes
     * view fields, so it may run only after onCreateView has bound them.
     */
    public void updateMode(int mode) {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        senaNeoData.setMode(mode);

        Fragment childFragment = null;

        switch(mode) {
            case SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION:
                senaNeoData.intercomMode = SenaNeoData.INTERCOM_MODE_MESH_STATION;
                childFragment = FragmentHomeMenuMeshStation.newInstance();
                setSelectedBottomMenu(llBottomMenuIntercom);
                tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title_mesh));
                break;
            case SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH:
                senaNeoData.intercomMode = SenaNeoData.INTERCOM_MODE_BLUETOOTH;
                childFragment = FragmentHomeMenuBluetoothIntercom.newInstance();
                setSelectedBottomMenu(llBottomMenuIntercom);
                tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title));
                // Overrides the title just set: the general intercom title stays when the product
                // also has mesh, and the Bluetooth-specific title is used when Bluetooth is its
                // only intercom.
                if(senaNeoData.getTypeURLSizeMeshIntercomForIndexSenaProduct().type != SenaNeoSenaProduct.TYPE_MESH_DISABLED) {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title));
                } else {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title_bluetooth));
                }
                break;
            case SenaNeoData.MODE_MAIN_INTERCOM_MESH:
                senaNeoData.intercomMode = SenaNeoData.INTERCOM_MODE_MESH;
                childFragment = FragmentHomeMenuMeshIntercom.newInstance();
                setSelectedBottomMenu(llBottomMenuIntercom);
                tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title));
                // Mirror of the Bluetooth case: the general title stays when Bluetooth intercom
                // also exists, otherwise the mesh-specific title is shown.
                if(senaNeoData.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type != 0) {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title));
                } else {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_intercom_title_mesh));
                }
                break;
            case SenaNeoData.MODE_MAIN_AUDIO_MUSIC:
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_AUDIO_MUSIC);
                senaNeoData.audioMode = SenaNeoData.AUDIO_MODE_MUSIC;
                childFragment = FragmentHomeMenuMusic.newInstance();
                setSelectedBottomMenu(llBottomMenuAudio);
                // With FM also available the tab covers both sources, so the general audio title
                // is used; otherwise the music-only title.
                if(senaNeoData.isFMRadioSupported()) {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_audio_title));
                } else {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_audio_music));
                }
                break;
            case SenaNeoData.MODE_MAIN_AUDIO_FM:
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_AUDIO_FM);
                senaNeoData.audioMode = SenaNeoData.AUDIO_MODE_FM;
                childFragment = FragmentHomeMenuFM.newInstance();
                setSelectedBottomMenu(llBottomMenuAudio);
                // With music also available the general audio title is used; otherwise the
                // radio-only title.
                if(senaNeoData.getTypeURLSizeMusicForIndexSenaProduct().type != 0) {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_audio_title));
                } else {
                    tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_audio_radio));
                }
                break;
            case SenaNeoData.MODE_MAIN_PHONE:
                childFragment = FragmentHomeMenuPhone.newInstance();
                setSelectedBottomMenu(llBottomMenuPhone);
                tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_phone));
                break;
            case SenaNeoData.MODE_MAIN_LED:
                childFragment = FragmentHomeMenuLED.newInstance();
                setSelectedBottomMenu(llBottomMenuLED);
                tvHomeMenuTitle.setText(getContext().getResources().getString(R.string.hm_led));
                break;
        }

        // childFragment stays null for unlisted modes, so no transaction runs.
        // commitAllowingStateLoss lets the replace go through after the state is saved, where
        // commit would throw; if the replace still fails, the error is only printed, so the title
        // and tab can change while the old child remains.
        if(childFragment != null) {
            try {
                getChildFragmentManager().beginTransaction().replace(flHomeMenu.getId(), childFragment).commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_home_menu, container, false);

        flHomeMenu = linearLayout.findViewById(R.id.fl_main_home_menu);

        tvHomeMenuTitle = linearLayout.findViewById(R.id.tv_home_menu_title);
        tvSettingEmptySpace = linearLayout.findViewById(R.id.tv_home_menu_title_setting_empty_space);
        tvSettingSpace = linearLayout.findViewById(R.id.tv_home_menu_title_setting_space);
        ivSetting = linearLayout.findViewById(R.id.iv_home_menu_title_setting);
        // Goes straight to settings through the activity, with no getActionEnabled check, unlike
        // the volume icon.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });
        tvSipEmptySpace = linearLayout.findViewById(R.id.tv_home_menu_title_sip_empty_space);
        tvSipSpace = linearLayout.findViewById(R.id.tv_home_menu_title_sip_space);
        ivSip = linearLayout.findViewById(R.id.iv_home_menu_title_sip);
        ivSip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SIP sub-mode is set before switchMode, so the SIP screen starts on device
                // selection.
                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_SELECT_DEVICE;
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
            }
        });
        tvVolumeEmptySpace = linearLayout.findViewById(R.id.tv_home_menu_title_volume_empty_space);
        tvVolumeSpace = linearLayout.findViewById(R.id.tv_home_menu_title_volume_space);
        ivVolume = linearLayout.findViewById(R.id.iv_home_menu_title_volume);
        ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                // The volume popup opens only while actions are enabled; otherwise the tap is
                // dropped.
                if (!senaNeoData.getActionEnabled()) {
                    return;
                } else {
                    senaNeoData.showPopup(SenaNeoData.POPUP_MODE_VOLUME, null);
                }
            }
        });

        llBottomMenuHome = linearLayout.findViewById(R.id.ll_home_menu_bottom_menu_home);
        llBottomMenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already-selected tab is ignored, so the current child is not
                // rebuilt; the home tab leaves this screen by asking the activity for the
                // not-connected home mode.
                if (llBottomMenuHome.isSelected()) {
                    return;
                }
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
            }
        });
        tvBottomMenuIntercom = linearLayout.findViewById(R.id.tv_home_menu_bottom_menu_intercom);
        ivBottomMenuIntercom = linearLayout.findViewById(R.id.iv_home_menu_bottom_menu_intercom);
        llBottomMenuIntercom = linearLayout.findViewById(R.id.ll_home_menu_bottom_menu_intercom);
        llBottomMenuIntercom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llBottomMenuIntercom.isSelected()) {
                    return;
                }

                clickIntercom();
            }
        });
        tvBottomMenuAudio = linearLayout.findViewById(R.id.tv_home_menu_bottom_menu_audio);
        ivBottomMenuAudio = linearLayout.findViewById(R.id.iv_home_menu_bottom_menu_audio);
        llBottomMenuAudio = linearLayout.findViewById(R.id.ll_home_menu_bottom_menu_audio);
        llBottomMenuAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llBottomMenuAudio.isSelected()) {
                    return;
                }

                clickAudio();
            }
        });
        llBottomMenuPhone = linearLayout.findViewById(R.id.ll_home_menu_bottom_menu_phone);
        llBottomMenuPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llBottomMenuPhone.isSelected()) {
                    return;
                }
                // Phone has no sub-mode choice, so the tab calls updateMode directly.
                updateMode(SenaNeoData.MODE_MAIN_PHONE);
            }
        });
        llBottomMenuLED = linearLayout.findViewById(R.id.ll_home_menu_bottom_menu_led);
        llBottomMenuLED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                if (llBottomMenuLED.isSelected()) {
                    return;
                }

                // A product whose LED type is TYPE_LED_FW_DOWN gets a popup from the activity
                // instead of the LED screen.
                if(senaNeoData.getTypeURLSizeLEDForIndexSenaProduct().type == SenaNeoSenaProduct.TYPE_LED_FW_DOWN) {
                    ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_LED_FW_DOWN, null);
                    return;
                }

                // Ask for agreement unless this device's address is already in the agreed list
                boolean needsAgreement = true;
                // Case-insensitive match of the connected device's address against the agreed
                // list; an empty list always leads to the popup. bluetoothDevice must be non-null
                // here.
                for(int i = 0; i < senaNeoData.lawAgreedDeviceBDAddresses.size(); i++) {
                    if( senaNeoData.lawAgreedDeviceBDAddresses.get(i).equalsIgnoreCase(senaNeoData.bluetoothDevice.deviceBDAddress) ) {
                        needsAgreement = false;
                        break;
                    }
                }
                // Only a device already in the agreed list opens the LED screen from this tab; any
                // other device gets the agreement popup and the mode stays as it was.
                if (needsAgreement) {
                    senaNeoData.showPopup(SenaNeoData.POPUP_MODE_LED_LAW_ACCEPT, null);
                }
                else {
                    updateMode(SenaNeoData.MODE_MAIN_LED);
                }
            }
        });

        // Runs only after every view field is bound, because updateMode writes the title and
        // bottom-menu selection. It rebuilds the child for whatever mode was stored last. The home
        // itself (58) has no child of its own and opens the intercom tab, or the audio tab when the
        // product has no intercom.
        if (senaNeoData.getMode() == SenaNeoData.MODE_MAIN_HOME) {
            clickIntercom();
            // Mode still home means clickIntercom found no supported intercom, so audio is tried
            // next; if that also fails, the mode stays home and the frame gets no child.
            if (senaNeoData.getMode() == SenaNeoData.MODE_MAIN_HOME) {
                clickAudio();
            }
        } else {
            updateMode(senaNeoData.getMode());
        }
        return linearLayout;
    }

    /**
     * Marks the given tab selected and clears the other four; that selected flag is what the click
     * handlers test to ignore repeat taps.
     */
    public void setSelectedBottomMenu(LinearLayout newSelectedLinearLayout) {
        newSelectedLinearLayout.setSelected(true);
        if (newSelectedLinearLayout != llBottomMenuHome) {
            llBottomMenuHome.setSelected(false);
        }
        if (newSelectedLinearLayout != llBottomMenuIntercom) {
            llBottomMenuIntercom.setSelected(false);
        }
        if (newSelectedLinearLayout != llBottomMenuAudio) {
            llBottomMenuAudio.setSelected(false);
        }
        if (newSelectedLinearLayout != llBottomMenuPhone) {
            llBottomMenuPhone.setSelected(false);
        }
        if (newSelectedLinearLayout != llBottomMenuLED) {
            llBottomMenuLED.setSelected(false);
        }
    }

    /**
     * Hides a tab only when the product supports none of its children: intercom when mesh is
     * disabled and the Bluetooth type is 0, audio when there is no music and no FM. Visible
     * intercom and audio tabs take their label and icon from SenaNeoData.
     */
    public void setBottomMenuVisibility() {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        if (senaNeoData.getTypeURLSizeMeshIntercomForIndexSenaProduct().type == SenaNeoSenaProduct.TYPE_MESH_DISABLED && senaNeoData.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type == 0) {
            llBottomMenuIntercom.setVisibility(View.GONE);
        } else {
            llBottomMenuIntercom.setVisibility(View.VISIBLE);
            tvBottomMenuIntercom.setText( senaNeoData.getIntercomMenuString() );
            ivBottomMenuIntercom.setImageDrawable( senaNeoData.getIntercomMenuDrawable() );
        }

        if(senaNeoData.getTypeURLSizeMusicForIndexSenaProduct().type == 0 && !senaNeoData.isFMRadioSupported()) {
            llBottomMenuAudio.setVisibility(View.GONE);
        } else {
            llBottomMenuAudio.setVisibility(View.VISIBLE);
            tvBottomMenuAudio.setText( senaNeoData.getAudioMenuString() );
            ivBottomMenuAudio.setImageDrawable( senaNeoData.getAudioMenuDrawable() );
        }

        if(senaNeoData.getTypeURLSizePhoneForIndexSenaProduct().type == 0) {
            llBottomMenuPhone.setVisibility(View.GONE);
        } else {
            llBottomMenuPhone.setVisibility(View.VISIBLE);
        }

        if(senaNeoData.getTypeURLSizeLEDForIndexSenaProduct().type == 0) {
            llBottomMenuLED.setVisibility(View.GONE);
        } else {
            llBottomMenuLED.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFragment() {
        // The progress bar is hidden first, so it is hidden even when the method returns early
        // below.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

        SenaNeoData senaNeoData = SenaNeoData.getData();
        int currentMode = senaNeoData.getMode();

        if(SenaNeoData.getData().bluetoothAutoConnectStatus != SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            // The disconnected popup is shown, but the rest of the refresh still runs.
            senaNeoData.showPopup(SenaNeoData.POPUP_MODE_DEVICE_DISCONNECTED, getContext().getResources().getString(R.string.popup_device_disconnected_content));
        }

        Fragment childFragment = null;

        // Looks up the existing child through its static getFragment instead of creating one. A
        // mode with no child, such as home, returns here and skips the tab and title-icon updates
        // below.
        switch(currentMode) {
            case SenaNeoData.MODE_MAIN_INTERCOM_MESH:
                childFragment = FragmentHomeMenuMeshIntercom.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION:
                childFragment = FragmentHomeMenuMeshStation.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH:
                childFragment = FragmentHomeMenuBluetoothIntercom.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_AUDIO_MUSIC:
                childFragment = FragmentHomeMenuMusic.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_AUDIO_FM:
                childFragment = FragmentHomeMenuFM.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_PHONE:
                childFragment = FragmentHomeMenuPhone.getFragment();
                break;
            case SenaNeoData.MODE_MAIN_LED:
                childFragment = FragmentHomeMenuLED.getFragment();
                break;
            default:
                return;
        }

        // A child that was never created returns null from getFragment and is skipped.
        if(childFragment != null) {
            ((InterfaceForFragment)childFragment).updateFragment();
        }

        // Tab visibility is recomputed only while connected, so a disconnect leaves the last
        // layout in place.
        if (senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            setBottomMenuVisibility();
        }

        // Each icon pairs with one spacer view, and each state shows exactly one of its two
        // spacers; a product type of 0 hides the icon.
        if( senaNeoData.getTypeURLSizeSIPForIndexSenaProduct().type != 0 ) {
            ivSip.setVisibility(View.VISIBLE);
            tvSipEmptySpace.setVisibility(View.GONE);
            tvSipSpace.setVisibility(View.VISIBLE);
        } else {
            ivSip.setVisibility(View.GONE);
            tvSipEmptySpace.setVisibility(View.VISIBLE);
            tvSipSpace.setVisibility(View.GONE);
        }

        if( senaNeoData.getTypeURLSizeVolumeForIndexSenaProduct().type != 0 ) {
            ivVolume.setVisibility(View.VISIBLE);
            tvVolumeEmptySpace.setVisibility(View.GONE);
            tvVolumeSpace.setVisibility(View.VISIBLE);
        } else {
            ivVolume.setVisibility(View.GONE);
            tvVolumeEmptySpace.setVisibility(View.VISIBLE);
            tvVolumeSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // updateFragment runs before super.onResume on every resume, including the first one after
        // onCreateView.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view root because the static instance outlives its view; onCreateView binds a
        // fresh one.
        linearLayout = null;
    }
}
