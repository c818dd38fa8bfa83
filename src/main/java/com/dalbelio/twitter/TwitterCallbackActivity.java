package com.dalbelio.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * The browser's return from Twitter's authorization page
 * ("dalbelio-oauthflow-twitter://callback" + twitter_callback_oauth): hands the oauth_verifier to
 * TwitterImpl and closes.
 */
public class TwitterCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		if (data != null && TwitterImpl.getTwitterImpl() != null)
			TwitterImpl.getTwitterImpl().connectTwitter(data.getQueryParameter("oauth_verifier"));
		finish();
	}
}
