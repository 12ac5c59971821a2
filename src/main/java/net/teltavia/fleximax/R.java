package net.teltavia.fleximax;

public final class R {
    private R() {}

    public static final class drawable {
        public static int background = 2131165263;
        public static int icon = 2131165300;
        public static int launch_background = 2131165301;
        public static int splash = 2131165316;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int launcher_icon = 2131492865;
        private mipmap() {}
    }

    public static final class string {
        public static int gcm_defaultSenderId = 2131624015;
        public static int google_api_key = 2131624016;
        public static int google_app_id = 2131624017;
        public static int google_crash_reporting_api_key = 2131624018;
        public static int google_storage_bucket = 2131624019;
        public static int project_id = 2131624031;
        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131689634;
        public static int NormalTheme = 2131689635;
        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131820544;
        private xml() {}
    }
}
