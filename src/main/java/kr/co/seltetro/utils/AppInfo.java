/*
 * Renders an installed app's icon into a byte array for the native side. It gets the icon from the
 * package manager of the main activity that F3PlatformUtil holds, and draws it into an ARGB_8888
 * bitmap at its intrinsic size. It then copies out the raw pixels and puts the width and height in
 * front of them. It returns null when there is no main activity or when any step throws, so
 * callers must handle null.
 */
package kr.co.seltetro.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.seltetro.f3render.F3PlatformUtil;

public class AppInfo
{
	private static final String TAG = "AppInfo";

	/**
	 * For a 2x3 icon, bytes 0-3 hold 2 and bytes 4-7 hold 3, both little endian. They are followed
	 * by getRowBytes()*3 pixel bytes: 2*4*3 = 24 with no row padding, giving 32 bytes in total.
	 */
	public static byte[] getAppIcon(String packageName)
	{
		Log.d(TAG,"getAppIcon");
		if(F3PlatformUtil.getMainActivity() == null)
		{
			Log.i(TAG,"main activity is null");
			return null;
		}
		
		Drawable icon = null;
		try
		{
			icon = F3PlatformUtil.getMainActivity().getPackageManager().getApplicationIcon(packageName);
			Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
	                Bitmap.Config.ARGB_8888
	            );
	        Canvas canvas = new Canvas(bitmap);
	        // The bounds must match the canvas, or the drawable draws into its current bounds,
	        // which can be zero-sized.
	        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        icon.draw(canvas);
	        
	        int bytes = 0;
	        Bitmap.Config config = bitmap.getConfig();
	        switch (config)
	        {
	        case ARGB_8888:
	        {
	        	bytes = 4;
	            break;
	        }
	        case ARGB_4444:
	        case RGB_565:
	        {
	        	bytes = 2;
	            break;
	        }
	        case ALPHA_8:
	        {
	        	bytes = 1;
	            break;
	        }
	        }
			
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        // The buffer is sized from getRowBytes so any row padding is counted and
	        // copyPixelsToBuffer has room for every row.
	        ByteBuffer pixelByteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
	        bitmap.copyPixelsToBuffer(pixelByteBuffer);

	        // Layout: width (4 bytes, little endian), height (4 bytes, little endian), raw pixels
	        byte[] widthBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(width).array();
	        byte[] heightBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(height).array();
	        byte[] pixelBuffer = pixelByteBuffer.array();
	        
	        byte[] infoBuffer = new byte[widthBuffer.length + heightBuffer.length + pixelBuffer.length];
            System.arraycopy(widthBuffer, 0, infoBuffer, 0, widthBuffer.length);
            System.arraycopy(heightBuffer, 0, infoBuffer, widthBuffer.length+0, heightBuffer.length);
            System.arraycopy(pixelBuffer, 0, infoBuffer, widthBuffer.length+heightBuffer.length, pixelBuffer.length);
	        
            return infoBuffer;
             
		}
		catch(Exception e)
		{
			Log.i(TAG,"GetAppIcon:: get the pixel from  icon failed");
			return null;
		}
	}
}
