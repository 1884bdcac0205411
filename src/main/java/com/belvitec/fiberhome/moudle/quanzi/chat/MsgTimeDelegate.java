/*
 * Lets a chat row show or hide its message time when asked.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

public interface MsgTimeDelegate {
  public void showMsgTime(boolean isShow);
}
