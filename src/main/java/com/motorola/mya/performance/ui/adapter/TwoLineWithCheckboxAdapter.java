/*
 * Shows a list of items of type T, each row with an icon, a title, an optional summary and a
 * checkbox, and leaves the row text, icon binding and saved state to subclasses. Selection is kept
 * in mSelItemsSet by item equality, not by position, so T's equals and hashCode decide which rows
 * count as the same item. getView binds each row from the current selection. A checkbox click goes
 * through setSelected, which updates the set and then forwards onItemSelected, onItemUnSelected or
 * onNothingSelected to the registered OnItemSelectedListener, if one is set.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.mya.performance.R;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class TwoLineWithCheckboxAdapter<T> extends BaseAdapter {

    /**
     * Key for the checkbox's keyed tag, which holds the row's ViewHolder; the checkbox's plain tag
     * holds the bound item instead.
     */
    private static final int TAG_VIEW_HOLD = R.id.checkbox_view;
    protected final LayoutInflater mInflater;
    /**
     * Selected items; being a set, two equal items in mItemList share one selection entry.
     */
    protected HashSet<T> mSelItemsSet;
    protected Context mContext;
    protected List<T> mItemList;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TwoLineWithCheckboxAdapter(Context context, List<T> itemList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = itemList;
        mSelItemsSet = new HashSet<>();
    }

    /**
     * Swaps the backing list and drops every selection, since old items may not exist in the new
     * list.
     */
    public void setItems(List<T> list) {
        mItemList = list;
        mSelItemsSet.clear();
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public T getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder itemViewHolder;
        // Inflate, holder creation and listener wiring happen once per new row view; recycled
        // views reuse all of them through the view's tag.
        if (itemView == null) {
            itemView = mInflater.inflate(getItemLayoutId(), parent, false);
            itemViewHolder = new ViewHolder();
            itemViewHolder.mItemView = itemView;
            itemViewHolder.mIconView = (ImageView) itemView.findViewById(R.id.icon);
            itemViewHolder.mTitleView = (TextView) itemView.findViewById(R.id.title);
            itemViewHolder.mSummaryView = (TextView) itemView.findViewById(R.id.summary);
            itemViewHolder.mCheckBoxView = (CheckBox) itemView.findViewById(R.id.checkbox_view);
            itemViewHolder.mCheckBoxView.setTag(TAG_VIEW_HOLD, itemViewHolder);
            // Created once per inflated row, so it reads the item from the checkbox tag at click
            // time rather than capturing a position that recycling would make stale.
            itemViewHolder.mCheckBoxView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag(TAG_VIEW_HOLD);
                    CheckBox checkBox = (CheckBox) view;
                    @SuppressWarnings("unchecked")
                    T tag = (T) checkBox.getTag();
                    setSelected(viewHolder, tag, checkBox.isChecked());
                }

            });
            itemView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ViewHolder) itemView.getTag();
        }
        // title
        itemViewHolder.mTitleView.setText(getTitle(position));
        // summary
        String sumary = getSummary(position);
        // A null summary hides the line with GONE so the row collapses to the title alone.
        if (sumary == null) {
            itemViewHolder.mSummaryView.setVisibility(View.GONE);
        } else {
            itemViewHolder.mSummaryView.setVisibility(View.VISIBLE);
            itemViewHolder.mSummaryView.setText(sumary);
        }
        // checkbox
        itemViewHolder.mCheckBoxView.setChecked(isSelected(position));
        itemViewHolder.mCheckBoxView.setTag(getItem(position));
        // Kept current on every bind so listener callbacks report the row's present position.
        itemViewHolder.mPosition = position;
        bindIconView(position, itemViewHolder.mIconView);
        return itemView;
    }

    public int getItemLayoutId() {
        return R.layout.pf_two_line_list_item_with_checkbox;
    }

    public abstract String getTitle(int position);

    public abstract String getSummary(int position);

    public abstract void bindIconView(int position, ImageView rootView);

    /**
     * Width and height read the same dimension, so the icon area is square.
     */
    public int getIconLayoutWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.pf_common_icon_size);
    }

    public int getIconLayoutHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.pf_common_icon_size);
    }

    public abstract Serializable onSaveInstanceState();

    public abstract void onRestoreInstanceState(Serializable stat);

    /**
     * Returns the live set, so changes made by callers act on this adapter's selection.
     */
    public HashSet<T> getSelItemsSet() {
        return mSelItemsSet;
    }

    public int getSelectedCount() {
        return mSelItemsSet.size();
    }

    /**
     * Only the list changes; mSelItemsSet is left as it is.
     */
    public boolean removetItem(T item) {
        return mItemList.remove(item);
    }

    public boolean isSelected(int position) {
        return mSelItemsSet.contains(getItem(position));
    }

    /**
     * onNothingSelected fires only on an unselect that empties the set, never on a select.
     */
    private void setSelected(ViewHolder holder, T item, boolean isSelected) {
        if (isSelected) {
            mSelItemsSet.add(item);
            onItemSelected(holder, holder.mPosition);
        } else {
            mSelItemsSet.remove(item);
            onItemUnSelected(holder, holder.mPosition);
            if (mSelItemsSet.size() == 0) {
                onNothingSelected();
            }
        }
    }

    /**
     * Neither this nor selectAll notifies the adapter or the listener; visible checkboxes change
     * only when getView runs again.
     */
    public void unSelectAll() {
        mSelItemsSet.clear();
    }

    public void selectAll() {
        mSelItemsSet.addAll(mItemList);
    }

    protected void setSelectAll(Collection<T> items) {
        mSelItemsSet.addAll(items);
    }

    public ViewHolder getChildItemViewHolder(View view) {
        return (ViewHolder) view.getTag();
    }

    public static class ViewHolder {
        public View mItemView;

        public ImageView mIconView;

        public TextView mTitleView;

        public TextView mSummaryView;

        public CheckBox mCheckBoxView;

        public int mPosition;

        /**
         * Drops the view references but leaves mPosition as it was.
         */
        public void reset() {
            mItemView = null;
            mIconView = null;
            mTitleView = null;
            mSummaryView = null;
            mCheckBoxView = null;
        }
    };

    public interface OnItemSelectedListener {
        public void onItemSelected(ViewHolder holder, int position);
        public void onItemUnSelected(ViewHolder holder, int position);
        public void onNothingSelected();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        mOnItemSelectedListener = l;
    }

    protected void onItemSelected(ViewHolder holder, int position) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(holder, position);
        }
    }

    protected void onItemUnSelected(ViewHolder holder, int position) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemUnSelected(holder, position);
        }
    }

    protected void onNothingSelected() {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onNothingSelected();
        }
    }
}
