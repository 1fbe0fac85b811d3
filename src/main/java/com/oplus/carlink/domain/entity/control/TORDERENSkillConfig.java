/*
 * Describes one controllable instruction: its instruction name, display name, function id and
 * remote function name. It also holds two ControlOperationGroupConfig pairs giving the open and
 * close state and action for the remote path and the Bluetooth path. Gson's SerializedName fixes
 * the JSON keys. Serializable with a fixed serialVersionUID keeps Java-serialized copies readable
 * while the field layout stays compatible. Only the six-argument constructor is declared, so the
 * class has no no-argument constructor.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class TORDERENSkillConfig implements Serializable {
    /**
     * Ties serialized data to this class; changing the value makes instances serialized earlier
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -2589766491699675794L;

    /**
     * 指令名称
     */
    @SerializedName("instruction")
    private String mInstruction;

    /**
     * 显示名称
     */
    @SerializedName("displayName")
    private String mDisplayName;

    /**
     * rke 功能的id
     */
    @SerializedName("rkeFunctionId")
    private String mRkeFunctionId;

    /**
     * 远程控制的function name
     */
    @SerializedName("remoteFunctionName")
    private String mRemoteFunctionName;

    /**
     * 远程控制的具体配置（远程控制开和远程控制关）
     */
    @SerializedName("remoteControlConfig")
    private ControlOperationGroupConfig mRemoteControlConfig;

    /**
     * 蓝牙控制的具体配置（蓝牙控制开和蓝牙控制关）
     */
    @SerializedName("bluetoothControlConfig")
    private ControlOperationGroupConfig mBluetoothControlConfig;

    /**
     * Stores each argument as given, with no null checks. The two group configs are held by
     * reference, so later changes through their setters, by the caller or by anyone else, show up
     * in this object.
     */
    public TORDERENSkillConfig(String instruction, String displayName, String rkeFunctionId,
            String remoteFunctionName, ControlOperationGroupConfig remoteControlConfig,
            ControlOperationGroupConfig bluetoothControlConfig) {
        mInstruction = instruction;
        mDisplayName = displayName;
        mRkeFunctionId = rkeFunctionId;
        mRemoteFunctionName = remoteFunctionName;
        mRemoteControlConfig = remoteControlConfig;
        mBluetoothControlConfig = bluetoothControlConfig;
    }

    public ControlOperationGroupConfig getBluetoothControlConfig() {
        return mBluetoothControlConfig;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getInstruction() {
        return mInstruction;
    }

    public ControlOperationGroupConfig getRemoteControlConfig() {
        return mRemoteControlConfig;
    }

    public String getRemoteFunctionName() {
        return mRemoteFunctionName;
    }

    public String getRkeFunctionId() {
        return mRkeFunctionId;
    }

    public void setBluetoothControlConfig(ControlOperationGroupConfig bluetoothControlConfig) {
        mBluetoothControlConfig = bluetoothControlConfig;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setInstruction(String instruction) {
        mInstruction = instruction;
    }

    public void setRemoteControlConfig(ControlOperationGroupConfig remoteControlConfig) {
        mRemoteControlConfig = remoteControlConfig;
    }

    public void setRemoteFunctionName(String remoteFunctionName) {
        mRemoteFunctionName = remoteFunctionName;
    }

    public void setRkeFunctionId(String rkeFunctionId) {
        mRkeFunctionId = rkeFunctionId;
    }

    @Override
    public String toString() {
        // Nested group configs print through their own toString, so the output shows open and
        // close state and action for both the remote and Bluetooth paths.
        return "TORDERENSkillConfig{" +
                "instruction='" + mInstruction + '\'' +
                ", displayName='" + mDisplayName + '\'' +
                ", rkeFunctionId='" + mRkeFunctionId + '\'' +
                ", remoteFunctionName='" + mRemoteFunctionName + '\'' +
                ", remoteControlConfig=" + mRemoteControlConfig +
                ", bluetoothControlConfig=" + mBluetoothControlConfig +
                '}';
    }
}
