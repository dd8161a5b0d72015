package com.quadadex.chapaLib;

public final class R {
    private R() {}

    public static final class id {
        public static final int checkOutWebView = 2131296463;
        public static final int lottieView = 2131296689;
        public static final int textView4 = 2131296948;
        public static final int verificationLayer = 2131297028;
        public static final int webViewLayer = 2131297042;

        private id() {}
    }

    public static final class layout {
        public static final int activity_chapa = 2131492895;

        private layout() {}
    }

    public static final class raw {
        public static final int loading = 2131820544;

        private raw() {}
    }

    public static final class style {
        public static final int NoActionBar = 2131951921;
        public static final int Theme_ChapaKt = 2131952144;
        public static final int Theme_ChapaKt_NoActionBar = 2131952145;

        private style() {}
    }
}
