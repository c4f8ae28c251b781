/*
 * Shows the entries of one device-setting submenu in a ListView, titled by the item at
 * indexSubmenuItem in the selected category of SenaNeoData. onResume calls updateFragment. If
 * Bluetooth is not connected, it switches to the main settings mode; otherwise it binds the list
 * adapter and restores the last saved scroll state. A scroll listener saves that state on every
 * scroll change.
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

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoListAdapterDeviceSettingSubmenu;

public class FragmentDeviceSettingsSubmenu extends Fragment implements InterfaceForFragment {
    private static FragmentDeviceSettingsSubmenu fragment;

    public static FragmentDeviceSettingsSubmenu getFragment() {
        return fragment;
    }

    public static FragmentDeviceSettingsSubmenu newInstance() {
        if (fragment == null) {
            fragment = new FragmentDeviceSettingsSubmenu();
        }

        return fragment;
    }

    public static boolean isNull() {
        return (fragment == null);
    }

    LinearLayout linearLayout;
    public static int modePrev;
    /**
     * Position of the submenu's own item within the selected category. The title uses it instead
     * of data.indexDeviceSettingItem. It is static, so it keeps the last value assigned.
     */
    public static int indexSubmenuItem;

    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    ListView lvContent;

    SenaNeoListAdapterDeviceSettingSubmenu listAdapterDeviceSettingSubmenu;
    /**
     * Holds the ListView's saved state. It is captured on every scroll change and restored after
     * each rebind.
     */
    Parcelable recyclerViewState;

    public FragmentDeviceSettingsSubmenu() {
    }

    public void setContent() {
        //Do nothing.
    }

    @Override
    public void updateFragment() {
        setContent();

        SenaNeoData data;
        data = SenaNeoData.getData();

        // A NullPointerException, such as from views not yet inflated, is swallowed, and the
        // screen stays as far as the update got.
        try {
            if (data.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                data.switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
            else {
                if (data.deviceSettingCategories.size() > 0) {
                    tvTitle.setText(data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(indexSubmenuItem).name);

                    if (listAdapterDeviceSettingSubmenu == null) {
                        listAdapterDeviceSettingSubmenu = new SenaNeoListAdapterDeviceSettingSubmenu(getActivity());
                    }

                    // Reset before each rebind so the adapter starts again from -1.
                    listAdapterDeviceSettingSubmenu.preVisibilityViewPosition = -1;

                    lvContent.setAdapter(listAdapterDeviceSettingSubmenu);
                    listAdapterDeviceSettingSubmenu.notifyDataSetChanged();

                    // Applied after the adapter is set and notified, so the rebound list returns
                    // to the last saved scroll position.
                    lvContent.onRestoreInstanceState(recyclerViewState);
                }
            }
        }
        catch (NullPointerException ex) {
            //Do nothing.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_device_setting_submenu, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_device_setting_submenu_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_device_setting_submenu_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        tvTitle = linearLayout.findViewById(R.id.tv_device_setting_submenu_title);

        lvContent = linearLayout.findViewById(R.id.lv_device_setting_submenu_content);
        lvContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                recyclerViewState = lvContent.onSaveInstanceState();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        linearLayout = null;

        // The adapter is dropped along with the view, so the next updateFragment creates a new
        // one.
        listAdapterDeviceSettingSubmenu = null;

        ivBack = null;
    }
}
