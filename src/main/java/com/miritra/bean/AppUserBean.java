/*
 * Pairs a UserInfoBean user view with a sid string through plain getters and setters that do no
 * checks.
 */
package com.miritra.bean;

public class AppUserBean {

    private UserInfoBean appUserView;
    private String sid;

    public UserInfoBean getAppUserView() {
        return appUserView;
    }

    public void setAppUserView(UserInfoBean appUserView) {
        this.appUserView = appUserView;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
