/*
 * Exposes com.zalvovan.Configuration settings to native code through static methods. The setters
 * post the call to the UI thread and return at once. The getters read the value on the UI thread,
 * then hand it to the rendering thread, which calls the matching native method. String getters
 * pass the value with its length and skip the callback entirely when the value is null, so native
 * hears nothing in that case. The int and boolean getters always call back.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSConfiguration
{
	public static void JsetGameCode(final String globalGameCode) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setGameCode(globalGameCode);
			}
		});
	}

	public static void JsetGMC2Url(final String url) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setGMC2Url(url);
			}
		});
	}

	/**
	 * The value is forwarded unchecked, so zero or negative seconds reach Configuration as given.
	 */
	public static void JsetHttpTimeOutSec(final int sec) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setHttpTimeOutSec(sec);
			}
		});
	}

	public static void JsetMarket(final String market) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setMarket(market);
			}
		});
	}

	public static void JsetUseLog(final boolean useLog) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setUseLog(useLog);
			}
		});
	}

	public static void JsetZone(final String zone) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setZone(zone);
			}
		});
	}

	/**
	 * Converts locale codes to the lowercase, hyphenated form before resolving them to a Language.
	 * For example, "zh_TW" becomes "zh-tw". Any string not listed, including one already
	 * hyphenated, passes through unchanged.
	 */
	public static void JsetLanguage(final String language) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String strlanguage = language;

				// A null language throws NullPointerException here, inside the posted Runnable
				// rather than in the caller.
				if(strlanguage.equals("ko_KR")) {
					strlanguage = "ko-kr";
				}
				else if(strlanguage.equals("ja_JP")) {
					strlanguage = "ja-jp";
				}
				else if(strlanguage.equals("en")) {
					// The bare "en" gains a region and becomes "en-us", unlike the other entries,
					// which only change case and separator.
					strlanguage = "en-us";
				}
				else if(strlanguage.equals("th_TH")) {
					strlanguage = "th-th";
				}
				else if(strlanguage.equals("zh_CN")) {
					strlanguage = "zh-cn";
				}
				else if(strlanguage.equals("zh_TW")) {
					strlanguage = "zh-tw";
				}
				else if(strlanguage.equals("tr_TR")) {
					strlanguage = "tr-tr";
				}
				else if(strlanguage.equals("ar_EG")) {
					strlanguage = "ar-eg";
				}
				else if(strlanguage.equals("fr_FR")) {
					strlanguage = "fr-fr";
				}
				else if(strlanguage.equals("it_IT")) {
					strlanguage = "it-it";
				}
				else if(strlanguage.equals("de_DE")) {
					strlanguage = "de-de";
				}
				else if(strlanguage.equals("es_ES")) {
					strlanguage = "es-es";
				}
				else if(strlanguage.equals("pt_PT")) {
					strlanguage = "pt-pt";
				}
				else if(strlanguage.equals("id_ID")) {
					strlanguage = "id-id";
				}
				else if(strlanguage.equals("ru_RU")) {
					strlanguage = "ru-ru";
				}

				com.zalvovan.Configuration.setLanguage(com.zalvovan.Configuration.Language.getLanguage(strlanguage));
			}
		});
	}

	public static void JsetCustomLanguage(final String language) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Configuration.setCustomLanguage(language);
			}
		});
	}

	public static void JgetSDKVersion() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The value is read on the UI thread and captured as final so the rendering-thread
				// Runnable can use it.
				final String ver = com.zalvovan.Configuration.getSDKVersion();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						// A null version skips the callback, so native is never called with a null
						// string.
						if(ver == null) return;

						nativeGetSDKVersion(ver, ver.length());
					}
				});
			}
		});
	}

	public static void JgetGameCode() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String code = com.zalvovan.Configuration.getGameCode();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(code == null) return;

						nativeGetGameCode(code, code.length());
					}
				});
			}
		});
	}

	public static void JgetGMC2Url() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String url = com.zalvovan.Configuration.getGMC2Url();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(url == null) return;

						nativeGetGMC2Url(url, url.length());
					}
				});
			}
		});
	}

	public static void JgetHttpTimeOutSec() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Primitives cannot be null, so this getter and JgetUseLog always call back.
				final int sec = com.zalvovan.Configuration.getHttpTimeOutSec();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeGetHttpTimeOutSec(sec);
					}
				});
			}
		});
	}

	public static void JgetMarket() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String market = com.zalvovan.Configuration.getMarket();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(market == null) return;

						nativeGetMarket(market, market.length());
					}
				});
			}
		});
	}

	public static void JgetUseLog() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final boolean useLog = com.zalvovan.Configuration.getUseLog();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeGetUseLog(useLog);
					}
				});
			}
		});
	}

	public static void JgetZone() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String zone = com.zalvovan.Configuration.getZone();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(zone == null) return;

						nativeGetZone(zone, zone.length());
					}
				});
			}
		});
	}

	public static void JgetLanguage() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sends the resolved Language's string value, not the custom language string that
				// JgetCustomLanguage reports.
				final String language = com.zalvovan.Configuration.getLanguage().getValue();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(language == null) return;

						nativeGetLanguage(language, language.length());
					}
				});
			}
		});
	}

	public static void JgetCustomLanguage() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String language = com.zalvovan.Configuration.getCustomLanguage();
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						if(language == null) return;

						nativeGetCustomLanguage(language, language.length());
					}
				});
			}
		});
	}

	public static void JsetVNGInitValue(String value) {
	}

	/**
	 * The length argument is String.length(), a count of UTF-16 units, not of bytes.
	 */
	public static native void nativeGetSDKVersion(String version, int length);
	public static native void nativeGetGameCode(String code, int length);
	public static native void nativeGetGMC2Url(String url, int length);
	public static native void nativeGetHttpTimeOutSec(int sec);
	public static native void nativeGetMarket(String market, int length);
	public static native void nativeGetUseLog(boolean useLog);
	public static native void nativeGetZone(String zone, int length);
	public static native void nativeGetLanguage(String language, int length);
	public static native void nativeGetCustomLanguage(String language, int length);
}
