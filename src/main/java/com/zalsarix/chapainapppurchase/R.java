package com.zalsarix.chapainapppurchase;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int BaseBottomSheetDialog = 2131951892;
        public static final int BottomSheet = 2131951893;
        public static final int BottomSheetDialogTheme = 2131951894;

        private style() {
        }
    }

    public static final class font {
        public static final int my_3m_font = 2131230720;
        public static final int my_font = 2131230721;
        public static final int vg_unicode_bold = 2131230722;
        public static final int vg_unicode_italic = 2131230723;
        public static final int vg_unicode_normal = 2131230724;

        private font() {
        }
    }

    public static final class drawable {
        public static final int bg_rounded_bottom_sheet = 2131165311;
        public static final int btn_shape = 2131165338;
        public static final int edit_text_shape = 2131165363;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int roundedBottomSheetCornerRadius = 2131100299;

        private dimen() {
        }
    }

    public static final class color {
        public static final int roundedBottomSheetPrimaryBackground = 2131034755;
        public static final int roundedBottomSheetPrimaryNavigationBarColor = 2131034756;

        private color() {
        }
    }
}
