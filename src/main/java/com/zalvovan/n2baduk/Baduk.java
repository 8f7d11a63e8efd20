/*
 * Hosts the Cocos2d-x game activity. onCreate loads and wires the GL surface, the input edit box,
 * the NMSS, payment and SDK managers and crash reporting, and the lifecycle methods then forward
 * their events to those managers. The static entry points work through the m_Baduk and actInstance
 * references that onCreate sets. They post work to the UI thread or the GL thread, and some report
 * results back through the native methods at the end. A global layout listener tracks the keyboard
 * height and sends it to native code as a fraction of the first recorded window height. Two
 * overlay layouts host WebViews chosen by id 0 or any other id.
 */
package com.zalvovan.n2baduk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalvovan.pushnotification.PushNotification;
import com.uqm.crashsight.crashreport.CrashReport;

import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.utils.EditText;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Baduk extends Cocos2dxActivity implements ComponentCallbacks2 {

    static {
        // Runs once, when the class is first initialized and before any onCreate, so every library
        // is loaded before any native method of this class can be called.
        System.loadLibrary("nmsssa");

        System.loadLibrary("f3render");
        System.loadLibrary("n2netmarbles");
        System.loadLibrary("game"); // 게임 SO
    }

    private Cocos2dxGLSurfaceView mGLView = null;

    private LinearLayout m_WebLayout;
    private LinearLayout m_WebLayout2;

    private WebView m_WebView;
    private WebView m_WebView2;

    /**
     * Holds the last keyboard height, in pixels, that the layout listener accepted. It only
     * changes to values above KEYBOARD_SIZE_MIN, so it keeps its last value after the keyboard
     * closes.
     */
    public static int softkeyboard_height = 0;

    /**
     * Holds the bottom of the visible frame from the first layout pass, used afterwards as the
     * full-window reference. Because the field is static, the value is kept when the activity is
     * recreated in the same process.
     */
    private static int m_OriWindowHeight = 0;

    public static final int GLOBAL_RUNPARAM = 20;
    /**
     * The listener ignores height differences at or below this many pixels.
     */
    public static final int KEYBOARD_SIZE_MIN = 100;

    private final Handler mHideNaviBarHandle = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Cocos2dxRenderer.gameScreenOrientation = 2;
        super.onCreate(savedInstanceState);
        //Splash 없앨때 이거 쓰세요
        Cocos2dxRenderer.setSplashReserveTime(0);
        // The static methods below dispatch through m_Baduk or actInstance, so any of them called
        // before this assignment dereferences null.
        m_Baduk = this;
        //keyboard 개선
        Cocos2dxGLSurfaceView.createF3KeyboardInstance(R.layout.custominput_layout, R.id.custom_input_edit_text, R.id.custom_input_confirm_button);

        F3PlatformUtil.initialize(getApplication(), this);

        // mFrameLayout and mGLSurfaceView are inherited from Cocos2dxActivity and are used only
        // after super.onCreate has run.
        setContentView(this.mFrameLayout);
        this.mGLView = this.mGLSurfaceView;

        Cocos2dxEditBox edit = mGLSurfaceView.getCocos2dxEditText();

        // A back press inside the edit box hides the native keyboard through Gateway on the UI
        // thread (see onBackPressListener).
        edit.setOnBackPressListener(this.onBackPressListener);

        edit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        mGLSurfaceView.setCocos2dxEditText(edit);

        // NMSS
        NMSSManager.getInstance().init(this, this.mGLView);
        // get the window from the context
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 꺼짐 방지

        //키보드 위치 개선
        initKeyboardHeightListener();

        // Gateway receives the same edit box that was configured just above.
        Gateway.onCreate(savedInstanceState, this, this.mGLView, edit);

        N2ZalvovanSManager.getInstance().init(this, this.mGLView);

        IAPManager iapmgr = IAPManager.getInstance();
        iapmgr.init(this, this.mGLView);
        iapmgr.onCreate(savedInstanceState);

        CrashReport.setServerUrl("https://android.crashsight.wetest.net/pb/async");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_CRASHSIGHT_APP_ID", false);

        actInstance = this;

        m_WebLayout = new LinearLayout(this);
        m_WebLayout2 = new LinearLayout(this);

        // Both full-size layouts are added on top of the game content and act as hosts for the
        // WebViews: the first holds id 0 and the second holds any other id.
        actInstance.addContentView(m_WebLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        actInstance.addContentView(m_WebLayout2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // Enable volume control for music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        N2ZalvovanSManager.getInstance().onDestroy();
        IAPManager.getInstance().onDestroy();
    }

    public void initKeyboardHeightListener() {
        // Called once from onCreate. The callback then runs on every layout pass of the frame, so
        // the code inside must be cheap and must cope with being called repeatedly.
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                int keyboardHeight = 0;
                mFrameLayout.getWindowVisibleDisplayFrame(visibleFrame);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    keyboardHeight = calculateScreenHeightForLollipop();
                else
                    keyboardHeight = mFrameLayout.getRootView().getHeight();

                // The first pass only records the reference height and reports 0. For example,
                // with a recorded bottom of 2000, a later frame of top 0 and bottom 1200 gives
                // 2000 - 1200 = 800.
                if (m_OriWindowHeight == 0) {
                    m_OriWindowHeight = visibleFrame.bottom;
                    keyboardHeight = 0;
                } else
                    keyboardHeight = m_OriWindowHeight - (visibleFrame.bottom - visibleFrame.top);

                // Only a height over 100 that differs from the stored value reaches native code,
                // so repeated passes with the same keyboard send nothing. Closing the keyboard
                // gives about 0, which is not reported.
                if (keyboardHeight > KEYBOARD_SIZE_MIN) {
                    if (softkeyboard_height != keyboardHeight) {
                        softkeyboard_height = keyboardHeight;
                        CalcKeyboardhight();
                    }
                }
            }
        });
    }

    /**
     * Returns the default display's height in pixels, read through Display.getSize.
     */
    public int calculateScreenHeightForLollipop() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point displaySize = new Point();

        display.getSize(displaySize);
        return displaySize.y;
    }

    /**
     * Sends the height as a fraction of the reference: 800 over 2000 passes 0.4. The divisor falls
     * back to 1 while no reference height has been recorded.
     */
    public void CalcKeyboardhight() {
        Log.d("Keyboard", "###softkeyboard_height: " + softkeyboard_height);
        runOnUiThread(new Runnable() {
            public void run() {
                float windowHeight = m_OriWindowHeight > 0 ? m_OriWindowHeight : 1;
                nativeKeyboardHight(softkeyboard_height / windowHeight);
            }
        });
    }

    void complain(String message) {
        Log.e("IAP LOG", "****  Error: " + message);
    }

    /**
     * Crash Sight
     *
     * @param user_id
     */
    public static void SetCrashSightUserID(String user_id) {
        CrashReport.setUserId(user_id);
    }

    /**
     * Kills the process right after requesting finish, so later lifecycle callbacks such as
     * onDestroy may not get to run.
     */
    public static void Terminate() {
        actInstance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Static wrapper around UrlLinkOpen; the WebView client also uses it for view_popup links.
     */
    public static void UrlLink(final String _strUrl) {
        m_Baduk.UrlLinkOpen(_strUrl);
    }

    public void UrlLinkOpen(final String _strUrl) {
        runOnUiThread(new Runnable() {
            public void run() {
                // startActivity throws ActivityNotFoundException if no app handles the URI, and
                // that exception is not caught here.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(_strUrl));
                m_Baduk.startActivity(intent);
            }
        });
    }

    public static void RunApp(final String _strAppPackage, final String _strParameter, final String _strMarketUrl) {
        m_Baduk.RunAppOpen(_strAppPackage, _strParameter, _strMarketUrl);
    }

    /**
     *
     * @param _strAppPackage : app package 이름
     * @param _strParameter : app scheme 주소
     * @param _strMarketUrl : 스토어 주소
     */
    public void RunAppOpen(final String _strAppPackage, final String _strParameter, final String _strMarketUrl) {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = null;
                PackageManager packageManager = m_Baduk.getPackageManager();

                // Returns null when the package is missing or has no launcher activity. If the app
                // is installed, its launch intent carries the scheme URI as data; otherwise a VIEW
                // intent opens the store URL.
                intent = packageManager.getLaunchIntentForPackage(_strAppPackage);
                if (intent != null) { // 앱이 설치된 경우
                    intent.setData(Uri.parse(_strParameter));
                } else { // 마켓
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(_strMarketUrl));
                }
                m_Baduk.startActivity(intent);
            }
        });
    }

    public static void RequestNotificationPermission() {
        class OneShotTask implements Runnable {
            @Override
            public void run() {
                // Only when the code is PERMISSION_DENIED does this open the app notification
                // settings and then request the permission. The outcome of the request is ignored.
                if (PushNotification.getCurrentNotificationPermissionCode(getContext()) == PackageManager.PERMISSION_DENIED) {
                    PushNotification.openAppNotificationSettings(getContext());
                    PushNotification.requestNotificationPermission(getContext(), new PushNotification.NotificationPermissionResultListener() {
                        @Override
                        public void onRequestPermissionResult(int result) {
                        }
                    });

                }
            }
        }

        // Posts the permission check to the UI thread through m_Baduk.
        m_Baduk.runOnUiThread(new OneShotTask());
    }

    public static void refreshImeFocus(String _strInfo) {
        class OneShotTask implements Runnable {
            String _info;

            OneShotTask(String info) {
                _info = info;
            }

            public void run() {
                Cocos2dxEditText textField = m_Baduk.findViewById(R.id.textField);

                // Replaces the field's contents with the given string and moves the cursor to the
                // end.
                textField.setText(_info);
                textField.setSelection(textField.getText().length());
            }
        }

        m_Baduk.runOnUiThread(new OneShotTask(_strInfo));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to the GL view and consumed here instead of going to the Activity's
        // default handling. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGLView != null) {
                mGLView.onKeyDown(keyCode, event);
            }

            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    public static EditText GetEditText() {
        return m_Baduk.findViewById(R.id.textField);
    }

    /**
     * 해당 path 의 남은 용량을 메가 단위로 반환합니다
     * @param _strPath
     */
    public static void JGetStorageFreeSpaceByMega(String _strPath) {
        class OneShotTask implements Runnable {
            String m_strPath;

            OneShotTask(String _path) {
                m_strPath = _path;
            }

            @Override
            public void run() {
                StatFs fs = new StatFs(m_strPath);
                // Both factors are cast to long before multiplying, so large volumes do not
                // overflow int. For example, 1,000,000 free blocks of 4096 bytes give
                // 4,096,000,000 bytes, which becomes 3906 MB.
                long availSize = (long) fs.getFreeBlocks() * (long) fs.getBlockSize();

                int storage_free_space_by_mega = (int) (availSize / 1024L / 1024L);
                // c++ 쪽 callback 호출
                nativeGetStorageFreeSpaceByMega(storage_free_space_by_mega);
            }
        }

        // Queued on the GL thread rather than the UI thread, so the native callback runs on the
        // renderer thread.
        m_Baduk.mGLView.queueEvent(new OneShotTask(_strPath));
    }

    public static Object getJavaActivity() {
        return actInstance;
    }

    // id 가 0 이면 첫 번째 WebView, 그 외에는 두 번째 WebView 를 사용
    public void displayWebView(final int x, final int y, final int w, final int h, final int id) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                WebView view;

                // Each call creates a new WebView and stores it in the field for that id.
                if (id == 0) {
                    m_WebView = new WebView(actInstance);
                    view = m_WebView;
                    m_WebLayout.addView(view);
                } else {
                    m_WebView2 = new WebView(actInstance);
                    view = m_WebView2;
                    m_WebLayout2.addView(view);
                }

                // The layout params are non-null LinearLayout params only because addView above
                // attached the view to a LinearLayout. Reading them before addView would return
                // null.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.width = w;
                layoutParams.height = h;
                view.setLayoutParams(layoutParams);

                // A fully transparent background lets the game show through wherever the page
                // paints nothing.
                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 캐시 사용 중지

                view.getSettings().setJavaScriptEnabled(true); // javascript 허용 설정

                view.getSettings().setUseWideViewPort(true);

                // Returning true keeps the WebView from loading the URL itself; returning false
                // lets the page load in place.
                view.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http 주소는 view_popup 일 때만 외부에서 실행
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (url.matches(".*view_popup=true.*")) {
                                UrlLink(url);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        // 주소 복사 구현
                        else if (url.contains("://copy")) {
                            String[] urlParts = url.split(":");
                            String clipboardText = urlParts[0];
                            try {
                                F3PlatformUtil.setClipboardString(clipboardText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returns true so the WebView does not navigate to the copy URL.
                            return true;
                        }
                        // 해당 주소 새창에서 실행되버리게 하는 설정
                        else {
                            // Any scheme other than http, https or copy goes to the system. A
                            // missing handler is only logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                Baduk.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                });

                // Requesting focus on down and up lets input fields in the page take keyboard
                // focus. Returning false still lets the WebView handle the touch normally.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Needs an earlier displayWebView for the same id, or the field is null. Both methods go
     * through runOnUiThread, so a display followed by an update from one thread runs in that
     * order.
     */
    public void updateURL(final String url, final int id) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (id == 0) {
                    m_WebView.loadUrl(url);
                } else {
                    m_WebView2.loadUrl(url);
                }
            }
        });
    }

    /**
     * Removes and destroys the view for the id and logs any exception. The field still refers to
     * the destroyed WebView afterwards.
     */
    public void removeWebView(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (id == 0) {
                        if (m_WebView != null) {
                            m_WebLayout.removeView(m_WebView);
                            m_WebView.destroy();
                        }
                    } else {
                        if (m_WebView2 != null) {
                            m_WebLayout2.removeView(m_WebView2);
                            m_WebView2.destroy();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ///////////////////////////
    // n2netmarbles
    ///////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK manager sees the result before the base activity does.
        N2ZalvovanSManager.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The SDK managers are resumed before the base activity, and the GL view after
        // super.onResume; onPause below keeps the same order.
        N2ZalvovanSManager.getInstance().onResume();

        NMSSManager.getInstance().onResume();

        super.onResume();
        if (mGLView != null) {
            mGLView.onResume();
        }
    }

    @Override
    protected void onPause() {
        N2ZalvovanSManager.getInstance().onPause();

        NMSSManager.getInstance().onPause();

        super.onPause();
        if (mGLView != null) {
            mGLView.onPause();
        }
    }

    @Override
    protected void onStop() {
        N2ZalvovanSManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        N2ZalvovanSManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static Baduk m_Baduk = null;
    public static Activity actInstance = null;

    protected static String WhatsAppPackageName = "";

    //SDK Interface
    public Cocos2dxEditBox.OnBackPressListener onBackPressListener = new Cocos2dxEditBox.OnBackPressListener() {
        @Override
        public void onBackPress() {
            // Hides the native keyboard on the UI thread when the edit box reports a back press.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gateway.nativeKeyboardHide();
                }
            });
        }
    };

    /////////////////////
    //native
    /////////////////////
    public static native void nativeKeyboardHight(float _v);

    /**
     * Receives the megabyte count that JGetStorageFreeSpaceByMega computes on the GL thread.
     */
    public static native void nativeGetStorageFreeSpaceByMega(int _nStorage_free_space_by_mega);
}
