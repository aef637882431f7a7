package com.zenterio.ai;

public final class R {

    private R() {}

    public static final class id {
        public static int webview = 2131231171;
        public static int progressBar = 2131231039;
        public static int splashProgress = 2131231089;
        public static int splashScreen = 2131231090;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class color {
        public static int brand_primary = 2131034146;
        public static int brand_light = 2131034145;
        public static int white = 2131034889;
        public static int icon_background = 2131034209;
        public static int primary = 2131034866;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165328;
        public static int ic_launcher_foreground = 2131165329;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static int Theme_AITeacher = 2131755531;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;

        private xml() {}
    }
}
