package com.gallarix.app;

/* Resource ids for the app's resources. */
public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background;
        public static int gallarix_ink;
        static {
            ic_launcher_background = 0x7f050066;
            gallarix_ink = 0x7f0503b8;
        }
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background;
        public static int ic_launcher_foreground;
        public static int splash;
        static {
            ic_launcher_background = 0x7f070095;
            ic_launcher_foreground = 0x7f070096;
            splash = 0x7f0700ea;
        }
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main;
        static { activity_main = 0x7f0b001e; }
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int ic_launcher_background;
        public static int ic_launcher_foreground;
        public static int ic_launcher_round;
        static {
            ic_launcher = 0x7f0d0001;
            ic_launcher_background = 0x7f0d0002;
            ic_launcher_foreground = 0x7f0d0003;
            ic_launcher_round = 0x7f0d0004;
        }
        private mipmap() {}
    }

    public static final class string {
        public static int app_name;
        public static int custom_url_scheme;
        public static int package_name;
        public static int title_activity_main;
        static {
            app_name = 0x7f0f001c;
            custom_url_scheme = 0x7f0f002f;
            package_name = 0x7f0f00a7;
            title_activity_main = 0x7f0f00b4;
        }
        private string() {}
    }

    public static final class style {
        public static int AppTheme;
        public static int AppTheme_NoActionBar;
        public static int AppTheme_NoActionBarLaunch;
        static {
            AppTheme = 0x7f10000b;
            AppTheme_NoActionBar = 0x7f10000c;
            AppTheme_NoActionBarLaunch = 0x7f10000d;
        }
        private style() {}
    }

    public static final class xml {
        public static int config;
        public static int file_paths;
        static {
            config = 0x7f120000;
            file_paths = 0x7f120002;
        }
        private xml() {}
    }
}
