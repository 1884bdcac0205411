/*
 * Event holder whose EditBoxEvent carries a list position and an optional nickname. The
 * one-argument constructor leaves nickName null.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

public class BoxEvent {
    public static class EditBoxEvent{
        public int position;
        public String nickName;

        public EditBoxEvent(int position, String nickName) {
            this.nickName = nickName;
            this.position = position;
        }

        public EditBoxEvent(int position) {
            this.position = position;
        }
    }
}
