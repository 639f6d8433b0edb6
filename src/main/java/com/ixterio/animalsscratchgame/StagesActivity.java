/*
 * Shows the game's stage map as a ViewPager whose pages each cover one group of twelve animal
 * mini-stages, all held in the miniStages list. onCreate loads progress from GameState shared
 * preferences, or calls initMiniStages to build a shuffled list with only the first group unlocked
 * when no saved data exists or a new game is forced. Page fragments read lock state, stars, photos
 * and sounds through the public getters and start a round with startScratchActivity.
 * onActivityResult reloads the saved progress, tries to unlock the next group, shows
 * StageCompletedDlg and queues Play Games achievement IDs in pendingAchievements. Those IDs are
 * submitted when the dialog is dismissed and in onStop, which also stores whatever remains.
 */
package com.ixterio.animalsscratchgame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own Play Games connection-callback and failure listener for the GoogleApiClient
 * built in onCreate; the sign-in flags it reads and writes are not declared in this class.
 */
public class StagesActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * One mini-stage record; its list position decides which group it belongs to (position / 12),
     * and onActivityResult reloads and replaces the records from shared preferences.
     */
    public static class miniStageInfo {
        /**
         * Holds the switched position from PositionSwitcher as stored by initMiniStages, which may
         * be 148 or more, and is used directly as an index into animalFiles.
         */
        int animalIndex;
        /**
         * Star count shown through getStarsId, where 1 to 5 select a drawable; a nonzero score on
         * a played record counts the mini-stage as resolved.
         */
        int score;
        boolean locked;
        boolean played;
        /**
         * Summed per group by getBigStageRestTime, and subtracted from the stage's maximum time in
         * wasResolvingTimeShorterThan to get the time spent.
         */
        int restTime;

        public miniStageInfo(int aI, int s, boolean loc, boolean pl, int rT) {
            animalIndex = aI;
            score = s;
            locked = loc;
            played = pl;
            restTime = rT;
        }
    }

    /**
     * Number of resolved mini-stages (played with a nonzero score) a group needs before
     * tryUnlockNextBigStage opens the next group; easy mode uses the lower value below.
     */
    public static final int NEXT_BIG_STAGE_THRESHOLD_NORMAL = 10;
    public static final int NEXT_BIG_STAGE_THRESHOLD_EASY = 8;
    /**
     * Group size: group n spans list indices n*12 to n*12+11, so group 2 covers 24..35.
     */
    public static final int ANIMALS_IN_BIG_STAGE = 12;
    /**
     * Passed as the seconds limit to wasResolvingTimeShorterThan for the time-master achievement.
     */
    public static final int MAX_TIME_TO_RESOLVE = 4;
    public ViewPager mStagesViewPager = null;
    public StagesPagerAdapter mStagesAdapter = null;
    public RecyclingBitmapDrawable mBackgroundBmp = null;
    /**
     * Bitmap cache sized in kilobytes; sizeOf in onCreate reports each entry in the same unit.
     */
    private LruCache<String, RecyclingBitmapDrawable> memCache;
    /**
     * Used only as the monitor for mBackgroundBmp; synchronization depends on this one object, so
     * the field must not be reassigned.
     */
    private Boolean bgLock = new Boolean(false);
    /**
     * Raw list of miniStageInfo; every accessor casts its elements, and its order is what
     * getPhotoId, getSoundId and the group methods index.
     */
    private ArrayList miniStages = new ArrayList();
    private PositionSwitcher positionSwitcher = null;
    private ArrayList animalFiles;

    private SoundManager soundManager = null;

    /**
     * Only 0 is checked, so any other value behaves as normal mode; the intent default is 1, and
     * saved data overrides it in onCreate.
     */
    private int difficultyMode; // 0 - easy

    private int coinsCounter = 0;
    private int currentBigStage = 0;
    private int nextBigStageThreshold = NEXT_BIG_STAGE_THRESHOLD_NORMAL;
    /**
     * Keyed by boxed group number; a missing key reads as "show" in getShowStatusStage.
     */
    private ConcurrentHashMap showStatusStageMap = new ConcurrentHashMap();
    /**
     * A missing key reads as "do not show" in getShowStatusAnimation.
     */
    private ConcurrentHashMap showStatusAnimationMap = new ConcurrentHashMap();
    /**
     * Synchronized set of achievement IDs still to submit, seeded from GameState in onCreate and
     * written back in onStop.
     */
    private Set pendingAchievements = null;

    /**
     * Evicts cached bitmaps before finishing so their drawables are marked uncached, and returns
     * RESULT_OK with an empty intent.
     */
    private void exitStages() {
        memCache.evictAll();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns true whenever the group has reached the threshold, whether or not this call changed
     * anything. Example: group 0 with 10 resolved in normal mode gives nextStage 12 and stopStage
     * 24; if record 12 is locked, records 12..23 are unlocked and saved. For the last group
     * nextStage equals the list size, so it counts as locked, the loop is skipped because
     * stopStage is past the end, and the data is saved unchanged.
     */
    private boolean tryUnlockNextBigStage(int stageNbr) {
        boolean isUnlock = true;
        if (getMiniStagesResolvedInBigStage(stageNbr) >= nextBigStageThreshold) {
            int nextStage = (stageNbr + 1) * ANIMALS_IN_BIG_STAGE;
            // A next group that does not exist is treated as locked so the branch below runs.
            boolean unlocked = (nextStage < miniStages.size()) ? !((miniStageInfo) miniStages
                    .get(nextStage)).locked : false;
            int stopStage = (stageNbr + 2) * ANIMALS_IN_BIG_STAGE;
            if (!unlocked) {
                // Unlocks only when a complete next group exists; a partial trailing group stays
                // locked.
                if (stopStage <= miniStages.size()) {
                    for (int i = nextStage; i < stopStage; i++) {
                        ((miniStageInfo) miniStages.get(i)).locked = false;
                    }
                }
                GameState.saveStagesDataInSharedPreferences(this, miniStages,
                        coinsCounter, difficultyMode);
            }
            isUnlock = true;
        } else {
            isUnlock = false;
        }
        return isUnlock;
    }

    /**
     * Builds the list by walking PositionSwitcher positions and stopping at the first position
     * whose animal index falls outside all_animals or whose entry there is 0. The whole list is
     * then shuffled, the first twelve records are unlocked, and the result is saved with zero
     * coins. Because shuffling runs before unlocking, the first group is a random set of animals.
     * Nothing is saved if the typed array is null.
     */
    private void initMiniStages() {
        TypedArray tArray = getResources().obtainTypedArray(R.array.all_animals);
        if (tArray == null) {
            return;
        }
        miniStages.clear();
        for (int i = 0; i < positionSwitcher.size(); i++) {
            int switchedPosition = positionSwitcher.getSwitchedPosition(i);
            int animalIndex = 0;
            // Positions from 148 upward are folded back by subtracting 148 before the all_animals
            // lookup; for example, position 150 checks entry 2.
            if (switchedPosition < 148) {
                animalIndex = switchedPosition;
            } else {
                animalIndex = switchedPosition - 148;
            }
            if (animalIndex < tArray.length()) {
                // A zero entry ends the list, so no later positions are added.
                if (tArray.getInt(animalIndex, 0) == 0) {
                    break;
                }
                // The record keeps the unfolded switched position, not animalIndex; it starts
                // locked, unplayed and with zero score and time.
                miniStages.add(new miniStageInfo(switchedPosition, 0, true, false, 0));
            } else {
                break;
            }
        }
        // The TypedArray is recycled only after the loop is done reading it.
        tArray.recycle();
        shuffleMiniStages();
        // The size check covers lists shorter than one group.
        for (int i = 0; i < ANIMALS_IN_BIG_STAGE && i < miniStages.size(); i++) {
            ((miniStageInfo) miniStages.get(i)).locked = false;
        }
        this.coinsCounter = 0;
        GameState.saveStagesDataInSharedPreferences(this, miniStages, 0,
                difficultyMode);
    }

    /**
     * Marks the shared background as no longer cached and drops the reference, so the next
     * getBackgroundDrawable call decodes a fresh one.
     */
    private void recycleBackgroundDrawable() {
        synchronized (bgLock) {
            if (mBackgroundBmp != null) {
                mBackgroundBmp.setIsCached(false);
                mBackgroundBmp = null;
            }
        }
    }

    private void shuffleMiniStages() {
        Collections.shuffle(miniStages);
    }

    /**
     * Refreshes the page for this group and the one after it, because a completed round can unlock
     * the following group; pages the adapter has not created return null and are skipped.
     */
    private void updateBigStageViews(int index) {
        BigStageViewFragment frag = null;
        if (mStagesAdapter != null) {
            frag = mStagesAdapter.getView(index);
            if (frag != null) {
                frag.update();
            }

            frag = mStagesAdapter.getView(index + 1);
            if (frag != null) {
                frag.update();
            }
        }
    }

    /**
     * Looks up the pager again each time, because onStop clears the reference, and restores the
     * page saved in currentBigStage.
     */
    private void setupViewPager() {
        mStagesViewPager = (ViewPager) findViewById(R.id.stagesViewPager);
        mStagesViewPager.setAdapter(mStagesAdapter);
        mStagesViewPager.setCurrentItem(currentBigStage);
    }

    /**
     * Maps 1 to 5 to the matching star drawable; 0, negative values and anything above 5 fall to
     * the zero-star drawable.
     */
    public static int getStarsId(int scoreCounter) {
        int starsId = 0;
        switch (scoreCounter) {
            case 1:
                starsId = R.drawable.star_1_star;
                break;
            case 2:
                starsId = R.drawable.star_2_stars;
                break;
            case 3:
                starsId = R.drawable.star_3_stars;
                break;
            case 4:
                starsId = R.drawable.star_4_stars;
                break;
            case 5:
                starsId = R.drawable.star_5_stars;
                break;
            default:
                starsId = R.drawable.star_0_stars;
                break;
        }
        return starsId;
    }

    public int getAllSmallStagesCount() {
        return miniStages.size();
    }

    /**
     * Decodes the background lazily, sampled to the screen size in RGB_565, and flags it as
     * cached. Holding bgLock while checking and creating means concurrent callers share one
     * instance instead of each decoding their own.
     */
    public RecyclingBitmapDrawable getBackgroundDrawable() {
        RecyclingBitmapDrawable drawable = null;
        synchronized (bgLock) {
            if (mBackgroundBmp == null) {
                Resources res = getResources();
                int id = res.getIdentifier("big_stage_background", "drawable",
                        mContext.getPackageName());
                mBackgroundBmp = new RecyclingBitmapDrawable(res,
                        BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
                                mContext, res, id, metrics.widthPixels, metrics.heightPixels,
                                Bitmap.Config.RGB_565));
                mBackgroundBmp.setIsCached(true);
            }
            drawable = mBackgroundBmp;
        }
        return drawable;
    }

    /**
     * Sums restTime over played records only; returns 0 when the group is not complete in the
     * list. onActivityResult divides this sum by a per-difficulty divider to get the average time
     * shown in the dialog.
     */
    public int getBigStageRestTime(int bigStage) {
        int amount = 0;
        if ((bigStage + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = bigStage * ANIMALS_IN_BIG_STAGE; i < (bigStage + 1) * ANIMALS_IN_BIG_STAGE; i++) {
                if (((miniStageInfo) miniStages.get(i)).played) {
                    amount += ((miniStageInfo) miniStages.get(i)).restTime;
                }
            }
        }
        return amount;
    }

    /**
     * Adds the scores of all twelve records, played or not; returns 0 for a group that is not
     * complete in the list.
     */
    public int getBigStageStars(int bigStage) {
        int amount = 0;
        if ((bigStage + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = bigStage * ANIMALS_IN_BIG_STAGE; i < (bigStage + 1) * ANIMALS_IN_BIG_STAGE; i++) {
                amount += ((miniStageInfo) miniStages.get(i)).score;
            }
        }
        return amount;
    }

    /**
     * Integer division drops a partial trailing group; for example, 30 records give 2 groups.
     */
    public int getBigStagesCount() {
        return miniStages.size() / ANIMALS_IN_BIG_STAGE;
    }

    public int getCoinsCounter() {
        return coinsCounter;
    }

    /**
     * Counts unlocked groups from group 1 upward and stops at the first locked one; group 0 is not
     * counted, so the result is the index of the last unlocked group in that run. Example: groups
     * 0 to 2 unlocked and group 3 locked gives 2; only group 0 unlocked gives 0.
     */
    public int getLastNonLockedBigStage() {
        int nonLockedStages = 0;
        int count = getBigStagesCount();

        for (int i = 1; i < count; i++) {
            if (i * ANIMALS_IN_BIG_STAGE < miniStages.size()) {
                if (((miniStageInfo) miniStages.get(i * ANIMALS_IN_BIG_STAGE)).locked) {
                    break;
                }
                nonLockedStages++;
            }
        }
        return nonLockedStages;
    }

    public LruCache<String, RecyclingBitmapDrawable> getMemCache() {
        return memCache;
    }

    public int getMiniStageScore(int index) {
        return ((index < miniStages.size()) ? ((miniStageInfo) miniStages.get(index)).score
                : 0);
    }

    /**
     * Counts records that are played and have a nonzero score; returns 0 for a group that is not
     * complete in the list.
     */
    public int getMiniStagesResolvedInBigStage(int stageNbr) {
        int score = 0;
        if ((stageNbr + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = stageNbr * ANIMALS_IN_BIG_STAGE; i < (stageNbr + 1) * ANIMALS_IN_BIG_STAGE; i++) {
                if (((miniStageInfo) miniStages.get(i)).played
                        && ((miniStageInfo) miniStages.get(i)).score != 0) {
                    score++;
                }
            }
        }
        return score;
    }

    public int getNextBigStageTreshold() {
        return nextBigStageThreshold;
    }

    /**
     * Resolves a drawable by the animalFiles name at the record's animalIndex and returns -1 past
     * the end of the list; Resources.getIdentifier returns 0 when no resource has that name.
     */
    public int getPhotoId(int index) {
        if (index < miniStages.size()) {
            return getResources().getIdentifier(
                    (String) animalFiles.get(((miniStageInfo) miniStages.get(index)).animalIndex),
                    "drawable", getPackageName());
        }
        return -1;
    }

    public boolean getShowStatusAnimation(int stageNbr) {
        boolean show = false;
        if (showStatusAnimationMap.containsKey(stageNbr)) {
            show = (Boolean) showStatusAnimationMap.get(stageNbr);
        }
        return show;
    }

    /**
     * Shows the status by default, so only an explicit hide recorded in the map suppresses it.
     */
    public boolean getShowStatusStage(int stageNbr) {
        boolean show = true;
        if (showStatusStageMap.containsKey(stageNbr)) {
            show = (Boolean) showStatusStageMap.get(stageNbr);
        }
        return show;
    }

    /**
     * Uses the same name lookup as getPhotoId, but in the raw resource type for the animal's
     * sound.
     */
    public int getSoundId(int index) {
        if (index < miniStages.size()) {
            return getResources().getIdentifier(
                    (String) animalFiles.get(((miniStageInfo) miniStages.get(index)).animalIndex),
                    "raw", getPackageName());
        }
        return -1;
    }

    public int getStarsID(int index) {
        return (index < miniStages.size() ? getStarsId(((miniStageInfo) miniStages
                .get(index)).score) : 0);
    }

    /**
     * Stores the inverse of the argument, because the map holds "show", not "hide".
     */
    public void hideStatusAnimation(int stageNbr, boolean hide) {
        showStatusAnimationMap.put(stageNbr, !hide);
    }

    public void hideStatusStage(int stageNbr, boolean hide) {
        showStatusStageMap.put(stageNbr, !hide);
    }

    /**
     * A group's lock state is read from its first record alone; a group beyond the list counts as
     * locked.
     */
    public boolean isBigStageLocked(int stageNbr) {
        boolean locked = true;

        if (stageNbr * ANIMALS_IN_BIG_STAGE < miniStages.size()) {
            locked = ((miniStageInfo) miniStages.get(stageNbr * ANIMALS_IN_BIG_STAGE)).locked;
        }
        return locked;
    }

    public boolean isMiniStageLocked(int index) {
        boolean locked = true;

        if (index < miniStages.size()) {
            locked = ((miniStageInfo) miniStages.get(index)).locked;
        }
        return locked;
    }

    /**
     * Scans the group from its last index down to its first and returns the absolute list index of
     * the highest played record, or -1. Example: group 1 scans 23 down to 12, since the loop runs
     * while i is greater than 11.
     */
    public int lastPlayedPositionInBigStage(int stageNbr) {
        int stage = -1;

        if ((stageNbr + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = ((stageNbr + 1) * ANIMALS_IN_BIG_STAGE) - 1; i > ((stageNbr + 1)
                    * ANIMALS_IN_BIG_STAGE)
                    - ANIMALS_IN_BIG_STAGE - 1; i--) {
                if (((miniStageInfo) miniStages.get(i)).played) {
                    stage = i;
                    break;
                }
            }
        }

        return stage;
    }

    /**
     * Request code SCRATCH_ACTIVITY matches startScratchActivity. New coins are saved first, then
     * miniStages and coins are reloaded from shared preferences so the unlock check sees the
     * progress ScratchActivity stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == MainActivity.SCRATCH_ACTIVITY) {
            if (responseCode == RESULT_OK) {
                // Reads the group and results from the returned extras; a non-OK result skips all
                // of this, including the view refresh.
                int stageNbr = intent.getExtras().getInt("stageNbr");
                boolean unlock = intent.getExtras().getBoolean("stageCompleted", false);
                int newCoins = intent.getExtras().getInt("newCoins", 0);
                // ScratchActivity always returns its balance, so one spent down to 0 is stored too.
                setNewCoinsValue(newCoins);
                updateCoinsOnAllBigStageViews();

                // The load fills diffVector with coins at index 0, the same layout onCreate reads
                // with difficulty at index 1.
                ArrayList<Integer> diffVector = new ArrayList<>();
                GameState.loadStagesDataFromSharedPreferences(this, miniStages, diffVector);
                coinsCounter = diffVector.get(0);

                // On a completed group the status and animation are hidden when the threshold is
                // met, and shown again when it is not.
                if (unlock) {
                    if (tryUnlockNextBigStage(stageNbr)) {
                        hideStatusStage(stageNbr, true);
                        hideStatusAnimation(stageNbr, true);
                        int totalStars = getBigStageStars(stageNbr);
                        // Average time is the group's summed rest time divided by the difficulty's
                        // per-mini-stage divider from ScratchActivity, using integer division.
                        int averageTime = getBigStageRestTime(stageNbr)
                                / (this.difficultyMode == 0 ? ScratchActivity.DIVIDER_FOR_TIME_OF_MINI_STAGE_EASY
                                        : ScratchActivity.DIVIDER_FOR_TIME_OF_MINI_STAGE_NORMAL);
                        int resolvedInCurrentStage = getMiniStagesResolvedInBigStage(stageNbr);
                        StageCompletedDlg dlg = new StageCompletedDlg(mContext, coinsCounter,
                                totalStars,
                                stageNbr, this.getBigStagesCount(), averageTime,
                                resolvedInCurrentStage);
                        // achievement
                        if (resolvedInCurrentStage == ANIMALS_IN_BIG_STAGE && mSignInClicked) {
                            String[] achiv_quess_array = getResources().getStringArray(
                                    R.array.achiv_quess_array);
                            if (achiv_quess_array.length > stageNbr) {
                                pendingAchievements.add(achiv_quess_array[stageNbr]);
                            }
                        }
                        // wasResolvingTimeShorterThan fails if any record in the group is
                        // unplayed, so this achievement also needs every mini-stage played.
                        if (wasResolvingTimeShorterThan(stageNbr, MAX_TIME_TO_RESOLVE)
                                && mSignInClicked) {
                            String[] achiv_timemaster_array = getResources().getStringArray(
                                    R.array.achiv_timemaster_array);
                            if (achiv_timemaster_array.length > stageNbr) {
                                pendingAchievements.add(achiv_timemaster_array[stageNbr]);
                            }
                        }
                        // On dismiss, pending IDs are submitted first. If the client is connected,
                        // the achievement list is then loaded to decide whether the two game-wide
                        // achievements can be queued and submitted as well.
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GameState.unlockAchievements(mGoogleApiClient, pendingAchievements);
                                if (mGoogleApiClient.isConnected()) {
                                    Games.Achievements.load(mGoogleApiClient, false).setResultCallback(
                                            new ResultCallback<Achievements.LoadAchievementsResult>() {
                                                @Override
                                                public void onResult(Achievements.
                                                                             LoadAchievementsResult
                                                                             loadAchievementsResult) {
                                                    // Copies the per-group ID arrays into sets and
                                                    // removes each ID the service reports as unlocked;
                                                    // an empty set means every per-group achievement in
                                                    // that array is unlocked.
                                                    Set quessMapSet = new HashSet(
                                                            Arrays.asList(getResources()
                                                                    .getStringArray(R.array.achiv_quess_array)));
                                                    Set timemasterMapSet = new HashSet(
                                                            Arrays.asList(getResources()
                                                                    .getStringArray(R.array.achiv_timemaster_array)));
                                                    AchievementBuffer acbuffer
                                                            = loadAchievementsResult.getAchievements();
                                                    for (Achievement a : acbuffer) {
                                                        String aId = a.getAchievementId();
                                                        int state = a.getState();
                                                        if (quessMapSet.contains(aId) && state
                                                                == Achievement.STATE_UNLOCKED) {
                                                            quessMapSet.remove(aId);
                                                        }

                                                        if (timemasterMapSet.contains(aId) && state
                                                                == Achievement.STATE_UNLOCKED) {
                                                            timemasterMapSet.remove(aId);
                                                        }
                                                    }
                                                    // The buffer is released only after the loop has
                                                    // finished reading its achievements.
                                                    acbuffer.release();
                                                    if (quessMapSet.size() == 0) {
                                                        String aId = getResources().getString(
                                                                R.string.achiv_game_master);
                                                        if (aId != null) {
                                                            pendingAchievements.add(aId);
                                                        }
                                                    }
                                                    if (timemasterMapSet.size() == 0) {
                                                        String aId = getResources().getString(
                                                                R.string.achiv_game_time_master);
                                                        if (aId != null) {
                                                            pendingAchievements.add(aId);
                                                        }
                                                    }
                                                    if (pendingAchievements.size() > 0) {
                                                        GameState.unlockAchievements(mGoogleApiClient,
                                                                pendingAchievements);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                        // The unlocked records are saved before the dialog appears; unlocking the
                        // final group also records the whole game as completed.
                        GameState.saveStagesDataInSharedPreferences(this, miniStages, coinsCounter,
                                difficultyMode);
                        if (stageNbr == getBigStagesCount() - 1) {
                            GameState.saveCompletedGameInSharedPreferences(this, true);
                        }
                        dlg.show();
                    } else {
                        hideStatusStage(stageNbr, false);
                        hideStatusAnimation(stageNbr, false);
                    }
                }
                // Refreshes both affected pages whatever the unlock outcome, so the new score and
                // stars show.
                updateBigStageViews(stageNbr);
            }
        }
    }

    /**
     * Drops the background so it is decoded again at the new screen size, keeps the visible page,
     * and rebinds the pager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recycleBackgroundDrawable();
        if (mStagesViewPager != null) {
            currentBigStage = mStagesViewPager.getCurrentItem();
        }
        setupViewPager();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Setting the flag lets later onStart calls reconnect and lets onActivityResult queue
        // achievements.
        mSignInClicked = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked) {
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // The resolving flag is cleared again when no resolution could be started, so a later
            // failure is handled instead of being ignored.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.stages_pager_layout);

        mShowSysVolumeControl = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cache budget is one eighth of the heap limit in kilobytes; for example, a 128 MB limit
        // gives 131072 KB and a 16384 KB cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 8;

        memCache = new LruCache<String, RecyclingBitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String k, RecyclingBitmapDrawable v) {
                return sizeOfDrawable(v) / 1024;
            }

            public int sizeOfDrawable(RecyclingBitmapDrawable bd) {
                return bd.getBitmap().getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Runs for both evictions and replacements, so every removed drawable has its
                // cached flag cleared.
                oldValue.setIsCached(false);
            }
        };

        // Starts from the achievement IDs stored by a previous onStop, so submissions left unsent
        // are retried.
        pendingAchievements = Collections.synchronizedSet(new HashSet(GameState.getAchievementsList(mContext)));

        positionSwitcher = new PositionSwitcher(mContext);

        Resources res = getResources();
        animalFiles = new ArrayList(Arrays.asList(res.getStringArray(R.array.animals_files)));

        soundManager = new SoundManager(this);
        soundManager.initScratchSounds();

        Intent intent = getIntent();
        boolean forceNewGame = intent.getBooleanExtra("newGame", false);
        difficultyMode = intent.getIntExtra("diffMode", 1);
        mSignInClicked = intent.getBooleanExtra("gAutoSignIn", false);

        ArrayList<Integer> diffVector = new ArrayList<>();
        // A forced new game, or a failed load, rebuilds the list; otherwise the saved coins and
        // difficulty replace the intent's values.
        if (forceNewGame
                || !GameState.loadStagesDataFromSharedPreferences(this,
                miniStages, diffVector)) {
            initMiniStages();
        } else {
            this.coinsCounter = diffVector.get(0);
            this.difficultyMode = diffVector.get(1);
        }
        // The threshold is set after the saved difficulty has been applied, so a resumed easy game
        // keeps the lower threshold.
        if (difficultyMode == 0) {
            nextBigStageThreshold = NEXT_BIG_STAGE_THRESHOLD_EASY;
        }

        mStagesAdapter = new StagesPagerAdapter(getSupportFragmentManager());
        // Page count equals the number of full groups.
        mStagesAdapter.setStagesViewCount(getBigStagesCount());

        // A new game stays on page 0; otherwise the pager opens at the last unlocked group.
        if (!forceNewGame) {
            currentBigStage = getLastNonLockedBigStage();
        }

        // The client is only built here; onStart connects it when the sign-in flag is set.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        // Releases sounds, evicts cached bitmaps and drops the background after the adapter
        // reference is cleared.
        super.onDestroy();
        mStagesAdapter = null;
        soundManager.releaseAllSounds();
        memCache.evictAll();
        recycleBackgroundDrawable();
    }

    /**
     * Back pauses sounds, finishes the activity with RESULT_OK and consumes the key; call,
     * end-call, camera and home keys only pause sounds and then pass to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                soundManager.pauseAllSounds();
                exitStages();
                return true;
            }
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA: {
                soundManager.pauseAllSounds();
                break;
            }
            case KeyEvent.KEYCODE_HOME: {
                soundManager.pauseAllSounds();
                break;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseAllSounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the pager only when onStop has torn it down.
        if (mStagesViewPager == null) {
            setupViewPager();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // connect to play services client
        if (mSignInClicked) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Saves the visible page and detaches the adapter so the pager is rebuilt on the next start.
     * Pending achievements are submitted before the client disconnects, and the remaining set is
     * then stored for the next onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mStagesViewPager != null) {
            currentBigStage = mStagesViewPager.getCurrentItem();
            mStagesViewPager.setAdapter(null);
            mStagesViewPager.removeAllViews();
            mStagesViewPager = null;
        }
        recycleBackgroundDrawable();

        GameState.unlockAchievements(mGoogleApiClient, pendingAchievements);

        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
        GameState.storeAchievementsList(mContext, pendingAchievements);
    }

    public void playIncorrect() {
        if (soundManager != null) {
            soundManager.playIncorrect();
        }
    }

    public void playLevelFailed() {
        soundManager.playLevelFailed();
    }

    public void playUnlockSound() {
        soundManager.playUnlockNextStage();
    }

    /**
     * Saves the value to preferences before updating the field, so a reload from preferences
     * returns the same balance.
     */
    public void setNewCoinsValue(int val) {
        GameState.saveCoinsValueInSharedPreferences(this, val);
        coinsCounter = val;
    }

    /**
     * Formats the current threshold into the unlock explanation text; the dialog can be closed
     * only with its button, not by touching outside it.
     */
    public void showUnlockInfoDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.quitDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.unlock_next_info_dlg, null);
        TextView txt = (TextView) layout.findViewById(R.id.unlock_info_text1);
        txt.setText(String.format(mContext.getResources()
                .getString(R.string.howToUnlockStageTxt), nextBigStageThreshold));

        Button closeDlg = (Button) layout.findViewById(R.id.unlockInfoDlgButtonYes);
        closeDlg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Shuffles one complete group in place and resets score, played and rest time on every record
     * in it. Lock flags travel with the records and are not changed, and the list is saved even
     * when the group is not complete and nothing moved.
     */
    public void shuffleOneStage(int stageNbr) {
        ArrayList positions = new ArrayList();
        if ((stageNbr + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = stageNbr * ANIMALS_IN_BIG_STAGE; i < (stageNbr + 1)
                    * ANIMALS_IN_BIG_STAGE; i++) {
                positions.add(miniStages.get(i));
            }
            Collections.shuffle(positions);
            for (int i = stageNbr * ANIMALS_IN_BIG_STAGE; i < (stageNbr + 1)
                    * ANIMALS_IN_BIG_STAGE; i++) {
                // Taking and removing the head of the shuffled copy puts each record back exactly
                // once.
                miniStages.set(i, positions.get(0));
                ((miniStageInfo) miniStages.get(i)).score = 0;
                ((miniStageInfo) miniStages.get(i)).played = false;
                ((miniStageInfo) miniStages.get(i)).restTime = 0;
                positions.remove(0);
            }
        }
        GameState.saveStagesDataInSharedPreferences(this, miniStages, coinsCounter, difficultyMode);
    }

    /**
     * Request code SCRATCH_ACTIVITY is what onActivityResult handles.
     */
    public void startScratchActivity(int stageNbr, int startPos, int stagesCount) {
        // Passes the group, its offset and the display settings; the quit interstitial is always
        // off for rounds started here.
        Intent i = new Intent(getApplicationContext(),
                ScratchActivity.class);
        i.putExtra("stageNbr", stageNbr);
        i.putExtra("stagesCount", stagesCount);
        i.putExtra("startOffset", startPos);
        i.putExtra("diffMode", difficultyMode);
        i.putExtra("talkSet", mTalkSet);
        i.putExtra("paid", mRemoveAds);
        i.putExtra("lang", mLang);
        i.putExtra("country", mCountry);
        i.putExtra("showTransInterstitial", mShowTransitionInterstitial);
        i.putExtra("showQuitInterstitial", false);
        i.putExtra("showBannerAds", mShowBannerAds);
        startActivityForResult(i, MainActivity.SCRATCH_ACTIVITY);
    }

    public void updateButtonsAndStatus(int index) {
        BigStageViewFragment frag = null;
        if (mStagesAdapter != null) {
            frag = mStagesAdapter.getView(index);
            if (frag != null) {
                frag.updateButtonsAndStatus();
            }
        }
    }

    /**
     * Walks every full group; pages the adapter has not created return null and are skipped.
     */
    public void updateCoinsOnAllBigStageViews() {
        BigStageViewFragment frag = null;
        int count = getBigStagesCount();

        if (mStagesAdapter != null) {
            for (int i = 0; i < count; i++) {
                frag = mStagesAdapter.getView(i);
                if (frag != null) {
                    frag.updateCoins();
                }
            }
        }
    }

    public void updateCoinsOnBigStageView(int index) {
        BigStageViewFragment frag = null;
        if (mStagesAdapter != null) {
            frag = mStagesAdapter.getView(index);
            if (frag != null) {
                frag.updateCoins();
            }
        }
    }

    public boolean wasMiniStagePlayed(int index) {
        boolean played = false;

        if (index < miniStages.size()) {
            played = ((miniStageInfo) miniStages.get(index)).played;
        }
        return played;
    }

    /**
     * Time spent per record is the stage's maximum minus its restTime, and any record over the
     * threshold or any unplayed record gives false. Example: with a maximum of 60, a restTime of
     * 57 means 3 seconds spent and passes a 4-second limit, while 55 means 5 and fails. A group
     * not complete in the list returns true.
     */
    public boolean wasResolvingTimeShorterThan(int bigStageIndex, int timeTresholdSeconds) {
        int maxStageTime = ScratchActivity.getMaxTimeForStage(difficultyMode, bigStageIndex);
        boolean result = true;
        if ((bigStageIndex + 1) * ANIMALS_IN_BIG_STAGE <= miniStages.size()) {
            for (int i = bigStageIndex * ANIMALS_IN_BIG_STAGE; i < (bigStageIndex + 1)
                    * ANIMALS_IN_BIG_STAGE; i++) {
                if (((miniStageInfo) miniStages.get(i)).played) {
                    if (maxStageTime - ((miniStageInfo) miniStages.get(i)).restTime
                            > timeTresholdSeconds) {
                        result = false;
                        break;
                    }
                } else {
                    result = false;
                    break;
                }
            }
        }
        return result;

    }
}
