/*
 * Shows the list of device settings for a connected headset and keeps the list's scroll position
 * across refreshes. On each resume, updateFragment sends the app back to the main settings mode if
 * Bluetooth is not connected. Otherwise it calls setContent, attaches one reused list adapter to
 * the ListView when there are setting categories, and restores the saved scroll state. Scroll
 * listeners on both the RecyclerView and the ListView write into the same recyclerViewState field.
 * The close icon returns to the main settings mode, and one instance is kept in a static field.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterDeviceSetting;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoListAdapterDeviceSetting;

public class FragmentSettingsDeviceSettings extends Fragment implements InterfaceForFragment {
    private static FragmentSettingsDeviceSettings fragment;
    LinearLayout linearLayout;
    LinearLayout llTitle;
    ImageView ivClose;
    TextView tvTitle;
    RecyclerView rvContent;
    ListView lvContent;
    /**
     * Holds the state saved by whichever of the two views last reported a scroll, but it is
     * restored only into the ListView.
     */
    public Parcelable recyclerViewState;
    SenaNeoArrayAdapterDeviceSetting arrayAdapterDeviceSetting;
    public SenaNeoListAdapterDeviceSetting listAdapterDeviceSetting;
    public static int modePrev;

    public static FragmentSettingsDeviceSettings getFragment() {
        return fragment;
    }

    public static FragmentSettingsDeviceSettings newInstance() {
        if (fragment == null)
            fragment = new FragmentSettingsDeviceSettings();
        return fragment;
    }

    /**
     * Lets callers check whether the shared instance exists without creating it, which newInstance
     * would do.
     */
    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment(){
        SenaNeoData data = SenaNeoData.getData();
        try {
            // A lost connection leaves this screen at once and skips every list update below.
            if (data.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                data.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
                return;
            }
            setContent();
            // With no categories the adapter is neither created nor attached, so the list keeps
            // whatever it showed before.
            if (data.deviceSettingCategories.size() > 0) {
                // The adapter is built once with the activity and then reused, so later refreshes
                // only rebind and notify it.
                if (listAdapterDeviceSetting == null)listAdapterDeviceSetting = new SenaNeoListAdapterDeviceSetting(getActivity());
                lvContent.setAdapter(listAdapterDeviceSetting);
                listAdapterDeviceSetting.notifyDataSetChanged();
                // Restoring after notifyDataSetChanged puts the list back at its last saved
                // position instead of the top.
                lvContent.onRestoreInstanceState(recyclerViewState);
            }
        } catch (Exception E) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_setting_device_settings, container, false);
        llTitle = linearLayout.findViewById(R.id.ll_setting_device_setting_title);
        ivClose = linearLayout.findViewById(R.id.iv_setting_device_setting_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });
        tvTitle = linearLayout.findViewById(R.id.tv_setting_device_setting_title);
        rvContent = linearLayout.findViewById(R.id.rv_setting_device_setting_content);
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This saves only when the scroll state changes, such as at the start or end of a
                // fling, not on each pixel of movement.
                recyclerViewState = rvContent.getLayoutManager().onSaveInstanceState();
            }
        });

        lvContent = linearLayout.findViewById(R.id.lv_setting_device_setting_content);
        lvContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This saves on every scroll change, so the field follows the ListView's latest
                // position.
                recyclerViewState = lvContent.onSaveInstanceState();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // The data is refreshed before the superclass resume, and the same connection check can
        // move the app away as soon as the screen appears.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }

    public void setContent() {
    }
}
