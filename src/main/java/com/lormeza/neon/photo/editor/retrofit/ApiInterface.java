/*
 * Declares a Retrofit service that posts a frame category id and a Horizontal value as form
 * fields, returning the response body as a Gson JsonObject.
 */
package com.lormeza.neon.photo.editor.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {
    @FormUrlEncoded
    @POST("master/api/GetSingleCagoryFrame")
    Call<JsonObject> getSubFrameList(@Field("FrameCategory_Id") String catId,@Field("Horizontal") String horizontal);

}
