/*
 * Base activity for the game's screens that applies the saved language before creation, reads ad,
 * talk and volume settings from the launching intent in onCreate, and then manages a lower banner
 * ad and a transition interstitial. The banner is loaded through a fallback chain of adaptive,
 * smart and fitted sizes. The interstitial is retried every 60 seconds after a failed load. A
 * receiver registered in onResume and unregistered in onPause reloads failed ads when the network
 * returns and refreshes the mute toggle when a headset is plugged in. Subclasses should call
 * createAds only after onCreate, because it needs metrics, mContext and the intent flags.
 */
package com.ixterio.animalsscratchgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {

	/**
	 * Shared preferences file that holds the ad personalization flag and, keyed by the language
	 * code, the stored pronunciation version.
	 */
	public static final String PREFERENCES_NAME = "ASGpreferences";
	
	/** Request code for launching the sign in UI */
    protected static final int RC_SIGN_IN = 9001;
    protected static final int REQUEST_LEADERBOARD = 9002;
    protected static final int REQUEST_ACHIEVEMENTS = 9003;

    /**
     * Default read by lectorStatusUpdate when no pronunciation version is stored for the language,
     * so it never equals a real version.
     */
    public static final int PRONUNCIATION_NONE = -1;
    public static final int PRONUNCIATION_DISCARDED = 255;
	public static final int SPEAK_NAME_NONE = 0;
	public static final int SPEAK_NAME_FIRST = 1;
	
	public static final int DO_NOTHING = 0;
	public static final int SHOW_TALK_OPTIONS_DLG = 1;
	
	// minimum safe space in the application subdirectory
	public static final long MIN_SPACE_VALUE = 3145728;
	/**
	 * Painted behind the banner container only once a banner has actually loaded.
	 */
	private final static int bannerBackgroundColor = Color.parseColor("#DFDFDF");

	
	/**
	 * Assigned in onCreate, so it is null before then.
	 */
	protected SharedPreferences preferences;
	/**
	 * Taken from the intent extra "paid"; when true, no banner or interstitial is loaded or shown.
	 */
	protected boolean mRemoveAds = false;
	
	protected boolean mShowBannerAds;
	protected boolean mShowTransitionInterstitial;
	protected boolean mShowAdaptiveBanner;
	/**
	 * Set in attachBaseContext, which runs before onCreate; also used as the preference key for
	 * pronunciation status.
	 */
	protected String mLang = "";
	protected String mCountry = "";
	
	/**
	 * Filled in onCreate and refreshed on configuration change; the adaptive banner width and the
	 * toast offsets use it.
	 */
	protected DisplayMetrics metrics = null;

	protected Context mContext = null;

	/**
	 * Non-null only between a successful load and the moment the ad is shown or fails to show.
	 */
	protected InterstitialAd mInterstitial = null;
	/**
	 * Lets the connectivity receiver know that an interstitial load should be retried.
	 */
	protected boolean interstitAdLoadFailed = false;
	/**
	 * Created on the thread that builds the activity, so retry tasks run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted 60 seconds after a failed interstitial load; createAds, onStop and every new request
	 * remove it so retries don't pile up.
	 */
	private final Runnable interstitialRetryTask = new Runnable() {
		
		@Override
		public void run() {
			loadInterstitial();		
		}
	};

	/**
	 * Holds at most one banner at a time; each loader destroys the previous view before creating a
	 * new one.
	 */
	private AdView adView = null;
	/**
	 * Tells the receiver to retry the banner and decides whether a failure moves on to the next
	 * banner size.
	 */
	private boolean bannerAdLoadFailed = false;
	/**
	 * Keeps a banner that reloads or refreshes from being added to the container again;
	 * destroyAdView resets it.
	 */
	private boolean bannerShown = false;
	private final int adContainerId = R.id.adViewLowerBox;
	private static String nonPersonalizedAdsKey = "nonPersonalizedAds";
	/**
	 * In-memory copy of the stored preference; switchAdsPersonalization compares it with the
	 * stored value to detect a change.
	 */
	private boolean nonPersonalizedAds;

	protected Toast mToast = null;
	
	protected VolumeControl mVolumeControl = null;
	/**
	 * A value of 1 means pronunciation is turned on (see isLectorReady).
	 */
	protected int mTalkSet = 0;
	protected Languages mLanguages = new Languages();
	protected boolean mIsSpeaker = false;
	protected boolean mIsExternalPronunciationDownloaded = false;
	protected boolean mIsExternalPronunciation = false;
	protected FirebaseRemoteConfig mFirebaseRemoteConfig = null;
	/**
	 * While false, the volume keys go to VolumeControl instead of the system.
	 */
	protected boolean mShowSysVolumeControl = false;

	// flag indicating whether there was a previous error
    protected boolean mResolvingConnectionFailure = false;		
    protected boolean mSignInClicked = false;
    protected GoogleApiClient mGoogleApiClient = null;
    
    /**
     * Reads through the application context, so any Context can be passed; returns false when
     * nothing has been stored.
     */
    public static boolean getNonPersonalizationAdsStatus(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getBoolean(nonPersonalizedAdsKey, false);
	}

	/**
	 * commit() writes synchronously, but running activities keep their cached flag until
	 * switchAdsPersonalization runs.
	 */
	public static void storeNonPersonalizationAdsStatus(Context context, boolean value) {
		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(nonPersonalizedAdsKey, value);
		editor.commit();
	}
	    
    /**
     * When non-personalized ads are selected, adds the AdMob "npa" = "1" extra; otherwise the
     * request is built with default settings.
     */
    private AdRequest createAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if(nonPersonalizedAds) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);	
		}
    	return builder.build();
	}
    
    private void showAdView(RelativeLayout layout, View adView){
    	// Only the first loaded banner is attached; later onAdLoaded calls from refreshes leave
    	// the container alone.
    	if(!bannerShown && layout != null && adView != null) {
    		bannerShown = true;
    		layout.setBackgroundColor(bannerBackgroundColor);
    		layout.removeAllViews();
    		layout.addView(adView);
			layout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Swallows errors during teardown and still clears adView. The container is emptied and
     * bannerShown reset only when a layout is passed.
     */
    private void destroyAdView(RelativeLayout layout){
    	try {
			if(adView != null){
				adView.removeAllViews();
				adView.pause();
				adView.destroy();
				adView = null;
			}
		} catch (Exception e) {
			adView = null;
		}
    	if(layout != null){
    		layout.removeAllViews();
    		bannerShown = false;
		}
    }

	private AdSize getAdaptiveAdSize() {
    	// Width in dp is the pixel width divided by density, truncated; for example, 1080 px at
    	// density 2.75 gives 392.
    	return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density));
    }
	
	/**
	 * First step of the chain. A failure falls back to the smart banner only if the previous
	 * attempt had not already failed. The flag is set after the fallback call, so a fresh failure,
	 * where the flag is still false, always triggers it.
	 */
	private void loadAdaptiveBanner(RelativeLayout layout) {
    	if(layout != null){
    		destroyAdView(layout);
 		   
    		adView = new AdView(this);
		    adView.setAdSize(getAdaptiveAdSize());
		    adView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
		    adView.setAdListener(new AdListener() {
		    	
		    	@Override
		    	public void onAdFailedToLoad(LoadAdError errorCode) {
		    		super.onAdFailedToLoad(errorCode);
		    		if(!bannerAdLoadFailed) {
		    			// loadSmartBanner destroys this view and replaces adView synchronously
		    			// before the flag below is set.
		    			loadSmartBanner(layout);
		    		}
		    		bannerAdLoadFailed = true;
		    	}
		    	
		    	@Override
		    	public void onAdLoaded() {
		    		super.onAdLoaded();
		    		bannerAdLoadFailed = false;
		    		showAdView(layout, adView);
		    	}
			});
		    try{
		    	// Offline requests are not sent; marking them failed lets the connectivity
		    	// receiver call loadAd again on this view later.
		    	if (Utilities.checkNetworkConnection(mContext)) {
		    		adView.loadAd(createAdRequest());
	    		}else{
	    			bannerAdLoadFailed = true;
	    		}
			}catch(Exception e){
				bannerAdLoadFailed = true;
			}
    	}
	}
	
	/**
	 * Last step of the chain: a failure here only records the flag. In landscape with a height of
	 * 500 px or less, no view is created, so adView stays null after the destroy.
	 */
	private void loadFittedBanner(RelativeLayout layout) {
    	if(layout != null){
    		destroyAdView(layout);
    		
    		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || metrics.heightPixels > 500){
    		 
    			adView = new AdView(this);
    			com.ixterio.animalsscratchgame.util.Utilities.fitBannerAds(this, adView);
    			adView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
    			adView.setAdListener(new AdListener(){
    		    	@Override
    		    	public void onAdFailedToLoad(LoadAdError errorCode) {
    		    		super.onAdFailedToLoad(errorCode);
    		    		bannerAdLoadFailed = true;
    		    	}
    		    	@Override
    		    	public void onAdLoaded() {
    		    		super.onAdLoaded();
    		    		bannerAdLoadFailed = false;
    		    		showAdView(layout, adView);
    		    	}
    			});
    			try{
    				if (Utilities.checkNetworkConnection(mContext)) {
    					adView.loadAd(createAdRequest());
    				}else{
    					bannerAdLoadFailed = true;
    				}
    			}catch(Exception e){
    				bannerAdLoadFailed = true;
    			}
    		}
    	}
	}

	/**
	 * With adaptive banners on, this is the middle step and any failure moves to the fitted
	 * banner. With them off, it is the first step and falls back only when the previous attempt
	 * had not failed.
	 */
	private void loadSmartBanner(RelativeLayout layout) {
    	if(layout != null){
    		destroyAdView(layout);
    		
    		adView = new AdView(this);
    		adView.setAdSize(AdSize.SMART_BANNER);
    		adView.setAdUnitId(getString(R.string.AD_UNIT_PUBLISHER_ID_LOWER_BANNER));
		    adView.setAdListener(new AdListener() {
		    	
		    	@Override
		    	public void onAdFailedToLoad(LoadAdError errorCode) {
		    		super.onAdFailedToLoad(errorCode);

		    		if(!mShowAdaptiveBanner) {
		    			if(!bannerAdLoadFailed) {
		    				loadFittedBanner(layout);
		    			}
		    		}
		    		else{
		    			loadFittedBanner(layout);
		    		}
		    		bannerAdLoadFailed = true;
		    	}
		    	
		    	@Override
		    	public void onAdLoaded() {
		    		super.onAdLoaded();
		    		bannerAdLoadFailed = false;
		    		showAdView(layout, adView);
		    	}
			});
		    try{
		    	if (Utilities.checkNetworkConnection(mContext)) {
		    		adView.loadAd(createAdRequest());
	    		}else{
	    			bannerAdLoadFailed = true;
	    		}
			}catch(Exception e){
				bannerAdLoadFailed = true;
			}
    	}
	}

	@Override
    protected void attachBaseContext(Context base) {
		mLang = LocaleManager.getLanguage(base);
		mCountry = LocaleManager.getCountry(base);
        super.attachBaseContext(LocaleManager.updateConfig(base, mLang));
    }
    
	/**
	 * Clears the interstitial and cancels any pending retry first, because loadInterstitial does
	 * nothing while mInterstitial is set. The banner is loaded only when banner ads are enabled,
	 * the device is online and the container exists; otherwise the container is hidden.
	 */
	protected void createAds(boolean isInterstitialWaiting) {
		RelativeLayout layout = (RelativeLayout)findViewById(adContainerId);
	   	mInterstitial = null;
	   	interstitAdLoadFailed = false;
	   	handler.removeCallbacks(interstitialRetryTask);

	   	if(mRemoveAds){
			if(layout != null){
				layout.setVisibility(RelativeLayout.GONE);
		   	}
	   	}
	   	else{
	   		if(mShowBannerAds && Utilities.checkNetworkConnection(mContext) && layout != null){
	   			if(mShowAdaptiveBanner) {
	   				loadAdaptiveBanner(layout);
	   			}
	   			else{
	   				loadSmartBanner(layout);
	   			}
	   		}else{
		   		if(layout != null){
		   			layout.setVisibility(RelativeLayout.GONE);
			   	}
	   		}
	   		if(isInterstitialWaiting){
	   			loadInterstitial();
	   		}
	   	}
	}
		
	/**
	 * INVISIBLE keeps the banner's space in the layout; restoreAdMobBanner undoes this.
	 */
	protected void hideAdMobBanner(){
		try{
			if(adView !=  null){
				adView.pause();
				adView.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			CatchException.logException(e);
		}
	}
	
	/**
	 * Both cases require mTalkSet == 1. Pronunciation that must be downloaded also needs the
	 * current version downloaded, while built-in sound needs a speaker-capable language.
	 */
	protected boolean isLectorReady(){
		if(mIsExternalPronunciation)
			return mTalkSet == 1 && mIsExternalPronunciationDownloaded;
		else
			return mIsSpeaker && mTalkSet == 1;
	}
	
	/**
	 * The version stored under mLang must equal the language's pronunVer. For example, stored 3
	 * against pronunVer 3 counts as downloaded, and nothing stored gives -1, which never matches.
	 * An unknown language clears all three flags.
	 */
	protected void lectorStatusUpdate() {
		int position;

		if( (position = mLanguages.checkLanguagePosition(mLang, mCountry)) != -1)
		{
			mIsSpeaker = mLanguages.langList.get(position).langSound;
			int value = preferences.getInt( mLang, PRONUNCIATION_NONE);
			mIsExternalPronunciation = mLanguages.langList.get(position).mustDownload;
			mIsExternalPronunciationDownloaded =  value == mLanguages.langList.get(position).pronunVer;
		}
		else
		{
			mIsSpeaker = false;
			mIsExternalPronunciation = false;
			mIsExternalPronunciationDownloaded = false;
		}
	}
	
	/**
	 * Does nothing while an ad is already held. A failed load schedules this method again after 60
	 * seconds, so retries continue until a load succeeds, createAds runs or the activity stops.
	 * The setting is captured so that the check in onAdLoaded can drop an ad requested under the
	 * old personalization setting.
	 */
	protected void loadInterstitial(){
		if(mInterstitial == null){
			try{
				if (Utilities.checkNetworkConnection(mContext) ) {
		    		handler.removeCallbacks(interstitialRetryTask);
		    		final boolean requestedNonPersonalized = nonPersonalizedAds;
		    		InterstitialAd.load(getApplicationContext(), getString(R.string.AD_UNIT_PUBLISHER_ID_FULL_SCREEN_BANNER), createAdRequest(), new InterstitialAdLoadCallback(){
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							super.onAdLoaded(interstitialAd);
							// An ad requested before the personalization setting changed is dropped.
							if(requestedNonPersonalized != nonPersonalizedAds)
								return;
		    				mInterstitial = interstitialAd;
		    				interstitAdLoadFailed = false;
		    				handler.removeCallbacks(interstitialRetryTask);
						}
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
		    				mInterstitial = null;
		    				interstitAdLoadFailed = true;
		    				handler.postDelayed(interstitialRetryTask, 60000);
						}
					});
				}else{
					interstitAdLoadFailed = true;
				}
			}catch(Exception e){
				interstitAdLoadFailed = true;
			}
		}
	}

	/**
	 * A child activity may return "playerVolume"; -1 means the extra is absent. The mute toggle is
	 * refreshed even when no data comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null)
		{
			Bundle extras = data.getExtras();
			if(extras != null)
			{
				if(mVolumeControl != null)
				{
					int volume = extras.getInt("playerVolume", -1);
					if(volume != -1)
						mVolumeControl.setPlayerVolume(volume);
				}
			}
		}
		setMuteButton();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		LocaleManager.updateConfig(mContext, newConfig);
		destroyAdView((RelativeLayout)findViewById(adContainerId));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Metrics must be filled before any banner or toast code runs. Missing intent extras
        // default to false or 0, and the saved player volume defaults to 100.
        super.onCreate(savedInstanceState);

		mContext = this;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		mToast = new Toast(this);
		
		preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		mRemoveAds = getIntent().getBooleanExtra("paid", false);
		mTalkSet = getIntent().getIntExtra("talkSet", 0);
		mShowTransitionInterstitial = getIntent().getBooleanExtra("showTransInterstitial", false);
		mShowBannerAds = getIntent().getBooleanExtra("showBannerAds", false);
		mShowAdaptiveBanner = getIntent().getBooleanExtra("showAdaptiveBanner", false);
		
		nonPersonalizedAds = getNonPersonalizationAdsStatus(mContext);
		
		mVolumeControl = new VolumeControl(mContext, false);
		if(savedInstanceState != null)
		{
			mVolumeControl.setPlayerVolume( savedInstanceState.getInt("playerVolume", 100) );
		}
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAdView((RelativeLayout)findViewById(adContainerId));
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// use own volume control or system control
			if(!mShowSysVolumeControl)
			{
				mVolumeControl.controlSysVolume(1, true, false);
				return true;
			}
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// use own volume control or system control
			if(!mShowSysVolumeControl)
			{
				mVolumeControl.controlSysVolume(-1, true, false);
				return true;
			}
		}		
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		try{
    		if (connectivityReceiver != null) {
    		    unregisterReceiver(connectivityReceiver);
    		}
    	}catch(Exception e){
    		CatchException.logException(e);
    	}
    	try{
    		if(adView !=  null)
    			adView.pause();
    	}catch(Exception e){
			CatchException.logException(e);
		}
	}
	
	@Override
	protected void onResume() {
		// Listens for connectivity changes, to retry failed ads, and for headset plugs, to refresh
		// the mute toggle.
		super.onResume();
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    	registerReceiver(connectivityReceiver, intentFilter);
    	setMuteButton();
		if(adView !=  null)
			adView.resume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate when the activity is recreated.
		outState.putInt("playerVolume", mVolumeControl.getPlayerVolume());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(interstitialRetryTask);
		if (mToast != null) {
			mToast.cancel();
		}
	}
    
	protected void restoreAdMobBanner(){
		try{
			if(adView !=  null){
				adView.resume();
				adView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			CatchException.logException(e);
		}
	}
	
	/**
	 * Reads the saved list, where index 0 is the coins and index 1 is the level. Level 0 goes to
	 * the easy leaderboard and level 1 to the normal one; any other level returns before
	 * GameHelper.saveScore. The submission itself is skipped unless the client is connected.
	 */
	protected void saveScores()
	{
		ArrayList<Integer> scoreList = new ArrayList<Integer>();
		
		if(GameState.loadCoinsFromSharedPreferences(mContext, scoreList))
		{
			// index 1 holds the level, index 0 the coins
			int level = scoreList.get(1);
			
			if(level == 0)
			{
				if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.EASY_LEADERBOARD_ID), scoreList.get(0));
			}
			else if(level == 1)
			{
				if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
					Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.NORMAL_LEADERBOARD_ID), scoreList.get(0));
			}
			else
			{
				return;
			}
			
			// update games scores
			GameHelper.saveScore(this);
		}
	}
	
	/**
	 * Screens without a mute toggle are skipped; the toggle's state comes from
	 * VolumeControl.refreshMute().
	 */
	public void setMuteButton() {
		ToggleButton buttonMute = (ToggleButton) findViewById(R.id.mute);
		if (buttonMute != null) {
			buttonMute.setChecked(mVolumeControl.refreshMute());    
		}
	}
	
	/**
	 * Read back by lectorStatusUpdate, which compares it with the language's pronunVer.
	 */
	protected void setPronunStatusSharedPreferences(int langPronunStatus)
    {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(mLang, langPronunStatus);
		prefEditor.commit();
    }	
	
	/* 
	 * shows transition interstitial and starts activity and waits for result 
	 * or if interstitial is disabled or missing directly starts activity and waits for result
	 */ 
	protected void showInterstitialAndStartActivity(final Intent intent, final int requestCode){
		// When the ad is dismissed or fails to show, the next interstitial is requested and the
		// language configuration is reapplied before the activity starts.
		// onAdShowedFullScreenContent clears mInterstitial so the same ad cannot be shown twice.
		if(!mRemoveAds){
			if(mShowTransitionInterstitial && mInterstitial != null){
		    	mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
		    		
		        	@Override
		        	public void onAdDismissedFullScreenContent() {
		        		super.onAdDismissedFullScreenContent();
		        		loadInterstitial();
		        		LocaleManager.updateConfig(mContext, mLang);
		        		startActivityForResult(intent, requestCode);
		        		
		        	}
		        	
		        	@Override
		        	public void onAdFailedToShowFullScreenContent(AdError adError) {
		        		super.onAdFailedToShowFullScreenContent(adError);
		        		mInterstitial = null;
		        		loadInterstitial();
	        		
		        		LocaleManager.updateConfig(mContext, mLang);
		        		startActivityForResult(intent, requestCode);
		        	}
		        	
		        	@Override
		        	public void onAdShowedFullScreenContent() {
		        		super.onAdShowedFullScreenContent();
		        		mInterstitial = null;
		        	}
		        });
		    	mInterstitial.show(BaseActivity.this);
			}else{
				startActivityForResult(intent, requestCode);
			}
		}else{
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Rebuilds the ads only when the stored setting differs from the cached one. The interstitial
	 * is reloaded only if transition interstitials are enabled.
	 */
	public void switchAdsPersonalization() {
		boolean nonPersonalizationAdsCurrentStatus = getNonPersonalizationAdsStatus(mContext);
		if(nonPersonalizationAdsCurrentStatus != nonPersonalizedAds) {
			nonPersonalizedAds = nonPersonalizationAdsCurrentStatus;
			createAds(mShowTransitionInterstitial);
		}
	}
	
	/**
	 * Cancels any earlier toast so only one is visible. The offset is a quarter of the screen
	 * height; for example, 1920 px puts it 480 px above the bottom.
	 */
	protected void toastBottom(int resId){
		if (mToast != null) {
			mToast.cancel();
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		// set the text in the toast
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(getString(resId));
		mToast = new Toast(getApplicationContext());
		mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, metrics.heightPixels/4);
		mToast.setView(layout);
		mToast.show();
	}

	/**
	 * Same as the resource-id toastBottom, but offset a quarter of the screen height down from the
	 * top.
	 */
	protected void toastTop(int resId){
		if (mToast != null) {
			mToast.cancel();
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		// set the text in the toast
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(getString(resId));
		mToast = new Toast(getApplicationContext());
		mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, metrics.heightPixels/4);
		mToast.setView(layout);
		mToast.show();
	}

	/**
	 * Same as the resource-id toastBottom, but with the text passed directly.
	 */
	protected void toastBottom(String message){
		if (mToast != null) {
			mToast.cancel();
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		// set the text in the toast
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		mToast = new Toast(getApplicationContext());
		mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, metrics.heightPixels/4);
		mToast.setView(layout);
		mToast.show();
	}

	/**
	 * A null or empty message shows nothing, but the earlier toast is still cancelled, so such a
	 * call clears the current toast.
	 */
	protected void toastTop(String message){
		if (mToast != null) {
			mToast.cancel();
		}

		if( message != null && !message.equals("") )
		{
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
			// set the text in the toast
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(message);
			mToast = new Toast(getApplicationContext());
			mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, metrics.heightPixels/4);
			mToast.setView(layout);
			mToast.show();
		}
	}
    
    /**
     * Refreshes the lector status first. The selected state follows the same rule as
     * isLectorReady. The layout must contain button_say.
     */
    protected void updateSayButton(){
		lectorStatusUpdate();
		ToggleButton buttonSay = (ToggleButton) findViewById(R.id.button_say);
		if(mIsSpeaker){
			buttonSay.setVisibility(View.VISIBLE);
			buttonSay.setSelected(mIsExternalPronunciation ? mTalkSet == 1  && mIsExternalPronunciationDownloaded : mTalkSet == 1);
		}
		else{
			buttonSay.setVisibility(View.GONE);
		}
    }
	
    /**
     * Only retries banners that already exist and have failed, by calling loadAd on the same view
     * so its original listener and fallback still apply.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
	    @Override public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
	        	if (Utilities.checkNetworkConnection(context)) {
	        		if(adView !=  null){
	        			if(bannerAdLoadFailed){
	        				try{
	        					adView.loadAd(createAdRequest());
							}catch(Exception e){
								bannerAdLoadFailed = true;
							}
	        			}
	        		}
	        		if(interstitAdLoadFailed){
	        			loadInterstitial();
	        		}
	        	} 
	        }
	        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
	        	setMuteButton();
	        }

	    }
	};

}
