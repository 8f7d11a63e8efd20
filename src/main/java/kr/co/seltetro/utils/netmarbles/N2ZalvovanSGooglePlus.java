/*
 * Declares holder classes that each wrap one com.zalvovan.Result, plus native callbacks for
 * profile and friend-list results. Those callbacks carry a success flag and a string with its
 * length. Its static entry points schedule their work through N2ZalvovanSCommon.runOnUiThread.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSGooglePlus
{
	public static class N2GooglePlusRequestMyProfile
	{
		public com.zalvovan.Result result;
	}

	public static class N2GooglePlusRequestFriends
	{
		public com.zalvovan.Result result;
	}

	public static void JgetGooglePlusMyInfo() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void JgetGooglePlusFriendList() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void JgooglePlusShowLeaderBoard(int leaderboard) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void JsetAddPlusScope(boolean isStartActivity) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * The profile string is passed with its length, following the same convention as the
	 * configuration callbacks.
	 */
	public static native void nativeGooglePlusMyInfo(boolean result, String profile, int length);
	public static native void nativeGooglePlusFriendList(boolean result, String profile, int length);
}
