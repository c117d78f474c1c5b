package com.amitshekhar;

public final class R
{
    private R() {
    }

    public static final class styleable
    {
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
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;

        static {
            FontFamily = new int[] { 2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331 };
            FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903324, 2130903332, 2130903333, 2130903334, 2130903744 };
        }

        private styleable() {
        }
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131689752;
        public static final int TextAppearance_Compat_Notification_Info = 2131689753;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689755;
        public static final int TextAppearance_Compat_Notification_Time = 2131689758;
        public static final int TextAppearance_Compat_Notification_Title = 2131689760;
        public static final int Widget_Compat_NotificationActionContainer = 2131689944;
        public static final int Widget_Compat_NotificationActionText = 2131689945;

        private style() {
        }
    }

    public static final class string
    {
        public static final int PORT_NUMBER = 2131623944;
        public static final int app_name = 2131623998;
        public static final int status_bar_notification_info_overflow = 2131624089;

        private string() {
        }
    }

    public static final class layout
    {
        public static final int notification_action = 2131427395;
        public static final int notification_action_tombstone = 2131427396;
        public static final int notification_template_custom_big = 2131427403;
        public static final int notification_template_icon_group = 2131427404;
        public static final int notification_template_part_chronometer = 2131427408;
        public static final int notification_template_part_time = 2131427409;

        private layout() {
        }
    }

    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131296270;

        private integer() {
        }
    }

    public static final class id
    {
        public static final int action_container = 2131230741;
        public static final int action_divider = 2131230743;
        public static final int action_image = 2131230744;
        public static final int action_text = 2131230750;
        public static final int actions = 2131230751;
        public static final int async = 2131230778;
        public static final int blocking = 2131230789;
        public static final int chronometer = 2131230820;
        public static final int forever = 2131230885;
        public static final int icon = 2131230901;
        public static final int icon_group = 2131230902;
        public static final int info = 2131230906;
        public static final int italic = 2131230909;
        public static final int line1 = 2131230921;
        public static final int line3 = 2131230922;
        public static final int normal = 2131230955;
        public static final int notification_background = 2131230956;
        public static final int notification_main_column = 2131230957;
        public static final int notification_main_column_container = 2131230958;
        public static final int right_icon = 2131230999;
        public static final int right_side = 2131231000;
        public static final int text = 2131231079;
        public static final int text2 = 2131231080;
        public static final int time = 2131231090;
        public static final int title = 2131231102;

        private id() {
        }
    }

    public static final class drawable
    {
        public static final int notification_action_background = 2131165319;
        public static final int notification_bg = 2131165320;
        public static final int notification_bg_low = 2131165321;
        public static final int notification_bg_low_normal = 2131165322;
        public static final int notification_bg_low_pressed = 2131165323;
        public static final int notification_bg_normal = 2131165324;
        public static final int notification_bg_normal_pressed = 2131165325;
        public static final int notification_icon_background = 2131165326;
        public static final int notification_template_icon_bg = 2131165327;
        public static final int notification_template_icon_low_bg = 2131165328;
        public static final int notification_tile_bg = 2131165329;
        public static final int notify_panel_notification_icon_bg = 2131165330;

        private drawable() {
        }
    }

    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131099734;
        public static final int compat_button_inset_vertical_material = 2131099735;
        public static final int compat_button_padding_horizontal_material = 2131099736;
        public static final int compat_button_padding_vertical_material = 2131099737;
        public static final int compat_control_corner_material = 2131099738;
        public static final int notification_action_icon_size = 2131099862;
        public static final int notification_action_text_size = 2131099863;
        public static final int notification_big_circle_margin = 2131099864;
        public static final int notification_content_margin_start = 2131099865;
        public static final int notification_large_icon_height = 2131099866;
        public static final int notification_large_icon_width = 2131099867;
        public static final int notification_main_column_padding_top = 2131099868;
        public static final int notification_media_narrow_margin = 2131099869;
        public static final int notification_right_icon_size = 2131099870;
        public static final int notification_right_side_padding_top = 2131099871;
        public static final int notification_small_icon_background_padding = 2131099872;
        public static final int notification_small_icon_size_as_large = 2131099873;
        public static final int notification_subtext_size = 2131099874;
        public static final int notification_top_pad = 2131099875;
        public static final int notification_top_pad_large_text = 2131099876;

        private dimen() {
        }
    }

    public static final class color
    {
        public static final int notification_action_color_filter = 2131034225;
        public static final int notification_icon_bg_color = 2131034226;
        public static final int ripple_material_light = 2131034237;
        public static final int secondary_text_default_material_light = 2131034239;

        private color() {
        }
    }

    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr
    {
        public static final int font = 2130903324;
        public static final int fontProviderAuthority = 2130903326;
        public static final int fontProviderCerts = 2130903327;
        public static final int fontProviderFetchStrategy = 2130903328;
        public static final int fontProviderFetchTimeout = 2130903329;
        public static final int fontProviderPackage = 2130903330;
        public static final int fontProviderQuery = 2130903331;
        public static final int fontStyle = 2130903332;
        public static final int fontWeight = 2130903334;

        private attr() {
        }
    }
}
