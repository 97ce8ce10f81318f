/*
 * Serializable pair of an integer id and a display name for one mark entry, filled and read only
 * through its getters and setters.
 */
package com.welbezo.android_live.api.model;

import java.io.Serializable;

public class BangMarkDic implements Serializable {

    private int bangMarkId;
    private String bangMarkName;

    public int getBangMarkId() {
        return bangMarkId;
    }

    public void setBangMarkId(int bangMarkId) {
        this.bangMarkId = bangMarkId;
    }

    public String getBangMarkName() {
        return bangMarkName;
    }

    public void setBangMarkName(String bangMarkName) {
        this.bangMarkName = bangMarkName;
    }
}
