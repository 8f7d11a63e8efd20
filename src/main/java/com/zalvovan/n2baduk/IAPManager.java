/*
 * Connects native game code to an in-app billing library. Static entry points build request
 * objects and hand them to the one shared instance, which makes each billing call on the UI thread
 * through runOnUiThread. Purchase and consume results are queued back onto the GL rendering thread
 * and passed to native methods as strings; pending-transaction and SKU results call native code on
 * the thread that delivered them. init must run before onCreate, because onCreate and the
 * purchase, consume and pending-transaction requests do nothing while the activity is null. A
 * store broadcast registered in onCreate triggers a fresh fetch of pending transactions.
 */
package com.zalvovan.n2baduk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPManager
{
	/// instance ///

	private static IAPManager g_instance = null;
	
	/**
	 * Null until init; while null, runOnUiThread runs tasks on the calling thread instead of
	 * posting them.
	 */
	private Activity m_activity = null;
	/**
	 * When set, callbacks are queued onto its GL thread; when null, they run inline on the thread
	 * that delivered the billing callback.
	 */
	private GLSurfaceView m_glSurfaceView = null;
	/**
	 * Created in onCreate and unregistered in onDestroy, so the two calls must be paired on the
	 * same activity.
	 */
	private IAPBroadcastReceiver m_googlePromoReceiver = null;
	
	private IAPManager()
	{
	}
	
	public static IAPManager getInstance()
	{
		synchronized( IAPManager.class )
		{
			if( g_instance == null )
				g_instance = new IAPManager();
			
			return g_instance;
		}
	}
	
	/**
	 * Must be called before onCreate and before any request, because the stored activity and view
	 * decide which thread each posted task runs on.
	 */
	public void init(Activity activity, GLSurfaceView glSurfaceView)
	{
		m_activity = activity;
		m_glSurfaceView = glSurfaceView;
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

	/**
	 * Runs on each matching store broadcast and asks the library for pending transactions again;
	 * the results arrive through mRemainTransactionsListener.
	 */
	private IAPBroadcastReceiver.IAPBroadcastReceiverListener m_googlePromoListener = new IAPBroadcastReceiver.IAPBroadcastReceiverListener() {

		@Override
		public void receivedBroadcast() {

			if (m_activity == null)
				return;
			if (mRemainTransactionsListener == null)
				return;

			IAP.getRemainTransactions(mRemainTransactionsListener);
		}
	};


	public String getPackageName() {
		if (m_activity == null)
			return null;
		return m_activity.getApplication().getPackageName();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (m_activity == null)
			return;

		m_googlePromoReceiver = new IAPBroadcastReceiver(m_googlePromoListener);
		// Only broadcasts carrying exactly this action string reach the receiver.
		IntentFilter purchasesUpdatedIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// The overload that takes flags exists from API 26. Context.RECEIVER_EXPORTED lets
		// broadcasts sent by another app, such as the store, reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			m_activity.registerReceiver(m_googlePromoReceiver, purchasesUpdatedIntentFilter, Context.RECEIVER_EXPORTED);
		else
			m_activity.registerReceiver(m_googlePromoReceiver, purchasesUpdatedIntentFilter);
	}
	
	public void onDestroy()
	{
		if( m_activity == null )
			return;
		
		m_activity.unregisterReceiver(m_googlePromoReceiver);		
	}
	
	/**
	 * Shared by every caller and appended to by the purchase callback on the rendering thread.
	 */
	public static List<Purchase> mPurchasesList = new ArrayList<Purchase>();
	/**
	 * Replaced wholesale each time a successful, non-empty pending-transaction result arrives.
	 */
	public static List<Purchase> mRemainTransactionsList = new ArrayList<Purchase>();

	private final OnPurchaseListener mPurchaseListener = new OnPurchaseListener() {
		@Override
		public void onPurchase(IAPResult result, final Purchase purchase) {
			runOnRenderingThread( new Runnable() {
				@Override
				public void run() {

					// A failed or null purchase is dropped, and native code gets no call at all,
					// not even a failure notice.
					if( !result.isSuccess() )
						return;

					if( purchase == null )
						return;

					mPurchasesList.add(purchase);

					// The numeric transaction id is passed as decimal text, so 12345 becomes
					// "12345"; the other fields go through as the library returns them.
					nativePurchase( purchase.getTransactionIdOnMarket(), purchase.getProductId(), Long.toString( purchase.getTransactionId() ),
							purchase.toJSONString(), purchase.getSignature() );

				}
			});
		}
	};

	/**
	 * May be called from any thread; the library request is posted to the UI thread, and its
	 * result comes back through mPurchaseListener.
	 */
	public void purchase(final PurchaseData purchaseData)
	{
		runOnUiThread( new Runnable() {
			@Override
			public void run() {

				if (m_activity == null)
					return;

				if (mPurchaseListener == null)
					return;
				if (purchaseData == null)
					return;

				IAP.purchase(purchaseData, mPurchaseListener);
			}
		});
	}
	
	public static void Jpurchase(String strApplicationUserId, String strGameInfo, String strPurchaseInfo)
	{
		PurchaseData purchaseData = new PurchaseData( strPurchaseInfo );
		IAPManager.getInstance().purchase( purchaseData );
	}
	
	public static native void nativePurchase(String trId, String productId, String transactionId, String purchaseJson, String signature);
	
	private final OnConsumeItemsListener mConsumeListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(final IAPResult result) {
			runOnRenderingThread( new Runnable() {
				@Override
				public void run() {

					// Native code gets the success flag both on its own and inside the JSON. The
					// size is String.length(), a count of UTF-16 units, which equals the byte
					// count only for ASCII text.
					String msg = new Gson().toJson(result);

					nativeConsumeItems(result.isSuccess(), msg, msg.length());
				}
			});
		}
	};

	public void consumeItems(final ConsumeData consumeData)
	{
		runOnUiThread( new Runnable() {
			@Override
			public void run() {

				if (m_activity == null)
					return;

				if (consumeData == null)
					return;
				if (mConsumeListener == null)
					return;

				IAP.consumeItems(consumeData, mConsumeListener);
			}
		});
	}
	
	/**
	 * The flag and the JSON array text go straight into ConsumeData, and the outcome always comes
	 * back through mConsumeListener.
	 */
	public static void JconsumeItems( boolean is_remaintxs, String strPurchaseJsonArray )
	{
		ConsumeData consumeData = new ConsumeData( is_remaintxs, strPurchaseJsonArray );
		IAPManager.getInstance().consumeItems( consumeData );
	}

	public static native void nativeConsumeItems(boolean result, String msg, int size_of_msg);

	private final OnConsumeItemsListener mConsumePurchasesListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(final IAPResult result) {
			runOnRenderingThread( new Runnable() {
				@Override
				public void run() {

					if( result.isSuccess() )
					{
						mPurchasesList.clear();
					}

					String msg = new Gson().toJson(result);

					nativeConsumePurchases(result.isSuccess(), msg, msg.length());
				}
			});
		}
	};

	public static native void nativeConsumePurchases(boolean result, String msg, int size_of_msg);

	private final OnConsumeItemsListener mConsumeRemainTransactionsListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(final IAPResult result) {
			runOnRenderingThread( new Runnable() {
				@Override
				public void run() {

					if( result.isSuccess() )
					{
						mRemainTransactionsList.clear();
					}

					String msg = new Gson().toJson(result);

					nativeConsumeRemainTransactions(result.isSuccess(), msg, msg.length());
				}
			});
		}
	};

	public static native void nativeConsumeRemainTransactions(boolean result, String msg, int size_of_msg);
	
	/**
	 * Unlike the purchase and consume callbacks, this one calls native code directly on the
	 * callback thread instead of queuing it onto the GL thread.
	 */
	private final OnGetRemainTransactionsListener mRemainTransactionsListener = new OnGetRemainTransactionsListener() {
		@Override
		public void onGetRemainTransactions(IAPResult result, List<Purchase> remainTransactions)
		{
			if( !result.isSuccess() )
				return;

			// A failed or empty result leaves the previously stored list untouched.
			if( remainTransactions == null || remainTransactions.size() <= 0 )
				return;

			// The list is cleared and then refilled. Each non-null entry is reported to native
			// code with its own call, in list order.
			mRemainTransactionsList.clear();
			try {

				Iterator<Purchase> it = remainTransactions.iterator();
				while(it.hasNext())
				{
					Purchase purchase = it.next();

					if( purchase == null )
						continue;

					mRemainTransactionsList.add(purchase);

					nativeRemainTransactions( purchase.getTransactionIdOnMarket(), purchase.getProductId(), Long.toString( purchase.getTransactionId() ), purchase.toJSONString(), purchase.getSignature() );

				}

			}catch( Exception e )
			{
				Log.d("n2baduk", "OnGetRemainTransactionsListener Error");
			}

		}
	};

	/**
	 * Posted to the UI thread; the result comes back through mRemainTransactionsListener.
	 */
	public void remainTransactions()
	{
		runOnUiThread( new Runnable() {
			@Override
			public void run() {

				if (m_activity == null)
					return;

				if (mRemainTransactionsListener == null)
					return;

				IAP.getRemainTransactions(mRemainTransactionsListener);
			}
		});
	}
	public static void JremainTransactions() {
		IAPManager.getInstance().remainTransactions();
	}

	public static native void nativeRemainTransactions(String trId, String productId, String transactionId, String purchaseJson, String signature);

	public static class N2IAPResultAndSkuList {
		public IAPResult result;
		public List<IAPSku> list;
	}

	public static native void nativeSkuList(String json);

	private OnSkuListener skuListener = new OnSkuListener() {

		@Override
		public void onSkuList(IAPResult result, List<IAPSku> skuList) {

			// On failure, or when the list is null, native code is not called.
			if (result.isSuccess() && skuList != null) {
				// The result has the form
				// {"skuList":[{"itemId":…,"dispAmount":…,"amount":…,"currencyCd":…}, …]}, and an
				// empty list gives {"skuList":[]}.
				JSONObject jsonSKUList = new JSONObject();

				try {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < skuList.size(); ++i) {
						JSONObject jsonObject = new JSONObject();

						jsonObject.put("itemId",      skuList.get(i).getItemId()    );
						jsonObject.put("dispAmount",  skuList.get(i).getDispAmount());
						jsonObject.put("amount",      skuList.get(i).getAmount()    );
						jsonObject.put("currencyCd",  skuList.get(i).getCurrencyCd());

						jsonArray.put(jsonObject);
					}

					jsonSKUList.put("skuList", jsonArray);
				}
				catch (JSONException e) {
					Log.d("n2baduk", e.getMessage());
				}

				nativeSkuList(jsonSKUList.toString());
			}
		}
	};
	
	/**
	 * Unlike the other requests, this one does not check for a null activity, so the library call
	 * still happens without init.
	 */
	public void skuList(final String strGameInfo, final String strApplicationUserId)
	{
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				IAP.skuList( skuListener );
			}
		});
	}

	public static void JskuList(String strGameInfo, String strApplicationUserId) {
		IAPManager.getInstance().skuList( strGameInfo, strApplicationUserId );
	}
}
