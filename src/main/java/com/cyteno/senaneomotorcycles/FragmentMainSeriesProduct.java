/*
 * Shows the products of the chosen series as a grid, or goes straight to a guide mode when only
 * one product is visible. updateFragment reads indexSenaSeries from SenaNeoData and
 * FragmentMainSeries' static subMode and modePrevious, so that page must set them first. It runs
 * on each resume, records in showThisPage whether the grid was shown, and builds its adapter once
 * per view. The right title icon returns to the series page's previous mode; the left one goes
 * back.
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

public class FragmentMainSeriesProduct extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    /**
     * Copied from FragmentMainSeries.modePrevious when only one series is visible; the right title
     * icon reads FragmentMainSeries.modePrevious directly.
     */
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    /**
     * False while this page forwards to a single product's guide, and true once the grid is
     * displayed.
     */
    public static boolean showThisPage = true;

    private static FragmentMainSeriesProduct fragment = null;

    public static FragmentMainSeriesProduct getFragment() {
        return fragment;
    }

    public static FragmentMainSeriesProduct newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSeriesProduct();
        }
        return fragment;
    }

    public static boolean isNull() {
        if (fragment == null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        MainActivity activity = (MainActivity) getActivity();

        // With one visible series there is no series grid to go back to, so the back arrow is
        // hidden; with more it is shown again.
        if (data.getCountVisibleSerieses(FragmentMainSeries.subMode) == 1) {
            modePrevious = FragmentMainSeries.modePrevious;
            ivTitleLeft.setVisibility(View.INVISIBLE);
        }
        else {
            ivTitleLeft.setVisibility(View.VISIBLE);
        }

        // One visible product leaves no choice, so its index becomes the selection. SubMode 1, 2
        // or 3 then switches to mode 20, 21 or 23. Any other subMode, such as help's 0, sets the
        // index but switches nothing.
        if (data.getCountVisibleProducts(SenaNeoData.getData().indexSenaSeries, FragmentMainSeries.subMode) == 1) {
            showThisPage = false;

            data.indexSenaProductFromSeries = data.getIndexProductsFromIndexVisibleProducts(0, FragmentMainSeries.subMode);

            if (FragmentMainSeries.subMode == 1) {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, "20");
            }
            else if (FragmentMainSeries.subMode == 2) {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, "21");
            }
            else if (FragmentMainSeries.subMode == 3) {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, "23");
            }
        }
        else {
            showThisPage = true;

            // Built once per view; onDestroyView clears it so the next view makes a new one.
            if (arrayAdapterProducts == null) {
                arrayAdapterProducts = new SenaNeoArrayAdapterProducts(activity, R.layout.grid_series, FragmentMainSeries.subMode);
            }

            gvSeriesProduct.setAdapter(arrayAdapterProducts);
            ((SenaNeoArrayAdapterProducts) gvSeriesProduct.getAdapter()).notifyDataSetChanged();

            // Needs indexSenaSeries to be a valid index into senaSerieses, because this method has
            // no catch.
            tvTitle.setText(data.senaSerieses.get(data.indexSenaSeries).name + " " + getContext().getResources().getString(R.string.main_series_name_series));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_series_product, container, false);

        tvTitle = linearLayout.findViewById(R.id.tv_main_series_product_title);
        ivTitleRight = linearLayout.findViewById(R.id.iv_main_series_product_title_right);
        // Jumps back to the mode saved by the series page instead of stepping back through it.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(FragmentMainSeries.modePrevious);
            }
        });

        ivTitleLeft = linearLayout.findViewById(R.id.iv_main_series_product_title_left);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        gvSeriesProduct = linearLayout.findViewById(R.id.gv_main_series_product);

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
        arrayAdapterProducts = null;
        tvTitle = null;
    }

    ImageView ivTitleRight;
    ImageView ivTitleLeft;
    GridView gvSeriesProduct;
    TextView tvTitle;
    SenaNeoArrayAdapterProducts arrayAdapterProducts;
}
