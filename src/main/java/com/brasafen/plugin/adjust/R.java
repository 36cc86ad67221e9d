package com.brasafen.plugin.adjust;

public final class R {

    public static final class id {
        public static final int splash = 2131165356;
        public static final int splash_img_1 = 2131165357;
        public static final int splash_img_full = 2131165358;

        private id() {
        }
    }

    public static final class layout {
        public static final int splash_full_screen = 2131296324;
        public static final int splash_full_screen_horizontal = 2131296325;
        public static final int splash_screen = 2131296326;
        public static final int splash_screen_horizontal = 2131296327;

        private layout() {
        }
    }

    private R() {
    }
}
