/*
 * Lists the available guide entries and shows each row only when its URL in SenaNeoData is
 * non-empty. A tap on a row or on the title icon is passed to a navigation method on the parent
 * FragmentMainWifiAccessory. The fragment holds no state beyond its views. As with the sibling
 * pages, one static instance is reused, newInstance rebinds its parent, and onResume sets the row
 * visibility before super.onResume.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentWAQuickguideProduct extends Fragment implements InterfaceForFragment {
    private static FragmentWAQuickguideProduct fragment = null;

    public static FragmentWAQuickguideProduct getFragment() {
        return fragment;
    }

    public static FragmentWAQuickguideProduct newInstance(FragmentMainWifiAccessory parent) {

        if (fragment == null) {
            fragment = new FragmentWAQuickguideProduct();
        }
        fragment.parent = parent;

        return fragment;
    }

    /**
     * Set on every newInstance call; the listeners read it at click time, so they call whichever
     * parent was bound last.
     */
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    ImageView ivTitleRight;
    LinearLayout llWds;
    LinearLayout llWsc;
    LinearLayout llWa;
    LinearLayout llWim;
    LinearLayout llWst;

    @Override
    public void updateFragment() {
        // Rows are updated in a fixed order: wds, wa, wsc, wim, wst. If any step throws, for
        // example on a null URL or views not yet inflated, the remaining rows are skipped silently
        // and keep their previous visibility.
        try {
            parent.updateFragment();

            SenaNeoData data = SenaNeoData.getData();

            // Only an empty string hides a row; any non-empty string shows it.
            if (data.wdsUrl.isEmpty()) {
                llWds.setVisibility(View.GONE);
            } else {
                llWds.setVisibility(View.VISIBLE);
            }

            if (data.waUrl.isEmpty()) {
                llWa.setVisibility(View.GONE);
            } else {
                llWa.setVisibility(View.VISIBLE);
            }

            // The wsc row follows data.wcUrl.
            if (data.wcUrl.isEmpty()) {
                llWsc.setVisibility(View.GONE);
            } else {
                llWsc.setVisibility(View.VISIBLE);
            }

            if (data.wimUrl.isEmpty()) {
                llWim.setVisibility(View.GONE);
            } else {
                llWim.setVisibility(View.VISIBLE);
            }

            if (data.wstUrl.isEmpty()) {
                llWst.setVisibility(View.GONE);
            } else {
                llWst.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_quickguide_product, container, false);

        ivTitleRight = linearLayout.findViewById(R.id.iv_wa_quickguide_title_right);
        // The title icon opens the settings page rather than a guide.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToWASetting();
            }
        });

        // Each row gets its listener even while hidden. A GONE row takes no layout space and gets
        // no taps, so visibility alone decides which entries can be opened.
        llWds = linearLayout.findViewById(R.id.ll_wa_quickguide_wds);
        llWds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToViewerWds();
            }
        });

        llWsc = linearLayout.findViewById(R.id.ll_wa_quickguide_wsc);
        llWsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToViewerWsc();
            }
        });

        llWa = linearLayout.findViewById(R.id.ll_wa_quickguide_wa);
        llWa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToViewerWa();
            }
        });

        llWim = linearLayout.findViewById(R.id.ll_wa_quickguide_wim);
        llWim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToViewerWim();
            }
        });

        llWst = linearLayout.findViewById(R.id.ll_wa_quickguide_wst);
        llWst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToViewerWst();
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
    }
}
