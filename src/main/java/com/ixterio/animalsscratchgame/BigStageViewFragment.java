/*
 * Shows one page of a pager of big stages: a background and stage icon, a grid of mini-stage
 * tiles, coin and star counters, left and right arrows, and a status overlay. Scores, locks, play
 * positions, coins and the image cache are all read from the hosting StagesActivity, cast from
 * getActivity() in onCreateView. The fragment itself keeps only the stage index and count, the
 * context and the running status animator. onStart loads the images, builds the grid and sets the
 * status; onStop detaches the grid, stops the animator and drops the images, so they are rebuilt
 * on every start.
 */
package com.ixterio.animalsscratchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.Locale;

public class BigStageViewFragment extends Fragment{
	/**
	 * Set in onCreateView and set to null in onDestroy, so the update methods only work between
	 * those two calls.
	 */
	private Context context = null;
	/**
	 * Zero-based page index read from the "stageNbr" argument; the page label and the icon name
	 * add one to it.
	 */
	private int stageIndex;
	private int stageCount;
	private StagesActivity stagesActivity = null;
	/**
	 * Holds the status zoom only after animateStatusIn has run, so onStop can stop it;
	 * updateStageGrid also passes it to the grid adapter.
	 */
	private AnimatorSet statusAnimator = null;

	/**
	 * Called from onStop so the grid drops its adapter and tiles while the page is not visible;
	 * updateStageGrid sets a new one on the next start.
	 */
	private void clearGridAdapter(){
        final View v = getView();

        final BigStageGridView miniStagesGridView = (BigStageGridView) v.findViewById(R.id.stagesGridView);


        if (miniStagesGridView != null) {
        	miniStagesGridView.setAdapter(null);
        }
	}
	
	/**
	 * A running set reports onAnimationEnd when cancelled, so stopping the page still runs the end
	 * listener from animateStatusIn: it hides the status for this stage and, after an unlock,
	 * saves the scores.
	 */
	private void cancelStatusAnimator(){
		if (statusAnimator != null){
			statusAnimator.cancel();
			statusAnimator.end();
		}
	}
	
	/**
	 * Moves the activity's pager one page forward. Example with 3 pages: from item 1 it goes to
	 * item 2; from item 2 the target 3 is not below 3, so nothing happens.
	 */
	private void showNextStage(){
		ViewPager vPager = (ViewPager) this.stagesActivity.findViewById(R.id.stagesViewPager);
		
		int actualStage = vPager.getCurrentItem() + 1;
		
		if (actualStage < this.stageCount)
			vPager.setCurrentItem(actualStage);
	}
	
	/**
	 * Moves one page back; from item 0 the target is -1, so the pager stays put.
	 */
	private void showPreviousStage(){
		ViewPager vPager = (ViewPager) this.stagesActivity.findViewById(R.id.stagesViewPager);
		
		int actualStage = vPager.getCurrentItem() - 1;
		
		if (actualStage >= 0)
			vPager.setCurrentItem(actualStage);
	}

