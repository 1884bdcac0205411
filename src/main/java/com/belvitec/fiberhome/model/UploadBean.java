/*
 * Groups an item View, its EditText, a deleteId and a path.
 */
package com.belvitec.fiberhome.model;

import android.view.View;
import android.widget.EditText;

public class UploadBean {
	public View item;
	public EditText editText;
	public Integer deleteId;
	public String path;
}
