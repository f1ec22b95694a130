package com.google.android.gms;

public final class R {
   
   	 public static final class attr {
        public static final int adSize = 2130772008;
        public static final int adSizes = 2130772009;
        public static final int adUnitId = 2130772010;
        public static final int ambientEnabled = 2130772099;
        public static final int appTheme = 2130772295;
        public static final int buyButtonAppearance = 2130772302;
        public static final int buyButtonHeight = 2130772299;
        public static final int buyButtonText = 2130772301;
        public static final int buyButtonWidth = 2130772300;
        public static final int cameraBearing = 2130772084;
        public static final int cameraTargetLat = 2130772085;
        public static final int cameraTargetLng = 2130772086;
        public static final int cameraTilt = 2130772087;
        public static final int cameraZoom = 2130772088;
        public static final int circleCrop = 2130772082;
        public static final int environment = 2130772296;
        public static final int fragmentMode = 2130772298;
        public static final int fragmentStyle = 2130772297;
        public static final int imageAspectRatio = 2130772081;
        public static final int imageAspectRatioAdjust = 2130772080;
        public static final int liteMode = 2130772089;
        public static final int mapType = 2130772083;
        public static final int maskedWalletDetailsBackground = 2130772305;
        public static final int maskedWalletDetailsButtonBackground = 2130772307;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772306;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772304;
        public static final int maskedWalletDetailsLogoImageType = 2130772309;
        public static final int maskedWalletDetailsLogoTextColor = 2130772308;
        public static final int maskedWalletDetailsTextAppearance = 2130772303;
        public static final int uiCompass = 2130772090;
        public static final int uiMapToolbar = 2130772098;
        public static final int uiRotateGestures = 2130772091;
        public static final int uiScrollGestures = 2130772092;
        public static final int uiTiltGestures = 2130772093;
        public static final int uiZoomControls = 2130772094;
        public static final int uiZoomGestures = 2130772095;
        public static final int useViewLifecycle = 2130772096;
        public static final int windowTransitionStyle = 2130772048;
        public static final int zOrderOnTop = 2130772097;
    }
   
