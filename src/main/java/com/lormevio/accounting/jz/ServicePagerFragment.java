/*
 * Renders one page of the service screen's ads from a JSON array. setData stores the array and
 * page index and starts parsing on a background chain. Parsing sorts the page's groups by order,
 * flattens the ads of type 1 groups into one sorted list and keeps the type 2 groups for a pager.
 * The result fills the AdView when a root view exists and stores the pager groups in adPositions.
 * The first PageRefreshEvent after onCreateView builds an AdPagerView from adPositions. Missing
 * positions or a parse error post LoadFailedEvent instead.
 */
package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.model.AdGroup;
import com.lormevio.accounting.ad.model.AdItem;
import com.lormevio.accounting.ad.AdManager;
import com.lormevio.accounting.ad.adview.AdPagerView;
import com.lormevio.accounting.ad.view.AdView;
import com.lormevio.accounting.event.LoadFailedEvent;
import com.lormevio.accounting.event.PageRefreshEvent;
import com.lormevio.accounting.utils.Logger;
import com.jsoniter.any.Any;
import com.jsoniter.spi.TypeLiteral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServicePagerFragment extends BaseFragment {

    /**
     * Whole JSON array; position selects this fragment's page inside it.
     */
    private Any resultData;
    private int position;
    /**
     * Written by the load result and read by the first PageRefreshEvent, so it holds whatever had
     * arrived by that event.
     */
    private List<AdGroup> adPositions;
    /**
     * Stays null until onCreateView; showResult checks it because setData can run before the view
     * exists.
     */
    private View rootView;

    /**
     * Starts a load immediately on every call, so the fields must be set first as here.
     */
    public void setData(Any data, int position) {
        resultData = data;
        this.position = position;
        loadPositions();
    }

    public Any getData() {
        return resultData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_pager, container, false);
        final AdView adView = (AdView) rootView.findViewById(R.id.ad_view);
        addDisposable(JZApp.getEBus().toObservable().subscribe(new Consumer<Object>() {

            // Lives in this subscription, so each onCreateView starts a fresh count at 0.
            int refreshCount = 0;

            @Override
            public void accept(Object event) throws Exception {
                if (event instanceof PageRefreshEvent) {
                    refreshCount++;
                    // Later refresh events still increment the count but return, so pager groups
                    // that load after the first event are never applied.
                    if (refreshCount > 1) {
                        return;//只创建一次
                    }
                    AdPagerView adPagerView = new AdPagerView(getActivity());
                    adPagerView.setAdPos("service");
                    adPagerView.setGroups(adPositions);
                    adView.setPagerView(adPagerView);
                }
            }
        }));
        return rootView;
    }


    public void loadPositions() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Pair<List<AdItem>, List<AdGroup>>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Pair<List<AdItem>, List<AdGroup>>> emitter) throws Exception {
                // Runs on subscription with the data and position current at that time; position
                // is an index into the array.
                Any pageData = getData().get(position);
                TypeLiteral<List<AdGroup>> adPosType = new TypeLiteral<List<AdGroup>>() {
                };
                List<AdGroup> adPositionList = pageData.get("positions").as(adPosType);
                // Initial capacity only; any number of type 2 groups can be added.
                List<AdGroup> pagerGroups = new ArrayList<>(2);
                if (adPositionList != null && !adPositionList.isEmpty()) {
                    //按顺序排序.
                    Collections.sort(adPositionList, new Comparator<AdGroup>() {
                        @Override
                        public int compare(AdGroup group1, AdGroup group2) {
                            // Subtraction sorts ascending, e.g. orders 3 and 1 give 2, so the
                            // order-1 group comes first.
                            return group1.getOrder() - group2.getOrder();
                        }
                    });
                    // 按type分组；
                    List<AdItem> listAds = new ArrayList<>();
                    for (AdGroup group : adPositionList) {
                        // Groups whose type is neither 1 nor 2 are skipped.
                        if (group.getType() == 1) {
                            List<AdItem> adItems = group.getAds();
                            if (adItems != null) {
                                // Each type 1 group's ads are sorted within the group before
                                // appending, so the flat list follows group order first, then ad
                                // order.
                                Collections.sort(adItems, new Comparator<AdItem>() {
                                    @Override
                                    public int compare(AdItem adItem1, AdItem adItem2) {
                                        return adItem1.getOrder() - adItem2.getOrder();
                                    }
                                });
                                listAds.addAll(adItems);
                            }
                        } else if (group.getType() == 2) {
                            pagerGroups.add(group);
                        }
                    }
                    // Ads are passed to AdManager.prepare under the "service" position before the
                    // result is emitted.
                    AdManager.prepare(listAds, "service");
                    emitter.onNext(Pair.create(listAds, pagerGroups));
                    emitter.onComplete();
                } else {
                    // In this branch no value or completion is emitted, so the subscriber never
                    // runs; the failure is reported only through the bus.
                    JZApp.getEBus().post(new LoadFailedEvent());
                }
            }
        })
                .compose(JZApp.workerIOThreadChange())
                .subscribe(new Consumer<Pair<List<AdItem>, List<AdGroup>>>() {
                    @Override
                    public void accept(Pair<List<AdItem>, List<AdGroup>> pair) throws Exception {
                        showResult(pair);
                    }

                    /**
                     * 显示广告内容
                     */
                    public void showResult(Pair<List<AdItem>, List<AdGroup>> pair) throws Exception {
                        // With no root view the result is dropped, and adPositions is not updated
                        // either.
                        if (rootView != null) {
                            AdView adView = (AdView) rootView.findViewById(R.id.ad_view);
                            adView.setAds(pair.first, "service");
                            adPositions = pair.second;
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onResolveError(throwable);
                    }

                    /**
                     * 解析数据有错的回调
                     */
                    public void onResolveError(Throwable throwable) throws Exception {
                        // The logger is tagged with the anonymous consumer's class name, not the
                        // fragment's.
                        new Logger(this.getClass().getName()).d("resolve data failed->", throwable);
                        // Parse errors use the same LoadFailedEvent as an empty positions list, so
                        // listeners cannot tell the two cases apart.
                        JZApp.getEBus().post(new LoadFailedEvent());
                    }
                }));
    }
}
