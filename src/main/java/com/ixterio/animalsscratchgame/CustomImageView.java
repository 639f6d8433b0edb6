package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its drawable to cover the whole frame, centres it horizontally and pins it
 * to the bottom edge. It also tracks which recycling drawables are on screen.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context)
    {
        super(context);
        // MATRIX scale type is needed so the matrix built in setFrame is used instead of a
        // built-in scaling mode.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Recursively go through any layer drawables and call callback
     * @param drawable
     */
    private static void markDisplayed(Drawable drawable, boolean isDisplayed) {
        // A null drawable fails both instanceof checks, so nothing happens. Drawable types other
        // than these two are ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
            // Mark recycling bitmap drawable
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // Recursive here if we have a layerdrawable
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int N = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < N; i++) {
                markDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }


    public CustomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Notifies this ImageView that it is now detached from a window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        // Clearing through the overridden setImageDrawable marks the old drawable as no longer
        // displayed before detach completes.
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final float initialWidth = r-l;
        final float initialHeight = b-t;
        final Drawable drawable = getDrawable();
        if(drawable != null){
            final float drawableWidth = drawable.getIntrinsicWidth();
            final float drawableHeight = drawable.getIntrinsicHeight();

            // Determine a scale for the matrix which enables proper scale of the image
            final float scaleOption1 = initialWidth / drawableWidth;
            final float scaleOption2 = initialHeight /drawableHeight;
            // The larger ratio makes the image cover the frame, and the other axis overflows. For
            // example, a 400x300 frame and a 200x200 drawable give 2.0 and 1.5, so the scale is
            // 2.0 and the image is 400x400.
            final float scale = Math.max(scaleOption1, scaleOption2);

            final Matrix matrix = getImageMatrix();

            // Set the matrix properties once the scale has been calculated

            matrix.setScale(scale, scale, 0, 0);
            // The x offset splits the overflow evenly, and the y offset takes all of it, so the
            // top is cropped. With the numbers above, x is 0 and y is -100.
            matrix.postTranslate((initialWidth - (drawableWidth * scale)) / 2, initialHeight - drawableHeight*scale);
            setImageMatrix(matrix);
        }
        // Uses l, t, r, b rather than getWidth(), because the view's own bounds only change inside
        // super.setFrame.
        return super.setFrame(l, t, r, b);
    }

    /**
     * Sets a drawable as the content of this ImageView.
     *
     * @param drawable The drawable to set
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();
        // This does a lot of the work - most of the time this will be all thats needed
        super.setImageDrawable(drawable);

        // Need to set new drawable first so that ImageView doesn't get counted
        markDisplayed(drawable, true);
        // Previous drawable is now free, check if we need to recycle it
        markDisplayed(previousDrawable, false);
    }

}
