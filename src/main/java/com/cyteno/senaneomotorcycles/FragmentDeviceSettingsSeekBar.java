/*
 * Lets the user step through the allowed values of one device setting with a seek bar, showing the
 * value text and one of five level images. setContent reads the selected item from SenaNeoData,
 * checking both indexes, and sets the title, image, bar range and bar position. progressChanged
 * redoes the text and image as the bar moves. Dragging changes only the display; the chosen index
 * is sent through performSeekBar when the user lets go. updateFragment, called from onResume,
 * switches to the main settings mode when Bluetooth is not connected.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.neo.ui.CustomSeekBar;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentDeviceSettingsSeekBar extends Fragment implements InterfaceForFragment {
    /**
     * Single shared instance. It stays null until the first newInstance call, and every later call
     * returns this same object.
     */
    private static FragmentDeviceSettingsSeekBar fragment;

    public static FragmentDeviceSettingsSeekBar getFragment() {
        return fragment;
    }

    public static FragmentDeviceSettingsSeekBar newInstance() {
        if (fragment == null) {
            fragment = new FragmentDeviceSettingsSeekBar();
        }

        return fragment;
    }

    public static boolean isNull() {
        return (fragment == null);
    }

    LinearLayout linearLayout;
    /**
     * Mode passed to the activity when back is tapped. It is static and holds whatever value was
     * last assigned.
     */
    public static int modePrev;

    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    TextView tvTopSpace;
    TextView tvBottomSpace;
    LinearLayout llDescription;
    TextView tvDescription;
    ImageView ivContent;
    TextView tvContent;
    /**
     * Its progress is an index into the current item's referenceValues, from 0 to size - 1.
     */
    CustomSeekBar csSeekBar;

    public FragmentDeviceSettingsSeekBar() {
    }

    public void setContent() {
        SenaNeoData data;
        data = SenaNeoData.getData();

        // An index below 0 or past the end of its list leaves the screen unchanged instead of
        // throwing. Both the category index and the item index are checked this way.
        if (data.indexDeviceSettingCategory > -1 && data.indexDeviceSettingCategory < data.deviceSettingCategories.size()) {
            if (data.indexDeviceSettingItem > -1 && data.indexDeviceSettingItem < data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.size()) {
                SenaNeoDeviceSettingItem item;
                item = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);

                int[] seekBarResourceIds;
                //Default level images.
                seekBarResourceIds = new int[]{
                        R.drawable.img_setting_level_1,
                        R.drawable.img_setting_level_2,
                        R.drawable.img_setting_level_3,
                        R.drawable.img_setting_level_4,
                        R.drawable.img_setting_level_5
                };

                //View type 14 uses the alternate level images.
                if (item.viewType != 11) {
                    if (item.viewType == 14) {
                        seekBarResourceIds = new int[]{
                                R.drawable.img_setting_level_bg_1,
                                R.drawable.img_setting_level_bg_2,
                                R.drawable.img_setting_level_bg_3,
                                R.drawable.img_setting_level_bg_4,
                                R.drawable.img_setting_level_bg_5
                        };
                    }
                }

                // INVISIBLE hides the description but keeps its space in the layout, unlike GONE.
                llDescription.setVisibility(View.INVISIBLE);

                tvTopSpace.setVisibility(View.VISIBLE);

                tvTitle.setText(item.name);

                float percent;

                // The stored value's index becomes a percentage of the last index. For example,
                // with five reference values and index 2, 2 / 4 * 100 = 50.
                percent = (float)item.getReferenceIndexWithIntValue() / (float)(item.referenceValues.size() - 1) * 100;

                // Five bands of 20 percent pick the image. A value of 50 is over 40 and up to 60,
                // so seekBarResourceIds[2] is shown. A value of 0 picks the first image and 100
                // picks the last.
                if (percent <= 20) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[0], null));
                }
                else if (percent <= 40) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[1], null));
                }
                else if (percent <= 60) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[2], null));
                }
                else if (percent <= 80) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[3], null));
                }
                else {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[4], null));
                }

                // Max is the last index, so each step of the bar is exactly one reference value.
                csSeekBar.setMax(item.referenceValues.size() - 1);
                // If this moves the bar, the listener set in onCreateView calls progressChanged,
                // which redraws the text and image for the same index.
                csSeekBar.setProgress(item.getReferenceIndexWithIntValue());

                // The text is read back through getProgress, so it matches the index the bar
                // actually holds.
                tvContent.setText(item.getReferenceValueString(item.referenceValues.get(csSeekBar.getProgress()).intValue));
            }
        }
    }

    /**
     * Runs for both user drags and programmatic changes. It updates only the screen; nothing is
     * sent to the device here.
     */
    public void progressChanged(int progress) {
        SenaNeoData data;
        data = SenaNeoData.getData();

        if (data.indexDeviceSettingCategory > -1 && data.indexDeviceSettingCategory < data.deviceSettingCategories.size()) {
            if (data.indexDeviceSettingItem > -1 && data.indexDeviceSettingItem < data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.size()) {
                SenaNeoDeviceSettingItem item;
                item = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);

                // A progress that is not a valid index into referenceValues falls back to the
                // first value and moves the bar to 0.
                if (csSeekBar.getProgress() < item.referenceValues.size()) {
                    // When called from the listener, getProgress already equals progress, so this
                    // shows the new position's value.
                    tvContent.setText(item.getReferenceValueString(item.referenceValues.get(csSeekBar.getProgress()).intValue));
                    csSeekBar.setProgress(progress);
                }
                else {
                    tvContent.setText(item.getReferenceValueString(item.referenceValues.get(0).intValue));
                    csSeekBar.setProgress(0);
                }

                int[] seekBarResourceIds;
                //Default level images.
                seekBarResourceIds = new int[]{
                        R.drawable.img_setting_level_1,
                        R.drawable.img_setting_level_2,
                        R.drawable.img_setting_level_3,
                        R.drawable.img_setting_level_4,
                        R.drawable.img_setting_level_5
                };

                //View type 14 uses the alternate level images.
                if (item.viewType != 11) {
                    if (item.viewType == 14) {
                        seekBarResourceIds = new int[]{
                                R.drawable.img_setting_level_bg_1,
                                R.drawable.img_setting_level_bg_2,
                                R.drawable.img_setting_level_bg_3,
                                R.drawable.img_setting_level_bg_4,
                                R.drawable.img_setting_level_bg_5
                        };
                    }
                }

                float percent;

                // Same banding as setContent, but using the new progress. With 3 reference values
                // and progress 1, 1 / 2 * 100 = 50, which gives the third image.
                percent = (float)progress / (float)(item.referenceValues.size() - 1) * 100;

                if (percent <= 20) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[0], null));
                }
                else if (percent <= 40) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[1], null));
                }
                else if (percent <= 60) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[2], null));
                }
                else if (percent <= 80) {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[3], null));
                }
                else {
                    ivContent.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), seekBarResourceIds[4], null));
                }
            }
        }
    }

    @Override
    public void updateFragment() {
        SenaNeoData data;
        data = SenaNeoData.getData();

        if (data.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
            data.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
        }
        else {
            setContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_device_setting_seekbar, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_device_settings_seekbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_device_settings_seekbar_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        tvTitle = linearLayout.findViewById(R.id.tv_device_settings_seekbar_title);
        tvTopSpace = linearLayout.findViewById(R.id.tv_device_settings_seekbar_top_space);
        tvBottomSpace = linearLayout.findViewById(R.id.tv_device_settings_seekbar_bottom_space);

        llDescription = linearLayout.findViewById(R.id.ll_device_settings_seekbar_description);
        tvDescription = linearLayout.findViewById(R.id.tv_device_settings_seekbar_description);

        ivContent = linearLayout.findViewById(R.id.iv_device_settings_seekbar);
        tvContent = linearLayout.findViewById(R.id.tv_device_settings_seekbar_content);
        csSeekBar = linearLayout.findViewById(R.id.cs_device_setting_seekbar);
        csSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Do nothing.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SenaNeoData data;
                data = SenaNeoData.getData();

                // The device is updated only when the touch ends, with the final index. One drag
                // therefore sends one value, not one per step passed.
                data.performSeekBar(data.indexDeviceSettingItem, seekBar.getProgress());
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the screen reflects current data, or the mode has
        // switched away, once resuming completes.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the root layout and back button are cleared. Every view field is assigned again in
        // the next onCreateView.
        linearLayout = null;

        ivBack = null;
    }
}
