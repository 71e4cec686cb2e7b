package com.branezo.geek.util.share;

/**
 * 一键分享界面的主题。平台页只把它带在身边。
 */
public class OnekeyShareThemeImpl {
}
