/*
 * Connects the app to Twitter through twitter4j behind ISocialNetwork. createImpl stores the
 * context, consumer keys and three result callbacks. connect gets a request token and opens the
 * authorization page in a browser, then connectTwitter trades a verifier for an access token,
 * saves it in private preferences and reports it, or posts a pending message instead. share and
 * checkLike run on worker threads and report maps holding the caller's opaque id. The opaque id
 * and pending message sit in single static slots, so overlapping connect and share calls overwrite
 * each other's.
 */
package com.dalbelio.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.HashMap;

import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Most state is static, so every instance shares the client, keys and opaque ids. createImpl
 * registers the latest instance as getTwitterImpl().
 */
public class TwitterImpl implements ISocialNetwork
{

	public static final String TWITTER_ACCESS_TOKEN = "twitterAccessToken";
	/**
	 * Name of the private SharedPreferences file that holds the saved tokens.
	 */
	private static final String VERSION_TYPE = "twitterImpl_0.2";
	public static final String TWITTER_USER_ID = "facebookUserId";

	public static final String TWITTER_TOKEN = "tokenSecretTwitter";
	public static final String TWITTER_SECRET_TOKEN = "tokenSecretTwitter";
	private static TwitterImpl mTwitterImpl = null;
	private static final String TAG = TwitterImpl.class.getSimpleName();

	private static Twitter mTwitter = null;
	private static String mConsumerKey = null;
	private static String mConsumerSecret = null;
	private static String mTwitterCallbackOauth = null;
	/**
	 * Id echoed back as "opaq" in connect and share results; taskShare resets it to 0 after
	 * reporting.
	 */
	private static long mOpaque = 0L;
	/**
	 * A non-null value means a post is pending; connectTwitter checks this to decide between
	 * sharing and reporting a connection.
	 */
	private static String mSharedMsg = null;
	/**
	 * True once the authorization page was opened, so onResume knows to finish the connect flow.
	 */
	private static Boolean mIsSend = false;
	static boolean connectAndShare = false;
	private Context mContext = null;

	public static String getConsumerKey()
	{
		return mConsumerKey;
	}

	public static String getConsumerSecret()
	{
		return mConsumerSecret;
	}

	public static long getOpaqueConnect()
	{
		return mOpaque;
	}

	public static String getSharedMessage()
	{
		return mSharedMsg;
	}

	public static Twitter getInstance()
	{
		return mTwitter;
	}

	public static void setInstance(Twitter t)
	{
		mTwitter = t;
	}

	public static void setOpaqueConnect(long opaque)
	{
		mOpaque = opaque;
	}

	public static void setSharedMessage(String message)
	{
		mSharedMsg = message;
	}

	public static boolean isSharing() 
	{
		return (mSharedMsg != null);
	}
	
	private static void Log(String msg)
	{
		Log.e(TAG, msg);
	}

	private ISocialNetworkCallback checkLikeTwitterCallback;

