/*
 * Sorts cached users in place by type ascending, then by lower-cased index char, and a null index
 * char throws NullPointerException.
 */
package com.belvitec.fiberhome.moudle.contacts;

import com.belvitec.fiberhome.database.QuanziUser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactUtils {
    public static void sortUserList(List<QuanziUser> dataList) {
        Collections.sort(dataList, new Comparator<QuanziUser>() {
            @Override
            public int compare(QuanziUser lhs, QuanziUser rhs) {
                int co = lhs.getType() - rhs.getType();
                if (co == 0) {
                    return lhs.getIndexChar().toLowerCase()
                            .compareTo(rhs.getIndexChar().toLowerCase());
                }

                return co;
            }
        });
    }
}
