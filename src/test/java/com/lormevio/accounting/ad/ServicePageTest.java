/*
 * Drives ServicePageActivity and ServicePagerFragment against AdStub's JSON. On each page, type 1
 * positions become rows of the page's ad view, sorted by order, with entries of unknown type
 * dropped. Type 2 positions become tabs of an AdPagerView placed after those rows, also sorted by
 * order. The tests check that layout, the 查看更多 row that expands cut lists, and the
 * PageRefreshEvent and LoadFailedEvent posted on the app's event bus.
 */
package com.lormevio.accounting.ad;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jsoniter.JsonIterator;
import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.adview.AdBcmsView;
import com.lormevio.accounting.ad.adview.AdListItemView;
import com.lormevio.accounting.ad.adview.AdPagerView;
import com.lormevio.accounting.ad.view.AdView;
import com.lormevio.accounting.event.LoadFailedEvent;
import com.lormevio.accounting.event.PageRefreshEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.ServicePageActivity;
import com.lormevio.accounting.jz.ServicePagerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicePageTest {

    @Rule
    public AppTestRule app = new AppTestRule();
    @Rule
    public AdStub stub = new AdStub();

    /**
     * One page. The type 1 position holds LIST (order 2), VIDEO (order 0) and NOTICE (order 1),
     * which show as NOTICE then LIST. The type 2 positions 贷款 (order 2) and 工具 (order 3) become
     * tabs in that order, and inside 贷款 the XZB and BCMS entries list two ads each with showCount
     * 1.
     */
    private static final String PAGE = "{'positions':["
            + "{'type':2,'order':3,'title':'工具','subTitle':'常用','ads':[{'type':'LIST','ads':[{'title':'汇率'}]}]},"
            + "{'type':1,'order':1,'ads':[{'type':'LIST','order':2,'ads':[{'title':'二'}]},"
            + "{'type':'VIDEO','order':0,'ads':[{'title':'?'}]},{'type':'NOTICE','order':1,'ads':[{'title':'一'}]}]},"
            + "{'type':2,'order':2,'title':'贷款','subTitle':'快速','ads':[{'type':'LIST','order':3,'ads':[{'title':'行'}]},"
            + "{'type':'XZB','order':2,'showCount':1,'ads':[{'title':'x1'},{'title':'x2'}]},"
            + "{'type':'BCMS','order':1,'showCount':1,'ads':[{'name':'b1'},{'name':'b2'}]}]}]}";

    /**
     * Idles the main looper five times for 100 ms each, so work that posts further work several
     * steps deep gets to run before views are read.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Summarizes each child: a TextView by its text and any other view by its simple class name,
     * so a plain View shows as View.
     */
    private static List<String> kinds(ViewGroup group) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ret.add(child instanceof TextView ? ((TextView) child).getText().toString() : child.getClass().getSimpleName());
        }
        return ret;
    }

    @Test
    public void showsTheListedAdsAndThePagerOfGroups() throws Exception {
        // The service response is a list of pages; using the same page twice gives two pages built
        // alike.
        stub.serve("{'service':[" + PAGE + "," + PAGE + "]}");
        final List<Object> refreshes = new ArrayList<>();
        // Subscribed before the activity starts so the refresh posted during loading is counted;
        // exactly one is expected for the whole load of two pages.
        JZApp.getEBus().ofType(PageRefreshEvent.class).subscribe(refreshes::add);
        ServicePageActivity activity = Robolectric.buildActivity(ServicePageActivity.class).setup().get();
        settle();
        assertEquals(1, refreshes.size());
        ViewPager pages = activity.findViewById(R.id.service_pager);
        AdView second = pages.getChildAt(1).findViewById(R.id.ad_view);
        // The second page also ends in an AdPagerView as its third row.
        assertEquals(AdPagerView.class, second.getChildAt(2).getClass());
        AdView adView = pages.getChildAt(0).findViewById(R.id.ad_view);
        // Three rows remain: the VIDEO entry is gone, leaving the notice, the list item and the
        // group pager.
        assertEquals(3, adView.getChildCount());
        assertEquals("一", ((TextView) adView.getChildAt(0).findViewById(R.id.ad_notice_text)).getText().toString());
        assertEquals(AdListItemView.class, adView.getChildAt(1).getClass());
        AdPagerView pagerView = (AdPagerView) adView.getChildAt(2);

        TabLayout tabs = pagerView.findViewById(R.id.ad_page_title);
        // There are two tabs, with 贷款 first because its order 2 sorts before 工具's 3; each tab's
        // custom view carries the title and subTitle.
        assertEquals(2, tabs.getTabCount());
        View tab = tabs.getTabAt(0).getCustomView();
        assertEquals("贷款", ((TextView) tab.findViewById(R.id.tab_main)).getText().toString());
        assertEquals("快速", ((TextView) tab.findViewById(R.id.tab_sub)).getText().toString());

        ViewGroup page = (ViewGroup) ((ViewPager) pagerView.findViewById(R.id.ad_pager)).getChildAt(0);
        // Inside 贷款 the entries run by order, BCMS 1, XZB 2 and LIST 3, each followed by a View.
        // 查看更多 appears because BCMS and XZB each list two ads while showCount 1 shows only one.
        assertEquals("[AdBcmsView, View, AdXzbView, View, AdListItemView, View, 查看更多]", kinds(page).toString());
        RecyclerView bcms = (AdBcmsView) page.getChildAt(0);
        assertEquals(1, bcms.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) page.getChildAt(2)).getChildCount());
        // Child 6 is 查看更多. Tapping it shows every ad of the cut entries and removes the row,
        // leaving six children.
        page.getChildAt(6).performClick();
        settle();
        bcms = (AdBcmsView) page.getChildAt(0);
        assertEquals(2, bcms.getAdapter().getItemCount());
        assertEquals(2, ((ViewGroup) page.getChildAt(2)).getChildCount());
        assertEquals("[AdBcmsView, View, AdXzbView, View, AdListItemView, View]", kinds(page).toString());
    }

    @Test
    public void aPageThatFailsLeavesTheOtherPagesGroupPager() throws Exception {
        // The second page is {} with no positions, so it fails to build; the first page must still
        // get its two tabs and its full 贷款 page.
        stub.serve("{'service':[" + PAGE + ",{}]}");
        ServicePageActivity activity = Robolectric.buildActivity(ServicePageActivity.class).setup().get();
        settle();
        ViewPager pages = activity.findViewById(R.id.service_pager);
        AdPagerView pagerView = (AdPagerView) ((AdView) pages.getChildAt(0).findViewById(R.id.ad_view)).getChildAt(2);
        assertEquals(2, ((TabLayout) pagerView.findViewById(R.id.ad_page_title)).getTabCount());
        ViewGroup page = (ViewGroup) ((ViewPager) pagerView.findViewById(R.id.ad_pager)).getChildAt(0);
        assertEquals("[AdBcmsView, View, AdXzbView, View, AdListItemView, View, 查看更多]", kinds(page).toString());
    }

    @Test
    public void postsLoadFailedWhenPositionsAreMissing() {
        final List<Object> failed = new ArrayList<>();
        JZApp.getEBus().ofType(LoadFailedEvent.class).subscribe(failed::add);
        // setData takes the array of pages and the index of the page to build; index 0 has an
        // empty positions list.
        new ServicePagerFragment().setData(JsonIterator.deserialize("[{\"positions\":[]},{}]"), 0);
        // The first failure is counted without idling the main looper.
        assertEquals(1, failed.size());
        // Index 1 is {} with no positions key at all, and its failure is checked only after
        // idle().
        new ServicePagerFragment().setData(JsonIterator.deserialize("[{\"positions\":[]},{}]"), 1);
        AppTestRule.idle();
        assertEquals(2, failed.size());
    }
}
