/*
 * Shows a wheel picker for the device setting item that the shared SenaNeoData singleton currently
 * has selected, and sends the chosen value back through that singleton. On resume, updateFragment
 * checks the Bluetooth connection. If it is not connected, it switches to the main settings mode.
 * Otherwise it calls composeAdapter, which sets up the wheel and starts it at the item's current
 * value, and then setContent, which shows the item's name. Each time a scroll ends, the listener
 * re-reads the selection indices from SenaNeoData and sends either an FM radio region or a
 * reference value. A single static instance is handed out by newInstance, and the back arrow
 * returns to the public static modePrev.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoDSWheelAdapter;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class FragmentDeviceSettingsWheelPicker extends Fragment implements InterfaceForFragment {

    LinearLayout linearLayout;
    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    TextView tvTopSpace;
    TextView tvBottomSpace;
    LinearLayout llDescription;
    TextView tvDescription;
    WheelView wvWheelPicker;

    SenaNeoDSWheelAdapter wheelAdapter;

    /**
     * Mode that the back arrow switches to. Nothing in this class assigns it, so the screen that
     * opens this picker must set it first.
     */
    public static int modePrev;

    /**
     * Shared instance: newInstance creates it on the first call and returns the same object
     * afterwards, so getFragment returns null until newInstance has run.
     */
    private static FragmentDeviceSettingsWheelPicker fragment;

    public static FragmentDeviceSettingsWheelPicker getFragment() {
        return fragment;
    }

    public static FragmentDeviceSettingsWheelPicker newInstance() {
        if(fragment == null) {
            fragment = new FragmentDeviceSettingsWheelPicker();
        }

        return fragment;
    }

    public static boolean isNull() {
        if(fragment == null) {
            return true;
        } else {
            return false;
        }
    }

    public void composeAdapter() {
        // set atmosphere
        SenaNeoData senaNeoData = SenaNeoData.getData();
        // Five rows of the wheel are visible at once.
        wvWheelPicker.setVisibleItems(5);

        // set adapter and position
        SenaNeoDeviceSettingItem item = senaNeoData.deviceSettingCategories.get(senaNeoData.indexDeviceSettingCategory).items.get(senaNeoData.indexDeviceSettingItem);
        // The adapter is built once per view and reused on later resumes. Its range is 0 to size -
        // 1 in steps of 1, so 4 reference values give wheel items 0 to 3.
        // A new view gets a new adapter and its one scroll listener (below); later updates only
        // refresh the position, so one scroll sends one change.
        boolean newView = (wheelAdapter == null);
        if(wheelAdapter == null)
            wheelAdapter = new SenaNeoDSWheelAdapter(getActivity(), 0, item.referenceValues.size() - 1, 1);
        wvWheelPicker.setViewAdapter(wheelAdapter);
        // The wheel wraps around only when the adapter has more than 50 items. With 4 reference
        // values (items 0 to 3) it stops at both ends.
        wvWheelPicker.setCyclic(wvWheelPicker.getViewAdapter().getItemsCount() > 50);

        // Starts the wheel on the index of the item's current int value within its reference
        // values.
        wvWheelPicker.setCurrentItem(item.getReferenceValuesIndexWithIntCurrentValue());

        // Add listener
        if(newView) wvWheelPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                SenaNeoData senaNeoData = SenaNeoData.getData();

                // When indexItemDeviceSettingsView is 1001, the wheel index goes through
                // getFMRadioRegionReferenceValue and is sent with performFMRadioRegion. For any
                // other value, the reference value at that index of the selected item goes to
                // performRadioButton.
                if(senaNeoData.indexItemDeviceSettingsView == 1001) {
                    senaNeoData.performFMRadioRegion(senaNeoData.getFMRadioRegionReferenceValue(wheel.getCurrentItem()));
                } else {
                    // The category and item indices are read again when the scroll ends rather
                    // than captured earlier, so the value comes from whatever item SenaNeoData has
                    // selected at that moment.
                    senaNeoData.performRadioButton(senaNeoData.deviceSettingCategories.get(senaNeoData.indexDeviceSettingCategory).items.get(senaNeoData.indexDeviceSettingItem).referenceValues.get(wheel.getCurrentItem()).intValue);
                }
            }
        });
    }

    public void setContent() {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        // Changes the title only when both indices fall inside their lists. A category index of
        // -1, or an item index equal to the list size, leaves the views as they were.
        if(senaNeoData.indexDeviceSettingCategory > -1 && senaNeoData.indexDeviceSettingCategory < senaNeoData.deviceSettingCategories.size() && senaNeoData.indexDeviceSettingItem > -1 && senaNeoData.indexDeviceSettingItem < senaNeoData.deviceSettingCategories.get(senaNeoData.indexDeviceSettingCategory).items.size()) {
            SenaNeoDeviceSettingItem item = senaNeoData.deviceSettingCategories.get(senaNeoData.indexDeviceSettingCategory).items.get(senaNeoData.indexDeviceSettingItem);

            tvTitle.setText(item.name);

            // INVISIBLE hides the description but keeps its space in the layout, and the top
            // spacer is shown.
            llDescription.setVisibility(View.INVISIBLE);
            tvTopSpace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFragment() {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        // When not connected, leaves the picker for main settings without drawing it. When
        // connected, composeAdapter runs before setContent.
        if(senaNeoData.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
            senaNeoData.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
        } else {
            composeAdapter();
            setContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState)
    {
        // Inflates without attaching to parent, because the fragment manager adds the returned
        // view itself.
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_device_setting_wheel_picker, parent, false);

        ivBack = linearLayout.findViewById(R.id.iv_device_settings_wheel_picker_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_device_settings_wheel_picker_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        tvTitle = linearLayout.findViewById(R.id.tv_device_settings_wheel_picker_title);

        tvTopSpace = linearLayout.findViewById(R.id.tv_device_settings_wheel_picker_top_space);

        tvBottomSpace = linearLayout.findViewById(R.id.tv_device_settings_wheel_picker_bottom_space);

        llDescription = linearLayout.findViewById(R.id.ll_device_settings_wheel_picker_description);

        tvDescription = linearLayout.findViewById(R.id.tv_device_settings_wheel_picker_description);

        wvWheelPicker = linearLayout.findViewById(R.id.wv_device_settings_wheel_picker);

        return linearLayout;
    }



    @Override
    public void onResume() {
        // Refreshes from SenaNeoData before the framework's own onResume, on every return to this
        // screen.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        linearLayout = null;

        // Clearing the adapter ties it to the view's lifetime, so the next onCreateView and
        // onResume pair sets up the new wheel from scratch.
        wheelAdapter = null;

        ivBack = null;
    }
}
