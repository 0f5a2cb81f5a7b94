/*
 * Lists the frames of one category, drawing them from a JSON cache stored under "DP_" plus the
 * category name. The list is refreshed from the server when the saved last-load time is an hour or
 * more old. loadFrames parses the cache into BgItem objects, marks which ones have a local file,
 * reverses the order and installs a new FrameAdapter: a two-column grid for "MainDP" or a
 * horizontal list for "FrameDP". fetchFrames asks the API for the category id and passes the reply
 * to saveFramesToCache. If that write succeeds, it saves the time and calls loadFrames again.
 * onCreateView runs bindViews and initData before loadFrames, because loadFrames needs the views,
 * preferenceHelper and frameList.
 */
package frame.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import frame.ui.adapter.FrameAdapter;
import app.model.BgItem;
import com.network.RetrofitClient;
import app.prefs.PreferenceStore;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.retrofit.FrameApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FrameListFragment extends Fragment {

    /**
     * sourceType takes the adapter's isFrom value, either "MainDP" or "FrameDP", and decides the
     * layout manager.
     */
    public String categoryName, sourceType;
    public int categoryId;
    public Context context;
    public View rootView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LinearLayout messageLayout;
    public Button retryButton;
    public PreferenceStore preferenceHelper;
    public FrameAdapter adapter;
    public ArrayList<BgItem> frameList;

    public FrameListFragment() {
    }

    /**
     * The category name keys the cache; the category id is what the server is asked for. They
     * go into the arguments, so a fragment the system recreates still has them.
     */
    public FrameListFragment(FrameCategory category, String isFrom) {
        categoryName = category.Cat_Name;
        categoryId = category.Id;
        sourceType = isFrom;
        Bundle args = new Bundle();
        args.putString("categoryName", category.Cat_Name);
        args.putInt("categoryId", category.Id);
        args.putString("isFrom", isFrom);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading back from the arguments restores these fields in both cases: after the
        // two-argument constructor, and after the system recreates the fragment through the empty
        // constructor.
        categoryName = getArguments().getString("categoryName");
        categoryId = getArguments().getInt("categoryId");
        sourceType = getArguments().getString("isFrom");
        Log.i("TabName", "Name : " + categoryName);
        Log.i("TabName", "Id : " + categoryId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_dp_maker, container, false);
        bindViews();
        initData();
        setupRetryButton();
        loadFrames();
        return rootView;
    }

    public final void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry runs the full load again: the cache first, then the network.
                loadFrames();
            }
        });
    }

    public final void bindViews() {
        recyclerView = rootView.findViewById(R.id.rvImages);
        progressBar = rootView.findViewById(R.id.pDialogText);
        messageLayout = rootView.findViewById(R.id.llMsg);
        retryButton = rootView.findViewById(R.id.btnRetry);
    }

    public final void initData() {
        // frameList is created here, before loadFrames needs it; loadFrames still recreates it if
        // it is null.
        preferenceHelper = PreferenceStore.getInstance(context);
        frameList = new ArrayList<>();
    }

    /**
     * With a cache, it shows the cached list and, when it is an hour or more old, fetches again
     * (or shows the retry message when offline). Without a cache, it fetches from the server, or
     * shows the retry message when offline.
     */
    public final void loadFrames() {
        messageLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        //Read cached response data
        String data = CategoryStorage.loadJson(context, "DP_" + categoryName);


        if (data != null) {
            if (frameList == null) {
                frameList = new ArrayList<>();
            }
            // Clearing first keeps repeated loads, from a retry or after a fetch, from adding the
            // cached items twice.
            if (frameList.size() > 0) {
                frameList.clear();
            }

            //Get current time
            String currentTime = String.valueOf(System.currentTimeMillis());
            //Get last refresh time
            String lastLoadTime = preferenceHelper.getString("pref_last_load_time", "1570007491990");

            //Calculate date/time diff
            Date now = new Date(Long.parseLong(currentTime));
            Date lastLoad = new Date(Long.parseLong(lastLoadTime));
            long diff = now.getTime() - lastLoad.getTime();

            // toHours rounds down. For example, 5,400,000 ms becomes 1 hour and triggers a fetch,
            // while 3,599,999 ms becomes 0 and does not.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            if (diffHours >= 1) {
                progressBar.setVisibility(View.VISIBLE);
                if (ImageUtils.isNetworkAvailable(context)) {
                    // The fetch is asynchronous; the code below still shows the cached list, and
                    // the response calls loadFrames again to refresh it.
                    fetchFrames();
                } else {
                    // When offline, the stale cache is still shown below, together with the retry
                    // message.
                    progressBar.setVisibility(View.INVISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                }
            }
            frameList.addAll(CategoryStorage.parseItems(data));
            refreshDownloadStatus();
            // The list appears in the reverse of the order stored in the cache.
            Collections.reverse(frameList);
            progressBar.setVisibility(View.GONE);
            // Each load builds a new adapter over the refilled list instead of notifying the old
            // one.
            adapter = new FrameAdapter(context, frameList, sourceType);
            Log.e("isFrom string", "" + sourceType);
            if (sourceType.equalsIgnoreCase("MainDP")) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            } else if (sourceType.equalsIgnoreCase("FrameDP")) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
            } else {
                // Any other sourceType returns here with the progress bar hidden and no adapter
                // set, so the list stays empty.
                return;
            }
            recyclerView.setAdapter(adapter);
        } else {
            // With no cache, nothing can be shown until a fetch succeeds; when offline, only the
            // retry message appears.
            if (ImageUtils.isNetworkAvailable(context)) {
                fetchFrames();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void fetchFrames() {
        FrameApi api = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> request = api.getSubFrameList(String.valueOf(categoryId), "1");
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponce", "" + response.body());
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse Successful");
                    JSONObject root;
                    try {
                        // Gson turns Retrofit's JsonObject into a string, which is then parsed
                        // again as an org.json JSONObject for the cache code.
                        root = new JSONObject(new Gson().toJson(response.body()));
                        //Store current time
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        //Store response data in cache
                        if (saveFramesToCache(root)) {
                            // The time is saved only after the cache write succeeds, so a failed
                            // write leaves the refresh due on the next load.
                            preferenceHelper.saveString("pref_last_load_time", currentTime);

                            //Reload frames from cache
                            loadFrames();
                        } else {
                            Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }

                        // loadFrames has usually hidden the bar already; this also covers the
                        // failed-save path.
                        progressBar.setVisibility(View.GONE);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    Log.e("Test", "onResponse Fali");
                    Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Test", "onFailure");
                progressBar.setVisibility(View.GONE);
                // If a cached list is already shown, the retry message appears alongside it.
                messageLayout.setVisibility(View.VISIBLE);
                Log.e("RetrofitResponce", "Error :  " + t.getMessage());
            }
        });
    }

    /**
     * Copies only these seven fields from each entry of "data". A missing field throws, and
     * nothing is cached, because the write comes after the loop; it then returns false.
     */
    public boolean saveFramesToCache(JSONObject root) {
        try {
            JSONArray data = root.getJSONArray("data");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                // The id is read as an int and stored as an int. The other six fields are read
                // with getString, which also turns non-string JSON values into text.
                int childFrameCategoryId = entry.getInt("Child_Frame_Category_Id");
                String frameCategoryId = entry.getString("FrameCategory_Id");
                String status = entry.getString("Status");
                String imageName = entry.getString("Img_name");
                String thumbnailUrl = entry.getString("thumbnail_img");
                String imageFullUrl = entry.getString("Img_full_url");
                String isHorizontal = entry.getString("IsHorizontal");

                JSONObject keptEntry = new JSONObject();
                keptEntry.put("Child_Frame_Category_Id", childFrameCategoryId);
                keptEntry.put("FrameCategory_Id", frameCategoryId);
                keptEntry.put("Status", status);
                keptEntry.put("Img_name", imageName);
                keptEntry.put("thumbnail_img", thumbnailUrl);
                keptEntry.put("Img_full_url", imageFullUrl);
                keptEntry.put("IsHorizontal", isHorizontal);
                kept.put(keptEntry);
            }
            // The key matches the one loadFrames reads, and the trimmed array replaces the whole
            // cache entry for the category.
            CategoryStorage.saveJson(context, kept.toString(), "DP_" + categoryName);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A frame counts as downloaded only if a file exists at its local path. This also resets the
     * flag for a file that has since been deleted.
     */
    public final void refreshDownloadStatus() {
        for (int i = 0; i < frameList.size(); i++) {
            File file = new File(frameList.get(i).getLocalPath());
            if (file.exists()) {
                frameList.get(i).setDownloaded(true);
            } else {
                frameList.get(i).setDownloaded(false);
            }
        }
    }

}
