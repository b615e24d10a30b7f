package com.ixsafen.InAppBilling;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f030098;
        public static final int fontProviderAuthority = 0x7f03009a;
        public static final int fontProviderCerts = 0x7f03009b;
        public static final int fontProviderFetchStrategy = 0x7f03009c;
        public static final int fontProviderFetchTimeout = 0x7f03009d;
        public static final int fontProviderPackage = 0x7f03009e;
        public static final int fontProviderQuery = 0x7f03009f;
        public static final int fontStyle = 0x7f0300a0;
        public static final int fontWeight = 0x7f0300a2;
        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f05006c;
        public static final int notification_icon_bg_color = 0x7f05006d;
        public static final int notification_material_background_media_default_color = 0x7f05006e;
        public static final int primary_text_default_material_dark = 0x7f050073;
        public static final int ripple_material_light = 0x7f050078;
        public static final int secondary_text_default_material_dark = 0x7f050079;
        public static final int secondary_text_default_material_light = 0x7f05007a;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060063;
        public static final int compat_button_inset_vertical_material = 0x7f060064;
        public static final int compat_button_padding_horizontal_material = 0x7f060065;
        public static final int compat_button_padding_vertical_material = 0x7f060066;
        public static final int compat_control_corner_material = 0x7f060067;
        public static final int notification_action_icon_size = 0x7f06009a;
        public static final int notification_action_text_size = 0x7f06009b;
        public static final int notification_big_circle_margin = 0x7f06009c;
        public static final int notification_content_margin_start = 0x7f06009d;
        public static final int notification_large_icon_height = 0x7f06009e;
        public static final int notification_large_icon_width = 0x7f06009f;
        public static final int notification_main_column_padding_top = 0x7f0600a0;
        public static final int notification_media_narrow_margin = 0x7f0600a1;
        public static final int notification_right_icon_size = 0x7f0600a2;
        public static final int notification_right_side_padding_top = 0x7f0600a3;
        public static final int notification_small_icon_background_padding = 0x7f0600a4;
        public static final int notification_small_icon_size_as_large = 0x7f0600a5;
        public static final int notification_subtext_size = 0x7f0600a6;
        public static final int notification_top_pad = 0x7f0600a7;
        public static final int notification_top_pad_large_text = 0x7f0600a8;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0700ac;
        public static final int notification_bg = 0x7f0700ad;
        public static final int notification_bg_low = 0x7f0700ae;
        public static final int notification_bg_low_normal = 0x7f0700af;
        public static final int notification_bg_low_pressed = 0x7f0700b0;
        public static final int notification_bg_normal = 0x7f0700b1;
        public static final int notification_bg_normal_pressed = 0x7f0700b2;
        public static final int notification_icon_background = 0x7f0700b3;
        public static final int notification_template_icon_bg = 0x7f0700b4;
        public static final int notification_template_icon_low_bg = 0x7f0700b5;
        public static final int notification_tile_bg = 0x7f0700b6;
        public static final int notify_panel_notification_icon_bg = 0x7f0700b7;
        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f080027;
        public static final int action_container = 0x7f08002f;
        public static final int action_divider = 0x7f080031;
        public static final int action_image = 0x7f080032;
        public static final int action_text = 0x7f080038;
        public static final int actions = 0x7f080039;
        public static final int async = 0x7f080048;
        public static final int blocking = 0x7f08004d;
        public static final int cancel_action = 0x7f080059;
        public static final int chronometer = 0x7f080063;
        public static final int end_padder = 0x7f080080;
        public static final int forever = 0x7f080088;
        public static final int icon = 0x7f08008e;
        public static final int icon_group = 0x7f08008f;
        public static final int info = 0x7f080093;
        public static final int italic = 0x7f080095;
        public static final int line1 = 0x7f08009a;
        public static final int line3 = 0x7f08009b;
        public static final int media_actions = 0x7f08009f;
        public static final int normal = 0x7f0800bc;
        public static final int notification_background = 0x7f0800bd;
        public static final int notification_main_column = 0x7f0800be;
        public static final int notification_main_column_container = 0x7f0800bf;
        public static final int right_icon = 0x7f0800d1;
        public static final int right_side = 0x7f0800d2;
        public static final int status_bar_latest_event_content = 0x7f0800ef;
        public static final int text = 0x7f0800fe;
        public static final int text2 = 0x7f0800ff;
        public static final int time = 0x7f080103;
        public static final int title = 0x7f080107;
        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090002;
        public static final int status_bar_notification_info_maxnum = 0x7f090005;
        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b0030;
        public static final int notification_action_tombstone = 0x7f0b0031;
        public static final int notification_media_action = 0x7f0b0032;
        public static final int notification_media_cancel_action = 0x7f0b0033;
        public static final int notification_template_big_media = 0x7f0b0034;
        public static final int notification_template_big_media_custom = 0x7f0b0035;
        public static final int notification_template_big_media_narrow = 0x7f0b0036;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0037;
        public static final int notification_template_custom_big = 0x7f0b0038;
        public static final int notification_template_icon_group = 0x7f0b0039;
        public static final int notification_template_lines_media = 0x7f0b003a;
        public static final int notification_template_media = 0x7f0b003b;
        public static final int notification_template_media_custom = 0x7f0b003c;
        public static final int notification_template_part_chronometer = 0x7f0b003d;
        public static final int notification_template_part_time = 0x7f0b003e;
        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0d0082;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0e010d;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e010e;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e010f;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0110;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0111;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0112;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0113;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0114;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0115;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0116;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0183;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e0184;
        private style() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamily = { 0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f03009d, 0x7f03009e, 0x7f03009f };
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030098, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f030136 };
        private styleable() {}
    }
}
