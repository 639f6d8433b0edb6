/*
 * Supplies the square cells of the stage-selection grid, reading stage data from the given
 * StageList instead of the ArrayAdapter's own list, which is why the count and item lookups are
 * overridden. Each cell first picks a base image from the stage's locked and show-image flags. It
 * then overrides that choice with a play-next button, a padlock or a red mark based on whether
 * this stage and the previous one were played. Images come from a shared LruCache keyed by
 * drawable id, or are loaded asynchronously by BmpUtilities while a progress bar shows. Cell size
 * stays 0, and cells stay empty, until setNewSizes is called.
 */
package com.ixterio.animalsscratchgame;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.collection.LruCache;

import com.medio.myutilities.ImageHolder;

public class BigStageGridAdapter extends ArrayAdapter<StageList.stageItem> {
    private int itemSize = 0;
	private StageList stageList;
	private Context context;
	private int layoutResId;
	LruCache bitmapCache;
    private AnimatorSet animatorSet;
	
	@Override
	public StageList.stageItem getItem(int position)
	{
		// Out-of-range positions, or a missing list, give null instead of throwing.
		if (stageList!=null && position<stageList.stagesListArray.size())
			return stageList.stagesListArray.get(position);
		return null;
	}
	public BigStageGridAdapter(Context context, int layoutResourceId, StageList iStageList, LruCache<String, RecyclingBitmapDrawable> bCache, AnimatorSet iAnimatorSet) {
		super(context, layoutResourceId);
		this.context = context;
		layoutResId = layoutResourceId;
		stageList = iStageList;
		bitmapCache = bCache;
        animatorSet = iAnimatorSet;
	}
	
	@Override
	public int getCount() {

		// Unlike getItem, this assumes stageList is non-null.
		return stageList.stagesListArray.size();
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the grid layout params set just below are the only
			// ones the view gets.
			convertView = inflater.inflate(layoutResId, null);
		}
		
        // Recycled views are resized here too, so a size change reaches every cell once the grid
        // is redrawn.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

        if (position < stageList.stagesListArray.size() && itemSize!=0) {

            RecyclingImageView iv = (RecyclingImageView)convertView.findViewById(R.id.stageImage);
			
			int stageImgID;
			boolean showStars,wasPlayed;
			// Base choice: locked stages show a padlock, stages with an image show it cropped, and
			// the rest show the wood button.
			if (stageList.stagesListArray.get(position).showLocked)
			{
				stageImgID=R.drawable.padlock;
				wasPlayed=false;
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else
			if (stageList.stagesListArray.get(position).showImg)
			{
				stageImgID=stageList.stagesListArray.get(position).imageID;
				wasPlayed=stageList.stagesListArray.get(position).wasPlayed;
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				stageImgID=R.drawable.button_wood;
				wasPlayed=stageList.stagesListArray.get(position).wasPlayed;
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			
			// the first unplayed, unlocked stage gets the "play next" button
			if ((position==0 && !stageList.stagesListArray.get(position).wasPlayed && stageList.stagesListArray.get(position).showLocked==false) || (position>0 && stageList.stagesListArray.get(position-1).wasPlayed && stageList.stagesListArray.get(position).wasPlayed==false && stageList.stagesListArray.get(position).showLocked==false))
			{
                // Example: stages 0 and 1 played, 2 and 3 unplayed and not locked. Position 2
                // follows a played stage and gets the play-next button; position 3 follows an
                // unplayed one and falls to the padlock branch below.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                applyHighlight(iv);
				stageImgID=R.drawable.button_play_next;
			}
			else if (position>0 && stageList.stagesListArray.get(position-1).wasPlayed==false && stageList.stagesListArray.get(position).wasPlayed==false && stageList.stagesListArray.get(position).showLocked==false)
			{
                // An unlocked stage still shows a padlock while the stage before it is unplayed.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				stageImgID=R.drawable.padlock;
			}
            else if ((wasPlayed == true) && (!stageList.stagesListArray.get(position).showImg))
            {
                // A played stage without its own image shows a red mark instead of the wood
                // button.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                stageImgID=R.drawable.x_mark_red_small;
            }

            RecyclingBitmapDrawable value = null;
            if (bitmapCache!=null) {
                // The key is the decimal string of the final drawable id, so every cell showing
                // the same drawable shares one cache entry.
                value = (RecyclingBitmapDrawable) bitmapCache.get(String.valueOf(stageImgID));
                if (value!=null)
                    iv.setImageDrawable(value);
            }
			
			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.stage_item_progress);
			if (value==null)
			{
				// The tag carries this cell's progress bar and position along with the load
				// request, and the bar is shown before loading starts.
				ImageHolder holder = new ImageHolder();
				holder.progress = progress;
				holder.position = position;
				iv.setTag(holder);
        		progress.setVisibility(View.VISIBLE);
				BmpUtilities.loadBitmap(context, stageImgID, iv, itemSize, itemSize, Bitmap.Config.ARGB_8888, bitmapCache);
			}
			else
			{
    			// A cache hit hides the bar, which a recycled view may still be showing from an
    			// earlier load.
    			progress.setVisibility(View.INVISIBLE);
			}

            // The non-short-circuit & gives the same result as && here because both operands are
            // plain booleans.
            showStars = stageList.stagesListArray.get(position).showImg & wasPlayed;
            if (showStars)
				convertView.findViewById(R.id.stageStars).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.stageStars).setVisibility(View.GONE);
			if (wasPlayed)
			{
				Resources res = context.getResources();
		        // The stars bitmap is decoded from starsID on every bind of a played stage and
		        // does not go through the cache.
		        Bitmap bm=BitmapFactory.decodeResource(res, stageList.stagesListArray.get(position).starsID);
		        RecyclingBitmapDrawable bitmapDrawable = new RecyclingBitmapDrawable(res, bm);
		        
		        RecyclingImageView starsIv = (RecyclingImageView)convertView.findViewById(R.id.stageStars);
		        starsIv.setImageDrawable(bitmapDrawable);
			}
		}
		
		return convertView;
	}
    private void applyHighlight(View view) {
    }

	/**
	 * Only stores the size; BigStageGridView calls notifyDataSetChanged afterwards so the cells
	 * are rebuilt with it.
	 */
	public void setNewSizes(int newItemSize ) {
		itemSize=newItemSize;
	}
}
