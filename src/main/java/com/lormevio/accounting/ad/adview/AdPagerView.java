/*
 * Shows ad groups as tabs over a ViewPager. setGroups stores the groups, builds a PageAdapter with
 * one page per group of type 2, builds custom tabs from every group's title and subtitle, and
 * loads page 0. Each page selection recolours the tabs and calls loadPage, which sorts that
 * group's AdItems and passes them to PageAdapter.loadItems. loadItems builds one ad view per item,
 * separated by dividers, and may cut BCMS and XZB lists short behind a "more" footer. When the
 * current page lays out, the adapter resizes this whole view to the page height plus the tab strip
 * height plus a fixed margin.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdManager;
import com.lormevio.accounting.ad.AdType;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.AdItem;
import com.lormevio.accounting.ad.model.AdGroup;
import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.ad.model.BannerAd;
import com.lormevio.accounting.ad.model.BcmsAd;
import com.lormevio.accounting.ad.model.BlockAd;
import com.lormevio.accounting.ad.model.CheckAd;
import com.lormevio.accounting.ad.model.GridAd;
import com.lormevio.accounting.ad.model.HScrollAd;
import com.lormevio.accounting.ad.model.ListAd;
import com.lormevio.accounting.ad.model.NoticeAd;
import com.lormevio.accounting.ad.model.PublicityAd;
import com.lormevio.accounting.ad.model.ScratchAd;
import com.lormevio.accounting.ad.model.LinkAd;
import com.lormevio.accounting.ad.model.XzbAd;
import com.lormevio.accounting.event.LoadFailedEvent;
import com.lormevio.accounting.utils.ToastUtils;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.jz.JZApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * The groups list, adPos and pageAdapter are shared by the tab-building and page-loading paths,
 * and both read them when their work runs.
 */
public class AdPagerView extends LinearLayout {

    private Context context;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Replaced on every non-empty setGroups. loadPage's success callback uses whichever adapter is
     * current when it runs.
     */
    private PageAdapter pageAdapter;

    private List<AdGroup> groups;
    /**
     * Affects only tab colours and backgrounds. The pages always bind their ads with "service",
     * whatever this value is.
     */
    private String adPos;

    public AdPagerView(Context context) {
        super(context);
        init(context);
    }

