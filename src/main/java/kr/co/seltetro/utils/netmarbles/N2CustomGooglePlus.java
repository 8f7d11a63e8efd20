/*
 * Connects native code to a Google Play services client and reports each connection outcome back
 * through nativeCustomGooglePlusConnect. The static Jn2 entry points move each request onto the UI
 * thread through N2ZalvovanSCommon before calling the singleton. Three flags drive the flow.
 * mSignInClicked blocks repeated connect calls. mAutoStartSignInFlow lets the first failure start
 * a resolution without an explicit connect. mResolvingConnectionFailure mutes failure callbacks
 * while a resolution activity is open. onActivityResult with RC_SIGN_IN closes that resolution,
 * clearing the flags and either reconnecting or reporting the activity's result code to native.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class N2CustomGooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Request code handed to startResolutionForResult, so onActivityResult can tell the sign-in
	 * result apart from other activity results.
	 */
	private final int	RC_SIGN_IN						= 9001;
	/**
	 * Request code onActivityResult matches to decide whether a reconnect result should drop the
	 * connection.
	 */
	private final int	LEADERBOARD						= 9002;

	/**
	 * May be null, so every method here that uses it checks it first; getGoogleApiClient can
	 * return null.
	 */
	private GoogleApiClient			mGoogleApiClient			= null;
	private boolean					mResolvingConnectionFailure	= false;
	private boolean					mAutoStartSignInFlow		= true;
	/**
	 * Set while a connect is in flight so connect() ignores further calls. onConnected,
	 * disconnect, onConnectionFailed and a sign-in result clear it.
	 */
	private boolean					mSignInClicked				= false;

	private static N2CustomGooglePlus	mInstance					= null;

	private N2CustomGooglePlus() {
	}

	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls still share one
	 * object.
	 */
	public static N2CustomGooglePlus getInstance() {
		synchronized (N2CustomGooglePlus.class) {
			if(null == mInstance) {
				mInstance = new N2CustomGooglePlus();
			}
		}
		return mInstance;
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	public void connect() {
		if(null == mGoogleApiClient) {
			return;
		}

		if(mSignInClicked) {
			return;
		}

		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		if(null == mGoogleApiClient) {
			return;
		}

		mSignInClicked = false;
		mGoogleApiClient.disconnect();
	}

	/**
	 * Clearing both flags here lets a later failure start a fresh resolution. Without this,
	 * onConnectionFailed would keep returning early.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(RC_SIGN_IN == requestCode) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if(Activity.RESULT_OK == resultCode) {
				if(null != mGoogleApiClient) {
					mGoogleApiClient.connect();
				}
			}
			else {
				// A cancelled or failed resolution goes to native as (false, resultCode), the
				// activity result code rather than a ConnectionResult error code.
				nativeCustomGooglePlusConnect(false, resultCode);
			}
		}
		else if(LEADERBOARD == requestCode) {
			// The reconnect code comes from N2ZalvovanSCommon and can be changed at runtime; a
			// matching result drops the current connection.
			if(resultCode == N2ZalvovanSCommon.getInstance().getGoogleResultReconnect()) {
				if(null != mGoogleApiClient) {
					if(mGoogleApiClient.isConnected()) {
						mGoogleApiClient.disconnect();
					}
				}
			}
		}
	}

	public void initGoogleApiClient() {
	}

	/**
	 * Returns true only when a resolution activity was launched. If sending the intent fails and a
	 * client exists, a new connect is started but false is still returned.
	 */
	public boolean resolveConnectionFailure(ConnectionResult result) {
		Activity activity = N2ZalvovanSCommon.getInstance().getActivity();
		if(null == activity) {
			return false;
		}

		if(result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, RC_SIGN_IN);
				return true;
			}
			catch(IntentSender.SendIntentException e) {
				if(null != mGoogleApiClient) {
					mSignInClicked = true;
					mGoogleApiClient.connect();
					return false;
				}
				mSignInClicked = false;
			}
		}

		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution activity is open, further failures are ignored until onActivityResult
		// clears this flag.
		if(mResolvingConnectionFailure) {
			return;
		}

		// Only an explicit connect or the first automatic failure starts a resolution. For
		// example, once the auto flow has been used, a failure with no pending connect() is
		// dropped without a native callback.
		if(mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			if(!resolveConnectionFailure(result)) {
				mResolvingConnectionFailure = false;
				nativeCustomGooglePlusConnect(false, result.getErrorCode());
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInClicked = false;
		// Success always reaches native as (true, 0).
		nativeCustomGooglePlusConnect(true, 0);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if(null == mGoogleApiClient) {
			return;
		}
		// Marking a connect as pending makes a native connect request that arrives during the
		// reconnect a no-op.
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	public void showLeaderBoard(String leaderboardId) {
	}

	public void submitScore(String leaderboardId, int score) {
	}

	public static native void nativeCustomGooglePlusConnect(boolean result, int resultCode);

	/**
	 * Each static entry point posts its work to the UI thread, or runs it directly if
	 * N2ZalvovanSCommon has no Activity yet.
	 */
	public static void Jn2CustomGooglePlusInitGoogleApiClient() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().initGoogleApiClient();
			}
		});
	}

	public static void Jn2CustomGooglePlusConnect() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().connect();
			}
		});
	}

	public static void Jn2CustomGooglePlusDisconnect() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().disconnect();
			}
		});
	}

	public static void Jn2CustomGooglePlusShowLeaderBoard(final String leaderboardId) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().showLeaderBoard(leaderboardId);
			}
		});
	}

	public static void Jn2CustomGooglePlusSubmitScore(final String leaderboardId, final int score) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2CustomGooglePlus.getInstance().submitScore(leaderboardId, score);
			}
		});
	}
}
