/*
 * Runs one stage of the scratch quiz. For each question, a picture in ScratchView is uncovered
 * while a countdown runs, and the player picks its name from four options. loadStage fills the
 * options from a shuffled list of a matching animal group. startTimer ticks once a second until an
 * answer or a timeout, and the click listener scores the answer, reveals the picture and saves
 * progress through GameState. Coin-priced prompts (animal sound, removing two wrong options, five
 * extra seconds) are offered in a reused dialog that pauses the timer while it is open. Moving
 * past the stage's last question, or pressing back, ends the activity and returns the stage
 * number, a completion flag and the remaining coins.
 */
package com.ixterio.animalsscratchgame;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.medio.audioplayer.AudioPlayer;
import com.medio.audioplayer.AudioPlayerListener;
import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

/**
 * Question indices run across all stages: stage s covers currentQuestion values from
 * s*ANIMALS_IN_BIG_STAGE up to (s+1)*ANIMALS_IN_BIG_STAGE-1. miniStages is indexed the same way.
 */
public class ScratchActivity extends BaseActivity {
    /**
     * Timer lengths are in seconds. getMaxTimeForStage starts from the MAX value for a mode and
     * clamps the result to the matching MIN value.
     */
    public static final int MAX_TIME_FOR_MINI_STAGE_NORMAL = 15;
    public static final int MAX_TIME_FOR_MINI_STAGE_EASY = 180;
    public static final int MIN_TIME_FOR_MINI_STAGE_EASY = 60;
    public static final int MIN_TIME_FOR_MINI_STAGE_NORMAL = 5;
    public static final int DIVIDER_FOR_TIME_OF_MINI_STAGE_EASY = 36;
    public static final int DIVIDER_FOR_TIME_OF_MINI_STAGE_NORMAL = 3;
    /**
     * Duration in milliseconds of the fade to gray on option backgrounds, and of its reversal.
     */
    public static final int COLOR_TRANSITION_SPEED = 300;
    public static final int DIFFICULT_EASY = 100;
    public static final int MAX_STARS_FOR_MINI_STAGE = 5;
    /**
     * Stages numbered below this one switch off the transition interstitial in onCreate.
     */
    public static final int FIRST_STAGE_FOR_TRANSITION_INTERSTITIAL = 3;
    /**
     * Stars for the current question. loadStage resets them to the maximum, a wrong answer sets
     * them to 0, and a correct answer stores them as the question's score.
     */
    private int miniStageStars = MAX_STARS_FOR_MINI_STAGE;
    /**
     * Slot 0 to 3 that holds the correct name for the current question.
     */
    private int correctOption = 0;
    /**
     * Absolute question index into miniStages, not the position inside the stage.
     */
    private int currentQuestion = 0;
    private int currentPhotoIndex = 0;
    /**
     * Name and file lists in resource order. Animal indices at or above 148 are folded back by
     * subtracting 148 before they index these lists.
     */
    private ArrayList animalNames;
    private ArrayList soundFileNames;
    private GameHelper gameHelper;
    private int coins;
    /**
     * Per-animal flags read from resources. loadStage draws wrong options from the first group
     * whose flag is 1 for the current animal, and makeShuffle keeps only entries with a nonzero
     * flag.
     */
    private ArrayList birdOptions = new ArrayList<Integer>();
    private ArrayList insectOptions = new ArrayList<Integer>();
    private ArrayList mammalOptions = new ArrayList<Integer>();
    private ArrayList allAnimalOptions = new ArrayList<Integer>();
    /**
     * One entry per question, loaded from shared preferences in onCreate. Score, restTime and
     * played are written back for the question being answered.
     */
    private ArrayList miniStages = new ArrayList<StagesActivity.miniStageInfo>();
    private PositionSwitcher positionSwitcher = null;
    /**
     * True once the current question is decided by a tap or a timeout. It blocks further option
     * taps and voice chaining until the next question.
     */
    private boolean answered = false;
    private int stageNumber = 0;
    private int stagesCount = 0;
    /**
     * Whether the current question counts as played. An option tap or a timeout sets it,
     * saveStageProgress stores it, and finishStage requires it for completion.
     */
    private boolean played = false;
    /**
     * Set to 1 while the progress alarm fade runs, so a repeated showProgressAlarm does not
     * restart it.
     */
    private int alarmShowing = 0;

    /**
     * The four arrays below are indexed by option slot, so slot i uses button optionButtonIds[i]
     * and the matching drawable in each list.
     */
    int optionButtonIds[] =
            {
                    R.id.odp_1,
                    R.id.odp_2,
                    R.id.odp_3,
                    R.id.odp_4
            };

    int optionTransitionColors[] =
            {
                    R.drawable.transition_purple_to_gray,
                    R.drawable.transition_yellow_to_gray,
                    R.drawable.transition_orange_to_gray,
                    R.drawable.transition_blue_to_gray
            };

    int selectedStrokes[] =
            {
                    R.drawable.stroke_white_purple,
                    R.drawable.stroke_white_yellow,
                    R.drawable.stroke_white_orange,
                    R.drawable.stroke_white_blue
            };

