/*
 * Declares Retrofit calls that return raw Gson JsonObject responses: one form-encoded post of a
 * frame category id and Horizontal value, and four posts sending Application_Id, plus Category_Id
 * in two, as URL query parameters.
 */
package com.lormeza.neon.photo.editor.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FrameApi {
    @FormUrlEncoded
    @POST("master/api/GetSingleCagoryFrame")
    Call<JsonObject> getQuotesFrameList(@Field("FrameCategory_Id") String FrameCategory_Id, @Field("Horizontal") String Horizontal);
    @POST("master/api/v1/getAllCategoryOfFullScreenTheme")
    Call<JsonObject> getVideoCat(@Query("Application_Id") int Application_Id);
    @POST("master/api/v1/GetAllFullScreenTheme")
    Call<JsonObject> getVideoCatWise(@Query("Application_Id") int Application_Id, @Query("Category_Id") int Category_Id);

    /**
     * getFrameAllCategoryName posts to the same endpoint as getVideoCat, and getDripArtAllThumb to
     * the same one as getVideoCatWise, with identical parameters.
     */
    @POST("master/api/v1/getAllCategoryOfFullScreenTheme")
    Call<JsonObject> getFrameAllCategoryName(@Query("Application_Id") int Application_Id);
    @POST("master/api/v1/GetAllFullScreenTheme")
    Call<JsonObject> getDripArtAllThumb(@Query("Application_Id") int Application_Id, @Query("Category_Id") int Category_Id);
}
