/*
 * Declares the account server's endpoints for Retrofit. Each method returns a Single that emits
 * the decoded ApiResult once. A reply with a nonzero code still arrives as a normal success, so
 * callers check isResultOk before reading the payload. The methods declared with a bare ApiResult
 * have no payload class, so their payload is not read as any app type.
 */
package com.lormevio.accounting.net;

import com.lormevio.accounting.net.data.AboutUsData;
import com.lormevio.accounting.net.data.SimpleUserData;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 账号服务器接口
 */
public interface JzNetApi {

    /**
     * For GET requests, the arguments go into the query string.
     */
    @GET("user/queryByPhone")
    Single<ApiResult<SimpleUserData>> queryUserInfoByPhone(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("user/sendCode")
    Single<ApiResult> sendVerifyCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("user/bindPhone")
    Single<ApiResult> bindPhone(@Field("userId") String userId, @Field("phone") String phone,
                                @Field("code") String code, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("user/resetPwd")
    Single<ApiResult> resetPwd(@Field("phone") String phone, @Field("code") String code,
                               @Field("sign") String sign, @Field("source") String source);

    @FormUrlEncoded
    @POST("user/login")
    Single<ApiResult<SimpleUserData>> login(@Field("phone") String phone, @Field("sign") String sign);

    /** 通知服务器该用户的数据有变化 */
    @FormUrlEncoded
    @POST("user/sync")
    Single<ApiResult> syncData(@Field("userId") String userId);

    /**
     * The token travels in the query string, next to the package name.
     */
    @GET("app/aboutUs")
    Single<ApiResult<AboutUsData>> getDataAboutUs(@Query("pkg") String pkg, @Query("token") String token);
}
