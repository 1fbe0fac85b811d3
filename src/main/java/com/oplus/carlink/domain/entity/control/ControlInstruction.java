/*
 * Carries one control command or status for a car: the car id, the instruction name, an int
 * status, a click state, string status and instruction values, and a confirm type. Constructors
 * set different subsets of these fields. Unset status, clickStatus and confirmType stay at 0,
 * which matches CLOSE and CONFIRM_TYPE_CLOSE. equals and hashCode cover every field except
 * confirmType, and clone produces a field-by-field copy.
 */
package com.oplus.carlink.domain.entity.control;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public final class ControlInstruction implements Cloneable {

    /**
     * Instruction-name strings, kept separate from the int status codes below.
     */
    public static final String INSTRUCTION_OPEN = "OPEN";
    public static final String INSTRUCTION_CLOSE = "CLOSE";
    /**
     * Status codes are 0 CLOSE, 1 OPEN, 2 OPENING, 3 CLOSING and -1 UNKNOWN. Only 2 and 3 count as
     * loading in isStatusLoading.
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 0;
    public static final int OPENING = 2;
    public static final int CLOSING = 3;
    public static final int UNKNOWN = -1;

    /**
     * confirmType values. 0 is the field's default, and 1 is the alternative a caller can set.
     */
    public static final int CONFIRM_TYPE_CLOSE = 0;
    public static final int CONFIRM_TYPE_SECOND_CONFIRM_OPEN = 1;

    private String carId;
    private String instruction;
    private int status;
    private int clickStatus = 0;
    private String statusValue;
    private String instructionValue;
    private int confirmType = CONFIRM_TYPE_CLOSE;

    /**
     * Object.clone copies each field as is. Every field is an int or a String, and Strings are
     * immutable, so the copy shares nothing mutable. The class implements Cloneable, so
     * super.clone does not actually throw the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * confirmType is excluded, so two instructions that differ only in confirm type are equal.
     * TextUtils.equals and Objects.equals both treat two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ControlInstruction.class != o.getClass()) return false;
        ControlInstruction that = (ControlInstruction) o;
        return status == that.status &&
                clickStatus == that.clickStatus && TextUtils.equals(statusValue, that.statusValue) &&
                TextUtils.equals(instructionValue, that.instructionValue) &&
                Objects.equals(carId, that.carId) &&
                Objects.equals(instruction, that.instruction);
    }

    public String getCarId() {
        return carId;
    }

    public int getClickStatus() {
        return clickStatus;
    }

    public int getConfirmType() {
        return confirmType;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getInstructionValue() {
        return instructionValue;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusValue() {
        return statusValue;
    }

    /**
     * Hashes the same six fields that equals compares, leaving confirmType out to keep the two
     * consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(carId, instruction, instructionValue, status, statusValue, clickStatus);
    }

    /**
     * True for OPENING (2) and CLOSING (3). OPEN, CLOSE and UNKNOWN all give false.
     */
    public boolean isStatusLoading() {
        return status == OPENING || status == CLOSING;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setClickStatus(int clickStatus) {
        this.clickStatus = clickStatus;
    }

    public void setConfirmType(int confirmType) {
        this.confirmType = confirmType;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setInstructionValue(String instructionValue) {
        this.instructionValue = instructionValue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    @Override
    public String toString() {
        return "ControlInstruction{" +
                "carId='" + carId + '\'' +
                ", instruction='" + instruction + '\'' +
                ", status=" + status + '\'' +
                ", clickStatus='" + clickStatus + '\'' +
                ", statusValue='" + statusValue + '\'' +
                ", instructionValue='" + instructionValue + '\'' +
                ", confirmType='" + confirmType + '\'' +
                '}';
    }

    /**
     * status is not set here, so it stays 0, which reads as CLOSE rather than UNKNOWN. statusValue
     * stays null.
     */
    public ControlInstruction(String carId, String instruction, String instructionValue) {
        this.carId = carId;
        this.instruction = instruction;
        this.instructionValue = instructionValue;
    }

    /**
     * instructionValue and statusValue stay null. Any int is accepted as status, including values
     * outside the codes above.
     */
    public ControlInstruction(String carId, String instruction, int status) {
        this.carId = carId;
        this.instruction = instruction;
        this.status = status;
    }

    public ControlInstruction(String carId, String instruction, String instructionValue, String statusValue) {
        this.carId = carId;
        this.instruction = instruction;
        this.instructionValue = instructionValue;
        this.statusValue = statusValue;
    }

    /**
     * The only constructor that sets confirmType. All other constructors leave it at
     * CONFIRM_TYPE_CLOSE unless setConfirmType is called.
     */
    public ControlInstruction(String carId, String instruction, String instructionValue, String statusValue, int confirmType) {
        this.carId = carId;
        this.instruction = instruction;
        this.instructionValue = instructionValue;
        this.statusValue = statusValue;
        this.confirmType = confirmType;
    }
}
