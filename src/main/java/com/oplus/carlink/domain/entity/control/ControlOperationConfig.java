/*
 * Holds one control operation as a state string and an action string, which Gson's SerializedName
 * maps to the JSON keys "state" and "action". Equality treats null as equal to null and compares
 * both strings, and hashCode hashes the same two fields. Instances therefore work as map keys or
 * set members only while neither field is changed through a setter.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

@Keep
public class ControlOperationConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 蓝牙或者远程状态
     */
    @SerializedName("state")
    private String mState;

    /**
     * 蓝牙或者远程控制的action
     */
    @SerializedName("action")
    private String mAction;

    /**
     * Leaves both fields null until the setters or a JSON parse fill them.
     */
    public ControlOperationConfig() {
    }

    public ControlOperationConfig(String state, String action) {
        mState = state;
        mAction = action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a ControlOperationConfig, even
        // with the same state and action.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ControlOperationConfig that = (ControlOperationConfig) o;
        return Objects.equals(mState, that.mState) && Objects.equals(mAction, that.mAction);
    }

    public String getAction() {
        return mAction;
    }

    public String getState() {
        return mState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mState, mAction);
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setState(String state) {
        mState = state;
    }

    @Override
    public String toString() {
        return "ControlOperationConfig{" +
                "mState='" + mState + '\'' +
                ", mAction='" + mAction + '\'' +
                '}';
    }
}
