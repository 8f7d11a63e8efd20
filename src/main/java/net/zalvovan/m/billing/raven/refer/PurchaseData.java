/*
 * Holds one purchase order parsed from a server response string and turns it back into a flat JSON
 * record. The constructor first records the current player ID, then parseResponse fills the order
 * fields. parseResponse sets result to the server resCode, or to a local negative code when the
 * string is empty or unparsable, or lacks an application or product ID. Subscription orders start
 * from getSubsPurchaseData, which builds a successful response itself, and are then completed by
 * setSubscriptionInitResponse. toJSONString serializes only while result is 0, and getObject
 * rebuilds an instance from the serverResponse field of a stored JSON object.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    public static final String TAG = "PurchaseData";

    private String               applicationId   = "";
    private String               applicationKey  = "";       // 애플리케이션 고유키.
    private String               productId       = "";
    private String               accessToken     = "";
    private String               platformId      = "";
    private String               platformCode    = "";
    private String               accountSeq      = "";
    /**
     * Stays "KR" unless setCountryCode is called; it is written out under the key "CountryCD".
     */
    private String               countryCode     = "KR";
    private String               urlInfo         = "";
    private String               productTypeCd   = "";
    private String               provideTypeCd   = "";
    private String               currencyUnit    = "";
    private String               itemId          = "";
    /**
     * The "D" default survives only when resCode is not 0. On success parseResponse overwrites it
     * with the response's kindType, which becomes an empty string if that key is absent.
     */
    private String               kindType        = "D";
    private long                 transactionId   = 0;
    private int                  amount          = 0;
    /**
     * -1 exists only before parsing. The constructor always calls parseResponse, and every path
     * through it assigns result (0, the server code, -9000, -9001, -9003, -9005 or -9999).
     */
    private int                  result          = -1;
    @Deprecated
    private String               subscriptionGroupId     = "";
    @Deprecated
    private int                  subscriptionGroupLevel  = -1;
    private String               productGroupId          = "";
    private String               marketGroupId           = "";
    private String               userCI          = "";       // CI.
    private String               userLevel       = "";       // 유저레벨.
    private String               subsProfileId   = "";       // 프로파일 ID.

    /*
    * @param    serverResponse  - 서버 결과 문자열
    *
    * 서버 결과 문자열을 parsing 한다.
    */
    public PurchaseData(String serverResponse) {
        // Both IDs start as the session player ID. setAccountSeq can later change accountSeq, but
        // platformId has no setter here. platformCode is a fixed value that toJSONString writes
        // out as-is.
        accountSeq = platformId = SessionImpl.getInstance().getPlayerID();
        platformCode = "NM";

        Log.d(TAG, "serverResponse : " + serverResponse);
        // Runs after the player ID and platform code are set, so parsing never overwrites them.
        parseResponse(serverResponse);
    }

    /*
     * @brief 구독 상품용 PurchaseData 를 임의로 생성한다.
     */
    public static PurchaseData getSubsPurchaseData(String productCode, String userCI, String userLevel) {
        // Builds a response that parseResponse will accept: resCode 0 takes the success branch,
        // and itemId and productId both carry productCode. If no application context is available,
        // applicationId is left out, parseResponse sets result to -9003, and toJSONString then
        // returns null.
        JSONObject serverResponse = new JSONObject();
        try {
            Context appContext = ActivityManager.getInstance().getApplicationContext();
            if (appContext != null) {
                serverResponse.put("applicationId", appContext.getPackageName());
            }

            serverResponse.put("resCode", 0);
            serverResponse.put("itemId", productCode);
            serverResponse.put("kindType", "S");
            serverResponse.put("productId", productCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PurchaseData pd = new PurchaseData(serverResponse.toString());
        // parseResponse never reads userCI or userLevel, so they are assigned after construction
        // and nothing overwrites them.
        pd.userCI = userCI;
        pd.userLevel = userLevel;
        return pd;
    }

    /**
     * @brief iap 초기화 응답값 설정.
     * @param[in] initResponseJsonObj 서버 응답값.
     * @return 값 설정.
     */
    public IAPResult setSubscriptionInitResponse(JSONObject initResponseJsonObj) {
        // 응답값 체크.
        if (initResponseJsonObj == null || initResponseJsonObj.length() == 0)
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_JSON_PARSING_FAIL);

        // 주문 ID.
        String str = initResponseJsonObj.optString("orderId", "0");
        // Each field is assigned as soon as its check passes, so an early return keeps what was
        // already written. For example, a wrong type still leaves the new transactionId and
        // productId in place. A missing orderId gives "0", which fails the next check.
        transactionId = Long.parseLong(str);
        if (transactionId == 0) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_ORDER_ID);
        }

        // 결제에 필요한 상품 코드.
        productId = initResponseJsonObj.optString("marketProductCode", "");
        if (productId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_MARKET_WRONG_PRODUCT_CODE);
        }

        // 상품 유형
        final String type = initResponseJsonObj.optString("type", "");
        // Compared case-insensitively, so "subscription" passes. The rejected type is passed along
        // in the error.
        if (!type.equalsIgnoreCase("SUBSCRIPTION")) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_TYPE.setStringArgs(type));
        }

        // 상품그룹 ID
        productGroupId = initResponseJsonObj.optString("productGroupId", "");
        if (productGroupId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PRODUCT_GROUP_ID);
        }

        // 마켓그룹 ID
        marketGroupId = initResponseJsonObj.optString("marketGroupId", "");
        if (marketGroupId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_MARKET_GROUP_ID);
        }

        // 프로파일 ID
        subsProfileId = initResponseJsonObj.optString("profileId", "");
        if (subsProfileId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PROFILE_ID);
        }

        // 결제 상품 ID 비교
        str = initResponseJsonObj.optString("productCode", "");
        // itemId comes from the original response. For an object made by getSubsPurchaseData, the
        // server must echo the same productCode that was passed in.
        if (!itemId.equals(str)) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_NOT_MATCH_BETWEEN_ITEM_ID_AND_PRODUCT_CODE.setStringArgs(itemId, str));
        }

        // 구매 총액.
        amount = (int) initResponseJsonObj.optDouble("amount", 0);

        // 통화 코드
        currencyUnit = initResponseJsonObj.optString("currencyCode", "");

        // Amount and currency are optional here. The int cast truncates a fractional amount (4.99
        // becomes 4), missing values stay 0 and empty, and the result is still RESPONSE_OK.
        return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
    }

    /*
    * @param[out]  int return result
    * 서버 결과값 리턴
    */
    public int getResult() {
        // 0 means success, a positive or server-given value is the resCode, and -9000 to -9999 are
        // set locally by parseResponse.
        return result;
    }

    /*
    * @param[out]  String application id
    * 네트마블 애플리케이션 아이디
    */
    public String getApplicationId() {
        return applicationId;
    }


    /*
    * @param[out]  long transaction id
    * UUID
    */
    public long getTransactionId() {
        return transactionId;
    }

    /*
    * @param[out]  String login platform id
    */
    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getProvideTypeCd() {
        return provideTypeCd;
    }

    public String getProductId() {
        return productId;
    }

    public String getKindType() {
        return kindType;
    }

    public String getItemId() {
        return itemId;
    }

    @Deprecated
    public String getSubscriptionGroupId() {
        return subscriptionGroupId;
    }

    @Deprecated
    public int getSubscriptionGroupLevel() { return subscriptionGroupLevel; }

    public String getProductGroupId() {
        return productGroupId;
    }

    public String getMarketGroupId() {
        return marketGroupId;
    }

    public String getUserCI() {
        return userCI;
    }

    public String getUserLevel() { return userLevel; }

    public void setApplicationId(String appId) {
        applicationId = appId;
    }

    public void setTransactionId(long id) {
        transactionId = id;
    }

    public void setAccountSeq(String userId) {
        accountSeq = userId;
    }

    public void setCountryCode(String code) {
        countryCode = code;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setUserCI(String val) {
        userCI = val;
    }

    public void setUserLevel(String val) {
        userLevel = val;
    }

    /**
     * 구매 정보를 json 문자열로 변환한다. 결과값이 성공이 아니면 null 을 반환한다.
     */
    public String toJSONString() {
        // Any non-zero result gives null, so callers must check for null or call getResult first.
        if (result != 0) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("applicationId", applicationId);
            jsonObject.put("productId", productId);
            jsonObject.put("itemId", itemId);
            jsonObject.put("accountSeq", accountSeq);
            // userId and platformId both carry platformId; accountSeq is written separately and
            // may differ after setAccountSeq.
            jsonObject.put("userId", platformId);
            jsonObject.put("amount", amount);
            jsonObject.put("applicationKey", applicationKey);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("platformCode", platformCode);
            jsonObject.put("platformId", platformId);
            jsonObject.put("CountryCD", countryCode);
            jsonObject.put("urlInfo", urlInfo);
            jsonObject.put("productTypeCd", productTypeCd);
            jsonObject.put("currencyUnit", currencyUnit);
            jsonObject.put("kindType", kindType);
            jsonObject.put("productGroupId", productGroupId);
            jsonObject.put("marketGroupId", marketGroupId);
            jsonObject.put("userCI", userCI);
            jsonObject.put("userLevel", userLevel);
            jsonObject.put("subsProfileId", subsProfileId);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error also gives null, which callers cannot tell apart from a failed result.
            return null;
        }

        return jsonObject.toString();
    }

    /*
     * @param[in]  String serverResponse
     *
     * 서버 응답값을 파싱한다.
     */
    private void parseResponse(String serverResponse) {
        // A null or empty string is caught here as -9000, before any JSON parsing.
        if (TextUtils.isEmpty(serverResponse)) {
            result = -9000;
            return;
        }

        try {
            JSONObject orderJson = new JSONObject(serverResponse);
            // A missing resCode gives -9001. Any non-zero code skips field parsing, so the fields
            // keep their defaults.
            result = orderJson.optInt("resCode", -9001);
            if (result == 0) {
                String str = orderJson.optString("transactionId", "0");
                try {
                    // A non-numeric transactionId is logged and transactionId stays 0. For
                    // example, "abc" leaves 0.
                    transactionId = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                applicationId = orderJson.optString("applicationId");
                productId = orderJson.optString("productId");
                // This top-level amount can be replaced below when Etc01 is present.
                amount = orderJson.optInt("amount");
                currencyUnit = orderJson.optString("currencyUnit");
                applicationKey = orderJson.optString("applicationKey");

                urlInfo = orderJson.optString("urlInfo");
                productTypeCd = orderJson.optString("productTypeCd");
                provideTypeCd = orderJson.optString("provideTypeCd");

                // getJSONObject throws when Etc01 is not an object; the outer catch then sets
                // -9999.
                if (orderJson.has("Etc01")) {
                    JSONObject etc01Json = orderJson.getJSONObject("Etc01");
                    // strMac takes precedence over token. If neither key exists, accessToken keeps
                    // its previous value.
                    if (etc01Json.has("strMac"))
                        accessToken = etc01Json.optString("strMac");
                    else if (etc01Json.has("token"))
                        accessToken = etc01Json.optString("token");

                    try {
                        // The default "0" means an Etc01 without an amount resets amount. For
                        // example, a top-level amount of 1000 becomes 0. A non-numeric value is
                        // logged and keeps the earlier amount.
                        str = etc01Json.optString("amount", "0");
                        amount = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                itemId = orderJson.optString("itemId");
                kindType = orderJson.optString("kindType");

                // applicationId is checked before productId, so a response missing both ends with
                // -9003.
                if (TextUtils.isEmpty(applicationId)) {
                    result = -9003;
                    return;
                }

                if (TextUtils.isEmpty(productId)) {
                    result = -9005;
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached for malformed JSON or a non-object Etc01. Fields assigned before the
            // exception keep their new values.
            result = -9999;
        }
    }

    /**
     * json 에 저장된 serverResponse 문자열로 PurchaseData 객체를 복원하여 반환한다.
     */
    public static PurchaseData getObject(String json) throws JSONException {
        // Only malformed outer JSON throws. A missing serverResponse yields an empty string, and
        // the new object's result is -9000.
        JSONObject jsonObject = new JSONObject(json);
        String serverResponse = jsonObject.optString("serverResponse");

        return new PurchaseData(serverResponse);
    }

}
