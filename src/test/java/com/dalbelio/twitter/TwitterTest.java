package com.dalbelio.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.engine.Engine;
import com.dalbelio.twitterserver.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private TwitterServer server;
	private GameService service;

	@Before
	public void start() throws Exception {
		server = new TwitterServer();
		Launcher.launch();
		service = Launcher.service();
		service.disconnectTwitter();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void connectShareAndCheckFollow() throws Exception {
		service.connectTwitter(5);
		authorizeInTheBrowser();
		assertEquals("connectTwitterCallback(5, true, " + TwitterServer.USER_ID + ")", Engine.await("connectTwitterCallback").line);
		assertTrue(service.isConnectedTwitter());

		service.shareTwitter("Drew a cat", 6);
		assertEquals("shareTwitterCallback(6, true)", Engine.await("shareTwitterCallback").line);
		assertEquals(Collections.singletonList("Drew a cat"), server.statuses());

		server.follow("dalbelio");
		Engine.clear();
		service.checkFollowTwitter("dalbelio", 7);
		service.checkFollowTwitter("somebody", 8);
		List<String> answers = followAnswers();
		for (int i = 0; i < 100 && answers.size() < 2; ++i, answers = followAnswers())
			Thread.sleep(100);
		assertEquals(Arrays.asList("checkFollowTwitterCallback(7, true, )", "checkFollowTwitterCallback(8, false, user not follow)"), answers);

		server.stop();
		Engine.clear();
		service.shareTwitter("Lost", 11);
		assertEquals("shareTwitterCallback(11, false)", Engine.await("shareTwitterCallback").line);

		service.disconnectTwitter();
		assertFalse(service.isConnectedTwitter());
	}

	@Test
	public void connectAndSharePostsAfterTheAuthorizationInsteadOfReportingIt() throws Exception {
		service.connectAndShareTwitter("New doodle", 9);
		authorizeInTheBrowser();
		assertEquals("shareTwitterCallback(9, true)", Engine.await("shareTwitterCallback").line);
		assertNull(Engine.await("connectTwitterCallback"));
		assertEquals(Arrays.asList("New doodle"), server.statuses());
	}

	@Test
	public void aDeniedAuthorizationReportsNoConnection() throws Exception {
		service.connectTwitter(10);
		Intent browser = nextStartedActivity();
		Robolectric.buildActivity(TwitterCallbackActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("dalbelio-oauthflow-twitter://callback/doodleeverything?denied=x"))).setup();
		assertEquals("connectTwitterCallback(10, false, )", Engine.await("connectTwitterCallback").line);
		assertTrue(browser.getDataString().contains("oauth_token="));
	}

	/** Follows the authorization URL on the stand-in, as the browser would, and opens the callback it gives. */
	private void authorizeInTheBrowser() throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(nextStartedActivity().getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		assertEquals(TwitterCallbackActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		Robolectric.buildActivity(TwitterCallbackActivity.class, callback).setup();
	}

	/** The follow checks' answers so far, sorted, as the two checks may answer in either order. */
	private static List<String> followAnswers() {
		return Engine.lines().stream().filter(line -> line.startsWith("checkFollowTwitterCallback")).sorted().toList();
	}

	private static Intent nextStartedActivity() throws InterruptedException {
		for (int i = 0; i < 100; ++i) {
			Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
				return intent;
			Thread.sleep(100);
		}
		return null;
	}
}
