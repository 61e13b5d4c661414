package com.draderio.mapzone.uniform.panel2.utils;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters dictionary items by what the panel keyboards type: the first letters of the pinyin of
 * the item's name (letters), or the start of its code (digits).
 */
public class ChineseCharList {

    /** First GB2312 code of each initial; the level-1 characters are ordered by pinyin. */
    private static final int[] BOUNDARIES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static ArrayList<DictionaryItem> listFilter(ArrayList<DictionaryItem> items, String filter) {
        return filterDictionary(items, filter);
    }

    public static ArrayList<DictionaryItem> filterDictionary(List<DictionaryItem> items, String filter) {
        ArrayList<DictionaryItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        String key = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        for (DictionaryItem item : items) {
            String code = item.code == null ? "" : item.code.toLowerCase(Locale.ROOT);
            if (key.isEmpty() || code.startsWith(key) || getInitials(item.getFilterText()).contains(key)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The pinyin initials of a text, lower case; letters and digits stay as they are. */
    public static String getInitials(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            if (c < 0x80) {
                sb.append(Character.toLowerCase(c));
                continue;
            }
            byte[] bytes = String.valueOf(c).getBytes(GB2312);
            if (bytes.length != 2) {
                continue;
            }
            int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            for (int i = 0; i < INITIALS.length; i++) {
                if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                    sb.append(INITIALS[i]);
                    break;
                }
            }
        }
        return sb.toString();
    }
}
