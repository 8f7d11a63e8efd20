/*
 * An edit box that tells native code when the soft keyboard is dismissed, either by the Done
 * action or by releasing Back. It queues nativeKeyboardHide on the GL thread and returns focus to
 * the GL view, so setMainView must be called before either event. A static helper copies text to
 * the clipboard and then shows a toast.
 */
package kr.co.seltetro.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EditText extends Cocos2dxEditText
{
	/**
	 * Uses the ClipData clipboard from Honeycomb on and the older text clipboard below it. The
	 * toast is posted through a main-looper Handler, so the caller doesn't have to be on the UI
	 * thread.
	 */
	public static void CopyToClipboard(String message, final String toastMessage)
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Gateway.GetMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", message);
            clipboard.setPrimaryClip(clip);
        }
        else
        {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) Gateway.GetMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(message);
        }
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				Toast.makeText(Gateway.GetMainActivity(), toastMessage, Toast.LENGTH_LONG).show();
			}
		}.sendEmptyMessage(0);
	}
	
	private Cocos2dxGLSurfaceView mView;
	public static native void nativeKeyboardHide(boolean toRefresh);

	public EditText(Context context)
	{
		super(context);
	}

	public EditText(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public EditText(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	@Override
	public void setMainView(Cocos2dxGLSurfaceView view)
	{
		super.setMainView(view);
		this.mView = view;
	}

	@Override
	public void onEditorAction(int actionCode)
	{
		if (EditorInfo.IME_ACTION_DONE == actionCode)
		{
			Gateway.GLViewThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Passes false here; the Back path in onKeyPreIme passes true.
					nativeKeyboardHide(false);

				}
			});
			mView.requestFocus();
		}

		super.onEditorAction(actionCode);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Acts only on ACTION_UP, so one Back press sends one hide event, and the event still goes
		// on to super.
		if (event != null && KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode)
		{
			Gateway.GLViewThread(new Runnable()
			{

				@Override
				public void run()
				{
					nativeKeyboardHide(true);

				}
			});
			mView.requestFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key-down is consumed here so default handling never sees it; hiding is driven from
		// onKeyPreIme instead.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