    public AdPagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ad_pager_view, this, true);
        tabLayout = (TabLayout) findViewById(R.id.ad_page_title);
        pager = (ViewPager) findViewById(R.id.ad_pager);
        // Links tab selection to the pager. buildTabs later removes whatever tabs exist and adds
        // custom views in their place.
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                updateTabColors();
                // Every selection reloads the page from its group, so revisiting a page rebuilds
                // its views. The adapter's per-page "more" flag persists between loads, so a page
                // that was expanded stays expanded.
                loadPage(position);
            }
        });
    }

    public void setGroups(List<AdGroup> groups) {
        // A null or empty list hides the view and leaves any earlier groups and adapter in place;
        // a later non-empty list shows it again.
        if (groups == null || groups.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The order matters. createAdapter, loadTitles and loadPage all read groups, and
        // loadPage's callback needs the adapter that createAdapter sets.
        this.groups = groups;
        createAdapter();
        loadTitles();
        loadPage(0);
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    private void createAdapter() {
        // Only groups of type 2 become pages. For example, group types 2, 1, 2 give a count of 2,
        // while loadTitles still makes one tab per group.
        int count = 0;
        for (AdGroup group : groups) {
            if (group.getType() == 2)
                count++;
        }
        pageAdapter = new PageAdapter(context, this, count);
        pager.setAdapter(pageAdapter);
    }

    private void loadTitles() {
        // Builds parallel title and subtitle lists in group order, so entry i of each belongs to
        // group i, and emits them once.
        Observable.create(new ObservableOnSubscribe<Pair<List<String>, List<String>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<String>, List<String>>> emitter) throws Exception {
                List<String> titles = new ArrayList<>();
                List<String> descs = new ArrayList<>();
                for (AdGroup group : groups) {
                    titles.add(group.getTitle());
                    descs.add(group.getSubTitle());
                }
                emitter.onNext(Pair.create(titles, descs));
                emitter.onComplete();
            }
        }).compose(JZApp.workerIOThreadChange()).subscribe(new Consumer<Pair<List<String>, List<String>>>() {
            @Override
            public void accept(Pair<List<String>, List<String>> titlesAndDescs) throws Exception {
                buildTabs(titlesAndDescs.first, titlesAndDescs.second);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                new Logger().d("updatePageTitle failed->", throwable);
                ToastUtils.makeText(AdPagerView.this.context, "读取数据失败", Toast.LENGTH_SHORT).show();
                JZApp.getEBus().post(new LoadFailedEvent());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void loadPage(final int position) {
        Observable.create(new ObservableOnSubscribe<List<AdItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AdItem>> emitter) throws Exception {
                // The position indexes groups directly. An out-of-range position throws here, and
                // Observable.create routes that exception to the error consumer below.
                List<AdItem> datas = groups.get(position).getAds();
                AdManager.prepare(datas, "service");
                // Returning without emitting or completing means the success consumer never runs,
                // so the page keeps whatever views it already had.
                if (datas == null || datas.isEmpty())
                    return;
                // Sorts the list from getAds in place, ascending by getOrder. For example, orders
                // 3, 1, 2 become 1, 2, 3, and that order decides the top-to-bottom order on the
                // page.
                Collections.sort(datas, new Comparator<AdItem>() {
                    @Override
                    public int compare(AdItem o1, AdItem o2) {
                        return o1.getOrder() - o2.getOrder();
                    }
                });
                emitter.onNext(datas);
                emitter.onComplete();
            }
        }).compose(JZApp.workerIOThreadChange()).subscribe(new Consumer<List<AdItem>>() {

            @Override
            public void accept(List<AdItem> data) throws Exception {
                pageAdapter.loadItems(position, data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.makeText(AdPagerView.this.context, "读取数据失败", Toast.LENGTH_SHORT).show();
                new Logger().d("updatePageData faled->", throwable);
                JZApp.getEBus().post(new LoadFailedEvent());
            }
        });
    }

    private void buildTabs(List<String> titles, List<String> descs) {
        // Copies the parallel lists into pairs. descs has the same length as titles because
        // loadTitles fills both in one loop.
        String[][] pager_titles = new String[titles.size()][2];
        for (int i = 0; i < titles.size(); i++) {
            pager_titles[i][0] = titles.get(i);
            pager_titles[i][1] = descs.get(i);
        }
        // Clears tabs left by an earlier setGroups or created by setupWithViewPager, so tabs are
        // never duplicated.
        tabLayout.removeAllTabs();
        for (int i = 0; i < pager_titles.length; i++) {
            String[] title = pager_titles[i];
            View titleView = createTabView(title[0], title[1]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(titleView));
        }
        // Five or more tabs scroll. Up to four share the width in fixed mode, and a lone tab gets
        // no visible indicator: zero height and a transparent colour.
        if (tabLayout.getTabCount() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            if (tabLayout.getTabCount() == 1) {
                tabLayout.setSelectedTabIndicatorHeight(0);
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.transparent));
            }
        }
        if (TextUtils.equals(adPos, "service"))
            tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        else
            tabLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.skin_color_bg_white));
        // Runs after the tabs exist, so the selected tab gets its colour at once.
        updateTabColors();
    }

    private View createTabView(String title, String desc) {
        // Passing this as the parent without attaching it makes the inflater generate LinearLayout
        // params for the tab, which the width code below relies on.
        View ret = LayoutInflater.from(context).inflate(R.layout.service_pager_title, this, false);
        // With more than four groups (one tab each) every tab gets a fixed width, e.g. 1080px / 4 =
        // 270px each. The cast holds because inflating against this LinearLayout gives
        // LinearLayout params.
        if (groups.size() > 4) {
            LinearLayout.LayoutParams params = (LayoutParams) ret.getLayoutParams();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = manager.getDefaultDisplay().getWidth();
            params.width = width / 4;
            ret.setLayoutParams(params);
        }
        TextView mainView = (TextView) ret.findViewById(R.id.tab_main);
        TextView subView = (TextView) ret.findViewById(R.id.tab_sub);
        mainView.setText(title);
        subView.setText(desc);
        // updateTabColors, called right after buildTabs creates the tabs, overwrites tab_main's
        // colour. Only tab_sub's colour set here lasts.
        if (TextUtils.equals(adPos, "service")) {
            int cTitlePrimary = ContextCompat.getColor(context, R.color.text_primary);
            int cTitleSec = ContextCompat.getColor(context, R.color.text_second);
            mainView.setTextColor(cTitlePrimary);
            subView.setTextColor(cTitleSec);
        }
        return ret;
    }

    private void updateTabColors() {
        int normal, select;
        // "service" uses fixed colours. Other positions resolve skin colours through
        // CommonUtils.getColor.
        if (TextUtils.equals(adPos, "service")) {
            normal = ContextCompat.getColor(context, R.color.text_primary);
            select = ContextCompat.getColor(context, R.color.text_third);
        } else {
            normal = CommonUtils.getColor(context, R.color.skin_color_text_primary);
            select = CommonUtils.getColor(context, R.color.skin_color_text_third);
        }
        /** 设置标题 */
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Tabs without a custom view are skipped, such as any made by setupWithViewPager
            // before buildTabs replaces them.
            if (null != tab) {
                View view = tab.getCustomView();
                if (null != view) {
                    TextView mainView = (TextView) view.findViewById(R.id.tab_main);
                    // The selected tab's title takes the "third" colour and the rest take the
                    // primary colour.
                    mainView.setTextColor(tab.isSelected() ? select : normal);
                }
            }
        }
    }

    /**
     * Pairs an ad view with its ads. type and showCount are filled in after construction.
     */
    private static class PageItem<T extends AdModelBase> {
        final AdView2<T> adView;
        final List<T> items;
        /**
         * Decides in loadItems whether the list may be cut short (BCMS and XZB only).
         */
        public AdType type;
        /**
         * How many ads a BCMS or XZB view shows before the "more" footer. -1 means show all of
         * them.
         */
        public int showCount;

        PageItem(AdView2<T> adView, List<T> items) {
            this.adView = adView;
            this.items = items;
        }
    }

    /**
     * Page views are built once in the constructor and reused. Page content is rebuilt only by
     * loadItems.
     */
    static class PageAdapter extends PagerAdapter {

        private Context context;
        private AdPagerView owner;
        /**
         * Fixed at construction. A new group list gets a new adapter rather than changing this.
         */
        private int pageCount;
        /**
         * One prebuilt page per position. instantiateItem adds the same view again, so a page
         * keeps its content when the pager drops and re-adds it.
         */
        private SparseArray<LinearLayout> pageViews;
        /**
         * True per page while its BCMS or XZB lists may still be cut. It becomes false when a list
         * already fits or when the footer is tapped, and it never becomes true again for that
         * page.
         */
        private SparseBooleanArray moreFlags;
        /**
         * The page height in pixels that adjustHeight uses while the page is hidden.
         */
        private int minHeight = 300;
        /**
         * Pixels added below the page and tab strip when the owner is resized.
         */
        private int extraHeight = 50;

        public PageAdapter(Context context, AdPagerView owner, int pageCount) {
            this.pageViews = new SparseArray<>();
            this.moreFlags = new SparseBooleanArray();
            this.context = context;
            this.owner = owner;
            this.pageCount = pageCount;
            // Runs last because createPages fills the two maps created above.
            createPages();
        }

        private void createPages() {
            for (int i = 0; i < pageCount; i++) {
                pageViews.put(i, createPageView(i));
                // Every page starts out allowing lists to be cut.
                moreFlags.put(i, true);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout page = pageViews.get(position);
            // addView needs the page to have no parent. destroyItem ensures this by detaching the
            // page when the pager drops its position.
            container.addView(page);
            return page;
        }

        private LinearLayout createPageView(final int position) {
            final LinearLayout ret = new LinearLayout(context);
            ret.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ret.setLayoutParams(params);
            // Only the page the pager is currently showing resizes the owner, so off-screen pages
            // laying out do not change its height.
            ret.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (owner.pager.getCurrentItem() == position)
                        adjustHeight(ret);
                }
            });
            return ret;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * 加载页面数据
         *
         * @param position 页面索引
         * @param items    待加载数据
         */
        @SuppressWarnings("unchecked")
        public void loadItems(final int position, final List<AdItem> items) {
            // The page at this position is reused and rebuilt in place.
            final LinearLayout page = pageViews.get(position);
            if (items == null || items.isEmpty()) {
                // An empty load only hides the page and leaves its old children. adjustHeight then
                // uses minHeight for it.
                page.setVisibility(View.GONE);
                return;
            }
            // Clearing first keeps a reload, such as one from the "more" footer, from duplicating
            // views.
            page.removeAllViews();
            page.setVisibility(View.VISIBLE);
            Flowable.fromIterable(items).filter(new Predicate<AdItem>() {
                @Override
                public boolean test(AdItem item) throws Exception {
                    // Items with no type or no ads are dropped before any view is created.
                    return item.getType() != null && item.getAdList() != null && item.getAdList().size() > 0;
                }
            }).map(new Function<AdItem, PageItem>() {
                @Override
                public PageItem apply(AdItem item) throws Exception {
                    // type and showCount are copied from the item because createItemView only sets
                    // the view and the ad list.
                    PageItem ret = createItemView(item);
                    ret.type = item.getType();
                    ret.showCount = item.getShowCount();
                    return ret;
                }
            }).compose(JZApp.workerFThreadChange()).subscribe(new FlowableSubscriber<PageItem>() {
                // Set once a BCMS or XZB list is cut short, which is what the footer offers to undo.
                boolean cut;

                @Override
                public void onSubscribe(Subscription subscription) {
                    // Asks for every item at once, so all item views are delivered without
                    // backpressure limits.
                    subscription.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(PageItem item) {
                    if (item.type == AdType.BCMS || item.type == AdType.XZB) {
                        int desPos = item.showCount;
                        int size = item.items.size();
                        // For example, with showCount 3: five ads with the flag still true are cut
                        // to 3 and set cut. Two ads clear the flag and all show, and -1 also
                        // clears it. The flag is shared by the whole page, so once one list clears
                        // it, later BCMS or XZB lists on that page show in full.
                        if (size <= desPos || desPos == -1) {
                            moreFlags.put(position, false);
                        }
                        desPos = moreFlags.get(position) && desPos < size ? desPos : size;
                        cut |= desPos < size;
                        // subList(0, desPos) binds the first desPos ads, ending before index
                        // desPos.
                        item.adView.bindAds(item.items.subList(0, desPos), "service");
                    } else
                        item.adView.bindAds(item.items, "service");
                    // The cast relies on each ad view built by createItemView being a View. A
                    // divider follows every item, including the last one.
                    page.addView((View) item.adView);
                    page.addView(createDivider());
                }

                @Override
                public void onError(Throwable throwable) {
                    // Failure shows a toast, logs the error and posts a LoadFailedEvent.
                    ToastUtils.makeText(context, "读取数据失败", Toast.LENGTH_SHORT).show();
                    new Logger().d("loadItems failed->", throwable);
                    JZApp.getEBus().post(new LoadFailedEvent());
                }

                @Override
                public void onComplete() {
                    // The footer appears only when a list was cut short. Tapping it clears the
                    // flag and rebuilds this page from the items it was built from.
                    if (cut) {
                        View more = LayoutInflater.from(context).inflate(R.layout.list_foot_more, page, false);
                        page.addView(more);
                        more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With the flag false, the rerun binds every list in full, leaves
                                // cut false and adds no footer. items is the same list this page
                                // was first built from.
                                moreFlags.put(position, false);
                                loadItems(position, items);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 创建item分隔线
         */
        private View createDivider() {
            // A divider 1px high that fills the width minus the side margins.
            View ret = new View(context);
            ret.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // getDimension returns pixels as a float, and the cast truncates the fraction.
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_side_size);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.margin_side_size);
            ret.setLayoutParams(params);
            return ret;
        }

        /**
         * Posted so the measurement runs after the current layout pass. measure(0, 0) uses
         * UNSPECIFIED specs, so each view reports its natural height. For example, a 600px page
         * and a 120px tab strip set the owner to 600 + 120 + 50 = 770px, and a hidden page gives
         * 300 + 120 + 50 = 470px.
         */
        private void adjustHeight(final ViewGroup page) {
            page.post(new Runnable() {
                @Override
                public void run() {
                    int height = minHeight;
                    if (page.getVisibility() == View.VISIBLE) {
                        page.measure(0, 0);
                        height = page.getMeasuredHeight();
                    }
                    owner.tabLayout.measure(0, 0);
                    height += owner.tabLayout.getMeasuredHeight() + extraHeight;
                    // Writes the owner's own LayoutParams, so the owner must already have params
                    // from its parent.
                    ViewGroup.LayoutParams params = owner.getLayoutParams();
                    params.height = height;
                    owner.setLayoutParams(params);
                    owner.requestLayout();
                }
            });
        }

        /**
         * Maps the item's AdType to a view class and a typed ad list. A type with no case leaves
         * ret null, and RxJava 2's map then fails with a NullPointerException that reaches
         * onError.
         */
        public PageItem createItemView(AdItem item) {
            PageItem ret = null;
            switch (item.getType()) {
                case H_SCROLL:
                    ret = new PageItem(new AdHScrollView(context), item.getAds(HScrollAd.class));
                    break;
                case SCRATCH:
                    ret = new PageItem(new AdScratchView(context), item.getAds(ScratchAd.class));
                    break;
                case NOTICE:
                    ret = new PageItem(new AdNoticeView(context), item.getAds(NoticeAd.class));
                    break;
                case BANNER:
                    ret = new PageItem(new AdBannerView(context), item.getAds(BannerAd.class));
                    break;
                case CHECK:
                    ret = new PageItem(new AdCheckView(context), item.getAds(CheckAd.class));
                    break;
                case LIST:
                    ret = new PageItem(new AdListItemView(context), item.getAds(ListAd.class));
                    break;
                case BLOCK:
                    ret = new PageItem(new AdBlockView(context), item.getAds(BlockAd.class));
                    break;
                case LINK:
                    ret = new PageItem(new AdTextLinkView(context), item.getAds(LinkAd.class));
                    break;
                case GRID:
                    ret = new PageItem(new AdGridView(context), item.getAds(GridAd.class));
                    break;
                case PUBLICITY:
                    ret = new PageItem(new AdPublicityView(context), item.getAds(PublicityAd.class));
                    break;
                case BCMS:
                    ret = new PageItem(new AdBcmsView(context), item.getAds(BcmsAd.class));
                    break;
                case XZB:
                    ret = new PageItem(new AdXzbView(context), item.getAds(XzbAd.class));
                    break;
            }
            return ret;
        }
    }
}
