/*
 * Orders books by their first-letter field: "@" sorts before everything, "#" after everything, and
 * all other letters by plain string order.
 */
package com.branezo.geek.util;

import com.branezo.geek.model.BookModel;

import java.util.Comparator;

/**
 * 按首字母排序，"@" 排在最前，"#" 排在最后
 */
public class PinyinComparator implements Comparator<BookModel> {

    @Override
    public int compare(BookModel o1, BookModel o2) {
        if (o1.getFirstletter().equals(o2.getFirstletter())) {
            return 0;
        } else if (o1.getFirstletter().equals("@")
                || o2.getFirstletter().equals("#")) {
            return -1;
        } else if (o1.getFirstletter().equals("#")
                || o2.getFirstletter().equals("@")) {
            return 1;
        } else {
            // For example, "A" against "C" gives a negative value, so "A" comes first.
            return o1.getFirstletter().compareTo(o2.getFirstletter());
        }
    }

}
