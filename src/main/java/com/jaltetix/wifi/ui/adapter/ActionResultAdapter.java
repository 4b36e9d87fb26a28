/*
 * Binds a result list in which position 0 is a description header, later positions are action rows
 * for cleanup features, and an optional express ad fills one trailing slot. setExpressAd stores
 * the ad, and setData copies the entries into the shared data list, appending an empty placeholder
 * entry at adPosition when an ad is held; setExpressAd therefore has to run before setData for the
 * slot to appear. getDefItemViewType maps each position to a row kind, onCreateDefViewHolder
 * inflates the matching layout and convert fills it. removeExpressAd drops the placeholder when
 * its ad is the one held.
 */
package com.jaltetix.wifi.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;

import java.util.ArrayList;

public class ActionResultAdapter extends BaseQuickAdapter<TypeEntity, BaseViewHolder> {


    /**
     * Row kinds returned by getDefItemViewType and switched on in onCreateDefViewHolder and
     * convert.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_DESC = 2;
    private Context context;
    /**
     * The same list passed to setNewData; setData and removeExpressAd edit it in place and hand it
     * back.
     */
    private ArrayList<TypeEntity> data = new ArrayList<>();
    /**
     * Index of the ad placeholder, equal to the source entry count at the last setData.
     */
    private int adPosition = 0;
    private TTNativeExpressAd expressAd = null;

