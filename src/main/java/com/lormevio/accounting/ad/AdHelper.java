package com.lormevio.accounting.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jsoniter.JsonIterator;
import com.jsoniter.spi.TypeLiteral;
import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.model.AdItem;
import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads ads from the ad server and opens tapped ads.
 */
public class AdHelper {

    private static final Logger log = new Logger("AdHelper");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The ad items of a position, ready to show. The request runs when subscribed, on the
     * subscriber's scheduler. No ads, or a failed request, give an empty result: ads are optional.
     */
    public static Observable<DataResult<List<AdItem>>> loadAds(final String pos) {
        return Observable.fromCallable(new Callable<DataResult<List<AdItem>>>() {
            @Override
            public DataResult<List<AdItem>> call() throws Exception {
                List<AdItem> items = null;
                try {
                    items = JsonIterator.deserialize(get("ads?pos=" + URLEncoder.encode(pos, "UTF-8")),
                            new TypeLiteral<List<AdItem>>() {
                            });
                    AdManager.prepare(items, pos);
                } catch (Exception e) {
                    log.d("loadAds " + pos + " failed->", e);
                }
                return DataResult.of(items == null || items.isEmpty() ? null : items);
            }
        });
    }

    /**
     * Body of a GET of the ad server's path (relative to R.string.server_url); blocks.
     */
    public static byte[] get(String path) throws IOException {
        String url = JZApp.getAppContext().getString(R.string.server_url) + path;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + ": HTTP " + response.code());
            }
            return response.body().bytes();
        }
    }

    /**
     * Opens the ad's url with a VIEW intent; an ad without url opens nothing.
     */
    public static void onAdClick(Context context, AdModelBase ad) {
        if (TextUtils.isEmpty(ad.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * As {@link #onAdClick(Context, AdModelBase)}; desc and imageUrl name what was tapped, for the log.
     */
    public static void onAdClick(Context context, AdModelBase ad, String desc, String imageUrl) {
        log.d("ad click " + ad.getUrl() + " (" + desc + ", " + imageUrl + ")");
        onAdClick(context, ad);
    }
}
