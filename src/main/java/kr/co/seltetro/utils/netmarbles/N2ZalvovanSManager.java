/*
 * Gives the host Activity a single object to call. init stores the Activity and GLSurfaceView in
 * N2ZalvovanSCommon. The lifecycle, activity-result and permission callbacks are forwarded to the
 * Session held there once checkSession passes. The listener setters write straight into public
 * static fields of the N2ZalvovanS bridge classes, and the bridges read those fields when results
 * arrive, so a setter affects every later result. Two getters read the player ID and the game code
 * directly from the library.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.zalvovan.Facebook;
import com.zalvovan.Kakao;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Session;

/**
 * Forwards Activity lifecycle events and listener setters to the Zalvovan session and helper
 * classes.
 */
public class N2ZalvovanSManager {
	private static N2ZalvovanSManager mInstance;

	/**
	 * Creation happens under the class lock, so concurrent first calls make one instance; after
	 * that, each call returns the stored field.
	 */
	public static N2ZalvovanSManager getInstance() {
		synchronized (N2ZalvovanSManager.class) {
			if (mInstance == null) {
				mInstance = new N2ZalvovanSManager();
			}
		}
		return mInstance;
	}

	/**
	 * The constructor stores itself as the singleton, so a subclass constructed directly becomes
	 * the instance that getInstance returns.
	 */
	protected N2ZalvovanSManager() {
		mInstance = this;
	}

	/**
	 * Unlike the other forwarding methods, this does not call checkSession, so it can run before
	 * any session exists.
	 */
	public void init(Activity currentActivity, GLSurfaceView glSurfaceView) {
		N2ZalvovanSCommon.getInstance().setActivity(currentActivity);
		N2ZalvovanSCommon.getInstance().setGLSurfaceView(glSurfaceView);
	}

	/***********************************************
	 * Activity-related methods
	 ***********************************************/
	public void setActivity(Activity activity) {
		// When checkSession fails, neither the session nor N2ZalvovanSCommon is updated, so both
		// keep the previous Activity.
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().setActivity(activity);
		N2ZalvovanSCommon.getInstance().setActivity(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google Plus and Facebook handlers always see the result, in that order; only
		// forwarding to the session depends on checkSession.
		N2CustomGooglePlus.getInstance().onActivityResult(requestCode, resultCode, data);
		N2ZalvovanSFacebook.onActivityResult(requestCode, resultCode, data);

		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		// Like the other lifecycle methods, this does nothing at all when checkSession returns
		// false.
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onResume();
	}

	public void onPause() {
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onPause();
	}

	public void onStop() {
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onStop();
	}

	public void onDestroy() {
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onConfigurationChanged(newConfig);
	}

	/**
	 *
	 * @param requestCode RequestCode
	 * @param permissions Permission
	 * @param grantResults Results list
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (!N2ZalvovanSCommon.getInstance().checkSession()) return;
		N2ZalvovanSCommon.getInstance().getSession().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/***********************************************
	 * Listener setter methods
	 ***********************************************/

	public void setChannelSignInListener(Session.ChannelSignInListener listener) {
		// Each setter stores the listener as given, null included, and replaces the bridge's
		// default handler for all later results.
		N2ZalvovanSSession.mChannelSignInListener = listener;
	}

	public void setSignInListener(Session.SignInListener listener) {
		N2ZalvovanSSession.mSignInListener = listener;
	}

	public void setConnectToChannelListener(Session.ConnectToChannelListener listener) {
		N2ZalvovanSSession.mConnectToChannelListener = listener;
	}

	public void setDisconnectFromChannelListener(Session.DisconnectFromChannelListener listener) {
		N2ZalvovanSSession.mDisconnectFromChannelListener = listener;
	}

	public void setIssueOTPListener(Session.IssueOTPListener listener) {
		N2ZalvovanSSession.mIssueOTPListener = listener;
	}

	public void setRequestOTPInfoListener(Session.RequestOTPInfoListener listener) {
		N2ZalvovanSSession.mRequestOTPInfoListener = listener;
	}

	public void setCopyPlayerIDWithOTPListener(Session.CopyPlayerIDWithOTPListener listener) {
		N2ZalvovanSSession.mCopyPlayerIDWithOTPListener = listener;
	}

	public void setUnregisterListener(Kakao.UnregisterListener listener) {
		N2ZalvovanSKakao.mKakaoUnregisterListener = listener;
	}

	public void setFacebookPostStatusUpdateListener(Facebook.PostStatusUpdateListener listener) {
		N2ZalvovanSFacebook.mFacebookPostStatusUpdateListener = listener;
	}

	public void setZalvovanPCAuthenticateListener(ZalvovanPC.AuthenticateListener listener) {
		N2ZalvovanSPC.mZalvovanPCAuthenticateListener = listener;
	}

	/***********************************************
	 * Zalvovan session-related public methods
	 ***********************************************/

	public String getUserKeyNermarbleS() {
		// This reads Session.getInstance directly instead of going through N2ZalvovanSCommon or
		// checkSession, and returns null when no session exists yet.
		Session session = Session.getInstance();
		if (session == null) return null;
		return session.getPlayerID();
	}

	public String getServiceCodeNermarbleS() {
		// The name is fully qualified because the android.content.res.Configuration import already
		// occupies the short name.
		return com.zalvovan.Configuration.getGameCode();
	}
}
