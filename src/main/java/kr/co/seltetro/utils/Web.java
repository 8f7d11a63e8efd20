/*
 * Manages web views laid over the main activity, keyed by an integer id. ShowWebView creates or
 * reuses a full-screen LinearLayout and a WebView for the id and sets its position and size.
 * UpdateWebView loads a URL into it, and CloseWebView detaches it but keeps both map entries for
 * reuse. All view work is posted to the UI thread through Gateway, and Init must run first so the
 * maps exist. Links can be sent to external apps, and SSL errors prompt the user through
 * SslAlertDialog.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import kr.co.seltetro.f3render.F3PlatformUtil;

public class Web
{
	/**
	 * Layouts and views share id keys, and entries are never removed, so the next ShowWebView for
	 * an id finds a closed view and attaches it again.
	 */
	private static HashMap<Integer, LinearLayout> mWebLayout;
	private static HashMap<Integer, WebView> mWebView;
	public static void Init()
	{
		mWebLayout = new HashMap<Integer, LinearLayout>();
		mWebView = new HashMap<Integer, WebView>();
	}

	public static void ShowWebView(final int id, final int x, final int y, final int w, final int h)
	{
		Gateway.UiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout webLayout;
				WebView myWeb;
				
				// The layout is added to the content view only once per id and kept after close,
				// so showing an id again never stacks a second layout.
				if (mWebLayout.containsKey(id)) {
					webLayout = mWebLayout.get(id);
				} else {
					webLayout = new LinearLayout(Gateway.GetMainActivity());
					Gateway.GetMainActivity().addContentView(webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					mWebLayout.put(id, webLayout);
				}

				if(mWebView.containsKey(id))
				{
					myWeb = mWebView.get(id);
				}
				else
				{
					myWeb = new WebView(Gateway.GetMainActivity());
					myWeb.setBackgroundColor(Color.TRANSPARENT);
					myWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					myWeb.getSettings().setJavaScriptEnabled(true);
					myWeb.getSettings().setUseWideViewPort(true);
					mWebView.put(id, myWeb);
				}

				// After CloseWebView the view has no parent, so this attaches it again; a view
				// that is still attached is only resized.
				if (myWeb.getParent() == null)
					webLayout.addView(myWeb);

				// addView gave the view LinearLayout params, so the cast holds. x and y become
				// margins inside the full-screen layout: ShowWebView(1, 100, 50, 400, 300) puts a
				// 400x300 view 100 px from the left and 50 px from the top.
				LinearLayout.LayoutParams webViewLp = (LinearLayout.LayoutParams) myWeb.getLayoutParams();
				webViewLp.leftMargin = x;
				webViewLp.topMargin = y;
				webViewLp.width = w;
				webViewLp.height = h;
				myWeb.setLayoutParams(webViewLp);
				myWeb.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{	
						// Web links load in the view unless they contain view_popup=true, which
						// sends them to an external app. No other scheme loads here: a "://copy"
						// link goes to the clipboard and anything else goes to an external app.
						if(url.startsWith("http:") || url.startsWith("https:")) 
						{
							if(url.matches(".*view_popup=true.*"))
							{
								UrlLink(url);
								return true;
							}
							else
								return false;
						}
						else
						{
						    if(url.contains("://copy"))
							{
								String[] value = url.split(":");
								try {
									F3PlatformUtil.setClipboardString(value[0]);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							else {
								UrlLink(url);
							}
								
							return true;
						}
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
					{
						super.onReceivedSslError(view, handler, error);

						Log.d("Web", error.toString());

						StringBuilder messageString = new StringBuilder();
						// Each known error code picks a message for the dialog; unknown codes get
						// the general message.
						switch (error.getPrimaryError()) {
							case SslError.SSL_EXPIRED: //유효기간 만료
								messageString.append("This site's authentication certificate cannot be trusted.\n");
								break;
							case SslError.SSL_UNTRUSTED: //신뢰할 수 없는 인증서
							case SslError.SSL_IDMISMATCH:
								messageString.append("This site's authentication certificate cannot be trusted.\n");
								break;
							case SslError.SSL_NOTYETVALID:
								messageString.append("This site's authentication certificate cannot be trusted.\n");
								break;
							default:
								messageString.append("There is an error with authentication certificate.\n");
								break;
						}
						SslAlertDialog dialog = new SslAlertDialog(handler, Gateway.GetMainActivity(), messageString.toString());
						dialog.show();
					}
				});
				
				// Takes focus on press or release so the page can get keyboard input; returning
				// false leaves the touch to the WebView.
				myWeb.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
							if(!v.hasFocus())
								v.requestFocus();
						}
							
						return false;
					}
				});
				
			}
		});
	}

	/**
	 * Does nothing for an id not yet shown. ShowWebView also posts to the UI thread, so calling it
	 * first keeps the order.
	 */
	public static void UpdateWebView(final int id, final String url)
	{
		Gateway.UiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mWebView.containsKey(id)) {
					WebView myWeb = mWebView.get(id);
					myWeb.loadUrl(url);
				}
			}
		});
	}

	/**
	 * Only detaches the view without destroying it, so its page is kept and a later ShowWebView
	 * with the same id puts it back. Unknown ids are ignored.
	 */
	public static void CloseWebView(final int id)
	{
		Gateway.UiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mWebView.containsKey(id)) {
					if(mWebLayout.containsKey(id)) {
						LinearLayout webLayout = mWebLayout.get(id);
						WebView myWeb = mWebView.get(id);
						webLayout.removeView(myWeb);
					}
				}
			}
		});
	}

	/**
	 * Opens the URL with ACTION_VIEW in whatever app handles it; if no app does, the error is only
	 * printed.
	 */
	public static void UrlLink(final String url)
	{
		Gateway.UiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					Gateway.GetMainActivity().startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Wraps an AlertDialog that asks whether to continue: yes calls proceed on the SSL handler and
	 * no calls cancel.
	 */
	public static class SslAlertDialog {

		private SslErrorHandler handler = null;
		private AlertDialog dialog = null;

		public SslAlertDialog(SslErrorHandler handler, Activity activity, String message) {

			if (handler == null || activity == null) return;

			this.handler = handler;

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SslAlertDialog.this.handler.proceed();
				}
			});
			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SslAlertDialog.this.handler.cancel();
				}
			});
			dialog = builder.create();
		}

		public void show() {
			dialog.show();
		}
	}
}
