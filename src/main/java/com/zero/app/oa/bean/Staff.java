/*
 * Customer subclass adding two time fields that parserStaff reads as longs.
 */
package com.zero.app.oa.bean;

public class Staff extends Customer {

    public long gpsTime;    //定位上传时间
    public long loginTime;  //登录时间
}
