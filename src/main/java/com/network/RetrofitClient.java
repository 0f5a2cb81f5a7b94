/*
 * Builds the API client lazily on the first getClient call, under the class lock, so concurrent
 * first calls share one instance and the base URL read at that moment stays for the process. The
 * field is public, so setting it to null makes the next getClient build a new client from the
 * resource.
 */
package com.network;

import android.os.Handler;
import android.os.Looper;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the theme/frame web API. The base URL is the string resource
 * R.string.api_base_url.
 */
public class RetrofitClient {

    public static Retrofit retrofit = null;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = create(MyApplication.getAppContext().getString(R.string.api_base_url));
        }
        return retrofit;
    }

    /**
     * A client for baseUrl whose callbacks run on the main thread, as Retrofit's Android platform
     * does; off Dalvik (Robolectric) Retrofit would otherwise call back on its worker thread.
     */
    public static Retrofit create(String baseUrl) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Every response and failure callback is queued on the main looper, so it
                        // runs after the current main-thread task.
                        mainThread.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
