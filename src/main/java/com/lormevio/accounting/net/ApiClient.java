/*
 * Makes the client for the account server: each call to create builds a new Retrofit instance on
 * the server_url string resource, with Gson for JSON bodies and RxJava 2 Singles as return types.
 */
package com.lormevio.accounting.net;

import android.content.Context;

import com.lormevio.accounting.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** 请求同步执行, 由调用方切换线程 */
    public static JzNetApi create(Context context) {
        // Retrofit rejects a base address whose path does not end in a slash, so server_url must
        // end with one.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(JzNetApi.class);
    }
}
