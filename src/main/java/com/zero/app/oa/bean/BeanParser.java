/*
 * Static helpers that copy fields from org.json objects into the app's beans. They use opt
 * getters, so a missing key gives "" for strings, 0 for ints and longs, and NaN for doubles
 * instead of throwing. JSON key names often differ from field names, so each mapping below is the
 * only record of which key fills which field. parserCompany also builds nested customers through
 * parserCustomer.
 */
package com.zero.app.oa.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanParser {
    public static Token parserToken(JSONObject data) {
        Token token = new Token();
        token.appcode = data.optString("appcode");
        token.uid = data.optString("uid");
        token.token = data.optString("token");
        // 1 is ADMIN and 2 is COMMON; a missing key gives 0, which matches neither.
        token.level = data.optInt("level");
        return token;
    }

    public static Company parserCompany(JSONObject data) {
        Company company = new Company();
        company.id = data.optString("id");
        company.appcode = data.optString("appcode");
        company.name = data.optString("name");
        company.type = data.optString("type");
        // The JSON "remark" fills summary, and the four scores below come from differently named
        // keys.
        company.summary = data.optString("remark");
        company.business = data.optInt("business_volume");
        company.pay = data.optInt("pay_speed");
        company.credit = data.optInt("credibility");
        company.compare = data.optInt("comparative_price");
        // The JSON "color" becomes level.
        company.level = data.optInt("color");
        company.address = data.optString("address");
        company.lat = data.optDouble("lat");
        company.lng = data.optDouble("lng");

        //data
        JSONArray jdata = data.optJSONArray("data");
        if (jdata != null) {
            int size = jdata.length();
            for (int i = 0; i < size; i++) {
                JSONObject customerObj = jdata.optJSONObject(i);
                if (customerObj != null) {
                    company.customers.add(parserCustomer(customerObj));
                }
            }
        }
        return company;
    }

    public static Customer parserCustomer(JSONObject customerObj) {
        Customer customer = new Customer();
        // Only complete == 1 sets unFinish; any other value or a missing key leaves it false.
        customer.unFinish = (customerObj.optInt("complete") == 1);
        customer.companyLevel = customerObj.optInt("color");
        // The JSON "customer_id" becomes id, while the JSON "id" becomes companyId.
        customer.id = customerObj.optString("customer_id");
        customer.companyId = customerObj.optString("id");
        customer.company = customerObj.optString("name");
        customer.name = customerObj.optString("customer_name");
        // The JSON "level" fills job.
        customer.job = customerObj.optString("level");
        customer.address = customerObj.optString("address");
        customer.lat = customerObj.optDouble("lat");
        customer.lng = customerObj.optDouble("lng");
        customer.phone = customerObj.optString("phone");
        customer.phone2 = customerObj.optString("phone2");
        customer.phone3 = customerObj.optString("phone3");
        customer.phone4 = customerObj.optString("phone4");
        customer.qq = customerObj.optString("qq");
        // The JSON "weixin" fills wechat, and "interests" fills interest.
        customer.wechat = customerObj.optString("weixin");
        customer.birthday = customerObj.optString("birthday");
        customer.interest = customerObj.optString("interests");
        customer.remark = customerObj.optString("remark");
        customer.py = customerObj.optString("py");
        return customer;
    }

    public static Staff parserStaff(JSONObject data) {
        Staff staff = new Staff();
        // Only these keys are read, so phones and the other Customer fields keep their defaults.
        staff.id = data.optString("uid");
        staff.name = data.optString("nickname");
        staff.job = data.optString("job");
        staff.lat = data.optDouble("lat");
        // post_time and login_time are read as longs; a missing key gives 0.
        staff.gpsTime = data.optLong("post_time");
        staff.loginTime = data.optLong("login_time");
        staff.lng = data.optDouble("lng");
        return staff;
    }

    public static VisitHistory parserVisitHistory(JSONObject data) {
        VisitHistory history = new VisitHistory();
        // post_time becomes date and edit_id becomes id; author comes from uid_nickname.
        history.date = data.optLong("post_time");
        history.id = data.optString("edit_id");
        history.content = data.optString("content");
        history.company = data.optString("company_name");
        history.author = data.optString("uid_nickname");
        history.authorId = data.optString("uid");
        history.customerId = data.optString("customer_id");
        history.customerName = data.optString("customer_name");
        return history;
    }

    public static CompanyVisitHistory parserCompanyVisitHistory(JSONObject data) {
        CompanyVisitHistory history = new CompanyVisitHistory();
        history.companyId = data.optString("company_id");
        history.companyName = data.optString("company_name");
        history.lat = data.optDouble("lat");
        history.lng = data.optDouble("lng");
        history.address = data.optString("company_address");
        // company_color becomes level and count becomes count; CompanyVisitOverlay draws both on
        // the cluster icon.
        history.level = data.optInt("company_color");
        history.count = data.optInt("count");
        return history;
    }


}
