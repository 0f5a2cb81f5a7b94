/*
 * Shows one frame category's downloadable themes in a horizontal list; apart from the layout
 * manager and adapter types, it follows the same steps as GridFrameFragment. It uses the same
 * cache key, "Drip_Art_" + category name, and the same last-fetch preference key, so this fragment
 * and a grid fragment for the same category read and overwrite one cached list and one timer.
 * onCreateView calls loadThemes, which may call fetchThemesFromServer, and a saved response calls
 * loadThemes again. The onDownload methods update the theme matched by name and, when its row is
 * visible, that row's views.
 */
package app.frame.tabs;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DripFrameAdapter;
import com.network.RetrofitClient;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.retrofit.FrameApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class LinearFrameFragment extends Fragment {

    /**
     * Replaced in onCreateView, then cleared and refilled by each loadThemes; the download
     * callbacks edit its items in place.
     */
    public ArrayList<DripTheme> themes;
    public RecyclerView recyclerView;
    public DripFrameAdapter adapter;
    public ProgressBar progressBar;
    public LinearLayoutManager linearLayoutManager;
    public PreferenceStore prefs;
    /**
     * Passed to the server as the category of the requested list.
     */
    public int categoryId;
    public String categoryName;
    /**
     * Assigned in onAttach; loadThemes, fetchThemesFromServer and saveThemeList all use it, so
     * they need an attached fragment.
     */
    public Context context;
    public LinearLayout messageLayout;
    public Button retryButton;

    /**
     * Used when the system recreates the fragment; onCreate then restores the category from the
     * arguments.
     */
    public LinearFrameFragment() {
    }

    /**
     * The category is also kept in the arguments, so a fragment that the system recreates through
     * the no-argument constructor gets it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public LinearFrameFragment(FrameCategory categoryModel) {
        this.categoryName = categoryModel.Cat_Name;
        this.categoryId = categoryModel.Id;
        Bundle args = new Bundle();
        args.putString("Cat_Name", categoryName);
        args.putInt("Id", categoryId);
        setArguments(args);

        Log.i("TabName", "Name : " + categoryName);
        Log.i("TabName", "Id : " + categoryId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without arguments keeps categoryName null and reads the cache at
        // "Drip_Art_null".
        if (getArguments() != null) {
            categoryName = getArguments().getString("Cat_Name");
            categoryId = getArguments().getInt("Id");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Goes straight to the server with no connectivity check; a failed call shows the retry
     * message again through onFailure.
     */
    public static void retryLoad(LinearFrameFragment fragment) {
        fragment.fetchThemesFromServer();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_all_frame, viewGroup, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvImages);
        themes = new ArrayList<>();
        messageLayout = (LinearLayout) view.findViewById(R.id.llMsg);
        retryButton = (Button) view.findViewById(R.id.btnRetry);


        progressBar = (ProgressBar) view.findViewById(R.id.pdBirthday);
        // Must be set before the loadThemes call below reads the last fetch time.
        prefs = PreferenceStore.getInstance(context);

        recyclerView.setHasFixedSize(true);
        // HORIZONTAL with reverseLayout false lays the frames out in one scrolling row in
        // start-to-end order.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad(LinearFrameFragment.this);
            }
        });

        // Only the first-fetch path with no cache leaves this visible; loadThemes hides it on
        // every other branch.
        progressBar.setVisibility(View.VISIBLE);

        loadThemes();

        return view;
    }

    public static void reloadThemes(LinearFrameFragment fragment) {
        fragment.loadThemes();
    }

    /**
     * Reads the cached list for this category. With a cache, it rebuilds themes and the adapter
     * from it and, once the last fetch is an hour or more old, also starts a fetch or, when
     * offline, shows the retry message. With no cache, it fetches or shows that message.
     */
    public final void loadThemes() {
        messageLayout.setVisibility(View.GONE);
        String themesJson = CategoryStorage.loadJson(context, "Drip_Art_" + categoryName);
        Log.i("TAGSize", "String :: " + themesJson);

        if (themesJson != null) {
            if (themes == null) {
                themes = new ArrayList<>();
            }
            // Clearing first keeps a reload from appending a second copy of every theme.
            if (themes.size() > 0) {
                themes.clear();
            }

            String currentMillis = String.valueOf(System.currentTimeMillis());
            String lastLoadMillis = prefs.getString("pref_last_load_time", "1570007491990");
            // calculating diff between date

            Date now = new Date(Long.parseLong(currentMillis));
            Date lastLoad = new Date(Long.parseLong(lastLoadMillis));

            //in milliseconds
            long diff = now.getTime() - lastLoad.getTime();

            // Whole hours, rounded down: 59 minutes gives 0 and no fetch, while 61 minutes gives
            // 1. A clock set earlier than the saved time gives a negative value, which never
            // refetches.
            long diffInHours = TimeUnit.MILLISECONDS.toHours(diff);
            // after 1 hour refresh themes according to category
            if (diffInHours >= 1) {
                // On a refetch the cached list below stays shown until the reload after the
                // response.
                progressBar.setVisibility(View.VISIBLE);
                if (ImageUtils.isNetworkAvailable(context)) {
                    fetchThemesFromServer();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                }
            }
            themes.addAll(CategoryStorage.parseDripThemes(themesJson));
            // Sets offline flags from the zip files on disk before the adapter receives the list.
            updateOfflineStatus();

            progressBar.setVisibility(View.GONE);
            adapter = new DripFrameAdapter(context, themes, categoryName);
            // Adding the decoration only once keeps repeated loads from stacking extra spacing.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new ImageUtils.GridSpacingItemDecoration());
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // No cache: nothing is shown until a saved response reloads and takes the cache
            // branch.
            if (ImageUtils.isNetworkAvailable(context)) {
                fetchThemesFromServer();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void fetchThemesFromServer() {
        FrameApi api = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> call = api.getDripArtAllThumb(ImageUtils.appId, categoryId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponce", "" + response.body());

                if (response.isSuccessful()) {
                    try {
                        // The body is serialized with Gson and reparsed as org.json; a parse
                        // failure is caught below and only hides the progress bar.
                        JSONObject body = new JSONObject(new Gson().toJson(response.body()));
                        String currentMillis = String.valueOf(System.currentTimeMillis());
                        // Saved before the list is processed, so even a response whose rows fail
                        // to save delays the next automatic fetch by an hour.
                        prefs.saveString("pref_last_load_time", currentMillis);
                        // Reloads only when the list was saved; with nothing saved the reload
                        // would fetch again without end.
                        if (saveThemeList(body, categoryName)) {
                            reloadThemes(LinearFrameFragment.this);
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
                    // A non-2xx status shows this message. onFailure shows the retry message.
                    Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sets every theme matching the name, ignoring case, as downloaded; on a visible row it swaps
     * the progress view for the use label.
     */
    public void onDownloadComplete(String themeName) {
        if (linearLayoutManager != null && adapter != null && recyclerView != null) {

            for (int i = 0; i < themes.size(); i++) {
                if (i > themes.size() - 1) {
                    continue;
                }
                if (themes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                    themes.get(i).setDownloading(false);
                    themes.get(i).setAvailableOffline(true);
                    // Null when the row is not laid out, and then only the list item changes.
                    DripFrameAdapter.FrameHolder holder = (DripFrameAdapter.FrameHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        // hide progressbar and visible use
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadedUseText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Any missing field throws JSONException, nothing is saved for this category and false is
     * returned.
     */
    public boolean saveThemeList(JSONObject response, String category) {
        try {
            // Extract data array from result json object
            JSONArray rows = response.getJSONArray("data");
            JSONArray cachedThemes = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String small_image = row.getString("Thumnail_Small");
                String big_image = row.getString("Thumnail_Big");
                String theme_bundle = row.getString("Theme_Bundle");
                String theme_name = row.getString("Theme_Name");
                // With no '/', lastIndexOf gives -1 and zip_name is the whole bundle string.
                String zip_name = theme_bundle.substring(theme_bundle.lastIndexOf('/') + 1, theme_bundle.length());
                // The server's Theme_Name is replaced by the zip name without its extension; a
                // name with no dot makes substring(0, -1) throw StringIndexOutOfBoundsException,
                // which this method does not catch.
                theme_name = zip_name.substring(0, zip_name.lastIndexOf("."));
                // For example, bundle ".../frames/frame1.zip" gives name "frame1" and location
                // tempZipDir + "/frame1/frame1.zip".
                String zipLocation = ImageUtils.tempZipDir + "/" + theme_name + "/" + zip_name;
                JSONObject cachedTheme = new JSONObject();
                cachedTheme.put("Thumnail_Small", small_image);
                cachedTheme.put("Thumnail_Big", big_image);
                cachedTheme.put("Theme_Bundle", theme_bundle);
                cachedTheme.put("Theme_Name", theme_name);
                cachedTheme.put("Zip_Location", zipLocation);
                cachedThemes.put(cachedTheme);
            }

            // Written only when every row has parsed, under the key that loadThemes reads.
            CategoryStorage.saveJson(context, cachedThemes.toString(), "Drip_Art_" + category);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Sets each theme's offline flag to whether a file exists at its zip path.
     */
    public final void updateOfflineStatus() {
        for (int i = 0; i < themes.size(); i++) {
            File file = new File(themes.get(i).getZipFileLocationDrip());
            Log.i("TagPath", "Offline Path :: " + file.getAbsolutePath());
            if (file.exists()) {
                themes.get(i).setAvailableOffline(true);
            } else {
                themes.get(i).setAvailableOffline(false);
            }
        }
    }

    /**
     * Checks only the visible positions, so a matching theme scrolled out of view gets no progress
     * update in the list either; progress 73.6 is stored and shown as 73.
     */
    public void onDownloadProgress(final String themeName, float progress) {

        if (linearLayoutManager != null && adapter != null) {
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION && recyclerView != null) {
                for (; firstVisible <= lastVisible; firstVisible++) {

                    // A visible position past the end of themes is skipped.
                    if (firstVisible > themes.size() - 1) {
                        continue;
                    }

                    if (themes.get(firstVisible).getThemeName().equalsIgnoreCase(themeName)) {
                        themes.get(firstVisible).setDownloading(true);
                        themes.get(firstVisible).setAvailableOffline(false);
                        themes.get(firstVisible).setProgress((int) progress);

                        DripFrameAdapter.FrameHolder holder = (DripFrameAdapter.FrameHolder) recyclerView.findViewHolderForAdapterPosition(firstVisible);
                        if (holder != null) {
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress((int) progress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts every matching theme at 0 percent with downloading set, and on a visible row hides
     * the download icon and shows the progress view.
     */
    public void onDownloadStart(String themeName) {
        Log.d("BF", "onProgress() called AnimFileName = " + themeName);
        if (linearLayoutManager != null && adapter != null) {
            for (int i = 0; i < themes.size(); i++) {
                if (i > themes.size() - 1) {
                    continue;
                }
                if (themes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                    themes.get(i).setDownloading(true);
                    themes.get(i).setAvailableOffline(false);
                    themes.get(i).setProgress(0);
                    DripFrameAdapter.FrameHolder holder = (DripFrameAdapter.FrameHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);
                    }
                }
            }
        }
    }
}
