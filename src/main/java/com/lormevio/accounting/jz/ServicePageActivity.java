/*
 * Reads the "service" ad data off the main thread, parses it with jsoniter and shows one
 * ServicePagerFragment per array element in a ViewPager. Each fragment gets the whole data and its
 * own index once its view exists. The screen adds pages whose ad view reports loaded to
 * LoadFailedEvents from the bus, and posts a PageRefreshEvent once when that sum reaches the page
 * count. pages, failedPages and refreshed are shared by the bus, layout and lifecycle callbacks,
 * which all run on the main thread.
 */
package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jsoniter.JsonIterator;
import com.jsoniter.any.Any;
import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.view.AdView;
import com.lormevio.accounting.event.LoadFailedEvent;
import com.lormevio.accounting.event.PageRefreshEvent;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * The service page from the ad server: one ServicePagerFragment per element of its JSON array.
 */
public class ServicePageActivity extends BaseActivity {

    private ViewPager pager;
    private ServicePagerFragment[] pages;
    /**
     * Counts every LoadFailedEvent seen on the app bus; never reset.
     */
    private int failedPages;
    /**
     * Makes PageRefreshEvent go out at most once.
     */
    private boolean refreshed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pager = (ViewPager) findViewById(R.id.service_pager);
        addDisposable(Observable.fromCallable(new Callable<Any>() {
            @Override
            public Any call() throws Exception {
                // Runs on the IO pool; a read or parse failure goes to the error consumer, which
                // logs, toasts and leaves the pager empty.
                return JsonIterator.deserialize(AdHelper.get("service"));
            }
        }).compose(JZApp.<Any>workerIOThreadChange()).subscribe(new Consumer<Any>() {
            @Override
            public void accept(Any data) throws Exception {
                showPages(data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log.d("load service page failed->", throwable);
                showToastRes(R.string.friendly_error_toast);
            }
        }));
    }

    private void showPages(final Any data) {
        // One slot per array element: three elements give three slots, filled as getItem creates
        // each fragment.
        pages = new ServicePagerFragment[data.size()];
        // A fragment drops data that arrives before its view, so it gets its data once the view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Matches by identity to find the fragment's index; fragments not in pages get no
                // data.
                for (int i = 0; i < pages.length; i++) {
                    if (pages[i] == f) {
                        pages[i].setData(data, i);
                    }
                }
            }
        }, false);
        // Keeps every page alive so each fragment's view and ad view exist to be counted;
        // otherwise pages beyond the limit would have no view and the sum could fall short of the
        // page count.
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Stores the fragment so the callbacks above can find it; the adapter calls
                // getItem only for positions with no fragment yet.
                return pages[position] = new ServicePagerFragment();
            }
        });
        // Every page builds its group pager from its loaded data on the first PageRefreshEvent it
        // sees, so it is posted once every page has either shown its ads or failed to load.
        addDisposable(JZApp.getEBus().ofType(LoadFailedEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadFailedEvent>() {
                    @Override
                    public void accept(LoadFailedEvent event) throws Exception {
                        failedPages++;
                        refreshWhenAllShown();
                    }
                }));
        // Each layout pass, as pages attach and ads load, rechecks the sum; the listener removes
        // itself once the event has been posted.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshWhenAllShown();
                if (refreshed) {
                    pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void refreshWhenAllShown() {
        // Starts from the failures, then adds loaded pages: with 3 pages, 1 failure and 2 loaded
        // ads the sum is 3 and the event is posted.
        int shown = failedPages;
        for (ServicePagerFragment page : pages) {
            // A page is null before getItem and has no view before its view is created; its layout
            // must hold an AdView with id ad_view.
            if (page != null && page.getView() != null
                    && ((AdView) page.getView().findViewById(R.id.ad_view)).isLoaded()) {
                shown++;
            }
        }
        // ">=" rather than "==" still posts when failures and loaded pages together pass the
        // count.
        if (!refreshed && shown >= pages.length) {
            refreshed = true;
            JZApp.getEBus().post(new PageRefreshEvent());
        }
    }
}
