package com.ab;

public final class R {
    public static final class string {
        public static int app_name = 2131361810;
    }

    public static final class drawable {
        public static int ic_launcher = 2130837677;
    }
}
