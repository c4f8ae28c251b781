/*
 * Shows a list of choices for one device setting in a RecyclerView, titled from the shared
 * SenaNeoData state. onResume calls updateFragment. If Bluetooth is not connected, it switches to
 * the main settings mode. Otherwise it uses the selected category and item to pick the title and
 * to choose between a headset-language adapter and a radio-button adapter. A scroll listener keeps
 * the list's layout state so each update can return the list to where the user left it.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoOtaLanguages;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterDeviceSettingOTASelectLanguage;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterDeviceSettingRadioButton;

public class FragmentDeviceSettingsRadioButton extends Fragment implements InterfaceForFragment {
    /**
     * Single shared instance. It stays null until the first newInstance call, which is what
     * getFragment and isNull report.
     */
    private static FragmentDeviceSettingsRadioButton fragment;

    public static FragmentDeviceSettingsRadioButton getFragment() {
        return fragment;
    }

    /**
     * Returns the same object on every call after the first, so the adapters and saved scroll
     * state carry over between showings.
     */
    public static FragmentDeviceSettingsRadioButton newInstance() {
        if (fragment == null) {
            fragment = new FragmentDeviceSettingsRadioButton();
        }

        return fragment;
    }

    public static boolean isNull() {
        return (fragment == null);
    }

    LinearLayout linearLayout;
    /**
     * Mode passed to the activity when back is tapped. It is static, so it holds whatever value
     * was last assigned from anywhere.
     */
    public static int modePrev;

    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    RecyclerView rvContent;

    SenaNeoArrayAdapterDeviceSettingRadioButton arrayAdapterDeviceSettingRadioButton;
    SenaNeoArrayAdapterDeviceSettingOTASelectLanguage arrayAdapterDeviceSettingOTASelectLanguage;
    /**
     * Layout state captured by the scroll listener and replayed after each update, because
     * updateFragment installs a new LinearLayoutManager every time.
     */
    Parcelable recyclerViewState;

    public FragmentDeviceSettingsRadioButton() {
    }

    public void setContent() {
        //Do nothing.
    }

    @Override
    public void updateFragment() {
        setContent();

        SenaNeoData data;
        data = SenaNeoData.getData();

        // Any NullPointerException below, for example from views not yet inflated or unset data,
        // is swallowed, and the screen stays as far as the update got.
        try {
            if (data.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                data.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
            else {
                // When this view index is 1001, the title comes from the FM radio region value.
                // Otherwise it is the name of the selected item in the selected category.
                if (data.indexItemDeviceSettingsView == 1001) {
                    tvTitle.setText(data.getFMRadioRegionTitleValue());
                }
                else {
                    tvTitle.setText(data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem).name);
                }

                if (data.isItemHeadsetLanguage()) {
                    SenaNeoOtaLanguages otaLanguages;
                    otaLanguages = data.senaProducts.get(data.indexSenaProduct).getOTALanguages(data.bluetoothDeviceVersion);

                    // With no languages for this product and firmware version, the method falls
                    // through to the radio-button list instead of returning.
                    if (otaLanguages == null || otaLanguages.otaLanguages.size() <= 0) {
                        //Do nothing. No OTA languages available.
                    }
                    else {
                        if (arrayAdapterDeviceSettingOTASelectLanguage == null) {
                            arrayAdapterDeviceSettingOTASelectLanguage = new SenaNeoArrayAdapterDeviceSettingOTASelectLanguage(getActivity());
                        }

                        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
                        rvContent.setAdapter(arrayAdapterDeviceSettingOTASelectLanguage);
                        arrayAdapterDeviceSettingOTASelectLanguage.notifyDataSetChanged();

                        rvContent.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                        // Returning here keeps the radio-button adapter below from replacing the
                        // language adapter.
                        return;
                    }
                }

                if (data.deviceSettingCategories.size() > 0) {
                    if (arrayAdapterDeviceSettingRadioButton == null) {
                        arrayAdapterDeviceSettingRadioButton = new SenaNeoArrayAdapterDeviceSettingRadioButton(getActivity());
                    }

                    // Reset before every rebind, because the adapter instance is reused and would
                    // otherwise keep the value from the previous showing.
                    arrayAdapterDeviceSettingRadioButton.preVisibilityViewPosition = -1;

                    rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
                    rvContent.setAdapter(arrayAdapterDeviceSettingRadioButton);
                    arrayAdapterDeviceSettingRadioButton.notifyDataSetChanged();

                    rvContent.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        }
        catch (NullPointerException ex) {
            //Do nothing.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_device_setting_radio_button, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_device_setting_radio_button_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_device_setting_radio_button_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        tvTitle = linearLayout.findViewById(R.id.tv_device_setting_radio_button_title);

        rvContent = linearLayout.findViewById(R.id.rv_device_setting_radio_button_content);
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Saved whenever the scroll state changes, so the stored state is the latest
                // position the user reached.
                recyclerViewState = rvContent.getLayoutManager().onSaveInstanceState();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the content is filled in, or the mode has switched away,
        // by the time resuming completes.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        linearLayout = null;

        ivBack = null;
    }
}
