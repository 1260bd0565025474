// Select-all / deselect-all popup opened from the title of a support ActionMode.
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.motorola.mya.performance.R;

public class ActionModeMenuPopupWindow extends PopupWindow {
    private TextView mTitleView;
    /** Row with id android.R.id.selectAll. */
    private View mSelectAllView;
    /** Row with id android.R.id.empty. */
    private View mCancelSelectAllView;

    public ActionModeMenuPopupWindow(Context context, ActionMode mode) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pf_action_mode_menu_popup, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that a touch outside or back closes the popup.
        setFocusable(true);
        mSelectAllView = contentView.findViewById(android.R.id.selectAll);
        mCancelSelectAllView = contentView.findViewById(android.R.id.empty);

        mTitleView = (TextView) inflater.inflate(R.layout.pf_action_mode_title, null);
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAsDropDown(mTitleView);
            }
        });
        mode.setCustomView(mTitleView);
    }

    /**
     * The listener gets the tapped row, told apart by id: android.R.id.selectAll or
     * android.R.id.empty. The popup stays open until the caller dismisses it.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        mSelectAllView.setOnClickListener(listener);
        mCancelSelectAllView.setOnClickListener(listener);
    }

    public void setSelectedAllEnable(boolean enable) {
        mSelectAllView.setEnabled(enable);
    }

    public void setCancelSelectedAllEnable(boolean enable) {
        mCancelSelectAllView.setEnabled(enable);
    }

    public void setActionModeTitle(String title) {
        mTitleView.setText(title);
    }
}
