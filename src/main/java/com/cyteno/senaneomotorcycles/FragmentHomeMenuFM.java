/*
 * Drives the FM radio page from SenaNeoData. onCreateView binds the fixed controls, and their
 * handlers send requests through the data layer. updateFragment redraws all state from what the
 * headset reports, so a tap never changes the page directly. Each handler checks getActionEnabled
 * again at tap time instead of relying on the enabled state set by the last refresh. Popups 11 and
 * 12 open on the activity through InterfaceForActivity, and savePreset picks the first empty
 * preset through the data layer, showing a toast when none is left.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Home-menu page of the FM radio: power, seek down/up, scan, the current frequency (a tap opens
 * the frequency wheel, popup 11) and the presets. A preset tap tunes to it, a long press sets it
 * on the wheel (popup 12), and Save stores the current frequency in the first empty preset. The
 * page redraws from the headset's reported state in updateFragment.
 */
public class FragmentHomeMenuFM extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    ImageView ivPower;
    ImageView ivSeekDown;
    ImageView ivSeekUp;
    TextView tvFrequency;
    TextView tvScan;
    TextView tvSave;
    LinearLayout llPresets;
    TextView tvMusic;


    public static int subMode = 0;
    /**
     * Parameter of the FM requests the data layer sends: a frequency to tune to, a preset index to
     * tune to, or the seek direction (0 = up, 1 = down).
     */
    public static int fmRadioCommand = 0;


    /**
     * Shared instance; getFragment returns null until newInstance has run.
     */
    private static FragmentHomeMenuFM fragment;
    public FragmentHomeMenuFM() {}
    public static FragmentHomeMenuFM getFragment() { return fragment; }
    /**
     * Creates the instance once; later calls return the same object.
     */
    public static FragmentHomeMenuFM newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuFM();
        }

        return fragment;
    }

    /**
     * Does anything only when bluetoothAutoConnectStatus is 0x10. The preset row is rebuilt on each
     * call, one button per preset. Any exception is swallowed, for example when this runs before
     * onCreateView has bound the views.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // The music shortcut shows only when the product's music type is nonzero.
                tvMusic.setVisibility(data.getTypeURLSizeMusicForIndexSenaProduct().type != 0 ? View.VISIBLE : View.GONE);

                // Both flags are read once and used for every control in this refresh.
                boolean enabled = data.getActionEnabled();
                boolean on = data.isFMRadioOn();

                ivPower.setSelected(on);
                // Power needs only the gate and switch availability, so it can turn the radio on.
                // Seek, scan and presets also need the radio on.
                ivPower.setEnabled(enabled && data.getFMRadioSwitchAvailable());
                ivSeekDown.setEnabled(enabled && on && data.getFMRadioSeekAvailable());
                ivSeekUp.setEnabled(enabled && on && data.getFMRadioSeekAvailable());
                // Scan is drawn selected while the headset reports a scan running.
                tvScan.setSelected(data.isFMRadioScanning());
                tvScan.setEnabled(enabled && on && data.getFMRadioScanAvailable());

                // The reported value is scaled by 0.01 for display; for example, 10150 is passed
                // to format_fmradio_station as 101.5.
                int frequency = data.getFMRadioCurrentFrequency();
                // When the radio is off, or no frequency is reported (zero or less), the off text
                // is shown instead.
                if (on && frequency > 0) {
                    tvFrequency.setText(String.format(getResources().getString(R.string.format_fmradio_station), frequency * 0.01f));
                } else {
                    tvFrequency.setText(getResources().getString(R.string.hm_fm_off));
                }
                // A frequency tap does not require the radio to be on, only the gate and setting
                // availability.
                tvFrequency.setEnabled(enabled && data.getFMRadioCurrentFrequencySettingAvailable());

                // Save is offered while the current frequency is in no preset.
                tvSave.setEnabled(enabled && on && frequency > 0 && data.getFMRadioChannelSetAvailable()
                        && data.getFMRadioCurrentFrequencyPresetIndex() == -1);

                // While the radio is off this is -1, so no preset is drawn selected even if its
                // frequency matches.
                int presetCurrent = on ? data.getFMRadioCurrentFrequencyPresetIndex() : -1;
                // The preset row is rebuilt on each refresh, so a change in preset count leaves no
                // stale button.
                llPresets.removeAllViews();
                for (int i = 0; i < data.getFMRadioCount(); i++) {
                    // A final copy of i, so each preset's listeners keep their own index.
                    final int index = i;
                    TextView tvPreset = (TextView) getLayoutInflater().inflate(R.layout.row_fm_preset, llPresets, false);
                    // A frequency of zero or less marks an empty preset; labels count from one, so
                    // preset 0 reads "1  " followed by its frequency string.
                    if (data.getFMRadioFrequency(i) > 0) {
                        tvPreset.setText((i + 1) + "  " + data.getFMRadioFrequencyString(i));
                    } else {
                        tvPreset.setText((i + 1) + "  " + getResources().getString(R.string.hm_fm_preset_empty));
                    }
                    tvPreset.setSelected(i == presetCurrent);
                    // Empty presets are tappable too; the click handler skips them.
                    tvPreset.setEnabled(enabled && on);
                    tvPreset.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SenaNeoData data = SenaNeoData.getData();
                            // Only a set preset tunes, and only while actions are enabled.
                            if (data.getActionEnabled() && data.getFMRadioFrequency(index) > 0) {
                                data.setFMRadioCurrentFrequencyWithPreset(index);
                            }
                        }
                    });
                    tvPreset.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            SenaNeoData data = SenaNeoData.getData();
                            // Opens popup 12 with the preset index as its text; a long press on
                            // the third preset passes "2".
                            if (data.getActionEnabled() && data.getFMRadioChannelSetAvailable()) {
                                ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_FM_WHEEL_PRESET, String.valueOf(index));
                            }
                            // Returning true consumes the long press, so no click follows it and
                            // the preset is not tuned as well.
                            return true;
                        }
                    });
                    llPresets.addView(tvPreset);
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Stores the current frequency in the first empty preset. With every preset set, it only says
     * so.
     */
    public void savePreset() {
        SenaNeoData data = SenaNeoData.getData();
        // The data layer returns -1 when every preset is set.
        int index = data.getFMRadioEmptyPresetIndex();
        // With no empty preset, a short toast reports that the presets are full and nothing is
        // written.
        if (index == -1) {
            ((InterfaceForActivity) getActivity()).showToast(getResources().getString(R.string.hm_fm_preset_full), Toast.LENGTH_SHORT, 0);
            return;
        }
        // Writes the frequency as reported at this moment; for example, with presets 0 and 1 set
        // and 2 empty, the frequency is written to index 2.
        data.setFMRadioPresetFrequency(index, data.getFMRadioCurrentFrequency());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_fm, container, false);

        tvMusic = linearLayout.findViewById(R.id.tv_hm_fm_music);
        // The shortcut goes through the home-menu parent to MODE_MAIN_AUDIO_MUSIC, so
        // FragmentMainHomeMenu.getFragment() must return an instance here.
        tvMusic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_AUDIO_MUSIC);
            }
        });

        ivPower = linearLayout.findViewById(R.id.iv_hm_fm_power);
        // Toggles the radio through changeFMRadioStatus; the icon's selected state changes only on
        // the next updateFragment.
        ivPower.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    data.changeFMRadioStatus();
                }
            }
        });
        ivSeekDown = linearLayout.findViewById(R.id.iv_hm_fm_seek_down);
        // Seek down and seek up send their requests only while actions are enabled.
        ivSeekDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    data.seekDownFMRadio();
                }
            }
        });
        ivSeekUp = linearLayout.findViewById(R.id.iv_hm_fm_seek_up);
        ivSeekUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    data.seekUpFMRadio();
                }
            }
        });
        tvFrequency = linearLayout.findViewById(R.id.tv_hm_fm_frequency);
        // Opens popup 11 with null contents, gated like the frequency view's enabled state: action
        // gate plus setting availability.
        tvFrequency.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled() && data.getFMRadioCurrentFrequencySettingAvailable()) {
                    ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_FM_WHEEL, null);
                }
            }
        });
        tvScan = linearLayout.findViewById(R.id.tv_hm_fm_scan);
        // Starts or stops a scan, gated by the action flag and scan availability.
        tvScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled() && data.getFMRadioScanAvailable()) {
                    data.changeFMRadioScanStatus();
                }
            }
        });
        tvSave = linearLayout.findViewById(R.id.tv_hm_fm_save);
        // Only the action gate is checked here; the choice of preset and the full case are handled
        // in savePreset.
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (data.getActionEnabled()) {
                    savePreset();
                }
            }
        });
        // Stays empty until updateFragment fills it.
        llPresets = linearLayout.findViewById(R.id.ll_hm_fm_presets);

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the page matches current radio state whenever it
        // returns.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the layout reference is cleared; the other view fields and the shared instance
        // stay.
        linearLayout = null;
    }
}
