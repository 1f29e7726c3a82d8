/*
 * Central holder for screen measurements, scaling factors, lookup of resources by name and typed
 * array, and the scene's bitmaps. init() must run first: it stores the Resources that
 * setDimensions(), the bitmap loaders and the identifier lookups read, then measures the display
 * and builds the sound and apply-as lists once. Each instance then calls loadResources() to decode
 * every bitmap into its fields, resized by scaleDownTo, and unloadResources() to recycle them.
 * Static fields hold the measurements, and every instance and static caller shares them.
 */
package airborne.cfhalloween;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvavo.livewallpaper.sound_engine.ApplyAsDialogListviewEntry;
import com.syvavo.livewallpaper.sound_engine.Sound;
import com.syvavo.livewallpaper.tools.Utils;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ResourceManager {
    
    private static final String LOGTAG = "ResourceManager" ; 
    
    /**
     * Set screen calc offsets 
     */
    public static final float LEFT_OFFSET_BG_WIDTH = 0.0366210938f; 
    public static final float RIGHT_OFFSET_BG_WIDTH = 0.031738280f;
    
    /**
     * Width used as the divisor for trueScale.
     */
    public static final float MDPI_WIDTH = 320.0f;
    
    
    public static final int SCALE_ROTATE_PAINT_FLAG = Paint.FILTER_BITMAP_FLAG;
    
    /**
     * The low config is the fallback after running out of memory. RGB_565 has no alpha channel and
     * is used for the background and window images.
     */
    public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444 ;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888 ;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565 ;
	
    /**
     * Set by init(); until then any method that reads it throws NullPointerException.
     */
    private static Resources resources;
	public static float scale;
	public static int densityDpi;
	public static float trueScale;
	
	public static int currentTonesBgId = -1 ;
	
	public static int minDimension;
	public static int maxDimension;

	public static int smallestScreenWidth;
	public static int smallestScreenHeight;
	
	public static int largestScreenWidth;
	public static int largestScreenHeight;
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static int orientation; 
	
	/**
	 * Design size of the background. The scaled values fit its height to the display's largest
	 * dimension.
	 */
	public static final float BASE_BG_HEIGHT = 1280.0f;
	public static final float BASE_BG_WIDTH = 2048.0f;
	public static float SCALED_BG_HEIGHT;
	public static float SCALED_BG_WIDTH;
	public static float scaleDownTo ;
	public static float landscapeNoteScale;
	
	public static final int NO_RESOURCE_ID = -1;
	
	private static Sound[] allSoundsArray = null ;
	private static ApplyAsDialogListviewEntry[] applyAsDialogListviewEntryArray = null ;
	
	static BitmapFactory.Options options = new BitmapFactory.Options() ;
	
	/**
	 * These array lengths are replaced by the lengths of the resource arrays when
	 * loadResourcesWorker() runs.
	 */
	public Bitmap[] bgBitmaps = new Bitmap[2];
	public Bitmap[] treeBitmaps = new Bitmap[2];
	public Bitmap[] leafBitmaps = new Bitmap[2];
	public Bitmap[] windowTopMiddleBitmaps = new Bitmap[2];	
	
	public Bitmap[] mistBitmaps = new Bitmap[2];
	
	public Bitmap[] bloodTrailBitmaps	= new Bitmap[3];
	public Bitmap bloodSprayBitmap 	= null ;
	public Bitmap bloodSplatBitmap 	= null ;
	
	public Bitmap mmBody			= null ;
	public Bitmap mmPorch			= null ;
	public Bitmap mmKnife			= null ;
	
	public Bitmap rainDropBitmap	= null ;
	public Bitmap windowTopLeft		= null ;
	public Bitmap copyrightText		= null ;
	
	public Bitmap storeLinkBitmap	= null ;
	
	/**
	 * False while a load or unload is in progress, so readers can tell whether the bitmap fields
	 * are usable.
	 */
	public boolean bitmapsLoaded = false ;
	
    /**
     * Relies on init() having stored resources, since setDimensions() reads it.
     */
    public ResourceManager(Context context) {
        setDimensions();
    }
    
    public static void init () {
    	resources = CustomApplication.getContext().getResources() ;
		setDimensions(); 
		initStaticResources();
    }    
    
    /**
     * Example: largest size 1080x1920 and smallest 1080x1920 gives maxDimension 1920, so
     * scaleDownTo = 1920 / 1280 = 1.5, SCALED_BG_WIDTH = 3072 and SCALED_BG_HEIGHT = 1920.
     * minDimension 1080 gives trueScale = 1080 / 320 = 3.375.
     */
    public static void setDimensions() {
    	WindowManager wm = (WindowManager)CustomApplication.getContext().getSystemService (Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay ();

    	calculateMinMaxValues(display);
    	scale = resources.getDisplayMetrics().density;    	
    	densityDpi = resources.getDisplayMetrics().densityDpi;
    	trueScale = minDimension / MDPI_WIDTH;
    	
    	orientation = resources.getConfiguration().orientation;
    	scaleDownTo = maxDimension / BASE_BG_HEIGHT;
    	SCALED_BG_WIDTH = scaleDownTo * BASE_BG_WIDTH;
    	SCALED_BG_HEIGHT = scaleDownTo * BASE_BG_HEIGHT;
    }

	/**
	 * Reflection lets these calls be looked up at run time, and each failure drops to the next
	 * source. Raw size comes first, then Display.getSize, then DisplayMetrics, which may exclude
	 * system bars.
	 */
	private static void calculateMinMaxValues(Display display) {
		// Read the screen size the way the SDK version allows
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        try {
	            Method getRawWidth = Display.class.getMethod("getRawWidth");
	            Method getRawHeight = Display.class.getMethod("getRawHeight");
	            int rawWidth = (Integer) getRawWidth.invoke(display);
	            int rawHeight =  (Integer) getRawHeight.invoke(display);
	            screenWidth = rawWidth;
	            screenHeight = rawHeight;
	        } catch (Exception e) {
	            try {
	                Point size = new Point();
	                Method getSize = display.getClass().getMethod("getSize", Point.class);
	                getSize.invoke(display, size);
	                screenWidth = size.x;
	                screenHeight = size.y;
	            }
	            catch (Exception ex) {
	            	screenWidth = resources.getDisplayMetrics().widthPixels;
	            	screenHeight = resources.getDisplayMetrics().heightPixels;
	            }
	        }
	    }
	    else{
	    	screenWidth = resources.getDisplayMetrics().widthPixels;
	    	screenHeight = resources.getDisplayMetrics().heightPixels;
	    }
		
		// getCurrentSizeRange reports the smallest and largest sizes across orientations. Without
		// it, both ranges equal the current screen size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        try {
	            Point outSmallestSize = new Point();
	            Point outLargestSize = new Point();
	            Method getCurrentSizeRange = display.getClass().getMethod("getCurrentSizeRange", Point.class, Point.class);
	            getCurrentSizeRange.invoke(display, outSmallestSize , outLargestSize);
	            
	            smallestScreenWidth = outSmallestSize.x;
	            smallestScreenHeight = outSmallestSize.y;
	            
	            largestScreenWidth = outLargestSize.x;
	            largestScreenHeight = outLargestSize.y;
	        }
	        catch (Exception ex) {
	        	smallestScreenWidth = screenWidth;
	        	smallestScreenHeight = screenHeight;
	            
	            largestScreenWidth = screenWidth;
	            largestScreenHeight = screenHeight;
	        }
	    }
	    else{
        	smallestScreenWidth = screenWidth;
        	smallestScreenHeight = screenHeight;
            
            largestScreenWidth = screenWidth;
            largestScreenHeight = screenHeight;
	    }
		// The larger side of the largest size and the smaller side of the smallest size, whatever
		// the orientation.
		maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
		minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
	}    
    
    public static boolean isPortrait () {
    	// Any orientation other than landscape or square counts as portrait, including an
    	// undefined one.
    	return (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_SQUARE) ;
    }
    
    public static boolean isTablet() {
    	// Requires a density of exactly 1.5 as well as both sides of at least 600 pixels.
    	return (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f);
    }
    
    public static boolean isXoom() {
    	return (screenWidth >= 800 && screenHeight >= 800);
    }
    
	public static void initStaticResources() {
		// Built only while the field is null. If parsing throws after the array is allocated, the
		// array keeps its null slots, stays unsorted and is not rebuilt by later calls.
		if (allSoundsArray == null) {
			try {
				JSONArray allSoundsJsonArray = new JSONArray(Utils.readRawFile(Prefs.SOUND_LIST_JSON_RAW));
				allSoundsArray = new Sound[allSoundsJsonArray.length()];
				
				for (int i = 0; i < allSoundsArray.length; i++) {
					allSoundsArray[i] = new Sound(allSoundsJsonArray.getJSONObject(i));
				}
				Arrays.sort(allSoundsArray, new MySoundComparable());
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		
		// Fixed at four entries, indexed into both resource arrays, so each must hold at least
		// four items or an ArrayIndexOutOfBoundsException is thrown.
		if (applyAsDialogListviewEntryArray == null) {
			applyAsDialogListviewEntryArray = new ApplyAsDialogListviewEntry[4] ;
			String[] allApplyAsNames = getStringArray(R.array.all_apply_as_list_names) ;
			int[] allApplyAsIconResIds = getResourceIds(R.array.all_apply_as_list_icons) ;
			for (int i = 0; i < applyAsDialogListviewEntryArray.length; i++) {
				applyAsDialogListviewEntryArray[i] = new ApplyAsDialogListviewEntry(allApplyAsNames[i], allApplyAsIconResIds[i]) ;
			}
		}
		
	}
	
	public static int getRawResourceId(String resourceName) {
		return getResourceId(resourceName, "raw") ;
	}
	public static int getResourceId(String resourceName) {
		return getResourceId(resourceName, "drawable") ;
	}
	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists, not
	 * NO_RESOURCE_ID.
	 */
	public static int getResourceId(String resourceName, String resourceSubFolder) {
		int resourceId = resources.getIdentifier(resourceName, resourceSubFolder, Prefs.PACKAGE_NAME);
		return resourceId ;
	}
	

	public static Sound[] getAllSoundsArray() {
		return allSoundsArray;
	}

	public static ApplyAsDialogListviewEntry[] getApplyAsDialogListviewEntryArray() {
		return applyAsDialogListviewEntryArray;
	}
    
	/**
	 * A second OutOfMemoryError during the low-quality reload is not caught and reaches the
	 * caller. The preference is set before retrying, so it persists even if the retry fails.
	 */
	public void loadResources () {
		// Catch OOM errors, switch to low quality images and reload everything again.
		try {
			loadResourcesWorker(BITMAP_CONFIG_DEFAULT);	
		}
		catch (OutOfMemoryError ex) {
			unloadResources();
			Prefs.setUseLowerQualityImages(true);
			loadResourcesWorker(BITMAP_CONFIG_LOW);
		}
	}
	
	/**
	 * The background and window-top images always decode as RGB_565, whatever config is passed.
	 * The remaining images use the passed config.
	 */
	public void loadResourcesWorker(Bitmap.Config config) throws OutOfMemoryError {
		bitmapsLoaded = false;
       
        bgBitmaps = loadBitmaps(R.array.bg_images, FAST_BITMAP_CONFIG, true, 0.0f);
    	treeBitmaps = loadBitmaps(R.array.tree_images, config, true,  0.0f);
    	leafBitmaps = loadBitmaps(R.array.leaf_images, config, true,  0.0f);
    	
    	mmBody = loadBitmap(R.drawable.mm_body, config, true, 0.0f);
    	mmKnife = loadBitmap(R.drawable.mm_knife, config,  true, 0.0f);
    	
    	bloodTrailBitmaps = loadBitmaps(R.array.blood_trail_images, config, true, 0.0f);
    	bloodSprayBitmap = loadBitmap(R.drawable.blood_spray_01, config, true,  0.0f);
    	bloodSplatBitmap = loadBitmap(R.drawable.blood_splat, config, true,  0.0f);
    	
    	rainDropBitmap = loadBitmap(R.drawable.raindrop, config, true, 0.0f);
    	copyrightText = loadBitmap(R.drawable.copyright_text, config, true, 0.0f);
    	
    	mmPorch = loadBitmap(R.drawable.mm_porch, config, true, 0.0f);
    	
        windowTopMiddleBitmaps = loadBitmaps(R.array.window_top_middle_images, FAST_BITMAP_CONFIG, true, 0.0f);
        windowTopLeft = loadBitmap(R.drawable.window_top_left, FAST_BITMAP_CONFIG, true, 0.0f);
        storeLinkBitmap = loadBitmap(R.drawable.store_link, config, true, 0.0f);
        
        bitmapsLoaded = true;
	}
	
    /**
     * Only ARGB_8888 is mapped to RGB_565; ARGB_4444 and others pass through unchanged.
     */
    public static Bitmap.Config getJPEGConfig(Bitmap.Config config) {
    	return (config == BITMAP_CONFIG_DEFAULT) ? FAST_BITMAP_CONFIG : config ;
    }
	
	/**
	 * An entry that is not a color yields white. The TypedArray is recycled before returning, so
	 * it must not be kept.
	 */
	public static int[] getColors(int typedArrayId) {
		TypedArray arr = CustomApplication.getContext().getResources().obtainTypedArray(typedArrayId);
		int[] colorIds = new int[arr.length()] ;
		for (int i = 0; i < arr.length(); i++) {
			colorIds[i] = arr.getColor(i, Color.WHITE) ;
		}
		arr.recycle();
		return colorIds;
	} 
	
	public static int getColor(int resId) {
		return CustomApplication.getContext().getResources().getColor(resId);
	}
	
	public static Drawable getDrawable(int resId) {
		return CustomApplication.getContext().getResources().getDrawable(resId);
	}
	public static String[] getStringArray(int typedArrayId) {
        TypedArray arr = CustomApplication.getContext().getResources().obtainTypedArray(typedArrayId);
        String[] strings = new String[arr.length()] ;
        for (int i = 0; i < arr.length(); i++) {
            strings[i] = arr.getString(i) ;
        }
        arr.recycle();
        return strings;
    }
    
    public static int[] getResourceIds(int typedArrayId) {
        TypedArray arr = CustomApplication.getContext().getResources().obtainTypedArray(typedArrayId);
        
        int[] drawableIds = new int[arr.length()] ;
        for (int i = 0; i < arr.length(); i++) {
            // An entry that is not a resource reference yields NO_RESOURCE_ID.
            drawableIds[i] = arr.getResourceId(i, NO_RESOURCE_ID) ;
        }
        arr.recycle();
        return drawableIds;
    }
    
    /**
     * inScaled is false, so the decoded size matches the file's pixels rather than the screen
     * density. createSmallerBitmap2 resizes from those same unscaled bounds.
     */
    public static Bitmap loadBitmap(int resId, Bitmap.Config config, boolean scaleDown, float scaleValue) throws OutOfMemoryError {
    	BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inPreferredConfig = config;
		options.inDither = false;
    	options.inScaled = false;
    	Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
    	
    	// A scale value of 0 means the plain screen scale is used
    	float usedScaleValue = scaleValue != 0.0f ? scaleDownTo * scaleValue : scaleDownTo ;
    	// Example: a 200x100 image with scaleDownTo 1.5 and scaleValue 0 becomes 300x150; with
    	// scaleValue 0.5 it becomes 150x75.
    	Bitmap smallerBitmap = createSmallerBitmap2(bitmap, resId, usedScaleValue, config);
    	return smallerBitmap;
    }
    
    /**
     * The source is drawn centred on the target and scaled about the centre by the ratio of new to
     * decoded size, so it fills the new bitmap. The source is recycled, so callers must not use it
     * afterwards.
     */
    public static Bitmap createSmallerBitmap2(Bitmap source, int resId, float scaleValue, Bitmap.Config config) {
    	int[] size = getBitmapSize(resId);
    	int newWidth = (int)(size[0] * scaleValue);
    	int newHeight = (int)(size[1] * scaleValue);

        // Sizes below one pixel after truncation make createBitmap throw IllegalArgumentException.
        Bitmap retBitmap = Bitmap.createBitmap(newWidth, newHeight, config); 
        float ratioX = newWidth / (float) source.getWidth();
		float ratioY = newHeight / (float) source.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;
		 
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		 
		Canvas canvas = new Canvas(retBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(source, middleX - source.getWidth() / 2, middleY - source.getHeight() / 2, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		source.recycle();
    	return retBitmap;
    }
    
    /**
     * Scales the bitmap's own current size with filtering and recycles the source. If
     * createScaledBitmap returns the same object, that object is the one recycled.
     */
    public static Bitmap createSmallerBitmap(Bitmap source, float scaleValue) {
    	int newWidth = (int)(source.getWidth() * scaleValue);
    	int newHeight = (int)(source.getHeight() * scaleValue);
    	Bitmap retBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    	source.recycle();
    	return retBitmap;
    }
    
    /**
     * Uses the resource's unscaled file size instead of the bitmap's current size, so the result
     * does not depend on density scaling during decoding.
     */
    public static Bitmap createSmallerBitmap(Bitmap source, int resId, float scaleValue) {
    	int[] size = getBitmapSize(resId);
    	int newWidth = (int)(size[0] * scaleValue);
    	int newHeight = (int)(size[1] * scaleValue);
    	Bitmap retBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    	source.recycle();
    	return retBitmap;
    }
    
    private static Bitmap[] loadBitmaps(int resIdArray, Bitmap.Config config, boolean scaleDown, float scaleValue) throws OutOfMemoryError {
    	 TypedArray drawableArray = resources.obtainTypedArray(resIdArray) ;
         Bitmap[] bitmapArray = new Bitmap[drawableArray.length()] ;
         for (int i = 0; i < drawableArray.length(); i++) {
        	 // An entry without a resource reference passes NO_RESOURCE_ID to the decoder.
        	 bitmapArray[i] = loadBitmap(drawableArray.getResourceId(i, NO_RESOURCE_ID), config, scaleDown, scaleValue);
         }
         drawableArray.recycle();
         return bitmapArray ;
    }
    
    /**
     * Recycles in place and nulls each slot. The array itself stays, with the same length.
     */
    public static void unloadBitmaps(Bitmap[] bitmaps) {
    	if (bitmaps != null) {
        	for (int i = 0; i < bitmaps.length; i++) {
	    		bitmaps[i] = unloadBitmap(bitmaps[i]) ;
	    	}
    	}
    }
    
    /**
     * Returns null so callers can recycle and clear a field in one assignment.
     */
    public static Bitmap unloadBitmap(Bitmap bitmap) {
    	if (bitmap != null) {
    		bitmap.recycle();
    	}
		return null ;
    }
    
    private void unloadAllBitmaps() { 
		unloadBitmaps(bgBitmaps);
		unloadBitmaps(mistBitmaps);
		unloadBitmaps(treeBitmaps);
		unloadBitmaps(leafBitmaps);
		unloadBitmaps(bloodTrailBitmaps);
		unloadBitmaps(windowTopMiddleBitmaps);
		bloodSprayBitmap = unloadBitmap(bloodSprayBitmap);
		bloodSplatBitmap = unloadBitmap(bloodSplatBitmap);
		mmBody = unloadBitmap(mmBody);
		mmKnife = unloadBitmap(mmKnife);
		mmPorch = unloadBitmap(mmPorch);
		rainDropBitmap = unloadBitmap(rainDropBitmap);
		copyrightText = unloadBitmap(copyrightText);
		
		windowTopLeft = unloadBitmap(windowTopLeft);
		storeLinkBitmap = unloadBitmap(storeLinkBitmap);
	    // Asks for a collection so the recycled pixel memory can be reclaimed before a reload.
	    System.gc();
    }
    
    public void unloadResources() {
    	// Cleared before recycling so readers stop using the bitmaps first.
    	bitmapsLoaded = false;
    	unloadAllBitmaps();
    }
    
    /**
     * Reads only the header. No pixels are allocated, and outWidth and outHeight are the file's
     * own dimensions.
     */
    public static int[] getBitmapSize(int resId) {
    	int[] size = new int[2];
    	BitmapFactory.Options options = new BitmapFactory.Options ();
    	options.inJustDecodeBounds = true;
    	options.inScaled = false;
    	
		BitmapFactory.decodeResource(resources, resId, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
	
		return size;
    }

   /**
    * Adds 0.5 and truncates, which rounds non-negative values to the nearest pixel. Example: 11 at
    * density 1.5 gives 16.5 + 0.5, so 17.
    */
   public static int getScaledValue (float valueIn) {
	   return (int)(valueIn * scale + 0.5f);
   }
   
   /**
    * Same rounding, using the background scale instead of the density.
    */
   public static int getScaleDownToValue (float valueIn) {
	   return (int)(valueIn * scaleDownTo + 0.5f);
   }

   // Sets the view height from its width once laid out, keeping the drawable's aspect ratio
   public static void adjustViewHeightByWidthAspectRatio(final ImageView imageView, final int resId) {
   	     // The listener is never removed, so the flag limits the work to the first layout pass.
   	     ViewTreeObserver itemArtworkVto = imageView.getViewTreeObserver();
         itemArtworkVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean changed = false ;
            @Override
            public void onGlobalLayout() {
               if(!changed) 
               {
               	Drawable image = CustomApplication.getContext().getResources().getDrawable(resId);
               	// A 400x200 drawable in a view 300 px wide gives a height of 150.
               	float heightToWidthRatio = (float)image.getIntrinsicHeight() / (float)image.getIntrinsicWidth() ;
               	int width = imageView.getWidth() ;
               	// New RelativeLayout parameters replace the view's existing ones, so earlier rules
               	// and margins are dropped.
               	imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(width * heightToWidthRatio))) ;
               	changed = true ;
               }
            }
         });
   }

}
