package com.zalvovan;

/**
 * Stand-in for the platform SDK's result of an API call. Gson serializes it straight into the JSON
 * that native code reads, so its four fields are the keys: code, domain, detailCode, message.
 * Code 0 is success.
 */
public class Result {
    public static final String DOMAIN = "NETMARBLES_DOMAIN";

    public static final int SUCCESS = 0;
    public static final int INVALID_PARAM = 0x10002;
    public static final int NOT_SIGNED_IN = 0x10003;
    public static final int OTP_RESTRICTED = 0x10004;
    /** The channel account is linked to another player: choose a connect option. */
    public static final int CHANNEL_CONNECT_OPTION = 0x30002;

    private int code;
    private String domain;
    private int detailCode;
    private String message;

    public Result(int code, String message) {
        this(code, DOMAIN, 0, message);
    }

    public Result(int code, String domain, int detailCode, String message) {
        this.code = code;
        this.domain = domain;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", domain=" + domain + ", detailCode=" + detailCode + ", message=" + message + "}";
    }
}
