/*
 * Carries the outcome of a billing call as a response code, a detail code and a message.
 * IAPResponse lists the response codes with their default messages. DetailResponse pairs one of
 * those codes with a detail code and its own message, and the IAPResult(DetailResponse)
 * constructor turns it into a result. A result built from a plain code or an IAPResponse has
 * detail code 0. isSuccess looks only at the response code, so a detail code never changes it.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * Result of a billing call. Native code receives it as JSON made by Gson, so the three fields
 * response, detailCode and message are the keys it reads.
 */
public class IAPResult {

    /**
     * Response codes of the billing library. RESPONSE_OK is the only success.
     */
    public enum IAPResponse {
        /**
         * Its 0 is the value isSuccess compares against; every other constant here is negative.
         */
        RESPONSE_OK(0, "Success"),
        PARAMETER_INVALIDATE(-8610001, "Invalid parameter, Check your parameter."),
        EXCEPTION_OCCURE(-8610002, "An exception occurred."),
        INITIALIZE_FAIL(-8610003, "IAP is not initialized. Create the session first."),
        ITEM_INVALIDATE(-8610004, "The item is invalid."),
        RESPONSE_PENDING(-8610005, "The purchase is pending."),
        MARKET_ERROR(-8610101, "Market error occurred"),
        /**
         * The three billing-server codes are the ones DetailResponse uses for registration (3xx),
         * verification (5xx, 6xx) and subscription-info (7xx) details.
         */
        BILL_REGIST_ERROR(-8610201, "Billing server registration error."),
        BILL_SERVER_ERROR(-8610202, "Billing server error."),
        BILL_VERIFY_ERROR(-8610203, "Billing server verification error.");

        /**
         * IAPResult copies this int into its own field, so callers see the number, not the enum
         * constant.
         */
        private final int response;
        private final String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A response code with a detail code and a message. A message with %s takes its values from
     * setStringArgs, which returns a copy so the shared constant stays unchanged.
     */
    public static class DetailResponse {
        /**
         * Detail codes are grouped by hundreds: 1xx purchase parameters, 2xx subscription
         * parameters, 3xx the initialize response, 4xx the ownership check, 5xx and 6xx verify
         * responses, 7xx subscription info.
         */
        public static final DetailResponse PURCHASE_WRONG_KIND_TYPE = new DetailResponse(IAPResponse.PARAMETER_INVALIDATE, 101, "kindType of PurchaseData must be D.");

        public static final DetailResponse SUBSCRIBE_WRONG_KIND_TYPE = new DetailResponse(IAPResponse.PARAMETER_INVALIDATE, 201, "kindType of PurchaseData must be S.");
        public static final DetailResponse SUBSCRIBE_INVALID_PLAYER_ID = new DetailResponse(IAPResponse.PARAMETER_INVALIDATE, 202, "playerId is null or empty.");
        public static final DetailResponse SUBSCRIBE_INVALID_ITEM_ID = new DetailResponse(IAPResponse.PARAMETER_INVALIDATE, 203, "itemId is null or empty.");

        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_JSON_PARSING_FAIL = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 301, "Initialize response is null or empty.");
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_ORDER_ID = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 302, "Initialize response has no orderId.");
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_MARKET_WRONG_PRODUCT_CODE = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 303, "Initialize response has no marketProductCode.");
        /**
         * Holds one %s. Until setStringArgs fills it, the message keeps the literal %s.
         */
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_TYPE = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 304, "Initialize response type is not SUBSCRIPTION: %s");
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PRODUCT_GROUP_ID = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 305, "Initialize response has no productGroupId.");
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_MARKET_GROUP_ID = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 306, "Initialize response has no marketGroupId.");
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PROFILE_ID = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 307, "Initialize response has no profileId.");
        /**
         * With setStringArgs("a", "b") this gives response -8610201, detail 308 and the message
         * "itemId (a) does not match productCode (b)."
         */
        public static final DetailResponse SUBSCRIBE_INITIALIZE_RESPONSE_NOT_MATCH_BETWEEN_ITEM_ID_AND_PRODUCT_CODE = new DetailResponse(IAPResponse.BILL_REGIST_ERROR, 308, "itemId (%s) does not match productCode (%s).");

        public static final DetailResponse SUBSCRIBE_CHECK_RESPONSE_ALREADY_OWNED = new DetailResponse(IAPResponse.MARKET_ERROR, 401, "A subscription of this market group is already owned.");

        public static final DetailResponse SUBSCRIBE_VERIFY_RESPONSE_JSON_PARSING_FAIL = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 501, "Verify response could not be parsed.");
        public static final DetailResponse SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPTS = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 502, "Verify response has no receipts.");
        public static final DetailResponse SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 503, "No receipt was verified.");

        public static final DetailResponse CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_JSON_PARSING_FAIL = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 601, "Verify response could not be parsed.");
        public static final DetailResponse CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPTS = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 602, "Verify response has no receipts.");
        public static final DetailResponse CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS = new DetailResponse(IAPResponse.BILL_VERIFY_ERROR, 603, "No receipt was verified.");

        public static final DetailResponse GET_USER_SUBSCRIPTIONS_JSON_PARSING_FAIL = new DetailResponse(IAPResponse.BILL_SERVER_ERROR, 701, "Subscription info could not be parsed.");

        /**
         * These fields are private, but IAPResult(DetailResponse) reads them directly, which the
         * enclosing class is allowed to do.
         */
        private final IAPResponse response;
        private final int detailCode;
        private final String message;

        /**
         * Private, so the only instances are the constants above and the copies made by
         * setStringArgs.
         */
        private DetailResponse(IAPResponse response, int detailCode, String message) {
            this.response = response;
            this.detailCode = detailCode;
            this.message = message;
        }

        /**
         * String.format ignores extra arguments but throws MissingFormatArgumentException when
         * there are fewer than the %s markers. For a message without markers it returns an equal
         * copy.
         */
        public DetailResponse setStringArgs(String... args) {
            return new DetailResponse(response, detailCode, String.format(message, (Object[]) args));
        }
    }

    private int response;
    private int detailCode;
    private String message;

    /**
     * Detail code 0 means the result carries no detail.
     */
    public IAPResult(int response, String message) {
        this(response, 0, message);
    }

    public IAPResult(int response, int detailCode, String message) {
        this.response = response;
        this.detailCode = detailCode;
        this.message = message;
    }

    /**
     * Takes the enum's default message, for example "Success" for RESPONSE_OK.
     */
    public IAPResult(IAPResponse response) {
        this(response.getResponse(), response.getMessage());
    }

    /**
     * Copies the detail's fields. Message arguments must already be filled by setStringArgs,
     * because the message is not formatted here.
     */
    public IAPResult(DetailResponse detail) {
        this(detail.response.getResponse(), detail.detailCode, detail.message);
    }

    /**
     * Compares with RESPONSE_OK's 0, so a result built as new IAPResult(0, "x") also counts as a
     * success.
     */
    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.getResponse();
    }

    public int getResponse() {
        return response;
    }

    public int getDetailCode() {
        return detailCode;
    }

    /**
     * The only mutator; response and message stay as the constructor set them.
     */
    public void setDetailCode(int detailCode) {
        this.detailCode = detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, IAPResult{response=-8610001, detailCode=101, message=kindType of
        // PurchaseData must be D.}
        return "IAPResult{response=" + response + ", detailCode=" + detailCode + ", message=" + message + "}";
    }
}
