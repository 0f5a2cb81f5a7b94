/*
 * Runs the download screen: a link field, a download button, a help list and the videos already
 * saved in the download folder, read back from the media store. Its views, context and video list
 * are static so that FacebookVideoAdapter and refreshVideoList can reach them, which makes
 * onCreateView's order matter: context first, then bindViews, the optional ad setup, and setupUi,
 * which creates the folder and fills the list. A Facebook link is handed to
 * FacebookVideoDownloader and a story link to the second pager page, either at once or when an
 * interstitial ad closes, with requestCode recording which. onResume re-reads the list and pastes
 * a new Facebook link from the clipboard.
 */
package app.facebook.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HelpAdapter;
import app.facebook.list.FacebookVideoAdapter;
import app.facebook.download.FacebookVideoDownloader;
import app.facebook.download.NetworkUtils;
import app.model.PostData;
import app.model3.ItemInfo;
import app.photo.util.ImageUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.facebook.activity.FacebookMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class FacebookFragment extends Fragment {
    /**
     * Static state shared with FacebookVideoAdapter; each refreshVideoList call replaces videos
     * and videoAdapter with new objects.
     */
    public static ArrayList<PostData> videos;
    public static FacebookVideoAdapter videoAdapter;
    public static EditText searchEditText;
    public static File downloadDir;
    public static RecyclerView videoList;
    public static ArrayList<PostData> foundVideos;
    public static LinearLayout noVideoLayout;
    public static Context context;
    public RelativeLayout downloadButton;
    public ImageView downloadIcon;
    public RecyclerView helpList;
    public HelpAdapter helpAdapter;
    public ArrayList<ItemInfo> helpItems;
    public InterstitialAd interstitialAd;
    /**
     * 101 marks a pending download and 102 a pending story link; the ad-closed callback reads it.
     */
    public int requestCode ;
    /**
     * Holds the last link pasted from the clipboard, so the same link is not written into the
     * field again on each resume.
     */
    public String lastClipboardText = "last item downloaded";
    public ProgressDialog progressDialog;
    public Dialog downloadDialog;


    /**
     * Queries the media store for videos whose path contains parentDir anywhere, so files in
     * subfolders match as well. Display name goes to caption, path to path, duration to url, size
     * to id and resolution to thumbnail; the height and width columns are requested but not read.
     */
    public static ArrayList<PostData> findVideos(File parentDir) {
        foundVideos = new ArrayList<PostData>();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String selection = MediaStore.Video.Media.DATA + " like ? ";
        String[] selectionArgs = new String[]{"%" + parentDir + "%"};
        String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.RESOLUTION,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH};
        Cursor cursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);

        try {
            // With no rows, moveToFirst returns false and the first getString throws; the catch
            // absorbs this and the list stays empty. A null cursor also ends in the catch, and an
            // exception after some rows returns those rows unreversed.
            cursor.moveToFirst();
            do {
                PostData video = new PostData();
                video.setCaption(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
                video.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                video.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));

                video.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
                foundVideos.add(video);
            } while (cursor.moveToNext());
            // No sort order is passed, so this flips whatever order the provider returned: rows A,
            // B, C become C, B, A.
            ArrayList<PostData> reverseList = new ArrayList<>();
            // reverse
            for (int i = foundVideos.size() - 1; i > -1; i--) {
                reverseList.add(foundVideos.get(i));
            }
            foundVideos = reverseList;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, the empty cursor's throw included.
            if (cursor != null) {
                cursor.close();
            }
        }
        return foundVideos;
    }

    /**
     * Must run before setupUi and refreshVideoList, which use these static views.
     */
    public final void bindViews(View rootView) {
        searchEditText = rootView.findViewById(R.id.et_search);
        videoList = rootView.findViewById(R.id.rvFbVideo);
        noVideoLayout =  rootView.findViewById(R.id.fb_novideo);
        helpList = rootView.findViewById(R.id.rv_helps);
        downloadButton =  rootView.findViewById(R.id.rtDownload);
        downloadIcon =  rootView.findViewById(R.id.imgDown);
    }

    /*
    check the clipboard content if it is a "https://www.facebook.com/(.*)"
    link then setText to editText
     */
    public final void checkClipboard() throws Exception {
        // Only a plain-text primary clip is read, and only its first item; requireNonNull throws
        // if the description or clip is null, and onResume catches that.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            if (clipboard.hasPrimaryClip() && Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                String clipText = Objects.requireNonNull(clipboard.getPrimaryClip()).getItemAt(0).getText().toString();
                // String.matches requires the whole text to fit the pattern, so text before the
                // link makes it fail. The trimmed link is compared with the last one pasted, so
                // later resumes do not overwrite the field with the same link.
                if (clipText.matches("https://www.facebook.com/(.*)") && !this.lastClipboardText.equals(clipText.trim())) {
                    this.lastClipboardText = clipText.trim();
                    searchEditText.setText(clipText.trim());
                }
            }
        }
    }

    /**
     * Fills the help list with three fixed entries, each with a title, details text and image, in
     * that order.
     */
    public void setupHelp() {
        this.helpItems = new ArrayList<>();
        helpList.setHasFixedSize(true);
        helpList.setLayoutManager(new LinearLayoutManager(context));
        ItemInfo firstItem = new ItemInfo();
        firstItem.setDetails(getString(R.string.facebook_help_details1));
        firstItem.setImageResource(R.drawable.facebbok_help_one);
        firstItem.setTitle(getString(R.string.facebook_help1));
        this.helpItems.add(firstItem);
        ItemInfo secondItem = new ItemInfo();
        secondItem.setDetails(getString(R.string.facebook_help_details2));
        secondItem.setImageResource(R.drawable.facebbook_help_two);
        secondItem.setTitle(getString(R.string.facebook_help2));
        this.helpItems.add(secondItem);
        ItemInfo thirdItem = new ItemInfo();
        thirdItem.setDetails(getString(R.string.facebook_help_details3));
        thirdItem.setImageResource(R.drawable.facebook_help_three);
        thirdItem.setTitle(getString(R.string.facebook_help3));
        this.helpItems.add(thirdItem);
        helpAdapter = new HelpAdapter(this.helpItems);
        helpList.setAdapter(helpAdapter);
    }

    public final void setupUi() {
        setupHelp();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the active download icon; this only changes the look,
                // and the click handler validates the text itself.
                if (s.length() > 0) {
                    // Activate Download Button
                    downloadIcon.setBackgroundResource(R.drawable.background_download_btn_active);
                    downloadIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_download));
                } else {
                    // Deactivate Download Button
                    downloadIcon.setBackgroundResource(R.drawable.insata_circle);
                    downloadIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_download_thumb));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching video....");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // The dialog has no title and cannot be cancelled by back or an outside touch; it is
        // passed to each FacebookVideoDownloader.
        downloadDialog = new Dialog(requireContext());
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);

        downloadDialog.setContentView(R.layout.download_dialog);



        // The folder is a subfolder of the external storage root named by R.string.address_file;
        // the result of mkdirs is not checked, and the path is published through
        // FacebookConstants.downloadPath.
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + getResources().getString(R.string.address_file) + File.separator + "Facebook Downloader" + File.separator);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        FacebookConstants.downloadPath = downloadDir;

        // Needs downloadDir from just above, plus the context and the bound views.
        refreshVideoList();

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A Facebook link goes to download after a network check. Otherwise an empty field
                // gets an error, text containing "story" goes to the story page, and any other
                // text is ignored.
                if (searchEditText.getText().toString().matches("https://www.facebook.com/(.*)")) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity()))
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    else {
                        requestCode = 101;
                        // When interstitialAd is non-null and isLoaded() is true, the action is deferred
                        // to the setupAd listener's onAdClosed() callback instead of running here.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            new FacebookVideoDownloader(context, searchEditText.getText().toString(),downloadDialog).startDownload();
                        }
                    }
                } else {
                    if (searchEditText.getText().toString().equals("")) {
                        searchEditText.setError("Empty Value Not Allowed");
                    } else if (searchEditText.getText().toString().contains("story")) {
                        requestCode = 102;
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            FacebookTabFragment.setStoryLink(searchEditText.getText().toString());
                            FacebookMainActivity.viewPager.setCurrentItem(1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds from scratch: re-queries the folder, toggles the empty-state view, and installs a
     * new single-column GridLayoutManager and a new adapter over the fresh list. Being static, it
     * relies on context, downloadDir, videoList and noVideoLayout already being set; the adapter's
     * delete path calls it as well.
     */
    public static void refreshVideoList() {
        videos = new ArrayList<PostData>();
        videos.clear();

        // Get all Videos from Download Folder
        videos = findVideos(downloadDir);

        // Check for Empty
        if (videos.size() > 0) {
            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.GONE);
            noVideoLayout.setVisibility(View.VISIBLE);
        }

        // Set Vertical List layout
        GridLayoutManager videoManager = new GridLayoutManager(context,1);
        videoList.setLayoutManager(videoManager);
        videoList.setHasFixedSize(true);

        videoAdapter = new FacebookVideoAdapter(context, videos);
        videoList.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the interstitial and starts loading it; while setupAd has not run, interstitialAd
     * stays null and the click handler acts at once.
     */
    public final void setupAd() {

        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Any other requestCode, including the initial 0, runs nothing here.
                switch (requestCode) {
                    case 101:
                        new FacebookVideoDownloader(context, searchEditText.getText().toString(),downloadDialog).startDownload();
                        break;
                    case 102:
                        FacebookTabFragment.setStoryLink(searchEditText.getText().toString());
                        FacebookMainActivity.viewPager.setCurrentItem(1);
                        break;
                }
                // Repeats the setupAd request after every onAdClosed() callback.
                loadAd();
            }

        });
    }

    /**
     * Needs the interstitialAd from setupAd; if it is still null, the call throws
     * NullPointerException.
     */
    public final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_link, container, false);
        // context is static and used by setupUi, findVideos and the adapter, so it is set before
        // them; without ImageUtils.enabled no ad is created.
        context = getActivity();
        bindViews(rootView);
        if (ImageUtils.enabled) {
            setupAd();
        }

        setupUi();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first display the folder is queried twice, once in setupUi and again here; each
        // later resume re-reads the media store.
        refreshVideoList();

        try {
            checkClipboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
