/*
 * Plays the zoom_click animation on a view as soon as it is built and calls the given listener
 * when that animation ends. Callers therefore act only after the click feedback, and the listener
 * must not be null.
 */
package com.ixterio.animalsscratchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;

@TargetApi(11) 
public class ClickAnimator implements AnimationEndListener{
	AnimatorSet animatorSet = null;
	Context context = null;
	AnimationEndListener listener = null;
	
	public ClickAnimator(final Context context, View v, final AnimationEndListener listener){
		this.context = context;
		this.listener = listener;
		animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.zoom_click);
		
		animatorSet.setTarget(v);
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet also reports an end after a cancel, so the forwarded action runs in
				// that case too.
				animationEnd();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	
		animatorSet.start();
	}

	@Override
	public void animationEnd() {
		listener.animationEnd();
	}
}
