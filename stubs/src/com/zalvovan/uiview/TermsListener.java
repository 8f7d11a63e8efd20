package com.zalvovan.uiview;

import java.util.Map;

/**
 * Stand-in for the UI-view SDK's terms-of-service listener. onClosed gets 0 when the terms were
 * agreed, with the push agreements as JSON and as a map.
 */
public interface TermsListener {
    void onOpened();

    void onClosed(int isTermsAgreed, String jsonOfPushSetAgreement, Map<String, Boolean> mapOfPushSetAgreement);

    void onFailed(int errorCode, String message, Object errorData);
}