	/**
	 * The view is always made visible; the short zoom plays only when the activity flags the
	 * status animation for this stage.
	 */
	private void animateViewIn(View v){
		v.setVisibility(View.VISIBLE);
		
		if (this.stagesActivity.getShowStatusAnimation(this.stageIndex)){
			AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.zoom_in_short);
			animator.setTarget(v);
			animator.start();
		}
	}


	/**
	 * Plays the unlock or failure sound, then the long zoom on the overlay. When the activity's
	 * flag is off, the overlay just appears with no sound or animation, and the end listener is
	 * never attached.
	 */
	private void animateStatusIn(View v, final boolean unlocked){
		v.setVisibility(View.VISIBLE);
		
		if (this.stagesActivity.getShowStatusAnimation(this.stageIndex)){
			if (unlocked)
				this.stagesActivity.playUnlockSound();
			else
				this.stagesActivity.playLevelFailed();
			
			statusAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, R.animator.zoom_in_long);
			
			statusAnimator.setTarget(v);
			
			statusAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Runs after the zoom finishes or is cancelled; saving scores happens only for
					// an unlock, never for a failure.
					stagesActivity.hideStatusAnimation(stageIndex, true);
					
					if (unlocked)
						stagesActivity.saveScores();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			
			statusAnimator.start();
		}
	}
	
	/**
	 * Shows the star count for this big stage followed by a space; the null check skips layouts
	 * without this view.
	 */
	private void updateStageScore(){
		final View v = getView();
		TextView tv = (TextView)v.findViewById(R.id.bigStageScore);
		
		if (tv != null){
			tv.setText(String.format("%d ", this.stagesActivity.getBigStageStars(stageIndex)));
		}
	}
	
	/**
	 * Sets the arrows by page position, then the overlay: a padlock for a locked stage, or a
	 * failed, completed or last-completed image once the last mini stage of the page has been
	 * played.
	 */
	private void updateStatusAndButtons(){
        final View v = getView();

        FrameLayout statusFrame = (FrameLayout) v.findViewById(R.id.stageStatusLayout);
        RecyclingImageView statusImg = (RecyclingImageView) v.findViewById(R.id.stagesStatus);
        RecyclingImageView restartButton = (RecyclingImageView) v.findViewById(R.id.restartBigStage);
        ImageView rightArrow = (ImageView) v.findViewById(R.id.stagesButtonRight);
        ImageView leftArrow = (ImageView) v.findViewById(R.id.stagesButtonLeft);
        int actualStage = this.stageIndex;
        
        // Both arrow listeners run the click zoom first and turn the page only when ClickAnimator
        // reports the end of that zoom.
        View.OnClickListener nextStageListener = new View.OnClickListener(){
        	
        	 public void onClick(View v) {
             		new ClickAnimator(context, v, new AnimationEndListener(){
            			
                		@Override
						public void animationEnd() {
							showNextStage();
						}});
                    }
        };
        
        View.OnClickListener previousStageListener = new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				new ClickAnimator(context, v, new AnimationEndListener(){
					
					@Override
					public void animationEnd() {
							showPreviousStage();
						}});
				}};
        
        leftArrow.setOnClickListener(previousStageListener);
        rightArrow.setOnClickListener(nextStageListener);

        // Page 0 always hides the left arrow and shows the right one. With a single page the right
        // arrow is shown, but showNextStage does nothing there because 1 is not below 1.
        if (actualStage == 0){
        	leftArrow.setVisibility(View.INVISIBLE);
        	rightArrow.setVisibility(View.VISIBLE);
        }else{
        	int maxStage = stageCount - 1;
        	leftArrow.setVisibility(View.VISIBLE);

        	if (actualStage == maxStage){
        		rightArrow.setVisibility(View.INVISIBLE);
        	}else{
        		rightArrow.setVisibility(View.VISIBLE);
        	}
        }

		if (this.stagesActivity.isBigStageLocked(this.stageIndex) == false){
			// A global mini-stage index, or -1 when nothing in this big stage has been played.
			// Example with N mini stages per big stage: page 2 keeps the overlay hidden until this
			// index reaches 2N+11.
			int index = this.stagesActivity.lastPlayedPositionInBigStage(this.stageIndex);
			int resolved = this.stagesActivity.getMiniStagesResolvedInBigStage(this.stageIndex);
			boolean showStatus = this.stagesActivity.getShowStatusStage(this.stageIndex);
			
			// the status is shown only once the last of the 12 mini stages has been played
			if ((index == -1) || (index < ( this.stageIndex * StagesActivity.ANIMALS_IN_BIG_STAGE + 11))){
					statusFrame.setVisibility(View.GONE);
			}else{
				// A locked page hides the restart button and a restart clears its image.
				restartButton.setImageResource(R.drawable.restart);
				restartButton.setVisibility(View.VISIBLE);
				// Each of the three cases below needs showStatus. The cases split on whether the
				// resolved count reaches the activity's threshold and on whether this is the last
				// page.
				if ((showStatus) &&(resolved < this.stagesActivity.getNextBigStageTreshold())){
					// Decoded at the screen size in RGB_565 and wrapped so the recycling view can
					// release it; clearing the image's click listener leaves only the restart
					// button active.
					statusImg.setImageDrawable(new RecyclingBitmapDrawable(getResources(),BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, this.stagesActivity.getResources(), R.drawable.level_failed, stagesActivity.metrics.widthPixels, stagesActivity.metrics.heightPixels, Bitmap.Config.RGB_565)));
					statusImg.setOnClickListener(null);
					
					View.OnClickListener restartListener = new View.OnClickListener(){
						public void onClick(View v) {
							reshuffleStage();
							
							// After a failed run, the unlock hint is shown only if a next page
							// exists and is still locked.
							if ((stageIndex < stageCount - 1) && (stagesActivity.isBigStageLocked(stageIndex + 1) == true))
									stagesActivity.showUnlockInfoDialog();
							}
					};

					restartButton.setOnClickListener(restartListener);
					animateStatusIn(statusFrame, false);
				}else if ((showStatus) && (resolved >= this.stagesActivity.getNextBigStageTreshold()) && (this.stageIndex < this.stageCount - 1)){
					statusImg.setImageDrawable(new RecyclingBitmapDrawable(getResources(),BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, this.stagesActivity.getResources(), R.drawable.level_completed, stagesActivity.metrics.widthPixels, stagesActivity.metrics.heightPixels, Bitmap.Config.RGB_565)));
					statusImg.setOnClickListener(null);
					
					View.OnClickListener restartListener = new View.OnClickListener(){
						public void onClick(View v) {
							reshuffleStage();
						}
					};

					restartButton.setOnClickListener(restartListener);
					animateStatusIn(statusFrame, true);
				}else if ((showStatus) && (resolved >= this.stagesActivity.getNextBigStageTreshold()) && (this.stageIndex == this.stageCount - 1)){
					statusImg.setImageDrawable(new RecyclingBitmapDrawable(getResources(),BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, this.stagesActivity.getResources(), R.drawable.last_level_completed, stagesActivity.metrics.widthPixels, stagesActivity.metrics.heightPixels, Bitmap.Config.RGB_565)));
					statusImg.setOnClickListener(null);
					
					View.OnClickListener restartListener = new View.OnClickListener(){
						public void onClick(View v) {
							reshuffleStage();
						}
					};

					restartButton.setOnClickListener(restartListener);
					animateStatusIn(statusFrame, true);
				}else{
					// When showStatus is false no case matches. The restart button is left shown,
					// but its listener and the overlay's visibility stay as they were.
					return;
				}
			
			}
		}else{
			// A locked stage gets the padlock, with no restart button and no animation; the
			// overlay is shown at once.
			statusImg.setImageDrawable(new RecyclingBitmapDrawable(getResources(),BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, this.stagesActivity.getResources(), R.drawable.big_stage_padlock, stagesActivity.metrics.widthPixels, stagesActivity.metrics.heightPixels, Bitmap.Config.RGB_565)));
			statusImg.setOnClickListener(null);
			restartButton.setOnClickListener(null);
			restartButton.setVisibility(View.GONE);
			statusFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The background drawable comes from the activity. The icon is looked up by a name built with
	 * Locale.ENGLISH from the one-based page number, so page 0 uses "stage_sel_1".
	 */
	private void updateBackground(){
		final View v = getView();
		Resources res = getResources();
    	CustomImageView background = (CustomImageView) v.findViewById(R.id.stagesImageBackground);

    	background.setImageDrawable(this.stagesActivity.getBackgroundDrawable());
    	
		int id = res.getIdentifier(String.format(Locale.ENGLISH, "stage_sel_%d", this.stageIndex + 1), "drawable", context.getPackageName());

		RecyclingBitmapDrawable icon = new RecyclingBitmapDrawable(getResources(),BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this.context, res, id, stagesActivity.metrics.widthPixels, stagesActivity.metrics.heightPixels, Bitmap.Config.RGB_565));

		RecyclingImageView iv = (RecyclingImageView)v.findViewById(R.id.stageSel);
		iv.setImageDrawable(icon);
	}

	/**
	 * Fills the grid with up to N tiles starting at stageIndex*N and skips indices past the total
	 * count. Example: with 30 mini stages and N = 12, page 2 covers 24 to 35 but adds only 24 to
	 * 29.
	 */
	private void updateStageGrid(){
        final View v = getView();

        final BigStageGridView miniStagesGridView = (BigStageGridView) v.findViewById(R.id.stagesGridView);
        StageList sl = new StageList();

        int start = this.stageIndex * StagesActivity.ANIMALS_IN_BIG_STAGE;
        int end = start + StagesActivity.ANIMALS_IN_BIG_STAGE;

        for (int i=start; i<end; i++){
        	if (i < this.stagesActivity.getAllSmallStagesCount())
        		sl.addItem(this.stagesActivity.getPhotoId(i), this.stagesActivity.getStarsID(i), this.stagesActivity.getMiniStageScore(i) != 0, this.stagesActivity.wasMiniStagePlayed(i), this.stagesActivity.isMiniStageLocked(i));
        }

        // In onStart this runs before updateStatusAndButtons, so the adapter gets the animator
        // from an earlier run, or null on the first start.
        miniStagesGridView.setAdapter(new BigStageGridAdapter(context, R.layout.small_stage_item, sl, this.stagesActivity.getMemCache(), statusAnimator));
        miniStagesGridView.updateView();
        miniStagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, final View v, int position, long id) {
                    	// Maps the tile position to a global index. Example: page 1, N = 12,
                    	// position 2 gives 14, which opens only if the last played index is 13.
                    	int miniStageIndex = stageIndex*StagesActivity.ANIMALS_IN_BIG_STAGE + position;
                    	int last = stagesActivity.lastPlayedPositionInBigStage(stageIndex);
                    	
                    	// Locked or already played tiles are rejected with the incorrect sound
                    	// before the order check.
                    	if (stagesActivity.isMiniStageLocked(miniStageIndex) || stagesActivity.wasMiniStagePlayed(miniStageIndex)){
                    			stagesActivity.playIncorrect();
                    			return;
                    	}
                    	
                    	if ((last != -1) && (stageIndex*StagesActivity.ANIMALS_IN_BIG_STAGE + position == last+1)){
                           	 stagesActivity.startScratchActivity(stageIndex, position, stageCount);
                           	 return;
                    	}else if ((last == -1) && (position == 0)){
                           	 stagesActivity.startScratchActivity(stageIndex, position, stageCount);
                           	 return;
                    	}

                    	stagesActivity.playIncorrect();
                    	}
                });

	}

	/**
	 * Asks the activity to reshuffle this stage, hides the overlay and drops both images, then
	 * rebuilds the grid and counters. The restart path in updateStatusAndButtons sets the restart
	 * image again.
	 */
	private void reshuffleStage(){
		final View v = getView();

        FrameLayout statusFrame = (FrameLayout) v.findViewById(R.id.stageStatusLayout);
        RecyclingImageView statusImg = (RecyclingImageView) v.findViewById(R.id.stagesStatus);
		   
		RecyclingImageView restartButton = (RecyclingImageView) v.findViewById(R.id.restartBigStage);
		   
		this.stagesActivity.shuffleOneStage(this.stageIndex);
		statusFrame.setVisibility(View.GONE);
		statusImg.setImageDrawable(null);
		restartButton.setImageDrawable(null);
		updateStageGrid();
		updateCoins();
		updateStageScore();
	}
	
	/**
	 * Releases both images on stop and before a reload; updateBackground sets them again.
	 */
	private void clearBackground(){
		final View v = getView();
    	CustomImageView background = (CustomImageView) v.findViewById(R.id.stagesImageBackground);

    	background.setImageDrawable(null);
    	
	RecyclingImageView iv = (RecyclingImageView)v.findViewById(R.id.stageSel);
	iv.setImageDrawable(null);
	}

    /**
     * The bundle keys written here are the ones onCreateView reads, and arguments are kept when
     * the system recreates the fragment.
     */
    public static BigStageViewFragment newInstance(int stageNbr, int stagesCount) {
        BigStageViewFragment f = new BigStageViewFragment();

        Bundle args = new Bundle();
        args.putInt("stageNbr", stageNbr);
        args.putInt("stagesCount", stagesCount);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Reloads the background and icon so they are decoded again at the activity's current
    	// metrics.
    	clearBackground();
    	updateBackground();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.big_stage_layout, container, false);

		// Every update method reads the context and the activity from these fields, so none of
		// them can run before this point.
		this.context = getContext();
		this.stagesActivity = (StagesActivity) getActivity();

        this.stageIndex = getArguments().getInt("stageNbr");
        this.stageCount = getArguments().getInt("stagesCount");
        
        TextView tv = (TextView) v.findViewById(R.id.stageXfromY);

        // Shows a one-based label, for example "2/5" for index 1 of 5 pages.
        tv.setText(String.format("%d/%d", this.stageIndex + 1, this.stageCount));

        return v;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
		this.context = null;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	
    	// Refreshes both counters on each resume. Only page 0 handles the one-time unlock hint and
    	// the coins view.
    	updateCoins();
    	updateStageScore();
    	
    	if (this.stageIndex == 0){
    		SharedPreferences settings = this.context.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
    		
    		if (settings.getBoolean("showUnlockInfoDlg", true)){
    			SharedPreferences.Editor editor = settings.edit();
    			
    			// The flag is saved as false before the dialog is shown, so the hint appears on
    			// only one resume while the preference is kept.
    			editor.putBoolean("showUnlockInfoDlg", false);
    			editor.commit();
    			this.stagesActivity.showUnlockInfoDialog();
    		}
    		
			// The coins counter is hidden while the activity's count is zero.
			if (this.stagesActivity.getCoinsCounter() == 0)
				getView().findViewById(R.id.coins_counter).setVisibility(View.GONE);
			else
				getView().findViewById(R.id.coins_counter).setVisibility(View.VISIBLE);
    	}
    }

    @Override
    public void onStart() {
        super.onStart();

        // Order matters: the grid is built before the status, and the status reads the same
        // activity state.
        updateBackground();
        updateStageGrid();
        updateStatusAndButtons();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	// Undoes onStart: detaches the grid, stops the status zoom and drops the images.
    	clearGridAdapter();
    	cancelStatusAnimator();
        clearBackground();
    }
    
    /**
     * Rebuilds the grid and status without touching the coin or star counters.
     */
    public void update(){
    	updateStageGrid();
    	updateStatusAndButtons();
    }

    /**
     * Like update for the status, but also zooms in the coins counter on page 0 once the count is
     * non-zero.
     */
    public void updateButtonsAndStatus(){
    	updateStatusAndButtons();

		if (this.stageIndex == 0){
			if (this.stagesActivity.getCoinsCounter() != 0){
	        	final View v = getView();
	        	
				animateViewIn(v.findViewById(R.id.coins_counter));
			}
		}
    }
    
    /**
     * Public so the activity can refresh the coin count; views without this counter are skipped.
     */
    public void updateCoins(){
		final View v = getView();
    	TextView tv = (TextView)v.findViewById(R.id.bigStageCoinsCounter);
    	
    	if (tv != null){
    		tv.setText(String.format("%d ", this.stagesActivity.getCoinsCounter()));
    	}
    }
}
