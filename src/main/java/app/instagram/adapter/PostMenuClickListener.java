/*
 * Opens the popup menu for one grid row when its more button is tapped. The adapter, holder,
 * adapter position and file path captured at bind time are kept so PostMenuItemListener, and
 * through it DeletePostListener, can find the row's media item and post.
 */
package app.instagram.adapter;

import android.view.View;
import android.widget.PopupMenu;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

public class PostMenuClickListener implements View.OnClickListener {
    public final InstagramPostAdapter adapter;
    public final InstagramPostAdapter.PostViewHolder holder;
    /**
     * Adapter position including the header, so the media index is position - 1.
     */
    public final int position;
    public final String path;

    public PostMenuClickListener(InstagramPostAdapter adapter, InstagramPostAdapter.PostViewHolder holder, int position, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(MyApplication.getCurrentActivity(), this.holder.moreButton);
        popup.getMenuInflater().inflate(R.menu.instagram_popup_menu, popup.getMenu());
        // Called before show so the icons are set when the menu first appears.
        InstagramPostAdapter.forceShowPopupIcons(popup);
        popup.setOnMenuItemClickListener(new PostMenuItemListener(this));
        popup.show();
    }
}
