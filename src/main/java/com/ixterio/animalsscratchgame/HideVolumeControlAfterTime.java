/*
 * Hides a volume-control panel after a delay unless cancelled first. Execute with the
 * RelativeLayout first and the delay in milliseconds as an Integer second; the background thread
 * sleeps in 100 ms steps checking for cancellation, then onPostExecute fades the panel out on the
 * UI thread.
 */
package com.ixterio.animalsscratchgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

public class HideVolumeControlAfterTime extends AsyncTask<Object, Integer, RelativeLayout> {

	@Override
	protected RelativeLayout doInBackground(Object... params) {
		RelativeLayout layout = null;
		try {
			int time = ((Integer)params[1]).intValue();
			
			// For example, 2500 ms gives 25 sleeps; under 100 ms gives none.
			int steps = time/100;
			for(int i = steps; (i > 0); --i)
			{
				Thread.sleep(100);
				
				// Check if this task has been canceled
				if(isCancelled()) {
		    		break;
				}
			}
			
			// Check if this task has been canceled
			if(!isCancelled())
			{
				// layout stays null on cancellation or exception, so onPostExecute does nothing.
				layout = (RelativeLayout)params[0];
			}
		} 
		catch (InterruptedException ex) { 
			ex.printStackTrace(); 
		}
		catch (Exception ex) { 
			ex.printStackTrace(); 
		}
		
		return layout;
	}
	
	@Override
	protected void onPostExecute (RelativeLayout result)
	{
		super.onPostExecute(result);
		
		// Check if this task has been canceled
		if(isCancelled()) 
		{
			return;
		}
		
		if(null != result)
		{
			// fade out, then disable and hide the volume controls
			result.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
	          @Override
	          public void onAnimationEnd(Animator animation) {
	              super.onAnimationEnd(animation);  
	              
	              result.findViewById(R.id.sys_volume_control).setEnabled(false);
	              result.findViewById(R.id.player_volume_control).setEnabled(false);
	              result.clearAnimation();

	              result.setVisibility(View.GONE);
					// Alpha is restored after hiding so the panel is opaque when shown again.
					result.setAlpha(1.0f);
	      	}
			});
		}
	}
}
