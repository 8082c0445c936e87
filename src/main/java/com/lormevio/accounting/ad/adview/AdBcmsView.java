/*
 * Shows loan ads as vertical rows sorted by sort index, with nested scrolling turned off and item
 * dividers. bindAds sorts the caller's list, shows the view and hands the items to the inner
 * adapter; empty input only hides the view. The adapter is built with the fixed position
 * "service", which it uses for the theme title, the text colors and click tracking. Each row hides
 * fields whose text or icon is empty, then is sized taller when a name is shown and shifts its
 * content margin when no icon is shown.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.BcmsAd;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.ui.DividerDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdBcmsView extends RecyclerView implements AdView2<BcmsAd> {

    /**
     * Row heights in dp, converted with dip2px when binding: rows that show a name get 120 and
     * other rows get 90.
     */
    public static final int HEIGHT_TALL = 120;
    public static final int HEIGHT_SHORT = 90;

    /**
     * Set by setAdPos; the adapter keeps its own position, given at construction.
     */
    private String adPos;
    private BcmsAdapter adapter;

    public AdBcmsView(Context context) {
        super(context);
        initView(context);
    }

    public AdBcmsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdBcmsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
        {
            GradientDrawable dividerDrawable = new GradientDrawable();
            dividerDrawable.setColor(ContextCompat.getColor(context, R.color.divider));
            dividerDrawable.setSize(1073741824, 1);
            // The divider is a divider-colored drawable one pixel high, passed with 14dp converted
            // to pixels.
            addItemDecoration(new DividerDecoration(dividerDrawable, CommonUtils.dip2px(context, 14.0F)));
        }
        // The adapter's position is fixed to "service" here, and setAdPos does not change it, so
        // rows report clicks under "service" and take the service colors.
        adapter = new BcmsAdapter(context, "service");
        setAdapter(adapter);
    }

    @Override
    public void bindAds(List<BcmsAd> data, String adPos) {
        setAdPos(adPos);
        // Null or empty input only hides the view; the adapter keeps its earlier items.
        if (null == data || data.isEmpty()) {
            setVisibility(GONE);
        } else {
            // Sorts the caller's own list in place, ascending by sort index.
            Collections.sort(data, new Comparator<BcmsAd>() {
                @Override
                public int compare(BcmsAd first, BcmsAd second) {
                    return first.getSortIndex() - second.getSortIndex();
                }
            });
            setVisibility(VISIBLE);
            adapter.setItems(data);
        }
    }

    @Override
    public void setAdPos(String pos) {
        this.adPos = pos;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the icon loads that onBindViewHolder tags with the adapter.
        Picasso.with(getContext()).cancelTag(adapter);
        super.onDetachedFromWindow();
    }

    /**
     * Views of one loan row, looked up once per inflated row; topBelowLayout and leftRightLayout
     * each group two of the four side texts.
     */
    static class BcmsItemHolder extends RecyclerView.ViewHolder {
        AdThemeTitle themeTitle;
        LinearLayout contentLayout;
        ImageView iconView;
        LinearLayout adLayout;
        TextView nameView;
        TextView numView;
        TextView numExplainView;
        LinearLayout topBelowLayout;
        LinearLayout leftRightLayout;
        TextView topView;
        TextView belowView;
        TextView leftView;
        TextView rightView;
        TextView buttonView;
        public BcmsItemHolder(View view) {
            super(view);

            themeTitle = (AdThemeTitle) view.findViewById(R.id.theme_title);
            contentLayout = (LinearLayout)view.findViewById(R.id.content);
            iconView = (ImageView) view.findViewById(R.id.icon);
            adLayout = (LinearLayout)view.findViewById(R.id.ad_layout);
            nameView = (TextView)view.findViewById(R.id.name);
            numView = (TextView)view.findViewById(R.id.num);
            numExplainView = (TextView)view.findViewById(R.id.num_explain);
            topBelowLayout = (LinearLayout)view.findViewById(R.id.opi_top_below_layout);
            leftRightLayout = (LinearLayout)view.findViewById(R.id.opi_left_right_layout);
            topView = (TextView)view.findViewById(R.id.opi_top);
            belowView = (TextView)view.findViewById(R.id.opi_below);
            leftView = (TextView)view.findViewById(R.id.opi_left);
            rightView = (TextView)view.findViewById(R.id.opi_right);
            buttonView = (TextView)view.findViewById(R.id.btn);
        }
    }

    static class BcmsAdapter extends RecyclerView.Adapter<BcmsItemHolder> {
        private Context context;
        private String adPos;

        private List<BcmsAd> items = new ArrayList<>();

        BcmsAdapter(Context context, String adPos) {
            this.context = context;
            this.adPos = adPos;
        }

        /**
         * Null or empty input is ignored, keeping the current rows.
         */
        private void setItems(List<BcmsAd> ads) {
            if (ads != null && !ads.isEmpty()) {
                this.items.clear();
                this.items.addAll(ads);
                notifyDataSetChanged();
            }
        }

        @Override
        public BcmsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.ad_bcms_view, parent, false);
            final BcmsItemHolder holder = new BcmsItemHolder(view);

            // Only the content area is clickable, and the range check drops clicks on rows without
            // a position; a click goes to AdHelper with the number explanation and icon URL, then
            // is tracked.
            holder.contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        BcmsAd ad = items.get(position);
                        AdHelper.onAdClick(context, ad, ad.getNumExplain(), ad.getIconUrl());
                        EventTracker.trackEvent(context, adPos, "贷款广告", "url", ad.getUrl());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(BcmsItemHolder holder, int position) {
            BcmsAd ad = items.get(position);

            holder.themeTitle.setAd(ad, adPos);
            // The placeholder shows both while loading and on error; the adapter tag lets the view
            // cancel the load on detach.
            Picasso.with(context).load(CommonUtils.toImageUrl(ad.getIconUrl()))
                    .placeholder(R.drawable.ic_image_holder)
                    .error(R.drawable.ic_image_holder)
                    .tag(this).into(holder.iconView);

            holder.nameView.setText(ad.getName());
            holder.numView.setText(ad.getNum());
            holder.numExplainView.setText(ad.getNumExplain());
            holder.topView.setText(ad.getOpiTop());
            holder.belowView.setText(ad.getOpiBelow());
            holder.leftView.setText(ad.getOpiLeft());
            holder.rightView.setText(ad.getOpiRight());
            holder.buttonView.setText(ad.getButtonText());

            applyStyle(holder);

            // Bold top text takes the primary color and regular text the secondary one; service
            // rows use plain colors and other positions use skin colors.
            if (TextUtils.equals(adPos, "service")) {
                holder.topView.setTextColor(ContextCompat.getColor(
                        context, ad.isOpiTopBold() ? R.color.text_primary : R.color.text_second));
            } else {
                holder.topView.setTextColor(CommonUtils.getColor(context,
                        ad.isOpiTopBold() ? R.color.skin_color_text_primary : R.color.skin_color_text_second));
            }
            // The bold flag also sets the style on the current typeface's family, so weight and
            // color always agree, also on a holder that showed a bold ad before.
            holder.topView.setTypeface(Typeface.create(holder.topView.getTypeface(), ad.isOpiTopBold() ? Typeface.BOLD : Typeface.NORMAL));

            // Each single field hides when its icon or text is empty.
            holder.iconView.setVisibility(TextUtils.isEmpty(ad.getIconUrl()) ? GONE : VISIBLE);
            holder.nameView.setVisibility(TextUtils.isEmpty(ad.getName()) ? GONE : VISIBLE);
            holder.buttonView.setVisibility(TextUtils.isEmpty(ad.getButtonText()) ? GONE : VISIBLE);
            // A two-text group hides only when both of its texts are empty; for example, a top
            // text with no below text keeps the group visible.
            if (TextUtils.isEmpty(ad.getOpiTop()) && TextUtils.isEmpty(ad.getOpiBelow())) {
                holder.topBelowLayout.setVisibility(GONE);
            } else {
                holder.topBelowLayout.setVisibility(VISIBLE);
            }
            if (TextUtils.isEmpty(ad.getOpiLeft()) && TextUtils.isEmpty(ad.getOpiRight())) {
                holder.leftRightLayout.setVisibility(GONE);
            } else {
                holder.leftRightLayout.setVisibility(VISIBLE);
            }

            // items with a name get the taller row
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout params are rebuilt on every bind, so a recycled row does not keep the
            // previous ad's height: 120dp with a name shown and 90dp without.
            if (holder.nameView.getVisibility() == VISIBLE) {
                layoutParams.height = CommonUtils.dip2px(context, HEIGHT_TALL);
            } else {
                layoutParams.height = CommonUtils.dip2px(context, HEIGHT_SHORT);
            }
            holder.itemView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) holder.adLayout.getLayoutParams();
            // Without an icon the text block gets a 15dp left margin, and with an icon it gets
            // 10dp.
            if (holder.iconView.getVisibility() == GONE) {
                adLayoutParams.leftMargin = CommonUtils.dip2px(context, 15);
            } else {
                adLayoutParams.leftMargin = CommonUtils.dip2px(context, 10);
            }
            holder.adLayout.setLayoutParams(adLayoutParams);

            applyStyle(holder);
        }

        /**
         * Only the service position gets plain colors and the selectable background; other
         * positions keep the layout's own colors.
         */
        private void applyStyle(BcmsItemHolder holder) {
            if (TextUtils.equals(adPos, "service")) {

                int titleColor = ContextCompat.getColor(context, R.color.text_primary);
                int contentColor = ContextCompat.getColor(context, R.color.text_second);
                int subContentColor = ContextCompat.getColor(context, R.color.text_third);

                holder.nameView.setTextColor(titleColor);
                holder.numView.setTextColor(subContentColor);
                holder.numExplainView.setTextColor(contentColor);
                holder.belowView.setTextColor(contentColor);

                holder.contentLayout.setBackgroundResource(R.drawable.skin_bg_view_selector);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
