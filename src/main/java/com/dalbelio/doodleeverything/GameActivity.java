/*
 * Stacks three layers in one frame: the GL view, then the splash over it, then the waiting
 * indicator on top. mInstance lets other code reach the live activity. UI changes that other
 * threads request are posted with runOnUiThread. Lifecycle calls reach GameService after super on
 * the way up (start, resume) and before super on the way down (pause, stop, destroy).
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalbelio.openframeworks.OFAndroidView;

/**
 * The start: the GL view with the splash and the waiting indicator over it. It creates
 * GameService, runs the licence check and hands the activity's lifecycle, input and results on to
 * GameService.
 */
public class GameActivity extends Activity {
	private static GameActivity mInstance = null;

	private GameService mGameService = null;
	private OFAndroidView mGLView = null;
	private ImageView mSplash = null;
	private ProgressBar mWaiting = null;

	public static GameActivity getInstance() {
		return mInstance;
	}

	public OFAndroidView getGLView() {
		return mGLView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// The alarm launch is kept as a setting so it outlasts this intent. A false or missing
		// extra leaves any earlier stored value in place.
		if (getIntent().getBooleanExtra(GameService.LAUNCH_FROM_ALARM, false))
			Game.getGameResource().setSetting(GameService.LAUNCH_FROM_ALARM, true);

		FrameLayout screen = new FrameLayout(this);
		mGLView = new OFAndroidView(this);
		screen.addView(mGLView);
		mSplash = new ImageView(this);
		mSplash.setScaleType(ImageView.ScaleType.FIT_XY);
		mSplash.setImageResource(R.drawable.splash);
		screen.addView(mSplash);
		mWaiting = new ProgressBar(this);
		mWaiting.setVisibility(View.GONE);
		screen.addView(mWaiting, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(screen);

		mGameService = new GameService(this, null);
		mGameService.checkLicensing();
	}

	/**
	 * Shows the splash drawable named "splash_" + type, where the resources have one.
	 */
	public void setTypeSplash(final String type) {
		// An id of 0 means the resources have no drawable with that name, and the current splash
		// image stays. The lookup runs on the caller's thread, and only the image change is posted
		// to the UI thread.
		final int id = Game.getGameResource().getResourceId("drawable", "splash_" + type);
		if (id != 0) {
			runOnUiThread(new Runnable() { public void run() {
				mSplash.setImageResource(id);
			}});
		}
	}

	public void splashActivate(boolean isActive) {
		show(mSplash, isActive);
	}

	public void longOperation(boolean enable) {
		show(mWaiting, enable);
	}

	/**
	 * runOnUiThread runs the change at once on the UI thread and posts it from any other thread,
	 * so splashActivate and longOperation can be called from any thread. GONE also takes the view
	 * out of layout.
	 */
	private void show(final View view, final boolean visible) {
		runOnUiThread(new Runnable() { public void run() {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameService.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		mGameService.onResume();
	}

	@Override
	protected void onPause() {
		mGameService.onPause();
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mGameService.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mGameService.onRestart();
	}

	@Override
	protected void onDestroy() {
		mGameService.onDestroy();
		// Only this instance clears the field, so a newer activity created before this one is
		// destroyed stays reachable.
		if (mInstance == this)
			mInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent from here on.
		setIntent(intent);
		mGameService.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mGameService.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mGameService.onTrimMemory(level);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGameService.onTouch(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key that GameService does not consume falls through to Activity's default key
		// handling.
		return mGameService.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
