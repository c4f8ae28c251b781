/*
 * Builds the speed-dial page. updateFragment rebuilds one inflated row for each set slot from the
 * SenaNeoData singleton and wires each row to call or edit its slot, and Add opens the add popup.
 * The edit popup learns its slot from data.indexSpeedDial, which the edit tap sets just before
 * showPopup, so those two steps must stay in that order. Enabled states combine getActionEnabled
 * with getPhoneControlAvailable, and onResume rebuilds the list.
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
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Home-menu page of the speed dials: one row per slot. A tap on a set row calls it, its edit icon
 * opens popup 10 on that slot, and Add opens popup 9 for the first empty slot.
 */
public class FragmentHomeMenuPhone extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    /**
     * Holds the rows, which are emptied and refilled on every connected updateFragment.
     */
    LinearLayout llList;
    TextView tvEmpty;
    TextView tvAdd;


    /**
     * Created on the first newInstance call and reused after that; getFragment returns null before
     * then.
     */
    private static FragmentHomeMenuPhone fragment;
    public FragmentHomeMenuPhone() {}
    public static FragmentHomeMenuPhone getFragment() { return fragment; }
    public static FragmentHomeMenuPhone newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuPhone();
        }

        return fragment;
    }

    /**
     * Does anything only when bluetoothAutoConnectStatus is 0x10. Rows are rebuilt on each call and
     * only set slots get a row. Any exception is swallowed, for example when this runs before
     * onCreateView has bound the views.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // One gate for the rows, the edit icons and Add. The listeners recheck only
                // getActionEnabled.
                boolean enabled = data.getActionEnabled() && data.getPhoneControlAvailable();

                // Clearing first keeps rows from piling up across repeated calls.
                llList.removeAllViews();
                // Slots are counted from 0 up to getPhoneCount. Empty slots are skipped, so rows
                // follow slot order with gaps.
                for (int i = 0; i < data.getPhoneCount(); i++) {
                    if (data.isSpeedDialEmpty(i)) {
                        continue;
                    }
                    // Copied into a final local so each listener keeps its own slot.
                    final int index = i;
                    String number = data.getSpeedDialPhoneNumber(i);

                    LinearLayout llRow = (LinearLayout) getLayoutInflater().inflate(R.layout.row_speed_dial, llList, false);
                    TextView tvName = llRow.findViewById(R.id.tv_row_speed_dial_name);
                    TextView tvNumber = llRow.findViewById(R.id.tv_row_speed_dial_number);
                    ImageView ivEdit = llRow.findViewById(R.id.iv_row_speed_dial_edit);
                    // The label's number is the slot plus one: slot 2 shows as "3  " followed by
                    // the name that getSpeedDialNameForEmpty returns for the number.
                    tvName.setText((i + 1) + "  " + data.getSpeedDialNameForEmpty(number));
                    tvNumber.setText(number);

                    llRow.setEnabled(enabled);
                    llRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SenaNeoData data = SenaNeoData.getData();
                            if (data.getActionEnabled()) {
                                data.callSpeedDial(index);
                            }
                        }
                    });
                    ivEdit.setEnabled(enabled);
                    ivEdit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SenaNeoData data = SenaNeoData.getData();
                            if (data.getActionEnabled()) {
                                // Set before showPopup so the edit popup can read which slot to
                                // edit.
                                data.indexSpeedDial = index;
                                ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_SPEED_DIAL_EDIT, null);
                            }
                        }
                    });
                    llList.addView(llRow);
                }

                // The empty text follows isSpeedDialAllEmpty, independent of how many rows were
                // added.
                tvEmpty.setVisibility(data.isSpeedDialAllEmpty() ? View.VISIBLE : View.GONE);
                // Add needs an empty slot.
                tvAdd.setEnabled(enabled && data.getSpeedDialFirstEmptyIndex() != -1);
            }
        }
        catch(Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_phone, container, false);

        llList = linearLayout.findViewById(R.id.ll_hm_phone_list);
        tvEmpty = linearLayout.findViewById(R.id.tv_hm_phone_empty);
        tvAdd = linearLayout.findViewById(R.id.tv_hm_phone_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // -1 means no slot is empty. getPhoneControlAvailable is not checked here, only in
                // tvAdd's enabled state.
                if (data.getActionEnabled() && data.getSpeedDialFirstEmptyIndex() != -1) {
                    ((InterfaceForActivity) getActivity()).showPopup(SenaNeoData.POPUP_MODE_SPEED_DIAL_ADD, null);
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Rebuilds the rows each time the page resumes, before the superclass call.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
