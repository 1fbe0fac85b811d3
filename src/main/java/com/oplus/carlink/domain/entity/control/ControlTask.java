package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

/**
 * Entity of ControlTask. Used to record the status about a control operation.
 *
 */
@Keep
public class ControlTask {
    /**
     * The id of the control request.
     */
    private final String taskId;

    /**
     * The timeout of this request, in seconds.
     */
    private final long timeoutSeconds;

    /*-- begin instruction message --*/

    /**
     * Current instruction.
     */
    private String instruction;

    /**
     * type of connection.
     */
    private String connectType;

    /**
     * this control request will be auto closed after the time.
     */
    private long autoCloseTime;

    /*-- end instruction message --*/

    public ControlTask(String taskId, long timeoutSeconds) {
        // taskId and timeoutSeconds are fixed here. The instruction fields stay null or 0 until
        // their setters run.
        this.taskId = taskId;
        // Seconds, per the field doc. Nothing checks that it is positive.
        this.timeoutSeconds = timeoutSeconds;
    }

    public long getAutoCloseTime() {
        return autoCloseTime;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Stored as given; it is not checked against timeoutSeconds, and this class fixes no unit for
     * it.
     */
    public void setAutoCloseTime(long autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    @Override
    public String toString() {
        // Only taskId is quoted; a null instruction or connectType prints as bare null.
        return "ControlTask{" +
                "taskId='" + taskId + '\'' +
                ", timeoutSeconds=" + timeoutSeconds +
                ", instruction=" + instruction +
                ", connectType=" + connectType +
                ", autoCloseTime=" + autoCloseTime +
                '}';
    }
}
