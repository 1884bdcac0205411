/*
 * Holds one row of the contacts list: either a user wrapped from a QuanziUser or a resource-backed
 * row built from an icon, a name and an index. The adapter reads the package-private fields
 * directly.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.support.annotation.NonNull;

import com.belvitec.fiberhome.database.QuanziUser;

public class ContactItem {
    int type; //1联系人，2亲情号，3分隔号
    QuanziUser user;
    int resId;
    String index;
    String name;
    String subName;
    public ContactItem(@NonNull QuanziUser user) {
        this.user = user;
        // A user whose getType() is 1 becomes item type 2; any other user becomes type 1. The
        // empty index and zero resId mark the row as user-backed for the adapter.
        this.type = (user.getType() == 1 ) ? 2:1;
        index = "";
        resId = 0;
    }

    public ContactItem(int resId, String name, int type, String index) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.resId = resId;
    }

    public ContactItem(int resId, String name, String subName, int type, String index) {
        this.resId = resId;
        this.name = name;
        this.subName = subName;
        this.type = type;
        this.index = index;
    }
}
