/*
 * Supplies a spinner whose closed view uses layoutResourceId through ArrayAdapter and whose
 * drop-down rows use a separate layout. Each drop-down row holds a text view and two spacer views.
 * getDropDownView fills the text from the strings array and toggles the spacers by position, and
 * getCount is taken from the same array.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.motorola.mya.performance.R;

/**
 * Spinner array adapter that adds padding above the first and below the last drop-down item
 */

public class SpinnerArrayAdapter extends ArrayAdapter {

    private int mResource;
    private String[] mStrings;
    private LayoutInflater mInfalter;

    /**
     * resource is both registered as the drop-down layout and inflated directly in
     * getDropDownView.
     */
    public SpinnerArrayAdapter(Context context, int layoutResourceId, int resource,
        String[] strings) {
        super(context, layoutResourceId, strings);
        mStrings = strings;
        mResource = resource;
        setDropDownViewResource(resource);
        mInfalter = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters of the layout's root element
            // are not applied.
            view = mInfalter.inflate(mResource, null);
            viewHolder.popDownTv = (TextView) view.findViewById(R.id.spinner_popdown_tx);
            viewHolder.paddingTop = view.findViewById(R.id.padding_top);
            viewHolder.paddingBottom = view.findViewById(R.id.padding_bottom);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.popDownTv.setText(mStrings[position]);
        // With three items, row 0 shows the top spacer, row 2 the bottom spacer and row 1 neither.
        // A single item shows only the top spacer, because the first branch wins. Every branch
        // sets both spacers, so a recycled row never keeps stale visibility.
        if (position == 0) {
            viewHolder.paddingTop.setVisibility(View.VISIBLE);
            viewHolder.paddingBottom.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            viewHolder.paddingTop.setVisibility(View.GONE);
            viewHolder.paddingBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paddingTop.setVisibility(View.GONE);
            viewHolder.paddingBottom.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return mStrings.length;
    }

    static class ViewHolder {

        public View paddingBottom;
        public View paddingTop;
        public TextView popDownTv;

    }
}
