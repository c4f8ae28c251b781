package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.R;

/**
 * Grid of the visible products of the selected series (indexSenaSeries) that have the guide
 * (1 = quick, 2 = user, 3 = video; 0 = any, as on the help page, which opens each product's first
 * guide). A tap selects the product and opens its guide in the viewer (mode 20, 21 or 23).
 */
public class SenaNeoArrayAdapterProducts extends BaseAdapter {
    private Context context;
    private int layout;
    private int guide;

    public SenaNeoArrayAdapterProducts(Context context, int layout, int guide) {
        this.context = context;
        this.layout = layout;
        this.guide = guide;
    }

    private int indexProduct(int position) {
        SenaNeoData data = SenaNeoData.getData();
        return guide == 0 ? data.getIndexProductsFromIndexVisibleProducts(position)
                : data.getIndexProductsFromIndexVisibleProducts(position, guide);
    }

    @Override
    public int getCount() {
        SenaNeoData data = SenaNeoData.getData();
        return guide == 0 ? data.getCountVisibleProducts(data.indexSenaSeries)
                : data.getCountVisibleProducts(data.indexSenaSeries, guide);
    }

    @Override
    public Object getItem(int position) {
        return SenaNeoData.getData().senaProducts.get(indexProduct(position));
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
                .setText(((SenaNeoSenaProduct) getItem(position)).productNameGuide);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                data.indexSenaProductFromSeries = indexProduct(position);
                int guideOpened = guide == 0 ? data.senaProducts.get(data.indexSenaProductFromSeries).guide : guide;
                // The viewer takes the quick guide at 20, the user guide at 21, the video guide at 23.
                ((InterfaceForActivity) context).switchMode(guideOpened == 1 ? 20 : guideOpened == 2 ? 21 : 23);
            }
        });
        return convertView;
    }
}
