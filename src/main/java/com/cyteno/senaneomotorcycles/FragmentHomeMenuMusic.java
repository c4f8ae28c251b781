/*
 * Builds the music controls page. Each tap goes to the SenaNeoData singleton, and updateFragment
 * repaints the play state, the skip buttons, the FM link and the sharing button from that
 * singleton. The page keeps no state of its own: every redraw rereads the play, availability and
 * sharing flags, and onResume triggers one. Sharing can start over the mesh or over Bluetooth, and
 * the share tap chooses by the mesh intercom status. As on the mesh page, one instance lives in a
 * static field behind newInstance and getFragment.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Home-menu page of the headset's music: play/pause, previous/next track and music sharing. A tap
 * only sends the request; the page redraws from the headset's reported state in updateFragment.
 */
public class FragmentHomeMenuMusic extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    ImageView ivBackward;
    ImageView ivPlay;
    ImageView ivForward;
    TextView tvStatus;
    TextView tvShare;
    /**
     * Link to the FM page, shown only when the product supports FM radio.
     */
    TextView tvFM;


    /**
     * Created on the first newInstance call and reused after that; getFragment returns null before
     * then.
     */
    private static FragmentHomeMenuMusic fragment;
    public FragmentHomeMenuMusic() {}
    public static FragmentHomeMenuMusic getFragment() { return fragment; }
    public static FragmentHomeMenuMusic newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuMusic();
        }

        return fragment;
    }

    /**
     * Does anything only when bluetoothAutoConnectStatus is 0x10. Any exception is swallowed, for
     * example when this runs before onCreateView has bound the views.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            // When the headset is not connected, nothing changes and the views keep their last
            // state.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                tvFM.setVisibility(data.isFMRadioSupported() ? View.VISIBLE : View.GONE);

                // The play icon's selected state and the status text follow getMusicPlayStatus.
                // Playing or paused does not affect whether the control is enabled.
                boolean playing = data.getMusicPlayStatus();
                ivPlay.setSelected(playing);
                tvStatus.setText(getResources().getString(playing ? R.string.hm_music_playing : R.string.hm_music_paused));

                boolean enabled = data.getActionEnabled();
                ivPlay.setEnabled(enabled && data.getMusicControlAvailable());
                // Back and forward share one availability flag, so they are always enabled or
                // disabled together.
                ivBackward.setEnabled(enabled && data.getMusicBackForwardControlAvailable());
                ivForward.setEnabled(enabled && data.getMusicBackForwardControlAvailable());

                // Sharing is offered while it runs, or when mesh or Bluetooth sharing can start it.
                boolean sharing = data.getMusicSharingStatus();
                // For example, with sharing false, mesh sharing false and Bluetooth sharing true,
                // the button is visible with the start text.
                if (sharing || data.getMeshMusicSharingEnabled() || data.getBluetoothMusicSharingEnabled()) {
                    tvShare.setVisibility(View.VISIBLE);
                } else {
                    tvShare.setVisibility(View.GONE);
                }
                tvShare.setSelected(sharing);
                tvShare.setText(getResources().getString(sharing ? R.string.hm_music_share_stop : R.string.hm_music_share));
                // Needs only getActionEnabled. The visibility test above decides whether the
                // button is offered at all.
                tvShare.setEnabled(enabled);
            }
        }
        catch(Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_music, container, false);

        tvFM = linearLayout.findViewById(R.id.tv_hm_music_fm);
        tvFM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches the home menu's page through FragmentMainHomeMenu's shared instance.
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_AUDIO_FM);
            }
        });

        ivBackward = linearLayout.findViewById(R.id.iv_hm_music_backward);
        ivBackward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // Repeats the availability check that updateFragment uses for setEnabled.
                if (data.getActionEnabled() && data.getMusicBackForwardControlAvailable()) {
                    data.changeMusicBackward();
                }
            }
        });
        ivPlay = linearLayout.findViewById(R.id.iv_hm_music_play);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // Only getActionEnabled is checked. getMusicControlAvailable is enforced only
                // through the view's enabled state.
                if (data.getActionEnabled()) {
                    data.changeMusicStatus();
                }
            }
        });
        ivForward = linearLayout.findViewById(R.id.iv_hm_music_forward);
        ivForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled() && data.getMusicBackForwardControlAvailable()) {
                    data.changeMusicForward();
                }
            }
        });
        tvStatus = linearLayout.findViewById(R.id.tv_hm_music_status);
        tvShare = linearLayout.findViewById(R.id.tv_hm_music_share);
        // A running share is stopped. Otherwise mesh sharing is invited while the mesh intercom is
        // on, and Bluetooth sharing is started in any other case.
        tvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                if (data.getMusicSharingStatus()) {
                    data.stopMusicSharing();
                } else if (data.getMeshIntercomStatus() && data.getMeshMusicSharingEnabled()) {
                    // Reached only with the mesh on and mesh sharing enabled. With the mesh on but
                    // mesh sharing off, the Bluetooth test below decides.
                    data.startMusicSharing();
                } else if (data.getBluetoothMusicSharingEnabled()) {
                    // For example, mesh on, mesh sharing false and Bluetooth sharing true lands
                    // here. If Bluetooth sharing is false too, the tap sends nothing.
                    data.startBluetoothMusicSharing();
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Repaints each time the page resumes, before the superclass call.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared. The bound views and the static instance stay set until
        // onCreateView runs again.
        linearLayout = null;
    }
}
