/*
 * Shows the products of the selected series in a grid as the help page, or passes over itself when
 * the series has only one visible product. updateFragment runs on each onResume and whenever the
 * activity refreshes the screen. It first sets the back target and back icon from the number of
 * visible series. It then either jumps straight to a viewer mode through SenaNeoHandler or fills
 * the grid and the title. The static modePrevious and showThisPage are shared with the activity
 * and the other series pages.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterProducts;

/**
 * Help page of a series (mode 44): the products of the selected series that have any guide. A
 * product opens its first guide (quick, user, then video). It shares the product page's layout.
 */
public class FragmentMainHelpSeriesProduct extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    /**
     * Where back returns to; set by the activity on entering 44, and taken from
     * FragmentMainSeries when its page was skipped. Close returns to FragmentMainSeries.modePrevious.
     */
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    /**
     * False when only one product is visible and the page is passed over.
     */
    public static boolean showThisPage = true;

    /**
     * Single shared instance. newInstance creates it once, so the static fields and the adapter
     * field outlive each switch to this mode.
     */
    private static FragmentMainHelpSeriesProduct fragment = null;

    public static FragmentMainHelpSeriesProduct getFragment() {
        return fragment;
    }

    public static FragmentMainHelpSeriesProduct newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainHelpSeriesProduct();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // With one visible series, back goes where the series page would have gone. The back icon
        // is hidden, but the back key still uses modePrevious through the activity.
        if (data.getCountVisibleSerieses() == 1) {
            modePrevious = FragmentMainSeries.modePrevious;
            ivTitleLeft.setVisibility(View.INVISIBLE);
        }
        else {
            ivTitleLeft.setVisibility(View.VISIBLE);
        }

        if (data.getCountVisibleProducts(data.indexSenaSeries) == 1) {
            showThisPage = false;
            // The lookup also marks the product with the guide it shows.
            data.indexSenaProductFromSeries = data.getIndexProductsFromIndexVisibleProducts(0);
            int guide = data.senaProducts.get(data.indexSenaProductFromSeries).guide;
            // guide 1 maps to mode 20, guide 2 to mode 21, and any other value to mode 23; for
            // example guide 2 opens 21. The switch is posted to the main looper, so it runs after
            // this call returns.
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, guide == 1 ? "20" : guide == 2 ? "21" : "23");
        }
        else {
            showThisPage = true;
            // One adapter is kept per view. onDestroyView clears it, so a new view gets a new
            // adapter set on its new grid.
            if (arrayAdapterProducts == null) {
                arrayAdapterProducts = new SenaNeoArrayAdapterProducts(getActivity(), R.layout.grid_series, 0);
            }
            gvSeriesProduct.setAdapter(arrayAdapterProducts);
            arrayAdapterProducts.notifyDataSetChanged();
            // The title is the series name, a space, then the localized suffix string.
            tvTitle.setText(data.senaSerieses.get(data.indexSenaSeries).name + " " + getContext().getResources().getString(R.string.main_series_name_series));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_series_product, container, false);

        tvTitle = linearLayout.findViewById(R.id.tv_main_series_product_title);
        // Close skips the back chain and returns to where the series page was entered from.
        linearLayout.findViewById(R.id.iv_main_series_product_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(FragmentMainSeries.modePrevious);
            }
        });
        ivTitleLeft = linearLayout.findViewById(R.id.iv_main_series_product_title_left);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the activity, which for this mode switches to modePrevious.
                getActivity().onBackPressed();
            }
        });
        gvSeriesProduct = linearLayout.findViewById(R.id.gv_main_series_product);

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Safe to touch the views here because onCreateView has already run for this view.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // ivTitleLeft and gvSeriesProduct are not cleared; the next onCreateView replaces them.
        super.onDestroyView();
        linearLayout = null;
        arrayAdapterProducts = null;
        tvTitle = null;
    }

    ImageView ivTitleLeft;
    GridView gvSeriesProduct;
    TextView tvTitle;
    SenaNeoArrayAdapterProducts arrayAdapterProducts;
}
