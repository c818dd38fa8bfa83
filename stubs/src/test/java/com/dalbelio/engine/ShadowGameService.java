package com.dalbelio.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine stand-in for GameService's native methods: each records its call in Engine; the one
 * that answers gives the plain default, false.
 */
@Implements(className = "com.dalbelio.doodleeverything.GameService")
public class ShadowGameService {
	@Implementation
	protected static void checkLicensingCallback(boolean licensing) {
		Engine.record("checkLicensingCallback", licensing);
	}

	@Implementation
	protected static void updateMusicSettingCallback() {
		Engine.record("updateMusicSettingCallback");
	}

	@Implementation
	protected static void endShowAdCallback(String param) {
		Engine.record("endShowAdCallback", param);
	}

	@Implementation
	protected static void turnMusicOffCallback() {
		Engine.record("turnMusicOffCallback");
	}

	@Implementation
	protected static void forceCheckBonusCallback(String param) {
		Engine.record("forceCheckBonusCallback", param);
	}

	@Implementation
	protected static void loadResourceCallback(long opaque, byte[] buffer, int length) {
		Engine.record("loadResourceCallback", opaque, buffer, length);
	}

	@Implementation
	protected static void retrievePriceListCallback(String prices, long opaque) {
		Engine.record("retrievePriceListCallback", prices, opaque);
	}

	@Implementation
	protected static void videoPlaybackClosedCallback() {
		Engine.record("videoPlaybackClosedCallback");
	}

	@Implementation
	protected static void videoPlaybackStartedCallback() {
		Engine.record("videoPlaybackStartedCallback");
	}

	@Implementation
	protected static void videoPlaybackEndedCallback() {
		Engine.record("videoPlaybackEndedCallback");
	}

	@Implementation
	protected static void buyInAppCallback(long opaque, String receiptString, boolean success, String errorMsg, String inAppId) {
		Engine.record("buyInAppCallback", opaque, receiptString, success, errorMsg, inAppId);
	}

	@Implementation
	protected static void consumeInAppCallback(long opaque, boolean success, String errorMsg) {
		Engine.record("consumeInAppCallback", opaque, success, errorMsg);
	}

	@Implementation
	protected static void retrievePurchasesCallback(String itemsJSON, long opaque) {
		Engine.record("retrievePurchasesCallback", itemsJSON, opaque);
	}

	@Implementation
	protected static void removeTag(String tag) {
		Engine.record("removeTag", tag);
	}

	@Implementation
	protected static void setTag(String tag) {
		Engine.record("setTag", tag);
	}

	@Implementation
	protected static void pixtelInitCallback(String param) {
		Engine.record("pixtelInitCallback", param);
	}

	@Implementation
	protected static void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy) {
		Engine.record("buyManaCallbackExternalInAppSystem", opaque, isBuy);
	}

	@Implementation
	protected static void eventSendToCpp(String eventName, String eventArg) {
		Engine.record("eventSendToCpp", eventName, eventArg);
	}

	@Implementation
	protected static void connectFacebookCallback(long opaque, boolean isConnect, String userID, String accessToken, String email) {
		Engine.record("connectFacebookCallback", opaque, isConnect, userID, accessToken, email);
	}

	@Implementation
	protected static void checkLikeFacebookCallback(long opaque, boolean isLike, String msg) {
		Engine.record("checkLikeFacebookCallback", opaque, isLike, msg);
	}

	@Implementation
	protected static void shareFacebookCallback(long opaque, boolean isShared) {
		Engine.record("shareFacebookCallback", opaque, isShared);
	}

	@Implementation
	protected static void connectTwitterCallback(long opaque, boolean isConnect, String id) {
		Engine.record("connectTwitterCallback", opaque, isConnect, id);
	}

	@Implementation
	protected static void shareTwitterCallback(long opaque, boolean isSharing) {
		Engine.record("shareTwitterCallback", opaque, isSharing);
	}

	@Implementation
	protected static void checkFollowTwitterCallback(long opaque, boolean isFollow, String msg) {
		Engine.record("checkFollowTwitterCallback", opaque, isFollow, msg);
	}

	@Implementation
	protected static void connectToGooglePlusCallback(long opaque, boolean isConnect, String id) {
		Engine.record("connectToGooglePlusCallback", opaque, isConnect, id);
	}

	@Implementation
	protected static void shareToGooglePlusCallback(long opaque, boolean isSharing) {
		Engine.record("shareToGooglePlusCallback", opaque, isSharing);
	}

	@Implementation
	protected static void connectToSocialNetworkCallback(long opaque, boolean isConnect) {
		Engine.record("connectToSocialNetworkCallback", opaque, isConnect);
	}

	@Implementation
	protected static void eventAttachListener(String eventName) {
		Engine.record("eventAttachListener", eventName);
	}

	@Implementation
	protected static void eventDetachListener(String eventName) {
		Engine.record("eventDetachListener", eventName);
	}

	@Implementation
	protected static void lootsieShowLayout() {
		Engine.record("lootsieShowLayout");
	}

	@Implementation
	protected static void lootsieUpdatePoint(int result) {
		Engine.record("lootsieUpdatePoint", result);
	}

	@Implementation
	protected static void lootsieConnect(boolean isConnected) {
		Engine.record("lootsieConnect", isConnected);
	}

	@Implementation
	protected static boolean isSplashScreenActive() {
		Engine.record("isSplashScreenActive");
		return false;
	}
}
