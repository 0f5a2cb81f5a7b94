/*
 * Shows one frame category's downloadable themes in a two-column grid, backed by a JSON list
 * cached per category in CategoryStorage. onCreateView builds the views and calls loadThemes,
 * which shows the cached list and decides whether to fetch. fetchThemesFromServer requests the
 * list, records the fetch time, rewrites the cache through saveThemeList and calls loadThemes
 * again through reloadThemes. The last-fetch time is kept under one preference key for all
 * categories, so a fetch in any category restarts the hour for every one. The onDownload methods
 * take a theme name and update the matching DripTheme flags and, when its row is on screen, that
 * row's views.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ThemeAdapter;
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
public class GridFrameFragment extends Fragment {

    /**
     * Built fresh in onCreateView, then cleared and refilled by each loadThemes; the onDownload
     * methods change its items in place.
     */
    public ArrayList<DripTheme> themes;
    public RecyclerView recyclerView;
    public ThemeAdapter adapter;
    public ProgressBar progressBar;
    public GridLayoutManager gridLayoutManager;
    public PreferenceStore prefs;
    /**
     * Sent as the category parameter of the server request.
     */
    public int categoryId;
    /**
     * Forms the cache key "Drip_Art_" + categoryName, so two fragments with the same name share
     * one cached list.
     */
    public String categoryName;
    /**
     * Set in onAttach and used for storage, preferences, the network check and toasts, so none of
     * these can run before the fragment is attached.
     */
    public Context context;
    public LinearLayout messageLayout;
    public Button retryButton;

    /**
     * The system recreates fragments through this constructor; the category then comes only from
     * the arguments read in onCreate.
     */
    public GridFrameFragment() {
    }

    /**
     * The category is also kept in the arguments, so a fragment that the system recreates through
     * the no-argument constructor gets it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public GridFrameFragment(FrameCategory categoryModel) {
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
        // With no arguments, categoryName stays null and the cache key becomes "Drip_Art_null",
        // since Java string concatenation writes null as that word.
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
     * Retry fetches directly, without the connectivity check that loadThemes makes; a failure
     * reaches onFailure and shows the message again.
     */
    public static void retryLoad(GridFrameFragment fragment) {
        fragment.fetchThemesFromServer();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_all_frame, viewGroup, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvImages);
        // Each view creation starts with an empty list, so items from an earlier view are dropped.
        themes = new ArrayList<>();
        messageLayout = (LinearLayout) view.findViewById(R.id.llMsg);
        retryButton = (Button) view.findViewById(R.id.btnRetry);


        progressBar = (ProgressBar) view.findViewById(R.id.pdBirthday);
        // prefs must be set before loadThemes below, which reads the last fetch time from it.
        prefs = PreferenceStore.getInstance(context);

        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad(GridFrameFragment.this);
            }
        });

        // Stays visible while the first fetch runs with no cache; every other branch of loadThemes
        // hides it.
        progressBar.setVisibility(View.VISIBLE);

        loadThemes();

        return view;
    }

    public static void reloadThemes(GridFrameFragment fragment) {
        fragment.loadThemes();
    }

    /**
     * With no cache, fetches when online and otherwise shows the retry message. With a cache, shows
     * it, and refetches (or, offline, shows the retry message) when the last fetch is at least an
     * hour old.
     */
    public final void loadThemes() {
        messageLayout.setVisibility(View.GONE);
        // A null result means nothing has been cached for this category yet, which takes the else
        // branch.
        String themesJson = CategoryStorage.loadJson(context, "Drip_Art_" + categoryName);
        Log.i("TAGSize", "String :: " + themesJson);

        if (themesJson != null) {
            // themes is cleared first so that a reload after a fetch replaces the entries instead
            // of appending a second copy.
            if (themes == null) {
                themes = new ArrayList<>();
            }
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

            // toHours truncates: a difference of 3,599,999 ms gives 0 and no refetch, while
            // 3,600,000 ms gives 1. A negative difference, when the clock is behind the saved
            // time, gives a negative count and also skips the refetch.
            long diffInHours = TimeUnit.MILLISECONDS.toHours(diff);
            // after 1 hour refresh themes according to category
            if (diffInHours >= 1) {
                // On a refetch the cached list below stays shown. The response path saves a fresh
                // time and reloads, and that pass takes the cache branch.
                progressBar.setVisibility(View.VISIBLE);
                if (ImageUtils.isNetworkAvailable(context)) {
                    fetchThemesFromServer();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                }
            }
            themes.addAll(CategoryStorage.parseDripThemes(themesJson));
            // Offline flags are set from the files on disk before the adapter is built from this
            // list.
            updateOfflineStatus();

            progressBar.setVisibility(View.GONE);
            adapter = new ThemeAdapter(context, themes, categoryName);
            // Without this check, each reload would add another spacing decoration and the gaps
            // would grow.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new ImageUtils.GridSpacingItemDecoration());
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // With no cache, the list stays empty until the response arrives and the reload finds
            // the saved cache.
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
        // Retrofit on Android runs these callbacks on the main thread, which lets them change
        // views and show toasts directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Test", "onResponse");
                Log.e("RetrofitResponce", "" + response.body());

                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is turned into text and parsed again as an org.json
                        // object, the type saveThemeList takes.
                        JSONObject body = new JSONObject(new Gson().toJson(response.body()));
                        String currentMillis = String.valueOf(System.currentTimeMillis());
                        // The time is saved before the list, so a response that fails to save
                        // still counts as a fetch and delays the next one by an hour.
                        prefs.saveString("pref_last_load_time", currentMillis);
                        // saveThemeList catches its own JSONException, so a malformed body never
                        // reaches the catch below.
                        // Reloads only when the list was saved; with nothing saved the reload
                        // would fetch again without end.
                        if (saveThemeList(body, categoryName)) {
                            reloadThemes(GridFrameFragment.this);
                        } else {
                            Toast.makeText(context, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                        // reloadThemes already hid the bar on its cache branch; this line also
                        // covers the failed-save path.
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A non-2xx status shows this message. onFailure below shows the retry
                    // message.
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
     * Marks every theme whose name matches, ignoring case, as downloaded; the list items change
     * even when their rows are off screen.
     */
    public void onDownloadComplete(String themeName) {
        if (gridLayoutManager != null && adapter != null && recyclerView != null) {

            for (int i = 0; i < themes.size(); i++) {
                if (i > themes.size() - 1) {
                    continue;
                }
                if (themes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                    themes.get(i).setDownloading(false);
                    themes.get(i).setAvailableOffline(true);
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out, so only visible rows get their views changed.
                    ThemeAdapter.ThemeHolder holder = (ThemeAdapter.ThemeHolder) recyclerView.findViewHolderForAdapterPosition(i);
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
     * Clears the downloading and offline flags of every theme matching the name, ignoring case,
     * and puts the download icon back on a visible row.
     */
    public void onDownloadFailed(String themeName) {

        if (gridLayoutManager != null && adapter != null && recyclerView != null) {

            for (int i = 0; i < themes.size(); i++) {
                if (i > themes.size() - 1) {
                    continue;
                }
                if (themes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                    themes.get(i).setDownloading(false);
                    themes.get(i).setAvailableOffline(false);

                    ThemeAdapter.ThemeHolder holder = (ThemeAdapter.ThemeHolder) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        // hide progressbar and show download icon
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadedUseText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Rewrites the server's "data" rows into the cached list for this category. A missing field
     * throws JSONException and then nothing is saved and false is returned.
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
                // Theme_Name is read, so its absence throws, but the stored name is taken from the
                // bundle file name below.
                String theme_name = row.getString("Theme_Name");
                // With no '/' in the bundle, lastIndexOf gives -1 and zip_name is the whole
                // string.
                String zip_name = theme_bundle.substring(theme_bundle.lastIndexOf('/') + 1, theme_bundle.length());
                // The file name must contain a dot. Otherwise lastIndexOf gives -1, substring(0,
                // -1) throws StringIndexOutOfBoundsException, and the JSONException catch does not
                // handle it.
                theme_name = zip_name.substring(0, zip_name.lastIndexOf("."));
                // For example, bundle ".../frames/frame1.zip" gives zip_name "frame1.zip", name
                // "frame1" and location tempZipDir + "/frame1/frame1.zip".
                String zipLocation = ImageUtils.tempZipDir + "/" + theme_name + "/" + zip_name;
                JSONObject cachedTheme = new JSONObject();
                cachedTheme.put("Thumnail_Small", small_image);
                cachedTheme.put("Thumnail_Big", big_image);
                cachedTheme.put("Theme_Bundle", theme_bundle);
                cachedTheme.put("Theme_Name", theme_name);
                cachedTheme.put("Zip_Location", zipLocation);
                cachedThemes.put(cachedTheme);
            }

            // Written under the same key that loadThemes reads, and only after every row has
            // parsed, so a bad row writes nothing.
            CategoryStorage.saveJson(context, cachedThemes.toString(), "Drip_Art_" + category);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The offline flag is true exactly when a file exists at the theme's zip path; the onDownload
     * methods later change it without looking at the disk.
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
     * Only rows between the first and last visible positions are checked, so a matching theme that
     * is off screen also keeps its old progress in the list. The float is cut to an int, so 42.9
     * becomes 42.
     */
    public void onDownloadProgress(final String themeName, float progress) {

        if (gridLayoutManager != null && adapter != null) {
            int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = gridLayoutManager.findLastVisibleItemPosition();

            if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION && recyclerView != null) {
                for (; firstVisible <= lastVisible; firstVisible++) {

                    // A visible position past the end of themes is skipped rather than read.
                    if (firstVisible > themes.size() - 1) {
                        continue;
                    }

                    if (themes.get(firstVisible).getThemeName().equalsIgnoreCase(themeName)) {
                        themes.get(firstVisible).setDownloading(true);
                        themes.get(firstVisible).setAvailableOffline(false);
                        themes.get(firstVisible).setProgress((int) progress);

                        ThemeAdapter.ThemeHolder holder = (ThemeAdapter.ThemeHolder) recyclerView.findViewHolderForAdapterPosition(firstVisible);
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
     * Marks every matching theme as downloading at 0 percent and, on a visible row, swaps the
     * download icon for the progress view.
     */
    public void onDownloadStart(String themeName) {
        Log.d("BF", "onProgress() called AnimFileName = " + themeName);
        if (gridLayoutManager != null && adapter != null) {
            for (int i = 0; i < themes.size(); i++) {
                if (i > themes.size() - 1) {
                    continue;
                }
                if (themes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                    themes.get(i).setDownloading(true);
                    themes.get(i).setAvailableOffline(false);
                    themes.get(i).setProgress(0);
                    ThemeAdapter.ThemeHolder holder = (ThemeAdapter.ThemeHolder) recyclerView.findViewHolderForAdapterPosition(i);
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
