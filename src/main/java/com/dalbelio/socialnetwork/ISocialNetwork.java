package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

/**
 * A social network that GameService loads by class name; results reach the callbacks given in
 * createImpl's map.
 */
public interface ISocialNetwork {
	void createImpl(HashMap<String, Object> parameters);

	void connect(long opaque, ISocialNetworkCallback callback);

	void connectAndShare(long opaque, String message, ISocialNetworkCallback callback);

	void share(long opaque, String message, ISocialNetworkCallback callback);

	void checkLike(long opaque, String data);

	boolean isConnect();

	void disconnect();

	void onStart();

	void onResume(String data);

	void onStop();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
