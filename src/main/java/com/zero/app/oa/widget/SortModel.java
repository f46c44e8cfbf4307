/*
 * A contact entry: its id, the first pinyin letter used for sorting and grouping, and its
 * customer.
 */
package com.zero.app.oa.widget;

import com.zero.app.oa.bean.Customer;

import java.io.Serializable;

public class SortModel implements Serializable{
    public String contactId;
    public String sortLetters; // 显示数据拼音的首字母
    public Customer customer;
}
