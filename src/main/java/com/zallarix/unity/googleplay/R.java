package com.zallarix.unity.googleplay;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int com_android_billingclient_heterodyne_info = 0x7f0b0000;
        public static final int com_android_billingclient_registration_info = 0x7f0b0001;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0c0028;

        private string() {
        }
    }

    public static final class xml {
        public static final int com_android_billingclient_phenotype = 0x7f0f0000;

        private xml() {
        }
    }
}
