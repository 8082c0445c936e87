/*
 * Shows banner ads either as a vertical list or as a horizontal carousel that loops without end
 * and advances on a timer. bindAds sorts the ads by sort index and hands them to the inner
 * adapter. In carousel mode with two or more ads, it also starts an interval subscription that
 * smooth-scrolls one row forward per tick. The carousel timer starts only if setBannerShowType has
 * already switched the mode when bindAds runs. The adapter maps each row position back to an ad,
 * with a modulo in carousel mode, and picks a custom or image row by whether the ad has an image
 * URL. Image loads are tagged with the adapter, so detaching from the window cancels them and
 * stops the timer.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.BannerAd;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.jz.JZApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Banner广告
 */

public class AdBannerView extends RecyclerView implements AdView2<BannerAd> {

    /**
     * Mode flags; setBannerShowType maps any positive argument to the carousel and zero or a
     * negative value to the list.
     */
    public static final int SHOW_TYPE_LIST = 0x10;
    public static final int SHOW_TYPE_CAROUSEL = 0x11;

    private int showType = SHOW_TYPE_LIST;
    private BannerAdapter adapter;
    /**
     * Kept so that new layout managers can be built each time the mode changes.
     */
    private Context context;

    public AdBannerView(Context context) {
        super(context);
        init(context);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Starts in list mode with a vertical layout manager; later mode changes swap only the layout
     * manager, while this one adapter stays for the view's whole life.
     */
    private void init(Context context) {
        this.context = context;
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new BannerAdapter(this.context);
        setAdapter(adapter);
    }

    /**
     * Example: setBannerShowType(1) gives the carousel, while 0 or -5 give the list.
     */
    public void setBannerShowType(int type) {
        this.showType = type > 0 ? SHOW_TYPE_CAROUSEL : SHOW_TYPE_LIST;
        // An earlier call's snap helper and scroll listener are removed before the new mode is set.
        setOnFlingListener(null);
        clearOnScrollListeners();
        if (this.showType == SHOW_TYPE_CAROUSEL) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // SnapHelper.attachToRecyclerView fails when a fling listener is already set, so the
            // clearing above must come first; this helper limits each fling to one banner.
            new BannerSnapHelper().attachToRecyclerView(this);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Once scrolling stops with exactly one banner on screen, currentPosition
                    // follows it, so the next timer tick advances from where a user swipe left off
                    // instead of jumping back.
                    if (newState == SCROLL_STATE_IDLE) {
                        int firstPos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                        int lastPos = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                        if (firstPos == lastPos && currentPosition != lastPos) {
                            currentPosition = lastPos;
                        }
                    }
                }
            });
        } else {
            setLayoutManager(new LinearLayoutManager(context));
        }
        // The adapter needs the mode for its item count, its position modulo and the divider
        // visibility of image rows.
        adapter.setShowType(this.showType);
    }

    /**
     * Timer that drives the carousel; it is disposed on every bind and on detach.
     */
    Disposable carouselSubscription;
    /**
     * Adapter position the carousel last reached; it only grows with timer ticks, and the adapter
     * wraps it onto an ad by modulo.
     */
    int currentPosition = 0;

    @Override
    public void bindAds(List<BannerAd> data, String adPos) {
        setAdPos(adPos);
        // A carousel timer from an earlier bind stops; a new one starts below when needed.
        if (carouselSubscription != null) {
            carouselSubscription.dispose();
        }
        // Null or empty input hides the view, but setAds ignores null, so the adapter keeps any
        // earlier ads while hidden.
        if (data == null || data.size() == 0) {
            setVisibility(GONE);
            adapter.setAds(null);
        } else {
            // Sorts the caller's own list in place, ascending by sort index; for example, indices
            // 3, 1, 2 become 1, 2, 3.
            Collections.sort(data, new Comparator<BannerAd>() {
                @Override
                public int compare(BannerAd first, BannerAd second) {
                    return first.getSortIndex() - second.getSortIndex();
                }
            });
            setVisibility(VISIBLE);
            adapter.setAds(data);
            // A single ad keeps the carousel count at one, so no timer runs and nothing loops.
            if (showType == SHOW_TYPE_CAROUSEL && adapter.getAdCount() > 1) {
                // start in the middle of the endless list so it can scroll both ways
                currentPosition = adapter.getAdCount();
                // Example: with 3 ads, position 3 shows ad 3 % 3 = 0, the first ad, and rows 0 to
                // 2 remain to swipe back to.
                scrollToPosition(currentPosition);
                // advance to the next banner every 4 seconds
                carouselSubscription = Observable.interval(2000L, 4000L, TimeUnit.MILLISECONDS)
                        .compose(JZApp.<Long>workerThreadChange())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // The first tick comes 2 seconds after binding; with 3 ads the
                                // positions then go 4, 5, 6, showing ads 1, 2, 0.
                                smoothScrollToPosition(++currentPosition);
                            }
                        });
            }
        }
    }

    /**
     * The position is passed straight to the adapter, where it drives the theme title, click
     * tracking and the service color scheme.
     */
    @Override
    public void setAdPos(String pos) {
        adapter.setAdPos(pos);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every Picasso load tagged with the adapter, the tag that bindCustom and
        // bindImage use, and stops the timer so it no longer scrolls a detached view.
        Picasso.with(getContext()).cancelTag(adapter);
        if (carouselSubscription != null) {
            carouselSubscription.dispose();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Row for ads without an image URL: a theme title, a label image, a cover, money fields and
     * text, looked up once per inflated view.
     */
    private static class CustomBannerHolder extends RecyclerView.ViewHolder {

        final AdThemeTitle themeTitle;
        final TextView titleView;
        final ImageView labelView;
        final ImageView imageView;
        final TextView moneyView;
        final TextView moneyUnitView;
        final TextView moneyDescView;
        final TextView descView;
        final TextView memoView;

        CustomBannerHolder(View itemView) {
            super(itemView);
            themeTitle = (AdThemeTitle) itemView.findViewById(R.id.theme_title);
            titleView = (TextView) itemView.findViewById(R.id.banner_title);
            labelView = (ImageView) itemView.findViewById(R.id.banner_label);
            imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            moneyView = (TextView) itemView.findViewById(R.id.banner_money);
            moneyDescView = (TextView) itemView.findViewById(R.id.banner_money_desc);
            descView = (TextView) itemView.findViewById(R.id.banner_desc);
            memoView = (TextView) itemView.findViewById(R.id.banner_memo);
            moneyUnitView = (TextView) itemView.findViewById(R.id.banner_money_unit);
        }
    }

    /**
     * Row for ads with an image URL: the image, a theme title and a divider that separates list
     * rows.
     */
    private static class ImageBannerHolder extends RecyclerView.ViewHolder {

        final AdThemeTitle themeTitle;
        final ImageView imageView;
        final View divider;

        ImageBannerHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.banner_divider);
            themeTitle = (AdThemeTitle) itemView.findViewById(R.id.theme_title);
            imageView = (ImageView) itemView.findViewById(R.id.banner_image);
        }
    }

    /**
     * Adapter shared by both modes: in list mode positions map one to one onto ads, while in the
     * carousel each position is wrapped with a modulo over the ad count.
     */
    private static class BannerAdapter extends RecyclerView.Adapter {

        private static final int TYPE_CUSTOM = 0;
        private static final int TYPE_IMAGE = 1;

        /**
         * Adapter-owned copy of the bound ads; setAds replaces its contents rather than keeping
         * the caller's list.
         */
        private List<BannerAd> ads = new ArrayList<>(4);
        private Context context;
        private String adPos;
        private int showType = SHOW_TYPE_LIST;

        BannerAdapter(Context context) {
            this.context = context;
        }

        void setAdPos(String pos) {
            this.adPos = pos;
        }

        void setShowType(int showType) {
            this.showType = showType;
        }

        /**
         * Null or empty input is ignored and leaves the current ads and rows unchanged.
         */
        void setAds(List<BannerAd> ads) {
            if (ads != null && !ads.isEmpty()) {
                this.ads.clear();
                this.ads.addAll(ads);
                notifyDataSetChanged();
            }
        }

        /**
         * Real number of ads, unlike getItemCount, which is Integer.MAX_VALUE in the carousel with
         * two or more ads.
         */
        public int getAdCount() {
            return this.ads.size();
        }

        /**
         * An empty image URL picks the custom layout and any other URL picks the image layout; in
         * the carousel, position 7 with 3 ads reads ad 1.
         */
        @Override
        public int getItemViewType(int position) {
            int realPosition = position;
            if (showType != SHOW_TYPE_LIST) {
                realPosition = realPosition % this.ads.size();
            }
            return TextUtils.isEmpty(ads.get(realPosition).getImageUrl()) ? TYPE_CUSTOM : TYPE_IMAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Each view type inflates its own layout and holder, so onBindViewHolder can cast the
            // holder by type.
            if (viewType == TYPE_CUSTOM) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.ad_banner_custom, parent, false);
                holder = new CustomBannerHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.ad_banner_image, parent, false);
                holder = new ImageBannerHolder(itemView);
            }
            // viewType is captured per holder, and RecyclerView reuses a holder only for rows of
            // the same type, so the listener's branch stays correct after rebinding.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or
                    // rebound; since -1 % size stays -1 in Java, the range check below drops that
                    // click.
                    int position = holder.getAdapterPosition();
                    int realPosition = position;
                    if (showType == SHOW_TYPE_CAROUSEL) {
                        realPosition = position % ads.size();
                    }
                    if (realPosition >= 0 && realPosition < ads.size()) {
                        BannerAd ad = ads.get(realPosition);
                        // The click is logged with the ad URL before AdHelper handles it; custom
                        // rows pass the description and cover, and image rows pass the image
                        // description and image URL.
                        EventTracker.trackEvent(BannerAdapter.this.context, adPos, "Banner广告", "url", ad.getUrl());
                        if (viewType == TYPE_CUSTOM) {
                            AdHelper.onAdClick(BannerAdapter.this.context, ad, ad.getDesc(), ad.getCoverUrl());
                        } else {
                            AdHelper.onAdClick(BannerAdapter.this.context, ad, ad.getImageDesc(), ad.getImageUrl());
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // realPosition is already below the ad count, so getItemViewType gives the same type
            // as for the raw position, and the holder cast relies on that match.
            int realPosition = position;
            if (showType == SHOW_TYPE_CAROUSEL) {
                realPosition = position % this.ads.size();
            }
            if (getItemViewType(realPosition) == TYPE_CUSTOM) {
                bindCustom((CustomBannerHolder) holder, realPosition);
            } else {
                bindImage((ImageBannerHolder) holder, realPosition);
            }
        }

        private void bindCustom(CustomBannerHolder holder, int position) {
            BannerAd ad = ads.get(position);
            holder.themeTitle.setAd(ad, adPos);
            holder.titleView.setText(ad.getTitle());
            // Without a label URL, any pending label load is cancelled so that a late result
            // cannot fill a recycled row; otherwise the old label is cleared first so the previous
            // ad's label does not show while loading.
            if (TextUtils.isEmpty(ad.getLabelUrl())) {
                Picasso.with(context).cancelRequest(holder.labelView);
                holder.labelView.setVisibility(View.GONE);
            } else {
                holder.labelView.setImageResource(0);
                holder.labelView.setVisibility(View.VISIBLE);
                // Loads are tagged with the adapter so that the view can cancel them all at once
                // on detach.
                Picasso.with(context).load(CommonUtils.toImageUrl(ad.getLabelUrl())).tag(this).into(holder.labelView);
            }
            Picasso.with(context).load(CommonUtils.toImageUrl(ad.getCoverUrl())).placeholder(R.drawable.ic_image_holder).tag(this)
                    .into(holder.imageView);

            holder.moneyView.setText(ad.getMoney());
            holder.moneyDescView.setText(ad.getMoneyDesc());
            holder.descView.setText(ad.getDesc());
            holder.memoView.setText(ad.getMemo());
            holder.moneyUnitView.setText(ad.getMoneyUnit());

            // The service position gets plain text colors and a selectable background; other
            // positions keep the colors from the layout.
            if (TextUtils.equals(adPos, "service")) {
                int titleColor = ContextCompat.getColor(context, R.color.text_primary);
                int contentColor = ContextCompat.getColor(context, R.color.text_second);
                int subContentColor = ContextCompat.getColor(context, R.color.text_third);
                holder.titleView.setTextColor(titleColor);
                holder.moneyView.setTextColor(subContentColor);
                holder.moneyUnitView.setTextColor(titleColor);
                holder.moneyDescView.setTextColor(contentColor);
                holder.descView.setTextColor(titleColor);
                holder.memoView.setTextColor(contentColor);
                holder.itemView.setBackgroundResource(R.drawable.skin_bg_view_selector);
            }
        }

        private void bindImage(ImageBannerHolder holder, int position) {
            BannerAd ad = ads.get(position);
            holder.themeTitle.setAd(ad, adPos);
            // The divider shows only between list rows, hidden in the carousel and on the first
            // row; for example, list positions 0, 1, 2 give hidden, shown, shown.
            holder.divider.setVisibility(showType == SHOW_TYPE_CAROUSEL || position <= 0 ? View.GONE : View.VISIBLE);
            // Only ads with an image URL are routed here, so this check normally passes; no-fade
            // loading shows the image at once.
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                Picasso.with(context).load(Uri.parse(CommonUtils.toImageUrl(ad.getImageUrl()))).tag(this).noFade().into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        private void adjustImageHeight(final ImageView imageView) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return;
            }

            if (imageView.getWidth() > 0) {
                int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * imageView.getWidth());
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                if (params.height != height && height > 0) {
                    params.height = height;
                    imageView.setLayoutParams(params);
                }
            } else {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable == null) {
                            return;
                        }
                        int height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * imageView.getWidth());
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        if (params.height != height && height > 0) {
                            params.height = height;
                            imageView.setLayoutParams(params);
                        }
                    }
                });
            }
        }

        // carousel mode shows an endless list when there is more than one ad
        @Override
        public int getItemCount() {
            // List mode has one row per ad. The carousel has one row per ad for fewer than two ads,
            // otherwise Integer.MAX_VALUE, so scrolling effectively never ends.
            return showType == SHOW_TYPE_LIST ? this.ads.size() : (this.ads.size() < 2 ? this.ads.size() : Integer
                    .MAX_VALUE);
        }
    }

    // moves at most one item per fling
    private class BannerSnapHelper extends LinearSnapHelper {
        /**
         * Clamps the target from LinearSnapHelper to one step from a reference item: a forward
         * fling counts from the first visible item, a backward one from the last, and a target at
         * the center keeps the center item. Example: with center 10, first 10 and last 11, a
         * target of 14 becomes 11 and a target of 7 becomes 10.
         */
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            View centerView = findSnapView(layoutManager);
            // With no target or no centered view, the library's result is returned unchanged.
            if (position == RecyclerView.NO_POSITION || centerView == null) {
                return position;
            }
            int centerPosition = layoutManager.getPosition(centerView);
            int referencePosition;

            final int firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            final int lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            if (position >= centerPosition) {
                referencePosition = position > centerPosition ? firstItem : centerPosition;
            } else {
                referencePosition = lastItem;
            }

            if (position < referencePosition) {
                return referencePosition - 1;
            } else if (position > referencePosition) {
                return referencePosition + 1;
            }
            return referencePosition;
        }
    }

}
