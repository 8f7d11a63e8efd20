/*
 * Static hub shared by the utils classes. onCreate stores the activity, GL surface view and edit
 * box, then initializes Device and Web, so it must run before other calls here or in those
 * classes. UiThread and GLViewThread send work to the Android UI thread or to the GL thread. The
 * lifecycle methods forward resume and pause to native code and keep mIsActive in step. It also
 * reports the package's version, name and signing certificates.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Gateway
{

	public static native boolean NativeCheckReal();
	public static native void nativeInviteMessageParam(final String url);
	public static native void nativeRunParam(final String url);

	private static Cocos2dxGLSurfaceView mGLView;
	private static Activity mActivity;
	private static Cocos2dxEditBox mEdittext;
	
	/**
	 * True after onCreate or onResume and false after onPause, onStop or onDestroy.
	 */
	public static boolean mIsActive = false;

	/**
	 * Returns "" when the package info can't be read; GetVersionCode returns 0 in the same case.
	 */
	public static String GetVersionName()
	{
		try
		{
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (Exception e)
		{
		}
		return "";
	}

	public static int GetVersionCode()
	{
		try
		{
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public static String GetPackageName()
	{
		return mActivity.getPackageName();
	}

	public static Activity GetMainActivity()
	{
		return mActivity;
	}
	

	/**
	 * Returns each signing certificate in hex char form, one entry per signature, in package
	 * manager order.
	 */
	public static String[] getSignString()
	{
		PackageManager pm = mActivity.getPackageManager();

		PackageInfo info = null;

		try
		{
			info= pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);	
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		String[] cert = new String[info.signatures.length];
		
		for(int i=0; i<info.signatures.length; i++)
		{
			Signature signature = info.signatures[i];
			cert[i] = new String(signature.toChars());
		}
		
		return cert;
	}

	public static int GetViewHeight()
	{
		return mGLView.getHeight();
	}

	public static void UiThread(Runnable task)
	{
		mActivity.runOnUiThread(task);
	}

	/**
	 * The task runs later on the GL thread, where the native calls are made, not before this
	 * returns.
	 */
	public static void GLViewThread(Runnable task)
	{
		mGLView.queueEvent(task);
	}

	public static android.widget.EditText GetEditText()
	{
		return mEdittext;
	}
	
	/**
	 * Finishes the activity and then kills this process, so nothing after this call runs.
	 */
	public static void Terminate()
	{
		mActivity.finish();
		Process.killProcess(Process.myPid());
	}

	public static void onCreate(Bundle savedInstanceState, Activity activity, Cocos2dxGLSurfaceView view, final Cocos2dxEditBox editBox)
	{
        mGLView = view;
        mActivity = activity;
        mEdittext = editBox;

        // Device.Init gets the activity just stored; mIsActive is set only after both helpers are
        // ready.
        Device.Init(mActivity);
        Web.Init();

        mIsActive = true;
	}
	
	/**
	 * Captures the height and hands it to native code on the GL thread, like CallNativeSetText.
	 */
	public static void CallNativeKeyboardHight(final float keyboardhight)
	{
		Gateway.GLViewThread(new Runnable() {
				
				@Override
				public void run()
				{
					Device.NativeKeyboardHight(keyboardhight);
				}
			});
	}
	
	public static void CallNativeSetText(final String text)
	{
		Gateway.GLViewThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				Device.NativeSetText(text);
			}
		});
	}
	
	/**
	 * Native code is told before the flag changes, both here and in onPause.
	 */
	public static void onResume()
	{
		nativeOnResume();
		mIsActive = true;
	}
	
	public static void onPause()
	{
		nativeOnPause();
		mIsActive = false;
	}
	
	public static void onStop()
	{
		mIsActive = false;
	}
	
	public static void onDestroy()
	{
		mIsActive = false;
	}
	
	public static native boolean nativeOnResume();
    public static native boolean nativeOnPause();
    public static native void nativeOnStop();

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public static void onConfigurationChanged(Configuration newConfig) {}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions,
												  int[] grantResults) {}

	public static native void nativeKeyboardHide();
}
