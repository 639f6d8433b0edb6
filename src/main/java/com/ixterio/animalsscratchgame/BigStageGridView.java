/*
 * Grid view that sizes its square stage cells so the whole stage set fits on screen. The
 * constructor splits ANIMALS_IN_BIG_STAGE into two column counts, stored in static fields shared
 * by every instance. On each size change it computes a cell size and, 50 ms later, passes it to
 * the adapter and asks it to rebind. Move events are swallowed, so the grid does not scroll.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class BigStageGridView extends GridView {
	public static int STAGES_COLUMN_LAND=0;
	public static int STAGES_COLUMN_PORT=0;
	private Context activity;
	
	/**
	 * Takes the smaller of available height per row and available width per column, so cells stay
	 * square and fit both ways. Example: portrait with 3 columns and 4 rows, 800 px of height and
	 * 480 px of width gives min(800/4, 480/3) = 160. The context must be a StagesActivity.
	 */
	private int computeCellSize() {
		int cellSize = 1;
		StagesActivity stagesActivity = (StagesActivity)activity;
		int padding = getListPaddingBottom() + getListPaddingTop();
		int paddingH = getListPaddingLeft() + getListPaddingRight();
		if (stagesActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setNumColumns(STAGES_COLUMN_PORT);
			cellSize = (getMeasuredHeight() - padding) / STAGES_COLUMN_LAND;
		    cellSize = Math.min(cellSize, (getMeasuredWidth()-paddingH)/STAGES_COLUMN_PORT);
		} 
		else {
			setNumColumns(STAGES_COLUMN_LAND);
		    cellSize = (getMeasuredHeight() - padding) / STAGES_COLUMN_PORT;
		    cellSize = Math.min(cellSize, (getMeasuredWidth()-paddingH)/STAGES_COLUMN_LAND);
		}

		return cellSize;
	}
	
	public BigStageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=context;
		// split the 12 stages into the most square grid possible
	    for (int i=1;i<StagesActivity.ANIMALS_IN_BIG_STAGE;i++){
	    	if (StagesActivity.ANIMALS_IN_BIG_STAGE/i > i)
	    		STAGES_COLUMN_LAND=StagesActivity.ANIMALS_IN_BIG_STAGE/i;
	    	else
	    		break;
	    }
	    STAGES_COLUMN_PORT=StagesActivity.ANIMALS_IN_BIG_STAGE/STAGES_COLUMN_LAND;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming ACTION_MOVE stops scrolling, while taps still reach the normal handling.
		if(event.getAction()==MotionEvent.ACTION_MOVE)
			return true;

		// Handle all other events normally
		return super.onTouchEvent(event);
	}

	public void updateView() {
		final int cellSize = computeCellSize();
		
	    // A Handler created with no arguments posts to the calling thread's looper, here the UI
	    // thread during onSizeChanged.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
              @Override
              public void run() {
	    		  BigStageGridAdapter adapter = (BigStageGridAdapter)getAdapter();
					// The adapter may not be attached yet when the first size change arrives.
					if (adapter!=null){
						adapter.setNewSizes(cellSize);
						adapter.notifyDataSetChanged();
					}
              }
       }, 50);
	}
}
