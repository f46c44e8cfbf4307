/*
 * Login token built by parserToken; CompanyVisitOverlay compares level with ADMIN to hide the
 * check-in button.
 */
package com.zero.app.oa.bean;

import java.io.Serializable;

public class Token implements Serializable {
    public static final int ADMIN = 1;   //管理员
    public static final int COMMON = 2; //普通员工

    public int level; //ADMIN COMMON
    public String uid = "";
    public String token = "";
    public String appcode = "";
}
