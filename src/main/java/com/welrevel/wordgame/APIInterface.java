/*
 * Retrofit endpoint returning the raw version response for this game on Android.
 */
package com.welrevel.wordgame;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIInterface {

    @GET("api/v1/version?name=Word%20Search&os=Android")
    Call<ResponseBody> getVersion();
}
