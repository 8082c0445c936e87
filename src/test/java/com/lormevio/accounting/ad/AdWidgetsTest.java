/*
 * Robolectric tests for the ad widgets. Each widget is shown in a plain activity, bound with ads
 * parsed from JSON written with single quotes, and then checked through its child views, its
 * visibility, and the VIEW intent and EventTracker log line that a tap leaves. AppTestRule makes
 * io work run at once. The carousel test also swaps the computation scheduler for a TestScheduler,
 * so its timer only moves when the test advances it.
 */
package com.lormevio.accounting.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jsoniter.JsonIterator;
import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.adview.AdBannerView;
import com.lormevio.accounting.ad.adview.AdBcmsView;
import com.lormevio.accounting.ad.adview.AdNoticeView;
import com.lormevio.accounting.ad.adview.AdPagerView;
import com.lormevio.accounting.ad.adview.AdPublicityView;
import com.lormevio.accounting.ad.model.AdGroup;
import com.lormevio.accounting.ad.model.BannerAd;
import com.lormevio.accounting.ad.model.BcmsAd;
import com.lormevio.accounting.ad.model.NoticeAd;
import com.lormevio.accounting.ad.model.PublicityAd;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdWidgetsTest {

    @Rule
    public AppTestRule app = new AppTestRule();
    /**
     * A fresh plain activity, created and taken through setup() in setUp before any widget is
     * shown in it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Swaps ' for " and maps each element of the top-level JSON array onto type; an empty array
     * gives an empty list.
     */
    private static <T> List<T> parse(Class<T> type, String json) {
        List<T> ret = new ArrayList<>();
        for (com.jsoniter.any.Any ad : JsonIterator.deserialize(json.replace('\'', '"'))) {
            ret.add(ad.as(type));
        }
        return ret;
    }

    private <V extends View> V show(V view) {
        activity.setContentView(view);
        // Letting 100 ms of main-looper time pass runs the layout and any work the view posted
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    /**
     * Assumes the id names a TextView inside view; a missing id or another view type fails in the
     * cast or in getText.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the view; the url the started VIEW intent opens, after checking the tap was recorded */
    private String tap(View view) {
        view.performClick();
        // If the click started no activity this is null, and the next line fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getDataString();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventTracker");
        // The newest EventTracker line must end with url= followed by the opened address; with no
        // such log at all, get(-1) throws.
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("url=" + url));
        return url;
    }

    @Test
    public void bannerListSortsItsAdsAndOpensTheTappedOne() {
        AdBannerView banner = show(new AdBannerView(activity));
        // The ads arrive with sortIndex 2 before 1, yet the rows come out with sortIndex 1 first,
        // so child 0 is the image ad and child 1 the titled one.
        banner.bindAds(parse(BannerAd.class, "[{'title':'二','money':'5','sortIndex':2,'url':'https://x.test/2'},"
                + "{'imageUrl':'a.png','sortIndex':1,'url':'https://x.test/1'}]"), "service");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = banner.getChildAt(0);
        View second = banner.getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.banner_image).getVisibility());
        // An image-only ad's row has no banner_title view at all, rather than a hidden one.
        assertEquals(null, first.findViewById(R.id.banner_title));
        assertEquals("二", text(second, R.id.banner_title));
        assertEquals("5", text(second, R.id.banner_money));
        assertEquals("https://x.test/2", tap(second));
        assertEquals("https://x.test/1", tap(first));
    }

    @Test
    public void carouselAdvancesEveryFourSeconds() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now waits for clock.advanceTimeBy; RxJavaPlugins.reset
        // in AppTestRule.after removes this handler again.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // the carousel is set up before it has ads, and bound twice: one timer runs
        AdBannerView banner = new AdBannerView(activity);
        // Show type 1 is the mode this test sees advancing, and it is set before the view is
        // attached or bound.
        banner.setBannerShowType(1);
        show(banner);
        for (int i = 0; i < 2; i++) {
            banner.bindAds(parse(BannerAd.class, "[{'title':'a','url':'https://x.test/a'},{'title':'b',"
                    + "'url':'https://x.test/b'},{'title':'c','url':'https://x.test/c'}]"), "service");
        }
        LinearLayoutManager layout = (LinearLayoutManager) banner.getLayoutManager();
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            // The first tick comes after 2000 ms, then one every 4000 ms. At clock 2 s, 6 s and 10
            // s the fully visible positions are 4, 5 and 6, one step per tick; a second live timer
            // would skip positions.
            clock.advanceTimeBy(i == 0 ? 2000 : 4000, TimeUnit.MILLISECONDS);
            // A full second of looper time lets each smooth scroll finish before the position is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown[i] = layout.findFirstCompletelyVisibleItemPosition();
        }
        assertEquals("[4, 5, 6]", java.util.Arrays.toString(shown));
        // Position 6 opens ad a, the first of the three, as 6 mod 3 = 0.
        assertEquals("https://x.test/a", tap(layout.findViewByPosition(6)));
    }

    @Test
    public void bcmsNoticeAndPublicityShowTheirAds() {
        AdBcmsView bcms = show(new AdBcmsView(activity));
        // Again bound out of order: 甲 with sortIndex 1 lands in row 0 and 乙 in row 1.
        bcms.bindAds(parse(BcmsAd.class, "[{'name':'乙','sortIndex':2,'url':'https://x.test/b'},"
                + "{'name':'甲','num':'5000','sortIndex':1,'url':'https://x.test/a'}]"), "service");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("甲", text(bcms.getChildAt(0), R.id.name));
        assertEquals("5000", text(bcms.getChildAt(0), R.id.num));
        assertEquals("https://x.test/b", tap(bcms.getChildAt(1).findViewById(R.id.content)));
        // a row that showed a bold line shows the next ad's plain line plain
        for (boolean bold : new boolean[]{true, false}) {
            bcms.bindAds(parse(BcmsAd.class, "[{'opiTop':'利率','opiTopBold':" + bold + "}]"), "service");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(bold ? Typeface.BOLD : Typeface.NORMAL, ((TextView) bcms.getChildAt(0).findViewById(R.id.opi_top)).getTypeface().getStyle());
        }

        AdNoticeView notice = show(new AdNoticeView(activity));
        // The notice view shows the title itself and opens the url when the whole view is tapped.
        notice.bindAds(parse(NoticeAd.class, "[{'title':'通知','url':'https://x.test/n'}]"), "service");
        assertEquals("通知", text(notice, R.id.ad_notice_text));
        assertEquals("https://x.test/n", tap(notice));
        // endTime 1000 lies long past, so the only ad is invalid and the view hides; binding a
        // valid ad next must make it visible again.
        notice.bindAds(parse(NoticeAd.class, "[{'title':'旧','endTime':1000}]"), "service");
        assertEquals(View.GONE, notice.getVisibility());
        notice.bindAds(parse(NoticeAd.class, "[{'title':'新'}]"), "service");
        assertEquals(View.VISIBLE, notice.getVisibility());

        AdPublicityView publicity = show(new AdPublicityView(activity));
        // An empty list hides the view before any ad has been bound.
        publicity.bindAds(new ArrayList<PublicityAd>(), "service");
        assertEquals(View.GONE, publicity.getVisibility());
        publicity.bindAds(parse(PublicityAd.class, "[{'title':'左','subTitle':'左下','rightTitle':'右',"
                + "'rightSubTitle':'右下'}]"), "service");
        // The four fields take title, subTitle, rightTitle and rightSubTitle, joined here with
        // spaces so one assertion checks them all.
        assertEquals("左 左下 右 右下", text(publicity, R.id.title_left_top) + " " + text(publicity, R.id.title_left_below)
                + " " + text(publicity, R.id.title_right_top) + " " + text(publicity, R.id.title_right_below));
        assertEquals(View.VISIBLE, publicity.getVisibility());
    }

    @Test
    public void pagerShowsGroupsAfterAnEmptyListAndOffersMoreOnlyForCutLists() {
        AdPagerView pager = show(new AdPagerView(activity));
        // An empty group list hides the pager; the next call with one group must bring it back.
        pager.setGroups(new ArrayList<AdGroup>());
        assertEquals(View.GONE, pager.getVisibility());
        pager.setGroups(parse(AdGroup.class, "[{'type':2,'title':'工具','ads':[{'type':'NOTICE','ads':[{'title':'通知'}]}]}]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, pager.getVisibility());
        ViewGroup page = (ViewGroup) ((ViewPager) pager.findViewById(R.id.ad_pager)).getChildAt(0);
        // Two children are the notice view and the View after it. There is no third 查看更多 row,
        // because the group's single entry has no showCount cutting it.
        assertEquals(2, page.getChildCount());
        assertEquals(AdNoticeView.class, page.getChildAt(0).getClass());
    }
}
