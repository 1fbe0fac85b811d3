/*
 * Mutable status record with an integer code, an operation, extra sub info and a jump URL. It is
 * filled either through the four-argument constructor or field by field after the empty
 * constructor. It defines no equals or hashCode, so two instances compare only by identity.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public final class CurrentStatus {
    private int code;
    private String operation;
    private String subInfo;
    private String jumpUrl;

    public CurrentStatus() {

    }

    public CurrentStatus(int code, String operation, String subInfo, String jumpUrl) {
        this.code = code;
        this.operation = operation;
        this.subInfo = subInfo;
        this.jumpUrl = jumpUrl;
    }

    public int getCode() {
        return code;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getOperation() {
        return operation;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    @Override
    public String toString() {
        // Code 0 with every other field null prints as CurrentStatus: {code='0', operation=null,
        // subInfo=null, jumpUrl=null'}.
        return "CurrentStatus: {code='" + code
                + "', operation=" + operation
                + ", subInfo=" + subInfo
                + ", jumpUrl=" + jumpUrl
                + "'}";
    }
}
