/*
 * Bridges the game's native engine to Android services. The constructor records static references
 * to itself and the activity, reads and clears the launch-from-alarm setting, and then calls
 * initGame. initGame builds the optional subsystems (in-app purchases, Google+, analytics, game
 * social network, Twitter, Facebook), mostly by loading classes by name; a subsystem that is
 * switched off or fails to load stays null and later calls skip it. The activity lifecycle methods
 * pass each event on to whichever subsystems exist. Results go back to native code through static
 * native callbacks that carry the caller's opaque long, and onResume/onPause attach and detach
 * this object as the CppEventManager proxy.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbelio.Utils.Utils;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventProxy;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.downloaderresources.IDownloaderResources;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.gamesocialnetworkeverything.ILootsieCallback;
import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.licensing.ILicensing;
import com.dalbelio.licensing.ILicensingCallback;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ContextWrapper around the game activity. As an ICppEventProxy it receives events from
 * CppEventManager through proxyEvent, but only between onResume, which registers it, and onPause,
 * which sets the proxy to null.
 */
public class GameService extends ContextWrapper  implements ICppEventProxy{
	private static final String TAG = "GameService";
	
	/**
	 * Keys of boolean feature switches in the game resource, read with getResourceBoolean or
	 * Game.getGameResource().getBoolean; for example, createFacebook builds nothing unless
	 * SUPPORT_FACEBOOK is true.
	 */
	public static final String SUPPORT_SEND_MAIL = "can_send_mail";
	public static final String SUPPORT_ADS = "have_ad";
	public static final String SUPPORT_LOCAL_NOTIFICATION = "support_local_notification";
	public static final String SUPPORT_REMOTE_NOTIFICATION = "support_remote_notification";
	public static final String SUPPORT_FACEBOOK = "facebook_support";
	public static final String SUPPORT_TWITTER = "twitter_support";
	public static final String SUPPORT_GOOGLE_PLUS = "google_plus_support";
	public static final String SUPPORT_GAME_SOCIAL_NETWORK = "have_game_social_network";
	public static final String SUPPORT_INAPP = "inapp_support";
    /**
     * SUPPORT_FLUSH turns on the memory check in isFlushMemory, which then parses the
     * SIZE_AVAILABLE_RAM resource as a whole number of megabytes; that resource must then hold a
     * valid long or Long.parseLong throws.
     */
    public static final String SUPPORT_FLUSH = "is_need_flush";
    public static final String SUPPORT_EXTERNAL_INAPP_SYSTEM = "external_inapp_system";    
    public static final String SIZE_AVAILABLE_RAM = "need_available_ram";
    
    /**
     * Keys of string resources. Several are also reused as map keys when arguments are handed to
     * subsystems, as the Twitter keys are in createTwitter.
     */
    public static final String VERSION_TYPE = "version_type";
    public static final String TWITTER_CONSUMER_KEY = "twitter_consumer_key";
    public static final String TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";
    public static final String TWITTER_CONSUMER_OAUTH = "twitter_callback_oauth";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String STORE_ID = "store_id";
    /**
     * Store identifiers in lowercase. They are compared against the lowercased STORE_ID resource,
     * so the resource may use any case but these values must stay lowercase for
     * compareResourceString to match.
     */
    public static final String STORE_ID_TRICOLOR = "tricolor";
    public static final String STORE_ID_NOOK = "nook";
    public static final String STORE_ID_GOOGLE = "google";
    public static final String STORE_ID_AMAZON = "amazon";        
    public static final String STORE_ID_PIXTEL = "pixtel";
    public static final String STORE_ID_PLAYPHONE = "playphone";
    public static final String STORE_ID_AMAZON_ARBOR = "amazon_arbor";
    public static final String PLATFORM = "platform";
    public static final String GAME_SERVICE_APP_ID = "game_service_app_id";
    public static final String APP_NAME = "app_name";
    public static final String PRODUCT_DETAILS_EAN = "product_details_ean";
    public static final String REVIEW_URL = "review_url";
    public static final String GAME_ID = "game_id";
    public static final String FULL_MARKET_LINK = "fullMarketLink";
    public static final String PLAYSTORE_PUBLIC_KEY = "playstore_public_key";
    public static final String GAME_SHORT_VARIANT = "GameShortVariant";
    public static final String SHORT_GAME_ID = "short_game_id";
    public static final String APPLICATION_ID = "applicationID";
    public static final String ORIENTATION_FROM_ACTIVITY = "orientationFromActivity";
    /**
     * A map key for the licensing arguments, not a resource key; checkLicensing stores the
     * PLAYSTORE_PUBLIC_KEY resource under it.
     */
    public static final String PUBLIC_KEY = "mPublicKey";
    public static final String YANDEX_METRICA_ID = "yandexMetricaID";
    /**
     * A stored setting, not a resource. The constructor reads it once and clears it so that a
     * later ordinary start does not report an alarm launch again.
     */
    public static final String LAUNCH_FROM_ALARM = "launchFromAlarm";
    
    /**
     * Request code handed to the in-app implementation under "mActivityCode" for the Google and
     * playphone stores; onActivityResult passes every result to the in-app system regardless of
     * code.
     */
    private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;
    
    /**
     * Static references, overwritten by each constructor call, so the most recently built
     * GameService and activity are the ones static code and subsystems see.
     */
    private static GameService mGameService = null;
    private static GameActivity mGameActivity = null;
    private static IDownloaderResources mExtendedResources = null;
    
    /**
     * Optional subsystems. Each stays null when its support flag is off or when creating it
     * throws, and the methods below check for null before forwarding to them.
     */
    private ISocialNetwork mFacebookImpl = null;
    private ISocialNetwork mTwitterImpl = null;
    private ISocialNetwork mGooglePlus = null;
    private GSNEverything mGameSocialNetwork = null;
    private GSNEverything mLootsie = null;
    private IInApp mInternalInAppSystem = null;
    /**
     * Set by onTrimMemory and read-and-reset by isFlushMemory; both sides lock on this object so a
     * trim signal is consumed exactly once.
     */
    private Boolean mTrimMemory = false;
    private GameUnlockReceiver mGameUnlockReceiver = null;
    private AnalyticsEverething mAnalyticsSystem = null;
    private AndroidSound mAndroidSound = null;
    private boolean mIsTablet = false;    
    /**
     * Passed to the native resume on the first onResume only, then cleared, so later resumes
     * report false.
     */
    private boolean mLaunchedFromAlarm = false;
    
    /**
     * The static fields must be set before initGame runs, because the subsystem builders pass
     * mGameActivity and mGameService into their implementations and the native init receives
     * mGameService.
     */
    public GameService(GameActivity activity, IDownloaderResources extendedResources)
    {
        super(activity);
        mGameService = this;
        mGameActivity = activity;
        mExtendedResources = extendedResources;
        mLaunchedFromAlarm = Game.getGameResource().getSetting(LAUNCH_FROM_ALARM, false);
        // Writing null clears the stored flag, so the value is only seen by this construction.
        Game.getGameResource().setSetting(LAUNCH_FROM_ALARM, null);        
        mIsTablet = Utils.isTablet(mGameActivity);
        Log("GameService create");
        initGame();
    }
    
    private static final void Log(String msg) {
        Utils.Log(TAG, msg);
    }

    public AndroidSound getAndroidSound() {
        return mAndroidSound;
    }
    
    /**
     * Loads the licensing implementation by class name and passes it the store public key. The
     * result arrives later through the callback; if the class cannot be loaded or anything throws,
     * the native side is told the app is licensed right away.
     */
    void checkLicensing() {
        try {
            Log("Start checkLicensing()");
            ILicensing licensing = (ILicensing) Class.forName("com.dalbelio.licensing.Licensing").newInstance();
            licensing.setCallback(new ILicensingCallback() {
                @Override
                public void callback(boolean isLicensed) {
                    checkLicensingCallback(isLicensed);
                }
            });
            Log("licensing is NOT null");
            HashMap<String, Object> hash = new HashMap<String, Object>();
            hash.put(PUBLIC_KEY, this.getResourceString(PLAYSTORE_PUBLIC_KEY));            
            licensing.checkLicense(mGameActivity, hash);
            Log("Start checkLicensing()");
        } catch (Exception e) {
            Log("checkLicensing Exception");
            checkLicensingCallback(true);
        }
    }
    
    private static native void checkLicensingCallback(boolean licensing);
    
    /**
     * A missing resource returns the supplied default; the one-argument form uses "", so callers
     * such as getPlatform can call string methods on the result.
     */
    public String getResourceString(String name) {
        return Game.getGameResource().getString(name, "");
    }
    
    public String getResourceString(String name, String defaultValue) {
        return Game.getGameResource().getString(name, defaultValue);
    }
    
    /**
     * Normalises anything Utils.valid rejects to "", so callers get an empty string rather than
     * whatever invalid value the resource held.
     */
    public String getResourceValue(String key) {
        String value = getResourceString(key);
        if (!Utils.valid(value))
            return "";
        return value;
    }
    
    public boolean getResourceBoolean(String name, boolean defaultValue) {
        return Game.getGameResource().getBoolean(name, defaultValue);
    }
    
    public String getGameID() {
    	return getResourceString(GAME_ID);
    }
    
    public String getShortGameID() {
        return getResourceString(SHORT_GAME_ID);
    }
    
    public String getOriginalVersionType() {
    	return getResourceString(VERSION_TYPE);
    }
    
    /**
     * A version type stored through setVersionType takes precedence over the VERSION_TYPE
     * resource; if reading throws, "debug" is returned instead.
     */
    public String getVersionType() {
        String type;
        try {
            type = getStoredVersionType();
            if (type == null) type = getOriginalVersionType();
        } catch(Exception e) {
            Log("Couldn't retrieve version type");
            type = "debug";
        }
        return type;
    }
    
    /**
     * The override lives in the settings store under "version"; null means none was ever stored.
     */
    private String getStoredVersionType() {
        return Game.getGameResource().getSetting("version", null);
    }

    private void changeStoredVersionType(String versionType) {
        Game.getGameResource().setSetting("version", versionType);
    }

    
	/**
	 * Both getPlatform and getStore return uppercase, so callers that compare against the
	 * lowercase store constants lowercase the result again.
	 */
	public String getPlatform() {
	    return getResourceString(PLATFORM).toUpperCase();
	}
	
