package com.landaRen.hkrpgcb.resources;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int ActivityTheme = 2131623936;

        private style() {
        }
    }
}
