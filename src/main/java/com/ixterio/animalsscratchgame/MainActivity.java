/*
 * Runs the game's start screen. It wires the menu buttons, then sends each choice through a chain
 * of child screens whose results come back in onActivityResult: game type, then difficulty, then
 * player name, then the stages screen. The Play Games sign-in wish is kept in mSignInClicked and
 * saved in preferences. It drives the connection in onStart and the look of the sign-in and
 * achievements buttons. In onCreate an age dialog leads into the consent flow, which gates Mobile
 * Ads setup and the Remote Config fetch that sets the ad flags later passed to child screens. A
 * new game can be held in pendingStartGame while the pronunciation download dialogs run, and
 * startPendingGame releases it.
 */
package com.ixterio.animalsscratchgame;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.LanguagesBase;
import com.ixterio.animalsscratchgame.util.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity itself receives the GoogleApiClient connection and failure callbacks, because the
 * client built in onCreate registers this for both.
 */
public class MainActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Space-separated two-letter country codes. onCreate marks ads as disabled when the system
     * country lookup gives a code that is not found in this string.
     */
    private final String countryCodes = "AL AT AU BE BG BR BY CH CY CZ DE DK EA EE ES FI FR GB GR HR HU IE IL IN IT JP KR LT LU LV MA MT "
            + "NL NO NZ PL PT RO RU SA SE SG SI SK SR TW US";
    public static final int SCRATCH_ACTIVITY = 2;
    /**
     * Minimum run count before the quit dialog offers rating. For example, runCnt 1 hides the
     * offer, and runCnt 2 shows it if the app is not yet rated.
     */
    public static final int RATE_TRIGGER = 2;
    /**
     * Request codes passed when launching child screens and matched again in onActivityResult.
     */
    public static final int GAME_TYPE_ACTIVITY = 5;
    public static final int GAME_HIGHSCORE_ACTIVITY = 6;
    public static final int STAGES_ACTIVITY = 7;

    public static String PACKAGE_NAME;
    /**
     * Set in onCreate. In this class it only decides whether the menu keeps its remove-ads entry.
     */
    boolean adsDisabled = false;
    /**
     * Guards the one-time SDK setup in initAds. getAndSet lets only the first caller configure and
     * start Mobile Ads. onConfigurationChanged also reads it to decide whether to rebuild ads.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Choice saved from a type-0 game type result and passed on to the local highscore screen. It
     * starts at 0.
     */
    private int gameType = 0;
    /**
     * True while a new game waits on the pronunciation download question. startPendingGame opens
     * the stages screen once and clears it.
     */
    private boolean pendingStartGame = false;
    /**
     * Set by the highscore and play-new buttons before the game type screen opens. It is read when
     * the difficulty result returns, to choose between showing scores and starting a game.
     */
    private boolean highscoreMode = false;
    /**
     * Cached result of hasStagesData that controls the continue button. It is refreshed after the
     * stages screen returns OK.
     */
    private boolean hasSavedGame = false;
    /**
     * Set by the consent callback when privacy options are required, and passed to the
     * terms-of-use dialog opened from the menu.
     */
    private boolean privacyOptionsRequired = false;

    /**
     * Running zoom animation on the sign-in button, or null when none runs. The null check in
     * startGoogleButtonAnimation keeps a second call from stacking another animator.
     */
    AnimatorSet googleButtonAnimator = null;

    /**
     * One listener shared by every main-screen button. It dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A 10001 result from this screen resets sign-in in onActivityResult.
                case R.id.button_achivements:
                    // Achievements open only while connected. Otherwise the tap does nothing,
                    // which matches the disabled icon set by updateAchievementsButton.
                    if (mGoogleApiClient.isConnected())
                        startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                    break;
                case R.id.button_menu:
                    showMenuDialog();
                    break;
                case R.id.mute:
                    mVolumeControl.controlSysVolume(0, false, true);
                    break;
                case R.id.button_continue:
                    // Continue clears highscore mode and opens the stages screen with newGame
                    // false and difficulty 0, unlike startNewGame, which passes true.
                    highscoreMode = false;
                    openStagesActivity(1, false, 0);
                    break;
                case R.id.button_exit:
                    showQuitDialog();
                    break;
                case R.id.button_flag:
                    Utilities.showLanguageDialog(mContext, mLanguages);
                    break;
                case R.id.button_google:
                    // The tap toggles sign-in. When not connected it records the wish to sign in
                    // and connects; when connected it signs out and disconnects. The buttons are
                    // refreshed from mSignInClicked at once, before any connection result arrives,
                    // and onConnected and onConnectionFailed refresh them again later.
                    mSignInClicked = !mGoogleApiClient.isConnected();
                    if (mSignInClicked) {
                        mGoogleApiClient.connect();
                    } else {
                        Games.signOut(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                    }
                    // Persisted so that onCreate restores the choice and onStart reconnects on the
                    // next launch.
                    saveSignInPreference(mSignInClicked);
                    updateGoogleButton();
                    updateAchievementsButton();
                    break;
                case R.id.button_highscore:
                    // Highscore and play-new open the same game type screen. Only highscoreMode
                    // tells onActivityResult what to do with the chosen difficulty.
                    highscoreMode = true;
                    openGameTypeActivity(1);
                    break;
                case R.id.button_play_new:
                    highscoreMode = false;
                    openGameTypeActivity(1);
                    break;
                case R.id.button_say:
                    showTalkOptionDialog();
                    break;
                case R.id.button_share:
                    shareApp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads stage data into throwaway lists only to learn whether any saved progress exists. Only
     * the returned flag is kept.
     */
    private boolean hasStagesData() {
        return GameState.loadStagesDataFromSharedPreferences(this, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Releases a game held back by startNewGame. If one is waiting, it opens the stages screen as
     * a new game with difficulty 0. The flag is cleared either way, so a later call opens nothing.
     */
    private void startPendingGame() {
        if (pendingStartGame)
            openStagesActivity(1, true, 0);
        pendingStartGame = false;
    }

    private void setupButtons() {
        // Fills metrics with the display size. onStart and onConfigurationChanged decode the
        // background sampled to these dimensions, so this must run before them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageButton temp;
        ToggleButton tempToggle;
        LinearLayout tempLinear;
        temp = (ImageButton) findViewById(R.id.button_flag);
        // The flag icon is chosen from the language and country of the currently selected language
        // entry.
        temp.setImageResource(mLanguages.getLanguagePictureResId(mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getLanguage(),
                mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getCountry()));
        temp.setOnClickListener(clickListener);
        tempToggle = findViewById(R.id.mute);
        tempToggle.setOnClickListener(clickListener);
        tempLinear = (LinearLayout) findViewById(R.id.button_continue);
        tempLinear.setOnClickListener(clickListener);
        // Must come after setContentView, because it looks up the continue button in the current
        // layout.
        setContinueVisible(hasSavedGame);
        tempLinear = (LinearLayout) findViewById(R.id.button_play_new);
        tempLinear.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_flag);
        temp.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_menu);
        temp.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_share);
        temp.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_highscore);
        temp.setOnClickListener(clickListener);
        tempLinear = (LinearLayout) findViewById(R.id.button_exit);
        tempLinear.setOnClickListener(clickListener);
        tempToggle = (ToggleButton) findViewById(R.id.button_say);
        tempToggle.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_achivements);
        temp.setOnClickListener(clickListener);
        temp = (ImageButton) findViewById(R.id.button_google);
        temp.setOnClickListener(clickListener);

        // Syncs the mute, say, sign-in and achievements buttons with the current state. The
        // achievements update calls mGoogleApiClient, so the client must be built before this
        // method runs. The sign-in update also starts or stops the button animation.
        setMuteButton();
        updateSayButton();
        updateGoogleButton();
        updateAchievementsButton();

    }


    /**
     * Opens a mail composer with a prefilled report. The subject is the sendErrorTitle format
     * filled with app name, version name, version code, system country, Android release,
     * manufacturer and model. If the package lookup fails, the version stays "" and 0. If no app
     * handles the mailto address, a toast is shown instead.
     */
    public static void sendErrorReport(BaseActivity ba, String issueDescription) {
        String versionName = "";
        int versionCode = 0;

        try {
            PackageInfo pInfo = ba.getPackageManager().getPackageInfo(ba.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:?subject=" +
                String.format(ba.getString(R.string.sendErrorTitle), ba.getString(R.string.app_name), versionName, versionCode,
                        LocaleManager.getSystemCountry(ba), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
                + "&body=" + issueDescription + "&to=" + ba.getString(R.string.sendErrorEmail));
        intent.setData(data);

        try {
            ba.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ba.toastBottom(R.string.emailClientNotInstalledTxt);
        }

    }

    /**
     * Opens the store page of the given package, trying the playAppStore prefix first. It falls
     * back to the playAppUri prefix when no activity resolves the first. If neither resolves, or
     * launching throws, the user gets the same toast, and exceptions are also logged.
     */
    public static void startMarketPage(BaseActivity ba, String paidPackageName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ba.getString(R.string.playAppStore) + paidPackageName));

        try {
            if (intent.resolveActivity(ba.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ba.getString(R.string.playAppUri) + paidPackageName));
                if(intent.resolveActivity(ba.getPackageManager()) == null) {
                    ba.toastBottom(ba.getString(R.string.otherIntentException));
                    return;
                }
            }
            ba.startActivity(intent);
        } catch (Exception e) {
            CatchException.logException(e);
            ba.toastBottom(ba.getString(R.string.otherIntentException));
        }

    }



    /**
     * Configures and starts Mobile Ads once per activity instance, then always runs
     * initRemoteConfig. Users aged 13 or more are tagged as not child-directed and younger ones as
     * child-directed: age 12 gives the TRUE tag and age 13 gives FALSE. The max content rating
     * comes from Utilities for the same age.
     */
    private void initAds(long userAge) {
        if (!adsInitialized.getAndSet(true)) {

            // Creates a RequestConfiguration Builder.
            RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

            // Allows to set MaxAdContentRating here.
            builder.setMaxAdContentRating(Utilities.getAppContentRating(userAge));

            // Tags for child-directed treatment.
            builder.setTagForChildDirectedTreatment(userAge >= 13 ?
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);

            // Applies configurations.
            MobileAds.setRequestConfiguration(builder.build());

            // Initializes the Mobile Ads SDK.
            MobileAds.initialize(this);
        }

        // Sits outside the guard, so every call reads the flags again and starts another fetch.
        initRemoteConfig();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    private void setContinueVisible(boolean b) {
        LinearLayout button = findViewById(R.id.button_continue);
        button.setVisibility(b ? View.VISIBLE :View.GONE);
    }

    /**
     * Builds the options menu from ListMenu. It removes the remove-ads entry when ads are
     * disabled, and the pronunciation entry when the selected language has no sound.
     */
    private void showMenuDialog() {
        AlertDialog.Builder builder = Utilities.createThemedAlertDialog(mContext);
        final ListMenu listMenu = new ListMenu(mContext);
        MenuListAdapter adapter = new MenuListAdapter(mContext, R.layout.menu_list_item, listMenu);
        if (adsDisabled)
            listMenu.removeItem(R.drawable.menu_buttons_removeads);
        if (!mLanguages.langList.get(mLanguages.selectedItem).langSound)
            listMenu.removeItem(R.drawable.menu_buttons_pronunciation);

        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Dispatches on the item's image resource rather than its index, because
                        // removed entries shift the positions of the rest.
                        switch (listMenu.menuListArray.get(item).listItemImage) {
                            case R.drawable.menu_buttons_share:
                                shareApp();
                                break;
                            case R.drawable.menu_buttons_pronunciation:
                                showTalkOptionDialog();
                                break;
                            case R.drawable.menu_buttons_flag:
                                Utilities.showLanguageDialog(mContext, mLanguages);
                                break;
                            case R.drawable.menu_buttons_termofuse:
                                Utilities.showTermsOfUseDialog((Activity) mContext, privacyOptionsRequired);
                                break;
                            case R.drawable.menu_buttons_hand:
                                // The rating is recorded before the store page opens.
                                Utilities.storeRated(mContext);
                                startMarketPage(MainActivity.this, getPackageName());
                                break;
                            case R.drawable.menu_buttons_message:
                                sendErrorReport(MainActivity.this, "");
                                break;
                            case R.drawable.menu_buttons_removeads:
                                // Opens the store page of the separate ad-removal package and then
                                // closes this activity.
                                startMarketPage(MainActivity.this, "com.ixterio.animalsscratchadsremover");
                                finish();
                                break;
                        }
                        // Every choice closes the menu, and the dismiss listener then resyncs the
                        // mute button.
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMuteButton();

            }
        });
        dialog.setOwnerActivity((Activity) mContext);
        dialog.show();
    }

    /**
     * Opens the local highscore screen for a game type and difficulty. It sends no transition
     * interstitial and no lower banner, and carries the paid flag, language, country and
     * adaptive-banner setting.
     */
    private void openHighscoreActivity(int gameType, int gameDifficulty) {
        Intent intent = new Intent(getApplicationContext(), GameHighscoreActivity.class);

        intent.putExtra("gameType", gameType);
        intent.putExtra("gameDifficulty", gameDifficulty);
        intent.putExtra("paid", mRemoveAds);

        intent.putExtra("lang", mLang);
        intent.putExtra("country", mCountry);

        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showBannerAds", false);
        intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);


        startActivityForResult(intent, GAME_HIGHSCORE_ACTIVITY);
    }

    /**
     * Opens the game type screen with the given step. Its answer arrives in onActivityResult under
     * GAME_TYPE_ACTIVITY, where the returned type and choice pick the next step.
     */
    private void openGameTypeActivity(int gameType) {
        Intent intent = new Intent(getApplicationContext(), GameTypeActivity.class);

        intent.putExtra("type", gameType);
        intent.putExtra("paid", mRemoveAds);

        intent.putExtra("lang", mLang);
        intent.putExtra("country", mCountry);

        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showBannerAds", false);
        intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);


        startActivityForResult(intent, GAME_TYPE_ACTIVITY);
    }

    /**
     * Starts the zoom animation only when the button exists in the current layout and no animator
     * is already held.
     */
    private void startGoogleButtonAnimation() {
        ImageButton googleButton = (ImageButton) findViewById(R.id.button_google);
        if (googleButton != null && googleButtonAnimator == null) {
            googleButtonAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_wave);
            googleButtonAnimator.setTarget(googleButton);
            googleButtonAnimator.start();
        }
    }

    /**
     * Resets the per-game preferences (unlock info flag, difficulty, completed flag), then opens
     * the stages screen as a new game. With difficulty 0, talk on, and a language that needs
     * downloaded sound, a missing or older stored pronunciation version holds the game back:
     * pendingStartGame is set and the talk dialog asks about a download instead. Example: stored
     * version 1, required 2, talkSet 1 gives a pending start. Any other difficulty opens the
     * stages screen straight away.
     */
    private void startNewGame(int gameDifficulty) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("showUnlockInfoDlg");
        // commit writes synchronously, so the removal is stored before the child screen starts.
        editor.commit();

        GameState.saveDiffModeValueInSharedPreferences(this, gameDifficulty);
        GameState.saveCompletedGameInSharedPreferences(this, false);
        GameState.getAchievementsList(this);

        pendingStartGame = false;


        if (gameDifficulty == 0) {

            // -1 means the language and country pair is not in the list, which skips the download
            // check.
            int languagePos = mLanguages.checkLanguagePosition(mLang, mCountry);
            if (languagePos != -1) {
                if (mTalkSet != 0 && mLanguages.langList.get(languagePos).mustDownload) {
                    int pronunVer = preferences.getInt(mLang, PRONUNCIATION_NONE);
                    if (pronunVer == PRONUNCIATION_NONE || pronunVer < mLanguages.langList.get(languagePos).pronunVer) {

                        pendingStartGame = true;
                        showTalkOptionDialog();
                        return;
                    }
                }
            }

            openStagesActivity(1, true, 0);

        } else
            openStagesActivity(1, true, gameDifficulty);

    }

    /**
     * Launches the stages screen through showInterstitialAndStartActivity rather than directly. It
     * passes the game mode, new-game flag, difficulty, talk setting, paid flag, locale, banner
     * flags from Remote Config, and the sign-in wish as gAutoSignIn.
     */
    private void openStagesActivity(int gameType, boolean newGame, int gameDifficulty) {
        Intent intent = new Intent(getApplicationContext(), StagesActivity.class);
        intent.putExtra("type", gameType);
        intent.putExtra("newGame", newGame);
        intent.putExtra("diffMode", gameDifficulty);

        intent.putExtra("talkSet", mTalkSet);
        intent.putExtra("paid", mRemoveAds);

        intent.putExtra("lang", mLang);
        intent.putExtra("country", mCountry);

        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showBannerAds", mShowBannerAds);
        intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);

        intent.putExtra("gAutoSignIn", mSignInClicked);


        showInterstitialAndStartActivity(intent, STAGES_ACTIVITY);

    }

    /**
     * Stops the running animator and clears the field, so the next start builds a new animator for
     * the current button view.
     */
    private void stopGoogleButtonAnimation() {
        if (googleButtonAnimator != null) {
            googleButtonAnimator.cancel();
            googleButtonAnimator.end();
            googleButtonAnimator = null;
        }
    }


    /**
     * Shows the enabled or disabled achievements icon from the live connection state. It returns
     * quietly when the layout has no such button.
     */
    private void updateAchievementsButton() {
        ImageButton achButton = (ImageButton) findViewById(R.id.button_achivements);
        if (achButton == null)
            return;
        if (mGoogleApiClient.isConnected()) {
            achButton.setImageDrawable(getResources().getDrawable(R.drawable.button_achiv));
        } else
            achButton.setImageDrawable(getResources().getDrawable(R.drawable.button_achiv_disabled));
    }

    /**
     * Reflects the sign-in wish, not the live connection. When sign-in is wanted the button gets a
     * green background and no animation. Otherwise it gets the plain background and the zoom
     * animation draws attention to it.
     */
    private void updateGoogleButton() {
        ImageButton googleButton = (ImageButton) findViewById(R.id.button_google);
        if (googleButton == null)
            return;
        if (mSignInClicked)
        {
            googleButton.setBackgroundResource(R.drawable.round_window_green);
            stopGoogleButtonAnimation();

        }
        else
        {
            googleButton.setBackgroundResource(R.drawable.round_button);
            startGoogleButtonAnimation();
        }


    }


    /**
     * Saved with apply, which writes in the background. onCreate reads the key back with false as
     * the default.
     */
    private void saveSignInPreference(boolean signInClicked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gAutoSignIn", signInClicked);
        editor.apply();
    }

    /**
     * First reads the three ad flags from whatever values are active, so they hold a value before
     * any fetch, then fetches and activates. On success the flags are read again and ads are
     * built. A failed task reaches the failure listener, which builds ads with the earlier values.
     * Any exception while setting up also builds ads.
     */
    void initRemoteConfig() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            long cacheExpiration = 10800; // 3 hour
            if (com.medio.myutilities.Utilities.isDebugable(mContext)) {
                cacheExpiration = 0;
            }

            // Debug builds fetch without a minimum interval.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Set default Remote Config parameter values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);


            mShowTransitionInterstitial = mFirebaseRemoteConfig.getBoolean("transition_interstitial_enable");
            mShowBannerAds = mFirebaseRemoteConfig.getBoolean("lower_banner_enable");
            mShowAdaptiveBanner = mFirebaseRemoteConfig.getBoolean("show_adaptive_banner");
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                mShowTransitionInterstitial = mFirebaseRemoteConfig.getBoolean("transition_interstitial_enable");
                                mShowBannerAds = mFirebaseRemoteConfig.getBoolean("lower_banner_enable");
                                mShowAdaptiveBanner = mFirebaseRemoteConfig.getBoolean("show_adaptive_banner");
                                createAds(mShowTransitionInterstitial);
                            }

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            createAds(mShowTransitionInterstitial);

                        }
                    });
        }
        catch (Exception e) {
            CatchException.logException(e);

            createAds(mShowTransitionInterstitial);

        }


    }

    /**
     * Checks the network and free space before starting the pronunciation download. Without a
     * network, the error dialog offers a retry with the same action number. Low space gives an
     * OK-only dialog.
     */
    protected void downloadFile(final LanguagesBase.language item, final int actNum) {

        if (!com.medio.myutilities.Utilities.checkNetworkConnection(mContext)) {
            showErrorDialog(R.string.noInternetConn, true, actNum);
            return;
        }

        // Requires MIN_SPACE_VALUE (3 MB) free in internal storage before downloading.
        if (getFilesDir().getFreeSpace() < MIN_SPACE_VALUE) {

            showErrorDialog(R.string.insuficientMemory, false, 0);
            return;
        }

        FileDownloadTask downloadTask;

        // The task gets three strings: the full file URL (server URL plus file name), the internal
        // files directory, and the file name built from the language code and pronunciation
        // version.
        String[] uri = new String[3];
        uri[0] = getResources().getString(R.string.downloadServerUrl);
        uri[1] = getFilesDir().toString();
        uri[2] = String.format(Locale.ENGLISH, getString(R.string.downloadFileName),
                item.langListLocale.getLanguage(), (byte) item.pronunVer);

        // The version is passed as a byte, both in the file name and to the task.
        downloadTask = new FileDownloadTask(mContext, actNum, (byte) item.pronunVer);
        uri[0] = getResources().getString(R.string.downloadServerUrl) + uri[2];

        downloadTask.execute(uri);

    }

    /**
     * Sets the title image. It is called after the background is loaded in onStart and
     * onConfigurationChanged.
     */
    protected void loadImages() {
        RecyclingImageView iv;

        iv = (RecyclingImageView) findViewById(R.id.title);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.title));
    }

    /**
     * RC_SIGN_IN (sign-in resolution), REQUEST_LEADERBOARD and REQUEST_ACHIEVEMENTS are the
     * request codes used when starting those intents in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results from each child screen this class starts with startActivityForResult.
        switch (requestCode) {
            case STAGES_ACTIVITY:
                // Any result from the stages screen may bring up the rating dialog. Only an OK
                // result refreshes the saved-game flag and the continue button.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    hasSavedGame = hasStagesData();
                    setContinueVisible(hasSavedGame);
                }
                MyRatingDialog.showRatingDialogIfNeeded(this, false);
                break;
            case REQUEST_LEADERBOARD:
                // A 10001 result clears the sign-in wish and the resolving flag, disconnects,
                // saves the choice and refreshes both buttons. The achievements case below does
                // the same.
                if (resultCode == 10001) {
                    mSignInClicked = false;
                    mResolvingConnectionFailure = false;
                    mGoogleApiClient.disconnect();
                    saveSignInPreference(mSignInClicked);
                    updateGoogleButton();
                    updateAchievementsButton();
                }
                break;
            case REQUEST_ACHIEVEMENTS:
                if (resultCode == 10001) {
                    mSignInClicked = false;
                    mResolvingConnectionFailure = false;
                    mGoogleApiClient.disconnect();
                    saveSignInPreference(mSignInClicked);
                    updateGoogleButton();
                    updateAchievementsButton();
                }
                break;
            case GAME_HIGHSCORE_ACTIVITY:
                break;
            case GAME_TYPE_ACTIVITY:

                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int choice = extras.getInt("choice");

                    // Type 0 saves the choice as gameType and reopens the screen at step 1. Type 1
                    // treats the choice as a difficulty. In highscore mode, a connected user sees
                    // a leaderboard (1 normal, 0 easy, others ignored) and an offline user sees
                    // the local highscore screen. Otherwise the player is named and a game starts.
                    // Example: play-new with choice 1 leads to setPlayerNameAndStartGame(1), then
                    // startNewGame(1), then openStagesActivity(1, true, 1).
                    switch (extras.getInt("type")) {
                        case 0:
                            gameType = choice;
                            openGameTypeActivity(1);
                            break;
                        case 1:
                            if (highscoreMode)
                                if (mGoogleApiClient.isConnected()) {
                                    switch (choice) {
                                        case 1:
                                            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                                    getString(R.string.NORMAL_LEADERBOARD_ID)), REQUEST_LEADERBOARD);

                                            break;
                                        case 0:
                                            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                                    getString(R.string.EASY_LEADERBOARD_ID)), REQUEST_LEADERBOARD);

                                            break;
                                        default:
                                            break;
                                    }
                                } else
                                    openHighscoreActivity(gameType, choice);
                            else
                                setPlayerNameAndStartGame(choice);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case RC_SIGN_IN:
                // Both flags are cleared whatever the outcome. Only an OK result with a client
                // present retries the connection.
                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (resultCode == RESULT_OK && mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                } else {
                    // Tell the user that sign-in failed.
                    BaseGameUtils.showActivityResultError(this,
                            requestCode, resultCode, R.string.signin_other_error);
                }
                break;

        }

    }

    /**
     * Rebuilds the screen for the new configuration. Old images are released and the animation
     * stopped while the old views are still attached. Then the layout is inflated again, and the
     * buttons, background and title are set up anew.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        releaseImages();
        // Must run before setupButtons, because updateGoogleButton there starts a new animator on
        // the new view only when this field is null.
        stopGoogleButtonAnimation();
        setContentView(R.layout.activity_main);
        setupButtons();
        // The background is looked up by resource name and decoded sampled to the screen size in
        // RGB_565, which uses two bytes per pixel.
        int id = getResources().getIdentifier("main_background", "drawable", getPackageName());
        RecyclingBitmapDrawable newbd;
        final Resources res = getResources();
        final Bitmap sourceBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, res, id, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
        newbd = new RecyclingBitmapDrawable(res, sourceBitmap);
        ((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(newbd);
        loadImages();
        // BaseActivity dropped the banner with the old layout; once ads are started it is made again.
        if (adsInitialized.get())
            createAds(mShowTransitionInterstitial);

    }


    /**
     * Marks sign-in as wanted and saves scores. It then unlocks the achievements in the stored
     * list, stores the set again when it is non-empty, and refreshes both buttons.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mSignInClicked = true;
        saveScores();
        // unlock stored achievements
        Set<String> al = GameState.getAchievementsList(mContext);
        GameState.unlockAchievements(mGoogleApiClient, al);
        if (al.size() > 0)
            GameState.storeAchievementsList(mContext, al);
        updateGoogleButton();
        updateAchievementsButton();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked) {
            // Set this to true before calling startResolution().
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            // If resolution cannot start, the resolving flag is dropped so a later failure may try
            // again. With no sign-in wish, the failure only refreshes the buttons, which then show
            // the signed-out state.
            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }
        updateGoogleButton();
        updateAchievementsButton();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        mGoogleApiClient.connect();
    }

    /**
     * Order matters here. The window feature must be requested before setContentView. Preferences
     * and language are read before the layout and buttons use them. The games client is built
     * before setupButtons queries it. The age dialog shown at the end starts the consent and ads
     * chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // talkSet defaults to 1 and the sign-in wish to false on a first run.
        mTalkSet = preferences.getInt("talkSet", 1);
        mSignInClicked = preferences.getBoolean("gAutoSignIn", false);

        // The language helper may replace the stored language and country, so the returned pair
        // overwrites both fields.
        com.medio.myutilities.Utilities.LocaleHolder lh = com.medio.myutilities.Utilities.checkAndPrepareLanguage(mContext, mLanguages, mLang, mCountry);
        mLang = lh.lang;
        mCountry = lh.country;

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SetPreScores.checkAndSetPreScores(mContext);

        String locale = LocaleManager.getSystemCountry(mContext);
        // Ads are marked disabled when already removed, or when the system country lookup gives a
        // code missing from countryCodes.
        if (mRemoveAds || (locale != "" && !countryCodes.contains(locale))) {
            adsDisabled = true;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        // Read before setupButtons, which sets the continue button's visibility from it.
        hasSavedGame = hasStagesData();
        Utilities.storeAppVersionCodeAndRunCounter(mContext);

        setupButtons();

        final AgeVerificationDialogListener ageVerListener = new AgeVerificationDialogListener(this);
        // Once the user's age is set, users who have not removed ads go through consent. The
        // request tags under-age users by isChildUser, success shows the form if required, and a
        // request error still starts ads. Users with mRemoveAds skip consent and go straight to
        // initAds.
        ageVerListener.setOnUserSetListener(new UserAgeListener() {
            private void showConsentForm (ConsentInformation consentInformation, AgeVerificationDialogListener dialog)
            {
                // Shows the consent form if required, then starts ads when they may be requested.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        MainActivity.this,
                        (FormError formError)-> {
                                // A form error is only logged, and the status checks below still
                                // run.
                                if (formError != null)
                                {
                                    Log.w(MainActivity.class.getSimpleName()
                                            , String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                                if (consentInformation.getPrivacyOptionsRequirementStatus()
                                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
                                    privacyOptionsRequired = true;

                                // Ads and Remote Config start on this path only when consent
                                // allows ad requests.
                                if(consentInformation.canRequestAds())
                                {
                                    initAds(dialog.getUserAge());
                                }
                                });
            }

            private void handleConsentError (AgeVerificationDialogListener dialog, FormError formError) {
                Log.w(MainActivity.class.getSimpleName()
                        , String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                initAds(dialog.getUserAge());
            }


            @Override
            public void userAgeSet() {
                if (!mRemoveAds) {
                    final ConsentRequestParameters params = new ConsentRequestParameters
                            .Builder()
                            .setTagForUnderAgeOfConsent(ageVerListener.isChildUser())
                            .build();
                    ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(mContext);
                    consentInformation.requestConsentInfoUpdate(MainActivity.this,params,
                            () -> showConsentForm(consentInformation, ageVerListener),
                            (formError)->handleConsentError(ageVerListener, formError));
                }
                else
                {
                    initAds(ageVerListener.getUserAge());
                }
            }
        });
        ageVerListener.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the system from displaying a menu, so the menu key opens only the
        // custom dialog.
        super.onCreateOptionsMenu(menu);
        showMenuDialog();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and asks for confirmation through the quit dialog instead of
            // closing.
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                return (true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mute and continue state are resynced each time the screen returns to the front.
        setMuteButton();
        setContinueVisible(hasSavedGame);
    }

    @Override
    protected void onStart() {
        // Loads the background and title on each start, matching releaseImages in onStop. It then
        // either reconnects for a user who wanted sign-in, or animates the sign-in button as an
        // invitation.
        super.onStart();
        int id = getResources().getIdentifier("main_background", "drawable", getPackageName());
        RecyclingBitmapDrawable newbd;
        final Resources res = getResources();
        final Bitmap sourceBitmap = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, res, id, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
        newbd = new RecyclingBitmapDrawable(res, sourceBitmap);
        ((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(newbd);
        loadImages();

        // The hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mSignInClicked)
            mGoogleApiClient.connect();
        else
            startGoogleButtonAnimation();
    }

    @Override
    protected void onStop() {
        // Frees the images and ends the connection and animation whenever the screen stops.
        // onStart restores all three.
        super.onStop();
        releaseImages();

        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
            mGoogleApiClient.disconnect();

        stopGoogleButtonAnimation();


    }

    /**
     * Detaches the background and title drawables set in onStart and onConfigurationChanged, so
     * the views no longer reference their bitmaps.
     */
    protected void releaseImages() {
        ((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(null);


        ((RecyclingImageView) findViewById(R.id.title)).setImageDrawable(null);

    }


    /**
     * Creates the player's highscore entry (score 0 at the chosen difficulty) before starting the
     * game, and saves its name and row id as last_name and last_ent. A connected user is named
     * from the signed-in player; otherwise a dialog asks for a name of up to 10 characters. The
     * old last_* keys are removed first, so no earlier entry stays recorded if the dialog is
     * cancelled.
     */
    public void setPlayerNameAndStartGame(final int gameDifficulty) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_ent");
        editor.remove("last_name");
        editor.commit();
        final SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        final HighScoreDatabase db = HighScoreDatabase.getDatabase(this);
        long id;
        if (mGoogleApiClient.isConnected()  ) {
            String name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            id = db.addEntry(name, 0, gameDifficulty);
            editor.putString("last_name", name);
            editor.putLong("last_ent", id);
            editor.commit();
            startNewGame(gameDifficulty);
        } else {
            final Dialog dialog = new Dialog(this, R.style.quitDialogTheme);
            dialog.setContentView(getLayoutInflater().inflate(R.layout.highscore_save_dlg, null));
            final EditText input = (EditText) dialog.findViewById(R.id.editText);
            input.setText("");
            input.setTextColor(Color.rgb(57, 103, 255));

            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            final Button bOK = (Button) dialog.findViewById(R.id.btnOk);
            bOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String name = input.getText().toString();
                    // An empty name leaves the dialog open and does nothing. OK and Enter share
                    // the same save-and-start steps.
                    if (name.length() > 0) {
                        long id = db.addEntry(name, 0, gameDifficulty);
                        final SharedPreferences.Editor editor = pref.edit();
                        editor.putString("last_name", name);
                        editor.putLong("last_ent", id);
                        editor.commit();
                        startNewGame(gameDifficulty);
                        dialog.dismiss();
                    }
                }
            });

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Only key-up of Enter is handled. Returning false lets other handling of the
                    // event go on.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                String name = input.getText().toString();
                                if (name.length() > 0) {
                                    long id = db.addEntry(name, 0, gameDifficulty);
                                    final SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("last_name", name);
                                    editor.putLong("last_ent", id);
                                    editor.commit();
                                    startNewGame(gameDifficulty);
                                    dialog.dismiss();
                                }
                                break;
                        }
                    }
                    return false;
                }
            });

            final Button bCancel = (Button) dialog.findViewById(R.id.btnCancel);
            bCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without creating an entry or starting a game.
                    dialog.cancel();
                }
            });
            dialog.setOnDismissListener(new Dialog.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    setMuteButton();
                }
            });
            // A tap outside does not close the dialog, so it ends only through OK, Enter, Cancel
            // or back.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    /**
     * Shares plain text made of the short description, a blank line, and the store link built from
     * playAppUri and this package.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_short_description) + ".\n\n" + getString(R.string.playAppUri) + getPackageName());

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.shareUsing)));

    }

    /**
     * Shows a non-cancelable error dialog. With tryAgain, the positive button runs downloadFile
     * again with the same action number, and the negative button releases any pending game.
     * Without it, OK releases the pending game. The dialog is shown only while the activity is not
     * finishing, and a failure to show it is logged.
     */
    protected void showErrorDialog(int errorMsgStr, boolean tryAgain, final int actionNum) {
        AlertDialog.Builder errorDialogBuilder = Utilities.createThemedAlertDialog(mContext);

        errorDialogBuilder.setTitle(R.string.errorMessageTitle);
        errorDialogBuilder.setMessage(errorMsgStr);
        errorDialogBuilder.setCancelable(false);
        if (tryAgain) {
            errorDialogBuilder.setPositiveButton(R.string.buttonTryAgain, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Retries with the currently selected language entry, not necessarily the item
                    // that first failed.
                    downloadFile(mLanguages.langList.get(mLanguages.selectedItem), actionNum);
                }
            });

            errorDialogBuilder.setNegativeButton(R.string.buttonCancel, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    startPendingGame();
                }
            });
        } else {
            errorDialogBuilder.setPositiveButton(R.string.buttonOK, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    startPendingGame();
                }
            });
        }
        Dialog dialog = errorDialogBuilder.create();
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                setMuteButton();
            }
        });
        dialog.setOwnerActivity((Activity) mContext);

        try {
            if (!isFinishing())
                dialog.show();
        } catch (Exception e) {
            CatchException.logException(e);

        }
    }


    /**
     * Builds no dialog. It opens the otherAppStore address, falls back to otherAppUri, and shows a
     * toast when neither resolves or launching throws.
     */
    public void showOtherAppDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppStore)));

        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppUri)));
                if(intent.resolveActivity(getPackageManager()) == null) {
                    toastBottom(getString(R.string.otherIntentException));
                    return;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            CatchException.logException(e);
            toastBottom(getString(R.string.otherIntentException));
        }
    }

    /**
     * Asks whether to download pronunciation. Yes starts downloadFile with the item and action
     * number. No stores PRONUNCIATION_DISCARDED and releases any pending game.
     */
    protected void showQuestionDownloadDlg(final LanguagesBase.language selectedItem, final int actNum) {

        AlertDialog.Builder queDialogBuilder = Utilities.createThemedAlertDialog(this);

        queDialogBuilder.setMessage(getString(R.string.downloadQuestion));
        queDialogBuilder.setPositiveButton(R.string.yesBtnTxt, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                downloadFile(selectedItem, actNum);

            }
        });
        queDialogBuilder.setNegativeButton(R.string.noBtnTxt, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                setPronunStatusSharedPreferences(PRONUNCIATION_DISCARDED);
                dialog.dismiss();
                startPendingGame();
            }
        });

        Dialog dialog = queDialogBuilder.create();
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setMuteButton();

            }
        });
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Yes dismisses the dialog and finishes the activity, while No only cancels it. The rate
     * button and image are offered only to users who have not rated and have run the app at least
     * RATE_TRIGGER times. Otherwise the first text and image are hidden and the remaining text is
     * padded by 20 pixels. Example: runCnt 3 and not rated shows the offer.
     */
    public void showQuitDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.quitDialogTheme);
        dialog.setContentView(((Activity) mContext).getLayoutInflater().inflate(R.layout.quit_dlg, null));

        Button bOK = (Button) dialog.findViewById(R.id.quitDlgButtonYes);
        bOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button bNo = (Button) dialog.findViewById(R.id.quitDlgButtonNo);
        bNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Utilities.ReviewHolder rh = Utilities.getAppReviewData(mContext);
        Button bRate = (Button) dialog.findViewById(R.id.quitDlgButtonRate);
        if (rh.rated || rh.runCnt < RATE_TRIGGER) {
            dialog.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
            dialog.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);
            TextView tv = (TextView) dialog.findViewById(R.id.quit_dlg_text2);
            int padding = 20;
            tv.setPadding(padding, padding, padding, padding);
        } else {
            bRate.setVisibility(View.VISIBLE);
            bRate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utilities.storeRated(mContext);
                    startMarketPage(MainActivity.this, getPackageName());
                }
            });

            ImageView image = (ImageView) dialog.findViewById(R.id.quit_dlg_image);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utilities.storeRated(mContext);
                    startMarketPage(MainActivity.this, getPackageName());
                }
            });
        }

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        // The icon gets an empty click listener, so a tap on it does nothing.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                setMuteButton();
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOwnerActivity((Activity) mContext);
        try {
            // Showing is skipped while the activity is finishing, and any error from show is
            // logged.
            if (!((Activity) mContext).isFinishing())
                dialog.show();
        } catch (Exception e) {
            CatchException.logException(e);

        }

    }



    /**
     * Toggles spoken pronunciation. If the selected language needs a download and the stored
     * version is missing, discarded or different from the required one, talk is switched off and
     * the download question is shown. Otherwise talkSet flips between 0 and 1, and any value other
     * than 0 becomes 0. It is then saved, the say button is updated and any pending game starts.
     * Example: stored and required versions both 2 with talkSet 1 gives talkSet 0.
     */
    public void showTalkOptionDialog() {

        LanguagesBase.language selectedItem = mLanguages.langList.get(mLanguages.selectedItem);
        int pronunVer = preferences.getInt(mLang, PRONUNCIATION_NONE);
        if (selectedItem.mustDownload && (pronunVer == PRONUNCIATION_NONE || pronunVer == PRONUNCIATION_DISCARDED || pronunVer != selectedItem.pronunVer)) {
            mTalkSet = 0;
            showQuestionDownloadDlg(selectedItem, SHOW_TALK_OPTIONS_DLG);
        } else {
            mTalkSet = (mTalkSet == 0 ? 1 : 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("talkSet", mTalkSet);
            editor.commit();
            updateSayButton();
            startPendingGame();
        }

    }

}
