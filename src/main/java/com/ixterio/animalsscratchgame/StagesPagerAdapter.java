/*
 * Pager adapter that creates one BigStageViewFragment per stage and keeps a lookup of the
 * fragments currently alive by position. getCount reports the count set through
 * setStagesViewCount, which is 0 until that is called; getItem builds each fragment with its
 * position and that count and records it, destroyItem drops it, and getView returns the recorded
 * fragment or null.
 */
package com.ixterio.animalsscratchgame;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.concurrent.ConcurrentHashMap;

public class StagesPagerAdapter extends FragmentStatePagerAdapter {
	private int stagesCount = 0;
	/**
	 * Holds only fragments made by getItem and not yet destroyed, so getView returns null for
	 * pages not currently created.
	 */
	private ConcurrentHashMap<Integer, BigStageViewFragment> fragments = new ConcurrentHashMap<Integer, BigStageViewFragment>();

	/////////////////////////////////////////////////////////////////////////////////////// 

	public StagesPagerAdapter(FragmentManager fm) {
		super(fm);
	} 

	/////////////////////////////////////////////////////////////////////////////////////// 

	@Override
	public int getCount() {
		return stagesCount;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////// 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

		if(fragments.containsKey(position))
			fragments.remove(position);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////// 
	
	@Override
	public BigStageViewFragment getItem(int position) {
		BigStageViewFragment f = BigStageViewFragment.newInstance(position, stagesCount);
		fragments.put(position, f);
		return f;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////// 
	
	public void setStagesViewCount(int sCount) {
		stagesCount = sCount;
	}

	public BigStageViewFragment getView(int position) {
		if(fragments.containsKey(position))
			return fragments.get(position);
		else
			return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////// 

}
