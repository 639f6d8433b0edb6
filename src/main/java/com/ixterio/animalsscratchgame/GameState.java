/*
 * Persists game progress in the private "ASGpreferences" SharedPreferences file. Stage i is stored
 * as five keys, the prefixes pos_, scr_, lck_, wsPl_ and tim_ followed by i, next to StagesSize,
 * coi_ for coins, diff_ for difficulty and gcompl_; the loaders rebuild miniStageInfo lists from
 * the same keys. Savers use commit, so the write finishes before returning and the boolean reports
 * success. Achievement ids are stored as a set passed through Security.AESEncrypt with the device
 * id, and unlockAchievements sends pending ids to Google Play Games.
 */
package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * All game data storing and loading helper functions
 *
 */
public class GameState {

	public static boolean saveCoinsValueInSharedPreferences(Context act, int coins){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putInt("coi_", coins);
		return spEditor.commit();
	}

	public static boolean saveDiffModeValueInSharedPreferences(Context act, int diffMode){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putInt("diff_", diffMode);
		return spEditor.commit();
	}

	public static boolean saveStageDataInSharedPreferences(Context act, ArrayList<StagesActivity.miniStageInfo> miniStages, int position){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();

		// A position past the end writes nothing, yet the empty edit is still committed and its
		// result returned.
		if(position < miniStages.size()){
			spEditor.remove("pos_" + position);
			spEditor.remove("scr_" + position);
			spEditor.remove("lck_" + position);
			spEditor.remove("wsPl_" + position);
			spEditor.remove("tim_" + position);

			spEditor.putInt("pos_" + position, miniStages.get(position).animalIndex);
			spEditor.putInt("scr_" + position, miniStages.get(position).score);
			spEditor.putBoolean("lck_" + position, miniStages.get(position).locked);
			spEditor.putBoolean("wsPl_" + position, miniStages.get(position).played);
			spEditor.putInt("tim_" + position, miniStages.get(position).restTime);
		}

		return spEditor.commit();
	}

	public static boolean saveStagesDataInSharedPreferences(Context act, ArrayList<StagesActivity.miniStageInfo> miniStages, int coins, int diffMode){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();

		// Loading reads only the first StagesSize stages, so this count decides how many stage key
		// groups are used; stages, coins and difficulty all go out in one commit.
		spEditor.putInt("StagesSize", miniStages.size());
		for(int i = 0; i < miniStages.size(); i++){
			spEditor.remove("pos_" + i);
			spEditor.remove("scr_" + i);
			spEditor.remove("lck_" + i);
			spEditor.remove("wsPl_" + i);
			spEditor.remove("tim_" + i);

			spEditor.putInt("pos_" + i, miniStages.get(i).animalIndex);
			spEditor.putInt("scr_" + i, miniStages.get(i).score);
			spEditor.putBoolean("lck_" + i, miniStages.get(i).locked);
			spEditor.putBoolean("wsPl_" + i, miniStages.get(i).played);
			spEditor.putInt("tim_" + i, miniStages.get(i).restTime);
		}
		spEditor.putInt("coi_", coins);
		spEditor.putInt("diff_", diffMode);

		return spEditor.commit();
	}

	public static boolean saveCompletedGameInSharedPreferences(Context act, boolean completed){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean("gcompl_", completed);
		
		return spEditor.commit();		
	}
	
	public static boolean loadStagesDataFromSharedPreferences(Context act, ArrayList<StagesActivity.miniStageInfo> miniStages, ArrayList<Integer> arrayCoins){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);

		// arrayCoins is cleared and refilled as coins then difficulty on every call, including the
		// false return below.
		arrayCoins.clear();
		arrayCoins.add(new Integer(sp.getInt("coi_", 0)));
		arrayCoins.add(new Integer(sp.getInt("diff_", 0)));
		int len = sp.getInt("StagesSize", 0);
		// Returns false when no stages were saved or miniStages is null, and miniStages is left unchanged.
		if(len == 0 || miniStages == null) return false;
		
		miniStages.clear();

		int position, score, time;
		boolean locked, played;
		
		// A missing key falls back to a locked, unplayed stage with zero animal index, score and
		// time.
		for(int i = 0; i < len; i++){
			position = sp.getInt("pos_" + i, 0);
			score = sp.getInt("scr_" + i, 0);
			locked = sp.getBoolean("lck_" + i, true);
			played = sp.getBoolean("wsPl_" + i, false);
			time = sp.getInt("tim_" + i, 0);

			// Arguments follow the saved order: animal index, score, locked, played, rest time.
			miniStages.add(new StagesActivity.miniStageInfo(position, score, locked, played, time));
		}

		return true;
	}
	
	public static boolean loadCompletedGameFromSharedPreferences(Context act){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
		return sp.getBoolean("gcompl_", false);
	}


	public static boolean loadCoinsFromSharedPreferences(Context act, ArrayList<Integer> arrayCoins){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);

		arrayCoins.clear();
		arrayCoins.add(new Integer(sp.getInt("coi_", 0)));
		arrayCoins.add(new Integer(sp.getInt("diff_", 0)));
		
		// A zero coin total, stored or missing, counts as no saved data; the list is filled either
		// way.
		if(arrayCoins.get(0) == 0) return false;
		else return true;
	}
	

	public static void storeAchievementsList(Context act, Set<String> achieList){

		// An empty set leaves the stored set as it was; otherwise putStringSet replaces it whole.
		if(achieList.size() > 0){
			SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sp.edit();

			Set<String> encryptedAchieList = new HashSet<String>();
			// Each id is kept only in its Security.AESEncrypt form keyed by Utilities.getDeviceId,
			// so getAchievementsList needs the same device id to read it back.
			for(String s : achieList)
				encryptedAchieList.add(Security.AESEncrypt(s, Utilities.getDeviceId(act)));


			spEditor.putStringSet("achieTab", encryptedAchieList);
			spEditor.commit();
		}
	}

	public static Set<String> getAchievementsList(Context act){
		SharedPreferences sp = act.getSharedPreferences("ASGpreferences", Context.MODE_PRIVATE);

		Set<String> achieList = new HashSet<String>();
		Set<String> encAchieList = sp.getStringSet("achieTab", null);

		// Reading consumes the stored set: once decrypted, achieTab is removed, so a second call
		// returns an empty set unless storeAchievementsList runs in between.
		if(encAchieList != null && encAchieList.size() > 0){
			for(String s : encAchieList)
				achieList.add(Security.AESDecrypt(s, Utilities.getDeviceId(act)));

			
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.remove("achieTab");
			spEditor.commit();
		}

		return achieList;
	}

	public static void unlockAchievements(GoogleApiClient client, Set<String> achievements){
		Set<String> unlockedAchie = new HashSet<String>();
		// Holds the set's monitor for the whole loop and the removal after it.
		synchronized (achievements){
			Iterator<String> iter = achievements.iterator();

			// Stops when the client disconnects or an unlock throws; ids not yet unlocked stay in
			// the set.
			while(iter.hasNext() && client.isConnected()){
				try{
					String achie = iter.next();
					Games.Achievements.unlock(client, achie);
					unlockedAchie.add(achie);
				}catch(Exception ex){ex.printStackTrace();break;}
			}

			// Only the ids that went through unlock are removed.
			achievements.removeAll(unlockedAchie);
		}
		
	}


}
