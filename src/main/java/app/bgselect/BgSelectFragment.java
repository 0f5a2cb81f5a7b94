/*
 * Shows the backgrounds of one frame category as a horizontal list, taking them from a stored JSON
 * list when one exists and asking the server for a new one when it is missing or more than an hour
 * old. onCreateView finds the views, gets the preference store, wires the retry button and sets up
 * the list, then calls loadItems. loadItems either fills the list from storage or calls
 * fetchFrames. On success, fetchFrames saves the reply through saveFrames and calls loadItems
 * again. Storage key, item list and adapter are fields shared by all these steps, and context must
 * be set by onAttach before any of them run.
 */
package app.bgselect;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import app.adapter.BgAdapter;
import app.model.BgItem;
import com.network.RetrofitClient;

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

/**
 * Shows the backgrounds of one frame category, cached locally and refreshed from the server.
 */
public class BgSelectFragment extends Fragment {


    public View rootView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Button retryButton;
    public Context context;
    public LinearLayout messageLayout;
    /**
     * Rebuilt on each load: cleared, filled from the stored JSON, reversed, then marked by
     * markCachedItems.
     */
    public ArrayList<BgItem> items;
    public String categoryName;
    public int categoryId;
    /**
     * Null until loadItems finds a stored list, so setupRecycler first attaches no adapter.
     */
    public BgAdapter adapter;
    public PreferenceStore prefStore;


    /**
     * Keeps only the category's name and id: the name builds the storage key "BG_" + name, and the
     * id is sent with the server request.
     */
    public BgSelectFragment(FrameCategory category) {
        categoryName = category.Cat_Name;
        categoryId = category.Id;

        Log.i("TabName", "Name : " + categoryName);
        Log.i("TabName", "Id : " + categoryId);
    }

