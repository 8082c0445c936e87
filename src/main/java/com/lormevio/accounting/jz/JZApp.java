/*
 * Application singleton whose static accessors all read the instance stored in onCreate, so they
 * work only once the app is created. It owns one RxBus for app-wide events and builds the server
 * API client on first request. doDelaySync sends a delayed, fire-and-forget sync for the current
 * user. The transformer factories make Single, Observable and Flowable chains run on the IO pool
 * and deliver on the main thread. Each IO-named variant returns the same transformer as its
 * counterpart.
 */
package com.lormevio.accounting.jz;

import android.app.Application;
import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.net.ApiClient;
import com.lormevio.accounting.net.ApiResult;
import com.lormevio.accounting.net.JzNetApi;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.RxBus;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

/**
 * The application: holds the app context, the event bus and the account server client, and gives
 * the Rx transformers that run work off the main thread and deliver results on it.
 */
public class JZApp extends Application {

    /**
     * Null until onCreate runs.
     */
    private static JZApp instance;

    private final RxBus eBus = new RxBus();
    private JzNetApi jzNetApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The current user, a local user kept in the database; one is created on first use.
     */
    public static User getCurrentUser() {
        // Looks the user up through the user service on each call; nothing is cached here.
        return DataManager.getInstance().getUserService().getCurrentUser(instance);
    }

    public static RxBus getEBus() {
        return instance.eBus;
    }

    public static JzNetApi getJzNetApi() {
        // Built on the first call and reused after that.
        if (instance.jzNetApi == null) {
            instance.jzNetApi = ApiClient.create(instance);
        }
        return instance.jzNetApi;
    }

    /**
     * Tells the server, after a short delay, that the current user's data changed.
     */
    public static void doDelaySync() {
        // The user id is read now, so a user switch during the delay still syncs the user current
        // at the call.
        final String userId = getCurrentUser().getUserId();
        // Single.timer runs on the computation scheduler by default, so the request and both
        // callbacks run off the main thread. The subscription is not kept, so the sync goes ahead
        // whatever screen is open.
        Single.timer(3, TimeUnit.SECONDS)
                .flatMap(new Function<Long, SingleSource<ApiResult>>() {
                    @Override
                    public SingleSource<ApiResult> apply(Long tick) throws Exception {
                        return getJzNetApi().syncData(userId);
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        // Only the result code is logged; failures are logged too, with no retry.
                        new Logger("JZApp").d("sync done: " + result.getCode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new Logger("JZApp").d("sync failed", throwable);
                    }
                });
    }

    public static <T> SingleTransformer<T, T> workerSThreadChange() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                // subscribeOn(io) moves the work off the main thread; observeOn(mainThread) lets
                // subscribers touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> SingleTransformer<T, T> workerSIOThreadChange() {
        // Same transformer as workerSThreadChange.
        return workerSThreadChange();
    }

    public static <T> ObservableTransformer<T, T> workerThreadChange() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> workerIOThreadChange() {
        // Same transformer as workerThreadChange.
        return workerThreadChange();
    }

    public static <T> FlowableTransformer<T, T> workerFThreadChange() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
