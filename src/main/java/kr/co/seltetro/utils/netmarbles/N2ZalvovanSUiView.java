/*
 * Bridges native game code to SDK screens on Android. The display methods post their work to the
 * UI thread through N2ZalvovanSCommon, build a content object for the requested screen, show it,
 * and pass the screen's lifecycle events back through the matching native method as an int status.
 * The coupon, notice, customer support and self-certification screens turn the SDK state into the
 * Status codes 0 to 3. The promotion screen also passes the caller's location. The two cookie
 * methods write to or clear the WebView cookie store on the UI thread, and only do so when an
 * activity is available.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.CommonWebView;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.uiview.contents.Promotion;
import com.zalvovan.uiview.contents.SelfCertification;
import com.zalvovan.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * zalvovan uiViewJNI
 */

public class N2ZalvovanSUiView {
    /**
     * These are the integer codes sent to the native callbacks: 0 opened, 1 closed, 2 failed, 3
     * rewarded. Native code receives getValue(), so changing a number here changes what native
     * code sees.
     */
    private enum Status {
        OPENED (0),
        CLOSED (1),
        FAILED (2),
        REWARDED (3);

        private final int mValue;

        Status(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Shows the coupon screen and reports each state change to nativeUiViewCoupon. A state other
     * than the four tested ones produces no callback.
     */
    public static void JdisplayCouponView() {
        // Work goes through N2ZalvovanSCommon.runOnUiThread so the SDK view is created on the UI
        // thread and not on the calling thread.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView.contents(new Coupon()).listener(new OnWebViewEventListener() {
                    @Override
                    public void onEvent(WebViewState state, WebViewResult result) {
                        // The state is matched by comparison and translated to Status instead of
                        // forwarding the SDK value. Native code therefore gets the fixed codes 0
                        // to 3 whatever numbers the SDK enum uses.
                        if (state == WebViewState.OPENED) {//열림
                            nativeUiViewCoupon(Status.OPENED.getValue());
                        } else if (state == WebViewState.CLOSED) {//닫힘
                            nativeUiViewCoupon(Status.CLOSED.getValue());
                        } else if (state == WebViewState.FAILED) {//실패
                            nativeUiViewCoupon(Status.FAILED.getValue());
                        } else if (state == WebViewState.REWARDED) {
                            nativeUiViewCoupon(Status.REWARDED.getValue());
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Location 1 selects the intro notice and 2 the in-game notice. Any other value shows nothing
     * and sends no status.
     */
    public static void JdisplayNoticeView(final int location) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Notice notice = null;
                switch(location){
                    case 1: {
                        notice = new Notice.Intro();
                        break;
                    }
                    case 2: {
                        notice = new Notice.InGame();
                        break;
                    }
                    default: {

                        break;
                    }
                }
                // For example, location 0 leaves notice null and ends here, so native code
                // receives no callback at all for that request.
                if (notice == null) return;

                WebView.contents(notice).
                        listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (state == WebViewState.OPENED) {//열림
                                    nativeUiViewNotice(Status.OPENED.getValue());
                                } else if (state == WebViewState.CLOSED) {//닫힘
                                    nativeUiViewNotice(Status.CLOSED.getValue());
                                } else if (state == WebViewState.FAILED) {//실패
                                    nativeUiViewNotice(Status.FAILED.getValue());
                                } else if (state == WebViewState.REWARDED) {
                                    nativeUiViewNotice(Status.REWARDED.getValue());
                                }
                            }
                        }).
                        show();
            }
        });
    }

    /**
     * Opens a generic web view on url. Its listener reads the result code and switches on the
     * state, and no native callback is made for this screen.
     */
    public static void JdisplayWebView(final String url) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView.contents(new CommonWebView(url))
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (result.getResultCode() == 0) {

                                }

                                switch (state) {
                                    case REWARDED:
                                        break;
                                    case OPENED:
                                        break;
                                    case CLOSED:
                                        break;
                                    case FAILED:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Public-field holder for promotion display options. strokeColor and useImmersiveSticky are
     * Strings, and the other options are booleans.
     */
    public static class N2PromotionConfigurationValue{
        public boolean useDim;
        public boolean useTitleBar;
        public boolean useProgressBar;
        public String strokeColor;
        public boolean useFloatingBackButton;
        public boolean useRotation;
        public String useImmersiveSticky;
        public boolean useNotShowToday;
        public boolean useControllerBar;
    }

    /**
     * Locations 1, 2 and 3 pick the main, event and etc presets. Any other value, including 0 or a
     * negative number, goes straight to the Promotion(int) constructor, so unlike notices every
     * location leads to a screen.
     */
    public static void JdisplayPromotionView(final int location) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Promotion promotion = null;
                switch(location){
                    case 1: {
                        promotion = new Promotion.Main();
                        break;
                    }
                    case 2: {
                        promotion = new Promotion.Event();
                        break;
                    }
                    case 3: {
                        promotion = new Promotion.Etc();
                        break;
                    }
                    default:{
                        promotion = new Promotion(location);
                    }break;
                }

                WebView.contents(promotion)
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (result.getResultCode() == 0) {

                                }

                                // Forwards the SDK's own state value rather than a Status code,
                                // together with the location that was requested.
                                nativeUiViewPromotion(state.getValue(), location);
                            }
                        }).show();


                // A second display keyed by the same location. Its four callbacks map one to one
                // onto Status codes: for example, onClosed with location 2 calls
                // nativeUiViewPromotion(1, 2).
                UIView.show(location, new UIView.UIViewListener() {
                    @Override
                    public void onRewarded() {
                        nativeUiViewPromotion(Status.REWARDED.getValue(), location);
                    }

                    @Override
                    public void onOpened() {
                        nativeUiViewPromotion(Status.OPENED.getValue(), location);
                    }

                    @Override
                    public void onFailed() {
                        nativeUiViewPromotion(Status.FAILED.getValue(), location);
                    }

                    @Override
                    public void onClosed() {
                        nativeUiViewPromotion(Status.CLOSED.getValue(), location);
                    }
                });
            }
        });
    }

    /**
     * Type 0 to 4 select home, FAQ, one-to-one inquiry, guide and inquiry history. The switch has
     * no default, so any other type leaves support null and the method returns without showing a
     * screen or calling native code.
     */
    public static void JdisplayCustomerSupportView(final int type) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomerSupport support = null;

                switch (type) {
                    case 0: {
                        support = new CustomerSupport.Home();     //home
                        break;
                    }
                    case 1: {
                        support = new CustomerSupport.Faq();              //faq
                        break;
                    }
                    case 2: {
                        support = new CustomerSupport.Inquiry();        //1:1 문의
                        break;
                    }
                    case 3: {
                        support = new CustomerSupport.Guide();              //가이드
                        break;
                    }
                    case 4: {
                        support = new CustomerSupport.InquiryHistory();       //문의 내역
                        break;
                    }
                }
                if (support == null) return;

                WebView.contents(support).
                        listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (state == WebViewState.OPENED) {//열림
                                    nativeUiViewCustomerSupport(Status.OPENED.getValue());
                                } else if (state == WebViewState.CLOSED) {//닫힘
                                    nativeUiViewCustomerSupport(Status.CLOSED.getValue());
                                } else if (state == WebViewState.FAILED) {//실패
                                    nativeUiViewCustomerSupport(Status.FAILED.getValue());
                                } else if (state == WebViewState.REWARDED) {
                                    nativeUiViewCustomerSupport(Status.REWARDED.getValue());
                                }
                            }
                        }).
                        show();
            }
        });
    }

    public static void JdisplayCafeView(final String articleUrl) {
    }

    /**
     * Shows the terms-of-service screen. TermsOfService.show runs inside a Runnable that is itself
     * posted from a Runnable on the UI thread. onOpened only logs. Every close reports status 1
     * whether or not the terms were agreed, and failures report 2 or 3 or nothing, depending on
     * the error code.
     */
    public static void JdisplayTermsOfServiceView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TermsOfService.show(new TermsListener() {
                            @Override
                            public void onOpened() {
                                /**
                                 * Toast 사용은 피하세요!
                                 */
                                android.util.Log.d("TermsOfService", "onOpened : ");
                            }

                            @Override
                            public void onClosed(final int isTermsAgreed, final String jsonOfPushSetAgreement, final Map<String, Boolean> mapOfPushSetAgreement) {
                                /**
                                 * Toast 사용은 피하세요!
                                 */
                                android.util.Log.d("TermsOfService", "onClosed : " + isTermsAgreed);

                                // Only isTermsAgreed equal to 0 reads the push agreement map. The
                                // value stored under game_news_and_offers_ko is passed as both
                                // push-allow arguments. A null map or a missing key skips
                                // setInitialPushAllow.
                                if (isTermsAgreed == 0) {
                                    if (mapOfPushSetAgreement != null) {
                                        // 게임소식 및 혜택정보 수신 동의 값을 푸시 허용 초기값으로 설정
                                        Boolean pushAllow = mapOfPushSetAgreement.get("game_news_and_offers_ko");
                                        if (pushAllow != null) {
                                            TermsOfService.setInitialPushAllow(pushAllow, pushAllow, null);
                                        }
                                    }
                                }
                                /**
                                 * Toast 사용은 피하세요!
                                 */
                                android.util.Log.d("TermsOfService", "1onClosed : " + isTermsAgreed);
                                android.util.Log.d("TermsOfService", "2onClosed : " + isTermsAgreed);
                                // Sent after the push setup, so by the time native code sees
                                // status 1 any initial push-allow value has already been applied.
                                nativeUiViewTermsOfService(1);
                            }

                            @Override
                            public void onFailed(final int errorCode, final String message, final Object errorData) {
                                /**
                                 * Toast 사용은 피하세요!
                                 */
                                android.util.Log.d("TermsOfService", "onFailed : " + errorCode);

                                // Failures are routed as follows: error codes -9 and -8 make no
                                // native call, -1 sends 3, and any other code sends 2. For
                                // example, -5 sends 2.
                                if (errorCode == -9 || errorCode == -8) {
                                    // -9, -8 은 네이티브로 전달하지 않음
                                } else {
                                    if (errorCode != -1) {
                                        nativeUiViewTermsOfService(2);
                                    } else {
                                        nativeUiViewTermsOfService(3);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the self-certification screen and reports state changes to
     * nativeUiViewSelfCertification with the same Status mapping as the coupon screen.
     */
    public static void JdisplaySelfCertificationView() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView.contents(new SelfCertification()).
                        listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (state == WebViewState.OPENED) {//열림
                                    nativeUiViewSelfCertification(Status.OPENED.getValue());
                                } else if (state == WebViewState.CLOSED) {//닫힘
                                    nativeUiViewSelfCertification(Status.CLOSED.getValue());
                                } else if (state == WebViewState.FAILED) {//실패
                                    nativeUiViewSelfCertification(Status.FAILED.getValue());
                                } else if (state == WebViewState.REWARDED) {
                                    nativeUiViewSelfCertification(Status.REWARDED.getValue());
                                }
                            }
                        }).
                        show();
            }
        });
    }

    /**
     * Writes cookieName=cookieVal and an NS_Lang cookie holding the default locale for the given
     * domain and path. If no activity is available, nothing is written and nothing is reported.
     */
    public static void JsetCookie(final String domain, final String path, final String cookieName, final String cookieVal) {//웹뷰에 원하는 쿠키값을 설정하는 함수
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session.getInstance();
                Map<String, String> cookies = new HashMap<String, String>();//쿠키는 Map형식으로 저장된다.
                // The caller's cookie goes into the map first. If cookieName is NS_Lang, the later
                // locale entry replaces the caller's value.
                cookies.put(cookieName, cookieVal);
                if(N2ZalvovanSCommon.getInstance().checkActivity()) {
                    Context applicationContext = N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();
                    try {
                        CookieHelper.start(applicationContext);

                        // Locale.getDefault().toString() produces forms such as en_US or ko_KR.
                        cookies.put("NS_Lang", Locale.getDefault().toString());//쿠키에 언어를 설정해준다.
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);//쿠키매니저 사용으로 쿠키설정가능하게 설정
                        Set<String> cookiesSet = cookies.keySet();
                        for (String key : cookiesSet) {
                            String value = cookies.get(key);
                            // Null or empty values become an empty string, so the cookie is still
                            // written as key= with no value. This also keeps URLEncoder.encode
                            // from receiving null.
                            if (TextUtils.isEmpty(value)) value = "";
                            String cookieString = null;
                            try {
                                // Example: key sid, value a b, path /, domain host gives sid=a+b;
                                // path=/; domain=host; sessionOnly=TRUE;. URLEncoder encodes the
                                // space as +.
                                cookieString = String.format("%s=%s; path=%s; domain=%s; sessionOnly=TRUE;",
                                        key, URLEncoder.encode(value, "UTF-8"), path, domain);
                                cookieManager.setCookie(domain, cookieString);//쿠키 설정
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Flushes the written cookies through CookieSyncManager. Any exception
                        // thrown here or earlier in the block, including from CookieHelper.start,
                        // is swallowed by the outer catch.
                        CookieSyncManager.getInstance().sync();
                    } catch (Exception e) {
                        //set cookie fail
                    }
                }
            }
        });

    }

    /**
     * Removes all WebView cookies on the UI thread when an activity is available, choosing the
     * cookie API by SDK level.
     */
    public static void JclearCookie()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(N2ZalvovanSCommon.getInstance().checkActivity()) {
                    Context applicationContext = N2ZalvovanSCommon.getInstance().getActivity().getApplicationContext();

                    // Below Lollipop, the synchronous removeAllCookie and removeSessionCookie run
                    // inside a CookieSyncManager start, stop and sync cycle. From API 21,
                    // removeAllCookies is asynchronous, its callback only logs whether any cookie
                    // was removed, and flush persists the store.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // API 1+
                        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(applicationContext);
                        cookieSyncMngr.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cookieSyncMngr.stopSync();
                        cookieSyncMngr.sync();
                    } else {
                        // API 21+
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                android.util.Log.d("onReceiveValue", value.toString());
                            }
                        });
                        cookieManager.flush();
                    }
                }
            }
        });
    }

    /**
     * Native entry points. The ones called in this file receive a status code from this file: a
     * Status value, the SDK state value for promotions, or 1 to 3 for terms of service.
     * nativeUiViewPromotion also receives the requested location.
     */
    public static native void nativeUiViewCoupon(int status);
    public static native void nativeUiViewNotice(int status);
    public static native void nativeUiViewPromotion(int status, int location);
    public static native void nativeUiViewCustomerSupport(int status);
    public static native void nativeUiViewCafe(int status);
    public static native void nativeUiViewTermsOfService(int status);
    public static native void nativeUiViewQuickMenu(int status);
    public static native void nativeUiViewFreeCharge(int status);
    public static native void nativeUiViewSelfCertification(int status);
}
