/*
 * Shows the results held in SenaNeoData.waWifiModes. An empty list switches to a no-wifi panel
 * with a help link and a rescan action; a non-empty list switches to a list shown through
 * SenaNeoArrayAdapterWAScannedWAs. updateFragment picks the panel and refreshes the list, while
 * onCreateView wires the back, settings, help and rescan actions to the parent. FragmentWAHelp
 * clears the same list before its request, so this page shows the no-wifi panel until the list is
 * filled again. Help and rescan taps are ignored while SenaNeoData.getActionEnabled() is false.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterWAScannedWAs;

public class FragmentWAScan extends Fragment implements InterfaceForFragment {
    private static FragmentWAScan fragment = null;

    public static FragmentWAScan getFragment() {
        return fragment;
    }

    public static FragmentWAScan newInstance(FragmentMainWifiAccessory parent) {

        if (fragment == null) {
            fragment = new FragmentWAScan();
        }
        fragment.parent = parent;

        return fragment;
    }

    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    ImageView ivBack;
    ImageView ivSetting;
    LinearLayout llNoWifi;
    LinearLayout llScan;
    ListView lvScan;
    TextView tvHelp;
    TextView tvRescan;

    @Override
    public void updateFragment() {
        try {
            parent.updateFragment();

            // A size of zero selects the no-wifi panel; after this block exactly one of the two
            // panels is visible.
            if (SenaNeoData.getData().waWifiModes.size() <= 0) {
                // no wifi
                llNoWifi.setVisibility(View.VISIBLE);
                llScan.setVisibility(View.GONE);
            } else {
                // scan
                llNoWifi.setVisibility(View.GONE);
                llScan.setVisibility(View.VISIBLE);

                // The adapter is created over SenaNeoData's waWifiModes list on the first
                // non-empty redraw. After that it is reused, and later redraws only notify it.
                SenaNeoArrayAdapterWAScannedWAs adapter = (SenaNeoArrayAdapterWAScannedWAs) lvScan.getAdapter();
                // A view re-created by onCreateView has a new ListView with no adapter, so this
                // branch runs again after re-creation.
                if (adapter == null) {
                    adapter = new SenaNeoArrayAdapterWAScannedWAs(getActivity(), R.layout.row_wifi_device, SenaNeoData.getData().waWifiModes);
                    lvScan.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_scan, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_wa_scan_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the hosting activity's back handling rather than removing this
                // fragment directly.
                parent.getActivity().onBackPressed();
            }
        });
        ivSetting = linearLayout.findViewById(R.id.iv_wa_scan_setting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToWASetting();
            }
        });
        llNoWifi = linearLayout.findViewById(R.id.ll_wa_scan_no_wifi);
        llScan = linearLayout.findViewById(R.id.ll_wa_scan_wifi);
        lvScan = linearLayout.findViewById(R.id.lv_wa_scan);
        tvHelp = linearLayout.findViewById(R.id.tv_wa_scan_help);
        String txtHelp = getContext().getResources().getString(R.string.wa_scan_no_wifi_help);
        Spannable spanTxtHelp = Spannable.Factory.getInstance().newSpannable(txtHelp);
        int lengthHelp = spanTxtHelp.toString().length();
        // The whole help string, from 0 to its length, is one clickable span, so a tap anywhere on
        // it opens the help page.
        spanTxtHelp.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!SenaNeoData.getData().getActionEnabled()) {
                            return;
                        }
                        parent.moveToWAHelp();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The link color comes from the text_point resource; super then applies
                        // that color and the default link underline.
                        ds.linkColor = ContextCompat.getColor(getContext(), R.color.text_point);
                        ds.setColor(ds.linkColor);
                        super.updateDrawState(ds);
                    }
                },
                0,
                lengthHelp,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvHelp.setText(spanTxtHelp);
        // A highlight color of 0 is fully transparent, so tapping the link shows no highlight.
        tvHelp.setHighlightColor(0);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
        // onClick above never fires.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        tvRescan = linearLayout.findViewById(R.id.tv_wa_scan_rescan);
        tvRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                // A rescan restarts from the parent's first AP-mode step rather than refreshing
                // this list in place.
                parent.moveToApModeFirst(true);
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws before super.onResume so the panel matches the current list each time the page
        // is shown.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
