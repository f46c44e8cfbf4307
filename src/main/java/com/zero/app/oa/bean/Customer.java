/*
 * Serializable contact record filled by parserCustomer and extended by Staff. String fields start
 * as "" so unset ones are not null; id and companyId are the exceptions.
 */
package com.zero.app.oa.bean;

import java.io.Serializable;

public class Customer implements Serializable {
    public String id;
    public String name = "";
    public String company = "";
    public String companyId;
    public String job = "";
    public String phone = "";
    public String phone2 = "";
    public String phone3 = "";
    public String phone4 = "";

    public String address = "";
    public String qq = "";
    public String wechat = "";
    public String birthday = "";
    public String interest = "";
    public String remark = "";
    public int companyLevel;
    public double lat;
    public double lng;
    public String py = "";
    public boolean unFinish;
}
