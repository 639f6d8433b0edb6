/*
 * Holds an ordered list of stage display entries, each recording an image ID, a stars ID and three
 * flags, with methods to append, clear and remove by index.
 */
package com.ixterio.animalsscratchgame;

import java.util.ArrayList;

public class StageList {
	/**
	 * A non-static inner class, so each item can only be created through a StageList instance.
	 */
	public class stageItem {
		public int imageID;
		public int starsID;
		public boolean showImg;
		public boolean wasPlayed;
		public boolean showLocked;
		
		public stageItem() {
			// The default entry has no image or stars (-1), with wasPlayed and showLocked set.
			imageID = -1;
			starsID = -1;
			showImg = false;
			wasPlayed = true;
			showLocked = true;
		}
		public stageItem(int imgID, int stsID, boolean showI, boolean wPlayed, boolean shLocked) {
			imageID = imgID;
			starsID = stsID;
			showImg = showI;
			wasPlayed = wPlayed;
			showLocked = shLocked;
		}
	}
	
	public ArrayList<stageItem> stagesListArray = new ArrayList<stageItem>();

	public void addItem(int imgID, int stsID, boolean showI, boolean wPlayed, boolean shLocked) {
		if(stagesListArray != null)
			stagesListArray.add(new stageItem(imgID, stsID, showI, wPlayed, shLocked));
	}

	public void removeAll() {
		if(stagesListArray != null)
			stagesListArray.clear();
	}
	
	public void removeItem(int index) {
		// Indexes at or past the end are ignored rather than throwing.
		if(stagesListArray != null && index < stagesListArray.size()) {
			stagesListArray.remove(index);
		}
	}

}
