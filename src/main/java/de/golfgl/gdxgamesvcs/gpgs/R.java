package de.golfgl.gdxgamesvcs.gpgs;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130771977;
        public static final int circleCrop = 2130771979;
        public static final int colorScheme = 2130771980;
        public static final int font = 2130771993;
        public static final int fontProviderAuthority = 2130771994;
        public static final int fontProviderCerts = 2130771995;
        public static final int fontProviderFetchStrategy = 2130771996;
        public static final int fontProviderFetchTimeout = 2130771997;
        public static final int fontProviderPackage = 2130771998;
        public static final int fontProviderQuery = 2130771999;
        public static final int fontStyle = 2130772000;
        public static final int fontWeight = 2130772002;
        public static final int imageAspectRatio = 2130772004;
        public static final int imageAspectRatioAdjust = 2130772005;
        public static final int scopeUris = 2130772025;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130903058;
        public static final int common_google_signin_btn_text_dark_default = 2130903059;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903060;
        public static final int common_google_signin_btn_text_dark_focused = 2130903061;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903062;
        public static final int common_google_signin_btn_text_light = 2130903063;
        public static final int common_google_signin_btn_text_light_default = 2130903064;
        public static final int common_google_signin_btn_text_light_disabled = 2130903065;
        public static final int common_google_signin_btn_text_light_focused = 2130903066;
        public static final int common_google_signin_btn_text_light_pressed = 2130903067;
        public static final int common_google_signin_btn_tint = 2130903068;
        public static final int notification_action_color_filter = 2130903069;
        public static final int notification_icon_bg_color = 2130903070;
        public static final int ripple_material_light = 2130903071;
        public static final int secondary_text_default_material_light = 2130903072;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968586;
        public static final int compat_button_inset_vertical_material = 2130968587;
        public static final int compat_button_padding_horizontal_material = 2130968588;
        public static final int compat_button_padding_vertical_material = 2130968589;
        public static final int compat_control_corner_material = 2130968590;
        public static final int notification_action_icon_size = 2130968599;
        public static final int notification_action_text_size = 2130968600;
        public static final int notification_big_circle_margin = 2130968601;
        public static final int notification_content_margin_start = 2130968602;
        public static final int notification_large_icon_height = 2130968603;
        public static final int notification_large_icon_width = 2130968604;
        public static final int notification_main_column_padding_top = 2130968605;
        public static final int notification_media_narrow_margin = 2130968606;
        public static final int notification_right_icon_size = 2130968607;
        public static final int notification_right_side_padding_top = 2130968608;
        public static final int notification_small_icon_background_padding = 2130968609;
        public static final int notification_small_icon_size_as_large = 2130968610;
        public static final int notification_subtext_size = 2130968611;
        public static final int notification_top_pad = 2130968612;
        public static final int notification_top_pad_large_text = 2130968613;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131034154;
        public static final int common_google_signin_btn_icon_dark = 2131034155;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034156;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034157;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131034158;
        public static final int common_google_signin_btn_icon_disabled = 2131034159;
        public static final int common_google_signin_btn_icon_light = 2131034160;
        public static final int common_google_signin_btn_icon_light_focused = 2131034161;
        public static final int common_google_signin_btn_icon_light_normal = 2131034162;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131034163;
        public static final int common_google_signin_btn_text_dark = 2131034164;
        public static final int common_google_signin_btn_text_dark_focused = 2131034165;
        public static final int common_google_signin_btn_text_dark_normal = 2131034166;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131034167;
        public static final int common_google_signin_btn_text_disabled = 2131034168;
        public static final int common_google_signin_btn_text_light = 2131034169;
        public static final int common_google_signin_btn_text_light_focused = 2131034170;
        public static final int common_google_signin_btn_text_light_normal = 2131034171;
        public static final int common_google_signin_btn_text_light_normal_background = 2131034172;
        public static final int googleg_disabled_color_18 = 2131034173;
        public static final int googleg_standard_color_18 = 2131034174;
        public static final int notification_action_background = 2131034178;
        public static final int notification_bg = 2131034179;
        public static final int notification_bg_low = 2131034180;
        public static final int notification_bg_low_normal = 2131034181;
        public static final int notification_bg_low_pressed = 2131034182;
        public static final int notification_bg_normal = 2131034183;
        public static final int notification_bg_normal_pressed = 2131034184;
        public static final int notification_icon_background = 2131034185;
        public static final int notification_template_icon_bg = 2131034186;
        public static final int notification_template_icon_low_bg = 2131034187;
        public static final int notification_tile_bg = 2131034188;
        public static final int notify_panel_notification_icon_bg = 2131034189;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131099687;
        public static final int action_divider = 2131099688;
        public static final int action_image = 2131099689;
        public static final int action_text = 2131099690;
        public static final int actions = 2131099691;
        public static final int adjust_height = 2131099694;
        public static final int adjust_width = 2131099695;
        public static final int async = 2131099697;
        public static final int auto = 2131099698;
        public static final int blocking = 2131099706;
        public static final int chronometer = 2131099723;
        public static final int dark = 2131099729;
        public static final int forever = 2131099737;
        public static final int icon = 2131099738;
        public static final int icon_group = 2131099739;
        public static final int icon_only = 2131099740;
        public static final int info = 2131099742;
        public static final int italic = 2131099746;
        public static final int light = 2131099749;
        public static final int line1 = 2131099750;
        public static final int line3 = 2131099751;
        public static final int none = 2131099778;
        public static final int normal = 2131099779;
        public static final int notification_background = 2131099780;
        public static final int notification_main_column = 2131099781;
        public static final int notification_main_column_container = 2131099782;
        public static final int right_icon = 2131099791;
        public static final int right_side = 2131099792;
        public static final int standard = 2131099811;
        public static final int text = 2131099821;
        public static final int text2 = 2131099822;
        public static final int time = 2131099823;
        public static final int title = 2131099824;
        public static final int wide = 2131099828;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165186;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131230738;
        public static final int notification_action_tombstone = 2131230739;
        public static final int notification_template_custom_big = 2131230740;
        public static final int notification_template_icon_group = 2131230741;
        public static final int notification_template_part_chronometer = 2131230742;
        public static final int notification_template_part_time = 2131230743;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131361796;
        public static final int common_google_play_services_enable_text = 2131361797;
        public static final int common_google_play_services_enable_title = 2131361798;
        public static final int common_google_play_services_install_button = 2131361799;
        public static final int common_google_play_services_install_text = 2131361800;
        public static final int common_google_play_services_install_title = 2131361801;
        public static final int common_google_play_services_notification_channel_name = 2131361802;
        public static final int common_google_play_services_notification_ticker = 2131361803;
        public static final int common_google_play_services_unknown_issue = 2131361804;
        public static final int common_google_play_services_unsupported_text = 2131361805;
        public static final int common_google_play_services_update_button = 2131361806;
        public static final int common_google_play_services_update_text = 2131361807;
        public static final int common_google_play_services_update_title = 2131361808;
        public static final int common_google_play_services_updating_text = 2131361809;
        public static final int common_google_play_services_wear_update_text = 2131361810;
        public static final int common_open_on_phone = 2131361811;
        public static final int common_signin_button_text = 2131361812;
        public static final int common_signin_button_text_long = 2131361813;
        public static final int status_bar_notification_info_overflow = 2131361840;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427333;
        public static final int TextAppearance_Compat_Notification_Info = 2131427334;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427335;
        public static final int TextAppearance_Compat_Notification_Time = 2131427336;
        public static final int TextAppearance_Compat_Notification_Title = 2131427337;
        public static final int Widget_Compat_NotificationActionContainer = 2131427339;
        public static final int Widget_Compat_NotificationActionText = 2131427340;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130771993,
                2130772000, 2130772001, 2130772002, 2130772046};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        private styleable() {
        }
    }
}
