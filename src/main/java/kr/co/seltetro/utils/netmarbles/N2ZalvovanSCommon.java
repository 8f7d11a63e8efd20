/*
 * Holds process-wide state shared by the bridge classes: the Activity, the GLSurfaceView, the
 * com.zalvovan.Session and a few Google-related integers. runOnUiThread and runOnRenderingThread
 * pass a Runnable to the Activity or to the GLSurfaceView queue. When that target has not been
 * set, they run it at once on the calling thread instead.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class N2ZalvovanSCommon
{
	private Activity		mActivity				= null;
	private GLSurfaceView	mGLSurfaceView			= null;
	private com.zalvovan.Session	mSession				= null;

	/**
	 * Result code that N2CustomGooglePlus compares against leaderboard activity results. It is not
	 * final because setGoogleResultReconnect replaces it.
	 */
	private int	RESULT_RECONNECT_REQUIRED	= 0x2711;
	/**
	 * Both indices stay -1 until their setters run; this class only stores and returns them.
	 */
	private int		mGoogleLeaderboard		= -1;
	private int		mGoogleAchievements		= -1;

	private static N2ZalvovanSCommon mInstance = null;

	private N2ZalvovanSCommon() {
	}

	public static N2ZalvovanSCommon getInstance() {
		synchronized (N2ZalvovanSCommon.class) {
			if(null == mInstance) {
				mInstance = new N2ZalvovanSCommon();
			}
		}
		return mInstance;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		mGLSurfaceView = view;
	}

	public void setSession(com.zalvovan.Session session) {
		mSession = session;
	}

	public boolean checkActivity() {
		if(null == mActivity) {
			return false;
		}

		return true;
	}

	public boolean checkSession() {
		if(null == mSession) {
			return false;
		}

		return true;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public com.zalvovan.Session getSession() {
		return mSession;
	}

	/**
	 * A null Runnable is ignored. Otherwise queueEvent runs it later on the GL thread, not before
	 * this method returns.
	 */
	public void runOnRenderingThread(Runnable runnable) {
		if(null == runnable) {
			return;
		}

		if(null != mGLSurfaceView) {
			mGLSurfaceView.queueEvent(runnable);
		}
		else {
			runnable.run();
		}
	}

	/**
	 * Activity.runOnUiThread runs the Runnable at once when already on the UI thread and posts it
	 * otherwise.
	 */
	public void runOnUiThread(Runnable runnable) {
		if(null == runnable) {
			return;
		}

		if(null != mActivity) {
			mActivity.runOnUiThread(runnable);
		}
		else {
			runnable.run();
		}
	}

	public void setGoogleLeaderboard(int index) {
		mGoogleLeaderboard = index;
	}

	public int getGoogleLeaderboard() {
		return mGoogleLeaderboard;
	}

	public void setGoogleAchievements(int index) {
		mGoogleAchievements = index;
	}

	public int getGoogleAchievements() {
		return mGoogleAchievements;
	}

	public void setGoogleResultReconnect(int code) {
		RESULT_RECONNECT_REQUIRED = code;
	}

	public int getGoogleResultReconnect() {
		return RESULT_RECONNECT_REQUIRED;
	}
}
