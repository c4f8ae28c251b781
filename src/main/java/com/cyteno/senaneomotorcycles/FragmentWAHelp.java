/*
 * Guides the user through three help pages, then sends them to the system Wi-Fi settings and
 * starts a request once a Wi-Fi connection exists. One shared instance is kept in a static field,
 * and newInstance only rebinds its parent. The static subMode page is therefore not reset to page
 * 1 when the fragment is reused. buttonClick advances subMode and calls updateFragment, which
 * redraws the image, the texts and the indicator dots from subMode. onResume also calls
 * updateFragment, so coming back while on page 3 runs the connection check again.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentWAHelp extends Fragment implements InterfaceForFragment {
    /**
     * Shared instance; it stays null until newInstance first runs, so getFragment returns null
     * before then.
     */
    private static FragmentWAHelp fragment = null;

    public static FragmentWAHelp getFragment() {
        return fragment;
    }

    public static FragmentWAHelp newInstance(FragmentMainWifiAccessory parent) {

        if (fragment == null) {
            fragment = new FragmentWAHelp();
        }
        // Reassigned on every call, so the latest parent gets all callbacks even when the instance
        // is reused.
        fragment.parent = parent;

        return fragment;
    }

    public static final int WA_HELP_SUB_MODE_PAGE_1 = 1;
    public static final int WA_HELP_SUB_MODE_PAGE_2 = 2;
    public static final int WA_HELP_SUB_MODE_PAGE_3 = 3;

    public FragmentMainWifiAccessory parent;

    /**
     * Static, so the current page is kept across instances and view re-creation; only the values 1
     * to 3 are drawn.
     */
    public static int subMode = WA_HELP_SUB_MODE_PAGE_1;

    LinearLayout linearLayout;
    ImageView ivClose;
    ImageView ivContent;
    TextView tvTitle;
    TextView tvContent;
    TextView tvButton;
    ImageView ivIndicator1;
    ImageView ivIndicator2;
    ImageView ivIndicator3;

    /**
     * Moves page 1 to 2 and page 2 to 3. On page 3 the page stays 3; instead it shows the progress
     * bar and hands off to parent.startWifiSetting, and updateFragment then redraws.
     */
    public void buttonClick() {
        switch (subMode) {
            case WA_HELP_SUB_MODE_PAGE_1:
                subMode = WA_HELP_SUB_MODE_PAGE_2;
                break;
            case WA_HELP_SUB_MODE_PAGE_2:
                subMode = WA_HELP_SUB_MODE_PAGE_3;
                break;
            case WA_HELP_SUB_MODE_PAGE_3:
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                parent.startWifiSetting();
                break;
        }
        updateFragment();
    }

    @Override
    public void updateFragment() {

        // Any exception, such as views not yet inflated or a detached context, ends the redraw
        // silently after the steps that already ran.
        try {
            // The parent is refreshed first, before this page's own views.
            parent.updateFragment();

            switch (subMode) {
                case WA_HELP_SUB_MODE_PAGE_1:
                    ivContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_update_wifi_help_1, null));
                    tvTitle.setText(getContext().getResources().getString(R.string.wa_help_page_1_title));
                    tvContent.setText(getContext().getResources().getString(R.string.wa_help_page_1_content));
                    tvButton.setText(getContext().getResources().getString(R.string.wa_help_btn_next));
                    // Exactly one indicator is enabled on each page, and it matches the page
                    // number.
                    ivIndicator1.setEnabled(true);
                    ivIndicator2.setEnabled(false);
                    ivIndicator3.setEnabled(false);
                    break;

                case WA_HELP_SUB_MODE_PAGE_2:
                    ivContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_update_wifi_help_2, null));
                    tvTitle.setText(getContext().getResources().getString(R.string.wa_help_page_2_title));
                    tvContent.setText(getContext().getResources().getString(R.string.wa_help_page_2_content));
                    tvButton.setText(getContext().getResources().getString(R.string.wa_help_btn_next));
                    ivIndicator1.setEnabled(false);
                    ivIndicator2.setEnabled(true);
                    ivIndicator3.setEnabled(false);
                    break;

                case WA_HELP_SUB_MODE_PAGE_3:
                    ivContent.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_update_wifi_help_3, null));
                    tvTitle.setText(getContext().getResources().getString(R.string.wa_help_page_3_title));
                    tvContent.setText(getContext().getResources().getString(R.string.wa_help_page_3_content));
                    tvButton.setText(getContext().getResources().getString(R.string.wa_help_btn_go_to_wifi_setting));
                    ivIndicator1.setEnabled(false);
                    ivIndicator2.setEnabled(false);
                    ivIndicator3.setEnabled(true);

                    // Runs on every redraw of page 3, including the one from onResume, so
                    // returning from the Wi-Fi settings while connected starts the request.
                    if (parent.wifiConnected()) {
                        // Clearing the shared list means FragmentWAScan shows its no-wifi panel
                        // until the list is filled again.
                        SenaNeoData.getData().waWifiModes.clear();
                        SenaNeoData.getData().waWifiModeTarget = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();

                        // FragmentWAProgress reads this count: with 4, its fallback formula gives
                        // (4*5000+30000)*100/32000 = 156, which it shows as 99.
                        parent.setWAPacketRetriedCount(4);
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                        final AsyncTaskWARequest requestWA = new AsyncTaskWARequest();
                        requestWA.setType(108);
                        requestWA.execute();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_help, container, false);

        ivClose = linearLayout.findViewById(R.id.iv_wa_help_close);
        // Closing goes back to the parent's AP-mode selection rather than back one page. subMode
        // is left unchanged, so reopening resumes on the same page.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToApModeSelectWa();
            }
        });
        ivContent = linearLayout.findViewById(R.id.iv_wa_help_content);
        tvTitle = linearLayout.findViewById(R.id.tv_wa_help_title);
        tvContent = linearLayout.findViewById(R.id.tv_wa_help_content);
        tvButton = linearLayout.findViewById(R.id.tv_wa_help_btn);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        ivIndicator1 = linearLayout.findViewById(R.id.iv_wa_help_indicator_1);
        ivIndicator2 = linearLayout.findViewById(R.id.iv_wa_help_indicator_2);
        ivIndicator3 = linearLayout.findViewById(R.id.iv_wa_help_indicator_3);

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws before super.onResume so the page matches subMode each time it becomes visible.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