   public static final class color {
      public static final int common_action_bar_splitter = 2131558424;
      public static final int common_signin_btn_dark_text_default = 2131558425;
      public static final int common_signin_btn_dark_text_disabled = 2131558426;
      public static final int common_signin_btn_dark_text_focused = 2131558427;
      public static final int common_signin_btn_dark_text_pressed = 2131558428;
      public static final int common_signin_btn_default_background = 2131558429;
      public static final int common_signin_btn_light_text_default = 2131558430;
      public static final int common_signin_btn_light_text_disabled = 2131558431;
      public static final int common_signin_btn_light_text_focused = 2131558432;
      public static final int common_signin_btn_light_text_pressed = 2131558433;
      public static final int common_signin_btn_text_dark = 2131558571;
      public static final int common_signin_btn_text_light = 2131558572;
      public static final int wallet_bright_foreground_disabled_holo_light = 2131558548;
      public static final int wallet_bright_foreground_holo_dark = 2131558549;
      public static final int wallet_bright_foreground_holo_light = 2131558550;
      public static final int wallet_dim_foreground_disabled_holo_dark = 2131558551;
      public static final int wallet_dim_foreground_holo_dark = 2131558552;
      public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131558553;
      public static final int wallet_dim_foreground_inverse_holo_dark = 2131558554;
      public static final int wallet_highlighted_text_holo_dark = 2131558555;
      public static final int wallet_highlighted_text_holo_light = 2131558556;
      public static final int wallet_hint_foreground_holo_dark = 2131558557;
      public static final int wallet_hint_foreground_holo_light = 2131558558;
      public static final int wallet_holo_blue_light = 2131558559;
      public static final int wallet_link_text_light = 2131558560;
      public static final int wallet_primary_text_holo_light = 2131558583;
      public static final int wallet_secondary_text_holo_dark = 2131558584;
   }
   public static final class drawable {
      public static final int cast_ic_notification_0 = 2130837615;
      public static final int cast_ic_notification_1 = 2130837616;
      public static final int cast_ic_notification_2 = 2130837617;
      public static final int cast_ic_notification_connecting = 2130837618;
      public static final int cast_ic_notification_on = 2130837619;
      public static final int common_full_open_on_phone = 2130837620;
      public static final int common_ic_googleplayservices = 2130837621;
      public static final int common_signin_btn_icon_dark = 2130837622;
      public static final int common_signin_btn_icon_disabled_dark = 2130837623;
      public static final int common_signin_btn_icon_disabled_focus_dark = 2130837624;
      public static final int common_signin_btn_icon_disabled_focus_light = 2130837625;
      public static final int common_signin_btn_icon_disabled_light = 2130837626;
      public static final int common_signin_btn_icon_focus_dark = 2130837627;
      public static final int common_signin_btn_icon_focus_light = 2130837628;
      public static final int common_signin_btn_icon_light = 2130837629;
      public static final int common_signin_btn_icon_normal_dark = 2130837630;
      public static final int common_signin_btn_icon_normal_light = 2130837631;
      public static final int common_signin_btn_icon_pressed_dark = 2130837632;
      public static final int common_signin_btn_icon_pressed_light = 2130837633;
      public static final int common_signin_btn_text_dark = 2130837634;
      public static final int common_signin_btn_text_disabled_dark = 2130837635;
      public static final int common_signin_btn_text_disabled_focus_dark = 2130837636;
      public static final int common_signin_btn_text_disabled_focus_light = 2130837637;
      public static final int common_signin_btn_text_disabled_light = 2130837638;
      public static final int common_signin_btn_text_focus_dark = 2130837639;
      public static final int common_signin_btn_text_focus_light = 2130837640;
      public static final int common_signin_btn_text_light = 2130837641;
      public static final int common_signin_btn_text_normal_dark = 2130837642;
      public static final int common_signin_btn_text_normal_light = 2130837643;
      public static final int common_signin_btn_text_pressed_dark = 2130837644;
      public static final int common_signin_btn_text_pressed_light = 2130837645;
      public static final int ic_plusone_medium_off_client = 2130837716;
      public static final int ic_plusone_small_off_client = 2130837717;
      public static final int ic_plusone_standard_off_client = 2130837718;
      public static final int ic_plusone_tall_off_client = 2130837719;
      public static final int powered_by_google_dark = 2130837960;
      public static final int powered_by_google_light = 2130837961;
   }
   public static final class id {
      public static final int adjust_height = 2131623987;
      public static final int adjust_width = 2131623988;
      public static final int book_now = 2131624018;
      public static final int buyButton = 2131624015;
      public static final int buy_now = 2131624019;
      public static final int buy_with = 2131624020;
      public static final int buy_with_google = 2131624021;
      public static final int cast_notification_id = 2131623941;
      public static final int classic = 2131624025;
      public static final int donate_with = 2131624022;
      public static final int donate_with_google = 2131624023;
      public static final int google_wallet_classic = 2131624026;
      public static final int google_wallet_grayscale = 2131624027;
      public static final int google_wallet_monochrome = 2131624028;
      public static final int grayscale = 2131624029;
      public static final int holo_dark = 2131624009;
      public static final int holo_light = 2131624010;
      public static final int hybrid = 2131623989;
      public static final int logo_only = 2131624024;
      public static final int match_parent = 2131624017;
      public static final int monochrome = 2131624030;
      public static final int none = 2131623958;
      public static final int normal = 2131623954;
      public static final int production = 2131624011;
      public static final int sandbox = 2131624012;
      public static final int satellite = 2131623990;
      public static final int selectionDetails = 2131624016;
      public static final int slide = 2131623983;
      public static final int strict_sandbox = 2131624013;
      public static final int terrain = 2131623991;
      public static final int test = 2131624014;
      public static final int wrap_content = 2131624003;
   }
   public static final class integer {
      public static final int google_play_services_version = 2131427336;
   }
   public static final class raw {
      public static final int gtm_analytics = 2131099649;
   }
   public static final class string {
      public static final int accept = 2131165242;
      public static final int auth_google_play_services_client_facebook_display_name = 2131165267;
      public static final int auth_google_play_services_client_google_display_name = 2131165268;
      public static final int cast_notification_connected_message = 2131165287;
      public static final int cast_notification_connecting_message = 2131165288;
      public static final int cast_notification_disconnect = 2131165289;
      public static final int common_android_wear_notification_needs_update_text = 2131165197;
      public static final int common_android_wear_update_text = 2131165198;
      public static final int common_android_wear_update_title = 2131165199;
      public static final int common_google_play_services_api_unavailable_text = 2131165200;
      public static final int common_google_play_services_enable_button = 2131165201;
      public static final int common_google_play_services_enable_text = 2131165202;
      public static final int common_google_play_services_enable_title = 2131165203;
      public static final int common_google_play_services_error_notification_requested_by_msg = 2131165204;
      public static final int common_google_play_services_install_button = 2131165205;
      public static final int common_google_play_services_install_text_phone = 2131165206;
      public static final int common_google_play_services_install_text_tablet = 2131165207;
      public static final int common_google_play_services_install_title = 2131165208;
      public static final int common_google_play_services_invalid_account_text = 2131165209;
      public static final int common_google_play_services_invalid_account_title = 2131165210;
      public static final int common_google_play_services_needs_enabling_title = 2131165211;
      public static final int common_google_play_services_network_error_text = 2131165212;
      public static final int common_google_play_services_network_error_title = 2131165213;
      public static final int common_google_play_services_notification_needs_update_title = 2131165214;
      public static final int common_google_play_services_notification_ticker = 2131165215;
      public static final int common_google_play_services_sign_in_failed_text = 2131165216;
      public static final int common_google_play_services_sign_in_failed_title = 2131165217;
      public static final int common_google_play_services_unknown_issue = 2131165218;
      public static final int common_google_play_services_unsupported_text = 2131165219;
      public static final int common_google_play_services_unsupported_title = 2131165220;
      public static final int common_google_play_services_update_button = 2131165221;
      public static final int common_google_play_services_update_text = 2131165222;
      public static final int common_google_play_services_update_title = 2131165223;
      public static final int common_google_play_services_updating_text = 2131165224;
      public static final int common_google_play_services_updating_title = 2131165225;
      public static final int common_open_on_phone = 2131165226;
      public static final int common_signin_button_text = 2131165295;
      public static final int common_signin_button_text_long = 2131165296;
      public static final int create_calendar_message = 2131165298;
      public static final int create_calendar_title = 2131165299;
      public static final int decline = 2131165301;
      public static final int store_picture_message = 2131165484;
      public static final int store_picture_title = 2131165485;
      public static final int wallet_buy_button_place_holder = 2131165233;
   }
   public static final class style {
      public static final int Theme_IAPTheme = 2131296499;
      public static final int WalletFragmentDefaultButtonTextAppearance = 2131296508;
      public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131296509;
      public static final int WalletFragmentDefaultDetailsTextAppearance = 2131296510;
      public static final int WalletFragmentDefaultStyle = 2131296511;
   }
   public static final class styleable {
      public static final int[] AdsAttrs = new int[]{
         2130772008, 2130772009, 2130772010
      };
      public static final int[] CustomWalletTheme = new int[]{
         2130772048
      };
      public static final int[] LoadingImageView = new int[]{
         2130772080, 2130772081, 2130772082
      };
      public static final int[] MapAttrs = new int[]{
         2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099
      };
      public static final int[] WalletFragmentOptions = new int[]{
         2130772295, 2130772296, 2130772297, 2130772298
      };
      public static final int[] WalletFragmentStyle = new int[]{
         2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305, 2130772306, 2130772307, 2130772308, 2130772309
      };
      public static final int AdsAttrs_adSize = 0;
      public static final int AdsAttrs_adSizes = 1;
      public static final int AdsAttrs_adUnitId = 2;
      public static final int CustomWalletTheme_windowTransitionStyle = 0;
      public static final int LoadingImageView_circleCrop = 2;
      public static final int LoadingImageView_imageAspectRatio = 1;
      public static final int LoadingImageView_imageAspectRatioAdjust = 0;
      public static final int MapAttrs_ambientEnabled = 16;
      public static final int MapAttrs_cameraBearing = 1;
      public static final int MapAttrs_cameraTargetLat = 2;
      public static final int MapAttrs_cameraTargetLng = 3;
      public static final int MapAttrs_cameraTilt = 4;
      public static final int MapAttrs_cameraZoom = 5;
      public static final int MapAttrs_liteMode = 6;
      public static final int MapAttrs_mapType = 0;
      public static final int MapAttrs_uiCompass = 7;
      public static final int MapAttrs_uiMapToolbar = 15;
      public static final int MapAttrs_uiRotateGestures = 8;
      public static final int MapAttrs_uiScrollGestures = 9;
      public static final int MapAttrs_uiTiltGestures = 10;
      public static final int MapAttrs_uiZoomControls = 11;
      public static final int MapAttrs_uiZoomGestures = 12;
      public static final int MapAttrs_useViewLifecycle = 13;
      public static final int MapAttrs_zOrderOnTop = 14;
      public static final int WalletFragmentOptions_appTheme = 0;
      public static final int WalletFragmentOptions_environment = 1;
      public static final int WalletFragmentOptions_fragmentMode = 3;
      public static final int WalletFragmentOptions_fragmentStyle = 2;
      public static final int WalletFragmentStyle_buyButtonAppearance = 3;
      public static final int WalletFragmentStyle_buyButtonHeight = 0;
      public static final int WalletFragmentStyle_buyButtonText = 2;
      public static final int WalletFragmentStyle_buyButtonWidth = 1;
      public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
      public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
      public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
      public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
      public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
      public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
      public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
   }
}
