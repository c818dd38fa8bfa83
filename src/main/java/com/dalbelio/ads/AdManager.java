/*
 * Loads ad-network adapters by reflection and fans each IAdsManager call out to them. init stores
 * the activity, the resources and the callbacks, then starts InitAds. InitAds sleeps 30 s, builds
 * two adapters on its background thread and the rest on the UI thread, and only then sets isInit.
 * Until that point, every lifecycle, query and show call returns at once with false, 0 or nothing.
 * Adapters live in m_ads, keyed by the network constants, and "all" picks the first adapter in
 * HashMap order that has the needed ad. An exception from one adapter is printed and skipped so
 * the others still run. Adapters report back through notify.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class AdManager implements IAdsManager{

	/**
	 * These strings are the keys of m_ads and the values callers pass as the ad argument; ALL
	 * means "any adapter that has content".
	 */
	public static final String ADS = "admob";
	public static final String OFFERTORO = "offertoro";
	public static final String ADGATEMEDIA = "adgatemedia";
	public static final String ADTOAPP = "adtoapp";
	public static final String APPLOVIN = "applovin";
	public static final String TAPJOY = "tapjoy";
	public static final String HEYZAP = "heyzap";
	public static final String SUPERSONIC = "supersonic";
	public static final String AMAZONE = "amazone";
	public static final String APPSPONSOR = "appsponsor";
	public static final String NATIVEX = "nativex";
	public static final String APPLIFIER = "applifier";
	public static final String APPODEAL = "appodeal";
	public static final String ALL = "all";
	
	/**
	 * Delay in milliseconds before any adapter is created.
	 */
	private static final long WAIT_TIME = 30000;
	
	
	// Waits before creating the ad networks, then marks the manager as initialized
	class InitAds extends AsyncTask<Runnable, Void, Void>{
		/**
		 * The task is executed with no Runnable arguments, and params is never read.
		 */
		@Override
		protected Void doInBackground(Runnable... params) {
			Log.e(TAG, "start init ads wait");
			try {
				// An interrupt only ends the wait early; adapter creation still goes ahead.
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			Log.e(TAG, "start init ads");
			// Only these two adapters are constructed off the UI thread; all the others are built
			// inside runOnUiThread below.
			findAndInitAds("AdtoAppImpl", ADTOAPP);
			findAndInitAds("AppodealImpl", APPODEAL);
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findAndInitAds("TapjoyImpl", TAPJOY);
					findAndInitAds("ApplovinImpl", APPLOVIN);
					findAndInitAds("ApplifierImpl", APPLIFIER);
					findAndInitAds("AppSponsorImpl", APPSPONSOR);
					findAndInitAds("HeyzapImpl", HEYZAP);
					findAndInitAds("AmazonImpl", AMAZONE);
					// OfferToro is attempted only on API 14 and later, so on older devices
					// "offertoro" has no entry and calls naming it do nothing.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						findAndInitAds("OfferToroImpl", OFFERTORO);

					findAndInitAds("AdGateMediaImpl", ADGATEMEDIA);
					findAndInitAds("SupersonicImpl", SUPERSONIC);
					findAndInitAds("NativeXImpl", NATIVEX);

					// isInit turns true only after the whole UI-thread batch has been attempted,
					// so the public methods ignore adapters that exist but belong to an unfinished
					// batch.
					synchronized (isInit) {
						isInit = true;
					}
				}
			});
			return null;
		}
		
	}
	
    private static final String TAG = "AdManager";
    /**
     * A class that fails to load or construct leaves its key absent, so named lookups return null
     * for it.
     */
    Map<String, AdBase> m_ads = new HashMap<String, AdBase>();
    /**
     * Stays null until init, and notify reads it, so init must come before any adapter notifies.
     */
    Map<Integer, IAdsManagerCallback> mCallbacks = null;
    Map<String, String> mResources;
    Activity mMainActivity = null;

    /**
     * Read by every public method to turn calls into no-ops until InitAds finishes.
     */
    volatile Boolean isInit = false;

    /**
     * Prints only when AdBase.DEBUG is set, unlike the direct Log.e calls, which always print.
     */
    void log(String msg) {
        if (AdBase.DEBUG) {
            Log.e(TAG, msg);
        }
    }
    
	/**
	 * The class must be com.dalbelio.ads.<className> with a public (Activity, IAdsManager, Map)
	 * constructor. Exceptions are logged and swallowed, so the remaining networks are still
	 * created.
	 */
	private void findAndInitAds(final String className, String ID) {
		try {
			Log.e(TAG, className+" start");
			Class<?> c = Class.forName("com.dalbelio.ads." + className);
			Constructor<?> tc = c
					.getConstructor(new Class[] { Activity.class, IAdsManager.class, Map.class });
			// Passing this as the IAdsManager lets each adapter call notify back on this manager.
			AdBase ads = (AdBase) tc.newInstance(new Object[] { mMainActivity, this, mResources });
			m_ads.put(ID, ads);
			Log.e(TAG, className+" end");
		} catch (Exception e) {
			// Constructor.newInstance wraps anything the constructor throws, Errors included, in
			// InvocationTargetException. Reading the cause therefore logs the adapter's own
			// message; for example, AppodealImpl's "Appodeal fail , empty Keys" is logged and
			// "appodeal" stays out of m_ads.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			Log.e(TAG, className+" error " + cause.getMessage());
		}
	}    

    @Override
    public void init(Activity activity,
            Map<String, String> resources,
            Map<Integer, IAdsManagerCallback> callbacks) {

    	mMainActivity = activity;
        mCallbacks = callbacks;
        mResources = resources;
        
        Log.e(TAG, "init");

        // execute returns at once, so isInit stays false for at least WAIT_TIME after init.
        new InitAds().execute();

    }
    
	@Override
	public void showDebug() {
	}    

    @Override
    public boolean onBackPressed() {
        log("onBackPressed");
        synchronized (isInit) {
        if(!isInit) return false;
        }
        
		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
			try {
				// The first adapter that consumes the back press ends the loop, and later adapters
				// are not asked.
				if(ads.getValue().onBackPressed())
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    @Override
    public void onStart() {
        log("onStart");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
    		// Every adapter is called in turn; one that throws does not stop the rest.
    		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
    			try {
    				ads.getValue().onStart();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    }

    @Override
    public void onResume() {
        log("onResume");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
    		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
    			try {
    				ads.getValue().onResume();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    }
    
    @Override
    public void onPause() {
    	log("onPause");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
    		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
    			try {
    				ads.getValue().onPause();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    }

    @Override
    public void onStop() {
        log("onStop");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
    		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
    			try {
    				ads.getValue().onStop();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
    		// Adapters stay in m_ads and isInit stays true after this, so later calls still reach
    		// the destroyed adapters.
    		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
    			try {
    				ads.getValue().onDestroy();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    }

    @Override
    public void showOffer(final String ad, final String bonusId) {
        this.log("showAd : " + ad + " : " + bonusId);
        synchronized (isInit) {
            if(!isInit) return;
        }
            
            // The work is posted to the UI thread, so this method returns before anything is
            // shown.
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "all" is matched without regard to case, but a named lookup uses ad exactly
                    // as given, so "Tapjoy" misses the "tapjoy" key.
                    if (ad.toLowerCase().compareTo(ALL) == 0) {
                		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
                			try {
                				// Only the first adapter that reports an offer shows it; an
                				// adapter that throws is skipped and the search continues.
                				if (ads.getValue().hasOffer() == true) {
                					ads.getValue().showOfferBase(bonusId);
                					break;
                				}
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                		}
                    } else {
                        AdBase ads = m_ads.get(ad);
                        if (ads != null) {
                            try {
                                ads.showOfferBase(bonusId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void showInterstitial(final String ad, final String bonusId) {
        this.log("showInterstitial : " + ad + " : " + bonusId);
        synchronized (isInit) {
            if(!isInit) return;
        }
            
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ad.toLowerCase().compareTo(ALL) == 0) {
                		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
                			try {
                				if (ads.getValue().hasInterstitial() == true) {
                					// Same first-match rule as showOffer, with the bonusId
                					// forwarded to the chosen adapter.
                					ads.getValue().showInterstitialBase(bonusId);
                					break;
                				}
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                		}
                    } else {
                        AdBase ads = m_ads.get(ad);
                        if (ads != null) {
                            try {
                                ads.showInterstitialBase(bonusId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void showVideo(final String ad, final String bonusId) {
        this.log("showInterstitial : " + ad + " : " + bonusId + " not only appodeal");
        synchronized (isInit) {
            if(!isInit) return;
        }
            
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ad.toLowerCase().compareTo(ALL) == 0) {
                		for (Map.Entry<String, AdBase> ads : m_ads.entrySet()) {
                			try {
                				if (ads.getValue().hasVideo() == true) {
                					// The chosen adapter's showVideoBase gets bonusId; for
                					// Appodeal this leads to a type 4 notify before the video.
                					ads.getValue().showVideoBase(bonusId);
                					break;
                				}
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                		}
                    } else {
                        AdBase ads = m_ads.get(ad);
                        if (ads != null) {
                            try {
                                ads.showVideoBase(bonusId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
    }

    @Override
    public int getPoints(String ad, String currency){
        this.log("getPoints:" + currency);
        synchronized (isInit) {
            // A result of 0 comes back before init, for an unknown adapter and when the adapter
            // throws, so callers cannot tell these apart from a zero balance.
            if(!isInit) return 0;
        }
            
            int points = 0;
            AdBase a = m_ads.get(ad);
            if(a != null)
                try {
                    points = a.getPoints(currency);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else
                this.log("getPoints:" + currency + " is null");
            return points;
    }

    @Override
    public void spendPoints(String ad, String currency){
        this.log("spendPoints" + currency);
        synchronized (isInit) {
            if(!isInit) return;
        }
            
            AdBase a = m_ads.get(ad);
            // An unknown ad name is ignored without logging.
            if(a != null)
                try {
                    a.spendPoints(currency);
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void notify(int type, String msg) {
        if (AdBase.DEBUG) {
            // The debug labels name types 1 to 4; AppodealImpl sends 4 before showing an ad and 3
            // when a video finishes.
            switch (type) {
            case 1:
                this.log("notify FORCE_CHECK_BONUS data=" + msg);
                break;
            case 2:
                this.log("notify force update music settings data=" + msg);
                break;
            case 3:
                this.log("notify end show ad data=" + msg);
                break;
            case 4:
                this.log("notify turn music off data=" + msg);
                break;
            default:
                break;
            }
        }

        // The callback is looked up by type, and a type with no registered callback is dropped.
        IAdsManagerCallback callback = mCallbacks.get(type);

        if (callback != null) {
            callback.callback(msg);
        }
    }

	@Override
	public boolean hasOffer(String ad) {
		log("hasOffer " + ad);
        synchronized (isInit) {
            if(!isInit) return false;
        }
            
    		// Gives true as soon as any adapter has an offer, and false when none has or m_ads is
    		// empty.
    		if(ad.toLowerCase().compareTo(ALL) == 0)
    		{
    			for(Map.Entry<String, AdBase> ads : m_ads.entrySet())
    			{
        			try {
        				if(ads.getValue().hasOffer() == true)
        					return true;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}    				
    			}
    			return false;
    		}
    		
    		// A name that is not in m_ads, or an adapter that throws, yields false.
    		AdBase a = m_ads.get(ad);
    		boolean result=false;
    		if(a!=null){
    			try {
    				result = a.hasOffer();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		return result;
	}

	@Override
	public boolean hasInterstitial(String ad) {
		log("hasInterstitial " + ad);
        synchronized (isInit) {
            if(!isInit) return false;
        }
            
    		// Same "any adapter" rule as hasOffer, applied to interstitials.
    		if(ad.toLowerCase().compareTo(ALL) == 0)
    		{
    			for(Map.Entry<String, AdBase> ads : m_ads.entrySet())
    			{
        			try {
        				if(ads.getValue().hasInterstitial() == true)
        					return true;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}    				
    			}
    			return false;
    		}
    		
    		AdBase a = m_ads.get(ad);
    		boolean result=false;
    		if(a!=null){
    			try {
    				result = a.hasInterstitial();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		return result;
	}

	@Override
	public boolean hasVideo(String ad) {
		log("hasVideoExact " + ad + " not only appodeal");
        synchronized (isInit) {
            if(!isInit) return false;
        }
            
    		if(ad.toLowerCase().compareTo(ALL) == 0)
    		{
    			for(Map.Entry<String, AdBase> ads : m_ads.entrySet())
    			{
        			try {
        				if(ads.getValue().hasVideo() == true)
        					return true;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}    				
    			}
    			return false;
    		}
        
    		AdBase a = m_ads.get(ad);
    		// Unlike the other queries, this calls the adapter without a try block, so an
    		// exception from it reaches the caller.
    		if(a != null)
    			return a.hasVideo();
    		else
    			return false;
	}
}
