package com.retrofit;

import com.google.gson.JsonObject;
import com.lormeza.neon.photo.editor.retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call of the theme/frame web API: the requests of the app's retrofit.FrameApi and
 * ApiInterface (getDripArtAllThumb, getSubFrameList, ...) plus the two below.
 */
public interface FrameApi extends com.lormeza.neon.photo.editor.retrofit.FrameApi, ApiInterface {

    /**
     * Drip theme categories: {"data":[{"Id":int,"Cat_Name":String},...]}.
     */
    @POST("master/api/v1/getAllCategoryOfFullScreenTheme")
    Call<JsonObject> getAllCategory(@Query("Application_Id") int Application_Id);

    /**
     * Frame (DP maker) and background categories:
     * {"data":[{"FrameCategory_Id":int,"Category_Name":String},...]}.
     */
    @POST("master/api/getMainCategoryID")
    Call<JsonObject> getMainCategoryID(@Query("Application_Id") int Application_Id);
}
