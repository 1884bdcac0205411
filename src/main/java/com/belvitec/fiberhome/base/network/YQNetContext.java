/*
 * Lets a request check its screen is still alive before calling back.
 */
package com.belvitec.fiberhome.base.network;

import android.content.Context;

/*
 * 上下文的回调判断，界面失效后不再回调
 */
public interface YQNetContext {
    Context getYQContext();//Context

    boolean isAlive();//是否isAlive,Activity/fragment
}
