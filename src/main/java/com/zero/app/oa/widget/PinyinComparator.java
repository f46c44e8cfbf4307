/*
 * Sorts SortModel items by sortLetters alphabetically, with "#" items placed last. A null
 * sortLetters throws.
 */
package com.zero.app.oa.widget;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    public int compare(SortModel o1, SortModel o2) {
        if (o1.sortLetters.equals(o2.sortLetters))
            return 0;
        if (o2.sortLetters.equals("#")) // 按A-Z排序，#号开头的就排在最下面
            return -1;
        else if (o1.sortLetters.equals("#"))
            return 1;
        else
            return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
