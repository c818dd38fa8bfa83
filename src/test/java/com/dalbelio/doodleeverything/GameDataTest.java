/*
 * Exercises GameService as the engine calls it, on the instance handed to init after a fresh
 * Robolectric launch before each test. It covers resource lookups, persisted settings, device
 * answers, asset and file loading with results reported to the engine, and HTTP requests carried
 * in JSON with Base64 bodies, checked against a local server. It also covers link, store and mail
 * intents, memory flush rules, the event relay to the engine around pause and resume, and the
 * conversion of an old preference save into files.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dalbelio.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** GameService called as the engine calls it, on the GameService GameActivity creates. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	/**
	 * Both fields are filled again by launch before every test, so no test sees another test's
	 * activity or service.
	 */
	private GameActivity activity;
	private GameService service;

	@Before
	public void launch() throws Exception {
		activity = Launcher.launch().get();
		service = Launcher.service();
	}

	@Test
	public void resourcesComeBackByName() {
		assertEquals("google", service.getResourceString("store_id"));
		// An unknown name gives the supplied default, or an empty string from getResourceValue
		// when none is supplied.
		assertEquals("fallback", service.getResourceString("no_such_name", "fallback"));
		assertEquals("", service.getResourceValue("no_such_name"));
		assertTrue(service.getResourceBoolean("have_ad", false));
		// A missing flag falls back to the default passed in, true here.
		assertTrue(service.getResourceBoolean("no_such_flag", true));
		assertEquals("doodleeverything", service.getGameID());
		assertEquals("dd", service.getShortGameID());
		assertEquals("full", service.getOriginalVersionType());
		assertEquals("ANDROID_PHONE", service.getPlatform());
		assertEquals("GOOGLE", service.getStore());
		assertEquals(activity.getString(com.dalbelio.inappsystem.R.string.app_name), service.getAppName());
	}

	@Test
	public void settingsPersistAndReadBack() {
		assertEquals("full", service.getVersionType());
		service.setVersionType("lite");
		service.setSharedPreferences("best", "42");
		// A second GameService built on the same activity reads back what the first one wrote,
		// which shows that the values persist. A key that was never set reads as null.
		GameService restarted = new GameService(activity, null);
		assertEquals("lite", restarted.getVersionType());
		assertEquals("42", restarted.getSharedPreferences("best"));
		assertNull(restarted.getSharedPreferences("never_set"));
	}

	@Test
	public void deviceAndAppAnswersComeFromTheRunningApp() {
		assertEquals("1.0", service.getVersion());
		assertEquals("com.dalbelio.doodleeverything", service.getPackage());
		assertEquals(activity.getPackageResourcePath(), service.getApkFileName());
		assertEquals(Locale.getDefault().getCountry(), service.getRegion());
		assertTrue(service.getSystemLocalizationList().startsWith(Locale.getDefault().getLanguage().toUpperCase(Locale.US) + " "));
		assertTrue(service.getDeviceDesc().contains("(" + Build.MODEL + ")"));
		String udid = service.getUDID();
		assertTrue(udid.length() > 0);
		// The UDID is stored under "UDID" in the "SETTINGS" preferences and repeats on the next
		// call, so it is made once and then reused.
		assertEquals(udid, activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("UDID", null));
		assertEquals(udid, service.getUDID());
		assertFalse(service.isTablet());
		assertTrue(service.isAppInstalled("com.dalbelio.doodleeverything"));
		assertFalse(service.isAppInstalled("com.example.absent"));
		assertNull(com.dalbelio.Utils.Utils.getSize());
	}

	@Test
	public void filesLoadListAndChange() throws Exception {
		// The engine gets the request id, the bytes and their length. Here words.txt is 7 bytes
		// long.
		service.loadResource("data/words.txt", 5);
		assertEquals("loadResourceCallback(5, byte[7], 7)", Engine.await("loadResourceCallback").line);
		service.loadResource("data/levels.json", 6);
		assertEquals("{\"version\":1,\"levels\":[\"home\",\"park\"]}\n", bytesOfLast());

		File filesDir = new File(activity.getApplicationInfo().dataDir, "files");
		Files.write(new File(filesDir, "save.txt").toPath(), "saved".getBytes(StandardCharsets.UTF_8));
		// Engine paths come without the leading slash, so the absolute files path has its first
		// character cut. loadResource then finds the file on disk rather than among the assets.
		String enginePath = filesDir.getAbsolutePath().substring(1);
		service.loadResource(enginePath + "/save.txt", 7);
		assertEquals("saved", bytesOfLast());
		service.loadResource("data/missing.txt", 8);
		// A missing file is still answered, with an empty array and length 0.
		assertEquals("loadResourceCallback(8, byte[0], 0)", Engine.await("loadResourceCallback").line);

		// The asset listing shows the stored name levels.json.amr, while loadResource above was
		// given data/levels.json. Entries come back as a JSON array of names.
		assertEquals(new JSONArray().put("levels.json.amr").put("words.txt").toString(), listDir("data"));
		assertEquals(new JSONArray().put("save.txt").toString(), listDir(enginePath));
		File dir = new File(filesDir, "levels/one");
		assertTrue(service.createDirectory(dir.getPath()));
		assertTrue(service.isFileExists(dir.getPath()));
		// getDirList writes one "name,d" or "name,f" line per entry. The order is not fixed, so
		// the lines are sorted before comparing.
		assertEquals("levels,d\nsave.txt,f\n", sorted(service.getDirList(filesDir.getPath())));
		assertTrue(service.deleteFile(dir.getPath()));
		assertFalse(service.isFileExists(dir.getPath()));
		assertNotNull(service.getAssetFileDescriptor("sounds/click.wav"));
		// A missing asset gives a null descriptor rather than an exception.
		assertNull(service.getAssetFileDescriptor("sounds/missing.wav"));
	}

	@Test
	public void httpRequestsGoToTheServerAndAnswerInBase64() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the host field.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			// The handler echoes the method, the X-Game header and the body, so one answer proves
			// all three arrived.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// Method 2 goes out as POST, as the echoed text shows. The body travels Base64-encoded
			// without line breaks, and the answer's body comes back the same way.
			JSONObject request = new JSONObject().put("method", 2).put("protocol", "http://")
					.put("host", "127.0.0.1:" + server.getAddress().getPort()).put("url", "/echo")
					.put("headers", new JSONObject().put("X-Game", "dd"))
					.put("body", Base64.encodeToString("score=7".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			JSONObject answer = new JSONObject(service.httpSubmitRequest(request.toString()));
			assertEquals(201, answer.getInt("code"));
			assertEquals("POST dd score=7", new String(Base64.decode(answer.getString("body"), Base64.DEFAULT), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
		// Text that is not JSON gives an empty answer.
		assertEquals("", service.httpSubmitRequest("not json"));
		// Here the server has already stopped and the request names no method, and the answer is
		// again empty.
		assertEquals("", service.httpSubmitRequest(new JSONObject().put("protocol", "http://")
				.put("host", "127.0.0.1:" + server.getAddress().getPort()).put("url", "/echo").toString()));
		assertTrue(GameService.isConnected(activity));
		// A free connection is reported exactly when the Wi-Fi check holds.
		assertEquals(GameService.isConnectedWifi(activity), service.freeInternetConnectionIsAvailable());
	}

	@Test
	public void linksAndMailStartTheirIntents() {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertTrue(service.openLink("http://dalbelio.example/news"));
		assertEquals("http://dalbelio.example/news", shadow.getNextStartedActivity().getDataString());
		// A JSON argument with store "nook" opens the Nook shop action with the EAN as the
		// product_details_ean extra.
		service.openBrowserWithUrl("{\"store\":\"nook\",\"ean\":\"2940\"}");
		Intent nook = shadow.getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", nook.getAction());
		assertEquals("2940", nook.getStringExtra("product_details_ean"));
		// A link of the form "nook_ean=<id>" takes the same route, with the id after the equals
		// sign.
		assertTrue(service.openLink("nook_ean=77"));
		assertEquals("77", shadow.getNextStartedActivity().getStringExtra("product_details_ean"));
		// An empty link starts nothing and returns false.
		assertFalse(service.openLink(""));

		String storeLink = "https://play.google.com/store/apps/details?id=com.dalbelio.doodleeverything";
		assertEquals(storeLink, service.getUniverseStoreLink());
		assertEquals("market://details?id=com.dalbelio.doodleeverything", service.getFullMarketLink());
		assertEquals(service.getFullMarketLink(), service.getReviewUrl());
		// Without activity checking, rateGame opens the web store link first.
		service.rateGame();
		assertEquals(storeLink, shadow.getNextStartedActivity().getDataString());

		service.sendMail("support@dalbelio.example", "Hello", "Body");
		// The started intent holds the mail intent in EXTRA_INTENT, as a chooser does, so the
		// address, subject and text are read from it.
		Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@dalbelio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateGameFallsBackToTheFullMarketLink() {
		// With activity checking on, an intent that nothing resolves cannot start. Only the market
		// link is registered, so rateGame ends up opening it.
		Shadows.shadowOf(activity.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(service.getFullMarketLink()));
		Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
		service.rateGame();
		assertEquals(service.getFullMarketLink(), Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void memoryFlushFollowsTrimAndTheAvailableMemory() {
		ActivityManager.MemoryInfo plenty = new ActivityManager.MemoryInfo();
		// 512 MB is available, so available memory alone asks for no flush.
		plenty.availMem = 512L * 1048576L;
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		Shadows.shadowOf(manager).setMemoryInfo(plenty);
		assertFalse(service.isFlushMemory(0));
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		// RUNNING_LOW sets a one-shot flag: the first check returns true and the next one false.
		assertTrue(service.isFlushMemory(0));
		assertFalse(service.isFlushMemory(0));
		// UI_HIDDEN does not set the flag.
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertFalse(service.isFlushMemory(0));

		ActivityManager.MemoryInfo scarce = new ActivityManager.MemoryInfo();
		scarce.availMem = 32L * 1048576L;
		Shadows.shadowOf(manager).setMemoryInfo(scarce);
		// At 32 MB available, a flush is reported without any trim.
		assertTrue(service.isFlushMemory(0));
	}

	@Test
	public void engineEventsPassThroughCppEventManager() throws Exception {
		service.attachListener("score");
		service.detachListener("score");
		// The event goes to the engine as eventSendToCpp with its name and data.
		service.eventFromCpp("score", "10");
		assertEquals("eventSendToCpp(score, 10)", Engine.await("eventSendToCpp").line);

		service.onPause();
		// While paused, this event is held back. proxyEvent is delivered at once, and the held
		// event follows on resume, so "direct" comes before "level". Its null data prints as
		// empty.
		service.eventFromCpp("level", "2");
		service.proxyEvent("direct", null);
		service.onResume();
		assertEquals("[eventAttachListener(score), eventDetachListener(score), eventSendToCpp(score, 10), "
				+ "eventSendToCpp(direct, ), eventSendToCpp(level, 2)]", Engine.lines().stream()
				.filter(line -> line.startsWith("event")).toList().toString());
	}

	@Test
	public void oldSaveIsConvertedIntoTheOldGamesFiles() throws Exception {
		// The old game's files folder, at its absolute path, is where the converted save is
		// written.
		File oldDocs = new File("/data/data/com.dalbelio.doodledevil/files");
		deleteAll(oldDocs);
		// The old save lives in the default preferences: settings, plus a found-elements list
		// stored as a count and one key per index.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("save_config", true)
				.putInt("sound", 0).putInt("hint_timeout", 10).putInt("found_elements_save.txt_el_count", 2)
				.putString("found_elements_save.txt_element_0", "Fire").putString("found_elements_save.txt_element_1", "Sin")
				.commit();
		try {
			Method convert = GameService.class.getDeclaredMethod("convertOldSaveDD");
			convert.setAccessible(true);
			convert.invoke(service);
			// Without the folder nothing can be written, so the old save stays for the next start.
			assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("found_elements_save.txt_el_count", 0));
			oldDocs.mkdirs();
			convert.invoke(service);

			String config = new String(Files.readAllBytes(new File(oldDocs, "config.txt").toPath()), StandardCharsets.UTF_8);
			// The config file starts with sound as saved and music as 1, which is not in the saved
			// preferences. It also holds hint_timeout and an episode line.
			assertTrue(config.startsWith("sound 0\nmusic 1\n"));
			assertTrue(config.contains("\nhint_timeout 10\n"));
			assertTrue(config.contains("\nepisode 2\n"));
			// The element list becomes one name per line in a file named after the list.
			assertEquals("Fire\nSin\n", new String(Files.readAllBytes(new File(oldDocs, "found_elements_save.txt").toPath()), StandardCharsets.UTF_8));
			// After a successful conversion the old preferences are emptied, so the conversion
			// does not run twice.
			assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
		} finally {
			deleteAll(oldDocs);
		}
	}

	/**
	 * Only the folder's direct files are deleted, so a nested folder would keep dir from being
	 * removed.
	 */
	private static void deleteAll(File dir) {
		if (dir.exists())
			for (File file : dir.listFiles())
				file.delete();
		dir.delete();
	}

	private String bytesOfLast() throws InterruptedException {
		// Argument 1 of loadResourceCallback holds the loaded bytes, decoded here as UTF-8.
		return new String((byte[]) Engine.await("loadResourceCallback").args[1], StandardCharsets.UTF_8);
	}

	private String listDir(String path) throws Exception {
		// listDir is private in GameService and is reached by reflection.
		Method listDir = GameService.class.getDeclaredMethod("listDir", String.class);
		listDir.setAccessible(true);
		return (String) listDir.invoke(service, path);
	}

	private static String sorted(String lines) {
		String[] parts = lines.split("\n");
		java.util.Arrays.sort(parts);
		// A trailing newline is added back so the result has the same shape as getDirList's
		// output.
		return String.join("\n", parts) + "\n";
	}
}
