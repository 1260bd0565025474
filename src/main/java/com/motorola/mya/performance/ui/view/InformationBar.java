/*
 * A LinearLayout that starts empty and fills itself from a layout chosen at runtime. It then
 * exposes the inflated title, info text, image and button views as public fields.
 */
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.mya.performance.R;

public class InformationBar extends LinearLayout {

    public TextView infoTv;
    public TextView titleTv;
    public ImageView infoIv;
    public TextView button;
    public Context mContext;

    public InformationBar(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Both constructors set mContext, and updateInformationBar depends on it.
     */
    public InformationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    //update information bar
    public void updateInformationBar(int layoutId) {
        // Inflates layoutId as children of this bar. A field stays null if the layout lacks its
        // ID. Calling again adds a second copy, and the lookups then return views from the first
        // copy.
        LayoutInflater.from(mContext).inflate(layoutId, this);
        infoTv = findViewById(R.id.info_tv);
        titleTv = findViewById(R.id.title_tv);
        infoIv = findViewById(R.id.info_image);
        button = findViewById(R.id.got_it_btn);
        return;
    }

    //update information string
    public void setInfo(String text) {
        // Needs an earlier updateInformationBar call whose layout contains info_tv; otherwise
        // infoTv is null and this throws.
        infoTv.setText(text);
        return;
    }
}
