/*
 * Shows the .jpg, .jpeg and .png files of one folder on external storage in a two-column grid and
 * lets the user delete a selection of them. onCreate binds the views, then setupToolbar gives the
 * static imagePaths list a fresh instance and starts LoadImagesTask. That task fills the list on a
 * background thread and, back on the UI thread, either attaches an ImageSelectAdapter or shows the
 * empty-state layout. The selectionMode flag drives the delete menu item, and confirming a delete
 * removes the files at selectedPositions, rescans the folder and rebuilds the adapter the same
 * way.
 */
package com.lormeza.neon.photo.editor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ImageSelectAdapter;

import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityCutImage extends AppCompatActivity
				implements View.OnClickListener
{
	private Toolbar					   toolbar;
	private RecyclerView			   recyclerView;
	private ImageSelectAdapter		   adapter;
	/**
	 * 0 for normal browsing and 1 while items are being selected; only enterSelectionMode and
	 * exitSelectionMode change it, and onBackPressed reads it.
	 */
	public int						   selectionMode						= 0;
	RelativeLayout					   noImageLayout;
	/**
	 * Captured in onCreateOptionsMenu; setDeleteMenuVisible dereferences it, so selection mode can
	 * only be toggled once the menu exists.
	 */
	private MenuItem				   deleteMenuItem;
	/**
	 * Static, so it outlives this activity and is the same list the adapter receives; setupToolbar
	 * replaces it with a new list on each onCreate, and scanImageFiles and performDelete refill
	 * it.
	 */
	public static ArrayList<String>	   imagePaths;
	/**
	 * Static indexes into imagePaths; cleared after a delete and when back is pressed in selection
	 * mode.
	 */
	public static ArrayList<Integer>   selectedPositions						= new ArrayList();

	/**
	 * Blocks the screen with a non-cancelable progress dialog, scans the folder off the UI thread,
	 * then builds the grid once the scan is done.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog	progressDialog;
		
		@SuppressLint("InlinedApi")
		protected void onPreExecute() {
			this.progressDialog = new ProgressDialog(ActivityCutImage.this);
			this.progressDialog.setTitle("Please wait");
			this.progressDialog.setMessage("Preparing for Images");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		public Void doInBackground(Void... param) {
			// Only the list is touched here; every view change waits for onPostExecute on the UI
			// thread.
			ActivityCutImage.this.scanImageFiles();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.cancel();
			}
			ActivityCutImage.this.adapter = new ImageSelectAdapter(
							ActivityCutImage.this, imagePaths);
			GridLayoutManager manager = new GridLayoutManager(ActivityCutImage.this,
							2);
			ActivityCutImage.this.recyclerView.setLayoutManager(manager);
			ActivityCutImage.this.recyclerView
							.setItemAnimator(new DefaultItemAnimator());
			ActivityCutImage.this.recyclerView.setVisibility(View.VISIBLE);
			
			// With no images the grid is hidden and the no-image layout is shown; the adapter
			// built above is then never attached, so the grid stays empty.
			if (imagePaths.size() == 0
							&& ActivityCutImage.this.noImageLayout
											.getVisibility() == View.GONE)
			{
				ActivityCutImage.this.noImageLayout.setVisibility(View.VISIBLE);
				ActivityCutImage.this.recyclerView.setVisibility(View.GONE);
			}
			
			// With at least one image the empty-state layout is hidden again and the adapter is
			// attached; performDelete repeats the same two checks.
			if (imagePaths.size() > 0) {
				if (ActivityCutImage.this.noImageLayout.getVisibility() == View.VISIBLE) {
					ActivityCutImage.this.noImageLayout.setVisibility(View.GONE);
				}
				ActivityCutImage.this.recyclerView
								.setAdapter(ActivityCutImage.this.adapter);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Must run before setupToolbar and initListeners, which use all three fields.
	 */
	private void bindViews() {
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		this.toolbar = (Toolbar) findViewById(R.id.tbCutImage);
		this.noImageLayout = (RelativeLayout) findViewById(R.id.rlNoImage);
	}
	
	/**
	 * 0 hides the delete item and any other value shows it.
	 */
	private void setDeleteMenuVisible(int visible) {
		if (visible == 0) {
			this.deleteMenuItem.setVisible(false);
		} else {
			this.deleteMenuItem.setVisible(true);
		}
	}
	
	private void initListeners() {
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				ActivityCutImage.this.onBackPressed();
			}
		});
		// The empty-state layout is the only view routed to this activity's onClick.
		this.noImageLayout.setOnClickListener(this);
	}
	
	/**
	 * Replaces the contents of imagePaths, so a second scan on the same list (a second task after a
	 * rotation) does not list every image twice. If the folder is missing or unreadable, listFiles
	 * returns null and the list is left as it was. The extension check is case-sensitive, so
	 * "a.JPG" is skipped.
	 */
	private void scanImageFiles() {
		// The two resource strings are joined with no separator between them, so any slash between
		// the app folder and the cut-image folder has to come from the resources themselves.
		File folder = new File(
						Environment.getExternalStorageDirectory() + "/"
										+ getResources().getString(R.string.folder_name)
										+ getResources().getString(
														R.string.address_file_cut));
		File[] files = folder.listFiles();
		if (files != null) {
			ArrayList<String> found = new ArrayList<String>();
			for (File file : files) {
				if (file.isFile()
								&& (file.getName().endsWith(".jpg")
												|| file.getName().endsWith(".jpeg") || file.getName()
												.endsWith(".png")))
				{
					found.add(file.getAbsolutePath());
				}
			}
			// newest files first
			Collections.reverse(found);
			imagePaths.clear();
			imagePaths.addAll(found);
		}
	}
	
	/**
	 * Besides styling the toolbar, this starts the first scan, so the task always works on the
	 * list created here.
	 */
	private void setupToolbar() {
		this.toolbar.setTitle("Cut Image");
		this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
		for (int i = 0; i < this.toolbar.getChildCount(); i++) {
			View view = this.toolbar.getChildAt(i);
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
			}
		}
		setSupportActionBar(this.toolbar);
		// A new list per onCreate, so an adapter built for an earlier instance keeps its own list.
		imagePaths = new ArrayList();
		imagePaths.clear();
		new LoadImagesTask().execute();
	}
	
	/**
	 * Only the move from 0 to 1 shows the delete item; calling it again while already selecting
	 * changes nothing.
	 */
	public void enterSelectionMode(int position) {
		if (this.selectionMode != 1) {
			this.selectionMode = 1;
			setDeleteMenuVisible(1);
		}
	}

	/**
	 * Only called when ImageUtils.enabled is set; the layout must contain an AdView with this id.
	 */
	private void loadAd(){
		AdView adView= (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);


	}
	/**
	 * Runs on the UI thread after the user confirms. It deletes each selected file that still
	 * exists and clears the selection. It then rescans the folder so imagePaths matches what is
	 * left on disk, builds a new adapter over that list, reapplies the empty or non-empty view
	 * switch and leaves selection mode.
	 */
	private void performDelete() {
		for (int i = 0; i < selectedPositions.size(); i++) {
			// Each position indexes imagePaths as it stood when it was selected.
			File deleteFile = new File(imagePaths
							.get(selectedPositions.get(i).intValue()));
			if (deleteFile.exists()) {
				deleteFile.delete();
				imagePaths.remove(selectedPositions.get(i));
			}
		}
		selectedPositions.clear();
		// rebuild the list from the files left on disk
		imagePaths.clear();
		// Called directly here, unlike the first scan, so this file listing runs on the UI thread.
		scanImageFiles();
		this.adapter = null;
		this.adapter = new ImageSelectAdapter(this, imagePaths);
		this.recyclerView.setVisibility(View.VISIBLE);
		if (imagePaths.size() == 0
						&& this.noImageLayout.getVisibility() == View.GONE)
		{
			this.noImageLayout.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
		}
		if (imagePaths.size() > 0) {
			if (this.noImageLayout.getVisibility() == View.VISIBLE) {
				this.noImageLayout.setVisibility(View.GONE);
			}
			this.recyclerView.setAdapter(this.adapter);
		}
		exitSelectionMode();
	}
	
	public void exitSelectionMode() {
		this.selectionMode = 0;
		setDeleteMenuVisible(0);
	}
	
	/**
	 * Nothing is deleted unless the user taps Yes, which calls performDelete; No only dismisses
	 * the dialog.
	 */
	private void confirmDelete() {
		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(this,R.style.AppAlertDialog);

		alertDialogBuilder.setTitle("Delete");
		alertDialogBuilder.setMessage("Are you sure you want to Delete?");
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				performDelete();
			}
		});
		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	
	/**
	 * Back always finishes the activity; in selection mode it first drops the selection and hides
	 * the delete item, since selectedPositions is static and would otherwise carry over.
	 */
	public void onBackPressed() {
		if (this.selectionMode == 1) {
			selectedPositions.clear();
			exitSelectionMode();
		}
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlNoImage:
			Toast.makeText(getApplicationContext(), "No Image Created", Toast.LENGTH_SHORT).show();
			return;
		default:
			return;
		}
	}
	
	/**
	 * The content view must exist before bindViews, and bindViews must fill the fields that
	 * setupToolbar and its load task use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creation);
		if (ImageUtils.enabled) {
			loadAd();
		}
		bindViews();
		setupToolbar();
		initListeners();
	}

	/**
	 * Remembers the delete item so selection mode can show or hide it later.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multi_select_option, menu);
		this.deleteMenuItem = menu.findItem(R.id.action_Detele);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_Detele) {
			confirmDelete();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onStop() {
		super.onStop();
	}
}
