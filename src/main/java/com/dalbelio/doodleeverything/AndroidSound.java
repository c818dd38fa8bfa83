package com.dalbelio.doodleeverything;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The game's sound: its sound pool and the audio focus it holds. Both are given up while the game
 * is paused and taken back when it resumes.
 */
public class AndroidSound implements AudioManager.OnAudioFocusChangeListener {
	private final SoundPool mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	private final AudioManager mAudioManager;

	public AndroidSound(GameService service) {
		mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	public void onPause() {
		mSoundPool.autoPause();
		mAudioManager.abandonAudioFocus(this);
	}

	public void onResume() {
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mSoundPool.autoResume();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			mSoundPool.autoPause();
		else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			mSoundPool.autoResume();
	}
}
