package com.alterix.bowlingking.resources;

public final class R {
    private R() {}

    public static final class color {
        public static final int ic_launcher_background = 0x7f050056;
        private color() {}
    }

    public static final class drawable {
        public static final int app_icon = 0x7f070056;
        public static final int app_icon_new = 0x7f070057;
        public static final int ic_launcher_foreground = 0x7f07008f;
        public static final int ic_stat_ic_notification = 0x7f070090;
        private drawable() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090004;
        private integer() {}
    }
}
