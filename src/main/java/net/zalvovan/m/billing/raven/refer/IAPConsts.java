package net.zalvovan.m.billing.raven.refer;

/**
 * 과금 형태 및 플랫폼 별 request 명세.
 *
 */
public class IAPConsts {
    /**
     * Zone values for the server environment. The strings are sent as-is.
     */
    public static final String ZONE_TYPE__REL = "real";                                     // ZONE_TYPE : 서버개발 상태
    public static final String ZONE_TYPE__DEV = "dev";                          // ZONE_TYPE : 서버개발 상태

    /**
     * Every KEY_ value is a wire or storage field name. Changing a string changes what the server
     * receives and what previously stored JSON parses to.
     */
    public static final String KEY_PURCHASEDATA = "purchaseData";

    public static final String KEY_KIND_TYPE = "kindType";                                  //[String] Item kind type(Default = Deposit)
    public static final String KEY_PRODUCTID = "productId";                                 //[String] 결제의 마켓 아이템 ID
    public static final String KEY_ITEMID = "itemId";                                       //[String] 넷마블 아이템 ID
    public static final String KEY_TOKEN = "token";                                         //[String] 결제 토큰(Google 과금 영수증)
    /**
     * The expected values are ITEM_TYPE_INAPP and ITEM_TYPE_SUBS.
     */
    public static final String KEY_ITEM_TYPE = "itemType";                               //[String]  상품 타입(소모성 형태 - inapp, 구독 punch형 구독 - 구독)
    public static final String KEY_MARKET_SUBSCRIPTION_STATUS= "marketSubscriptionStatus";
    public static final String KEY_MARKET_SUBSCRIPTION_STATUS_STRING= "marketSubscriptionStatusString";
    public static final String KEY_TRANSACTIONID = "transactionId";                         //[String] Transaction_id(Default = "")
    /**
     * This is separate from KEY_TRANSACTIONID. One holds the market's transaction ID, the other
     * this SDK's ID.
     */
    public static final String KEY_TRANSACTIONID_ONMARKET = "marketTID";                    //[String] Market Trantsaction_id
    public static final String KEY_PAYMENTSTATE = "paymentState";                           //[int] 결제 상태 (구분 코드 값 : 0-결제 완료, 1-지급 완료, 2-복구 완료, 5-복구 지급 완료, 3-환불 요청, 4-환불 완료) (defalt 값 = 0)
    public static final String KEY_EXPIRYDATETIME = "expiryTimeMillis";                     //[Long] 인앱 구독 만료일자(Default = 0)

    /**
     * subscription group id.
     */
    @Deprecated
    public static final String KEY_SUBSCRIPTION_GROUPID = "groupId";                        //[String] 구독그룹 ID(Default = 0)

    /**
     * subscription state.
     */
    @Deprecated
    public static final String KEY_SUBSCRIPTION_STATE = "subscriptionState";                //[String] 구독상태(구독:1 , 해지:0)(Default = 0

    /**
     * Device identifiers sent with requests. Each may be empty when the device cannot provide it.
     */
    public static final String KEY_APPSET_ID = "appSetId";                               //[Str] App set ID
    public static final String KEY_IP_ADDR = "ipaddr";                               //[Str] IP 주소
    public static final String KEY_ADID = "adid";                               //[Str] 광고 ID(gpsAdId)
    public static final String KEY_APPID = "applicationId";                               //[Str] package name
    public static final String KEY_IS_PLAYBILLING = "isPlayBilling";
    public static final String KEY_SIGNATURE = "signature";                               //[Str] Google Signature
    public static final String KEY_RECEIPT = "receiptData";                               //[Str] Purchase data
    public static final String KEY_PLATFORM_ID = "platformId";                               //[Str] Android
    public static final String KEY_STORE_TYPE = "storeType";                               //[Str] googleplay

    public static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";             //결제금액(구글과금)
    public static final String KEY_MARKET_GROUP_ID = "marketGroupId";             //마켓 상품 그룹 ID
    public static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";           //결제금액CD(구글과금단)
    public static final String KEY_PURCHASE_STATE = "purchaseState";                      //구글 과금 정보 내용
    public static final String KEY_ORIGINAL_JSON_ONMARKET = "originalJsonOnMarket";            //구글 과금 발행자 결제 코드_origin
    public static final String KEY_MARKET_PRODUCT_CODE = "marketProductCode";             //구글 과금 아이템 코_origin
    public static final String KEY_NMDEVICE_KEY = "nmDeviceKey";                              //디바이스 키(device id)
    public static final String KEY_SDK_VER = "sdkVer";                                    //IAP SDK 버전
    /**
     * These three keys have distinct names and carry different values. They must not be merged.
     */
    public static final String KEY_ORIGIN_TRANSACTION_ID = "originTransactionId";                           // 기 결제 키
    public static final String KEY_ORIGIN_SUBS_KEY = "originSubsKey";                           // 신규 구독 결제 키
    public static final String KEY_ORIGINAL_TRANSACTION_ID = "originalTransactionId";
    /**
     * subscription information.
     */
    @Deprecated
    public static final String KEY_OLD_SKU = "oldSku";                           // 신규 구독 시 기 구독권 상품아이디 표기시 필요

    /**
     * Value paired with KEY_STORE_TYPE.
     */
    public static final String STORE_TYPE_GOOGLEPLAY = "googleplay";
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 과금 형태 : Subscription
     */
    @Deprecated
    public static final String PRODUCT_TYPE_CD_SUBS = "SSP";

    /**
     * 과금 형태 : Subscription - by PUNCH
     */
    @Deprecated
    public static final String PROVIDE_TYPE_PUP = "PUP";                                            //서비스 유형(PUP - Punch)

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Item type : Inapp
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Item type : Subscription
     */
    public static final String ITEM_TYPE_SUBS = "subs";

    // Request Config...
    public static final String PARAM_REQ_GAME_CD = "gameCode";
    /**
     * Names of the request parts used in the request config: the query parameters and the body.
     */
    public static final String PARAM_REQ_LIST = "param";
    public static final String PARAM_REQ_BODY = "body";
}
