/*
 * Forwards analytics calls to the Yandex Metrica SDK. init activates the SDK with the
 * "applicationID" entry of the data map, Event turns an in-app purchase map into a JSON-style
 * string reported as "buyInApp", and onResume/onPause hand the activity to the SDK. Log has an
 * empty body, so its calls have no effect.
 */
package com.dalbelio.YandexMetrica;

import android.app.Activity;

import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;

public class Metrica implements AnalyticsEverething {

	private static final String TAG = "Metrica";

	private void Log(String mes){
	}

	@Override
	public void init(Activity activity, HashMap<String, String> data) {
		String key = data.get("applicationID");
		Log("key = " + key);
		// With no key, the SDK is never activated and nothing is thrown.
		if(key != null)
			YandexMetrica.activate(activity.getApplicationContext(), key);
	}

	// Any non-null event counts as handled
	@Override
	public boolean Event(AnalyticsEverething.Events event, Object data) {
		if(event!=null) {
		switch (event) {
		case EVENT_BUY_INAPP:
			HashMap<String, String> in_data = (HashMap<String, String>)data;
			// A purchase map without "InAppName" is not reported, yet the method still returns
			// true.
			if(in_data.containsKey("InAppName")){
			String nameInApp = in_data.get("InAppName").toLowerCase();
			int priceInApp = 0;
			// A missing price stays 0, while a non-numeric one makes parseInt throw; for example
			// "199" becomes 199.
			if(in_data.get("InAppPrice") != null)
				priceInApp = Integer.parseInt(in_data.get("InAppPrice"));
			String priceCurrency = in_data.get("InAppCurrency");
			// The name is lowercased and the values are joined as they are, so "Gems", 5 and a
			// null currency give {"InAppName":"gems", "InAppPrice":"5","InAppCurrency":"null"}.
			String sendData = "{\"InAppName\":\""+nameInApp+"\", \"InAppPrice\":\""+priceInApp+"\",\"InAppCurrency\":\""+priceCurrency+"\"}";
			Log("buyInApp = " + sendData);
			YandexMetrica.reportEvent("buyInApp", sendData);
			return true;
			}
			break;
		default:
			break;
		}
		return true;
		}
		return false;
	}

	@Override
	public void onResume(Activity activity) {
		Log("onResume");
		YandexMetrica.onResumeActivity(activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log("onPause");
		YandexMetrica.onPauseActivity(activity);
	}
}
