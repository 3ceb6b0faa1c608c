package app.calrovia;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2130837504;
        public static int bg = 2130837507;
        public static int brand = 2130837508;
        public static int icon_bg = 2130837520;
        public static int primary = 2130837523;

        private color() {}
    }

    public static final class drawable {
        public static int ic_stat_calrovia = 2130968597;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_fg = 2131230721;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131361792;
        public static int ch_calls = 2131361793;
        public static int ch_calls_d = 2131361794;
        public static int ch_quiet = 2131361795;
        public static int ch_quiet_d = 2131361796;
        public static int ch_sched = 2131361797;
        public static int ch_sched_d = 2131361798;
        public static int ch_team = 2131361799;
        public static int ch_team_d = 2131361800;
        public static int default_web_client_id = 2131361819;
        public static int gcm_defaultSenderId = 2131361821;
        public static int google_api_key = 2131361822;
        public static int google_app_id = 2131361823;
        public static int google_crash_reporting_api_key = 2131361824;
        public static int google_storage_bucket = 2131361825;
        public static int project_id = 2131361826;
        public static int home_url = 2131361827;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131427328;

        private style() {}
    }
}
