/*
 * Adapts the Appodeal SDK to AdBase. The constructor reads "appodeal_id" from resources and
 * rejects it through valid(). It then turns on testing when tested_ID is set, disables the
 * "facebook" and "yandex" networks, initializes interstitial, rewarded and skippable video, and
 * registers the callback objects. AdManager builds it by reflection on its background thread. The
 * show methods send notify type 4 with "appodeal" first, and each video-finished callback sends
 * type 3 with a makeJSON payload.
 */
package com.dalbelio.ads;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.dalbelio.iad.IAdsManager;

import java.util.List;
import java.util.Map;

public class AppodealImpl extends AdBase {

    private static final String TAG = "AppodealImpl";
    /**
     * The placeholder is overwritten by the resource value before it is used anywhere.
     */
    private String id_key = "YOUR_APPODEAL_APP_KEY";

    public AppodealImpl(Activity context, IAdsManager listener, Map<String, String> resources) {
        super(context, listener, TAG);
        id_key = resources.get("appodeal_id");
        
        // The thrown Error leaves the constructor, so AdManager logs it and no Appodeal adapter is
        // registered.
        if(!valid(id_key))throw new Error("Appodeal fail , empty Keys");
        if(tested_ID){
        	Appodeal.setTesting(true);
        	Appodeal.setLogging(true);
        }
        
        Appodeal.disableNetwork(m_context, "facebook");
        Appodeal.disableNetwork(m_context, "yandex");

        // Removing the location permission check must happen before initialize, which follows.
        Appodeal.disableLocationPermissionCheck();
        // Interstitial, rewarded video and the skippable video that showVideo falls back to are
        // initialized.
        Appodeal.initialize(m_context, id_key, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO | Appodeal.SKIPPABLE_VIDEO);
        // Field initializers run before this constructor body, so the callback objects registered
        // here are already built.
        Appodeal.setInterstitialCallbacks(interstitialCallback);
        Appodeal.setRewardedVideoCallbacks(rewardedVideoCallbacks);
        Appodeal.setSkippableVideoCallbacks(skippableVideoCallbacks);
    }

	private NativeCallbacks nativeCallbacks = new NativeCallbacks() {
        @Override
        public void onNativeLoaded(List<NativeAd> list) { log("onNativeLoaded"); }

        @Override
        public void onNativeFailedToLoad() { log("onNativeFailedToLoad"); }

        @Override
        public void onNativeShown(NativeAd nativeAd) { log("onNativeShown"); }

        @Override
        public void onNativeClicked(NativeAd nativeAd) { log("onNativeClicked");}
    };

    private RewardedVideoCallbacks rewardedVideoCallbacks = new RewardedVideoCallbacks() {
        @Override
        public void onRewardedVideoLoaded() { log("onRewardedVideoLoaded");}

        @Override
        public void onRewardedVideoFailedToLoad() { log("onRewardedVideoFailedToLoad");}

        @Override
        public void onRewardedVideoShown() { log("onRewardedVideoShown");}

        // The reward amount and name are ignored; only the fact that the video finished is
        // reported. The report goes to AdManager.notify, which passes the makeJSON result
        // ("appodeal", "video", 0) to the type 3 callback.
        @Override
        public void onRewardedVideoFinished(int amount, String name) {
            log("onRewardedVideoFinished");
            m_listener.notify(3, makeJSON(AdManager.APPODEAL, "video", 0));
        }

        @Override
        public void onRewardedVideoClosed() { log("onRewardedVideoClosed");}
    };

    private NonSkippableVideoCallbacks nonSkippableVideoCallbacks = new NonSkippableVideoCallbacks() {
        @Override
        public void onNonSkippableVideoLoaded() { log("onNonSkippableVideoLoaded");}

        @Override
        public void onNonSkippableVideoFailedToLoad() { log("onNonSkippableVideoFailedToLoad");}

        @Override
        public void onNonSkippableVideoShown() { log("onNonSkippableVideoShown");}

        @Override
        public void onNonSkippableVideoFinished() {
            log("onNonSkippableVideoFinished");
            m_listener.notify(3, makeJSON(AdManager.APPODEAL, "video", 0));
        }

        @Override
        public void onNonSkippableVideoClosed() { log("onNonSkippableVideoClosed");}
    };

    private SkippableVideoCallbacks skippableVideoCallbacks = new SkippableVideoCallbacks() {
        @Override
        public void onSkippableVideoLoaded() { log("onSkippableVideoLoaded");}

        @Override
        public void onSkippableVideoFailedToLoad() { log("onSkippableVideoFailedToLoad");}

        @Override
        public void onSkippableVideoShown() { log("onSkippableVideoShown");}

        @Override
        public void onSkippableVideoFinished() {
            log("onSkippableVideoFinished");
            // A finished skippable video is reported with the same payload as a rewarded one, so
            // the receiver cannot tell them apart.
            m_listener.notify(3, makeJSON(AdManager.APPODEAL, "video", 0));
        }

        @Override
        public void onSkippableVideoClosed() { log("onSkippableVideoClosed");}
    };

    private InterstitialCallbacks interstitialCallback = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean b) { log("onInterstitialLoaded " + b);}

        @Override
        public void onInterstitialFailedToLoad() { log("onInterstitialFailedToLoad"); }

        @Override
        public void onInterstitialShown() { log("onInterstitialShown"); }

        @Override
        public void onInterstitialClicked() {
            // Called when user clicks on an interstitial ad
            log("onInterstitialClicked");
        }

        @Override
        public void onInterstitialClosed() {
            // Called when user closes an interstitial ad
            log("onInterstitialClosed");
        }
    };
    /**
     * Left empty, so AdManager's onResume fan-out does nothing for this network.
     */
    @Override
    public void onResume() {
    }

    @Override
    public boolean hasInterstitial() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    @Override
    public void showInterstitial() {
        // The type 4 notify is sent even when no interstitial is loaded.
        m_listener.notify(4, "appodeal");
        Appodeal.show(m_context, Appodeal.INTERSTITIAL);
    }

    @Override
    public void showVideo() {
        m_listener.notify(4, "appodeal");
        // A loaded rewarded video is preferred; otherwise the skippable video is shown without
        // checking whether it is loaded.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
            Appodeal.show(m_context, Appodeal.REWARDED_VIDEO);
        else if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
            Appodeal.show(m_context, Appodeal.REWARDED_VIDEO);
        else
            Appodeal.show(m_context, Appodeal.SKIPPABLE_VIDEO);
    }
    
    @Override
    public boolean hasVideo() {
        // Returns true when either a rewarded or a skippable video is loaded, the same types
        // showVideo chooses between.
        boolean ret = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        if(!ret){
        	ret = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        	if(!ret){
        		ret = Appodeal.isLoaded(Appodeal.SKIPPABLE_VIDEO);
        	}
        }
        return ret;
    }
}
