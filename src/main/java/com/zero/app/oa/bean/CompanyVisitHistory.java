/*
 * One company's visit summary built by BeanParser; CompanyVisitOverlay groups these lists into
 * markers.
 */
package com.zero.app.oa.bean;

import java.io.Serializable;

/**
 * 公司多个拜访记录
 */
public class CompanyVisitHistory implements Serializable {
    public double lat;
    public double lng;
    public String address;
    public String companyId;
    public String companyName;
    public int level;
    public int count;
}
