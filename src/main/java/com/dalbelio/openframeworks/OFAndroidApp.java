/*
 * Bridges Java callers to the native engine, giving each private native entry point a public
 * wrapper suffixed _onCommonThread. Most wrappers put the native call in a Runnable and pass it to
 * invokeOnCommonThread. That method queues it on the GL view of the current GameActivity when both
 * exist, and otherwise runs it at once on the caller's thread. The surface, render and destroy
 * wrappers skip this routing and call native code directly on whatever thread calls them.
 */
package com.dalbelio.openframeworks;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameActivity;

public class OFAndroidApp
{
	private static final String TAG = "OFAndroidApp";

	/**
	 * Sends the message through the shared Utils logger under this class's tag.
	 */
	private static final void Log(String message)
	{
		Utils.Log(TAG, message);
	}

	private static native void surfaceCreated(boolean error);

	private static native void init(Object activity, String docPath);

	private static native void resume(boolean toServices);

	private static native void pause();

	private static native void surfaceChanged(int w, int h);

	public static native void render();

	private static native void destroy();

	private static native void touchDown(int id, float x, float y);

	private static native void touchUp(int id, float x, float y);

	private static native void touchMoved(int id, float x, float y);

	private static native boolean backPressed();

	private static native void playerCompleted(long player);

	/**
	 * A queued runnable runs later on the view's thread, so the caller returns before the native
	 * call happens; with no activity or no view the call runs synchronously instead.
	 */
	public static void invokeOnCommonThread(Runnable runnable)
	{
		// Set only when the runnable was handed to the GL view, so it is never both queued and run
		// here.
		boolean queueOnGlThread = false;

		GameActivity gameActivity = GameActivity.getInstance();
		if (gameActivity != null)
		{
			OFAndroidView glView = gameActivity.getGLView();
			if (glView != null)
			{
				glView.queueEvent(runnable);
				queueOnGlThread = true;
			}
		}

		if (!queueOnGlThread)
		{
			runnable.run();
		}
	}

	public static void touchDown_onCommonThread(final int id, final float x, final float y)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				touchDown(id, x, y);
			}
		});
	}

	public static void touchMoved_onCommonThread(final int id, final float x, final float y)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				touchMoved(id, x, y);
			}
		});
	}

	public static void touchUp_onCommonThread(final int id, final float x, final float y)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				touchUp(id, x, y);
			}
		});
	}

	public static void backPressed_onCommonThread()
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				// The boolean returned by the native side is dropped, so callers cannot learn
				// whether the press was handled.
				backPressed();
			}
		});
	}

	public static void pause_onCommonThread()
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				pause();
			}
		});
	}

	public static void resume_onCommonThread(final boolean toServices)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				resume(toServices);
			}
		});
	}

	public static void playerCompleted_onCommonThread(final long player)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				OFAndroidApp.playerCompleted(player);
			}
		});
	}

	/**
	 * Not queued: the native call runs on the caller's thread, unlike the touch and lifecycle
	 * wrappers.
	 */
	public static void surfaceChanged_onCommonThread(final int w, final int h)
	{
		surfaceChanged(w, h);
	}

	public static void surfaceCreated_onCommonThread(final boolean error)
	{
		surfaceCreated(error);
	}

	/**
	 * Also routed through the queue, so when a view already exists init runs after any events
	 * queued on it earlier.
	 */
	public static void init_onCommonThread(final Object activity, final String docPath)
	{
		invokeOnCommonThread(new Runnable()
		{
			public void run()
			{
				init(activity, docPath);
			}
		});
	}

	public static void destroy_onCommonThread()
	{
		destroy();
	}

	public static void render_onCommonThread()
	{
		render();
	}
}
