package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays one sound file, an asset or a file on disk, and hands the engine's cppArg back to it when
 * the file has played to its end.
 */
public class Player implements MediaPlayer.OnCompletionListener {
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final long mCppArg;

	public Player(Activity activity, String path, long cppArg) throws IOException {
		mCppArg = cppArg;
		try {
			if (new File(path).isFile()) {
				mMediaPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor afd = activity.getAssets().openFd(path);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			mMediaPlayer.release();
			throw e;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		OFAndroidApp.playerCompleted_onCommonThread(mCppArg);
	}
}
