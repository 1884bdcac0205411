/*
 * Two-outcome callback: success() carries no data, and fail() carries an error message.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

public interface CallBack {
    void success();
    void fail(String msg);
}
