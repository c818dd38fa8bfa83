package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view. Its GL thread is the common thread that OFAndroidApp queues engine calls
 * on, and its renderer drives the engine's surface and frames.
 */
public class OFAndroidView extends GLSurfaceView {
	public OFAndroidView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				OFAndroidApp.surfaceCreated_onCommonThread(false);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				OFAndroidApp.surfaceChanged_onCommonThread(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				OFAndroidApp.render_onCommonThread();
			}
		});
	}
}
