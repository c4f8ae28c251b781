/*
 * Lists voice-prompt languages for the OTA flow in a RecyclerView, reusing the radio-button
 * settings layout with its close button hidden. updateFragment fills the list only when
 * SenaNeoData.waLanguageCode holds at least one entry. The adapter is created once and kept, and
 * the scroll listener saves the list position, which is restored after every refresh. The back
 * button switches to the mode in modePrev.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterOTASelectLanguage;

public class FragmentOTASelectLanguage extends Fragment implements InterfaceForFragment {

    private static FragmentOTASelectLanguage fragment;
    /**
     * Mode the back button returns to. It is public and static, so other screens can change it,
     * and it starts as the OTA start mode.
     */
    public static int modePrev = SenaNeoData.MODE_OTA_START;

    LinearLayout linearLayout;
    ImageView ivBack;
    ImageView ivClose;
    TextView tvTitle;
    RecyclerView rvContent;

    /**
     * Created on the first refresh that has languages and kept on the shared instance, so it
     * survives view recreation.
     */
    SenaNeoArrayAdapterOTASelectLanguage arrayAdapterOTASelectLanguage;

    /**
     * Last layout manager state, refreshed on every scroll state change. It stays null until the
     * list has been scrolled once.
     */
    Parcelable recyclerViewState;

    public FragmentOTASelectLanguage() {
        // Required empty public constructor
    }

    public static FragmentOTASelectLanguage getFragment() {
        return fragment;
    }

    public static FragmentOTASelectLanguage newInstance() {
        if (fragment == null) {
            fragment = new FragmentOTASelectLanguage();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();
        // NullPointerException is caught, for example when this runs before onCreateView has set
        // the views. In that case nothing is shown or changed.
        try {
            ivClose.setVisibility(View.INVISIBLE);
            tvTitle.setText(getContext().getResources().getString(R.string.wa_setting_voice_prompt));

            // With a null or empty language array, the list keeps whatever it showed before.
            if(data.waLanguageCode != null && data.waLanguageCode.length > 0) {
                if(arrayAdapterOTASelectLanguage == null) {
                    arrayAdapterOTASelectLanguage = new SenaNeoArrayAdapterOTASelectLanguage(getActivity());
                }

                // A new layout manager is attached on each refresh, which loses the position, so
                // the saved state is restored right after the data is reloaded.
                rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
                rvContent.setAdapter(arrayAdapterOTASelectLanguage);
                arrayAdapterOTASelectLanguage.notifyDataSetChanged();
                rvContent.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            }

        } catch (NullPointerException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_device_setting_radio_button, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_device_setting_radio_button_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });
        ivClose = linearLayout.findViewById(R.id.iv_device_setting_radio_button_close);
        tvTitle = linearLayout.findViewById(R.id.tv_device_setting_radio_button_title);

        rvContent = linearLayout.findViewById(R.id.rv_device_setting_radio_button_content);
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saves the position whenever scrolling starts, settles or stops, so the last
                // value reflects where the user left the list.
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
        // Only the root and back button are cleared. rvContent and the other views keep their
        // references until the next onCreateView.
        ivBack = null;
    }

}
