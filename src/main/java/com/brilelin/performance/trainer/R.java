package com.brilelin.performance.trainer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int johnix_launcher_black = 2130837512;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_twj = 2130968582;
        public static int johnix_brand_logo = 2130968583;
        public static int johnix_launcher_foreground = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131361792;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131492864;
    }
}
