/*
 * Lists product series in a grid for the guide and help-center modes, or skips the grid when only
 * one series is visible. onResume and a global layout listener both call updateFragment. It reads
 * the shared SenaNeoData, filters series by the static subMode, and then either switches mode
 * through the handler or binds an adapter built once per view. The layout listener copies the
 * grid's measured height into the adapter's totalHeight and refreshes only when that height
 * changes. FragmentMainSeriesProduct reads modePrevious and subMode from this class.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterSerieses;

public class FragmentMainSeries extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    /**
     * Static and read by FragmentMainSeriesProduct, whose right title icon switches back to this
     * mode; it starts at the not-connected home mode.
     */
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    /**
     * Series filter used for the visible-series counts and by the product page; 0 is the help
     * path. The initial -1 takes the subMode != 0 branch.
     */
    public static int subMode = -1;

    private static FragmentMainSeries fragment = null;

    public static FragmentMainSeries getFragment() {
        return fragment;
    }

    public static FragmentMainSeries newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSeries();
        }
        return fragment;
    }

    /**
     * True until newInstance has run once, because nothing in this class sets the private instance
     * back to null.
     */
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

        // Any exception, such as a null view or a failed index lookup, ends the update silently in
        // the empty catch.
        try {
            MainActivity activity = (MainActivity) getActivity();
            // With exactly one visible series the grid is skipped. That series is chosen by
            // visible index 0 and the handler is triggered, so the title and adapter are left
            // untouched. Help (43, subMode 0) counts the series with any guide and goes on to 44.
            if (subMode == 0 && data.getCountVisibleSerieses() == 1) {
                data.indexSenaSeries = data.getIndexSeriesFromIndexVisibleSeries(0);
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, "44");
            }
            else if (subMode != 0 && data.getCountVisibleSerieses(subMode) == 1) {
                data.indexSenaSeries = data.getIndexSeriesFromIndexVisibleSeries(0, subMode);
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SWITCH_MODE, "45");
            }
            else {
                // The adapter is built at most once per view and cleared in onDestroyView. Only
                // modes 40, 41, 42 and 43 build one. Any other mode leaves it null, and the
                // notifyDataSetChanged call after setAdapter then throws into the catch below.
                if (arrayAdapterSerieses == null) {
                    // The mode sets both the title and the adapter's last argument: QG 1, UG 2, VG
                    // 3 and help 0.
                    if (data.getMode() == SenaNeoData.MODE_MAIN_SERIES_QG) {
                        tvTitle.setText(getContext().getResources().getString(R.string.quick_start_guide));
                        arrayAdapterSerieses = new SenaNeoArrayAdapterSerieses(activity, R.layout.grid_series, 1);
                    } else if (data.getMode() == SenaNeoData.MODE_MAIN_SERIES_UG) {
                        tvTitle.setText(getContext().getResources().getString(R.string.user_guide));
                        arrayAdapterSerieses = new SenaNeoArrayAdapterSerieses(activity, R.layout.grid_series, 2);
                    } else if (data.getMode() == SenaNeoData.MODE_MAIN_SERIES_VG) {
                        tvTitle.setText(getContext().getResources().getString(R.string.video_guide));
                        arrayAdapterSerieses = new SenaNeoArrayAdapterSerieses(activity, R.layout.grid_series, 3);
                    } else if (data.getMode() == SenaNeoData.MODE_MAIN_SERIES_HELP) {
                        tvTitle.setText(getContext().getResources().getString(R.string.main_setting_help_center));
                        arrayAdapterSerieses = new SenaNeoArrayAdapterSerieses(activity, R.layout.grid_series, 0);
                    }
                }

                // Rebinding and notifying on each update lets a totalHeight written by the layout
                // listener reach the grid.
                gvSeries.setAdapter(arrayAdapterSerieses);
                ((SenaNeoArrayAdapterSerieses) gvSeries.getAdapter()).notifyDataSetChanged();
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_series, container, false);

        tvTitle = linearLayout.findViewById(R.id.tv_main_series_title);
        ivTitleRight = linearLayout.findViewById(R.id.iv_main_series_title_right);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the page uses the activity's back handling rather than a fixed mode.
                getActivity().onBackPressed();
            }
        });

        gvSeries = linearLayout.findViewById(R.id.gv_main_series);

        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    int currentTotalHeight = gvSeries.getHeight();
                    // The cast fails while no adapter is bound, so nothing happens until
                    // updateFragment has set one. Comparing the heights first stops a loop: the
                    // refresh may cause another layout pass, and that pass then finds the heights
                    // equal.
                    if (((SenaNeoArrayAdapterSerieses) gvSeries.getAdapter()).totalHeight != currentTotalHeight) {
                        ((SenaNeoArrayAdapterSerieses) gvSeries.getAdapter()).totalHeight = currentTotalHeight;
                        updateFragment();
                    }
                }
                catch (Exception e) {

                }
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
        // With the adapter cleared, the next view builds a new one and sets the title again on its
        // first update.
        arrayAdapterSerieses = null;
        tvTitle = null;
    }

    ImageView ivTitleRight;
    GridView gvSeries;
    TextView tvTitle;
    SenaNeoArrayAdapterSerieses arrayAdapterSerieses;
}
