package com.dalbelio.ads;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.Utils.Utils;
import com.dalbelio.iad.IAdsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every ad network adapter shares: the activity, the manager it notifies, the bonus id of
 * the show in progress and the end-of-show notice. A network without offers or points keeps the
 * answers here: no offer, 0 points.
 */
public abstract class AdBase {
	public static final boolean DEBUG = false;

	protected final Activity m_context;
	protected final IAdsManager m_listener;
	protected boolean tested_ID = false;
	private final String mTag;
	private String mBonusId = "";

	public AdBase(Activity context, IAdsManager listener, String tag) {
		m_context = context;
		m_listener = listener;
		mTag = tag;
	}

	protected void log(String msg) {
		if (DEBUG)
			Log.e(mTag, msg);
	}

	protected boolean valid(String value) {
		return Utils.valid(value);
	}

	/**
	 * The end-of-show notice for the engine: {"network", "type", "amount", "bonusId"}.
	 */
	protected String makeJSON(String network, String type, int amount) {
		JSONObject json = new JSONObject();
		try {
			json.put("network", network);
			json.put("type", type);
			json.put("amount", amount);
			json.put("bonusId", mBonusId);
		} catch (JSONException e) {
			log("makeJSON " + e.getMessage());
		}
		return json.toString();
	}

	public void showOfferBase(String bonusId) {
		mBonusId = bonusId;
		showOffer();
	}

	public void showInterstitialBase(String bonusId) {
		mBonusId = bonusId;
		showInterstitial();
	}

	public void showVideoBase(String bonusId) {
		mBonusId = bonusId;
		showVideo();
	}

	public abstract boolean hasInterstitial();

	public abstract void showInterstitial();

	public abstract boolean hasVideo();

	public abstract void showVideo();

	public boolean hasOffer() {
		return false;
	}

	public void showOffer() {
	}

	public int getPoints(String currency) {
		return 0;
	}

	public void spendPoints(String currency) {
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
