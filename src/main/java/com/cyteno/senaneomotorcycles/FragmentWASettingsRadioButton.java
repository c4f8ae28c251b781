/*
 * Lists the voice-prompt languages for the wifi accessory in a RecyclerView, reusing one static
 * instance that newInstance rebinds to its parent. onCreateView caches the views and records the
 * list's scroll position whenever its scroll state changes. updateFragment, run on each resume,
 * sets the title, attaches the adapter and restores that saved position. The back button returns
 * the parent to the mode held in modePrev, which defaults to the settings mode.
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
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterWASettingRadioButton;

public class FragmentWASettingsRadioButton extends Fragment implements InterfaceForFragment {
    public FragmentMainWifiAccessory parent;
    private static FragmentWASettingsRadioButton fragment;
    public static int modePrev = FragmentMainWifiAccessory.WA_MODE_SETTING;

    LinearLayout linearLayout;

    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    RecyclerView rvContent;
    /**
     * Layout manager state saved on each scroll state change. It is restored after the adapter is
     * rebound so the list keeps its place.
     */
    Parcelable recyclerViewState;
    SenaNeoArrayAdapterWASettingRadioButton arrayAdapterWASettingRadioButton;

    public static FragmentWASettingsRadioButton getFragment() {
        return fragment;
    }

    public static FragmentWASettingsRadioButton newInstance(FragmentMainWifiAccessory parent) {
        if (getFragment() == null) {
            fragment = new FragmentWASettingsRadioButton();
        }
        getFragment().parent = parent;
        return getFragment();
    }

    /**
     * True until newInstance has created the shared instance.
     */
    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();
        // Any NullPointerException in this block, for example from views not yet created or a
        // missing context, is caught and ignored, leaving the screen as far as it got.
        try {
            ivClose.setVisibility(View.INVISIBLE);
            tvTitle.setText(getContext().getResources().getString(R.string.wa_setting_voice_prompt));

            // With no language codes, only the title is set and the list is left unbound.
            if (data.waLanguageCode == null || data.waLanguageCode.length <= 0) {
                return;
            }

            // The adapter is created once and kept across view recreations. A new layout manager
            // is attached on every call.
            if (arrayAdapterWASettingRadioButton == null) {
                arrayAdapterWASettingRadioButton = new SenaNeoArrayAdapterWASettingRadioButton(getActivity());
            }
            rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
            rvContent.setAdapter(arrayAdapterWASettingRadioButton);
            arrayAdapterWASettingRadioButton.notifyDataSetChanged();
            // Restoring after notifyDataSetChanged keeps the scroll position saved by the listener
            // below.
            rvContent.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_device_setting_radio_button, container, false);

        // ivBack
        ivBack = linearLayout.findViewById(R.id.iv_device_setting_radio_button_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.setWAMode(modePrev);
                parent.replaceSubFragment();
            }
        });

        // ivClose
        ivClose = linearLayout.findViewById(R.id.iv_device_setting_radio_button_close);

        // tvTitle
        tvTitle = linearLayout.findViewById(R.id.tv_device_setting_radio_button_title);

        // rvContent
        rvContent = linearLayout.findViewById(R.id.rv_device_setting_radio_button_content);
        // Captures the layout manager state each time scrolling starts, settles or stops, so the
        // latest position is available to updateFragment.
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerViewState = rvContent.getLayoutManager().onSaveInstanceState();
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
        ivBack = null;
    }
}
