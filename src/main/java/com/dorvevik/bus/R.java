package com.dorvevik.bus;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int default_web_client_id = 2131623996;
        public static int google_api_key = 2131624000;
        public static int google_app_id = 2131624001;
        public static int google_crash_reporting_api_key = 2131624002;
        public static int google_storage_bucket = 2131624003;
        public static int project_id = 2131624072;
        public static int gcm_defaultSenderId = 2131623999;
        public static int app_name = 2131623966;
    }

    public static final class color {
        private color() {}

        public static int brand_primary = 2131034145;
        public static int brand_surface = 2131034146;
        public static int ic_launcher_background = 2131034178;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_bus_top = 2131165293;
        public static int ic_launcher_background = 2131165300;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        public static int ic_notification = 2131492867;
    }

    public static final class style {
        private style() {}

        public static int Theme_App = 2131689721;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131820544;
    }
}
