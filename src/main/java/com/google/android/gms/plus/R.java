package com.google.android.gms.plus;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_plusone_medium_off_client = 0x7f08016d;
        public static final int ic_plusone_small_off_client = 0x7f08016e;
        public static final int ic_plusone_standard_off_client = 0x7f08016f;
        public static final int ic_plusone_tall_off_client = 0x7f080170;
    }
}
