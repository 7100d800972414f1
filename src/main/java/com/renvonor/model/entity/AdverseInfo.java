/*
 * Read-only strings img, adname and adurl, each null if never set.
 */
package com.renvonor.model.entity;

public class AdverseInfo extends BaseBean {
    private String img;
    private String adname;
    private String adurl;

    public String getImg() {
        return img;
    }

    public String getAdname() {
        return adname;
    }

    public String getAdurl() {
        return adurl;
    }
}
