/*
 * Lets native code listen for log changes and read log contents from com.zalvovan.log.CommonLog.
 * Each CommonLog call is made on the UI thread. Each answer is sent back to native on the
 * rendering thread through one of the two native methods.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSCommonLog
{
	/**
	 * 로그 변경에 따른 콜백함수
	 * 	public static native void nativeCommonLogEventListener
	 */
	public static void JcommonLogSetEventListener() {
		// The registered listener forwards only a signal with no data, so native reads the log
		// itself through JcommonLogGetElements.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.log.CommonLog.setCommonLogEventListener(new com.zalvovan.log.CommonLog.CommonLogEventListener() {
					@Override
					public void onUpdated() {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								nativeCommonLogEventListener();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 로그 정보를 가져온다.
	 * 	public static native void nativeCommonLogElementListener
	 */
	public static void JcommonLogGetElements() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.log.CommonLog.getElements(new com.zalvovan.log.CommonLog.ElementListener() {
					@Override
					public void onGetElements(final String log) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								// A null log is sent as an empty string with length 0, so native
								// always gets a non-null string.
								String tempLog = log;
								if(tempLog == null) {
									tempLog = "";
								}
								nativeCommonLogElementListener(tempLog, tempLog.length());
							}
						});
					}
				});
			}
		});
	}

	public static native void nativeCommonLogElementListener(String log, int length);
	public static native void nativeCommonLogEventListener();
}
