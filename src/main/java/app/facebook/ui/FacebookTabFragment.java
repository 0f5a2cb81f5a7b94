/*
 * storyLink and current are static so a link from another tab can reach the page. setStoryLink
 * stores the link and reloads straight away only while a view exists; otherwise onCreateView loads
 * it when the page is built. onDestroyView clears current only if it still points to this
 * instance, so a newer fragment's registration survives.
 */
package app.facebook.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lormeza.neon.photo.editor.R;

/**
 * Page 1 ("Facebook") of FacebookMainActivity: a web page where the user can log in and open
 * private posts and stories. A link handed over by setStoryLink is opened here.
 */
public class FacebookTabFragment extends Fragment {
    public static final String HOME_URL = "https://www.facebook.com/";

    /**
     * The link to open; null shows the Facebook home page.
     */
    public static String storyLink;
    public static FacebookTabFragment current;
    public WebView webView;

    public static void setStoryLink(String link) {
        storyLink = link;
        if (current != null && current.webView != null) {
            current.loadPage();
        }
    }

    public final void loadPage() {
        // The link is trimmed before loading. A null, empty or whitespace-only link falls back to
        // HOME_URL.
        webView.loadUrl(storyLink != null && !storyLink.trim().equals("") ? storyLink.trim() : HOME_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebook_tab, container, false);
        webView = rootView.findViewById(R.id.fbWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // This is registered before the first load, so any link handed over from now on reloads
        // this page.
        current = this;
        loadPage();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (current == this) {
            // This field is cleared as well, so setStoryLink skips the reload while the fragment
            // has no view.
            current = null;
        }
        webView = null;
    }
}
