/*
 * User info from the qihoo channel's login, holding that channel's id and name.
 */
package com.pritatix.sdk.channel.qihoo;

import android.text.TextUtils;

/**
 * 360登录用户信息
 */
public class QihooUserInfo {
    private String id; //360用户编号
    private String name; //360用户名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the id decides validity; TextUtils.isEmpty treats null and "" alike, so a name without
     * an id is still invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }
}
