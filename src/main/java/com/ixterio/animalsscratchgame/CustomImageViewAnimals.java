package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales its drawable to the view's width only. The matrix takes effect only when the scale type
 * is MATRIX, and this class leaves that to layout attributes.
 */
public class CustomImageViewAnimals extends ImageView {

    public CustomImageViewAnimals(Context context)
    {
        super(context);
    }

    /**
     * Recursively go through any layer drawables and call callback
     * @param drawable
     */
    private static void markDisplayed(Drawable drawable, boolean isDisplayed) {
        // A null drawable and any other drawable type are ignored.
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


    public CustomImageViewAnimals(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomImageViewAnimals(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies this ImageView that it is now detached from a window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        try{
            final Matrix matrix = getImageMatrix();
            final Drawable drawable = getDrawable();

            if(matrix != null && drawable != null) {
                // The width of the frame being applied; the view's own width changes only in
                // super.setFrame.
                final float initialWidth = r - l;
                final float drawableWidth = (float) drawable.getIntrinsicWidth();
                // A uniform scale matches the width, and the height follows the aspect ratio. For
                // example, width 720 and a drawable 360 wide give a scale of 2.0.
                final float scale = initialWidth / drawableWidth;

                // With no translation, the image stays anchored at the top-left corner.
                matrix.setScale(scale, scale, 0, 0);

                setImageMatrix(matrix);
            }
        }catch(Exception ex){}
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
