package com.zendarel.uem.statistics.other;

/** How the user signed in, as AuthAgent reports it. */
public final class ULoginType {
    public static final int USER_NAME = 1;
    public static final int PHONE = 2;
    public static final int THIRD_ACCOUNT = 3;
}
