/*
 * Feeds a list of BaseFileInfo entries into the two-line checkbox list, with each file's name as
 * the title and its byte size, formatted by StorageResUtils, as the summary. Icons are chosen from
 * the file type code, and two of the types also hand the file path to ImageLoader. Selection
 * survives recreation: the selected items' paths are saved, and on restore every current item
 * whose path is among them is selected again.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.widget.ImageView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.helper.BaseFileInfo;
import com.motorola.mya.performance.ui.helper.ImageLoader;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseFilesAdapter extends TwoLineWithCheckboxAdapter<BaseFileInfo> {

    public BaseFilesAdapter(Context context, List<BaseFileInfo> list) {
        super(context, list);
    }

    @Override
    public String getTitle(int position) {
        return getItem(position).getFileName();
    }

    @Override
    public String getSummary(int position) {
        return StorageResUtils.getFileSizeStr(getItem(position).getSizeByte(), mContext);
    }

    @Override
    public void bindIconView(int position, ImageView iconView) {
        BaseFileInfo fileInfo = getItem(position);
        // Each branch wraps its drawable in an InsetDrawable inset by the pf_dimens_8dp dimension.
        // Types 3 and 2 first set the generic drawable and then pass the file path and the icon
        // layout size to ImageLoader. Type 4, type 1 and any other value get only a fixed
        // drawable.
        switch (fileInfo.getFileType()) {
            case 4:
                iconView.setImageDrawable(new InsetDrawable(mContext.getDrawable(R.drawable.pf_ic_apk_file),
                        mContext.getResources().getDimensionPixelSize(R.dimen.pf_dimens_8dp)));
                break;
            case 3:
                iconView.setImageDrawable(new InsetDrawable(mContext.getDrawable(R.drawable.pf_ic_other_file),
                        mContext.getResources().getDimensionPixelSize(R.dimen.pf_dimens_8dp)));
                ImageLoader.showImg(fileInfo.getPath(), iconView, 0, getIconLayoutWidth(), getIconLayoutHeight());
                break;
            case 1:
                iconView.setImageDrawable(new InsetDrawable(mContext.getDrawable(R.drawable.pf_ic_music_file),
                        mContext.getResources().getDimensionPixelSize(R.dimen.pf_dimens_8dp)));
                break;
            case 2:
                iconView.setImageDrawable(new InsetDrawable(mContext.getDrawable(R.drawable.pf_ic_other_file),
                        mContext.getResources().getDimensionPixelSize(R.dimen.pf_dimens_8dp)));
                ImageLoader.showVideoThumbnailImg(fileInfo.getPath(), iconView, 0,
                        getIconLayoutWidth(), getIconLayoutHeight());
                break;
            default:
                iconView.setImageDrawable(new InsetDrawable(mContext.getDrawable(R.drawable.pf_ic_other_file),
                        mContext.getResources().getDimensionPixelSize(R.dimen.pf_dimens_8dp)));
                break;
        }
    }

    @Override
    public Serializable onSaveInstanceState() {
        // Paths are stored instead of item objects, which gives a HashSet<String> that is
        // Serializable. Duplicate paths collapse into one entry.
        HashSet<String> savePaths = new HashSet<>();
        Set<BaseFileInfo> selItems = getSelItemsSet();
        for (BaseFileInfo info : selItems){
            savePaths.add(info.getPath());
        }
        return savePaths;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Serializable oldState) {
        if (oldState == null){
            return;
        }
        // The cast assumes the state came from onSaveInstanceState. Matching runs against the
        // current mItemList, so a saved path with no current item is dropped, and two current
        // items sharing a path are both selected. Matches are added to the existing selection
        // rather than replacing it.
        HashSet<String> savePaths = (HashSet<String>) oldState;
        List<BaseFileInfo> restoreInfos = new ArrayList<>();
        for (BaseFileInfo info : mItemList){
            if (savePaths.contains(info.getPath()))
                restoreInfos.add(info);
        }
        mSelItemsSet.addAll(restoreInfos);
    }
}
