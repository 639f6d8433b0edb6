/*
 * Loads drawable resources on a worker thread into rounded, center-cropped bitmaps for
 * RecyclingImageViews, and caches them in an LruCache keyed by resource id. loadBitmap puts an
 * empty AsyncDrawable into the view that points weakly to its BitmapWorkerTask. A new request for
 * the same view can then find and cancel the older task. A finished task writes its result only if
 * it is still the view's task. Helpers for dp conversion, rounded corners and center cropping
 * complete the pipeline.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.ImageHolder;

import java.lang.ref.WeakReference;

public class BmpUtilities {
    /**
     * Decodes one resource in doInBackground and applies it on the main thread; the view is held
     * weakly so a pending task does not keep it alive.
     */
    static class BitmapWorkerTask extends AsyncTask {
        private Context context = null;
        private int resourceId = 0;
        private int reqWidth = 0;
        private int reqHeight = 0;
        /**
         * May be null; lookups then return null and nothing is stored.
         */
        LruCache cache = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        private final WeakReference imageViewReference;
        
        /**
         * Stores only the first drawable for a key and marks it as cached before putting it, so a
         * second decode of the same resource is not stored.
         */
        public void addBitmapToCache(String key, RecyclingBitmapDrawable value) {
        	
            if (cache != null) {
                if (getBitmapFromCache(key) == null) {
                	if (value != null){
                		value.setIsCached(true);
                		
                		cache.put(key, value);
                	}
                }
            }
        }

        /**
         * Records the resource id first, so cancelPotentialWork can compare it. Until then it
         * stays 0, and the task counts as replaceable.
         */
        protected RecyclingBitmapDrawable decodeAndCacheBitmap(Integer... params) {
            RecyclingBitmapDrawable d = null;

            this.resourceId = params[0];

            d = getBitmapFromCache(String.valueOf(resourceId));
            
            if (d == null){
            	// Decoded near the requested size, then cropped to exactly reqWidth by reqHeight
            	// and given rounded corners; the crop recycles the decoded bitmap.
            	Bitmap tmp = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, this.context.getResources(), resourceId, reqWidth, reqHeight, config);
            	
                Bitmap ret = BmpUtilities.getRoundedCornerBitmap(this.context, BmpUtilities.scaleCenterCrop(tmp, reqHeight, reqWidth));
            
                d = new RecyclingBitmapDrawable(this.context.getResources(), ret);
                addBitmapToCache(String.valueOf(resourceId), d);
            }
            
            return d;
        }
        
        public RecyclingBitmapDrawable getBitmapFromCache(String key) {
            if (cache != null) {
                return (RecyclingBitmapDrawable) cache.get(key);
            }
            
            return null;
        }

        /**
         * Drops the result if the task was cancelled. It sets the image only when the view still
         * exists and its drawable still belongs to this task. The view's tag must be an
         * ImageHolder, whose progress view is then hidden.
         */
        protected void applyToImageView(RecyclingBitmapDrawable img) {
            if (isCancelled()) {
                img = null;
            }

            if (imageViewReference != null && img != null) {
                RecyclingImageView imageView = (RecyclingImageView) imageViewReference.get();
                BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

                    if (this == bitmapWorkerTask && imageView != null) {
                        imageView.setImageDrawable(img);
                        
                        View v = ((ImageHolder) imageView.getTag()).progress;
                        
                        if (v != null)
                        	v.setVisibility(View.INVISIBLE);
                    }
            }
        }

        public BitmapWorkerTask(Context context, RecyclingImageView imageView, int width, int height, Bitmap.Config cfg, LruCache cache) {
            this.context = context;
            this.reqWidth = width;
            this.reqHeight = height;
            this.config = cfg; 
            this.cache = cache;
            imageViewReference = new WeakReference(imageView);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return decodeAndCacheBitmap((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            applyToImageView((RecyclingBitmapDrawable)bitmap);
        }
    }
    
    /**
     * A placeholder with no bitmap whose only job is to let a view find its pending task.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);

            bitmapWorkerTaskReference = new WeakReference(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return (BitmapWorkerTask)bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task that has
     * been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
    		if (imageView != null){
    			Drawable d = imageView.getDrawable();

    			if (d instanceof AsyncDrawable) {
    				return ((AsyncDrawable)d).getBitmapWorkerTask();
    			}
    		}
        return null;
    }
	
    /**
     * Returns false only when the view's task is already loading the same resource. Example: a
     * view loading A asked for B cancels the A task and returns true.
     */
    public static boolean cancelPotentialWork(int resourceId, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
                int bitmapResourceId = bitmapWorkerTask.resourceId;
                if ((bitmapResourceId == 0) || (bitmapResourceId != resourceId)) {
                    bitmapWorkerTask.cancel(true);
                } else {
                    // The same work is already in progress.
                    return false;
                }
            
        }    
    // No task associated with the ImageView, or an existing task was cancelled
        return true;
}

	/**
	 * Example: at density 2, 20 dp gives 40 px.
	 */
	public static float convertDpToPixel(Context context, float dp){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    return px;
    }
    
    /**
     * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN so only pixels inside
     * the rectangle remain and the corners are transparent. The output is ARGB_8888 to keep that
     * alpha, and the input is not recycled here.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        
        // The 20 dp radius is turned into pixels, so corners look the same on every density.
        float roundPx = convertDpToPixel(context, 20.0f);
            
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }	
	
    /**
     * The placeholder goes into the view before execute, so a later call can already find and
     * cancel this task.
     */
    public static void loadBitmap(Context context, int resId, RecyclingImageView imageView, int width, int height, Bitmap.Config cfg, LruCache<String, RecyclingBitmapDrawable> cache) {
        if (cancelPotentialWork(resId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, width, height, cfg, cache);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);

            imageView.setImageDrawable(asyncDrawable);
            task.execute(new Integer[]{resId});
        }
    }
    
	/**
	 * Scales by the larger ratio so the target is fully covered, then centers the result. Example:
	 * a 100x50 source for 200x200 gives scales 2 and 4. With 4 it becomes 400x200 at left -100, so
	 * 100 px are cut from each side.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int reqHeight, int reqWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
            
        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) reqWidth / sourceWidth;
        float yScale = (float) reqHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
            
        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = ((float) reqWidth - scaledWidth) / 2;
        float top = (reqHeight - scaledHeight) / 2;
            
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(reqWidth, reqHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
            
        // The source is recycled here, so callers must not use it afterwards.
        source.recycle();

        return dest;
    }
}
