/*
 * Response splitting contacts into separate family and friend ArrayLists of Serializable Contact
 * entries. Unlike Response122.Contact, these carry a desp field and are built through a single
 * all-fields constructor.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response190 extends BaseResponse
{
    public static final int TYPE_FAMILY = 1;
    public static final int TYPE_FRIEND = 2;
    
    public ResultMap resultMap;
    
    public static class ResultMap
    {
        public ArrayList<Contact> family;
        public ArrayList<Contact> friend;
    }

    public static class Contact implements Serializable
    {
        public String firstchar;
        public long id;
        public String desp;
        public String name;
        public int relationtype;
        public String relation;
        public String txpic;
        public String dept;
        public String mobile;
        
        /**
         * The only constructor: creating a Contact in code needs all nine values in this order,
         * firstchar first and mobile last, and no field is left at a default.
         */
        public Contact(String firstchar, long id, String desp, String name, int relationtype, String relation, String txpic, String dept, String mobile)
        {
            this.firstchar = firstchar;
            this.id = id;
            this.desp = desp;
            this.name = name;
            this.relationtype = relationtype;
            this.relation = relation;
            this.txpic = txpic;
            this.dept = dept;
            this.mobile = mobile;
        }
    }

}
