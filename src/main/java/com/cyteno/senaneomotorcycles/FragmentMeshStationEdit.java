/*
 * Lists the mesh-station slots in edit form, only while the headset is connected. updateFragment
 * runs on each onResume and on every activity-wide refresh. It attaches the adapter to the list
 * once per view and afterwards only tells it to redraw from SenaNeoData. Done switches to the
 * mesh-station tab.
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

/**
 * Mesh-station edit (mode 69): the station slots with a delete icon on each station. A delete
 * empties the slot and writes the list (SenaNeoData.setMeshStationList); Done returns to 60.
 */
public class FragmentMeshStationEdit extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;
    ListView lvContent;
    TextView tvDone;

    SenaNeoListAdapterMeshStationList listAdapterMeshStationList;

    private static FragmentMeshStationEdit fragment;
    public FragmentMeshStationEdit() {}
    public static FragmentMeshStationEdit getFragment() { return fragment; }
    public static FragmentMeshStationEdit newInstance() {
        if(fragment == null) {
            fragment = new FragmentMeshStationEdit();
        }

        return fragment;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            // When not connected, nothing is attached, so a fresh view stays empty. Any exception
            // in the refresh is swallowed and the list keeps its last contents.
            if (data.bluetoothStatus == SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                // setAdapter sits inside this null check. Clearing the adapter in onDestroyView is
                // what lets a re-created ListView get one.
                if (listAdapterMeshStationList == null) {
                    listAdapterMeshStationList = new SenaNeoListAdapterMeshStationList(getActivity(), true);
                    lvContent.setAdapter(listAdapterMeshStationList);
                }
                listAdapterMeshStationList.notifyDataSetChanged();
            }
        }
        catch(Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mesh_station_edit, container, false);

        lvContent = linearLayout.findViewById(R.id.lv_mesh_station_edit_list);
        tvDone = linearLayout.findViewById(R.id.tv_mesh_station_edit_done);
        // Done returns through switchMode, so the activity records this mode as the previous one.
        tvDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION);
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
        // Without this, the next view's ListView would never receive an adapter, because
        // setAdapter only runs when the field is null.
        linearLayout = null;
        listAdapterMeshStationList = null;
    }
}
