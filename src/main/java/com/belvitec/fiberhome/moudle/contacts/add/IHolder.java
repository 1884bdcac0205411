/*
 * Contract for row holders: bind an item, expose the row, return the item.
 */
package com.belvitec.fiberhome.moudle.contacts.add;

import android.view.View;

public interface IHolder<T> {

    void setData(T data, boolean isEditable);

    View getView();

    T getData();
}
