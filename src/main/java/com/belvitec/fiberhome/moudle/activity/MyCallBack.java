/*
 * Callback with two methods that each pass an integer position.
 */
package com.belvitec.fiberhome.moudle.activity;

interface MyCallBack {
    void getPosition(int pos);

    void getPosition2(int pos);
}