    public ActionResultAdapter(Context mContext) {
        super(R.layout.view_action_result_list_item);
        setNewData(data);
        context = mContext;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ad or description, including TYPE_NORMAL, uses the action row
        // layout.
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_chuanshanjia_ads_item, parent, false);
            return new AdViewHolder(view);
        } else if (viewType == TYPE_DESC) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_action_result_desc_list_item, parent, false);
            return new DescViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_action_result_list_item, parent, false);
            return new DefaultViewHolder(view);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, TypeEntity item) {
        int type = holder.getItemViewType();
        if (type == TYPE_AD) {

            // Attaching only a parentless view avoids the exception ViewGroup.addView throws for a
            // child that already has a parent; render is then called on the newly attached view.
            int position = holder.getLayoutPosition();
            ViewGroup layout = holder.getView(R.id.flCSJAdsAdsItem);
            if (position == adPosition) {
                //当前广告已展示过,则不再重复渲染
                View view = expressAd.getExpressAdView();
                if (view != null) {
                    if (view.getParent() == null) {
                        layout.removeAllViews();
                        layout.addView(view);
                        expressAd.render();
                    }
                }
            }
        } else if (type == TYPE_DESC) {
            holder.setText(R.id.tvActionResultDescTitle, item.getTypeName());
            // BaseViewHolder.setGone(id, false) hides the view as GONE and true shows it, so the
            // content line appears only when the entry has attribute text.
            if (TextUtils.isEmpty(item.getAttr())) {
                holder.setGone(R.id.tvActionResultDescContent, false);
            } else {
                holder.setGone(R.id.tvActionResultDescContent, true);
                holder.setText(R.id.tvActionResultDescContent, item.getAttr());
            }
        } else {
            LinearLayout llActionResultListItemLogo = holder.getView(R.id.llActionResultListItemLogo);
            ImageView imgActionResultListItemLogo = holder.getView(R.id.imgActionResultListItemLogo);
            TextView tvActionResultListItemName = holder.getView(R.id.tvActionResultListItemName);
            TextView tvActionResultListItemDesc = holder.getView(R.id.tvActionResultListItemDesc);
            TextView tvActionResultListItemAction = holder.getView(R.id.tvActionResultListItemAction);
            // Each typeId from 1 to 4 fixes the icon, texts, accent color and an icon size given
            // in dp and converted to pixels; any other id changes none of these views.
            switch (item.getTypeId()) {
                case 1:
                    imgActionResultListItemLogo.setImageResource(R.mipmap.icon_action_result_list_qingli);
                    tvActionResultListItemName.setText("深度清理");
                    tvActionResultListItemDesc.setText("加速你的手机，提高系统流畅度");
                    tvActionResultListItemAction.setText("立即清理");
                    tvActionResultListItemAction.setTextColor(Color.parseColor("#FF6E59"));
                    llActionResultListItemLogo.setBackgroundColor(Color.parseColor("#FF6E59"));
                    LinearLayout.LayoutParams lpQL = (LinearLayout.LayoutParams) imgActionResultListItemLogo.getLayoutParams();
                    lpQL.width = CommonUtils.dip2px(context, 19.0F);
                    lpQL.height = CommonUtils.dip2px(context, 22.0F);
                    imgActionResultListItemLogo.setLayoutParams(lpQL);
                    break;
                case 2:
                    imgActionResultListItemLogo.setImageResource(R.mipmap.icon_action_result_list_jiangwen);
                    tvActionResultListItemName.setText("电池降温");
                    tvActionResultListItemDesc.setText("加速你的手机，提高系统流畅度");
                    tvActionResultListItemAction.setText("立即降温");
                    tvActionResultListItemAction.setTextColor(Color.parseColor("#9F59FF"));
                    llActionResultListItemLogo.setBackgroundColor(Color.parseColor("#9F59FF"));
                    LinearLayout.LayoutParams lpDW = (LinearLayout.LayoutParams) imgActionResultListItemLogo.getLayoutParams();
                    lpDW.width = CommonUtils.dip2px(context, 15.0F);
                    lpDW.height = CommonUtils.dip2px(context, 26.0F);
                    imgActionResultListItemLogo.setLayoutParams(lpDW);
                    break;
                case 3:
                    imgActionResultListItemLogo.setImageResource(R.mipmap.icon_action_result_list_fangcengwang);
                    tvActionResultListItemName.setText("防蹭网");
                    tvActionResultListItemDesc.setText("加速你的手机，提高系统流畅度");
                    tvActionResultListItemAction.setText("立即扫描");
                    tvActionResultListItemAction.setTextColor(Color.parseColor("#F65BAA"));
                    llActionResultListItemLogo.setBackgroundColor(Color.parseColor("#F65BAA"));
                    LinearLayout.LayoutParams lpFCW = (LinearLayout.LayoutParams) imgActionResultListItemLogo.getLayoutParams();
                    lpFCW.width = CommonUtils.dip2px(context, 17.0F);
                    lpFCW.height = CommonUtils.dip2px(context, 20.0F);
                    imgActionResultListItemLogo.setLayoutParams(lpFCW);
                    break;
                case 4:
                    imgActionResultListItemLogo.setImageResource(R.mipmap.icon_action_result_list_wifi);
                    tvActionResultListItemName.setText("WiFi加速");
                    tvActionResultListItemDesc.setText("加速你的手机，提高系统流畅度");
                    tvActionResultListItemAction.setText("立即加速");
                    tvActionResultListItemAction.setTextColor(Color.parseColor("#FFA800"));
                    llActionResultListItemLogo.setBackgroundColor(Color.parseColor("#FFA800"));
                    LinearLayout.LayoutParams lpWF = (LinearLayout.LayoutParams) imgActionResultListItemLogo.getLayoutParams();
                    lpWF.width = CommonUtils.dip2px(context, 21.0F);
                    lpWF.height = CommonUtils.dip2px(context, 15.0F);
                    imgActionResultListItemLogo.setLayoutParams(lpWF);
                    break;
            }
            // A new listener is set on every bind, capturing the entry bound this time; ids
            // outside 1 to 4 do nothing on click.
            tvActionResultListItemAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getTypeId()) {
                        case 1:
                            ActivityStackManager.openClearMemoryPage(context);
                            break;
                        case 2:
                            ActivityStackManager.openBatteryPage(context);
                            break;
                        case 3:
                            ActivityStackManager.openAntiRubbingNetPage(context);
                            break;
                        case 4:
                            ActivityStackManager.openKillProgressPage(context);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Does nothing for an empty list or a null ad; the placeholder at adPosition is removed only
     * when the given ad equals the held one, otherwise the unchanged list is still rebound and the
     * whole adapter redrawn.
     */
    public void removeExpressAd(TTNativeExpressAd nativeExpressAd) {
        if (data.isEmpty() || nativeExpressAd == null) {
            return;
        }
        if (nativeExpressAd.equals(expressAd)) {
            expressAd = null;
            data.remove(adPosition);
        }
        setNewData(data);
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // With no entries, the base class decides.
        if (data == null || data.isEmpty()) {
            return super.getItemViewType(position);
        }
        // The ad check comes before the header check, so if setData got no entries while an ad was
        // held, adPosition is 0 and the lone placeholder shows as the ad. Example with three
        // entries and an ad: position 0 is the header, 1 and 2 are action rows, and 3 is the ad.
        if (expressAd != null && position == adPosition) {
            return TYPE_AD;
        }
        if (position == 0) {
            return TYPE_DESC;
        }
        return TYPE_NORMAL;
    }

    /**
     * Only stores the ad; the list gains its placeholder at the next setData, and passing null
     * just drops the held ad without touching the list.
     */
    public void setExpressAd(TTNativeExpressAd expressAd) {
        this.expressAd = null;
        if (expressAd == null) {
            return;
        }
        this.expressAd = expressAd;
    }

    /**
     * Replaces the contents with a copy of sourceData, leaving none for null or empty input.
     * Example: 3 entries give adPosition 3 and, with an ad held, a fourth blank entry at index 3.
     */
    public void setData(ArrayList<TypeEntity> sourceData) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        if (sourceData != null && sourceData.size() > 0) {
            data.addAll(sourceData);
        }
        adPosition = data.size();
        if (expressAd != null) {
            //广告占一个位
            data.add(adPosition, new TypeEntity());
        }
        setNewData(data);
    }


    /**
     * These holder subclasses only tag each inflated layout and add nothing to BaseViewHolder.
     */
    private class DefaultViewHolder extends BaseViewHolder {

        private DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdViewHolder extends BaseViewHolder {

        private AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DescViewHolder extends BaseViewHolder {
        private DescViewHolder(View itemView) {
            super(itemView);
        }
    }
}
