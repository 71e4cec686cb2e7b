/*
 * Maps characters to pinyin initials. Each character is encoded to GB2312, and its two-byte code
 * is looked up among the ranges in BOUNDS. getSelling applies convert to every character of a
 * string. The class is a singleton reached through getInstance, though it holds no per-instance
 * state.
 */
package com.branezo.geek.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：按 GB2312 一级汉字（按拼音排列）的区位码分界查表，
 * 其他字符原样保留
 */
public class CharacterParser {

    private static CharacterParser instance;

    /**
     * 各首字母在 GB2312 一级汉字中的起始编码，最后一个是一级汉字的结束
     */
    private static final int[] BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * One letter for each range between neighbouring BOUNDS entries, so BOUNDS has one more
     * element than LETTERS.
     */
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 一个字符的拼音首字母（小写）；不是一级汉字时返回字符本身
     */
    public char convert(char c) {
        // ASCII characters below 0x80 return at once, without encoding.
        if (c < 0x80) return c;
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            // Characters that GB2312 cannot encode become a one-byte replacement, so they fail
            // this check and are returned unchanged.
            if (bytes.length == 2) {
                // The bytes are masked with 0xFF because Java bytes are signed. A high byte h and
                // a low byte l give (h << 8) | l; for example, 0xB0 and 0xA1 give 0xB0A1.
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < LETTERS.length; i++) {
                    // Each range is half-open, so a code equal to BOUNDS[i + 1] belongs to the
                    // next letter. Codes below the first bound, or at or above the last, match
                    // nothing and fall through to return c.
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return c;
    }

    /**
     * 把字符串里的汉字换成拼音首字母，例如 "张三abc" 得到 "zsabc"
     */
    public String getSelling(String chs) {
        // A null input gives an empty string instead of an exception.
        if (chs == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            builder.append(convert(chs.charAt(i)));
        }
        return builder.toString();
    }
}
