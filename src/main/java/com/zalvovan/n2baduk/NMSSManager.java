/*
 * Passes activity lifecycle events and native-code requests to the NmssSa singleton. Requests
 * arrive through static methods and run on the UI thread. The certificate-value request is the
 * only one that returns data, and it posts that data back to the GL thread for a native callback.
 * init must run first, because it initializes NmssSa with the activity.
 */
package com.zalvovan.n2baduk;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import nmss.app.NmssSa;

public class NMSSManager
{
	/// instance ///

	private static NMSSManager g_instance = null;

	/**
	 * Without init, runOnUiThread and runOnRenderingThread run tasks on the calling thread.
	 */
	private Activity m_activity = null;
	private GLSurfaceView m_glSurfaceView = null;

	private NMSSManager()
	{
	}

	public static NMSSManager getInstance()
	{
		synchronized( NMSSManager.class )
		{
			if( g_instance == null )
				g_instance = new NMSSManager();

			return g_instance;
		}
	}

	public void init(Activity activity, GLSurfaceView glSurfaceView)
	{
		m_activity = activity;
		m_glSurfaceView = glSurfaceView;

		// Initializes NmssSa with the activity as its first argument and null as its second.
		NmssSa.getInstObj().init( m_activity, null );
	}

	private void runOnRenderingThread(Runnable runnable)
	{
		if (runnable == null)
			return;

		if (m_glSurfaceView != null)
			m_glSurfaceView.queueEvent( runnable );
		else
			runnable.run();
	}

	private void runOnUiThread(Runnable runnable)
	{
		if (runnable == null)
			return;

		if (m_activity != null)
			m_activity.runOnUiThread( runnable );
		else
			runnable.run();
	}

	public void onResume()
	{
		NmssSa.getInstObj().onResume();
	}

	public void onPause()
	{
		NmssSa.getInstObj().onPause();
	}

	public static void JnmsssaRun(String strChannelUserID)
	{
		NMSSManager.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				NmssSa.getInstObj().run( strChannelUserID );
			}
		} );
	}

	public static void JnmsssaCertValue(String strToken)
	{
		NMSSManager.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				final String strCertValue;

				strCertValue = NmssSa.getInstObj().getCertValue( strToken );

				// A null value means native code is never called, so the caller gets no reply at
				// all rather than an empty one.
				if( strCertValue == null )
					return;

				NMSSManager.getInstance().runOnRenderingThread( new Runnable() {
					@Override
					public void run() {
						// The length passed is String.length(), a count of UTF-16 units.
						nativeNmsssaCertValue( strCertValue, strCertValue.length() );
					}
				} );
			}
		} );
	}

	public static void JnmsssaDetectApkIntgError( boolean bShowMsgbox, boolean bExit )
	{
		NMSSManager.getInstance().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				NmssSa.getInstObj().detectApkIntgError( bShowMsgbox, bExit );
			}
		} );
	}

	public static native void nativeNmsssaCertValue( String strCertValue, int nCertValueSize );
}
