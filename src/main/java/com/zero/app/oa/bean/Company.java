/*
 * Serializable company record filled by BeanParser and passed between screens, with a helper that
 * maps a score to a level drawable.
 */
package com.zero.app.oa.bean;

import com.zero.app.oa.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Company implements Serializable {
    public String id;
    public String appcode = "";
    public String name = "";
    public String address = "";
    public String summary = "";
    public String type = "";
    public int business;
    public int pay;
    public int credit;
    public int compare;
    public int level;
    public double lat, lng;
    public String py = "";

    /**
     * Starts empty, so parserCompany can append to it directly.
     */
    public ArrayList<Customer> customers = new ArrayList<>();

    /**
     * Scores map to bands: 40 or more gives level_1, 38–39 level_2, 36–37 level_3, 34–35 level_4,
     * 1–33 level_5, and 0 or below level_6. For example, 37 fails the first two tests and returns
     * level_3.
     */
    public static int getLevel(int score) {
        if (score >= 40) {
            return R.mipmap.level_1;
        } else if (score > 37 && score < 40) {
            return R.mipmap.level_2;
        } else if (score > 35 && score < 38) {
            return R.mipmap.level_3;
        } else if (score < 36 && score > 33) {
            return R.mipmap.level_4;
        } else if (score > 0 && score < 34) {
            return R.mipmap.level_5;
        }
        return R.mipmap.level_6;
    }
}
