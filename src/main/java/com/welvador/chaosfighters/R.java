package com.welvador.chaosfighters;

public final class R {
    public static final class anim {
        public static final int anim_bottom_enter=0x7f040000;
        public static final int anim_bottom_exit=0x7f040001;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        public static final int cameraBearing=0x7f010003;
        public static final int cameraTargetLat=0x7f010004;
        public static final int cameraTargetLng=0x7f010005;
        public static final int cameraTilt=0x7f010006;
        public static final int cameraZoom=0x7f010007;
        public static final int displayOptions=0x7f010011;
        public static final int mapType=0x7f010002;
        public static final int placementTag=0x7f010010;
        public static final int textColor=0x7f010012;
        public static final int uiCompass=0x7f010008;
        public static final int uiRotateGestures=0x7f010009;
        public static final int uiScrollGestures=0x7f01000a;
        public static final int uiTiltGestures=0x7f01000b;
        public static final int uiZoomControls=0x7f01000c;
        public static final int uiZoomGestures=0x7f01000d;
        public static final int useViewLifecycle=0x7f01000e;
        public static final int zOrderOnTop=0x7f01000f;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f060009;
        public static final int common_signin_btn_dark_text_default=0x7f060000;
        public static final int common_signin_btn_dark_text_disabled=0x7f060002;
        public static final int common_signin_btn_dark_text_focused=0x7f060003;
        public static final int common_signin_btn_dark_text_pressed=0x7f060001;
        public static final int common_signin_btn_default_background=0x7f060008;
        public static final int common_signin_btn_light_text_default=0x7f060004;
        public static final int common_signin_btn_light_text_disabled=0x7f060006;
        public static final int common_signin_btn_light_text_focused=0x7f060007;
        public static final int common_signin_btn_light_text_pressed=0x7f060005;
        public static final int common_signin_btn_text_dark=0x7f06000a;
        public static final int common_signin_btn_text_light=0x7f06000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020003;
        public static final int common_signin_btn_icon_disabled_light=0x7f020004;
        public static final int common_signin_btn_icon_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_light=0x7f020007;
        public static final int common_signin_btn_icon_normal_dark=0x7f020008;
        public static final int common_signin_btn_icon_normal_light=0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000b;
        public static final int common_signin_btn_text_dark=0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_text_disabled_light=0x7f020010;
        public static final int common_signin_btn_text_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_focus_light=0x7f020012;
        public static final int common_signin_btn_text_light=0x7f020013;
        public static final int common_signin_btn_text_normal_dark=0x7f020014;
        public static final int common_signin_btn_text_normal_light=0x7f020015;
        public static final int common_signin_btn_text_pressed_dark=0x7f020016;
        public static final int common_signin_btn_text_pressed_light=0x7f020017;
        public static final int ic_plusone_medium_off_client=0x7f020018;
        public static final int ic_plusone_small_off_client=0x7f020019;
        public static final int ic_plusone_standard_off_client=0x7f02001a;
        public static final int ic_plusone_tall_off_client=0x7f02001b;
        public static final int icon=0x7f02001c;
        public static final int playhaven=0x7f02001d;
        public static final int playhaven_badge=0x7f02001e;
        public static final int playhaven_overlay=0x7f02001f;
        public static final int sdk4game_actionbar_bg=0x7f020020;
        public static final int sdk4game_btn_bg_selector=0x7f020021;
        public static final int sdk4game_icon_arrow_next=0x7f020022;
        public static final int sdk4game_icon_arrow_prev=0x7f020023;
        public static final int sdk4game_icon_close=0x7f020024;
        public static final int sdk4game_progress_bar=0x7f020025;
        public static final int sdk4game_spinner=0x7f020026;
        public static final int sdk4game_spinner_bg=0x7f020027;
        public static final int selection_color=0x7f020029;
        public static final int splash=0x7f020028;
    }
    public static final class id {
        public static final int MediaView=0x7f070009;
        public static final int actionBar=0x7f070010;
        public static final int animation=0x7f070007;
        public static final int auto=0x7f070005;
        public static final int backBtn=0x7f070011;
        public static final int cancel=0x7f07001b;
        public static final int closeBtn=0x7f070014;
        public static final int com_playhaven_android_view_Exit=0x7f07000c;
        public static final int com_playhaven_android_view_Exit_button=0x7f07000d;
        public static final int com_playhaven_android_view_LoadingAnimation=0x7f07000e;
        public static final int com_playhaven_android_view_Overlay=0x7f07000f;
        public static final int forwardBtn=0x7f070012;
        public static final int hybrid=0x7f070004;
        public static final int mediaplay=0x7f070008;
        public static final int none=0x7f070000;
        public static final int normal=0x7f070001;
        public static final int overlay=0x7f070006;
        public static final int playhaven_activity_view=0x7f07000a;
        public static final int playhaven_dialog_view=0x7f07000b;
        public static final int progressbar1=0x7f07001a;
        public static final int satellite=0x7f070002;
        public static final int sdk4game_spinner=0x7f070017;
        public static final int spinnerContainer=0x7f070016;
        public static final int startlogo=0x7f070018;
        public static final int terrain=0x7f070003;
        public static final int title=0x7f070013;
        public static final int tvProcess=0x7f070019;
        public static final int webViewsContainer=0x7f070015;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int media_play=0x7f030000;
        public static final int media_view=0x7f030001;
        public static final int playhaven_activity=0x7f030002;
        public static final int playhaven_dialog=0x7f030003;
        public static final int playhaven_exit=0x7f030004;
        public static final int playhaven_loadinganim=0x7f030005;
        public static final int playhaven_overlay=0x7f030006;
        public static final int sdk4game_activity_signin=0x7f030007;
        public static final int start_activity=0x7f030008;
        public static final int update=0x7f030009;
        public static final int update2=0x7f03000a;
    }
    public static final class raw {
        public static final int sdk4game_no_internet_connection=0x7f050000;
        public static final int sdk4game_server_error=0x7f050001;
        public static final int upomp_bypay_click=0x7f050002;
    }
    public static final class string {
        public static final int action_settings=0x7f080027;
        public static final int app_name=0x7f080021;
        public static final int auth_client_needs_enabling_title=0x7f080015;
        public static final int auth_client_needs_installation_title=0x7f080016;
        public static final int auth_client_needs_update_title=0x7f080017;
        public static final int auth_client_play_services_err_notification_msg=0x7f080018;
        public static final int auth_client_requested_by_msg=0x7f080019;
        public static final int auth_client_using_bad_version_title=0x7f080014;
        public static final int cancel=0x7f080024;
        public static final int common_google_play_services_enable_button=0x7f080006;
        public static final int common_google_play_services_enable_text=0x7f080005;
        public static final int common_google_play_services_enable_title=0x7f080004;
        public static final int common_google_play_services_install_button=0x7f080003;
        public static final int common_google_play_services_install_text_phone=0x7f080001;
        public static final int common_google_play_services_install_text_tablet=0x7f080002;
        public static final int common_google_play_services_install_title=0x7f080000;
        public static final int common_google_play_services_invalid_account_text=0x7f08000c;
        public static final int common_google_play_services_invalid_account_title=0x7f08000b;
        public static final int common_google_play_services_network_error_text=0x7f08000a;
        public static final int common_google_play_services_network_error_title=0x7f080009;
        public static final int common_google_play_services_unknown_issue=0x7f08000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f080010;
        public static final int common_google_play_services_unsupported_text=0x7f08000f;
        public static final int common_google_play_services_unsupported_title=0x7f08000e;
        public static final int common_google_play_services_update_button=0x7f080011;
        public static final int common_google_play_services_update_text=0x7f080008;
        public static final int common_google_play_services_update_title=0x7f080007;
        public static final int common_signin_button_text=0x7f080012;
        public static final int common_signin_button_text_long=0x7f080013;
        public static final int download=0x7f080022;
        public static final int hello_world=0x7f080026;
        public static final int playhaven_public_api_server=0x7f08001a;
        public static final int playhaven_request_content=0x7f08001d;
        public static final int playhaven_request_iap_tracking=0x7f08001f;
        public static final int playhaven_request_open_v3=0x7f08001b;
        public static final int playhaven_request_open_v4=0x7f08001c;
        public static final int playhaven_request_push=0x7f080020;
        public static final int playhaven_request_subcontent=0x7f08001e;
        public static final int title_activity_start=0x7f080025;
        public static final int update=0x7f080023;
    }
    public static final class style {
        public static final int com_playhaven_android_view_LoadingAnimation_indicator=0x7f0b0001;
        public static final int com_playhaven_android_view_LoadingAnimation_layout=0x7f0b0000;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
            0x7f010000, 0x7f010001
        };
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adUnitId=1;
        public static final int[] MapAttrs={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f
        };
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
        public static final int[] com_playhaven_android_view_Badge={
            0x7f010010, 0x7f010012
        };
        public static final int com_playhaven_android_view_Badge_placementTag=0;
        public static final int com_playhaven_android_view_Badge_textColor=1;
        public static final int[] com_playhaven_android_view_PlayHavenView={
            0x7f010010, 0x7f010011
        };
        public static final int com_playhaven_android_view_PlayHavenView_displayOptions=1;
        public static final int com_playhaven_android_view_PlayHavenView_placementTag=0;
    }
    public static final class update_id {
        public static final int ivLogo=0x7f0c0000;
        public static final int pbDownload=0x7f0c0001;
        public static final int tvProcess=0x7f0c0002;
    }
}
