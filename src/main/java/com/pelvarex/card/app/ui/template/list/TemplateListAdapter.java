/*
 * Binds each template to a list row with a color-type label, a preview bitmap taken from its
 * blocks JSON, its name, and a size text looked up in the type list the activity supplies. The
 * adapter implements LoadMoreModule, which provides the load-more module the activity uses. It
 * also implements ItemTouchStatus, whose methods here store nothing and refuse removal.
 */
package com.pelvarex.card.app.ui.template.list;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.touch.ItemTouchStatus;
import com.tubang.tbcommon.imageloader.okhttp.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class TemplateListAdapter extends BaseQuickAdapter<TemplateListEntity, BaseViewHolder> implements ItemTouchStatus, LoadMoreModule {
    /**
     * Set by the activity before the list loads; convert loops over it for every row, so it must
     * be set before rows bind.
     */
    private List<TemplateTypeBean>typeList;
    public TemplateListAdapter() {
        super(R.layout.item_template_list, new ArrayList<>());
    }

    public void setTemplateTypeList(List<TemplateTypeBean> list){
        this.typeList = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, TemplateListEntity item) {
        ImageView mIvPic = holder.findView(R.id.mIvPic);
        TextView mTvType = holder.findView(R.id.mTv_type);
        // An empty colorName, "BWR" and "BWRY" get the too_three label; every other color name
        // gets too_colour.
        if (!TextUtils.isEmpty(item.colorName)){
            if (item.colorName.equals("BWR")||item.colorName.equals("BWRY")){
                mTvType.setText(mTvType.getContext().getString(R.string.too_three));
            }else {
                mTvType.setText(mTvType.getContext().getString(R.string.too_colour));
            }

        }else {
            mTvType.setText(mTvType.getContext().getString(R.string.too_three));
        }
        setPreviewImage(mIvPic, item.blocks);

        holder.setText(R.id.mTvTitle, item.name);
        // Uses the first type with the same screenType. With no match, the size text stays empty.
        holder.setText(R.id.mTvSize, "");
        for (TemplateTypeBean type : typeList) {
            if (type.getScreenType().equals(item.screenType)) {
                holder.setText(R.id.mTvSize, type.getSizeName() + mIvPic.getContext().getString(R.string.inch) + " (" + type.getWidth() + "X" + type.getHeight() + ")");
                break;
            }
        }

    }

    /**
     * Parses thumb as a JSON array and uses only its first element whose type is "1". A non-empty
     * previewImage there is loaded through SaveData.getTemplateIconPath; an empty one ends the
     * search with no image. When parsing gives null or no element matches, the view stays
     * invisible.
     */
    private void setPreviewImage(ImageView iv, String thumb) {
        // INVISIBLE keeps the row's layout space while the bitmap loads. The image becomes visible
        // once Glide delivers the bitmap. A recycled row first drops the load of its earlier item.
        iv.setVisibility(View.INVISIBLE);
        GlideApp.with(getContext()).clear(iv);
        JSONArray array = JSONArray.parseArray(thumb);
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            String type = object.getString("type");
            if (!TextUtils.equals(type, "1")) {
                continue;
            }
            String path = object.getString("previewImage");
            if (!TextUtils.isEmpty(path)) {
                // Decodes at ARGB_8888 and caches both the source data and the decoded result on
                // disk.
                GlideApp.with(getContext()).asBitmap().load(SaveData.getTemplateIconPath(path)).placeholder(R.drawable.img_no_data_default).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(iv) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv.setImageBitmap(resource);
                        iv.setVisibility(View.VISIBLE);
                    }
                });
            }
            break;
        }
    }
    @Override
    public void onSaveItemStatus(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Returns false for every position and leaves the data untouched.
     */
    @Override
    public boolean onItemRemove(int position) {
        return false;
    }
}
