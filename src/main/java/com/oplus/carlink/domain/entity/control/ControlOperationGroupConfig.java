/*
 * Pairs two ControlOperationConfig values: the open operation under JSON key "open" and the close
 * operation under "close". Equality and hashCode use each nested config's own value equality. Two
 * groups match when both open entries and both close entries hold equal state and action strings,
 * and a null entry matches only null. TORDERENSkillConfig holds two of these, one per control
 * path.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

@Keep
public class ControlOperationGroupConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 开门或者开启操作
     */
    @SerializedName("open")
    private ControlOperationConfig mOpen;

    /**
     * 关门或者关闭操作
     */
    @SerializedName("close")
    private ControlOperationConfig mClose;

    public ControlOperationGroupConfig() {

    }

    public ControlOperationGroupConfig(ControlOperationConfig open, ControlOperationConfig close) {
        mOpen = open;
        mClose = close;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ControlOperationGroupConfig that = (ControlOperationGroupConfig) o;
        return Objects.equals(mOpen, that.mOpen) && Objects.equals(mClose, that.mClose);
    }

    public ControlOperationConfig getClose() {
        return mClose;
    }

    public ControlOperationConfig getOpen() {
        return mOpen;
    }

    @Override
    public int hashCode() {
        // Objects.hash reads each nested config's hashCode, so changing a nested state or action
        // through its setter also changes this group's hash.
        return Objects.hash(mOpen, mClose);
    }

    public void setClose(ControlOperationConfig close) {
        mClose = close;
    }

    public void setOpen(ControlOperationConfig open) {
        mOpen = open;
    }

    @Override
    public String toString() {
        // Nested configs print through their own toString, e.g.
        // ControlOperationGroupConfig{mOpen=ControlOperationConfig{mState='a', mAction='b'},
        // mClose=null}.
        return "ControlOperationGroupConfig{" +
                "mOpen=" + mOpen +
                ", mClose=" + mClose +
                '}';
    }
}
