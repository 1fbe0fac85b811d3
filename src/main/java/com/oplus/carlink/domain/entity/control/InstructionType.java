/*
 * Maps each instruction constant to a fixed hyphenated name string, returned by
 * getInstructionName. The enum name and that string differ, e.g. CAR_ENGINE versus "CAR-ENGINE",
 * so matching against external text must use getInstructionName rather than name().
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

/**
 * Class List of Instruction. Used to record the instruction instance.
 *
 */
@Keep
public enum InstructionType {
    CAR_ENGINE("CAR-ENGINE"),
    CAR_DOOR_BLUETOOTH("CAR-DOOR-BLUETOOTH"),
    CAR_DOOR("CAR-DOOR"),
    ALL_WINDOW("ALL-WINDOW"),
    LEFT_FRONT_WINDOW("LEFT-FRONT-WINDOW"),
    RIGHT_FRONT_WINDOW("RIGHT-FRONT-WINDOW"),
    LEFT_BACK_WINDOW("LEFT-BACK-WINDOW"),
    RIGHT_BACK_WINDOW("RIGHT-BACK-WINDOW"),
    SUNROOF("SUNROOF"),
    CAR_BOOT("CAR-BOOT"),
    CAR_HORN("CAR-HORN"),
    DOUBLE_FLASH("DOUBLE-FLASH"),
    AC_TEMP("AC-TEMP"),
    ACTIVE_CAR("ACTIVE-CAR"),
    /**
     * Joins two other instruction strings with "&&", so it equals neither CAR_HORN's nor
     * DOUBLE_FLASH's name and only matches as a whole.
     */
    CAR_HORN_AND_FLASH("CAR-HORN&&DOUBLE-FLASH"),
    LOCK_CAR("LOCK-CAR"),
    SEAT_HEAT("SEAT-HEAT"),
    SEAT_VENTILATION("SEAT-VENTILATION"),
    STEERING_WHEEL_HEAT("STEERING-WHEEL-HEAT"),
    FRONT_TRUNK("FRONT-TRUNK"),
    REMOTE_START("REMOTE-START"),
    CHARGING_PORT("CHARGING-PORT"),
    CAR_BOOT_HAND("CAR-BOOT-HAND"),
    REMOTE_PARKING("REMOTE-PARKING"),
    REMOTE_DRIVING("REMOTE-DRIVING"),
    SEND_ADDRESS("SEND-ADDRESS"),
    STANDBY_CAR("STANDBY-CAR");

    private final String instructionName;

    InstructionType(String instructionName) {
        this.instructionName = instructionName;
    }

    public String getInstructionName() {
        return instructionName;
    }
}
