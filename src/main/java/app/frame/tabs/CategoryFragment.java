/*
 * newInstance stores the folder and title as arguments, which survive the fragment being rebuilt,
 * and onCreate reads them back. onCreateView only sets up the grid and the empty view. The scan
 * happens in onResume through loadImages, which builds a fresh CategoryAdapter with the title and
 * the empty view and then sets the empty view's visibility. onCreateView must have run before
 * loadImages, because loadImages uses recyclerView and emptyView.
 */
package app.frame.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryAdapter;

import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One tab of My Creation: a two-column grid of the .jpg/.jpeg/.png images in one folder, in
 * reverse name order (the saved names carry a timestamp, so newest first), with an empty view when
 * there are none. The list is reread on every resume, so deletions made in the viewer show up.
 */
public class CategoryFragment extends Fragment {

    public static final String ARG_FOLDER = "folder_path";
    public static final String ARG_TITLE = "title";

    public String folderPath;
    public String title;
    public RecyclerView recyclerView;
    public RelativeLayout emptyView;
    public ArrayList<String> paths = new ArrayList<>();

    /**
     * The system rebuilds fragments through this no-argument constructor, so the values must come
     * from the arguments and not from constructor parameters.
     */
    public CategoryFragment() {
    }

    public static Fragment newInstance(String folderPath, String title) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER, folderPath);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When the arguments are missing, folderPath stays null and loadImages shows the empty
            // view.
            folderPath = getArguments().getString(ARG_FOLDER);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_creation_category, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvCreations);
        emptyView = (RelativeLayout) view.findViewById(R.id.rlNoImage);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadImages();
    }

    public void loadImages() {
        // A new list is made on each call, so the old adapter's list is not changed under it.
        paths = new ArrayList<>();
        // listFiles returns null for a folder that is missing or cannot be read, and that case
        // also ends with an empty list.
        File[] files = folderPath == null ? null : new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // endsWith is case-sensitive, so a name such as photo.JPG is skipped.
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
            // The paths are sorted as whole strings, but they share the folder prefix, so only the
            // names decide the order. For example, a_1.jpg, a_3.jpg and a_2.jpg become a_3, a_2,
            // a_1 after the reverse.
            Collections.sort(paths);
            Collections.reverse(paths);
        }
        // A new adapter is built on every load instead of notifying the old one.
        recyclerView.setAdapter(new CategoryAdapter(getContext(), paths, title, emptyView));
        emptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