    int unselectedStrokes[] =
            {
                    R.drawable.stroke_purple,
                    R.drawable.stroke_yellow,
                    R.drawable.stroke_orange,
                    R.drawable.stroke_blue
            };

    // animal index shown on each option; 0xFFFF marks an option removed by the 50/50 prompt
    int optionValues[] =
            {
                    0,
                    0,
                    0,
                    0
            };

    private SoundManager soundManager = null;
    private AudioPlayer audioPlayer = null;
    private Handler timerHandler = new Handler();
    /**
     * Tick Runnable for the countdown. Each startTimer replaces it and stopTimer sets it to null.
     */
    private Runnable countdownTask = null;
    /**
     * Records whether the last-ten-seconds sound has started for this question, so it plays only
     * once and stopTimer knows to pause it.
     */
    private boolean countdownSoundPlayed = false;

    private int secondsLeft = 0;
    private int maxTime = MAX_TIME_FOR_MINI_STAGE_NORMAL;
    private boolean timerRunning = false;
    /**
     * A value of 1 selects normal timing and scratch difficulty. Any other value selects the easy
     * settings, and the voice button is shown only for 0.
     */
    private int difficultyMode = 1;
    /**
     * Slot currently being read aloud. The start value 4, one past the last slot, means no reading
     * is in progress.
     */
    private int voiceOptionIndex = 4;

    /**
     * Prompt prices stay at Integer.MAX_VALUE until onCreate computes them from the stage number,
     * so no prompt is affordable before then.
     */
    private int soundPromptCost = Integer.MAX_VALUE;
    private int fiftyPromptCost = Integer.MAX_VALUE;
    private int fiveSecondsPromptCost = Integer.MAX_VALUE;

    /**
     * Created by the first showPromptDialog call and reused for later questions.
     */
    private Dialog promptDialog = null;

    /**
     * Each prompt can be bought once per question, and loadStage clears these flags.
     */
    private boolean soundPromptUsed = false;
    private boolean fiftyPromptUsed = false;
    private boolean fiveSecondsPromptUsed = false;

    /**
     * Base factor for prompt prices, before the stage multiplier is applied.
     */
    private int baseCoins = 11;

