/*
 * Request codes shared by startActivityForResult callers and onActivityResult handlers. A result
 * is matched to its request only by this number, so every code must be different.
 */
package com.branezo.geek.constant;

/**
 * 页面跳转的请求码和返回码，各不相同
 */
public class ActivityRestCode {
    /**
     * The codes run from 1001 to 1015. FragmentActivity accepts only request codes that fit in the
     * lower 16 bits, which these do, so new codes should stay small and unique.
     */
    public static final int REQUEST_CODE_MAIN = 1001;
    public static final int REQUEST_CODE_ZAN_COL = 1002;
    public static final int REQUEST_CODE_VAL = 1003;
    public static final int REQUEST_CODE_COMMENT = 1004;
    public static final int REQUEST_CODE_REPLAY = 1005;
    public static final int REQUEST_CODE_MAIN_COMMENT = 1006;
    public static final int REQUEST_CODE_FRIEND = 1007;
    public static final int REQUEST_CODE_CREATE = 1008;
    public static final int REQUEST_CODE_TEAM = 1009;
    public static final int REQUEST_CODE_LABEL = 1010;
    public static final int REQUEST_CODE_ADDRESS = 1011;
    public static final int REQUEST_CODE_CAMERA = 1012;
    public static final int REQUEST_CODE_PICK_PICTURE = 1013;
    public static final int REQUEST_CODE_NAV = 1014;
    public static final int REQUEST_CODE_NAV_FIRST = 1015;
}
