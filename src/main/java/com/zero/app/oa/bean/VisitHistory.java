/*
 * Serializable visit record filled by parserVisitHistory. date holds the post_time long, and every
 * string except id starts as "".
 */
package com.zero.app.oa.bean;

import java.io.Serializable;

public class VisitHistory implements Serializable {
    public String id;
    public String company = "";
    public String content = "";
    public String customerName = "";
    public String author = "";
    public String authorId = "";
    public String customerId = "";
    public long date;
}
