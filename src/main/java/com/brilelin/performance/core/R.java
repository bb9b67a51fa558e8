package com.brilelin.performance.core;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int johnix_brand_logo = 2130968583;
    }
}
