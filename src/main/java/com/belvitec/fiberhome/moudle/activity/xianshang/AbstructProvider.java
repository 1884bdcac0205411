/*
 * Single-method contract that hands out a list of unstated element type.
 */
package com.belvitec.fiberhome.moudle.activity.xianshang;

import java.util.List;

public interface AbstructProvider {

	public List<?> getList();
}
