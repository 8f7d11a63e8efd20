package com.zalvovan.kakao1;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 0x7f030047;
        public static final int circleCrop = 0x7f030056;
        public static final int colorScheme = 0x7f030065;
        public static final int imageAspectRatio = 0x7f0300c9;
        public static final int imageAspectRatioAdjust = 0x7f0300ca;
        public static final int scopeUris = 0x7f030120;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 0x7f050046;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050047;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050048;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050049;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f05004a;
        public static final int common_google_signin_btn_text_light = 0x7f05004b;
        public static final int common_google_signin_btn_text_light_default = 0x7f05004c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f05004d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f05004e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f05004f;
    }

    public static final class dimen {
        private dimen() {}

        public static final int uiview_gnb_height = 0x7f0600c9;
        public static final int uiview_gnb_left_button_width = 0x7f0600ca;
        public static final int uiview_gnb_right_button_width = 0x7f0600cb;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 0x7f070079;
        public static final int common_google_signin_btn_icon_dark = 0x7f07007a;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f07007b;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f07007c;
        public static final int common_google_signin_btn_icon_light = 0x7f07007f;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f070080;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f070081;
        public static final int common_google_signin_btn_text_dark = 0x7f070083;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f070084;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f070085;
        public static final int common_google_signin_btn_text_light = 0x7f070088;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070089;
        public static final int common_google_signin_btn_text_light_normal = 0x7f07008a;
        public static final int nm_dialog_background = 0x7f0700a0;
        public static final int nm_dialog_left_button = 0x7f0700a1;
        public static final int nm_dialog_right_button = 0x7f0700a2;
        public static final int nm_network_error_character = 0x7f0700a4;
        public static final int nm_progress = 0x7f0700a5;
        public static final int nm_promotion_checkbox = 0x7f0700a6;
        public static final int nm_promotion_checkbox_checked = 0x7f0700a7;
        public static final int nm_promotion_checkbox_drawable = 0x7f0700a8;
        public static final int nm_promotion_close_button = 0x7f0700a9;
        public static final int nm_promotion_close_button_drawable = 0x7f0700aa;
        public static final int nm_promotion_close_button_pressed = 0x7f0700ab;
        public static final int nm_promotion_progressbar = 0x7f0700ac;
        public static final int nm_promotion_progressbar_1 = 0x7f0700ad;
        public static final int nm_promotion_progressbar_2 = 0x7f0700ae;
        public static final int nm_promotion_progressbar_3 = 0x7f0700af;
        public static final int nm_promotion_progressbar_4 = 0x7f0700b0;
        public static final int nm_promotion_title_background = 0x7f0700b1;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 0x7f08003d;
        public static final int adjust_width = 0x7f08003e;
        public static final int auto = 0x7f080043;
        public static final int dark = 0x7f08006e;
        public static final int dialog_left_button = 0x7f080072;
        public static final int dialog_message_text = 0x7f080073;
        public static final int dialog_right_button = 0x7f080074;
        public static final int icon_only = 0x7f080088;
        public static final int light = 0x7f080091;
        public static final int none = 0x7f0800e0;
        public static final int standard = 0x7f08010f;
        public static final int wide = 0x7f080137;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 0x7f090004;
    }

    public static final class layout {
        private layout() {}

        public static final int nm_confirm_dialog_no_titlebar = 0x7f0b0030;
        public static final int nm_network_error = 0x7f0b0033;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 0x7f0f0043;
        public static final int common_google_play_services_enable_text = 0x7f0f0044;
        public static final int common_google_play_services_enable_title = 0x7f0f0045;
        public static final int common_google_play_services_install_button = 0x7f0f0046;
        public static final int common_google_play_services_install_title = 0x7f0f0048;
        public static final int common_google_play_services_notification_ticker = 0x7f0f004a;
        public static final int common_google_play_services_unknown_issue = 0x7f0f004b;
        public static final int common_google_play_services_unsupported_text = 0x7f0f004c;
        public static final int common_google_play_services_update_button = 0x7f0f004d;
        public static final int common_google_play_services_update_text = 0x7f0f004e;
        public static final int common_google_play_services_update_title = 0x7f0f004f;
        public static final int common_google_play_services_updating_text = 0x7f0f0050;
        public static final int common_google_play_services_wear_update_text = 0x7f0f0051;
        public static final int common_open_on_phone = 0x7f0f0052;
        public static final int common_signin_button_text = 0x7f0f0053;
        public static final int common_signin_button_text_long = 0x7f0f0054;
        public static final int nm_failed_to_purchase = 0x7f0f0063;
        public static final int nm_promotion_not_show_today = 0x7f0f006d;
        public static final int nm_promotion_unexpected_error = 0x7f0f006e;
        public static final int nm_uiview_download_game_cancle = 0x7f0f0083;
        public static final int nm_uiview_download_game_confirm = 0x7f0f0084;
        public static final int nm_uiview_download_game_desc = 0x7f0f0085;
        public static final int nm_uiview_network_error = 0x7f0f0086;
        public static final int nm_uiview_ok = 0x7f0f0087;
        public static final int nm_uiview_start_game_cancle = 0x7f0f0088;
        public static final int nm_uiview_start_game_confirm = 0x7f0f0089;
        public static final int nm_uiview_start_game_desc = 0x7f0f008a;
    }

    public static final class styleable {
        private styleable() {}

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] LoadingImageView = {
            0x7f030056, 0x7f0300c9, 0x7f0300ca
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int[] SignInButton = {
            0x7f030047, 0x7f030065, 0x7f030120
        };
    }
}