	/**
	 * Each result carries the opaque id of its own check, even when a second check starts before
	 * the first finishes. The result goes to checkLikeTwitterCallback from the worker thread.
	 */
	public void checkLike(final long opaque, final String data)
	{
		// With no client yet, one is built from the consumer keys and the saved tokens; unsaved
		// tokens come back as empty strings.
		if (getInstance() == null)
		{
			Twitter twInstance = new TwitterFactory().getInstance();
			twInstance.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
			String accessToken = settingGet(TWITTER_ACCESS_TOKEN);
			String accessTokenSecret = settingGet(TWITTER_SECRET_TOKEN);
			twInstance.setOAuthAccessToken(
					new AccessToken(accessToken, accessTokenSecret));
			setInstance(twInstance);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Asks whether the authenticated user follows the account whose screen name is
					// passed in data.
					String screenName = getInstance().getScreenName();
					Relationship relationship = getInstance().showFriendship(screenName, data);
					if (relationship.isSourceFollowingTarget())
					{
						successfulFollow(opaque);
					}
					else
					{
						errorFollow(opaque, "user not follow");
					}
				}
				catch (Exception e)
				{
					errorFollow(opaque, "invalid request");
				}
			}
		}.start();
	}

	private void errorFollow(long opaque, String message)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opaq", opaque);
		map.put("msg", message);
		map.put("isFollow", false);
		checkLikeTwitterCallback.callback(map);
	}

	private void successfulFollow(long opaque)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opaq", opaque);
		map.put("isFollow", true);
		checkLikeTwitterCallback.callback(map);
	}

	private ISocialNetworkCallback connectTwitterCallback;
	private ISocialNetworkCallback shareTwitterCallback;

	public void connect(long opaque, ISocialNetworkCallback callback)
	{
		// The id goes into the shared static slot rather than to the thread, so a later connect or
		// share replaces it.
		setOpaqueConnect(opaque);
		new Thread()
		{
			@Override
			public void run()
			{
				taskConnect();
			}
		}.start();
	}

	/**
	 * The callback argument is not used; results go to the callbacks given to createImpl. Setting
	 * the message makes isSharing true, so a successful connect posts it.
	 */
	public void connectAndShare(long opaque, String message, ISocialNetworkCallback callback)
	{
		connectAndShare = true;
		setSharedMessage(new String(message));
		connect(opaque, null);
	}

	public void connectTwitter(final String oauthVerifier)
	{

		// Cleared first so a later onResume does not run this again.
		mIsSend = false;

		// No verifier and nothing to share: failure is reported at once on the caller's thread.
		if ((oauthVerifier == null) && !isSharing())
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("opaq", getOpaqueConnect());
			map.put("isConnect", false);
			connectTwitterCallback.callback(map);
		}
		else
		{
			new Thread()
			{
				@Override
				public void run()
				{
					String token = null;
					String secret = null;
					try
					{
						AccessToken accessToken = getInstance().getOAuthAccessToken(oauthVerifier);
						token = accessToken.getToken();
						secret = accessToken.getTokenSecret();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Connected only when the exchange produced both a token and a secret.
					boolean isConnect = (token != null) && (secret != null);

					String id = null;
					if (isConnect) {
						settingSet(TWITTER_ACCESS_TOKEN, token);
						settingSet(TWITTER_SECRET_TOKEN, secret);
						// id stays null when not connected and becomes an empty string if the id
						// lookup fails.
						id = "";
						try {
							id = String.valueOf(getInstance().getId());
						}catch(Exception e) {
							
						}
					}

					// With a message pending, the outcome goes to shareTwitterCallback through
					// share and connectTwitterCallback is not called.
					if (getTwitterImpl() != null && isSharing())
					{

						getTwitterImpl().share(getOpaqueConnect(), getSharedMessage(), null);
					}
					else
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("opaq", getOpaqueConnect());
						map.put("isConnect", isConnect);
						map.put("id", id);
						connectTwitterCallback.callback(map);
					}
				}
			}.start();
		}
	}

	public static TwitterImpl getTwitterImpl()
	{
		return mTwitterImpl;
	}

	@Override
	public void createImpl(HashMap<String, Object> parameters)
	{
		// Reads fixed keys from the map; a value of another type makes the cast throw.
		mContext = (Context) parameters.get("mActivity");
		mTwitterCallbackOauth = (String) parameters.get("twitter_callback_oauth");
		mConsumerKey = (String) parameters.get("twitter_consumer_key");
		mConsumerSecret = (String) parameters.get("twitter_consumer_secret");
		connectTwitterCallback = (ISocialNetworkCallback) parameters.get("connectTwitterCallback");
		shareTwitterCallback = (ISocialNetworkCallback) parameters.get("shareTwitterCallback");
		checkLikeTwitterCallback = (ISocialNetworkCallback) parameters.get("checkLikeTwitterCallback");
		// The most recent instance becomes the one connectTwitter uses for a pending share.
		mTwitterImpl = this;
	}

	public void disconnect()
	{
		settingSet(TWITTER_ACCESS_TOKEN, null);
		settingSet(TWITTER_SECRET_TOKEN, null);
		// Dropping the client makes checkLike and taskShare rebuild it from preferences, which are
		// now empty.
		mTwitter = null;
	}

	@Override
	public boolean isConnect()
	{
		// Both missing tokens and a null context give an empty string, so this returns false.
		return !settingGet(TWITTER_ACCESS_TOKEN).isEmpty();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void onResume(String data)
	{

		// After the browser was opened, resuming calls connectTwitter(null); without a pending
		// share that reports isConnect false.
		if(mIsSend){
			connectTwitter(null);
		}
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	public void share(long opaque, String message, ISocialNetworkCallback callback)
	{
		// The message and opaque id replace whatever an earlier connect or share left; the
		// callback argument is not used.
		setSharedMessage(new String(message));
		setOpaqueConnect(opaque);
		new Thread()
		{
			@Override
			public void run()
			{
				taskShare();
			}
		}.start();
	}

	private String settingGet(String key)
	{
		if (mContext == null)
		{
			// Without a context nothing can be read, so callers see the same value as an unsaved
			// key.
			return "";
		}
		SharedPreferences settings = mContext.getSharedPreferences(VERSION_TYPE, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	private void settingSet(String key, String val)
	{

		if (mContext == null)
		{
			return;
		}
		SharedPreferences settings = mContext.getSharedPreferences(VERSION_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A null or empty value deletes the key, which is how disconnect clears the tokens.
		if ((val == null) || val.isEmpty())
		{
			editor.remove(key);
		}
		else
		{
			editor.putString(key, val);
		}
		// commit writes synchronously, so the tokens are saved before the connect result is
		// reported.
		editor.commit();
	}

	private void taskConnect()
	{
		try
		{

			// Each connect builds a fresh client from the consumer keys alone, replacing any
			// client built from saved tokens.
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(getConsumerKey());
			cb.setOAuthConsumerSecret(getConsumerSecret());
			Configuration configuration = cb.build();
			Twitter twitterInstance = new TwitterFactory(configuration).getInstance();
			setInstance(twitterInstance);
			// The callback URL is a fixed scheme and host followed by the suffix passed to
			// createImpl.
			String callbackUrl = "dalbelio-oauthflow-twitter://callback"+mTwitterCallbackOauth;
			Log("callbackUrl=" + callbackUrl);
			String requestUrl = getInstance().getOAuthRequestToken(callbackUrl).getAuthorizationURL();
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
			// Needed because mContext may not be an Activity, and starting an activity from any
			// other context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			// Set only after the browser was launched; the catch below leaves it false.
			mIsSend = true;
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			mIsSend = false;
			// Failure runs the normal report path, with a pending share or a connect failure
			// depending on isSharing.
			connectTwitter(null);
		}
	}

	private void taskShare()
	{

		boolean isSharing = false;
		try
		{
			if (getInstance() == null) {
				Twitter twInstance = new TwitterFactory().getInstance();
				twInstance.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
				String accessToken = settingGet(TWITTER_ACCESS_TOKEN);
				String accessTokenSecret = settingGet(TWITTER_SECRET_TOKEN);
				twInstance.setOAuthAccessToken(
						new AccessToken(accessToken, accessTokenSecret));
				setInstance(twInstance);
			}
			// Posts the pending message as a status update.
			getInstance().updateStatus(getSharedMessage());
			isSharing = true;
		}
		catch (Exception e)
		{
			isSharing = false;
			e.printStackTrace();
		}
		// The pending message is cleared whether or not the post succeeded, so isSharing is false
		// from here on.
		setSharedMessage(null);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opaq", getOpaqueConnect());
		map.put("isSharing", isSharing);
		shareTwitterCallback.callback(map);
		// Resets the shared id once the result has been delivered.
		setOpaqueConnect(0);
	}
}
