/*
 * Ties a childView to boxed deleteid and viewid values, which stay null until set, and to a
 * TextView-to-TextView map.
 */
package com.belvitec.fiberhome.model;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class OutDoor {

	public Integer deleteid ;
	public Integer viewid ;
	
	public Map<TextView,TextView> childViewMap ;
	public View childView ;
	
	
}