    /**
     * Prepares the current question. It resets per-question state, puts the correct name on a
     * random slot, fills the other three with distinct names from a shuffled group list, and
     * starts a fresh scratch layer. Coins, prompt costs and lector status must be set first,
     * because the hint and voice button visibility depends on them.
     */
    private void loadStage() {
        soundPromptUsed = false;
        fiftyPromptUsed = false;
        fiveSecondsPromptUsed = false;

        countdownSoundPlayed = false;

        // The timer restarts at full length, but the countdown itself starts only when startTimer
        // is called.
        secondsLeft = maxTime;

        // The next button stays hidden until the question is decided. The progress label that
        // follows counts from 1 inside the stage: for stage 2 and a stage size of 10, question 23
        // shows 4/10.
        findViewById(R.id.next_mini_stage).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.stageXfromY)).setText(String.format("%d/%d", (currentQuestion - stageNumber*StagesActivity.ANIMALS_IN_BIG_STAGE + 1), StagesActivity.ANIMALS_IN_BIG_STAGE));
        ((TextView) findViewById(R.id.timer)).setText(String.format("%02d", secondsLeft));

        ArrayList<Integer> shuffledOptions = new ArrayList<Integer>();
        int option = 0;

        // Picks the correct slot uniformly from 0 to 3.
        correctOption = randomOptionIndex();

        currentPhotoIndex = ((StagesActivity.miniStageInfo) miniStages.get(currentQuestion)).animalIndex;

        ((TextView) findViewById(optionButtonIds[correctOption])).setText((String) animalNames.get(currentPhotoIndex >= 148 ? currentPhotoIndex - 148 : currentPhotoIndex));

        // The bulb is hidden when coins cannot pay even the cheapest prompt. With costs 27, 36 and
        // 55, 30 coins show it and 20 coins hide it.
        ImageView hintBtn = (ImageView) findViewById(R.id.button_bulb);
        if (coins < soundPromptCost && coins < fiftyPromptCost && coins < fiveSecondsPromptCost)
            hintBtn.setVisibility(View.GONE);
        else
            hintBtn.setVisibility(View.VISIBLE);

        ImageView lectorBtn = (ImageView) findViewById(R.id.button_say);
        // The voice-over button appears only in mode 0, and only once the lector is ready.
        if (isLectorReady() && difficultyMode == 0)
        {
            lectorBtn.setVisibility(View.VISIBLE);
        }
        else
            lectorBtn.setVisibility(View.GONE);

        // The correct slot keeps the unfolded photo index, while wrong slots get folded indices
        // taken from the shuffled list.
        optionValues[correctOption] = currentPhotoIndex;

        List<Integer> usedOptionsList = new ArrayList<Integer>();
        usedOptionsList.add(currentPhotoIndex);

        // Group flags are indexed by the folded animal index.
        option = currentPhotoIndex;
        if (currentPhotoIndex >= 148)
            option -= 148;

        int randomValue = 0;

        // Groups are checked in the order insects, birds, mammals, and the first whose flag is 1
        // supplies the wrong answers. Animals in no group draw from the list of all animals.
        if (((Integer)insectOptions.get(option)).intValue() == 1)
        {
            makeShuffle(shuffledOptions, insectOptions);
        }
        else
        if (((Integer)birdOptions.get(option)).intValue() == 1)
        {
            makeShuffle(shuffledOptions, birdOptions);
        }
        else
        if (((Integer)mammalOptions.get(option)).intValue() == 1)
        {
            makeShuffle(shuffledOptions, mammalOptions);
        }
        else
        {
            makeShuffle(shuffledOptions, allAnimalOptions);
        }

        // Walks the shuffled list onward from the correct animal and skips names already placed.
        // With shuffled [7, 2, 9, 4], correct animal 2 and correct slot 1, slots 0, 2 and 3 get 9,
        // then 4, then 7 after wrapping.
        for (int i=0; i<=3; ++i)
        {
            if (i != correctOption)
            {
                do
                {
                    // option carries over between slots, so each slot continues from the previous
                    // pick instead of restarting at the correct animal.
                    option = getShuffled(shuffledOptions, option);
                    randomValue = option;
                } while (usedOptionsList.contains(randomValue));

                usedOptionsList.add(randomValue);
                ((TextView) findViewById(optionButtonIds[i])).setText((String) animalNames.get(randomValue < 148 ? randomValue : randomValue - 148));
                optionValues[i] = randomValue;
                randomValue = 0;
            }
        }

        // Highlights are cleared only now that no slot holds 0xFFFF, so options removed on the
        // previous question get their stroke back.
        highlightOption(-1);

        // Every question starts with full stars.
        setMiniStageScore(MAX_STARS_FOR_MINI_STAGE);

        played = false;

        // Gives the scratch view the new picture and a fresh cover to scratch.
        ScratchView scratchView = (ScratchView) findViewById(R.id.scratch_drawing);
        scratchView.setPhotoId(getPhotoId(currentPhotoIndex));
        scratchView.startNew();
    }

    /**
     * Undoes fadeOtherOptions before the next question. It reverses the gray fade on the three
     * wrong slots and makes all four clickable again. It runs before loadStage, whose
     * highlightOption call then replaces these backgrounds with stroke drawables.
     */
    private void resetOptionTransitions() {
        for (int i=0; i<4; ++i)
        {
            if (correctOption != i)
            {
                TransitionDrawable transition = null;

                // If a background is not a TransitionDrawable the cast throws. The exception is
                // logged, and that slot is only re-enabled.
                try
                {
                    transition = (TransitionDrawable) findViewById(optionButtonIds[i]).getBackground();
                }
                catch (Exception e)
                {
                    CatchException.logException(e);
                }

                if (null != transition)
                    transition.reverseTransition(COLOR_TRANSITION_SPEED);
            }

            findViewById(optionButtonIds[i]).setClickable(true);
        }
    }

    /**
     * Copies played into the entry at stageIndex and passes the whole list to GameState to
     * persist. An index outside the list is ignored.
     */
    private void saveStageProgress(int stageIndex) {
        if (null != miniStages && miniStages.size() > stageIndex)
        {
            ((StagesActivity.miniStageInfo)miniStages.get(stageIndex)).played = played;
            GameState.saveStageDataInSharedPreferences(mContext, miniStages, stageIndex);
        }
    }

    /**
     * Gives slot index the selected stroke and every other slot the plain stroke, so -1 clears all
     * highlights. Slots marked 0xFFFF keep their gray removal background.
     */
    private void highlightOption(int index) {
        for (int i=0; i<optionButtonIds.length && i < optionValues.length; ++i)
        {
            if (optionValues[i] != 0xFFFF)
            {
                if (i == index)
                {
                    findViewById(optionButtonIds[i]).setBackgroundResource(selectedStrokes[i]);
                }
                else
                {
                    findViewById(optionButtonIds[i]).setBackgroundResource(unselectedStrokes[i]);
                }
            }
        }
    }

    /**
     * Scores the question as lost with zero stars, both for a wrong tap and for a timeout. Because
     * answered is set at the end, a second call does nothing. Any open prompt dialog is closed,
     * and the next button appears so the player can move on.
     */
    private void onWrongAnswer() {
        if (false == answered)
        {
            findViewById(R.id.button_say).setVisibility(View.GONE);

            findViewById(R.id.button_bulb).setVisibility(View.GONE);

            setMiniStageScore(0);

            if (null != promptDialog && promptDialog.isShowing())
                promptDialog.dismiss();

            soundManager.playIncorrect();

            showSadEmot();

            fadeOtherOptions();
            saveStageProgress(currentQuestion);

            findViewById(R.id.next_mini_stage).setVisibility(View.VISIBLE);

            answered = true;
        }
    }

    /**
     * One listener serves the option, navigation, mute, voice, hint and highlight buttons. Any id
     * not listed falls to default and is treated as an option tap.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                // There is no break here: after the zoom-out animation starts, control falls
                // through into the next-question logic.
                case R.id.next_mini_stage:
                    findViewById(R.id.next_mini_stage).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_out));

                case R.id.next:
                    currentQuestion ++;

                    // Passing the stage's last question ends the activity. With a stage size of
                    // 10, stage 1 ends when currentQuestion reaches 20.
                    if (currentQuestion >= ((stageNumber+1)*StagesActivity.ANIMALS_IN_BIG_STAGE))
                    {
                        finishStage();
                    }
                    else
                    {
                        // Only a decided question has faded options to undo.
                        if (answered)
                        {
                            resetOptionTransitions();
                            answered = false;
                        }

                        // Stops any animal sound or voice still playing, so it does not carry into
                        // the next question.
                        stopSound();

                        loadStage();
                        startTimer();

                        findViewById(R.id.win_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.sad_emot).setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.button_bulb:
                    // The dialog opens only after the bulb's click animation ends.
                    new ClickAnimator(mContext, view, new AnimationEndListener() {
                        @Override
                        public void animationEnd() {
                            showPromptDialog();
                        }
                    });
                    break;

                case R.id.mute:
                    mVolumeControl.controlSysVolume(0, false, true);
                    break;

                case R.id.button_say:
                    playNextVoice();
                    break;

                case R.id.saveHighscore:
                    saveScores();
                    GameHelper.startGameHighscoreActivity(ScratchActivity.this, difficultyMode);
                    break;

                default:
                    // Taps after the question is decided are ignored. The timer and sounds stop
                    // before scoring, so a tick cannot time out the question in the meantime.
                    if (false == answered)
                    {
                        soundManager.pauseAllSounds();
                        stopTimer();

                        highlightOption(-1);

                        played = true;

                        for (int option=0; option<4; ++option)
                        {
                            if (view.getId() == optionButtonIds[option])
                            {
                                ((ScratchView) findViewById(R.id.scratch_drawing)).showPicture();

                                if (correctOption == option)
                                {

                                    // Stores the stars and the seconds left on this question's
                                    // entry before saveStageProgress persists it.
                                    if (null != miniStages && miniStages.size() > currentQuestion)
                                    {
                                        ((StagesActivity.miniStageInfo)miniStages.get(currentQuestion)).score = miniStageStars;
                                        ((StagesActivity.miniStageInfo)miniStages.get(currentQuestion)).restTime = secondsLeft;
                                    }

                                    // Plays the animal sound for the folded index, as a reward for
                                    // the right answer.
                                    playSound((String)soundFileNames.get(currentPhotoIndex < 148 ? currentPhotoIndex : currentPhotoIndex - 148), true);
                                    findViewById(R.id.button_say).setVisibility(View.INVISIBLE);

                                    findViewById(R.id.button_bulb).setVisibility(View.INVISIBLE);

                                    gameHelper.showWinWindow((Activity)mContext, miniStageStars, true);
                                    fadeOtherOptions();
                                    saveStageProgress(currentQuestion);

                                    answered = true;
                                }
                                else
                                {
                                    onWrongAnswer();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Starts a countdown on timerHandler that ticks once a second. Each tick checks timerRunning
     * again, so a tick that runs after stopTimer does nothing. Reaching zero marks the question
     * played and wrong, and the chain ends without reposting.
     */
    private void startTimer() {
        final TextView timerView = (TextView) findViewById(R.id.timer);
        final ImageView hintButton = (ImageView) findViewById(R.id.button_bulb);

        final AnimatorSet timerAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_oversize);
        final AnimatorSet hintAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_oversize);

        timerRunning = true;
        countdownTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (timerRunning)
                {
                    if (secondsLeft > 0)
                    {
                        // The check runs before the decrement, so the countdown sound starts on
                        // the tick that begins at 10. The timer pulse below first fires when the
                        // display shows 09.
                        if (secondsLeft <= 10 && false == countdownSoundPlayed)
                        {
                            soundManager.playCountdown();
                            countdownSoundPlayed = true;
                        }

                        secondsLeft--;
                        timerView.setText(String.format("%02d", secondsLeft));

                        if (secondsLeft < 10)
                            if (null != timerAnimator)
                            {
                                timerAnimator.setTarget(timerView);
                                timerAnimator.start();
                            }

                        // Pulses the hint button on ticks that leave 30, 25, and so on down to 5,
                        // but not on the tick that leaves 0.
                        if (secondsLeft <= 30 && secondsLeft > 0 ? 0 == (secondsLeft % 5) : false)
                            if (null != hintAnimator)
                            {
                                hintAnimator.setTarget(hintButton);
                                hintAnimator.start();
                            }

                        // Each tick schedules the next one, so the countdown continues only while
                        // time is left.
                        timerHandler.postDelayed(countdownTask, 1000);
                    }
                    else
                    {
                        played = true;
                        onWrongAnswer();
                    }
                }
            }
        };

        timerHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Halts the countdown. Setting timerRunning to false disarms a tick that still runs, and
     * removeCallbacks drops the queued one. If the countdown sound has started, it is paused along
     * with all other sounds.
     */
    private void stopTimer()
    {
        timerRunning = false;
        timerHandler.removeCallbacks(countdownTask);
        countdownTask = null;

        if (countdownSoundPlayed) {
            soundManager.pauseAllSounds();
            countdownSoundPlayed = false;
        }
    }

    /**
     * Ends the activity with the stage result. The stage counts as completed when currentQuestion
     * is at or past the stage's last question and it was played, so pressing back on the answered
     * last question also completes it. The coin count, after any prompt purchases, goes back as
     * newCoins.
     */
    private void finishStage()
    {
        boolean stageCompleted = false;

        if (currentQuestion >= ((stageNumber+1)*StagesActivity.ANIMALS_IN_BIG_STAGE - 1) && played)
            stageCompleted = true;

        Bundle params = new Bundle();
        params.putInt("stageNbr", stageNumber);
        params.putBoolean("stageCompleted", stageCompleted);
        params.putInt("newCoins", coins);

        Intent retIntent = new Intent();
        retIntent.putExtras(params);

        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * Replaces the contents of targetArray with the integers of sourceArray, using 0 as the
     * default value. A null on either side leaves the target unchanged.
     */
    private void fillIntList(TypedArray sourceArray, ArrayList targetArray)
    {
        if (null != sourceArray && null != targetArray)
        {
            targetArray.clear();

            for (int i=0; i<sourceArray.length(); ++i)
            {
                targetArray.add(new Integer(sourceArray.getInt(i, 0)));
            }
        }
    }

    /**
     * Sizes the scratch view to the display and sets difficulty and timer length from the mode and
     * the distance to the last stage, then loads the first question. With 10 stages, mode 1 on
     * stage 4 gives 0.5*6 = 3.0, and on stage 9 the floor of 2 gives 1.0. Other modes use 0.8 with
     * a floor of 3, which gives 2.4 near the end.
     */
    private void setupScratchView() {
        ScratchView view = (ScratchView) findViewById(R.id.scratch_drawing);

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.init(metrics, difficultyMode);

        if (difficultyMode != 1)
        {
            view.setGameDifficulty(0.8 * Math.max((stagesCount - stageNumber), 3));
            // maxTime must be set before loadStage copies it into secondsLeft.
            maxTime = getMaxTimeForStage(0, stageNumber);
        }
        else
        {
            view.setGameDifficulty(0.5 * Math.max((stagesCount - stageNumber), 2));
            maxTime = getMaxTimeForStage(1, stageNumber);
        }

        loadStage();
    }

    /**
     * Shows the answer: the three wrong slots switch to their gray transition and fade over
     * COLOR_TRANSITION_SPEED ms, and all four slots stop taking clicks. resetOptionTransitions
     * reverses this.
     */
    private void fadeOtherOptions() {
        for (int i=0; i<4; ++i)
        {
            if (correctOption != i)
            {
                findViewById(optionButtonIds[i]).setBackgroundResource(optionTransitionColors[i]);
                findViewById(optionButtonIds[i]).setClickable(false);

                TransitionDrawable transition = (TransitionDrawable) findViewById(optionButtonIds[i]).getBackground();

                if (null != transition)
                    transition.startTransition(COLOR_TRANSITION_SPEED);
            }

            findViewById(optionButtonIds[i]).setClickable(false);
        }
    }

    /**
     * Handles the 50/50 prompt. It keeps the correct slot and one random wrong slot, fades and
     * disables the other two, and marks them 0xFFFF so highlighting and voice reading skip them.
     * The retry loop picks uniformly among the three wrong slots.
     */
    private void removeWrongOptions()
    {
        int wrongOption = 0;

        do
        {
            wrongOption = randomOptionIndex();
        } while (wrongOption == correctOption);

        for (int i=0; i<4; ++i)
        {
            if (i != correctOption && i != wrongOption)
            {
                findViewById(optionButtonIds[i]).setBackgroundResource(optionTransitionColors[i]);
                findViewById(optionButtonIds[i]).setClickable(false);

                TransitionDrawable transition = (TransitionDrawable) findViewById(optionButtonIds[i]).getBackground();
                optionValues[i] = 0xFFFF;

                if (null != transition)
                    transition.startTransition(COLOR_TRANSITION_SPEED);
            }
        }
    }

    /**
     * Starts reading option names from the first slot not removed. The player's end listener, set
     * in onCreate, then reads each later slot in turn and highlights the one being spoken.
     */
    private void playNextVoice()
    {
        voiceOptionIndex = 0;

        while (voiceOptionIndex<optionValues.length && optionValues[voiceOptionIndex] == 0xFFFF)
            ++voiceOptionIndex;

        if (voiceOptionIndex<optionValues.length && optionValues[voiceOptionIndex] != 0xFFFF)
        {
            highlightOption(voiceOptionIndex);
            int soundIndex = optionValues[voiceOptionIndex];

            playSound((String)soundFileNames.get(soundIndex >= 148 ? soundIndex - 148 : soundIndex), false);
        }
    }

    private int randomOptionIndex()
    {
        return new Random().nextInt(4);
    }

    /**
     * Loads names and group flags, reads the stage parameters, and restores question data and
     * coins. It then prices the prompts and builds the first question. Coins, prompt costs and
     * lector status are set before setupScratchView, because loadStage reads them for the hint and
     * voice buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scratch);

        animalNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.animals)));
        soundFileNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.animals_files)));

        Resources res = getResources();

        TypedArray sourceList = res.obtainTypedArray(R.array.all_animals);
        fillIntList(sourceList, allAnimalOptions);
        sourceList.recycle();

        sourceList = res.obtainTypedArray(R.array.insects);
        fillIntList(sourceList, insectOptions);
        sourceList.recycle();

        sourceList = res.obtainTypedArray(R.array.birds);
        fillIntList(sourceList, birdOptions);
        sourceList.recycle();

        sourceList = res.obtainTypedArray(R.array.mammals);
        fillIntList(sourceList, mammalOptions);
        sourceList.recycle();

        int subIndex = 0;

        positionSwitcher = new PositionSwitcher(mContext);


        Bundle params = getIntent().getExtras();
        if (params != null)
        {
            stageNumber = params.getInt("stageNbr");
            stagesCount = params.getInt("stagesCount");
            subIndex = params.getInt("startOffset");
            difficultyMode = params.getInt("diffMode");
        }

        // Starts at the stage's first question plus startOffset. An offset of ANIMALS_IN_BIG_STAGE
        // or more is ignored.
        currentQuestion = stageNumber * StagesActivity.ANIMALS_IN_BIG_STAGE;

        if (subIndex < StagesActivity.ANIMALS_IN_BIG_STAGE)
            currentQuestion += subIndex;

        if (difficultyMode == 0)
        {
            maxTime = MAX_TIME_FOR_MINI_STAGE_EASY;
            baseCoins = 11;
        }

        ArrayList loadedStars = new ArrayList<Integer>();

        GameState.loadStagesDataFromSharedPreferences(this, miniStages, loadedStars);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utilities.setScreenOrientation(getWindowManager(), this);

        findViewById(R.id.odp_1).setOnClickListener(optionClickListener);
        findViewById(R.id.odp_2).setOnClickListener(optionClickListener);
        findViewById(R.id.odp_3).setOnClickListener(optionClickListener);
        findViewById(R.id.odp_4).setOnClickListener(optionClickListener);

        findViewById(R.id.next).setOnClickListener(optionClickListener);
        findViewById(R.id.saveHighscore).setOnClickListener(optionClickListener);

        findViewById(R.id.button_say).setOnClickListener(optionClickListener);
        findViewById(R.id.button_bulb).setOnClickListener(optionClickListener);

        // odczytaj monety
        ArrayList coinsList = new ArrayList<Integer>();
        if (true == GameState.loadCoinsFromSharedPreferences(mContext, coinsList))
        {
            coins = ((Integer) coinsList.get(0)).intValue();
        }

        // Prices grow with the stage. With baseCoins 11, stage 0 gives 110, which integer division
        // by 4, 3 and 2 turns into 27, 36 and 55. Stage 2 gives 82, 110 and 165.
        soundPromptCost = baseCoins * getCoinsMultiplier(stageNumber) * 10 / 4;
        fiveSecondsPromptCost = baseCoins * getCoinsMultiplier(stageNumber) * 10 / 3;
        fiftyPromptCost = baseCoins * getCoinsMultiplier(stageNumber) * 10 / 2;

        lectorStatusUpdate();

        setupScratchView();

        findViewById(R.id.next_mini_stage).setOnClickListener(optionClickListener);

        soundManager = new SoundManager(this);
        soundManager.initScratchSounds();

        audioPlayer = new AudioPlayer(mContext);

        // When a sound ends on an undecided question, this moves to the next slot not removed and
        // reads it aloud. Past the last slot, the highlight is cleared.
        audioPlayer.setListener(new AudioPlayerListener() {
            @Override
            public void setOnEndListener() {
                if (false == answered)
                {
                    do
                        voiceOptionIndex ++;
                    while (voiceOptionIndex<optionValues.length && optionValues[voiceOptionIndex] == 0xFFFF);

                    if (voiceOptionIndex<optionValues.length && optionValues[voiceOptionIndex] != 0xFFFF)
                    {
                        highlightOption(voiceOptionIndex);
                        int soundIndex = optionValues[voiceOptionIndex];

                        playSound((String)soundFileNames.get(soundIndex >= 148 ? soundIndex - 148 : soundIndex), false);
                    }
                    else
                    {
                        highlightOption(-1);
                    }
                }
            }
        });

        findViewById(R.id.mute).setOnClickListener(optionClickListener);
        setMuteButton();

        gameHelper = new GameHelper();


        // Stages before FIRST_STAGE_FOR_TRANSITION_INTERSTITIAL run without the transition
        // interstitial.
        if (stageNumber < FIRST_STAGE_FOR_TRANSITION_INTERSTITIAL)
            mShowTransitionInterstitial = false;

        createAds(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != soundFileNames)
            soundFileNames.clear();

        // stopTimer runs before timerHandler is cleared, because it removes the pending tick through
        // that handler.
        stopTimer();
        releaseSound();

        soundManager.releaseAllSounds();

        timerHandler = null;
    }

    /**
     * Back saves progress if the question was played, then ends the stage at once and consumes the
     * key. The other listed keys only pause sounds and are passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_HOME == keyCode)
        {
            soundManager.pauseAllSounds();
        }
        else
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            soundManager.pauseAllSounds();

            if (null != mToast)
                mToast.cancel();

            if (played)
                saveStageProgress(currentQuestion);

            finishStage();
            return true;
        }
        else
        if (KeyEvent.KEYCODE_CALL == keyCode || KeyEvent.KEYCODE_ENDCALL == keyCode ||
                KeyEvent.KEYCODE_CAMERA == keyCode)
        {
            soundManager.pauseAllSounds();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops playback and the countdown. onResume restarts the countdown when that is allowed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        stopSound();
        soundManager.pauseAllSounds();

        stopTimer();
    }

    /**
     * Restarts the countdown only for an open question with no prompt dialog on screen. While the
     * dialog is showing, its dismiss listener restarts the countdown instead.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (false == answered)
            if (null == promptDialog || !promptDialog.isShowing())
                startTimer();
    }

    /**
     * Decodes the blackboard background at display size in RGB_565 on each start. onStop removes
     * it from the view.
     */
    public void onStart()
    {
        super.onStart();

        ScratchView view = (ScratchView) findViewById(R.id.scratch_drawing);
        RecyclingBitmapDrawable background = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(this, getResources(), R.drawable.blackboard, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565));
        view.setImageDrawable(background);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onStop()
    {
        super.onStop();

        ((ScratchView) findViewById(R.id.scratch_drawing)).setImageDrawable(null);
    }
    
    /**
     * Prompt prices scale linearly with the stage: stage 0 pays 1 times the base, stage 2 pays 3
     * times.
     */
    public static int getCoinsMultiplier(int stage)
    {
        return stage + 1;
    }

    /**
     * Mode 1 gives 15 minus the stage, with a floor of 5, so stage 3 gets 12 seconds and stage 10
     * gets 5. Other modes give 180 minus 10 per stage, with a floor of 60, so stage 5 gets 130 and
     * stage 12 gets 60.
     */
    public static int getMaxTimeForStage(int mode, int stage)
    {
        if (mode != 1)
        {
            int time = MAX_TIME_FOR_MINI_STAGE_EASY - (stage*10);
            if (time < MIN_TIME_FOR_MINI_STAGE_EASY)
                time = MIN_TIME_FOR_MINI_STAGE_EASY;

            return time;
        }
        else
        {
            int time = MAX_TIME_FOR_MINI_STAGE_NORMAL - stage;
            if (time < MIN_TIME_FOR_MINI_STAGE_NORMAL)
                time = MIN_TIME_FOR_MINI_STAGE_NORMAL;

            return time;
        }
    }

    /**
     * Stops current playback first. It then plays an animal sound by name, or a spoken name as the
     * same name with the prefix l_. Spoken names go through the external pronunciation source when
     * that flag is set. Playback errors are logged, not thrown.
     */
    public void playSound(String sample, boolean animalSound)
    {
        stopSound();

        try
        {
            if (animalSound)
                audioPlayer.playByName(sample, null);
            else
            {
                String lFilename = "l_" + sample;
                if (mIsExternalPronunciation)
                    audioPlayer.playByName(lFilename, null, mIsExternalPronunciation, mIsExternalPronunciationDownloaded, mLang);
                else
                    audioPlayer.playByName(lFilename, null);
            }
        }
        catch (Exception e)
        {
            CatchException.logException(e);
        }
    }

    /**
     * Setting audioPlayer to null afterwards makes later stopSound calls do nothing.
     */
    public void releaseSound()
    {
        if (audioPlayer != null)
        {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Updates both the stored star count and the star image shown for it.
     */
    public void setMiniStageScore(int newScore)
    {
        miniStageStars = newScore;

        ImageView starsImageView = (ImageView) findViewById(R.id.score_stars);
        starsImageView.setImageResource(StagesActivity.getStarsId(newScore));
    }

    public void setPlayed()
    {
        played = true;
    }

    /**
     * Looks up a drawable named after the entry's sound file name. Resources returns 0 when no
     * such drawable exists.
     */
    private int getPhotoId(int photoIndex)
    {
        return getResources().getIdentifier((String)soundFileNames.get(photoIndex), "drawable", getPackageName());
    }

    public void stopSound()
    {
        if (null != audioPlayer)
            audioPlayer.stop();
    }

    public void showSadEmot()
    {
        findViewById(R.id.sad_emot).setVisibility(View.VISIBLE);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(500);
        findViewById(R.id.sad_emot).startAnimation(alpha);
    }

    /**
     * Fades the alarm in over 200 ms and hides it when the fade ends. While a fade runs, further
     * calls only keep the alarm visible.
     */
    public void showProgressAlarm()
    {
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(200);

        findViewById(R.id.scratch_progress_alarm).setVisibility(View.VISIBLE);

        if (alarmShowing == 0)
        {
            findViewById(R.id.scratch_progress_alarm).startAnimation(alpha);

            alpha.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    findViewById(R.id.scratch_progress_alarm).setVisibility(View.GONE);
                    alarmShowing = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    alarmShowing = 1;
                }
            });
        }
    }

    /**
     * Opens the coin prompt dialog and pauses the countdown until the dialog is dismissed. The
     * dialog is built once, and its labels, selected states and listeners are refreshed on each
     * call. Purchases change coins only in memory, and the count leaves the activity through
     * finishStage.
     */
    public void showPromptDialog()
    {
        if (null == promptDialog)
        {
            promptDialog = new Dialog(mContext, R.style.quitDialogTheme);
            LayoutInflater inflater = getLayoutInflater();
            promptDialog.setContentView(inflater.inflate(R.layout.prompt_dlg, null));
        }

        ((TextView)promptDialog.findViewById(R.id.coins_val)).setText("" + coins);
        ((TextView)promptDialog.findViewById(R.id.prompt_sound_val)).setText("-" + soundPromptCost);
        ((TextView)promptDialog.findViewById(R.id.prompt_50_val)).setText("-" + fiftyPromptCost);
        ((TextView)promptDialog.findViewById(R.id.prompt_5s_val)).setText("-" + fiveSecondsPromptCost);

        // The selected state marks a prompt as available: not yet used this question and
        // affordable. The click handlers below act only on selected buttons and check both again
        // before coins are spent, as the dialog stays open until the click animation ends.
        promptDialog.findViewById(R.id.prompt_sound).setSelected(!soundPromptUsed && coins >= soundPromptCost);
        promptDialog.findViewById(R.id.prompt_50).setSelected(!fiftyPromptUsed && coins >= fiftyPromptCost);
        promptDialog.findViewById(R.id.prompt_5s).setSelected(!fiveSecondsPromptUsed && coins >= fiveSecondsPromptCost);

        promptDialog.findViewById(R.id.prompt_sound).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        if (promptDialog.findViewById(R.id.prompt_sound).isSelected() && !soundPromptUsed && coins >= soundPromptCost)
                        {
                            soundPromptUsed = true;
                            coins -= soundPromptCost;

                            new ClickAnimator(mContext, view, new AnimationEndListener()
                            {
                                @Override
                                public void animationEnd()
                                {
                                    promptDialog.dismiss();

                                    // Plays the correct animal's sound, folding the index the same
                                    // way as the names.
                                    int currentIndex = optionValues[correctOption];
                                    playSound((String) soundFileNames.get(currentIndex >= 148 ? currentIndex - 148 : currentIndex), true);
                                }
                            });
                        }
                    }
                }
        );

        promptDialog.findViewById(R.id.prompt_50).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        if (promptDialog.findViewById(R.id.prompt_50).isSelected() && !fiftyPromptUsed && coins >= fiftyPromptCost)
                        {
                            fiftyPromptUsed = true;
                            coins -= fiftyPromptCost;

                            // The options are removed at once, before the click animation ends and
                            // the dialog closes.
                            removeWrongOptions();
                            new ClickAnimator(mContext, view, new AnimationEndListener()
                            {
                                @Override
                                public void animationEnd()
                                {
                                    promptDialog.dismiss();
                                }
                            });
                        }
                    }
                }
        );

        promptDialog.findViewById(R.id.prompt_5s).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        if (promptDialog.findViewById(R.id.prompt_5s).isSelected() && !fiveSecondsPromptUsed && coins >= fiveSecondsPromptCost)
                        {
                            fiveSecondsPromptUsed = true;
                            coins -= fiveSecondsPromptCost;

                            // With 7 seconds left this makes 12, and the first tick after the
                            // dialog closes shows 11.
                            secondsLeft += 5;

                            new ClickAnimator(mContext, view, new AnimationEndListener()
                            {
                                @Override
                                public void animationEnd()
                                {
                                    promptDialog.dismiss();
                                }
                            });
                        }
                    }
                }
        );

        promptDialog.findViewById(R.id.promptDlgButtonCancel).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        promptDialog.dismiss();
                    }
                }
        );

        // The countdown stays paused while the dialog is open, and the dismiss listener below
        // restarts it.
        stopTimer();

        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setOwnerActivity(this);

        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                startTimer();
                restoreAdMobBanner();
            }
        });

        hideAdMobBanner();
        promptDialog.show();
    }

    /**
     * Builds a shuffled list of distinct folded animal indices. Each index is flagged nonzero in
     * sourceList and has a name other than "--". The starting order comes from positionSwitcher,
     * and the contains check keeps folded duplicates out.
     */
    public void makeShuffle(ArrayList<Integer> shuffledList, ArrayList<Integer> sourceList)
    {
        shuffledList.clear();

        for (int i=0; i<positionSwitcher.size(); ++i)
        {
            int index = positionSwitcher.getSwitchedPosition(i);
            if (index >= 148)
                index -= 148;

            if (sourceList.get(index).intValue() != 0 &&
                ((String)animalNames.get(index)).contentEquals("--") == false &&
                !shuffledList.contains(new Integer(index)))
                shuffledList.add(new Integer(index));
        }

        Collections.shuffle(shuffledList);
    }

    // Returns the element following currentFigure (wrapping to the first one), or 0 if it is not in the list
    public int getShuffled(ArrayList<Integer> shuffledList, int currentFigure)
    {
        // With list [7, 2, 9], current 9 returns 7 after wrapping, and current 5 returns 0.
        Integer value = 0;

        for (ListIterator<Integer> iter = shuffledList.listIterator(); iter.hasNext(); )
        {
            value = iter.next();
            if (value.intValue() == currentFigure)
            {
                if (iter.hasNext())
                {
                    value = iter.next();
                }
                else
                {
                    value = shuffledList.get(0);
                }

                return value.intValue();
            }
        }

        return 0;
    }
}
