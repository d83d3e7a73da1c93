package com.google.android.gms.appindexing;

public final class R {

    public static final class id
    {

        public static final int adjust_height = 2131165204;
        public static final int adjust_width = 2131165205;
        public static final int auto = 2131165216;
        public static final int dark = 2131165291;
        public static final int icon_only = 2131165368;
        public static final int light = 2131165430;
        public static final int none = 2131165490;
        public static final int normal = 2131165491;
        public static final int standard = 2131165587;
        public static final int wide = 2131165746;
        public static final int wrap_content = 2131165749;

        public id()
        {
        }
    }

    public static final class attr
    {

        public static final int buttonSize = 2130837567;
        public static final int circleCrop = 2130837574;
        public static final int colorScheme = 2130837590;
        public static final int imageAspectRatio = 2130837647;
        public static final int imageAspectRatioAdjust = 2130837648;
        public static final int scopeUris = 2130837733;

        public attr()
        {
        }
    }

    public static final class color
    {

        public static final int common_action_bar_splitter = 2130968620;
        public static final int common_google_signin_btn_text_dark = 2130968622;
        public static final int common_google_signin_btn_text_dark_default = 2130968623;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968624;
        public static final int common_google_signin_btn_text_dark_focused = 2130968625;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968626;
        public static final int common_google_signin_btn_text_light = 2130968627;
        public static final int common_google_signin_btn_text_light_default = 2130968628;
        public static final int common_google_signin_btn_text_light_disabled = 2130968629;
        public static final int common_google_signin_btn_text_light_focused = 2130968630;
        public static final int common_google_signin_btn_text_light_pressed = 2130968631;
        public static final int common_plus_signin_btn_text_dark = 2130968632;
        public static final int common_plus_signin_btn_text_dark_default = 2130968633;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130968634;
        public static final int common_plus_signin_btn_text_dark_focused = 2130968635;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130968636;
        public static final int common_plus_signin_btn_text_light = 2130968637;
        public static final int common_plus_signin_btn_text_light_default = 2130968638;
        public static final int common_plus_signin_btn_text_light_disabled = 2130968639;
        public static final int common_plus_signin_btn_text_light_focused = 2130968640;
        public static final int common_plus_signin_btn_text_light_pressed = 2130968641;

        public color()
        {
        }
    }

    public static final class drawable
    {

        public static final int common_full_open_on_phone = 2131099791;
        public static final int common_google_signin_btn_icon_dark = 2131099792;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131099793;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099794;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099795;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131099796;
        public static final int common_google_signin_btn_icon_light = 2131099797;
        public static final int common_google_signin_btn_icon_light_disabled = 2131099798;
        public static final int common_google_signin_btn_icon_light_focused = 2131099799;
        public static final int common_google_signin_btn_icon_light_normal = 2131099800;
        public static final int common_google_signin_btn_icon_light_pressed = 2131099801;
        public static final int common_google_signin_btn_text_dark = 2131099802;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099803;
        public static final int common_google_signin_btn_text_dark_focused = 2131099804;
        public static final int common_google_signin_btn_text_dark_normal = 2131099805;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099806;
        public static final int common_google_signin_btn_text_light = 2131099807;
        public static final int common_google_signin_btn_text_light_disabled = 2131099808;
        public static final int common_google_signin_btn_text_light_focused = 2131099809;
        public static final int common_google_signin_btn_text_light_normal = 2131099810;
        public static final int common_google_signin_btn_text_light_pressed = 2131099811;
        public static final int common_ic_googleplayservices = 2131099812;
        public static final int common_plus_signin_btn_icon_dark = 2131099813;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131099814;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131099815;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131099816;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131099817;
        public static final int common_plus_signin_btn_icon_light = 2131099818;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131099819;
        public static final int common_plus_signin_btn_icon_light_focused = 2131099820;
        public static final int common_plus_signin_btn_icon_light_normal = 2131099821;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131099822;
        public static final int common_plus_signin_btn_text_dark = 2131099823;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131099824;
        public static final int common_plus_signin_btn_text_dark_focused = 2131099825;
        public static final int common_plus_signin_btn_text_dark_normal = 2131099826;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131099827;
        public static final int common_plus_signin_btn_text_light = 2131099828;
        public static final int common_plus_signin_btn_text_light_disabled = 2131099829;
        public static final int common_plus_signin_btn_text_light_focused = 2131099830;
        public static final int common_plus_signin_btn_text_light_normal = 2131099831;
        public static final int common_plus_signin_btn_text_light_pressed = 2131099832;

        public drawable()
        {
        }
    }

    public static final class integer
    {

        public static final int google_play_services_version = 2131230725;

        public integer()
        {
        }
    }

    public static final class string
    {

        public static final int auth_google_play_services_client_facebook_display_name = 2131427365;
        public static final int auth_google_play_services_client_google_display_name = 2131427366;
        public static final int common_google_play_services_api_unavailable_text = 2131427377;
        public static final int common_google_play_services_enable_button = 2131427378;
        public static final int common_google_play_services_enable_text = 2131427379;
        public static final int common_google_play_services_enable_title = 2131427380;
        public static final int common_google_play_services_install_button = 2131427381;
        public static final int common_google_play_services_install_text_phone = 2131427382;
        public static final int common_google_play_services_install_text_tablet = 2131427383;
        public static final int common_google_play_services_install_title = 2131427384;
        public static final int common_google_play_services_invalid_account_text = 2131427385;
        public static final int common_google_play_services_invalid_account_title = 2131427386;
        public static final int common_google_play_services_network_error_text = 2131427387;
        public static final int common_google_play_services_network_error_title = 2131427388;
        public static final int common_google_play_services_notification_ticker = 2131427389;
        public static final int common_google_play_services_restricted_profile_text = 2131427390;
        public static final int common_google_play_services_restricted_profile_title = 2131427391;
        public static final int common_google_play_services_sign_in_failed_text = 2131427392;
        public static final int common_google_play_services_sign_in_failed_title = 2131427393;
        public static final int common_google_play_services_unknown_issue = 2131427394;
        public static final int common_google_play_services_unsupported_text = 2131427395;
        public static final int common_google_play_services_unsupported_title = 2131427396;
        public static final int common_google_play_services_update_button = 2131427397;
        public static final int common_google_play_services_update_text = 2131427398;
        public static final int common_google_play_services_update_title = 2131427399;
        public static final int common_google_play_services_updating_text = 2131427400;
        public static final int common_google_play_services_updating_title = 2131427401;
        public static final int common_google_play_services_wear_update_text = 2131427402;
        public static final int common_open_on_phone = 2131427403;
        public static final int common_signin_button_text = 2131427404;
        public static final int common_signin_button_text_long = 2131427405;

        public string()
        {
        }
    }

    public static final class styleable
    {

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int LoadingImageView[] = {
            2130837574, 2130837647, 2130837648
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int SignInButton[] = {
            2130837567, 2130837590, 2130837733
        };

        public styleable()
        {
        }
    }


    public R()
    {
    }
}
