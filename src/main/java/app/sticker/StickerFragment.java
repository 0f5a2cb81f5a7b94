/*
 * Shows one category of asset stickers in a grid and hands a tapped sticker's asset path to the
 * host activity. onCreateView reads the "cataName" argument and maps it to an assets folder.
 * loadStickers then lists that folder, builds the grid adapter and takes the activity as the
 * StickerPickListener, so the host activity must implement that interface. Taps index stickerPaths
 * by grid position, so the adapter's order has to match that array. Tearing down the view or the
 * fragment clears Glide's caches and drops the held references.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;

import java.io.IOException;

import app.sticker.adapter.StickerGridAdapter;

public class StickerFragment extends Fragment {
    public GridView gridView;
    public StickerGridAdapter stickerAdapter;
    public String colorType;
    public StickerPickListener pickListener;
    /**
     * Holds folder-relative paths of the form folder + "/" + file name once loadStickers lists a
     * folder. It stays null if listing fails.
     */
    public String[] stickerPaths = null;
    public boolean reloadPending = false;


    /**
     * @param folderName a mappa neve a assets mappa
     */
    public void loadStickers(String folderName) {
        // Cleared first, so a failed listing leaves null rather than the previous category's
        // paths.
        stickerPaths = null;
        try {
            stickerPaths = getActivity().getAssets().list(folderName);

            // prepend the folder name to each file name to get its relative path
            for (int i = 0; i < stickerPaths.length; i++) {
                // AssetManager.list returns bare file names. Prefixing the folder turns each one
                // into a path that can be opened from the assets root.
                stickerPaths[i] = folderName + "/" + stickerPaths[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // create and assign adapter to the GridView
        stickerAdapter = new StickerGridAdapter(getActivity(), stickerPaths);
        // Throws ClassCastException unless the host activity implements StickerPickListener. This
        // cast sets the target of every tap.
        pickListener = (StickerPickListener) getActivity();
        // Needs gridView to be assigned, which is why onCreateView calls loadStickers only after
        // finding the grid.
        gridView.setAdapter(stickerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.item_frag, container, false);

        gridView = view.findViewById(R.id.grid);

        getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();

        // Requires an arguments bundle carrying "cataName". A missing bundle fails here, and a
        // missing key makes the first equals call below throw NullPointerException.
        String category = this.getArguments().getString("cataName");
        Log.i("TAGCAT", "Cate Name :: " + category);

        // A name that matches none of these loads nothing, leaving the grid without an adapter and
        // colorType null. Every matched name sets "colored".
        if (category.equals("Bubble")) {
            loadStickers("bubble_sticker");
            colorType = "colored";
        } else if (category.equals("Love")) {
            loadStickers("love_sticker");
            colorType = "colored";
        } else if (category.equals("Emoji")) {
            loadStickers("emoji_sticker");
            colorType = "colored";
        } else if (category.equals("Fashion")) {
            loadStickers("fashion_sticker");
            colorType = "colored";
        } else if (category.equals("Flower")) {
            loadStickers("flower_sticker");
            colorType = "colored";
        } else if (category.equals("Masq")) {
            loadStickers("masq_sticker");
            colorType = "colored";
        } else if (category.equals("Crown")) {
            loadStickers("crown_sticker");
            colorType = "colored";
        } else if (category.equals("Rainbow")) {
            loadStickers("rainbow_sticker");
            colorType = "colored";
        } else if (category.equals("Label")) {
            loadStickers("label_sticker");
            colorType = "colored";
        } else if (category.equals("Black & White")) {
            loadStickers("black_sticker");
            colorType = "colored";
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // All three branches make the same call. Every position therefore reports
                // stickerPaths[position], the colour type and an empty path.
                if (position > 7 && position < 12) {
                    pickListener.onStickerPicked(stickerPaths[position], colorType, "");
                } else if (position <= 11) {
                    pickListener.onStickerPicked(stickerPaths[position], colorType, "");
                } else {
                    pickListener.onStickerPicked(stickerPaths[position], colorType, "");
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Glide's disk cache is cleared on a new thread, because Glide requires that call off the
        // main thread. clearMemory runs here on the calling thread, as Glide expects the main
        // thread for it. Any exception or OutOfMemoryError is logged and swallowed, so teardown
        // continues.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();

            gridView = null;
            stickerAdapter = null;
            pickListener = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls only request a collection; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // The fragment's view is destroyed before the fragment itself, so this runs ahead of
        // onDestroy and the same cleanup happens twice on removal. If the view is created again,
        // onCreateView and loadStickers reassign all three fields.
        super.onDestroyView();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();

            gridView = null;
            stickerAdapter = null;
            pickListener = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onResume() {
        super.onResume();

        // This only clears the flag; no reload happens here.
        if (reloadPending == true) {
            reloadPending = false;
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
}
