/*
 * Fetches a web page, takes the video address and title from its og:video:url and og:title meta
 * tags, and downloads that video with PRDownloader into FacebookConstants.downloadPath.
 * startDownload runs VideoFetchTask, whose background step reads the page through openPage and
 * parses the matching line with readMetaContent and indexOfNth. onPostExecute then either moves
 * the user to the pager's second item when no address was found, or starts the download and drives
 * the progress bar inside the dialog passed to the constructor. onPreExecute creates the progress
 * dialog, and onPostExecute or onCancelled dismisses it, so those callbacks rely on that order.
 */
package app.facebook.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.facebook.ui.FacebookConstants;
import app.facebook.ui.FacebookFragment;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.facebook.activity.FacebookMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FacebookVideoDownloader {
    /**
     * Page address given to the constructor; startDownload passes it through normalizeUrl before
     * fetching.
     */
    public String url;
    /**
     * Written by the background step from the og:title tag when the matching line contains one;
     * otherwise it stays null.
     */
    public String videoTitle;
    /**
     * Created anew in onPreExecute on each run and dismissed in onPostExecute or onCancelled.
     */
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * Holds the donut_progress bar; it is shown when the download starts or reports progress and
     * cancelled when the download completes or fails.
     */
    public Dialog dialog;

    /**
     * The dialog must contain a ProgressBar with the id donut_progress, which onPostExecute looks
     * up.
     */
    public FacebookVideoDownloader(Context context, String url, Dialog downloadDialog) {
        this.context = context;
        this.url = url;
        dialog = downloadDialog;
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    public void startDownload() {
        new VideoFetchTask().execute(normalizeUrl(url));
    }

    /**
     * Returns its argument unchanged, so the page is fetched at exactly the given address.
     */
    public String normalizeUrl(String url) {
        return url;
    }

    /**
     * Inner, non-static task, so its callbacks can reach the outer context, dialogs and url; the
     * annotation silences the lint warning about the task holding the outer instance.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoFetchTask extends AsyncTask<String, String, String> {
        public VideoFetchTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fatching Video");
            // Not cancelable, so the user can't dismiss it while the page is being read.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Reads the page line by line and stops at the first line containing og:video:url. It
         * returns "No URL" when no line matches; an IOException cancels the task, so onCancelled
         * reports it.
         */
        public String doInBackground(String... urls) {
            String returnString = "No URL";
            // Closing the reader releases the page's connection.
            try (BufferedReader reader = openPage(urls[0])) {
                String videoUrl;
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else if (line.contains("og:video:url")) {
                        // Cuts the line at the video tag so later searches start there; a title is
                        // picked up only if its tag comes after the video tag on the same line.
                        returnString = line.substring(line.indexOf("og:video:url"));
                        if (returnString.contains("og:title")) {
                            videoTitle = readMetaContent(returnString, "og:title");
                        }
                        videoUrl = readMetaContent(returnString, "og:video:url");
                        if (!videoUrl.contains("https")) {
                            videoUrl = videoUrl.replace("http", "https");
                        }
                        returnString = videoUrl;
                        // Only the first matching line is used; the rest of the page is not read.
                        break;
                    }
                }
            } catch (IOException e) {
                // With false the running thread is not interrupted, and the value returned below
                // is never delivered to onPostExecute.
                cancel(false);
            }
            return returnString;
        }

        public void onPostExecute(final String s) {
            // Guards the dismiss in case the dialog is no longer showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The "No URL" marker means no line held the video tag, which the message treats as a
            // private post.
            if (s.contains("No URL")) {
                Toast.makeText(context, "Private Post Please Login First..", Toast.LENGTH_SHORT).show();

                // Hands the text from FacebookFragment's search field to
                // FacebookConstants.saveSearchText, then moves FacebookMainActivity's pager to the
                // item at index 1.
                FacebookConstants.saveSearchText(FacebookFragment.searchEditText.getText().toString());

                FacebookMainActivity.viewPager.setCurrentItem(1);


            } else {
                // The pattern gives eight date digits, an underscore and six time digits, so file
                // names sort by the time the download started.
                final String videoName = "Facebook_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";

                ProgressBar progressBar = dialog.findViewById(R.id.donut_progress);
                // build() only prepares the request; the listeners are attached before start() so
                // that no callback is missed.
                DownloadRequest downloadRequest = PRDownloader.download(s, String.valueOf(FacebookConstants.downloadPath), videoName).build();
                downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        dialog.show();
                    }
                });
                downloadRequest.setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        dialog.show();
                        // Whole-number percent: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, and
                        // multiplying before dividing keeps integer division from rounding every
                        // partial value down to 0.
                        long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
                        progressBar.setProgress((int) progressPercent);
                    }
                });
                downloadRequest.start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Same folder and name the request was built with, so this is the path of
                        // the saved file.
                        String path = FacebookConstants.downloadPath + File.separator + videoName;

                        // Registers the new file with the media scanner; MediaScanHelper connects
                        // in its constructor, so no further call is needed.
                        new MediaScanHelper(context, new File(path));

                        // The UI reset runs 1000 ms later on the Looper of the thread that creates
                        // this Handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FacebookFragment.searchEditText.setText("");

                                Toast.makeText(context, "Download Sucesss", Toast.LENGTH_SHORT).show();

                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                                // Replaces the clipboard with an empty plain-text clip, clearing
                                // whatever was copied before.
                                ClipData clip = ClipData.newPlainText("", "");
                                clipboard.setPrimaryClip(clip);

                                // Refreshes FacebookFragment's adapter and video list so the new
                                // file appears.
                                FacebookFragment.videoAdapter.refresh();
                                FacebookFragment.refreshVideoList();
                                dialog.cancel();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(Error error) {
                        Toast.makeText(context, context.getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });


            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Dismisses the dialog that onPreExecute showed, because onPostExecute is skipped
            // after cancel.
            progressDialog.dismiss();
            Toast.makeText(context, "Video Can't be downloaded! Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    // Opens the page at url with a plain GET (no user agent or cookies), to be read line by line.
    public static BufferedReader openPage(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.connect();
        try {
            return new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        } catch (IOException e) {
            // An HTTP error reply throws here, with no reader whose close would release the connection.
            urlConnection.disconnect();
            throw e;
        }
    }

    // The content of the meta tag at the first property on line: the text between the 2nd and 3rd
    // quote after it, as in og:video:url" content="<value>". Every "amp;" is removed so that
    // HTML-escaped "&amp;" separators become a plain "&".
    public static String readMetaContent(String line, String property) {
        // The property must occur in the line: otherwise indexOf returns -1 and substring(-1)
        // throws StringIndexOutOfBoundsException.
        String tag = line.substring(line.indexOf(property));
        // For og:video:url" content="V", the quote at index 12 is the first, the second is at 22
        // just before V and the third just after it, so the result is V.
        return tag.substring(indexOfNth(tag, "\"", 1) + 1, indexOfNth(tag, "\"", 2)).replace("amp;", "");
    }

    // Index of the (n + 1)-th occurrence of value in text, or -1 if there is none.
    public static int indexOfNth(String text, String value, int n) {
        // For example, indexOfNth("a\"b\"c", "\"", 1) returns 3, while n = 0 gives the first match
        // at 1.
        int pos = -1;
        do {
            // Each pass searches from just past the previous match, and the initial -1 makes the
            // first search start at index 0.
            pos = text.indexOf(value, pos + 1);
            // n counts the matches still to skip; once it reaches 0 the current match is returned,
            // and if the text runs out first pos becomes -1 and the loop ends.
            if (n <= 0) {
                break;
            }
            n--;
        }
        while (pos != -1);
        return pos;
    }

}
