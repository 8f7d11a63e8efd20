/*
 * Static device helpers that other classes call without an instance. Init caches the activity, a
 * copy of the default locale and the WifiManager, and the other methods read those fields, so Init
 * must run first. It reports locale and country, network state, local IP, API level and total RAM.
 * It also passes text between the Android UI thread and native code on the GL thread through
 * Gateway, and shares text or images through ACTION_SEND chooser intents.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.zalvovan.n2baduk.Baduk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxEditBox;

public class Device
{
	private static Activity mActivity;
	private static Locale mLocale;
	private static WifiManager wifiManager;

	public static void Init(Activity act)
	{
		mActivity = act;
		// The stored locale is the one in effect at Init, so later Locale.setDefault calls don't
		// change what the getters below return.
		mLocale = (Locale) Locale.getDefault().clone();
		wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static String GetCountryCode()
	{
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		String countryCode = null;

		if (tm != null)
			countryCode = tm.getNetworkCountryIso();

		// Falls back to the locale's country when there is no telephony service or the network
		// reports no country.
		if (countryCode == null || countryCode.length() == 0)
		{
			countryCode = mLocale.getCountry();
		}

		return countryCode;
	}

	public static String GetDeviceLanguage()
	{
		return mLocale.getLanguage();
	}

	public static String GetLocale()
	{
		// Joins language and country, e.g. "en" and "US" give "en-US"; an empty country gives a
		// result that ends in a dash, such as "en-".
		return GetDeviceLanguage() + "-" + GetCountry();
	}

	public static String GetCountry()
	{
		return mLocale.getCountry();
	}

	public static String GetDeviceLocale()
	{
		return mLocale.toString();
	}

	/**
	 * Wi-Fi counts as down as soon as the radio is off, without asking ConnectivityManager. For
	 * any other type, NetworkInfo must exist, be connected or connecting, and be available.
	 */
	public static boolean isConnected(int type)
	{
		if (type != ConnectivityManager.TYPE_WIFI || wifiManager.isWifiEnabled())
		{
			ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(type);
			if (info == null || !info.isConnectedOrConnecting() || !info.isAvailable())
				return false;
			return true;
		}
		else
			return false;
	}

	public static boolean isWifiConnected()
	{
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected()
	{
		// WiMAX counts as mobile, so either cellular or WiMAX being up gives true.
		return isConnected(ConnectivityManager.TYPE_MOBILE) || isConnected(ConnectivityManager.TYPE_WIMAX);
	}

	public static int GetAndroidAPILevel()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Reads only the first line of /proc/meminfo and returns total RAM in megabytes. It returns 0
	 * when the file is missing or unreadable or the line doesn't parse, since an empty string also
	 * fails parseLong.
	 */
	public static int GetMemoryInfo()
	{
		StringBuffer memInfo = new StringBuffer();
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRamMbytes = 0;

		File f = new File(path);
		if (f.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(f));
				firstLine = reader.readLine();
				memInfo.append(firstLine);
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return 0;
			}
		}

		// First line looks like "MemTotal:   123456 kB"
		String memory = memInfo.toString();
		// Removing spaces, the label and the unit leaves only digits: "MemTotal:   2048000 kB"
		// becomes "2048000", and 2048000 / 1024 gives 2000.
		memory = memory.replace(" ", "");
		memory = memory.replace("MemTotal:", "");
		memory = memory.replace("kB", "");


		try
		{
			totalRamMbytes = (int) (Long.parseLong(memory, 10) / 1024);
		}
		catch (NumberFormatException ex)
		{

		}

		return totalRamMbytes;
	}

	public static native void NativeKeyboardHight(float f);

	private static int keyboardhight = 0;
	private static int m_OriWindowHeight = 0;

	public static native void NativeSetText(String str);
	public static native void NativeRequestInviteUrl(String str);

	public static native void nativeChangeWifiInfo(int wififramestate);

	/**
	 * Runs on the UI thread because the edit box is a view. It sets the text and moves the cursor
	 * to the end so typing appends. It casts the cached activity to Baduk, so the activity given
	 * to Init must be one.
	 */
	public static void RefreshImeFocus(String text)
	{
		class OneShotTask implements Runnable
		{
			OneShotTask(String info)
			{
				_info = info;
			}

			public void run()
			{
				Cocos2dxEditBox edittext = ((Baduk) mActivity).getGLSurfaceView().getCocos2dxEditText();
				edittext.setText(_info);
				edittext.setSelection(edittext.getText().length());
			}
			
			String _info;
		}
		
		mActivity.runOnUiThread(new OneShotTask(text));
	}

	/**
	 * The native call is queued on the GL thread instead of running on the caller's thread.
	 */
	public static void SetText(final String text)
	{
		Gateway.GLViewThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				NativeSetText(text);
			}
		});
	}

	public static void Terminate()
	{
		Gateway.Terminate();
	}
	
	/**
	 * Over Wi-Fi the address comes from WifiManager. Otherwise it scans every interface and keeps
	 * the last non-loopback address it finds, which may be IPv6. It returns "" when nothing is
	 * found or listing fails.
	 */
	public static String getIP()
	{
	    String localIp = "";
	    
	    if(isWifiConnected())
	    {
	    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    	int ip = wifiInfo.getIpAddress();

	    	localIp = Formatter.formatIpAddress(ip);
 	    }
	    else
	    {
	   		try
			{
	   			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
						.hasMoreElements();)
				{
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr
							.hasMoreElements();)
					{
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() )
						{
							localIp = inetAddress.getHostAddress();
						}
					}
				}
			}
			catch (SocketException ex)
			{
				Log.e("Network", ex.toString());
			}
	    }
	    return localIp;
	}
	
	public static boolean IsAppInstalled(String packageName)
	{
		try
		{
			// getApplicationInfo throws for a package that isn't installed; the catch turns that
			// into false.
			boolean installed = mActivity.getPackageManager().getApplicationInfo(packageName, 0) != null;
			if (installed)
				return true;
		}
		catch(Exception e)
		{}
		return false;
	}
	
	public static boolean ShareMessageWithApp(String packageName, String action, String text)
	{
		if(!IsAppInstalled(packageName))
			return false;
		
		try
		{
			// Returns false without starting anything when the package is missing or the activity
			// can't be started. For example, package "com.example.app" with action ".Share"
			// targets the class "com.example.app.Share".
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.setType("text/plain");
			// A leading "." means the class name is relative to the package
			if(action.startsWith("."))
				sendIntent.setClassName(packageName, packageName+action);
			else
				sendIntent.setClassName(packageName, action);
	        mActivity.startActivity(Intent.createChooser(sendIntent,"Share"));
	        return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static void ShareMessage(final String title, final  String message , final String url, final String image)
	{
		if (message.isEmpty() && url.isEmpty() && image.isEmpty()) return;

		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				if (message.isEmpty() && url.isEmpty()) {}
				else
				{
					String msg = message;
					if (!message.isEmpty() && !url.isEmpty())
						msg = msg + " ";
					msg = msg + url;

					sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
					sendIntent.setType("text/plain");
				}

				if (!image.isEmpty())
				{
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
					sendIntent.setType("image/*");
				}

				Gateway.GetMainActivity().startActivity(Intent.createChooser(sendIntent, title));
			}
		});
	}
}
