/*
 * Collects static helpers for an Android app: a migration of old game data from the default
 * SharedPreferences into text files, screen and device queries, an HTTP request runner driven by
 * JSON, a JSON-to-map parser, a cached device identifier and error-level logging. The migration
 * starts at ConvertOldSaveDD, which reads the old settings into an OldGameDD, converts the element
 * lists through loadOldFile and saveOldFile, writes the settings with saveOldConfigDD and clears
 * the preferences last. httpSubmitRequest takes and returns JSON strings, with request and
 * response bodies carried as Base64. getUDID stores its first result in a private preferences
 * file, so later calls reuse it.
 */
package com.dalbelio.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {	
	/**
	 * Prepended to every log tag, so that output from both Log overloads can be filtered together.
	 */
	private final static String TagPrefix = "doodleEverything ";
	/**
	 * Distinct bit values that the "method" field of httpSubmitRequest's JSON is matched against;
	 * any other number gives no request method.
	 */
	private static final int OFX_HTTP_GET = 0x01;
	private static final int OFX_HTTP_POST = 0x02;
	private static final int OFX_HTTP_HEAD = 0x04;
	private static final int OFX_HTTP_PUT = 0x08;
	private static final int OFX_HTTP_DELETE = 0x10;	
	
	private static final String TAG = "Utils";
	
	/////////////DD Convert
	private static final String SETTINGS = "SETTINGS";
	private static final String UDID = "UDID";	
	private static final String ADMOBID = "ADMOBID";
	
	/**
	 * Immutable result of getRealDeviceSizeInPixels; note that the constructor takes the width
	 * first, while the height field is declared first.
	 */
	public static final class ScreenInfo{
		public final int mScreenHeight;
		public final int mScreenWidth;
		public final boolean mLandscape;

		public ScreenInfo(int _screenWidth, int _screenHeight, final boolean _landscape) {
			this.mScreenHeight = _screenHeight;
			this.mScreenWidth = _screenWidth;
			this.mLandscape = _landscape;
		}
		
	}	
	
	/**
	 * The order matters: loadOldFile for the main list runs after the config is loaded, because it
	 * can raise mEpisode and mMaxEpisode, and saveOldConfigDD runs after it so that the written
	 * config includes those raised values. mIsNeedLoad becomes true if either the "save_config"
	 * flag or a non-empty main list was found. Only then is the second list converted, the config
	 * written, and the preferences cleared. The second list is passed no OldGameDD, so it never
	 * changes the episode values.
	 */
	public static void ConvertOldSaveDD(final Context _context){
		final OldGameDD oldGDD = loadOldConfigDD(_context);
		boolean saved = loadOldFile(_context,"found_elements_save.txt",oldGDD);
		if(oldGDD.mIsNeedLoad){
			saved &= loadOldFile(_context,"found_elements_save_q1.txt",null);			
			saved &= saveOldConfigDD(oldGDD.PathOldDocDD + "config.txt", oldGDD);
			
			// The old preferences are kept while a file could not be written.
			if (saved) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
				prefs.edit().clear().commit();
			}
		}
		
		
	}
	
	public static boolean validURL(final String aURLName) {
		return aURLName != null && aURLName.length() > 0 && aURLName.contains("://");
	}

	public static boolean valid(final String aString) {
		return aString != null && aString.length() > 0;
	}

	/**
	 * Reads "link" and "message" as required keys and "picture" as optional. If JSON parsing fails
	 * or a required key is missing, a plain string split is tried instead. For example, { "link" :
	 * "a", "message" : "b" } loses its outer "{ \"" and "\" }", splits on "\", \"" into two parts,
	 * and each part splits on "\" : \"" into [link, a, message, b], which is stored as consecutive
	 * key/value pairs. A "picture" already put before a failure stays in the map.
	 */
	public static HashMap<String, String> parseInJava(final String aJSONString) {
		final HashMap<String, String> jsonHashMap = new HashMap<String, String>();

		try {
			final JSONObject jsonObject = new JSONObject(aJSONString);
			try {
				jsonHashMap.put("picture", jsonObject.getString("picture"));
			} catch (JSONException e) {
				Log("not picture in json mes");
			}
			jsonHashMap.put("link", jsonObject.getString("link"));
			jsonHashMap.put("message", jsonObject.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String parsedString = aJSONString.replace("{ \"", "");
				parsedString = parsedString.replace("\" }", "");
				ArrayList<String> parsedArray = new ArrayList<String>();
				ArrayList<String> part = new ArrayList<String>();
				part.addAll(Arrays.asList(parsedString.split("\", \"")));
				for (int i = 0; i < part.size(); i++) {
					parsedArray.addAll(Arrays.asList(part.get(i).split("\" : \"")));
				}
				
				// With an odd number of pieces, get(i + 1) throws on the last key; the exception
				// is caught, and the pairs added before it remain in the map.
				for (int i = 0; i < parsedArray.size(); i += 2) {
					parsedString = parsedArray.get(i + 1);
					jsonHashMap.put(parsedArray.get(i), parsedString);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return jsonHashMap;
	}
	
	/**
	 * Reads "<path>_el_count" items stored as "<path>_element_<i>". A missing count (-1) or zero
	 * means there is nothing to convert. Gives false when the converted file could not be written.
	 */
	private static boolean loadOldFile(final Context _context, final String _path, OldGameDD oldGDD) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		final SharedPreferences.Editor editor = prefs.edit();		
		final String keyPrefix = _path + "_";
		String temp = "";
		final List<String> array = new ArrayList<String>();
		// -1 marks a list that is absent or already converted, because a successful conversion
		// writes -1 back below.
		int counter = prefs.getInt(keyPrefix + "el_count", -1);
		
		if (counter > 0) {
			if(null != oldGDD){
				oldGDD.mIsNeedLoad = true;
			}
			for (int i = 0; i < counter; i++) {
				temp = prefs.getString(keyPrefix + "element_" + i, "");
				array.add(temp);
				
				// The element "Sin" moves the episode to 2, and the maximum is raised to match the
				// episode on each pass. For example, a stored max_episode of 0 with the default
				// episode of 1 gives a maximum of 1 after the first element.
				if (null != oldGDD && temp.equals("Sin")) {
					oldGDD.mEpisode = 2;
				}
				
				if(null != oldGDD && oldGDD.mMaxEpisode < oldGDD.mEpisode ){
					oldGDD.mMaxEpisode = oldGDD.mEpisode;
				}
			}			
			
			if (!saveOldFile(_path, array)) {
				return false;
			}
			// The count is reset only after the file was written, so that a failed write leaves
			// the list in place to be converted on a later call.
			editor.putInt(keyPrefix + "el_count", -1);
			editor.commit();
		}
		return true;
	}

	/**
	 * Overwrites the file and writes one element per line, skipping empty elements. Gives false
	 * when the file could not be written.
	 */
	private static boolean saveOldFile(final String _filename, final List<String> _elements) {		
		// The file name is relative to the old game's files directory; the preference key above
		// used the same name.
		final String path = OldGameDD.PathOldDocDD + _filename;		
		try {
			final FileOutputStream fileStream = new FileOutputStream(path, false);
			final DataOutputStream out = new DataOutputStream(fileStream);
			String temp = "";
			for (final String iter : _elements) {
				temp = iter;
				// Missing elements were read as "" and are dropped here, so the file can have
				// fewer lines than the stored count.
				if (temp.length() > 0) {
					temp += "\n";
					// getBytes uses the platform's default charset.
					out.write(temp.getBytes());
				}
			}

			fileStream.close();
			return true;
		} catch (Exception _ex) {
			_ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Writes one "key value" line per setting, with booleans as "1"/"0". The time line holds the
	 * current time, not a stored one. Gives false when the file could not be written.
	 */
	private static boolean saveOldConfigDD(final String _filename, final OldGameDD oldGDD) {
		try {
			final FileOutputStream fileStream = new FileOutputStream(_filename, false);
			final DataOutputStream out = new DataOutputStream(fileStream);
			String temp = "";
			temp = "sound " +  oldGDD.getBoolToString(oldGDD.mSound);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "music " +  oldGDD.getBoolToString(oldGDD.mMusic);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "voice " +  oldGDD.getBoolToString(oldGDD.mVoice);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "time " + Utils.getTime();
			out.write(temp.getBytes());
			out.write("\n".getBytes());		
			
			temp = "last_recharge " + oldGDD.mToolbar.mLastDailyRecharge;
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "last_reset " + oldGDD.mToolbar.mLastReset;
			out.write(temp.getBytes());
			out.write("\n".getBytes());		
			
			// Turns the frame count back into seconds with integer division; loadOldConfigDD
			// multiplied by FPS, so a stored value of 5 becomes 300 frames and is written as 5.
			temp = "hint_timeout " + (oldGDD.mToolbar.mHintTimeout/oldGDD.FPS);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "hint_num " + oldGDD.mExtraHints;
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "max_episode " + oldGDD.mMaxEpisode;
			out.write(temp.getBytes());
			out.write("\n".getBytes());	
			
			temp = "episode " + oldGDD.mEpisode;
			out.write(temp.getBytes());
			out.write("\n".getBytes());				
			
			temp = "tap " + oldGDD.mTapPoints;
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "has_fan_pass " + oldGDD.getBoolToString(oldGDD.mHasFanPass);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "has_donate_button " + oldGDD.getBoolToString(oldGDD.mHasDonateButton);
			out.write(temp.getBytes());
			out.write("\n".getBytes());		
			
			temp = "kids_safe " + oldGDD.getBoolToString(oldGDD.mKidsSafe);
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "pin_code " + oldGDD.mPinCode;
			out.write(temp.getBytes());
			out.write("\n".getBytes());
			
			temp = "kick_cheaters " + oldGDD.getBoolToString(oldGDD.mKickCheaters);
			out.write(temp.getBytes());
			out.write("\n".getBytes());			
			
			temp = "kick_pirates " + oldGDD.getBoolToString(oldGDD.mKickPirates);
			out.write(temp.getBytes());
			out.write("\n".getBytes());			
			
			temp = "launch " + oldGDD.getBoolToString(oldGDD.mExtern.mLaunchConfirmed);
			out.write(temp.getBytes());
			out.write("\n".getBytes());								
			
			fileStream.close();
			return true;
		} catch (Exception _ex) {
			_ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns defaults when "save_config" is unset: episode 1, numbers 0, flags false and a null
	 * toolbar and extern state with zero values. The timestamp defaults are the current time, so
	 * that missing values count as just happened.
	 */
	private static OldGameDD loadOldConfigDD(Context _context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		OldGameDD oldGDD = new OldGameDD();
		
		if(prefs.getBoolean("save_config", false)) {			
			oldGDD.mFirstRun = prefs.getBoolean("firstRun", true);
			oldGDD.mLastTimeBanner = prefs.getLong("last_time_banner", Utils.getTime());
			oldGDD.mSound = (prefs.getInt("sound", 1) == 1);
			oldGDD.mMusic = (prefs.getInt("music", 1) == 1);
			oldGDD.mVoice = (prefs.getInt("voice", 1) == 1);
			
			oldGDD.mExtern.mLastBannerClick = prefs.getLong("last_banner_click", Utils.getTime());
			oldGDD.mExtern.mLastPlayHavenClick = prefs.getLong("last_ph_click", Utils.getTime());
			oldGDD.mExtern.mLastReviewClick = prefs.getLong("last_review_click", Utils.getTime());

			// Stored in seconds and kept in frames at 60 per second.
			oldGDD.mToolbar.mHintTimeout = prefs.getInt("hint_timeout", 0) * oldGDD.FPS;
			oldGDD.mToolbar.mHintNum = prefs.getInt("hint_num", 0);
			oldGDD.mToolbar.mErrorsNum = prefs.getInt("err_num", 0);

			oldGDD.mExtraHints = prefs.getInt("extra_hints", 0);
			oldGDD.mKidsSafe = (prefs.getInt("kids_safe", 0) == 1);
			
			oldGDD.mMaxEpisode = prefs.getInt("max_episode", 0);
			oldGDD.mEpisode = prefs.getInt("episode", 0);
			
			oldGDD.mToolbar.mLastDailyRecharge = prefs.getLong("last_recharge", 0);
			oldGDD.mToolbar.mLastReset = prefs.getLong("last_reset", 0);

			oldGDD.mTapPoints = prefs.getInt("tap_points", 0);
			oldGDD.mPinCode = prefs.getInt("pin_code", 0);

			oldGDD.mHasGames = (prefs.getInt("has_games", 0) == 1);
			oldGDD.mHasFanPass = (prefs.getInt("has_fan_pass", 0) == 1);
			oldGDD.mHasDonateButton = (prefs.getInt("has_donate_button", 0) == 1);

			// Set to true whatever was stored, so the written config always has kick_cheaters 1
			// when this branch runs.
			oldGDD.mKickCheaters = true;
			oldGDD.mKickPirates = (prefs.getInt("kick_pirates", 0) == 1);

			oldGDD.mExtern.mLaunchConfirmed = (prefs.getInt("launch", 0) == 1);
			oldGDD.mExtern.mPromoAwarded = (prefs.getInt("promo", 0) == 1);

			oldGDD.mFeaturedURL = (prefs.getString("featured_url", ""));
			oldGDD.mFeaturedImage = (prefs.getString("featured_image", ""));
			oldGDD.mFeaturedTitle = (prefs.getString("featured_title", ""));
			oldGDD.mFeaturedBannerID = (prefs.getString("featured_banner", ""));
			oldGDD.mLastFacebookPress = prefs.getLong("last_facebook_press", 0);
			oldGDD.mLastTwitterPress = prefs.getLong("last_twitter_press", 0);
			
			oldGDD.mIsNeedLoad = true;
		}		
		
		return oldGDD;
	}
	
	/////////////DD Convert
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(final AsyncTask<T, ?, ?> _task, final T... _params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
		} else {
			_task.execute(_params);
		}
	}	
	
	/**
	 * Starts from the display metrics, which can leave out system decorations, and replaces them
	 * with the full panel size where the platform offers it. If a reflective call fails, the
	 * previous width and height are kept.
	 */
	public static ScreenInfo getRealDeviceSizeInPixels(final Context _context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		final int rotation = wm.getDefaultDisplay().getRotation();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		/* Try to use the raw width/height, if available. */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (final Exception ex) {
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				final Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				width = realSize.x;
				height = realSize.y;
			} catch (final Exception e) {
			}
		}		
		
		// First guesses from the rotation, then lets the aspect ratio override that guess. For
		// example, 1080x1920 at ROTATION_0 starts as true and ends false because the width is
		// smaller; 1920x1080 at ROTATION_0 stays true. A square size keeps the guess.
		boolean landscape = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
		if (width > height && !landscape) {
			landscape = true;
		}
		if (width < height && landscape) {
			landscape = false;
		}
		return new ScreenInfo(width, height, landscape);
	}
	
	/**
	 * Runs the "wm size" shell command, reads at most 1024 bytes of its output once, splits that
	 * text on newlines and colons, logs each piece and returns null.
	 */
	public static Rect getSize()
	{
		InputStream is = null;
		String result[] = {}; 
		        
		do{
			try {
				final ProcessBuilder processBuilder = new ProcessBuilder("wm", "size");
			    final Process process = processBuilder.start();
			    is = process.getInputStream();
			    final byte[] buffer = new byte[1024];
			    if(is.read(buffer) == -1){
			    	break;//end of the stream
			    }
			    result = new String(buffer).split("\n|:");

			}catch (Exception e) {
			        e.printStackTrace();
			        break;
			}
		}while(result.length <= 0);

		
		for (int i = 0; i < result.length; i++) {
			Log(result[i]);
		}
		
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Holds the values read from the old preferences that the migration writes into the new config
	 * file.
	 */
	private static class OldGameDD {
		/**
		 * Frames per second used to convert the hint timeout between seconds and frames.
		 */
		public static final int FPS = 60;		
		/**
		 * Directory the converted list files and config.txt are written to.
		 */
		public static final String PathOldDocDD  = "/data/data/com.dalbelio.doodledevil/files/";
		
		public boolean mFirstRun;

		public String mFeaturedURL;
		public String mFeaturedTitle;
		public String mFeaturedImage;

		public String mFeaturedBannerID;

		public int mExtraHints;
		public int mMaxEpisode;
		public int mEpisode;
		public int mTapPoints;
		public int mPinCode;

		public long mLastFacebookPress;
		public long mLastTwitterPress;

		public long mLastTimeBanner;
		OldToolbarDD mToolbar;
		ExternValuesDD mExtern;

		public boolean mSound;
		public boolean mMusic;
		public boolean mVoice;
		
		public boolean mHasGames;
		public boolean mHasFanPass;
		public boolean mHasDonateButton;

		public boolean mKidsSafe;
		public boolean mKickCheaters;
		public boolean mKickPirates;
		
		/**
		 * Set by loadOldConfigDD or loadOldFile when there is old data, and tested by
		 * ConvertOldSaveDD to decide whether the rest of the migration runs.
		 */
		public boolean mIsNeedLoad =  false;

		private class ExternValuesDD {
			public boolean mPromoAwarded;
			public boolean mLaunchConfirmed;

			public long mLastReviewClick;
			public long mLastBannerClick;
			public long mLastPlayHavenClick;
		}

		private class OldToolbarDD {
			public long mLastDailyRecharge;
			public long mLastReset;

			public int mHintTimeout;
			public int mHintNum;
			public int mErrorsNum;
		}
		
		/**
		 * The nested objects are created here so that the loader can assign their fields directly;
		 * the episode starts at 1 when nothing is stored.
		 */
		public OldGameDD() {
			mToolbar = new OldToolbarDD();
			mExtern = new ExternValuesDD();
			
			mEpisode = 1;			
		}
		
        /**
         * Writes flags in the "1"/"0" form that the old preferences used.
         */
        public String getBoolToString(boolean _value) {
        	return _value ? "1" : "0"; 
        }		
        
		@Override
		public String toString() {
			String  result = "";
			result += "mFirstRun: " +  mFirstRun + "\n";
			result += "mLastTimeBanner: " +  mLastTimeBanner + "\n";
			result += "mSound: " +  mSound + "\n";
			result += "mMusic: " +  mMusic + "\n";
			result += "mVoice: " +  mVoice + "\n";
			result += "mExtraHints: " +  mExtraHints + "\n";
			result += "mKidsSafe: " +  mKidsSafe + "\n";
			result += "mEpisode: " +  mEpisode + "\n";
			result += "mMaxEpisode: " +  mMaxEpisode + "\n";
			result += "mTapPoints: " +  mTapPoints + "\n";
			result += "mPinCode: " +  mPinCode + "\n";
			return result;
		}   		
	}
	
	public static long getTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Expects a JSON object with optional method, protocol, host, url, headers and a Base64 body.
	 * It returns {"code": status, "body": Base64 response} as a string, or "" on a JSON, URL or
	 * I/O failure. The connection is closed in every case that opened it.
	 */
	public static String httpSubmitRequest(final String args) {
		final JSONObject post_dict;
		JSONObject new_post_dict = null;
		String final_args = "";
		HttpURLConnection conn = null;
		try {
			post_dict = new JSONObject(args);
			int method = OFX_HTTP_GET;
			String host = "";
			String url = "";
			final HashMap<String, String> headers = new HashMap<String, String>();
			byte[] body = null;
			String protocol = "";
			String fullUrl;
			//
			if (post_dict.has("method")) {
				method = post_dict.getInt("method");
			}
			if (post_dict.has("host")) {
				host = post_dict.getString("host");
			}
			if (post_dict.has("url")) {
				url = post_dict.getString("url");
			}
			if (post_dict.has("headers")) {
				JSONObject header_dict;
				header_dict = post_dict.getJSONObject("headers");
				for (final Iterator<String> i = header_dict.keys(); i.hasNext();) { // for each header entry
					final String key = i.next();
					String value = header_dict.getString(key);
					if ((key != null) && (value != null)) {
						headers.put(key, value); // add to map
					}
				}
			}
			if (post_dict.has("body")) {
				try {
					// A body that is not valid Base64 is ignored, and the request is then sent
					// without one.
					body = Base64.decode(post_dict.getString("body"), Base64.DEFAULT);
				} catch (final IllegalArgumentException e) {
				}
			}
			if (post_dict.has("protocol")) {
				protocol = post_dict.getString("protocol");
			}
			// The parts are joined with nothing between them, so protocol must carry its own "://"
			// and url its leading slash.
			fullUrl = "";
			if (protocol != null) {
				fullUrl += protocol;
			}
			if (host != null) {
				fullUrl += host;
			}
			if (url != null) {
				fullUrl += url;
			}
			 
			final URL u = new URL(fullUrl);
			conn = (HttpURLConnection) u.openConnection();
			String req_method = null;
			switch (method) {
			case OFX_HTTP_GET:
				req_method = "GET";
				break;
			case OFX_HTTP_POST:
				req_method = "POST";
				break;
			case OFX_HTTP_HEAD:
				req_method = "HEAD";
				break;
			case OFX_HTTP_PUT:
				req_method = "PUT";
				break;
			case OFX_HTTP_DELETE:
				req_method = "DELETE";
				break;
			default:
				break;
			}
			conn.setRequestMethod(req_method);

			// Only the connect timeout is set; reading the response has no limit of its own here.
			conn.setConnectTimeout(60 * 1000);
			boolean set_content_type = true;
			boolean set_host = true;
			for (final Map.Entry<String, String> header : headers.entrySet()) { // for each header entry
				conn.setRequestProperty(header.getKey(), header.getValue());

				// check if content-type was provided by the app
				if (header.getKey().equals("Content-Type") || header.getKey().equals("content-type")) {
					set_content_type = false;
				}
				if (header.getKey().equals("Host") || header.getKey().equals("host")) {
					set_host = false;
				}
			}
			if (set_content_type) {
				conn.setRequestProperty("Content-Type", "text/plain");
			}
			if (set_host) {
				if (host != null && host.length() > 0) {
					conn.setRequestProperty("Host", host);
				}
			}
			if ((body != null) && (body.length > 0)) {
				// A fixed length lets the body stream out without being buffered, and it must
				// equal the byte count written next.
				conn.setFixedLengthStreamingMode(body.length);
				/* write data */
				conn.setDoOutput(true);
				conn.getOutputStream().write(body);
				conn.getOutputStream().close();
			}
			{
				byte[] resp_data = null;
				int resp_len = 0;

				int nRead;
				final ByteArrayOutputStream bo = new ByteArrayOutputStream();
				final byte[] data = new byte[1024];
				// A read failure, such as the IOException HttpURLConnection throws for error
				// statuses, leaves resp_data null, so the reply carries an empty body but still
				// has the status code.
				try {
					while ((nRead = conn.getInputStream().read(data)) != -1) {
						bo.write(data, 0, nRead);
						resp_len += nRead;
					}
					bo.flush();

					bo.close();
					conn.getInputStream().close();
					resp_data = bo.toByteArray();
				} catch (final IOException e) {
				}

				String resp_body = "";
				if (resp_data != null) {
					resp_body = Base64.encodeToString(resp_data, Base64.NO_WRAP);
				}
				int resp_code = 0;
				if (null != conn) {
					// If getting the status code throws, the outer IOException handler makes the
					// whole call return "".
					resp_code = conn.getResponseCode();
				}
				new_post_dict = new JSONObject();
				new_post_dict.put("code", resp_code);
				new_post_dict.put("body", resp_body);
				final_args = new_post_dict.toString();
			}
		} catch (final JSONException e) {
		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		}
		if (null != conn) {
			conn.disconnect();
		}
		return final_args;
	}	
	
	/**
	 * True for the LARGE and XLARGE screen size classes; NORMAL and SMALL screens give false.
	 */
	public static boolean isTablet(final Context _context) {
		return ((_context.getResources().getConfiguration().screenLayout 
		        & Configuration.SCREENLAYOUT_SIZE_MASK) 
		        == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
		        || ((_context.getResources().getConfiguration().screenLayout 
		        & Configuration.SCREENLAYOUT_SIZE_MASK) 
		        == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}		
	
	/**
	 * The cached value is returned when present. Otherwise an identifier is built from the Android
	 * ID, device ID and SIM serial, MD5-hashed and stored. If any step throws, for example for a
	 * missing permission or a null Android ID, Build.SERIAL is stored instead.
	 */
	public static String getUDID(final Context _context) {		
		String udid = "";
		final SharedPreferences preferences = _context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		udid = preferences.getString(UDID, null);
		if (udid == null) {
			try {
				final TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);

				final String tmDevice = tm.getDeviceId();
				final String tmSerial = tm.getSimSerialNumber();
				final String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

				final long md5LongDeviceID = tmDevice != null ? tmDevice.hashCode() : 0;
				// The serial hash is masked to an unsigned 32 bits because a negative int would
				// sign-extend and overwrite the high half in the OR below. The device hash needs
				// no mask, since shifting by 32 pushes its sign bits out.
				final long md5LongSerialID = tmSerial != null ? tmSerial.hashCode() & 0xFFFFFFFFL : 0;

				final UUID deviceUUID = new UUID(androidId.hashCode(), (md5LongDeviceID << 32) | md5LongSerialID);

				final MessageDigest mdEnc = MessageDigest.getInstance("MD5");
				// The UUID string is ASCII, so its character length equals its UTF-8 byte count.
				mdEnc.update(deviceUUID.toString().getBytes("UTF-8"), 0, deviceUUID.toString().length());

				// BigInteger drops leading zero digits, so the hex string can be shorter than 32
				// characters.
				udid = new BigInteger(1,mdEnc.digest()).toString(16);

			} catch (final Exception e) {
				udid = Build.SERIAL;
			}			
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString(UDID, udid);
			editor.commit();
		}
		return udid;
	}
	
    /**
     * Logs under the class tag "Utils".
     */
    public static void Log(final String _message) {
		Log(TAG, _message);
    }
    
    public static void Log(final String _tag, final String _message) {
            // Every message is logged at error level, whatever its content.
            Log.e(TagPrefix + _tag, _message);
    }	    
}