	public String getStore() {
		return getResourceString(STORE_ID).toUpperCase();
	}
	
	/**
	 * Reads versionName of this package; "o_O" is returned when the package manager cannot find
	 * it.
	 */
	public String getVersion() {
		String result = "o_O";
		try {
            result = mGameActivity.getPackageManager().getPackageInfo(getPackage(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Returns null if getPackageName throws.
	 */
	public String getPackage() {
		String result = null;
		try {
		    result = mGameActivity.getPackageName();
		}catch(Exception e) {
		}
		return result;
	}
	
	public String getApkFileName() {
	    return mGameActivity.getPackageResourcePath();
	}
	
	/**
	 * Country code of the default locale; it can be empty for a locale that has only a language,
	 * and "" is also returned on failure.
	 */
	public String getRegion() {
	    String result = "";
	    try {
	        result = Locale.getDefault().getCountry();
	    }
	    catch (Exception e) {
	        Log("Couldn't retrieve region");
	    }
	    return result;
	}
	
	/**
	 * Direct access to the settings store; a missing key gives null.
	 */
	public String getSharedPreferences(String key) {
		return Game.getGameResource().getSetting(key, null);
	}
	
	public void setSharedPreferences(String key, String value) {
		Game.getGameResource().setSetting(key, value);
	}
    
    public void setVersionType(String versionType) {
        try {
            changeStoredVersionType(versionType);
        }
        catch(Exception e) {
            Log("Couldn't set version type");
        }
    }
    
    public boolean isTablet() {
        return mIsTablet;
    }
        
    /**
     * Runs the old-save conversion only for the game whose SHORT_GAME_ID is exactly "dd".
     */
    private void convertOldSaveDD() {        
        if(getResourceString(SHORT_GAME_ID).equals("dd"))
        {
            Utils.ConvertOldSaveDD(mGameActivity);
        }
    }    
    
    /**
     * Builds the subsystems in a fixed order, registers the unlock receiver, then starts the
     * native app. The in-app system comes first and the native init last, so native code starts
     * only after every Java-side subsystem has been attempted. onDestroy unregisters the same
     * receiver.
     */
    private void initGame() {
        createInternalInAppSystem();
        createGooglePlus();
        mAndroidSound = new AndroidSound(mGameService);
        createAnalyticsSystem();
        createGameSocialNetwork(false);
        createTwitter();
        createFacebook();
        mGameUnlockReceiver = new GameUnlockReceiver();
        mGameActivity.registerReceiver(mGameUnlockReceiver, new IntentFilter());
        
        // The files directory is dataDir plus FILES_DIR; listDir and loadResource detect this same
        // directory by comparing paths against dataDir + "/" + FILES_DIR.
        File filesDir = new File(new File(mGameActivity.getApplicationInfo().dataDir), FILES_DIR);
        filesDir.mkdirs();
        OFAndroidApp.init_onCommonThread(mGameService, filesDir.getAbsolutePath());
    }    
    
    /**
     * Skipped entirely when an external in-app system is configured. Otherwise the factory is
     * loaded by class name and given a map whose contents depend on the lowercased STORE_ID; an
     * unlisted store gets an empty map. Any exception, from reflection, JSON building or the
     * implementation, leaves mInternalInAppSystem null, and the in-app methods then do nothing.
     */
    public void createInternalInAppSystem() {
        Log("createInternalInAppSystem");             
        if (!isExternalInAppSystem()) {
            try {
                IInAppFactory factory = (IInAppFactory) Class.forName("com.dalbelio.inappimpl.InAppFactory").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                String store_id = getResourceString(STORE_ID);
                if (store_id.toLowerCase().equals(STORE_ID_PIXTEL)) {
                    hashMap.put("mMainActivity", mGameActivity);
                    hashMap.put("pixtel_key", getResourceString("pixtel_key"));
                    // Prefix example: short id "dd", empty variant, version type "full", platform
                    // "PHONE" give "dd_full_phone_", because the whole string is lowercased after
                    // joining.
                    hashMap.put("prefix_game", (getShortGameID() + getResourceString(GAME_SHORT_VARIANT) 
                            + "_" + getOriginalVersionType() + "_" + getPlatform() + "_").toLowerCase());
                    hashMap.put("pixtelInitCallback", new InAppCallback(){
                        @Override
                        public void callback(HashMap<String, Object> hash) {
                            // An init result without "initcallbackJson" is reported to native code
                            // as the empty object "{}".
                            String json = "{}";
                            if (hash.containsKey("initcallbackJson"))
                                json = (String) hash.get("initcallbackJson");
                            Log("pixtelInitCallback = " + json);
                            pixtelInitCallback(json);
                        }
                    });
                } else if (store_id.toLowerCase().equals(STORE_ID_TRICOLOR)) {
                    hashMap.put("mMainActivity", mGameActivity);
                    hashMap.put("mAppId", getResourceString("namePackage"));
                    hashMap.put("mAppKey", getResourceString("sperasoft_key"));                        
                } else if (store_id.toLowerCase().equals(STORE_ID_AMAZON)) {
                    hashMap.put("mMainActivity", mGameActivity);
                } else if (store_id.toLowerCase().equals(STORE_ID_AMAZON_ARBOR)) {
                    hashMap.put("mMainActivity", mGameActivity);
                } else if (store_id.toLowerCase().equals(STORE_ID_GOOGLE) 
                        || store_id.toLowerCase().equals(STORE_ID_PLAYPHONE)) {
                    hashMap.put("mMainActivity", mGameActivity);
                    hashMap.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);                        
                    hashMap.put("mPublicKey", getResourceString(PLAYSTORE_PUBLIC_KEY));
                } else if (store_id.toLowerCase().equals(STORE_ID_NOOK)) {
                    hashMap.put("mMainActivity", mGameActivity);
                    hashMap.put("mIdService", getResourceString("fortumo_id_service"));
                    hashMap.put("mSecretKey", getResourceString("fortumo_secret_key"));
                    // For this store the short id is lowercased before the variant is appended, so
                    // the variant keeps its case. mGameType comes from getVersionType, so a stored
                    // override applies, whereas the prefix_game example above uses the original
                    // version type.
                    JSONObject json = new JSONObject();
                    json.put("mShortGameId", getShortGameID().toLowerCase() + getResourceString(GAME_SHORT_VARIANT));
                    json.put("mGameType", getVersionType().toLowerCase());
                    json.put("mPlatform", getPlatform().toLowerCase());
                    json.put("mStore", getStore().toLowerCase());
                    json.put("mGameId", getGameID().toLowerCase());
                    json.put("mVersion", getVersion().toLowerCase());
                    // The currency name is chosen from the short game id: "dg" gives "Mana", any
                    // other id gives "Coins".
                    json.put("mCurrency", getShortGameID().equals("dg") ? "Mana" : "Coins");
                    hashMap.put("mJsonGameInfo", json);
                } else if (store_id.toLowerCase().equals("ea")) {
                    hashMap.put("mMainActivity", mGameActivity);
                    JSONObject json = new JSONObject();
                    json.put("mShortGameId", getShortGameID().toLowerCase());
                    json.put("mGameType", getVersionType().toLowerCase());
                    json.put("mPlatform", getPlatform().toLowerCase());
                    json.put("mStore", getStore().toLowerCase());
                    json.put("mGameId", getGameID().toLowerCase());
                    json.put("mVersion", getVersion().toLowerCase());
                    hashMap.put("mJsonGameInfo", json);
                } else if (store_id.toLowerCase().equals("demo")) {
                    hashMap.put("mMainActivity", mGameActivity);
                    JSONObject json = new JSONObject();
                    json.put("mShortGameId", getShortGameID().toLowerCase()); 
                    json.put("mGameType", getVersionType().toLowerCase());
                    json.put("mPlatform", getPlatform().toLowerCase());
                    json.put("mStore", getStore().toLowerCase());
                    json.put("mGameId", getGameID().toLowerCase());
                    json.put("mVersion", getVersion().toLowerCase());
                    hashMap.put("mJsonGameInfo", json);
                } else if (store_id.toLowerCase().equals("ifree")) {
                    hashMap.put("mMainActivity", mGameActivity);
                    JSONObject json = new JSONObject();
                    json.put("mShortGameId", getShortGameID().toLowerCase()); 
                    json.put("mGameType", getVersionType().toLowerCase());
                    json.put("mPlatform", getPlatform().toLowerCase());
                    json.put("mStore", getStore().toLowerCase());
                    json.put("mGameId", getGameID().toLowerCase());
                    json.put("mVersion", getVersion().toLowerCase());
                    hashMap.put("mJsonGameInfo", json);
                } else if (store_id.toLowerCase().equals("samsung")) {
                    hashMap.put("mMainActivity", mGameActivity);
                    hashMap.put("mItemGroupId", getResourceString("samsung_inapp_group_id"));
                    JSONObject json = new JSONObject();
                    json.put("mShortGameId", getShortGameID().toLowerCase()); 
                    json.put("mGameType", getVersionType().toLowerCase());
                    json.put("mPlatform", getPlatform().toLowerCase());
                    hashMap.put("mJsonGameInfo", json);
                } else if (store_id.toLowerCase().equals("mysdk")) {
                    hashMap.put("mMainActivity", mGameActivity);
                    // The tags are the keys of the callback map; the values are ignored and null
                    // keys are skipped. Each tag is forwarded to native setTag.
                    hashMap.put("mSetTagCallback", new InAppCallback() {
                        @Override
                        public void callback(HashMap<String, Object> hash) {
                            Set<String> set = hash.keySet();
                            Iterator<String> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                String tag = iterator.next();
                                if (tag != null) {
                                   setTag(tag);
                                   Log("setTag: " + tag);
                                }
                            }
                        }
                    });
                    // Same key-as-tag convention as the set callback, but each tag goes to native
                    // removeTag.
                    hashMap.put("mRemoveTagCallback", new InAppCallback() {
                        @Override
                        public void callback(HashMap<String, Object> hash) {
                            Set<String> set = hash.keySet();
                            Iterator<String> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                String tag = iterator.next();
                                if (tag != null) {
                                   removeTag(tag);
                                   Log("removeTag: " + tag);
                                }
                            }
                        }
                    });
                }
                
                mInternalInAppSystem = factory.createImpl(hashMap);
                // The default buy callback handles purchase results that do not come from a
                // buyInApp call. It sends opaque 0 and the inAppId from the map, and it runs on
                // the common thread through invokeOnCommonThread rather than on the caller's
                // thread.
                mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
                    @Override
                    public void callback(final HashMap<String, Object> args) {
                        OFAndroidApp.invokeOnCommonThread(new Runnable() { public void run() {
                            buyInAppSend(0L, (String) args.get("receiptString"), (Boolean) args.get("success"), (String) args.get("errorMsg"), (String) args.get("inAppId"));
                        }});
                    }
                });
                // The implementation asks native code, through this callback, whether the splash
                // screen is showing.
                mInternalInAppSystem.setSplashCallback(new InAppCallbackBool() {
                    @Override
                    public boolean callback() {
                        return GameService.isSplashScreenActive();
                    }
                });
                // onCreate is called only after both callbacks are installed, so results raised
                // during creation already have a receiver.
                mInternalInAppSystem.onCreate();
            } catch (Exception e) {
                mInternalInAppSystem = null;
            }
            Log("endCreateInternalInAppSystem " + (mInternalInAppSystem != null));
        }
    }
    
    /**
     * Built only when the Google+ flag is set. The implementation gets both the activity and this
     * service; a failed load leaves mGooglePlus null.
     */
    private void createGooglePlus() {
        Log("createGooglePlus");
        if (isGooglePlaySupport()) {
            try {
                mGooglePlus = (ISocialNetwork) Class.forName("www.androeed.ru").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("mActivity", mGameActivity);
                hashMap.put("mService", mGameService);
                mGooglePlus.createImpl(hashMap);
            } catch (Exception e) {
                mGooglePlus = null;
            }
            Log("endCreateGooglePlus " + (mGooglePlus != null));
        }
    }
    
    /**
     * An analytics class is loaded only when YANDEX_METRICA_ID is valid, and its id is passed
     * under APPLICATION_ID. If any step throws, mAnalyticsSystem is set to null and the lifecycle
     * forwarding skips it.
     */
    private void createAnalyticsSystem() {
        Log("createAnalyticsSystem");
        try {
            HashMap<String, String> keys = new HashMap<String, String>();
            String yandexMetricaID = getResourceString(YANDEX_METRICA_ID, null); 
            if (Utils.valid(yandexMetricaID)) {
                keys.put(APPLICATION_ID, yandexMetricaID);
                mAnalyticsSystem = (AnalyticsEverething) Class.forName("com.dalbelio.YandexMetrica.Metrica").newInstance();
            }
            mAnalyticsSystem.init(mGameActivity, keys);
        }
        catch (Exception e) {
            mAnalyticsSystem = null;
            Log("FatalError: Create analytics system");
        }
        Log("endCreateAnalyticsSystem " + (mAnalyticsSystem != null));
    }
    
    /**
     * isSilent has two effects. It bypasses the stored opt-out in getSupportGSN, and for the
     * Google store it becomes mAutoConnect. If createImpl returns false the failure is only logged
     * and the object is kept; only an exception nulls the field.
     */
    private void createGameSocialNetwork(boolean isSilent) {
        Log("createGameSocialNetwork");
        if (getSupportGSN(isSilent)) {
            try {
                String store_id = getResourceString(STORE_ID, "").toLowerCase();
                mGameSocialNetwork = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("mMainActivity", mGameActivity);
                String prefix = null;
                if (store_id.equals(STORE_ID_GOOGLE)) {
                    prefix = "google_";
                    hashMap.put("mAppId", getResourceString(GAME_SERVICE_APP_ID));
                    hashMap.put("mAutoConnect", isSilent);
                } else if (store_id.equals(STORE_ID_AMAZON)) {
                    prefix = "amazon_";
                } else if (store_id.equals(STORE_ID_AMAZON_ARBOR)) {
                    prefix = "amazon_";
                }
                
                if (prefix != null) {
                    // Achievement ids come from a space-separated resource and each is mapped to
                    // its own resource, with dots turned into underscores. Example: prefix
                    // "google_" and list "ach.a ach.b" map "ach.a" to the resource "google_ach_a";
                    // a missing one maps to the string "null". An empty list splits into one empty
                    // id, which looks up the bare prefix.
                    String[] strArrayOfAchievements = getResourceString(prefix + "all_achievments").split(" ");
                    HashMap<String, String> hashMapOfAchievements = new HashMap<String, String>();
                    for (String a : strArrayOfAchievements) {
                        hashMapOfAchievements.put(a, getResourceString((prefix + a).replace(".", "_"), "null"));
                    }
                    
                    // getResourceString never returns null here because it defaults to "", so this
                    // branch always runs; leaderboard ids are mapped in the same way as
                    // achievements.
                    String tmpStr = getResourceString(prefix + "all_leaderboard");
                    HashMap<String, String> hashMapOfLeadboard = null;
                    if(tmpStr != null) {
                        String[] strArrayOfLeadboard = tmpStr.split(" ");
                        hashMapOfLeadboard = new HashMap<String, String>();
                        for (String l : strArrayOfLeadboard) {
                            hashMapOfLeadboard.put(l, getResourceString((prefix + l).replace(".", "_"), "null"));
                        }
                    }
                    
                    hashMap.put("mAchievements", hashMapOfAchievements);
                    hashMap.put("mLeaderboard", hashMapOfLeadboard);
                }
                
                if (!mGameSocialNetwork.createImpl(hashMap)) {
                    Log("Can't create game social network");
                }
            } catch (Exception e) {
                Log("FatalError: Create game social network");
                mGameSocialNetwork = null;
            }
            Log("endCreateGameSocialNetwork " + (mGameSocialNetwork != null));
        }
    }
    
    /**
     * Built only when Twitter is enabled. The three callbacks unpack the implementation's result
     * map into native arguments. A null map or a missing key falls back to false, "" or 0, and the
     * caller's opaque travels under "opaq".
     */
    private void createTwitter() {
        Log("createTwitter");
        if (isTwitterSupport()) {
            try {
                mTwitterImpl = (ISocialNetwork) Class.forName("com.dalbelio.twitter.TwitterImpl").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("mActivity", mGameActivity);
                hashMap.put(TWITTER_CONSUMER_KEY, getResourceString(TWITTER_CONSUMER_KEY));
                hashMap.put(TWITTER_CONSUMER_SECRET, getResourceString(TWITTER_CONSUMER_SECRET));
                hashMap.put(TWITTER_CONSUMER_OAUTH, getResourceString(TWITTER_CONSUMER_OAUTH));
                hashMap.put("connectTwitterCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    Log("connectTwitterCallback");
                    boolean isConnect = false;
                    String id = "";
                    long param = 0L;
                    if (hash != null) {
                        // The map values are unboxed through casts, so the implementation must put
                        // a Boolean under "isConnect" and a Long under "opaq"; any other type
                        // makes the cast throw.
                        isConnect = ((hash.containsKey("isConnect")) ? (Boolean)(hash.get("isConnect")) : false); 
                        id = ((hash.containsKey("id")) ? (String)hash.get("id") : "");
                        param = ((hash.containsKey("opaq")) ? (Long)hash.get("opaq") : 0);
                    }
                    connectTwitterCallback(param, isConnect, id);
                }});
                hashMap.put("shareTwitterCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    Log("shareTwitterSendCallback");
                    boolean isSharing = false;
                    long param = 0;
                    if (hash != null) {
                        isSharing = ((hash.containsKey("isSharing")) ? (Boolean)(hash.get("isSharing")) : false); 
                        param = ((hash.containsKey("opaq")) ? (Long)hash.get("opaq") : 0);
                    }
                    shareTwitterCallback(param, isSharing);
                }});
                hashMap.put("checkLikeTwitterCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    Log("checkFollowTwitterSendCallback");
                    boolean isFollow = false;
                    String msg = "";
                    long param = 0;
                    if (hash != null) {
                        isFollow = ((hash.containsKey("isFollow")) ? (Boolean)(hash.get("isFollow")) : false); 
                        msg = ((hash.containsKey("msg")) ? (String)(hash.get("msg")) : "");
                        param = (hash.containsKey("opaq"))? (Long)hash.get("opaq") : 0;
                    }
                    checkFollowTwitterCallback(param, isFollow, msg);
                }});
                mTwitterImpl.createImpl(hashMap);                            
            } catch (Exception e) {
                mTwitterImpl = null;
            }
            Log("endCreateTwitter " + (mTwitterImpl != null));
        }
    }
    
    /**
     * The Facebook callbacks use the same convention: the result map carries the flags, user data
     * and the caller's opaque under "opaq". A null map reports failure with opaque 0.
     */
    private void createFacebook() {
        Log("createFacebook");
        if (isFacebookSupport()) {
            try {
                mFacebookImpl = (ISocialNetwork) Class.forName("com.dalbelio.facebook.FacebookImpl").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("mActivity", mGameActivity);
                hashMap.put("connectFacebookCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    boolean isConnect = false;
                    String id = "";
                    String access_token = "";
                    String mail = "";
                    long param = 0;
                    if (hash != null) {
                        isConnect = (hash.containsKey("isConnect")) ? (Boolean)(hash.get("isConnect")) : false; 
                        id = (hash.containsKey("id")) ? (String)hash.get("id") : "";
                        access_token = (hash.containsKey("accessToken")) ? (String)hash.get("accessToken") : "";
                        mail = (hash.containsKey("mail")) ? (String)hash.get("mail") : "";
                        param = (hash.containsKey("opaq"))? (Long)hash.get("opaq") : 0;
                    }
                    connectFacebookCallback(param, isConnect, id, access_token, mail);
                }});
                hashMap.put("checkLikeFacebookCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    boolean isLike = false;
                    String msg = "";
                    long param = 0;
                    if (hash != null) {
                        isLike = (hash.containsKey("isLike")) ? (Boolean)(hash.get("isLike")) : false; 
                        msg = (hash.containsKey("msg")) ? (String)(hash.get("msg")) : "";
                        param = (hash.containsKey("opaq"))? (Long)hash.get("opaq") : 0;
                    }
                    checkLikeFacebookCallback(param, isLike, msg);
                }});
                hashMap.put("shareFacebookCallback", new ISocialNetworkCallback() { public void callback(HashMap<String, Object> hash) {
                    boolean isShare = false;
                    long param = 0;
                    if (hash != null) {
                        isShare = (hash.containsKey("isShare")) ? (Boolean)(hash.get("isShare")) : false;
                        param = (hash.containsKey("opaq"))? (Long)hash.get("opaq") : 0;
                    }
                    shareFacebookCallback(param, isShare);
                }});
                mFacebookImpl.createImpl(hashMap);
            } catch (Exception e) {
                mFacebookImpl = null;
            }
            Log("endCreateFacebook");
        }
    }
            
    /**
     * Builds a space-separated list of uppercase language codes. The current language comes first,
     * followed by every available locale's language with duplicates kept, and the result ends with
     * a space, for example "EN EN FR DE ".
     */
    public String getSystemLocalizationList() {
        Locale supportedLocales[] = Locale.getAvailableLocales();
        String supportedLanguages = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
        supportedLanguages += " ";
        for (int i = 0; i < supportedLocales.length; ++i)
        {
            supportedLanguages +=  supportedLocales[i].getLanguage().toUpperCase(Locale.US);
            supportedLanguages += " ";
        }
        return supportedLanguages;
    }
    
    /**
     * Example result: "brand product (model)", built from Build.BRAND, Build.PRODUCT and
     * Build.MODEL.
     */
    public String getDeviceDesc() {
        return android.os.Build.BRAND + " "  + android.os.Build.PRODUCT +
            " (" + Build.MODEL + ")";
    }
    
    /**
     * One line per entry, "name," followed by "d" for a directory or "f" otherwise, for example
     * "save.dat,f\nimg,d\n". Any exception is logged and whatever was built so far is returned.
     */
    public String getDirList(String path) {
        String result = "";
        try {
            File dir = new File(path);
            File[] filelist = dir.listFiles(); 

            for(File file : filelist) {
                result += file.getName() + ",";
                if (file.isDirectory())
                    result += "d";
                else
                    result += "f";
                result += "\n";
            }                
        } catch (Exception e) { Log("getDirList Exception:"); }
        return result;
    }
    
    // Returns the directory entries as a JSON array, looking in the files dir, debug assets, extended resources or assets
    private String listDir(String path) {
        JSONArray result = new JSONArray();
        String[] list = null;
        // A path is treated as the app's files directory when a leading "/" makes it equal
        // dataDir/files, so the files path arrives without its leading slash, e.g.
        // "data/data/pkg/files". Other paths are tried in order: the debug asset folder on
        // external storage, extended resources when supported, then the APK assets. An IOException
        // yields "[]".
        if (("/" + path).equals(mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR)) {
            list = new File(path).list();
        } else {
            try {
                if (pathToAssets(path) != null) {
                    list = new File(pathToAssets(path)).list();
                } else if (mExtendedResources != null && mExtendedResources.isSupport()) {
                    list = mExtendedResources.getListDir(path);
                } else {
                    list = mGameActivity.getAssets().list(path);
                }
            } catch (IOException e) {
                Log("DirList( " + path + " )  IOException");
            }
        }
        if (list != null) {
            for (String name : list) {
                result.put(name);
            }
        }
        return result.toString();
    }

    /**
     * Reads only the resource flag. isInAppEnabled instead asks the in-app implementation and is
     * false when none was created.
     */
    public boolean hasInAppSupport() {
        return getResourceBoolean(SUPPORT_INAPP, false);
    }
    
    public boolean hasNonConsumableInApps() {
        boolean hasNonConsumable = false;
        if (mInternalInAppSystem != null) {
            hasNonConsumable = mInternalInAppSystem.hasNonConsumableInApps();
        }
        else Utils.Log("Game doesn't have internal inapp system");
        return hasNonConsumable;
    }
    
    public boolean isInAppEnabled() {
        if (mInternalInAppSystem != null)
            return mInternalInAppSystem.isInAppEnabled();
        return false;
    }

    public boolean supportsLocalNotifications() {
        return Game.getGameResource().getBoolean(SUPPORT_LOCAL_NOTIFICATION);
    }
    
    /**
     * Always reports true, independent of setRemoteNotifications.
     */
    public boolean getRemoteNotification() {
        return true;
    }
    
    public void setRemoteNotifications(boolean enabled) {
    }
    
    public boolean supportsRemoteNotifications() {
        return getResourceBoolean(SUPPORT_REMOTE_NOTIFICATION, false);
    }
    
    /**
     * Does nothing unless local notifications are enabled. The app name is used as the ticker text
     * ("" if invalid), and args is passed twice, in both of the two string parameters that follow
     * the ticker.
     */
    public void setupLocalNotification(String args, long alarmTime) {
        if (supportsLocalNotifications()) {
            String tickerText = getAppName();
            if (!Utils.valid(tickerText)) tickerText = "";
            AlarmManager.createAndScheduleAlarm(mGameActivity, tickerText, args, args, alarmTime);
        }
    }
    
    /**
     * Cancels the scheduled alarms and removes posted notifications; onResume calls this every
     * time the game comes to the foreground.
     */
    public void clearLocalNotifications() {
        AlarmManager.clearAllAlarms(mGameActivity);
        AlarmManager.clearAllNotifications(mGameActivity);
    }
    
    /**
     * Back is sent to native code and consumed; other keys return false so the activity's default
     * handling applies.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        if(keycode == KeyEvent.KEYCODE_BACK) {
            OFAndroidApp.backPressed_onCommonThread();
            return true;
        }

        return false;
    }
    
    /**
     * An empty url returns false. A url containing "nook_ean=" in any case is lowercased, the
     * marker is removed and the rest is used as an EAN, e.g. "nook_ean=123" gives "123". Anything
     * else is opened with ACTION_VIEW in a new task, and only ActivityNotFoundException is turned
     * into false.
     */
    public boolean openLink(String url) {
        boolean isOk = false;
        if (!url.isEmpty()) {
            if(url.toLowerCase().contains("nook_ean="))
                isOk = nookStore(url.toLowerCase().replace("nook_ean=", ""));
            else {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mGameActivity.startActivity(intent);
                	isOk = true;
                } catch(ActivityNotFoundException e) {
                	isOk = false;
                }
            }
        }
        return isOk;
    }
    
    public void openBrowserWithUrl(final String url) {
        boolean isFail = false;
        try {
            JSONObject json = new JSONObject(url);
            if(((String)json.get("store")).equals(STORE_ID_NOOK)) {
                nookStore(json.getString("ean"));
            }
        } catch (JSONException e) {
            isFail = true;
            e.printStackTrace();
        }
        
        if(isFail) {
            if(!openLink(url)) {
                Log("Couldn't open browser with url \"" + url + "\"");                
            }
        }
    }
    
    /**
     * Only the two running-low levels raise the flag; other trim levels are ignored. isFlushMemory
     * later consumes the flag.
     */
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {            
            synchronized(this) {
                mTrimMemory = true;
            }
        }
    }
    
    /**
     * Free memory in megabytes, with 0 when the system reports lowMemory. Example: availMem of
     * 536870912 bytes divided by 1048576 gives 512.
     */
    private long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mGameActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        if (mi.lowMemory) {
            return 0;
        }       
        return mi.availMem / 1048576L;
    }
    
    /**
     * Returns false unless SUPPORT_FLUSH is set. Otherwise it returns true when a trim signal is
     * pending, and clears that signal, or when free memory is 0 or below the SIZE_AVAILABLE_RAM
     * threshold. Example: threshold 200 with 150 MB free gives true, and 300 MB free with no trim
     * signal gives false. The size argument does not affect the result.
     */
    public boolean isFlushMemory(long size) {
        boolean result = false;
        if (Game.getGameResource().getBoolean(SUPPORT_FLUSH)) {
            long limitSize = Long.parseLong(getResourceString(SIZE_AVAILABLE_RAM));
            
            synchronized (this) {
                result = mTrimMemory;
                mTrimMemory = false;           
            }

            if (!result) {
                long recommendedSize = getAvailableMemory();
                if ((recommendedSize <= 0) || (recommendedSize < limitSize)) {
                    result = true;
                }
            }
        }

        return result;
    }
    
    /**
     * Starts the "com.bn.sdk.shop.details" action with the EAN as an extra; any exception,
     * including no matching activity, returns false.
     */
    public boolean nookStore(String ean) {
        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setAction("com.bn.sdk.shop.details");
            intent.putExtra(PRODUCT_DETAILS_EAN, ean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mGameActivity.startActivity(intent);
        } catch (Exception e) {
            result = false;
            Log("nookStore = Exception: " + e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Tries the store-specific link first; if that cannot be opened, including when it is "", the
     * full market link is tried.
     */
    public void rateGame() {
        if (!openLink(getUniverseStoreLink()))
            openLink(getFullMarketLink());
    }
    
    /**
     * Builds a link for the Amazon and Google stores from this package name and reads
     * FULL_MARKET_LINK for nook. Any other store gives "", which openLink rejects.
     */
    public String getUniverseStoreLink() {
        String store = "";
        if (compareResourceString(STORE_ID, STORE_ID_AMAZON)) {
            store = "amzn://apps/android?p=" + getPackage();
        }
        else if (compareResourceString(STORE_ID, STORE_ID_GOOGLE)) {
            store = "https://play.google.com/store/apps/details?id=" + getPackage();
        }
        else if (compareResourceString(STORE_ID, STORE_ID_NOOK)) {
            store = getResourceValue(FULL_MARKET_LINK);
        }
        
        return store;
    }
    
    /**
     * Returns the FULL_MARKET_LINK resource when Utils.validURL accepts it, otherwise the
     * store-specific link, so rateGame's fallback can end up trying that same link again.
     */
    public String getFullMarketLink() {
        String link = getResourceString(FULL_MARKET_LINK);
        
        if (!Utils.validURL(link))
            return getUniverseStoreLink();
        
        return link;
    }
    
    /**
     * Only the resource value is lowercased, so str must already be lowercase. A missing resource
     * or any exception gives false.
     */
    public static boolean compareResourceString(String name, String str) {
        boolean result = false;
        try {
            String res = Game.getGameResource().getString(name, null);
            if (res != null)
                if (res.toLowerCase().compareTo(str) == 0)
                    result = true;
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Falls back in a chain: REVIEW_URL, then the full market link, then the store-specific link.
     */
    public String getReviewUrl() {
        String reviewUrl = getResourceString(REVIEW_URL);
        
        if (!Utils.valid(reviewUrl) || !Utils.validURL(reviewUrl))
            return getFullMarketLink();
        
        return reviewUrl;
    }
    
    public String getAppName() {
        return getResourceString(APP_NAME);
    }
        
    /**
     * Finishes the activity; the subsystems are released separately in onDestroy.
     */
    public void exitGame() {
        Log("-->>exit game!!!!!");
        mGameActivity.finish();
    }

    public void setSplashType(String type) {
        mGameActivity.setTypeSplash(type);
    }
    
    public void showSplash(boolean isActive) {
        mGameActivity.splashActivate(isActive);
    }
    
    public void enableWaiting(boolean enable) {
        mGameActivity.longOperation(enable);
    }
    
    /**
     * These helpers use the active network only; no active network gives false.
     * freeInternetConnectionIsAvailable counts only Wi-Fi as free.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = 
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo;
    }
    
    public String httpSubmitRequest(final String request) {
        return Utils.httpSubmitRequest(request);
    }
    
    public boolean freeInternetConnectionIsAvailable() {
        return isConnectedWifi(mGameActivity);
    }
    
    public String getUDID() {
        return Utils.getUDID(mGameActivity);
    }        

    public boolean isFacebookSupport() {
        return Game.getGameResource().getBoolean(SUPPORT_FACEBOOK, false);
    }
    
    public boolean isTwitterSupport() {
        return Game.getGameResource().getBoolean(SUPPORT_TWITTER, false);
    }
    
    /**
     * Uses the silent check, so the user's stored opt-out for the Google store is not considered
     * here.
     */
    public boolean hasGameSocialNetwork() {
        return getSupportGSN(true);
    }
    
    public boolean isGooglePlaySupport() {
        return Game.getGameResource().getBoolean(SUPPORT_GOOGLE_PLUS);
    }
    
    public boolean isExternalInAppSystem() {
        return getResourceBoolean(SUPPORT_EXTERNAL_INAPP_SYSTEM, false);
    }
    
    /**
     * The Lootsie call runs on the UI thread; the arguments are copied into finals so the Runnable
     * can capture them.
     */
    public void setVisibleReward(boolean visible, String text) {
        if (mLootsie != null) {
            final boolean finalVisible = visible;
            final String finalText = text;
            
            mGameActivity.runOnUiThread(new Runnable() { public void run() {
                mLootsie.setVisibleReward(finalVisible, finalText);
            }});
        }
    }
    
    public boolean isCanSendMail() {
        return Game.getGameResource().getBoolean(SUPPORT_SEND_MAIL);
    }
    
    /**
     * Forwards start to ads, Facebook, the game social network and Google+; Twitter, in-app and
     * analytics receive no start event here.
     */
    public void onStart() {
        Log("onStart");
        if (mAdManager != null) {
            mAdManager.onStart();
        }
        if (mFacebookImpl != null) {
            mFacebookImpl.onStart();
        }
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onStart(mGameActivity);
        }
        if (mGooglePlus != null) {
            mGooglePlus.onStart();
        }
        Log("onStart end");
    }
    
    public void onSaveInstanceState(Bundle outState) {
    }
    
    /**
     * Stop reaches ads, Facebook, Google+ and the in-app system only.
     */
    public void onStop() {
        Log("onStop");
        
        if (mAdManager != null) {
            mAdManager.onStop();
        }
        
        if (mFacebookImpl != null) {
            mFacebookImpl.onStop();
        }
        
        if (mGooglePlus != null) {
            mGooglePlus.onStop();
        }
        
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onStop();
        }
        Log("onStop end");
    }
    
    /**
     * Each released subsystem is set to null so that later calls skip it. The native app is
     * destroyed before the receiver that initGame registered is unregistered; this method assumes
     * initGame has run.
     */
    public void onDestroy() {
        Log("onDestroy");
        if (mAdManager != null) {
            mAdManager.onDestroy();
            mAdManager = null;
        }
        
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onDestroy();
            mGameSocialNetwork = null;    
        }
        
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onDestroy();
            mInternalInAppSystem = null;
        }                
        
        if (mLootsie != null) {
            mLootsie.onDestroy();
            mLootsie = null;
        }
            
        OFAndroidApp.destroy_onCommonThread();
        
        mGameActivity.unregisterReceiver(mGameUnlockReceiver);
        Log("onDestroy end");
    }
    
    /**
     * Unlike the other subsystems, the ad manager is not built by initGame; it stays null until
     * initAd is called.
     */
    private IAdsManager mAdManager = null;
    /**
     * Does nothing if an ad manager already exists. It collects the ad network ids from resources,
     * with missing ones as "", and uses the device UDID as the supersonic user id. If loading or
     * init throws, mAdManager stays null and every ad method below does nothing or returns false
     * or 0.
     */
    public void initAd() {
        Log("initAd");

        if (mAdManager == null) {
            String udid = getUDID();
            Map<String, String> details = new HashMap<String, String>();
            details.put("adtoapp_id", getResourceString("adtoapp_id"));
            details.put("appodeal_id", getResourceString("appodeal_id"));
            details.put("heyzap_id", getResourceString("heyzap_id"));
            details.put("nativex_app_id", getResourceString("nativex_app_id"));
            details.put("supersonic_app_id", getResourceString("supersonic_app_id"));
            details.put("supersonic_app_user_id", udid);
            details.put("amazone_app_key", getResourceString("amazone_app_key"));
            details.put("adMobUnit", getResourceString("adMobUnit"));
            details.put("tapjoy_app_id", getResourceString("tapjoy_app_id"));
            details.put("tapjoy_secret_key", getResourceString("tapjoy_secret_key"));
            details.put("applifier_app_id", getResourceString("applifier_app_id"));
            details.put("chartboost_app_id", getResourceString("chartboost_app_id"));
            details.put("chartboost_sig", getResourceString("chartboost_sig"));
            details.put("appsponsor_zonid_rewarder", getResourceString("appsponsor_zonid_rewarder"));
            details.put("appsponsor_userid", getResourceString("appsponsor_userid"));
            details.put("trialpay_vic", getResourceString("trialpay_vic"));
            details.put("trialpay_touchpointName", getResourceString("trialpay_touchpointName"));
            details.put("colony_appId", getResourceString("colony_appId"));
            details.put("colony_zone1", getResourceString("colony_zone1"));
            details.put("colony_zone2", getResourceString("colony_zone2"));
            details.put("vungle_app_id", getResourceString("vungle_app_id"));
            details.put("playhaven_token", getResourceString("playhaven_token"));
            details.put("playhaven_secret", getResourceString("playhaven_secret"));
            details.put("sponsorpay_appid", getResourceString("sponsorpay_appid"));
            details.put("sponsorpay_token", getResourceString("sponsorpay_token"));
            details.put("aarki_key", getResourceString("aarki_key"));
            details.put("aarki_placementId", getResourceString("aarki_placementId"));
            details.put("flurry_app_secret", getResourceString("flurry_app_secret"));
            details.put("flurry_ad_space", getResourceString("flurry_ad_space"));
            details.put("flurry_secret_key", getResourceString("flurry_secret_key"));
            details.put("flurry_callback_url", getResourceString("flurry_callback_url"));
            Map<Integer, IAdsManagerCallback> callbacks_ads = new HashMap<Integer, IAdsManagerCallback>();
            IAdsManagerCallback callbackBonus = new IAdsManagerCallback() {
                @Override
                public void callback(String param) {
                    forceCheckBonusCallback(param);
                }
            };
            // The integer keys pair each callback with the slot the ad manager uses: 1 forwards
            // its parameter to forceCheckBonusCallback, 2 asks native code to reapply music
            // settings, 3 reports the end of an ad with its parameter, and 4 turns music off.
            callbacks_ads.put(1, callbackBonus);
            IAdsManagerCallback callbackMusic = new IAdsManagerCallback() {
                @Override
                public void callback(String param) {
                    updateMusicSettingCallback();
                }
            };
            callbacks_ads.put(2, callbackMusic);
            IAdsManagerCallback callbackEndShow = new IAdsManagerCallback() {
                @Override
                public void callback(String param) {
                    endShowAdCallback(param);
                }
            };
            callbacks_ads.put(3, callbackEndShow);
            IAdsManagerCallback callbackTurnMusicOff = new IAdsManagerCallback() {
                @Override
                public void callback(String param) {
                    turnMusicOffCallback();
                }
            };
            callbacks_ads.put(4, callbackTurnMusicOff);
            try {
                mAdManager = (IAdsManager)Class.forName("com.dalbelio.ads.AdManager").newInstance();
                mAdManager.init(mGameActivity, details, callbacks_ads);
            } catch (Exception e) {
                Utils.Log(TAG, "ads init err");
                mAdManager = null;
            }
            Utils.Log(TAG, "endInitAd");
        }
    }

    public static native void updateMusicSettingCallback();
    public static native void endShowAdCallback(String param);
    public static native void turnMusicOffCallback();
    public static native void forceCheckBonusCallback(String param);
    
    /**
     * These methods pass straight through to the ad manager; without one, the has* methods return
     * false, getAdPoints returns 0 and the rest do nothing.
     */
    public void showDebugAd() {
        if (mAdManager != null)
            mAdManager.showDebug();
    }
    public void showInterstitial(String param1, String param2) {
        if (mAdManager != null)
            mAdManager.showInterstitial(param1, param2);
    }
    
    public boolean hasInterstitial(String param1) {
        if (mAdManager != null)
            return mAdManager.hasInterstitial(param1);
        return false;
    }
    
    public void showVideo(String param1, String param2) {
        if (mAdManager != null)
            mAdManager.showVideo(param1, param2);
    }
    
    public boolean hasVideo(String param) {
        if (mAdManager != null)
            return mAdManager.hasVideo(param);
        return false;
    }
    
    public void showOffer(String param1, String param2) {
        if (mAdManager != null)
            mAdManager.showOffer(param1, param2);
    }
    
    public boolean hasOffer(String param) {
        if (mAdManager != null)
            return mAdManager.hasOffer(param);        
        return false;
    }
    
    public int getAdPoints(String param1, String param2) {
        if (mAdManager != null)
            return mAdManager.getPoints(param1, param2);
        return 0;
    }
    
    public void spendAdPoints(String param1, String param2) {
        if (mAdManager != null)
            mAdManager.spendPoints(param1, param2);
    }
    
    /**
     * Always returns "".
     */
    public String getAdMobID() {
        return "";
    }
    
    public boolean haveAd() {
        return Game.getGameResource().getBoolean(SUPPORT_ADS);
    }

    
    /**
     * Pauses the Java subsystems, then the native app, and last clears the event proxy, so
     * CppEventManager stops forwarding events once the game is paused.
     */
    public void onPause() {
        Log("onPause");
        if (mAndroidSound != null) {
            mAndroidSound.onPause();
        }
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onPause();
        }

        if (mAdManager != null)
            mAdManager.onPause();
        
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onPause();
        }                
        
        if (mAnalyticsSystem != null) {
            mAnalyticsSystem.onPause(mGameActivity);
        }
        
        if (mLootsie != null) {
            mLootsie.onPause();
        }
        
        OFAndroidApp.pause_onCommonThread();
        CppEventManager.setProxy(null);
        Log("onPause end");
    }
    
    /**
     * The proxy is registered before anything else so events can reach native code as soon as it
     * resumes. Notifications are cleared, and the alarm-launch flag is passed to the native resume
     * and then reset. mAndroidSound is used without a null check because initGame always creates
     * it. A missing game social network is rebuilt non-silently, which respects the stored
     * opt-out.
     */
    public void onResume() {
        Log("onResume");
        
        CppEventManager.setProxy(this);
        
        clearLocalNotifications();
        
        OFAndroidApp.resume_onCommonThread(mLaunchedFromAlarm);
        mLaunchedFromAlarm = false;
        mAndroidSound.onResume();
        
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onResume();
        }

        if (mAdManager != null)
            mAdManager.onResume();
        
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onResume(mGameActivity);
        }
        else {
            createGameSocialNetwork(false);
        }
        
        if (mFacebookImpl != null) {
            mFacebookImpl.onResume(getResourceString(FACEBOOK_APP_ID));
        }
        
        if (mTwitterImpl != null) {
            mTwitterImpl.onResume(null);
        }
        
        if (mAnalyticsSystem != null) {
            mAnalyticsSystem.onResume(mGameActivity);
        }
        
        if (mLootsie != null) {
            mLootsie.onResume(mGameActivity);
        }
        
        Log("onResume end");
    }
    
    public void onNewIntent(Intent intent) {
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onNewIntent(intent);
        }
    }
    
    /**
     * Sets the static reload flag on GameUnlockReceiver, but only if the receiver was created.
     */
    public void onRestart() {
        if (mGameUnlockReceiver != null)
            GameUnlockReceiver.IS_NEED_RELOAD = true;
        
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onRestart();
        }
    }
    
    /**
     * Every subsystem sees every result, whatever the request code. After the game social network
     * handles a result, its logout state is saved as the Google-store opt-out; a logged-out
     * network is destroyed and nulled, so non-silent rebuilding in onResume skips it until the
     * setting is true again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        if (mFacebookImpl != null) {
            mFacebookImpl.onActivityResult(requestCode, resultCode, data);
        }
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);
        }
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
            
            boolean isSupport = true;
            if (mGameSocialNetwork.isLogOut()) {                
                isSupport = false;
            }
            
            setSupportGSN(isSupport);
            if (!isSupport) {
                mGameSocialNetwork.onDestroy();
                mGameSocialNetwork = null;                
            }
        }
        if (mGooglePlus != null) {
            mGooglePlus.onActivityResult(requestCode, resultCode, data);
        }
        Log("onActivityResult end");
    }
    
    /**
     * For down, up and move actions every pointer in the event is reported with its id, followed
     * by one more report with id -1 at pointer 0's coordinates. Other actions, such as cancel, are
     * dropped. The event is always consumed.
     */
    public boolean onTouch(MotionEvent event) {
        final int action = event.getActionMasked();      
        final int count = event.getPointerCount();
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            for (int i = 0; i < count; ++i) {
                OFAndroidApp.touchDown_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
            }
            OFAndroidApp.touchDown_onCommonThread(-1, event.getX(0), event.getY(0));
            break;
            
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            for (int i = 0; i < count; ++i) {
                OFAndroidApp.touchUp_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
            }
            OFAndroidApp.touchUp_onCommonThread(-1, event.getX(0), event.getY(0));
            break;

        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < count; ++i) {
                OFAndroidApp.touchMoved_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
            }
            OFAndroidApp.touchMoved_onCommonThread(-1, event.getX(0), event.getY(0));
            break;

        default:
            break;
        }             

        return true;
    }
    
    /**
     * Opens a chooser for an email intent with one recipient; a failure to start it is logged and
     * otherwise ignored.
     */
    public void sendMail(String mailTo, String theme, String message) {
        try {
        	
        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, theme);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mGameActivity.startActivity(Intent.createChooser(emailIntent, ""));
        } catch (Exception e) {
            Log("Couldn't send mail");
        }
    }
    
    /**
     * Returns null when the asset cannot be opened as a descriptor, for example when it is missing
     * or stored compressed.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String path) {
        AssetFileDescriptor afd = null;
        try {
            afd = mGameActivity.getAssets().openFd(path);
        } catch (Exception e) {
        }
        return afd;
    }
    
    /**
     * Returns null when Player cannot open the file; cppArg is handed to the Player unchanged.
     */
    public Player createPlayer(String path, long cppArg) {
        Player myPlayer = null;
        try {
            myPlayer = new Player(mGameActivity, path, cppArg);            
        } catch(IOException e) {
            Log("Can't create player for \"" + path + "\"");
        }
        return myPlayer;
    }
    
    /**
     * True when the package manager knows the package; any exception, including
     * NameNotFoundException, gives false.
     */
    public boolean isAppInstalled(String packagename) {
        PackageManager pm = mGameActivity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Gives "" both when there is no in-app system and when it has no bonus for the id.
     */
    public String getBonusForInApp(String inAppId) {
        if (mInternalInAppSystem == null) {
            return "";
        }
        String ret = mInternalInAppSystem.getBonusForInApp(inAppId);
        if (ret == null) {
            ret = "";
        } 
        return ret;
    }
    
    /**
     * Starts VideoPlayerActivity with the path under "VIDEO_PATH_STRING"; the menu argument is not
     * used, and false is returned only if starting the activity throws.
     */
    public boolean playVideo(String filename, boolean menu) {
        boolean result = true;
        try {
            Intent intent = new Intent(mGameActivity, VideoPlayerActivity.class);
            intent.putExtra("VIDEO_PATH_STRING", filename);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mGameActivity.startActivity(intent);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
    private void endVideo() {}

    
    /**
     * DebugAssets and folderNameToAssets are static and set once by the first pathToAssets call,
     * so they stay fixed for the life of the process.
     */
    private static final String FILES_DIR = "files";
    public static boolean DebugAssets = false;
    public static String folderNameToAssets = null;

    /**
     * On the first call it lists the APK asset root, and an empty list turns DebugAssets on. When
     * on, the folder name is gameId-versionType-store-phone|tablet, e.g. "g1-full-google-phone".
     * It returns external storage/folder/filename only if that folder exists, otherwise null,
     * which makes callers fall back to extended resources or APK assets.
     */
    private String pathToAssets(String filename) {
        if (folderNameToAssets == null) {
            String[] list = null;
            int assetCount = 1;
            try {
                list = mGameActivity.getAssets().list(File.separator);
                assetCount = list.length;
            } catch (IOException e) {}

            // assetCount starts at 1, so an IOException while listing leaves debug assets off
            // unless DebugAssets was already set elsewhere.
            if(assetCount == 0) 
                DebugAssets = true;

            folderNameToAssets = "";
            if (DebugAssets) 
                folderNameToAssets = getGameID()+"-"+getVersionType().toLowerCase()+"-"+getStore().toLowerCase()+"-"+(getPlatform().toLowerCase().contains("phone")?"phone":"tablet");                            
        }

        
        String value = null;
        if (DebugAssets) {
            value = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+folderNameToAssets;

            if (new File(value).exists()) { 
                value = value+File.separator+filename;
            } else 
                value = null;
        }

        return value;
    }        

    /**
     * Always calls loadResourceCallback exactly once. Success delivers the file bytes; any
     * failure, including a missing file, delivers a zero-length buffer, so native code must treat
     * an empty result as a failure.
     */
    public void loadResource(String filename, long opaque) {
        InputStream is = null; 
        byte[] buffer = new byte[0];
        try {
            String extension = "";
            int last = filename.lastIndexOf('.');
            if (last > 0)
                extension = filename.substring(last + 1);

            // Names ending in ".json" are stored with an extra suffix, so "levels/a.json" is
            // opened as "levels/a.json.amr".
            if (extension.equals("json")) {
                filename += ".amr";
            }
            // dirname is taken before the leading slash is removed. Example:
            // "data/data/pkg/files/save.dat" gives "/data/data/pkg/files", which matches the
            // files-dir check, and a bare "music.ogg" gives "/".
            String dirname = "/"+filename.substring(0, Math.max(0, filename.lastIndexOf(File.separator)));
            if (filename.startsWith("/")) filename = filename.substring(1);


            if (dirname.startsWith(mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR)) {
                is = new FileInputStream(filename);
            } else
                if (pathToAssets(filename) != null) {
                    is = new FileInputStream(pathToAssets(filename));
                } else        
                    if (mExtendedResources != null && mExtendedResources.isSupport()){
                        // music.xml and sounds.xml are never taken from extended resources; they
                        // and any file the extended source lacks are read from the APK assets.
                        if(!filename.contains("music.xml") && !filename.contains("sounds.xml") ) 
                            is = mExtendedResources.getStream(filename);

                        if(is == null)
                            is =mGameActivity.getAssets().open(filename);
                    } else
                        is = mGameActivity.getAssets().open(filename);

            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch(Exception e) {
            try {
                if (is != null) is.close();
            } catch (IOException closeError) { }
        }

        // Runs after both the success path and the catch block, which is why buffer starts as an
        // empty array instead of null.
        loadResourceCallback(opaque, buffer, buffer.length);
    }

    private static native void loadResourceCallback(long opaque, byte[] buffer, int length);

    /**
     * The price-list native callback and the video callbacks are static synchronized, so calls to
     * them are serialised on the class lock.
     */
    private static synchronized native void retrievePriceListCallback(String prices, long opaque);    
    public static synchronized native void videoPlaybackClosedCallback();
    public static synchronized native void videoPlaybackStartedCallback();
    public static synchronized native void videoPlaybackEndedCallback();
    private static native void buyInAppCallback(long opaque, String receiptString, boolean success, String errorMsg, String inAppId);
    private static native void consumeInAppCallback(long opaque, boolean success, String errorMsg);
    private static native void retrievePurchasesCallback(String itemsJSON, long opaque);
    public static native void removeTag(String tag);
    public static native void setTag(String tag);
    static native void pixtelInitCallback(String param);
    
    /**
     * Only the logged copy has char 160 replaced by a space; native code receives the price string
     * unchanged.
     */
    public static synchronized void retrievePriceListSend(String prices, long opaque) {
        Utils.Log(TAG, "PricesGet " + prices.replace((char) 160, ' '));
        retrievePriceListCallback(prices, opaque);
    }
    
    /**
     * The single route to native buyInAppCallback, used by the default callback, by buyInApp's
     * callback and by its error path.
     */
    public static void buyInAppSend(long opaque, String receiptString, boolean success, String errorMsg, String inAppId) {
        Log("buyInAppSend receiptString=" + receiptString + "   success=" + success + "  errorMsg" + errorMsg);
        buyInAppCallback(opaque, receiptString, success, errorMsg, inAppId);
    }
    
    public static void consumeInAppSend(long opaque, boolean success, String errorMsg) {
        consumeInAppCallback(opaque, success, errorMsg);
    }
    
    public static void retrievePurchasesSend(String items, long opaque) {
        retrievePurchasesCallback(items, opaque);
    }
    
    public void attachListener(String eventName) {
        eventAttachListener(eventName);
    }
    
    public void detachListener(String eventName) {
        eventDetachListener(eventName);
    }
    
    /**
     * The event argument must be a String or null; null becomes "", and any other type makes the
     * cast throw.
     */
    @Override
    public void proxyEvent(String eventName, Object eventArg) {
        String arg = (String)eventArg;
        if (arg == null)
            arg = "";
        eventSendToCpp(eventName, arg);
    }
    
    /**
     * Passes this object as the proxy so that CppEventManager routes the event through proxyEvent.
     */
    public void eventFromCpp(String eventName, String eventArg) {
        CppEventManager.processEvent(eventName, eventArg, this); 
    }
    
    /**
     * Builds and starts the external purchase activity on the UI thread. The callback travels as a
     * Serializable Intent extra, which is why it declares a serialVersionUID and serialization
     * hooks that write and read no fields. When the activity calls it with "opaque" and "isBuy",
     * the result goes to native code.
     */
    public void buyManaExternalInAppSystem(long opaque) {
        try {
            mGameActivity.runOnUiThread(new Runnable() { public void run() {
                InAppCallbackExternalSystem callback = new InAppCallbackExternalSystem() {
                    private static final long serialVersionUID = 1L;
                    
                    private void readObject(ObjectInputStream in) {
                    }
                    
                    private void writeObject(ObjectOutputStream out) {
                    }               
                    
                    @Override
                    public void callback(HashMap<String, Object> hash) {
                        buyManaSendExternalInAppSystem((Long) hash.get("opaque"), (Boolean) hash.get("isBuy"));
                    }
                };                
                
                Class<?> externalInAppSystemActivityClass = null;
                try {
                    externalInAppSystemActivityClass = Class.forName("com.dalbelio.inappimpl.InAppImpl");
                } catch(Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mGameActivity, externalInAppSystemActivityClass);           
                intent.putExtra("mCallback", callback);
                intent.putExtra("mOpaque", opaque);
                intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
                intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));           
                mGameActivity.startActivity(intent);
            }});
        } catch (Exception e) {
            Log("Can't create external in-app system");
        }               
    }
    
    public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy) {
        Log("Callback from activity");
        buyManaCallbackExternalInAppSystem(opaque, isBuy);
    }
    
    private static native void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy);
    
    public static native void eventSendToCpp(String eventName, String eventArg);
    
    /**
     * The currency is guessed from the lowercased price text: "$" gives "USD", a Cyrillic "р"
     * gives "РУБ", and anything else gives "". The reported price is the numeric value argument,
     * not the price text.
     */
    public void eventBuyInApp(String item, String price, long value) {
        if (mAnalyticsSystem != null) {
            String valuta = "";
    
            String priceLow = price.toLowerCase();
            if (priceLow.contains("$")) 
                valuta = "USD";
            else if (priceLow.contains("р")) 
                valuta = "РУБ";
            
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("InAppName", item);
            hashMap.put("InAppPrice", String.valueOf(value));
            hashMap.put("InAppCurrency", valuta);
            mAnalyticsSystem.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, hashMap);
        }
    }
    
	/**
	 * Splits the ids on commas without trimming, so "a, b" yields "a" and " b". When in-app is
	 * disabled or absent, no callback is ever sent, so native code gets no price list; an
	 * exception is only logged.
	 */
	public void retrievePriceList(String list, long opaque) {
	    Utils.Log(TAG, "retrievePriceList " + list);
	    try {
	        if (checkInAppEnabled()) {
	            String del = ",";
	            List<String> productIDs = Arrays.asList(list.split(del));
	            
	            if (mInternalInAppSystem != null) {
	                InAppCallback callback = new InAppCallback() {
	                    @Override
	                    public void callback(HashMap<String, Object> hash) {
	                        retrievePriceListSend((String) hash.get("prices"), (Long) hash.get("opaque"));
	                    }
	                };
	                mInternalInAppSystem.retrievePriceList(productIDs, opaque, callback);
	            }
	        }
	    } catch(Exception e) {
	        Log("Couldn't retrieve price list");
	    }            
	}
	
    /**
     * The callback runs on the common thread and reports an empty inAppId. If starting the
     * purchase throws, failure is reported with the product id and the error text from a new
     * thread. Like the other in-app calls, nothing is reported when in-app is disabled.
     */
    public void buyInApp(final String productID, final long cppAction) {	               
        try {
            if (checkInAppEnabled()) {
                Log("buyInApp= " + productID);
                if (mInternalInAppSystem != null) {
                    InAppCallback callback = new InAppCallback() {
                        @Override
                        public void callback(final HashMap<String, Object> args) {
                            OFAndroidApp.invokeOnCommonThread(new Runnable() { public void run() {
                                buyInAppSend((Long) args.get("opaque"), (String) args.get("receiptString"), (Boolean) args.get("success"), (String) args.get("errorMsg"), "");
                            }});
                        }
                    };
                    mInternalInAppSystem.buyInApp(productID, cppAction, callback);
                }
            }
        } catch (Exception e) {
            Log("Couldn't buy In-App item: " + e.toString());
            final String msg = e.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    buyInAppSend(cppAction, "", false, msg, productID);
                }
            }).start();
        }
    }
    
    /**
     * The Facebook calls report failure to native code right away when no implementation exists,
     * so callers are not left waiting.
     */
    public void connectAndShareFacebook(final String request, final long opaque) {
        if (mFacebookImpl != null)
            mFacebookImpl.connectAndShare(opaque, request, null);
        else 
            shareFacebookCallback(opaque, false);
    }
        
    public void shareFacebook(final String request, final long opaque) {
        if (mFacebookImpl != null) {
            mFacebookImpl.share(opaque, request, null);
        } else {
            shareFacebookCallback(opaque, false);
        }
    }
    
    public void connectFacebook(final long opaque) {        
        if (mFacebookImpl != null) {
            mFacebookImpl.connect(opaque, null);
        } else {
            connectFacebookCallback(opaque, false, "", "", "");
        }
    }
    
    public boolean isConnectedFacebook() {
        if (mFacebookImpl != null) {
            return mFacebookImpl.isConnect();
        } else {
            return false;
        }
    }
    
    public void disconnectFacebook() {
        if (mFacebookImpl != null) {
            mFacebookImpl.disconnect();
        } else {
            Log("Facebook impl is null");
        }
    }
    
    /**
     * Always answers "not liked" with an empty message, without asking the Facebook
     * implementation.
     */
    public void checkLikeFacebook(final String id, final long opaque) {
        checkLikeFacebookCallback(opaque, false, "");
    }
    
    
    private static native void connectFacebookCallback(long opaque, boolean isConnect, String userID, String accessToken, String email);
    private static native void checkLikeFacebookCallback(long opaque, boolean isLike, String msg);
    private static native void shareFacebookCallback(long opaque, boolean isShared);
    
    /**
     * Unlike Facebook, the Twitter calls only log when there is no implementation, so native code
     * gets no callback in that case.
     */
    public void shareTwitter(final String request, final long opaque) {
        if (mTwitterImpl != null) {
            mTwitterImpl.share(opaque, request, null);
        } else {
            Log("Twitter instance is null");
        }
    }
    
    public void connectAndShareTwitter(final String request, final long opaque) {
        if (mTwitterImpl != null) {
            mTwitterImpl.connectAndShare(opaque, request, null);
        } else {
            Log("Twitter instance is null");
        }
    }
    
    public void connectTwitter(final long opaque) {
        if (mTwitterImpl != null) {
            mTwitterImpl.connect(opaque, null);
        } else {
            Log("Twitter instance is null");
        }
    }
    
    public boolean isConnectedTwitter() {
        if (mTwitterImpl != null) {
            return mTwitterImpl.isConnect();
        } else {
            return false;
        }
    }
    
    public void disconnectTwitter() {
        if (mTwitterImpl != null) {
            mTwitterImpl.disconnect();
        }
    }
       
    public void checkFollowTwitter(final String follow, final long opaque) {        
        if (mTwitterImpl != null) {
            mTwitterImpl.checkLike(opaque, follow);
        } else {
            Log("Twitter instance is null");
        }
    }
    
    private static native void connectTwitterCallback(long opaque, boolean isConnect, String id);
    private static native void shareTwitterCallback(long opaque, boolean isSharing);
    private static native void checkFollowTwitterCallback(long opaque, boolean isFollow, String msg);
    
    /**
     * The connect callback reads a Boolean under "mIsConnect", the opaque under "mOpaque" and the
     * user id under "mId"; a missing "mIsConnect" would fail when unboxed.
     */
    private void connectToGooglePlus(final long opaque) {
        if (mGooglePlus != null) {
            mGooglePlus.connect(opaque, new ISocialNetworkCallback() {
                public void callback(HashMap<String, Object> hash) {
                    boolean isConnect = (Boolean) hash.get("mIsConnect");
                    connectToGooglePlusCallback((Long) hash.get("mOpaque"), isConnect, (String) hash.get("mId"));
                }
            });
        }
    }
    
    private boolean isConnectToGooglePlus() {
        return mGooglePlus != null ? mGooglePlus.isConnect() : false;
    }
    
    /**
     * Without Google+ it reports failure at once. Otherwise it sends JSON {"message": ..., "link":
     * REVIEW_URL}, where the message is parsed out of text; a JSON error leaves the parameters as
     * "". The share result is read from "mIsConnect".
     */
    private void shareToGooglePlus(String text, final long opaque) {
        if (mGooglePlus == null) {
            shareToGooglePlusCallback(opaque, false);
        }
        else {            
            String parameters = "";
            try {
                String message = Utils.parseInJava(text).get("message");
                String link = getResourceString(REVIEW_URL);

                JSONObject params = new JSONObject();
                params.put("message", message);
                params.put("link", link);
                parameters = params.toString();
            } catch (JSONException e) {
                Utils.Log(TAG, "Failed to parse json message");
            }
            
            mGooglePlus.share(opaque, parameters, new ISocialNetworkCallback() {
                @Override
                public void callback(HashMap<String, Object> hash) {
                    boolean isSharing = (Boolean) hash.get("mIsConnect");
                    shareToGooglePlusCallback((Long) hash.get("mOpaque"), isSharing);
                }
            });
        }
    }
    
    private void disconnectToGooglePlus() {
        if (mGooglePlus != null) {
            mGooglePlus.disconnect();
        }
    }
    
    private static native void connectToGooglePlusCallback(long opaque, boolean isConnect, String id);    
    private static native void shareToGooglePlusCallback(long opaque, boolean isSharing);
    
    /**
     * Consuming and retrieving purchases follow the same pattern as buyInApp: no reply when in-app
     * is disabled or absent, and an exception is only logged.
     */
    public void consumeInApp(final String productID, final long cppAction) {
        try {
            if (checkInAppEnabled()) {
                if (mInternalInAppSystem != null) {
                    InAppCallback callback = new InAppCallback() {
                        public void callback(HashMap<String, Object> hash) {
                            consumeInAppSend((Long) hash.get("opaque"), (Boolean) hash.get("success"), (String) hash.get("errorMsg"));
                        }
                    };
                    mInternalInAppSystem.consumeInApp(productID, cppAction, callback);
                }
            }
        } catch (Exception e) {
            Log("Couldn't consumeInApp");
        }
    }
    
    public void retrievePurchases(final long cppAction) {
        try {
            if (checkInAppEnabled()) {
                if (mInternalInAppSystem != null) {
                    InAppCallback callback = new InAppCallback() {
                        public void callback(HashMap<String, Object> hash) {
                            retrievePurchasesSend((String) hash.get("items"), (Long) hash.get("opaque"));
                        }
                    }; 
                    mInternalInAppSystem.retrievePurchases(cppAction, callback);
                }
            }
        } catch (Exception e) {
            Log("Couldn't retrieve purchases");
        }
    }
    
    private boolean checkInAppEnabled() {
        return isInAppEnabled();
    }
    
    /**
     * If the network exists but is not connected, the callback retries showing achievements after
     * a successful connect. If no network exists, one is built silently, which auto-connects on
     * Google, but achievements are not shown on this call.
     */
    public void showAchievements() {
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect()) {
                callback = new IGSNCallback() {
                    @Override
                    public void callback(boolean isConnect) {
                        if (isConnect) {
                            mGameSocialNetwork.showAchievements(null);
                        }
                    }
                };
            }
            mGameSocialNetwork.showAchievements(callback);
        } else {
            createGameSocialNetwork(true);
        }
    }
    
    /**
     * Every Lootsie method does nothing, returns false or "", or returns null for the user id
     * while mLootsie is null; only createLootsie sets it, and UI work is posted to the UI thread.
     */
    public void registerLootsie() {        
        if (mLootsie != null) {
            mLootsie.connectToGameCenter(null);
        }
    }
    
    public void showAchievementsLootsie() {
        if (mLootsie != null) {
            mGameActivity.runOnUiThread(new Runnable() { public void run() {
                mLootsie.showAchievements(null);
            }});
            
        }
    }
    
    public void showRewardsLootsie() {
        if (mLootsie != null) {
            mGameActivity.runOnUiThread(new Runnable() { public void run() {
                mLootsie.showReward();
            }});
        }
    }
    
    public boolean isConnectLootsie() {
        return mLootsie == null ? false : mLootsie.isConnect();
    }
    
    public void reportAchivementInLootsie(final String achivement) {
        if (mLootsie != null) {
            mGameActivity.runOnUiThread(new Runnable() { public void run() {
                mLootsie.reportAchievement(achivement, 100);
            }});
        }
    }
    
    public String getAchivemenet() {
        return mLootsie != null ? mLootsie.getAchivement() : "";
    }
    public String getUserId_2() {
        return mLootsie != null ? mLootsie.getUserId() : null;
    }
    /**
     * Builds the Lootsie network at most once and only on Honeycomb or later. The layout is found
     * by the resource id "rewardList_test". The point and connect callbacks call native code
     * directly, while showLootsieLayout is posted to the common thread.
     */
    private void createLootsie() {
        Log("createLootsie");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && mLootsie == null) {
            try {
                mLootsie = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl_Lootsie").newInstance();
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("mMainActivity", mGameActivity);                    
                hashMap.put("mLinearLayout", Game.getGameResource().getResourceId("id", "rewardList_test"));
                hashMap.put("LootsieKey", getResourceString("LootsieKey"));
                
                hashMap.put("IAvailablePoint", new ILootsieCallback() {

                    @Override
                    public void updatePoint(final int result) {
                        lootsieUpdatePoint(result);
                    }
                    
                    @Override
                    public void connect(boolean isConnected) {
                        lootsieConnect(isConnected);
                    }

                    @Override
                    public void showLootsieLayout() {
                        OFAndroidApp.invokeOnCommonThread(new Runnable() { public void run() {
                            lootsieShowLayout();
                        }});
                    }                        
                });
                mLootsie.createImpl(hashMap);                            
            } catch (Exception e) {
                mLootsie = null;
            }
            Log("endCreateLootsie " + (mLootsie != null)); 
        }   
    }
    
    /**
     * The choice is persisted only for the Google store; for other stores this does nothing.
     */
    private void setSupportGSN(boolean isSupport) {
        String id = getResourceString(STORE_ID, "").toLowerCase();
        if (id.equals(STORE_ID_GOOGLE))
            Game.getGameResource().setSetting("supportGSN", isSupport);
    }
    
    /**
     * Returns false when the game has no social network. A silent check, or any store other than
     * Google, returns true. A non-silent check for Google returns the stored "supportGSN", which
     * is true until onActivityResult records a logout.
     */
    private boolean getSupportGSN(boolean isSilent) {
        boolean isSupport = true;
        if (getResourceBoolean(SUPPORT_GAME_SOCIAL_NETWORK, false)) {
            if (!isSilent) {
                String store_id = getResourceString(STORE_ID);
                if (store_id != null && store_id.toLowerCase().equals(STORE_ID_GOOGLE)) {
                    isSupport = Game.getGameResource().getSetting("supportGSN", true);
                }
            }
        } else {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * Reports only that the network object exists, not that the user is signed in.
     */
    public boolean isConnectToGSN() {
        return mGameSocialNetwork != null;
    }
    /**
     * The native callback is attached only when the network is not yet connected and opaque is
     * nonzero; an already connected network or an opaque of 0 gives no callback to native code.
     */
    public void connectToGameCenter(final long opaque){
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect() && opaque != 0) {                
                callback = new IGSNCallback() {
                    @Override
                    public void callback(boolean isConnect) {
                        connectToSocialNetworkCallback(opaque, isConnect);
                    }
                };
            }
            mGameSocialNetwork.connectToGameCenter(callback);
        }
    }
    
    public void reportScore(String id, long score) {
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.reportScore(score, id);
        }
    }
    
    /**
     * Same retry pattern as showAchievements: when not connected, the leaderboard is shown again
     * after a successful connect.
     */
    public void showLeaderboard(final String id) {
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect()) {
                callback = new IGSNCallback() {
                    @Override
                    public void callback(boolean isConnect) {
                        if (isConnect) {
                            mGameSocialNetwork.showLeaderboard(id, null);
                        }
                    }
                };
            }
            mGameSocialNetwork.showLeaderboard(id, callback);
        }
    }
    
    public void reportAchievement(String id, float percentComplete) {
        if (mGameSocialNetwork != null)
            mGameSocialNetwork.reportAchievement(id, percentComplete);
    }    
    
    private static native void connectToSocialNetworkCallback(long opaque, boolean  isConnect);
    
    public static native void eventAttachListener(String eventName);   
    public static native void eventDetachListener(String eventName);
    
    private static native void lootsieShowLayout();
    private static native void lootsieUpdatePoint(int result);
    private static native void lootsieConnect(boolean isConnected);
    
    private static native boolean isSplashScreenActive();
    /**
     * The in-app implementation may show its own exit dialog; the Runnable it receives finishes
     * the game through exitGame.
     */
    public void showExternalExitDialog() {
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.showExternalExitDialog(new Runnable() { public void run() {
                exitGame();
            }}, null);
        }
    }
    
    public boolean hasExternalExitDialog() {
        if (mInternalInAppSystem != null)
            return mInternalInAppSystem.hasExternalExitDialog();
        return false;
    }
    
    /**
     * These return the java.io.File results directly: deleting a missing file gives false, and
     * mkdirs gives false when the directory already exists.
     */
    public boolean deleteFile(String file) {
        File inputFile = new File(file);
        return inputFile.delete();
    }
    
    public boolean isFileExists(String filename) {
        return new File(filename).exists();
    }
    
    public boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }
}
