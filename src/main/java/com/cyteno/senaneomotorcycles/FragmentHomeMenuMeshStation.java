/*
 * Lists the mesh stations held in the SenaNeoData singleton, or shows an empty-state panel with an
 * Add button when there are none. onResume calls updateFragment while Bluetooth is connected. It
 * loads the list if it was never loaded, picks which panel to show and rebinds the adapter. It
 * also enables Edit and Add only when actions are enabled. Edit and Add open other screens through
 * the host activity's switchMode, and the mesh tab through FragmentMainHomeMenu. Add first resets
 * the shared indexSetMeshStation to -1, so the next station goes in at the front.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoListAdapterMeshStationList;

public class FragmentHomeMenuMeshStation extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    LinearLayout llTab;
    LinearLayout llTabMesh;
    TextView tvTabMesh;
    TextView tvTabMeshLine;
    LinearLayout llTabMeshStation;
    TextView tvTabMeshStation;
    TextView tvTabMeshStationLine;

    LinearLayout llContent;
    ListView lvContent;
    TextView tvEdit;

    LinearLayout llNoListContent;
    TextView tvAdd;


    /**
     * The slot the next added station goes into (SenaNeoData.addMeshStationList, SMAI request 23):
     * set by a tap on an empty row of the list, and to -1 (insert at the front) by Add.
     */
    public static int indexSetMeshStation = -1;
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    public static int subMode = -1;


    private static FragmentHomeMenuMeshStation fragment;
    public FragmentHomeMenuMeshStation() {}
    public static FragmentHomeMenuMeshStation getFragment() { return fragment; }
    public static FragmentHomeMenuMeshStation newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuMeshStation();
        }

        return fragment;
    }
    public static boolean isNull() {
        return fragment == null;
    }

    /**
     * Order matters: the index is reset before switchMode, so any code run by the mode switch
     * already reads -1.
     */
    public void clickAddMeshStationList() {
        indexSetMeshStation = -1;
        ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_MESH_STATION_SCAN);

    }

    SenaNeoListAdapterMeshStationList listAdapterMeshStationList;
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // Any exception inside is swallowed. For example, if this runs before onCreateView,
        // getMeshStationList is still called, but the null llContent throws and no view changes.
        try {
            if (data.bluetoothStatus == SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                // A null list means it was never loaded; an empty but non-null list is not
                // reloaded here.
                if (data.meshStationDevices == null) {
                    data.getMeshStationList();
                }

                // Both panels are hidden first, so only the one chosen below ends visible.
                llContent.setVisibility(View.GONE);
                llNoListContent.setVisibility(View.GONE);

                if (data.isEmptyMeshStationDevices()) {
                    llNoListContent.setVisibility(View.VISIBLE);
                } else {
                    llContent.setVisibility(View.VISIBLE);

                    // Created once per view and reused; onDestroyView clears it so that a new view
                    // gets a new adapter built with the current activity. The adapter is set again
                    // and notified on every pass so the list reflects the latest data.
                    if (listAdapterMeshStationList == null) {
                        listAdapterMeshStationList = new SenaNeoListAdapterMeshStationList(getActivity());
                    }
                    lvContent.setAdapter(listAdapterMeshStationList);
                    listAdapterMeshStationList.notifyDataSetChanged();
                }

                // Without action permission both buttons stay disabled until a later
                // updateFragment finds actions enabled.
                if (!data.getActionEnabled()) {
                    tvEdit.setEnabled(false);
                    tvAdd.setEnabled(false);
                } else {
                    tvEdit.setEnabled(true);
                    tvAdd.setEnabled(true);
                }
            }
        }
        catch(Exception e) {
        }
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_mesh_station, container, false);

        llTab = linearLayout.findViewById(R.id.ll_hm_mesh_station);


        llTabMesh = linearLayout.findViewById(R.id.ll_hm_mesh_station_tab_mesh);
        llTabMesh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches tabs through the static FragmentMainHomeMenu instance, so that instance
                // must exist when the tab is tapped.
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH);
            }
        });
        tvTabMesh = linearLayout.findViewById(R.id.tv_hm_mesh_station_tab_mesh);
        tvTabMeshLine = linearLayout.findViewById(R.id.tv_hm_mesh_station_tab_bar_mesh);

        llTabMeshStation = linearLayout.findViewById(R.id.ll_hm_mesh_station_tab_mesh_station);
        tvTabMeshStation = linearLayout.findViewById(R.id.tv_hm_mesh_station_tab_mesh_station);
        tvTabMeshStationLine = linearLayout.findViewById(R.id.tv_hm_mesh_station_tab_bar_mesh_station);


        llContent = linearLayout.findViewById(R.id.ll_hm_mesh_station_list);
        lvContent = linearLayout.findViewById(R.id.lv_hm_mesh_station_list);

        tvEdit = linearLayout.findViewById(R.id.tv_hm_mesh_station_list_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checked again at tap time, as for add.
                if(!SenaNeoData.getData().getActionEnabled())
                    return;
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_MESH_STATION_EDIT);

            }
        });

        llNoListContent = linearLayout.findViewById(R.id.ll_hm_mesh_station_no_list);

        tvAdd = linearLayout.findViewById(R.id.tv_hm_mesh_station_no_list_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!SenaNeoData.getData().getActionEnabled())
                    return;

                // Calls through the static instance from getFragment rather than through this
                // object.
                getFragment().clickAddMeshStationList();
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
        // Cleared along with the layout, so updateFragment builds a new adapter for the next view.
        listAdapterMeshStationList = null;
    }
}
