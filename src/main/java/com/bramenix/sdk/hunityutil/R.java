package com.bramenix.sdk.hunityutil;

public final class R {
    private R(){}

    public static final class string{
        public static final int app_name = 2131361831;

        private string(){}
    }

}
