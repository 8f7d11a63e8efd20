package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's customer support pages (settings key "uiviewCustomerSupportUrl", by page). */
public abstract class CustomerSupport extends Contents {
    private final String page;

    CustomerSupport(String page) {
        this.page = page;
    }

    @Override
    public URLResult onLoadUrl(Context context) {
        return settingsUrl("uiviewCustomerSupportUrl", "page=" + page);
    }

    public static class Home extends CustomerSupport {
        public Home() {
            super("home");
        }
    }

    public static class Faq extends CustomerSupport {
        public Faq() {
            super("faq");
        }
    }

    public static class Inquiry extends CustomerSupport {
        public Inquiry() {
            super("inquiry");
        }
    }

    public static class Guide extends CustomerSupport {
        public Guide() {
            super("guide");
        }
    }

    public static class InquiryHistory extends CustomerSupport {
        public InquiryHistory() {
            super("inquiryHistory");
        }
    }
}
