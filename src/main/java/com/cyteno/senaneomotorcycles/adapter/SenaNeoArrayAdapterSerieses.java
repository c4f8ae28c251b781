package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSenaSeries;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.R;

/**
 * Grid of the visible series that have at least one product with the guide (1 = quick, 2 = user,
 * 3 = video; 0 = any, as for help). A tap selects the series and opens its products (mode 45; the
 * help page of its products, 44, for guide 0).
 */
public class SenaNeoArrayAdapterSerieses extends BaseAdapter {
    private Context context;
    private int layout;
    private int guide;
    /**
     * Grid height of the last layout pass, kept by FragmentMainSeries.
     */
    public int totalHeight = 0;

    public SenaNeoArrayAdapterSerieses(Context context, int layout, int guide) {
        this.context = context;
        this.layout = layout;
        this.guide = guide;
    }

    private int indexSeries(int position) {
        SenaNeoData data = SenaNeoData.getData();
        return guide == 0 ? data.getIndexSeriesFromIndexVisibleSeries(position)
                : data.getIndexSeriesFromIndexVisibleSeries(position, guide);
    }

    @Override
    public int getCount() {
        SenaNeoData data = SenaNeoData.getData();
        return guide == 0 ? data.getCountVisibleSerieses() : data.getCountVisibleSerieses(guide);
    }

    @Override
    public Object getItem(int position) {
        SenaNeoData data = SenaNeoData.getData();
        return guide == 0 ? data.getSenaNeoSeriesFromIndexVisibleSeries(position)
                : data.getSenaNeoSeriesFromIndexVisibleSeries(position, guide);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_grid_series))
                .setText(((SenaNeoSenaSeries) getItem(position)).name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                data.indexSenaSeries = indexSeries(position);
                ((InterfaceForActivity) context).switchMode(guide == 0 ? 44 : 45);
            }
        });
        return convertView;
    }
}
