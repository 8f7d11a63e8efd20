/*
 * Parses the server's subscription status response into a player ID, a game code and a list of
 * Subscription records, and writes the same data back out as JSON. The outer constructor reads
 * everything from the resultData object. Each Subscription then reads its own fields plus two
 * lists of DuplicatedSubsInfo entries, and the toJsonObject methods walk the same tree. Status
 * arrives as a name string but is written back as the enum's int value, so the output differs in
 * shape from the input.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {

	/**
	 * value is what toJsonObject writes. Server strings are matched to these names
	 * case-insensitively in getStatus.
	 */
	public enum SubscriptionInfoStatus {
		/* ACTIVE : 활성 */
		ACTIVE (0),
		/* CANCELED : 해지 */
		CANCELED (1),
		/* EXPIRED : 만료 */
		EXPIRED (2),
		/* REFUNDED : 환불 */
		REFUNDED (3),
		/* GRACE : Grace 중 (결제 문제 유예기간) */
		GRACE (4),
		/* HOLD : Hold 중 (결제 holding 중) */
		HOLD (5),
		/* PID_CHANGED : P-ID 변경됨 */
		PID_CHANGED (6);

		final int value;

		SubscriptionInfoStatus(int x) {
			value = x;
		}
	}

	/**
	 * Missing keys become empty strings, because optString is used throughout.
	 */
	public static class DuplicatedSubsInfo {
		public String			marketCode;
		public String			marketOrderId;
		public String			productCode;

		/**
		 * @brief 생성자 함수 : json 파싱.
		 * @param jsonObject 파싱할 데이터.
		 */
		public DuplicatedSubsInfo(JSONObject jsonObject) {
			marketCode = jsonObject.optString("marketCode");
			marketOrderId = jsonObject.optString("marketOrderId");
			productCode = jsonObject.optString("productCode");
		}

		/**
		 * @brief json 데이터 생성.
		 */
		public JSONObject toJsonObject() {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("marketCode", marketCode);
				jsonObject.put("marketOrderId", marketOrderId);
				jsonObject.put("productCode", productCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}
	}

	public static class Subscription {
		public String			productGroupId;
		public String			productCode;
		public SubscriptionInfoStatus status;
		public long				startTime;
		public long				endTime;
		public String			characterId;
		public String			marketCode;
		public String			marketOrderId;
		public boolean			autoRenew;
		/**
		 * Both lists start empty, so absent arrays in the response still serialize as [] rather
		 * than being left out.
		 */
		public ArrayList<DuplicatedSubsInfo> duplicatedPurchases = new ArrayList<>();
		public ArrayList<DuplicatedSubsInfo> duplicatedBenefits = new ArrayList<>();

		/**
		 * @brief 생성자 함수 : json 파싱.
		 * @param jsonObject 파싱할 데이터.
		 */
		public Subscription(JSONObject jsonObject) {
			productGroupId = jsonObject.optString("productGroupId");
			productCode = jsonObject.optString("productCode");
			// getStatus never returns null, so status.value is safe to read in toJsonObject.
			status = getStatus(jsonObject.optString("status"));
			// Missing times become 0 and a missing autoRenew becomes false.
			startTime = jsonObject.optLong("startTime");
			endTime = jsonObject.optLong("endTime");
			characterId = jsonObject.optString("characterId");
			marketCode = jsonObject.optString("marketCode");
			marketOrderId = jsonObject.optString("marketOrderId");
			autoRenew = jsonObject.optBoolean("autoRenew");

			JSONArray jsonArray = jsonObject.optJSONArray("duplicatedPurchases");
			JSONObject arrayJsonObj;
			DuplicatedSubsInfo duplicatedSubsInfo;
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					// Array entries that are not JSON objects are skipped silently.
					arrayJsonObj = jsonArray.optJSONObject(i);
					if (arrayJsonObj != null) {
						duplicatedSubsInfo = new DuplicatedSubsInfo(arrayJsonObj);
						duplicatedPurchases.add(duplicatedSubsInfo);
					}
				}
			}

			jsonArray = jsonObject.optJSONArray("duplicatedBenefits");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					arrayJsonObj = jsonArray.optJSONObject(i);
					if (arrayJsonObj != null) {
						duplicatedSubsInfo = new DuplicatedSubsInfo(arrayJsonObj);
						duplicatedBenefits.add(duplicatedSubsInfo);
					}
				}
			}
		}

		/**
		 * @brief json 데이터 생성.
		 */
		public JSONObject toJsonObject() {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("productGroupId", productGroupId);
				jsonObject.put("productCode", productCode);
				// Writes the int code, not the name. For example, GRACE is written as 4.
				jsonObject.put("status", status.value);
				jsonObject.put("startTime", startTime);
				jsonObject.put("endTime", endTime);
				jsonObject.put("characterId", characterId);
				jsonObject.put("marketCode", marketCode);
				jsonObject.put("marketOrderId", marketOrderId);
				jsonObject.put("autoRenew", autoRenew);

				JSONArray jsonArray = new JSONArray();
				// The lists are public and can be reassigned, so null is checked before iterating.
				if (duplicatedPurchases != null) {
					for (DuplicatedSubsInfo duplicatedSubsInfo: duplicatedPurchases) {
						jsonArray.put(duplicatedSubsInfo.toJsonObject());
					}
				}
				jsonObject.put("duplicatedPurchases", jsonArray);

				jsonArray = new JSONArray();
				if (duplicatedBenefits != null) {
					for (DuplicatedSubsInfo duplicatedSubsInfo: duplicatedBenefits) {
						jsonArray.put(duplicatedSubsInfo.toJsonObject());
					}
				}

				jsonObject.put("duplicatedBenefits", jsonArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}

		/**
		 * @brief status 상태정보 반환.
		 * @param strStatus 상태 스트링 값.
		 * @return SubscriptionInfoStatus type.
		 */
		private SubscriptionInfoStatus getStatus(String strStatus) {

			// Anything unmatched, including "ACTIVE", an empty string or an unknown status, falls
			// through to ACTIVE.
			if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.CANCELED.name())) {
				return SubscriptionInfoStatus.CANCELED;
			} else if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.EXPIRED.name())) {
				return SubscriptionInfoStatus.EXPIRED;
			} else if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.REFUNDED.name())) {
				return SubscriptionInfoStatus.REFUNDED;
			} else if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.GRACE.name())) {
				return SubscriptionInfoStatus.GRACE;
			} else if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.HOLD.name())) {
				return SubscriptionInfoStatus.HOLD;
			} else if (strStatus.equalsIgnoreCase(SubscriptionInfoStatus.PID_CHANGED.name())) {
				return SubscriptionInfoStatus.PID_CHANGED;
			}

			return SubscriptionInfoStatus.ACTIVE;
		}
	}

	public String			playerId = "";
	public String			gameCode = "";
	public ArrayList<Subscription> subscriptions = new ArrayList<>();

	/**
	 * @brief 생성자 함수 : json 파싱.
	 * @param responseJsonObj 파싱할 데이터.
	 */
	public SubscriptionInfo(JSONObject responseJsonObj) throws JSONException {

		// Only a null or empty object throws; a non-empty object without resultData gives an
		// instance with empty defaults.
		if (responseJsonObj == null || responseJsonObj.length() == 0) {
			throw new JSONException("responseJsonObj is null or empty.");
		}

		JSONObject resultDataJson = responseJsonObj.optJSONObject("resultData");
		if (resultDataJson != null) {
			playerId = resultDataJson.optString("playerId");
			gameCode = resultDataJson.optString("gameCode");

			ArrayList<Subscription> subscriptionList = new ArrayList<>();
			JSONArray subsJsonArray = resultDataJson.optJSONArray("subscriptions");
			JSONObject arrayJsonObj;
			Subscription subscription;
			if (subsJsonArray != null) {
				for (int i = 0; i < subsJsonArray.length(); ++i) {
					// Unlike Subscription's array loops, a non-object entry here throws
					// JSONException, which propagates out of the constructor.
					arrayJsonObj = subsJsonArray.getJSONObject(i);
					if (arrayJsonObj != null) {
						subscription = new Subscription(arrayJsonObj);
						subscriptionList.add(subscription);
					}
				}
			}
			// Entries are collected first and added together, keeping server order.
			subscriptions.addAll(subscriptionList);
		}
	}

	/**
	 * @brief json 데이터 생성.
	 */
	public JSONObject toJsonObject() {

		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			// Subscriptions are written in list order, each through its own toJsonObject.
			for (Subscription subscription: subscriptions) {
				jsonArray.put(subscription.toJsonObject());
			}

			jsonObject.put("playerId", playerId);
			jsonObject.put("gameCode", gameCode);
			jsonObject.put("subscriptions", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * @return json 문자열.
	 */
	@Override
	public String toString() {
		// Returns the JSON text of toJsonObject.
		return toJsonObject().toString();
	}
}
