/*
 * Static helpers for a photo editor: dp, sp and pixel conversion, bitmap sizing and EXIF-based
 * rotation, typeface loading from assets, view visibility toggles, PNG export into per-feature
 * folders under external storage, and zip extraction into a directory. Public static fields carry
 * editing state (bitmaps, paths, counters, flags) that any caller can read or overwrite, with no
 * synchronization; the static initializer sets the directory fields once at class load. The three
 * save methods share one flow: create the folder, name the file by timestamp, compress to PNG,
 * then register the path with MediaStore. A nested item decoration spaces a two-column
 * RecyclerView grid.
 */
package app.photo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageUtils {

    /**
     * The fields below are plain public static data, so their values live as long as the process
     * and are shared by every piece of code that touches this class.
     */
    public static String imageUri;
    public static String imagePath;
    public static String savedImagePath;
    public static String shareImagePath;
    public static String tempImagePath;
    public static Bitmap originalBitmap;
    public static Bitmap editedBitmap;
    public static Bitmap maskBitmap;
    public static String categoryName;
    public static String selectedCategory;
    public static boolean fromCamera;
    public static String selectedItemName;
    public static int selectedPosition;
    public static Bitmap backgroundBitmap;
    public static String backgroundPath;
    public static String overlayPath;
    public static String framePath;
    public static String stickerPath;
    public static Boolean isFirstTime;
    public static int effectCount;
    public static int backgroundCount;
    public static int frameCount;
    public static int currentIndex;
    public static File storageDir;
    public static File appDir;
    public static final File syleViaDir;
    public static final File dripArtDir;
    public static final File eldeRoDir;
    public static Bitmap resultBitmap;
    public static boolean isSaved;
    /**
     * Downloaded theme zips are kept in tempZipDir/<name>/<name>.zip.
     */
    public static File tempZipDir;
    public static boolean isDownloaded;
    /**
     * The ads switch: when set, banners and interstitials are requested.
     */
    public static boolean enabled = true;
    /**
     * This app's Application_Id on the theme/frame server.
     */
    public static int appId = 1;
    /**
     * Paths of the four layers (Bg.png, Neon.png, Cut.png, Zmask.png) of the chosen theme.
     */
    public static String bgLayerPath;
    public static String neonLayerPath;
    public static String cutLayerPath;
    public static String maskLayerPath;
    /**
     * The four layer paths as the drip editor found them when it last opened.
     */
    public static String initialBgLayerPath;
    public static String initialCutLayerPath;
    public static String initialMaskLayerPath;
    public static String initialNeonLayerPath;
    public static int orientation;
    public static int mode;
    public static Bitmap background;
    public static Bitmap overlay;
    public static Bitmap cachedBitmap;
    public static Bitmap thumbnail;
    public static Bitmap preview;
    public static String photoPath;
    public static String outputPath;
    public static String frameUrl;
    public static boolean busy;
    public static boolean ready;
    public static boolean processing;

    static {
        String storagePath = Environment.getExternalStorageDirectory() + "/";
        isFirstTime = Boolean.TRUE;
        effectCount = 64;
        backgroundCount = 109;
        frameCount = 62;
        currentIndex = 0;
        // Every directory field descends from the external storage root; the three final
        // subfolders can only be assigned here, while storageDir, appDir and tempZipDir remain
        // reassignable.
        storageDir = new File(Environment.getExternalStorageDirectory().toString());
        appDir = new File(storageDir, AppConfig.appFolderName);
        syleViaDir = new File(appDir, "DP_Maker");
        dripArtDir = new File(appDir, "DripArt");
        eldeRoDir = new File(appDir, "Bg_Changer");
        resultBitmap = null;
        isSaved = false;
        tempZipDir = new File(appDir, ".tempZIP");
        isDownloaded = false;
    }
	
    /**
     * Rounds to nearest by adding 0.5 before truncation: at density 2.625, 10 dip gives 26.25 +
     * 0.5 = 26.75, which becomes 26; a null context returns 0 instead of throwing.
     */
    public static int dipToPixels(Context context, float dipValue) {
        if (context == null) {
            return 0; }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(dipValue * metrics.density + 0.5f);
    }

    /**
     * Same rounding as dipToPixels, but it takes an int and has no null check on the context.
     */
    public static int dipIntToPixels(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(dipValue * metrics.density + 0.5f);
    }
    
    /**
     * True only when an active network exists and reports itself connected; this says nothing
     * about whether any particular server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    @SuppressWarnings("unused")
	public static Bitmap scaleIfLarge(Bitmap image) {
        
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	
    	int size = getBitmapByteSize(image);
    	
    	// Only bitmaps over 10,000,000 bytes are changed: a 2000x1500 ARGB_8888 bitmap (12,000,000
    	// bytes) comes back as a new 1000x750 bitmap scaled without filtering, while smaller
    	// bitmaps are returned as the same object.
    	if (size > 10000000)
    	{
    		image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
    		image = Bitmap.createScaledBitmap(image, image.getWidth()/2, image.getHeight()/2, false);
    	}
    	else if (size > 5000000)
    	{
    		if(image.getHeight() > 3000)
    			image.getWidth();

    	}
    	else
    	{
    		if(image.getHeight() > 3000)
    			image.getWidth();

    	}


        
		return image;
	}

	/**
	 * Picks whichever byte-count API the running SDK offers; from KitKat on,
	 * getAllocationByteCount reports the backing allocation, which can exceed width times height
	 * times bytes per pixel when a bitmap's memory was reused for a smaller image.
	 */
	@SuppressLint("NewApi")
	public static int getBitmapByteSize(Bitmap image) {

		int size = 0;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			size = image.getRowBytes() * image.getHeight(); 
		else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			size = image.getByteCount();
		else
			size = image.getAllocationByteCount(); 
		
		return size;
	}
    
	/**
	 * Copies in 1024-byte chunks until read returns -1, and leaves both streams open, so the
	 * caller owns flushing and closing them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

	/**
	 * Uses scaledDensity, so the result follows the user's font size setting: at scaledDensity
	 * 3.0, 14 sp gives 42 + 0.5 = 42.5, which becomes 42.
	 */
	public static int spToPx(Context context, int sp) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (sp * metrics.scaledDensity + 0.5f);

	}
	
	/**
	 * Reads the density from the system resources instead of the passed context and truncates
	 * without rounding: at density 2.625, 10 dp gives 26.25, which becomes 26.
	 */
	public static int dpToPxSystem(Context context, int dp) {

		Resources resources = context.getResources();
		
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		
		return (int) (dp * metrics.density);

	}
	
	/**
	 * 
	 * @param context
	 * @return width of screen in pixels.
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context)
	{
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm != null ? wm.getDefaultDisplay() : null;
		Point size = new Point();        
		// getSize is tried first; where the platform lacks it, the NoSuchMethodError is caught and
		// the deprecated width and height getters fill the point instead. Only the x value is
		// returned.
		try {
		    display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
		    size.x = display.getWidth();
		    size.y = display.getHeight();
		}
		
		return size.x;
	}
	
    public static String saveEldeRoPhoto(Activity activity, Bitmap innerFinalBitmap)
    {
            OutputStream fOut = null;

            File root;
            // The target folder comes from the string resources folder_name and
            // folder_name_bg_changer, not from the eldeRoDir field, so changing one does not move
            // the other.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.folder_name));
        	root = new File(dir.getPath() + "/" + activity.getString(R.string.folder_name_bg_changer));

            root.mkdirs();

    		Calendar now = Calendar.getInstance();
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale
    				.getDefault());

    		String date = formatter.format(now.getTime());

            File sddir = root;
            
            // The name has a timestamp with one-second resolution, so two saves in the same second
            // produce the same name; the earlier file is then deleted, a toast is shown and the
            // new image is written in its place.
            String fname = "DpPhoto"+"-"+ date +".png";
            File file = new File (sddir, fname);

            if(file.exists())
            {
            	file.delete();
            	Toast.makeText(activity, "Already Save", Toast.LENGTH_SHORT).show();
            }
            boolean written = false;
            try {
            	fOut = new FileOutputStream(file);
            	// The quality argument is ignored for PNG, which is lossless; compress returning
            	// false means the bitmap could not be encoded.
            	written = innerFinalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            	fOut.flush();
            	fOut.close();
            	
                ContentValues values = new ContentValues();
                // Registers the file path and MIME type with MediaStore so that galleries can list
                // the file; the insert runs only after the stream has been flushed and closed.
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

            } catch (Exception e) {
            	e.printStackTrace();
            }
            // A write that failed gives null; a failed media store registration after a complete
            // write still gives the path.
            return written ? file.getAbsolutePath() : null;
    }
    
   public static String saveSyleViaPhoto(Activity activity, Bitmap innerFinalBitmap)
    {
            OutputStream fOut = null;

            File root;
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.folder_name));

        	// Same steps as saveEldeRoPhoto, writing into the folder_name_dp_maker subfolder and
        	// returning the path only when compress succeeded.
        	root = new File(dir.getPath() + "/" + activity.getString(R.string.folder_name_dp_maker));

            root.mkdirs();

    		Calendar now = Calendar.getInstance();
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale
    				.getDefault());

    		String date = formatter.format(now.getTime());

            File sddir = root;
            
            String fname = "DpPhoto"+"-"+ date +".png";
            File file = new File (sddir, fname);

            if(file.exists())
            {
            	file.delete();
            	Toast.makeText(activity, "Already Save", Toast.LENGTH_SHORT).show();
            }
            boolean written = false;
            try {
            	fOut = new FileOutputStream(file);
            	written = innerFinalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            	fOut.flush();
            	fOut.close();
            	
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

            } catch (Exception e) {
            	e.printStackTrace();
            }
            return written ? file.getAbsolutePath() : null;
    }
    
    public static String saveDripMakerPhoto(Activity activity, Bitmap innerFinalBitmap)
    {
            OutputStream fOut = null;

            File root;
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.folder_name));

        	// Same steps again, using the folder_name_drip_maker subfolder.
        	root = new File(dir.getPath() + "/" + activity.getString(R.string.folder_name_drip_maker));

            root.mkdirs();

    		Calendar now = Calendar.getInstance();
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale
    				.getDefault());

    		String date = formatter.format(now.getTime());

            File sddir = root;
            
            String fname = "DpPhoto"+"-"+ date +".png";
            File file = new File (sddir, fname);

            if(file.exists())
            {
            	file.delete();
            	Toast.makeText(activity, "Already Save", Toast.LENGTH_SHORT).show();
            }
            boolean written = false;
            try {
            	fOut = new FileOutputStream(file);
            	written = innerFinalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            	fOut.flush();
            	fOut.close();
            	
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getPath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

            } catch (Exception e) {
            	e.printStackTrace();
            }
            return written ? file.getAbsolutePath() : null;
    }

	/**
	 * Each call builds a new Typeface from the asset; nothing here caches it.
	 */
	public static Typeface loadArialTypeface(Context context) {
		AssetManager am = context.getAssets();
		return Typeface.createFromAsset(am, "font/arial.ttf");
	}	
	
	/**
	 * The app's default typeface, which delegates to the arial asset.
	 */
	public static Typeface getTypeface(Context context) {
		return loadArialTypeface(context);
	}

	public static Typeface loadTungaTypeface(Context context) {
		AssetManager am = context.getAssets();
		return Typeface.createFromAsset(am, "font/tungab.ttf");
	}
	
	public static Typeface loadOpenSansTypeface(Context context) {
		AssetManager am = context.getAssets();
		return Typeface.createFromAsset(am, "font/OpenSans-Regular.ttf");
	}
	
    /**
     * Filtering is on. For 90 or 270 degrees the new bitmap has its width and height swapped, so
     * 400x300 becomes 300x400; positive angles turn clockwise on screen.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
          Matrix matrix = new Matrix();
          matrix.postRotate(angle);
          return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    
    public static Bitmap rotateBitmapByExif(Bitmap source, String path) {
        
        ExifInterface ei = null;
		try {
			ei = new ExifInterface(new File(path).getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unreadable EXIF data: leave the bitmap as it is
		if (ei == null)
			return source;
		// A missing tag reads as ORIENTATION_UNDEFINED; that value, normal orientation, and the
		// mirrored or transposed orientations all fall to the default branch and return the source
		// unchanged.
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        float degree = 0.0f;
 
        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            degree = 90f;
	            break;
	 
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            degree = 180f;
	            break;
	 
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            degree = 270f;
	            break;
	
	        default:
	            return source;
        }
 
        return rotateBitmap(source, degree);
    }
    
   public static void showViews(View... views)
    {
    	for(int i=0;i<views.length;i++)
    	{
    		// Only GONE views become VISIBLE; INVISIBLE views are left as they are.
    		if(views[i].getVisibility() == View.GONE)
        		views[i].setVisibility(View.VISIBLE);
    	}
    }
    
    public static void hideViews(View... views)
    {
    	for(int i = 0; i < views.length; i++)
    	{
    		// Only VISIBLE views are set to GONE; INVISIBLE views keep their state.
    		if(views[i].getVisibility() == View.VISIBLE)
    			views[i].setVisibility(View.GONE);
    	}
    }
    
    public static void hideWithAnimation(Context context, View view, int visibility, long duration)
    {
    	Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.disappear);
    	// The passed duration replaces whatever duration the disappear resource declares, and the
    	// visibility change is applied at once, right after the animation is attached.
    	fadeOut.setDuration(duration);
    	view.setAnimation(fadeOut);
    	view.setVisibility(visibility);
    }

    /**
     * Extracts every entry under extractTo and throws IOException before writing anything for an
     * entry that would land outside it, or when the file holds no entry, as a file that is no zip.
     */
    public static void unzip(File zip, File extractTo) throws IOException {
    	ZipInputStream inputZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
    	try {
    		ZipEntry zipEntry = null;
    		byte[] buffer = new byte[8192];
    		int read;
    		// Canonical paths resolve .. segments and symbolic links, so the prefix test below
    		// compares real locations.
    		String targetPath = extractTo.getCanonicalPath();
    		boolean anyEntry = false;
    		while ((zipEntry = inputZip.getNextEntry()) != null) {
    			anyEntry = true;
    			File file = new File(extractTo, zipEntry.getName());
    			// Reject entries that would resolve outside the target directory
    			String entryPath = file.getCanonicalPath();
    			// The separator is appended so that a sibling such as /a/out2 does not count as
    			// inside /a/out; an entry named ../x.png under /a/out resolves to /a/x.png and is
    			// rejected.
    			if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator))
    				throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
    			// A file entry can come before any directory entry for its parent, so the parent
    			// directory is created on demand.
    			File dir = zipEntry.isDirectory() ? file : file.getParentFile();
    			if (!dir.isDirectory() && !dir.mkdirs())
    				throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
    			if (zipEntry.isDirectory())
    				continue;
    			// A file already at the entry path is overwritten, and entries written before a
    			// later failure stay on disk.
    			FileOutputStream fos = new FileOutputStream(file);
    			try {
    				// A read or write failure on one entry is logged and rethrown, after the
    				// stream is closed, so the caller learns that extraction failed.
    				while ((read = inputZip.read(buffer)) != -1) {
    					fos.write(buffer, 0, read);
    				}
    			}
    			catch (Exception e) {
    				Log.i("Tag",e.getMessage());
    				throw e;
            	}
    			finally {
    				fos.close();
    			}
    		}
    		// ZipInputStream finds no entry in a file that is no zip, and throws nothing.
    		if (!anyEntry)
    			throw new IOException("No zip entry in " + zip.getName());
    	}
    	finally {
    		Log.i("Tag","Error");
    		inputZip.close();
    	}
    }
    
	/**
	 * Offsets for a two-column grid in which even adapter positions form the left column. With the
	 * defaults, left items get 16 on the left and 4 on the right, right items get 4 on the left
	 * and 16 on the right, so columns are 8 apart. Positions 0 and 1 form the first row and get a
	 * top of 8; every other item gets a top of 2, and all items get a bottom of 2, which leaves 4
	 * between rows.
	 */
	public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		/**
		 * Both spacings are raw pixel values written straight into outRect; they are not converted
		 * from dp here.
		 */
		public int edgeSpacing = 8;
		public int innerSpacing = 4;

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// A view with no adapter position yields -1, and in Java -1 % 2 is -1, so such a view
			// takes the right-column branch.
			int itemPosition = parent.getChildAdapterPosition(view);

			if (itemPosition == 0 || itemPosition == 1) {
				outRect.top = edgeSpacing;
			} else {
				outRect.top = innerSpacing / 2;
			}

			outRect.bottom = innerSpacing / 2;

			// column
			if (itemPosition % 2 == 0) {
				// left
				outRect.left = edgeSpacing + 2 * innerSpacing;
				outRect.right = edgeSpacing / 2;
			} else {
				// right
				outRect.left = edgeSpacing / 2;
				outRect.right = edgeSpacing + 2 * innerSpacing;
			}
		}
	}
}
