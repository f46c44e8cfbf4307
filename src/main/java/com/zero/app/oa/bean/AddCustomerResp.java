/*
 * Serializable holder pairing a Company with a company_exist flag.
 */
package com.zero.app.oa.bean;

import java.io.Serializable;

public class AddCustomerResp implements Serializable {
    public Company company;
    public boolean company_exist;
}