    /**
     * The retry button reruns the whole of loadItems, so it reads storage again before deciding
     * whether to go to the network.
     */
    public final void bindRetryClick(){
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadItems();
            }
        });
    }

    public final void findViews() {
        recyclerView = rootView.findViewById(R.id.rvImages);
        progressBar = rootView.findViewById(R.id.pDialogText);
        messageLayout = rootView.findViewById(R.id.llMsg);
        retryButton = rootView.findViewById(R.id.btnRetry);
    }

    /**
     * Must run before loadItems, which reads the last load time from prefStore.
     */
    public final void initPrefs() {
        prefStore = PreferenceStore.getInstance(context);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the message and shows the spinner, then picks one of three paths: stored list still
     * fresh, stored list stale, or nothing stored (fetch if online, else show the message alone).
     */
    public final void loadItems() {

        messageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String data = CategoryStorage.loadJson(context, "BG_" + categoryName);
        if (data != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (items.size() > 0) {
                items.clear();
            }

            String currentTime = String.valueOf(System.currentTimeMillis());

            // This key has no category in it, so a fetch for any category restarts the hour for
            // all categories.
            String savedTime = prefStore.getString("pref_last_load_time", "1570007491990");

            Date now = new Date(Long.parseLong(currentTime));
            Date lastLoad = new Date(Long.parseLong(savedTime));

            // Elapsed milliseconds since the last successful fetch; toHours below truncates, so
            // 3,599,999 ms gives 0 and keeps the stored list, while 3,600,000 ms gives 1 and
            // refreshes.
            long diff = now.getTime() - lastLoad.getTime();

            // Refresh from the server when the cache is at least one hour old.
            if (TimeUnit.MILLISECONDS.toHours(diff) >= 1) {
                progressBar.setVisibility(View.VISIBLE);
                if (ImageUtils.isNetworkAvailable(context)) {
                    fetchFrames();
                } else {
                    progressBar.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.VISIBLE);
                    // Offline with a stale list: the message and retry button are shown together
                    // with the old items.
                    items.addAll(CategoryStorage.parseItems(data));
                    // Items are shown in the reverse of their stored order.
                    Collections.reverse(items);
                    markCachedItems();
                }
            } else {
                items.addAll(CategoryStorage.parseItems(data));
                Collections.reverse(items);
                markCachedItems();
            }

            // On the fetch path items is still empty here, so the list shows nothing until the
            // reply's loadItems sets a new adapter.
            progressBar.setVisibility(View.GONE);
            adapter = new BgAdapter(context, items);
            recyclerView.setAdapter(adapter);

        } else {
            if (ImageUtils.isNetworkAvailable(context)) {
                fetchFrames();
            } else {
                progressBar.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks asynchronously for the sub-frames of categoryId; the second argument is a fixed "1".
     * Every outcome hides the spinner.
     */
    public final void fetchFrames() {
        FrameApi frameApi = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> request = frameApi.getSubFrameList(String.valueOf(categoryId), "1");

        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponce", "" + response.body());
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse Successful");
                    try {
                        // Converts the Gson JsonObject to text and parses it as an org.json
                        // JSONObject, which saveFrames reads.
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String savingTime = String.valueOf(System.currentTimeMillis());
                        // Saved before the reload, so loadItems then sees less than an hour
                        // elapsed and takes the stored-list branch instead of fetching again.
                        prefStore.saveString("pref_last_load_time", savingTime);
                        saveFrames(jsonObject);
                        // With no list stored (the reply could not be saved), loadItems would
                        // fetch again at once, and so on without end.
                        if (CategoryStorage.loadJson(context, "BG_" + categoryName) != null) {
                            loadItems();
                        } else {
                            Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Log.e("Test", "onResponse Fail");

                    Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Test", "onFailure");
                progressBar.setVisibility(View.GONE);
                Log.e("RetrofitResponce", "Error :  " + t.getMessage());
                // As offline: the message with its retry button, over the stored list where there
                // is one.
                messageLayout.setVisibility(View.VISIBLE);
                // A stored list here means loadItems already cleared items and set the adapter, so
                // the old items are added and the adapter is told to redraw.
                String data = CategoryStorage.loadJson(context, "BG_" + categoryName);
                if (data != null) {
                    items.addAll(CategoryStorage.parseItems(data));
                    Collections.reverse(items);
                    markCachedItems();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Copies seven fields from each element of the reply's "data" array into a new array and
     * stores it under the category's key, replacing the previous list.
     */
    public void saveFrames(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject dataObject = jsonArray.getJSONObject(i);

                // A missing or mistyped field throws JSONException before saveJson runs, so
                // nothing is stored and any earlier list stays.
                int id = dataObject.getInt("Child_Frame_Category_Id");
                String frameCategoryId = dataObject.getString("FrameCategory_Id");
                String status = dataObject.getString("Status");
                String imageName = dataObject.getString("Img_name");
                String thumbUrl = dataObject.getString("thumbnail_img");
                String imageFullUrl = dataObject.getString("Img_full_url");
                String isHorizontal = dataObject.getString("IsHorizontal");


                JSONObject mainObject = new JSONObject();
                mainObject.put("Child_Frame_Category_Id", id);
                mainObject.put("FrameCategory_Id", frameCategoryId);
                mainObject.put("Status", status);
                mainObject.put("Img_name", imageName);
                mainObject.put("thumbnail_img", thumbUrl);
                mainObject.put("Img_full_url", imageFullUrl);
                mainObject.put("IsHorizontal", isHorizontal);

                newArray.put(mainObject);
            }

            CategoryStorage.saveJson(context, newArray.toString(), "BG_" + categoryName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each item's downloaded flag from whether a file exists at its local path; it runs after
     * each fill so the flags match the disk at load time.
     */
    public final void markCachedItems() {
        for (int i = 0; i < items.size(); i++) {
            if (new File(items.get(i).getLocalPath()).exists()) {
                items.get(i).setDownloaded(true);
            } else {
                items.get(i).setDownloaded(false);
            }
        }

    }

    /**
     * Items scroll horizontally; the adapter set here is the field as it is at that moment, which
     * loadItems may replace.
     */
    public final void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for storage, preference, toast and adapter calls, which all run after attach.
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_selsect_bg, container, false);

        // findViews must come first because every later step uses those views.
        findViews();
        initPrefs();
        bindRetryClick();
        setupRecycler();
        loadItems();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
