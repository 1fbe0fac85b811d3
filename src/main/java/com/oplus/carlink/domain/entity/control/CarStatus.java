/*
 * Holds one car's status snapshot as a mutable bean: range and battery readings, temperatures,
 * door, window, lamp and tire states, charging times, position, connection flags and the control
 * instructions the car offers. Values arrive through the constructors, the setters, or Gson, which
 * maps the position fields to the pos_ JSON keys named on them. equals and hashCode compare most
 * of these values, so two snapshots that differ only in timestamp still count as different.
 * toString prints every field for logging, with the car id passed through Masker.mask.
 * getSendAddressInstruction and isSupportSendAddress search the instruction list for a
 * send-address entry.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

import com.oplus.carlink.domain.utils.Masker;

import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, which matters
 * because Gson reads and writes the fields by reflection. The class is final, so the getClass test
 * in equals cannot meet a subclass.
 */
@Keep
public final class CarStatus {
    /**
     * Identifies the car the snapshot belongs to. It is compared in equals and hashed in hashCode
     * like any other field, and it is the only field toString passes through Masker.mask.
     */
    private String carId;
    /**
     * The float readings default to 0.0 when no constructor, setter or JSON key supplies them.
     * This class alone cannot tell a real zero from a missing value.
     */
    private float totalEnduranceMileage;
    private float batteryEnduranceMileage;
    private float oilEnduranceMileage;
    private float batteryLeftPercent;
    /**
     * Temperatures are kept as the strings received, with no parsing or unit handling. They stay
     * null until set and are compared with Objects.equals, so two nulls count as equal.
     */
    private String outsideTemperature;
    private String insideTemperature;
    private String airTemperature;
    private String airWind;

    /**
     * Each door and window flag defaults to false and has its own is/set pair. allDoorStatus is a
     * separate stored field; nothing here derives it from the four per-door flags.
     */
    private boolean allDoorStatus;
    private boolean leftFrontDoorStatus;
    private boolean rightFrontDoorStatus;
    private boolean leftBehindDoorStatus;
    private boolean rightBehindDoorStatus;
    private boolean leftFrontWindowStatus;
    private boolean rightFrontWindowStatus;
    private boolean leftBehindWindowStatus;
    private boolean rightBehindWindowStatus;
    private boolean engineStatus;
    private boolean dormerStatus;
    private boolean trunkStatus;
    /**
     * The air-conditioning setting and duration are left out of equals, hashCode and toString.
     * Changing either does not make two snapshots unequal.
     */
    private String acTemperatureSetting;
    /**
     * Boxed Long, so it stays null until set and callers must check for null before unboxing.
     */
    private Long acTemperatureDuration;
    /**
     * Plain int code with no range check, compared by value in equals.
     */
    private int airConditionerStatus;
    private boolean dippedHeadLightStatus;
    private boolean hignBeamStatus;
    private boolean leftTurnLampStatus;
    private boolean rightTurnLampStatus;
    private boolean frontHatchStatus;
    private float totalMileage;
    private float fuelStatus;
    /**
     * Per-tire integer codes, stored without validation. The paired boolean fields below are
     * separate from the float temperature readings.
     */
    private int leftFrontTireIndicator;
    private int rightFrontTireIndicator;
    private int leftBehindTireIndicator;
    private int rightBehindTireIndicator;
    private boolean leftFrontTireTemperatureStatus;
    private boolean rightFrontTireTemperatureStatus;
    private boolean leftBehindTireTemperatureStatus;
    private boolean rightBehindTireTemperatureStatus;
    private float leftFrontTirePressure;
    private float rightFrontTirePressure;
    private float leftBehindTirePressure;
    private float rightBehindTirePressure;
    private float leftFrontTireTemperature;
    private float rightFrontTireTemperature;
    private float leftBehindTireTemperature;
    private float rightBehindTireTemperature;
    /**
     * Battery Voltage
     */
    private float batteryVoltage;
    /**
     * Kept as a primitive, so the Boolean constructor arguments are unboxed on assignment.
     */
    private boolean charging;
    /**
     * Starts at -1 rather than 0. A freshly built instance, or one deserialized without this key,
     * therefore reads -1 here and in the finish-time field below.
     */
    private long remainChargingTime = -1L;
    private long finishChargingTime = -1L;
    /**
     * SerializedName makes Gson use the key pos_coordType for this field instead of the field
     * name. The latitude, longitude and update-time fields below use their own pos_ keys in the
     * same way.
     */
    @SerializedName("pos_coordType")
    private String coordinateType;
    @SerializedName("pos_lat")
    private String latitude;
    @SerializedName("pos_lng")
    private String longitude;
    /**
     * Has no SerializedName, unlike the pos_ position fields around it, so Gson uses its field
     * name as the JSON key.
     */
    private String address;
    @SerializedName("pos_updateTime")
    private String posUpdateTime;
    /**
     * Starts at 0 and takes part in equals and hashCode. Two readings of the same car with
     * different timestamps are unequal even if every other value matches.
     */
    private long timestamp = 0L;
    /**
     * Holds the list reference exactly as passed, with no copy. Edits made through another holder
     * of the same list show up here and change equals and hashCode.
     */
    private List<ControlInstruction> availableControlInstructions;
    /**
     * Read and written only through getIsOnlySupportRke and setIsOnlySupportRke. It is not part of
     * equals, hashCode or toString.
     */
    private boolean mIsOnlySupportRke = false;
    /**
     * Separate from timestamp and not compared in equals or hashed, so updating it alone leaves
     * equality unchanged.
     */
    private long carStatusUpdateTime = 0;
    /**
     * Appears only in toString. Equality and hashing ignore it.
     */
    private CurrentStatus currentStatus;
    /**
     * Defaults to true, so a new instance reads as active until setActive(false) is called. It is
     * both compared and hashed.
     */
    private boolean isActive = true;
    /**
     * Defaults to true. It is compared in equals but not hashed; that keeps equal objects on equal
     * hashes, since hashCode uses a subset of the fields equals checks.
     */
    private boolean isConnected = true;
    /**
     * Reported only by toString and its getter. Equality ignores it, as it does the two Bluetooth
     * flags below.
     */
    private float oilLeftPercent;
    private boolean isBluetoothConnected;
    private boolean isSupportBluetoothControl;

    /**
     * Leaves every field at its initializer: -1 charging times, true for active and connected,
     * zeros and nulls elsewhere. Gson uses this no-argument constructor when present, so those
     * defaults survive for keys absent from the JSON.
     */
    public CarStatus() {
    }

    /**
     * Sets only the car id; every other field keeps its initializer value.
     */
    public CarStatus(String carId) {
        this.carId = carId;
    }

    /**
     * Fills the range, battery, charging, timestamp and instruction fields and leaves the rest at
     * their defaults, e.g. remainChargingTime stays -1. Passing a null charging argument throws
     * NullPointerException when it is unboxed.
     */
    public CarStatus(float batteryEnduranceMileage,
                     float batteryLeftPercent,
                     String carId, Boolean charging,
                     float oilEnduranceMileage,
                     float totalEnduranceMileage,
                     long timestamp,
                     List<ControlInstruction> availableControlInstructions) {
        this.batteryEnduranceMileage = batteryEnduranceMileage;
        this.batteryLeftPercent = batteryLeftPercent;
        this.carId = carId;
        // Auto-unboxing of the Boolean parameter into the primitive field; a null argument fails
        // here.
        this.charging = charging;
        this.oilEnduranceMileage = oilEnduranceMileage;
        this.totalEnduranceMileage = totalEnduranceMileage;
        this.timestamp = timestamp;
        // Stores the caller's list itself, so later changes to that list are visible through this
        // object.
        this.availableControlInstructions = availableControlInstructions;
    }

    /**
     * Same as the previous constructor, but also sets the outside, inside and air temperature
     * strings. The same null rule applies to charging.
     */
    public CarStatus(float batteryEnduranceMileage,
                     float batteryLeftPercent,
                     String carId, Boolean charging,
                     float oilEnduranceMileage,
                     float totalEnduranceMileage,
                     long timestamp,
                     String outsideTemperature,
                     String insideTemperature,
                     String airTemperature,
                     List<ControlInstruction> availableControlInstructions) {
        this.batteryEnduranceMileage = batteryEnduranceMileage;
        this.batteryLeftPercent = batteryLeftPercent;
        this.carId = carId;
        this.charging = charging;
        this.oilEnduranceMileage = oilEnduranceMileage;
        this.totalEnduranceMileage = totalEnduranceMileage;
        this.timestamp = timestamp;
        this.outsideTemperature = outsideTemperature;
        this.insideTemperature = insideTemperature;
        this.airTemperature = airTemperature;
        this.availableControlInstructions = availableControlInstructions;
    }

    /**
     * Returns null when no duration has been set, since the field is a boxed Long.
     */
    public Long getAcTemperatureDuration() {
        return acTemperatureDuration;
    }

    public String getAcTemperatureSetting() {
        return acTemperatureSetting;
    }

    public String getAddress() {
        return address;
    }

    public int getAirConditionerStatus() {
        return airConditionerStatus;
    }

    public String getAirTemperature() {
        return airTemperature;
    }

    public String getAirWind() {
        return airWind;
    }

    /**
     * Returns the stored list itself, which may be null, so callers that modify it also change
     * this snapshot's equality and hash.
     */
    public List<ControlInstruction> getAvailableControlInstructions() {
        return availableControlInstructions;
    }

    public float getBatteryEnduranceMileage() {
        return batteryEnduranceMileage;
    }

    public float getBatteryLeftPercent() {
        return batteryLeftPercent;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public String getCarId() {
        return carId;
    }

    public long getCarStatusUpdateTime() {
        return carStatusUpdateTime;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public CurrentStatus getCurrentStatus() {
        return currentStatus;
    }

    public long getFinishChargingTime() {
        return finishChargingTime;
    }

    public float getFuelStatus() {
        return fuelStatus;
    }

    public String getInsideTemperature() {
        return insideTemperature;
    }

    /**
     * Named getIsOnlySupportRke rather than with an is prefix, and paired with
     * setIsOnlySupportRke. Tools that expect JavaBean names may not treat the two as one property.
     */
    public boolean getIsOnlySupportRke() {
        return mIsOnlySupportRke;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLeftBehindTireIndicator() {
        return leftBehindTireIndicator;
    }

    public float getLeftBehindTirePressure() {
        return leftBehindTirePressure;
    }

    public float getLeftBehindTireTemperature() {
        return leftBehindTireTemperature;
    }

    public int getLeftFrontTireIndicator() {
        return leftFrontTireIndicator;
    }

    public float getLeftFrontTirePressure() {
        return leftFrontTirePressure;
    }

    public float getLeftFrontTireTemperature() {
        return leftFrontTireTemperature;
    }

    public String getLongitude() {
        return longitude;
    }

    public float getOilEnduranceMileage() {
        return oilEnduranceMileage;
    }

    public float getOilLeftPercent() {
        return oilLeftPercent;
    }

    public String getOutsideTemperature() {
        return outsideTemperature;
    }

    public String getPosUpdateTime() {
        return posUpdateTime;
    }

    /**
     * Reads -1 until a value is set, because of the field initializer.
     */
    public long getRemainChargingTime() {
        return remainChargingTime;
    }

    public int getRightBehindTireIndicator() {
        return rightBehindTireIndicator;
    }

    public float getRightBehindTirePressure() {
        return rightBehindTirePressure;
    }

    public float getRightBehindTireTemperature() {
        return rightBehindTireTemperature;
    }

    public int getRightFrontTireIndicator() {
        return rightFrontTireIndicator;
    }

    public float getRightFrontTirePressure() {
        return rightFrontTirePressure;
    }

    public float getRightFrontTireTemperature() {
        return rightFrontTireTemperature;
    }

    /**
     * Returns the first instruction whose name matches the send-address type, or null when the
     * list is null or nothing matches.
     */
    public ControlInstruction getSendAddressInstruction() {
        // Guards the stream call, since the list can be null from the no-argument constructors or
        // setAvailableControlInstructions(null).
        if (availableControlInstructions == null) return null;
        // Searches in list order and stops at the first match, so with two send-address entries
        // the earlier one is returned. A null element in the list throws inside the match check.
        return availableControlInstructions.stream()
                .filter(CarStatus::isSendAddressInstruction)
                .findFirst().orElse(null);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getTotalEnduranceMileage() {
        return totalEnduranceMileage;
    }

    public float getTotalMileage() {
        return totalMileage;
    }

    /**
     * Combines a subset of the fields equals compares, so objects that are equal always hash
     * alike. Objects.hash boxes each float, and Float.hashCode agrees with the Float.compare test
     * in equals: for example, 0.0f and -0.0f give different hashes and are also unequal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                carId,
                totalEnduranceMileage,
                batteryEnduranceMileage,
                oilEnduranceMileage,
                batteryLeftPercent,
                outsideTemperature,
                insideTemperature,
                airTemperature,
                airWind,
                allDoorStatus,
                leftFrontDoorStatus,
                rightFrontDoorStatus,
                leftBehindDoorStatus,
                rightBehindDoorStatus,
                leftFrontWindowStatus,
                rightFrontWindowStatus,
                leftBehindWindowStatus,
                rightBehindWindowStatus,
                engineStatus,
                dormerStatus,
                trunkStatus,
                airConditionerStatus,
                dippedHeadLightStatus,
                hignBeamStatus,
                leftTurnLampStatus,
                rightTurnLampStatus,
                frontHatchStatus,
                totalMileage,
                fuelStatus,
                leftFrontTireIndicator,
                rightFrontTireIndicator,
                leftBehindTireIndicator,
                rightBehindTireIndicator,
                leftFrontTireTemperatureStatus,
                rightFrontTireTemperatureStatus,
                leftBehindTireTemperatureStatus,
                rightBehindTireTemperatureStatus,
                leftFrontTirePressure,
                rightFrontTirePressure,
                leftBehindTirePressure,
                rightBehindTirePressure,
                leftFrontTireTemperature,
                rightFrontTireTemperature,
                leftBehindTireTemperature,
                rightBehindTireTemperature,
                batteryVoltage,
                longitude,
                latitude,
                coordinateType,
                address,
                posUpdateTime,
                charging,
                timestamp,
                isActive,
                availableControlInstructions,
                remainChargingTime,
                finishChargingTime);
    }

    /**
     * True by default; only setActive changes it.
     */
    public boolean isActive() {
        return isActive;
    }

    public boolean isAllDoorStatus() {
        return allDoorStatus;
    }

    public boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * True by default; only setConnected changes it.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public boolean isDippedHeadLightStatus() {
        return dippedHeadLightStatus;
    }

    public boolean isDormerStatus() {
        return dormerStatus;
    }

    public boolean isEngineStatus() {
        return engineStatus;
    }

    public boolean isFrontHatchStatus() {
        return frontHatchStatus;
    }

    public boolean isHignBeamStatus() {
        return hignBeamStatus;
    }

    public boolean isLeftBehindDoorStatus() {
        return leftBehindDoorStatus;
    }

    public boolean isLeftBehindTireTemperatureStatus() {
        return leftBehindTireTemperatureStatus;
    }

    public boolean isLeftBehindWindowStatus() {
        return leftBehindWindowStatus;
    }

    public boolean isLeftFrontDoorStatus() {
        return leftFrontDoorStatus;
    }

    public boolean isLeftFrontTireTemperatureStatus() {
        return leftFrontTireTemperatureStatus;
    }

    public boolean isLeftFrontWindowStatus() {
        return leftFrontWindowStatus;
    }

    public boolean isLeftTurnLampStatus() {
        return leftTurnLampStatus;
    }

    public boolean isRightBehindDoorStatus() {
        return rightBehindDoorStatus;
    }

    public boolean isRightBehindTireTemperatureStatus() {
        return rightBehindTireTemperatureStatus;
    }

    public boolean isRightBehindWindowStatus() {
        return rightBehindWindowStatus;
    }

    public boolean isRightFrontDoorStatus() {
        return rightFrontDoorStatus;
    }

    public boolean isRightFrontTireTemperatureStatus() {
        return rightFrontTireTemperatureStatus;
    }

    public boolean isRightFrontWindowStatus() {
        return rightFrontWindowStatus;
    }

    public boolean isRightTurnLampStatus() {
        return rightTurnLampStatus;
    }

    public boolean isSupportBluetoothControl() {
        return isSupportBluetoothControl;
    }

    /**
     * Derived rather than stored: it reruns the list search each time and returns true only when
     * getSendAddressInstruction finds a match.
     */
    public boolean isSupportSendAddress() {
        return getSendAddressInstruction() != null;
    }

    public boolean isTrunkStatus() {
        return trunkStatus;
    }

    public void setAcTemperatureDuration(Long acTemperatureDuration) {
        this.acTemperatureDuration = acTemperatureDuration;
    }

    public void setAcTemperatureSetting(String acTemperatureSetting) {
        this.acTemperatureSetting = acTemperatureSetting;
    }

    /**
     * Changes both equals and hashCode results, because isActive takes part in both.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAirConditionerStatus(int airConditionerStatus) {
        this.airConditionerStatus = airConditionerStatus;
    }

    public void setAirTemperature(String airTemperature) {
        this.airTemperature = airTemperature;
    }

    public void setAirWind(String airWind) {
        this.airWind = airWind;
    }

    public void setAllDoorStatus(boolean allDoorStatus) {
        this.allDoorStatus = allDoorStatus;
    }

    /**
     * Replaces the list reference without copying it. null is accepted, and then the send-address
     * lookup returns null and isSupportSendAddress returns false.
     */
    public void setAvailableControlInstructions(List<ControlInstruction> availableControlInstructions) {
        this.availableControlInstructions = availableControlInstructions;
    }

    public void setBatteryEnduranceMileage(float batteryEnduranceMileage) {
        this.batteryEnduranceMileage = batteryEnduranceMileage;
    }

    public void setBatteryLeftPercent(float batteryLeftPercent) {
        this.batteryLeftPercent = batteryLeftPercent;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setBluetoothConnected(boolean bluetoothConnected) {
        isBluetoothConnected = bluetoothConnected;
    }

    public void setCarStatusUpdateTime(long carStatusUpdateTime) {
        this.carStatusUpdateTime = carStatusUpdateTime;
    }

    /**
     * Affects equals and hashCode, because charging is compared and hashed.
     */
    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }

    public void setCurrentStatus(CurrentStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setDippedHeadLightStatus(boolean dippedHeadLightStatus) {
        this.dippedHeadLightStatus = dippedHeadLightStatus;
    }

    public void setDormerStatus(boolean dormerStatus) {
        this.dormerStatus = dormerStatus;
    }

    public void setEngineStatus(boolean engineStatus) {
        this.engineStatus = engineStatus;
    }

    /**
     * Accepts any long with no check; passing -1 restores the initial value.
     */
    public void setFinishChargingTime(long finishChargingTime) {
        this.finishChargingTime = finishChargingTime;
    }

    public void setFrontHatchStatus(boolean frontHatchStatus) {
        this.frontHatchStatus = frontHatchStatus;
    }

    public void setFuelStatus(float fuelStatus) {
        this.fuelStatus = fuelStatus;
    }

    public void setHignBeamStatus(boolean hignBeamStatus) {
        this.hignBeamStatus = hignBeamStatus;
    }

    public void setInsideTemperature(String insideTemperature) {
        this.insideTemperature = insideTemperature;
    }

    /**
     * Writes the same field that getIsOnlySupportRke reads.
     */
    public void setIsOnlySupportRke(boolean isOnlySupportRke) {
        mIsOnlySupportRke = isOnlySupportRke;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLeftBehindDoorStatus(boolean leftBehindDoorStatus) {
        this.leftBehindDoorStatus = leftBehindDoorStatus;
    }

    public void setLeftBehindTireIndicator(int leftBehindTireIndicator) {
        this.leftBehindTireIndicator = leftBehindTireIndicator;
    }

    public void setLeftBehindTirePressure(float leftBehindTirePressure) {
        this.leftBehindTirePressure = leftBehindTirePressure;
    }

    public void setLeftBehindTireTemperature(float leftBehindTireTemperature) {
        this.leftBehindTireTemperature = leftBehindTireTemperature;
    }

    public void setLeftBehindTireTemperatureStatus(boolean leftBehindTireTemperatureStatus) {
        this.leftBehindTireTemperatureStatus = leftBehindTireTemperatureStatus;
    }

    public void setLeftBehindWindowStatus(boolean leftBehindWindowStatus) {
        this.leftBehindWindowStatus = leftBehindWindowStatus;
    }

    public void setLeftFrontDoorStatus(boolean leftFrontDoorStatus) {
        this.leftFrontDoorStatus = leftFrontDoorStatus;
    }

    public void setLeftFrontTireIndicator(int leftFrontTireIndicator) {
        this.leftFrontTireIndicator = leftFrontTireIndicator;
    }

    public void setLeftFrontTirePressure(float leftFrontTirePressure) {
        this.leftFrontTirePressure = leftFrontTirePressure;
    }

    public void setLeftFrontTireTemperature(float leftFrontTireTemperature) {
        this.leftFrontTireTemperature = leftFrontTireTemperature;
    }

    public void setLeftFrontTireTemperatureStatus(boolean leftFrontTireTemperatureStatus) {
        this.leftFrontTireTemperatureStatus = leftFrontTireTemperatureStatus;
    }

    public void setLeftFrontWindowStatus(boolean leftFrontWindowStatus) {
        this.leftFrontWindowStatus = leftFrontWindowStatus;
    }

    public void setLeftTurnLampStatus(boolean leftTurnLampStatus) {
        this.leftTurnLampStatus = leftTurnLampStatus;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOilEnduranceMileage(float oilEnduranceMileage) {
        this.oilEnduranceMileage = oilEnduranceMileage;
    }

    public void setOilLeftPercent(float oilLeftPercent) {
        this.oilLeftPercent = oilLeftPercent;
    }

    public void setOutsideTemperature(String outsideTemperature) {
        this.outsideTemperature = outsideTemperature;
    }

    public void setPosUpdateTime(String posUpdateTime) {
        this.posUpdateTime = posUpdateTime;
    }

    /**
     * Accepts any long; -1 matches the value an instance starts with.
     */
    public void setRemainChargingTime(long remainChargingTime) {
        this.remainChargingTime = remainChargingTime;
    }

    public void setRightBehindDoorStatus(boolean rightBehindDoorStatus) {
        this.rightBehindDoorStatus = rightBehindDoorStatus;
    }

    public void setRightBehindTireIndicator(int rightBehindTireIndicator) {
        this.rightBehindTireIndicator = rightBehindTireIndicator;
    }

    public void setRightBehindTirePressure(float rightBehindTirePressure) {
        this.rightBehindTirePressure = rightBehindTirePressure;
    }

    public void setRightBehindTireTemperature(float rightBehindTireTemperature) {
        this.rightBehindTireTemperature = rightBehindTireTemperature;
    }

    public void setRightBehindTireTemperatureStatus(boolean rightBehindTireTemperatureStatus) {
        this.rightBehindTireTemperatureStatus = rightBehindTireTemperatureStatus;
    }

    public void setRightBehindWindowStatus(boolean rightBehindWindowStatus) {
        this.rightBehindWindowStatus = rightBehindWindowStatus;
    }

    public void setRightFrontDoorStatus(boolean rightFrontDoorStatus) {
        this.rightFrontDoorStatus = rightFrontDoorStatus;
    }

    public void setRightFrontTireIndicator(int rightFrontTireIndicator) {
        this.rightFrontTireIndicator = rightFrontTireIndicator;
    }

    public void setRightFrontTirePressure(float rightFrontTirePressure) {
        this.rightFrontTirePressure = rightFrontTirePressure;
    }

    public void setRightFrontTireTemperature(float rightFrontTireTemperature) {
        this.rightFrontTireTemperature = rightFrontTireTemperature;
    }

    public void setRightFrontTireTemperatureStatus(boolean rightFrontTireTemperatureStatus) {
        this.rightFrontTireTemperatureStatus = rightFrontTireTemperatureStatus;
    }

    public void setRightFrontWindowStatus(boolean rightFrontWindowStatus) {
        this.rightFrontWindowStatus = rightFrontWindowStatus;
    }

    public void setRightTurnLampStatus(boolean rightTurnLampStatus) {
        this.rightTurnLampStatus = rightTurnLampStatus;
    }

    public void setSupportBluetoothControl(boolean supportBluetoothControl) {
        isSupportBluetoothControl = supportBluetoothControl;
    }

    /**
     * Changing the timestamp alone makes this snapshot unequal to one that was equal before.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalEnduranceMileage(float totalEnduranceMileage) {
        this.totalEnduranceMileage = totalEnduranceMileage;
    }

    public void setTotalMileage(float totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setTrunkStatus(boolean trunkStatus) {
        this.trunkStatus = trunkStatus;
    }

    /**
     * Builds a single-line text of nearly every field for logging. Position strings, temperatures
     * and the instruction list are printed as they are, while carId goes through Masker.mask.
     */
    @Override
    public String toString() {
        // Only carId is wrapped in Masker.mask; every other value is concatenated directly, and
        // null fields print as the text null.
        return "CarStatus{" +
                "carId='" + Masker.mask(carId) + '\'' +
                ", totalEnduranceMileage=" + totalEnduranceMileage +
                ", batteryEnduranceMileage=" + batteryEnduranceMileage +
                ", oilEnduranceMileage=" + oilEnduranceMileage +
                ", batteryLeftPercent=" + batteryLeftPercent +
                ", outsideTemperature='" + outsideTemperature + '\'' +
                ", insideTemperature='" + insideTemperature + '\'' +
                ", airTemperature='" + airTemperature + '\'' +
                ", airWind='" + airWind + '\'' +
                ", allDoorStatus=" + allDoorStatus +
                ", leftFrontDoorStatus=" + leftFrontDoorStatus +
                ", rightFrontDoorStatus=" + rightFrontDoorStatus +
                ", leftBehindDoorStatus=" + leftBehindDoorStatus +
                ", rightBehindDoorStatus=" + rightBehindDoorStatus +
                ", leftFrontWindowStatus=" + leftFrontWindowStatus +
                ", rightFrontWindowStatus=" + rightFrontWindowStatus +
                ", leftBehindWindowStatus=" + leftBehindWindowStatus +
                ", rightBehindWindowStatus=" + rightBehindWindowStatus +
                ", engineStatus=" + engineStatus +
                ", dormerStatus=" + dormerStatus +
                ", trunkStatus=" + trunkStatus +
                ", airConditionerStatus=" + airConditionerStatus +
                ", dippedHeadLightStatus=" + dippedHeadLightStatus +
                ", hignBeamStatus=" + hignBeamStatus +
                ", leftTurnLampStatus=" + leftTurnLampStatus +
                ", rightTurnLampStatus=" + rightTurnLampStatus +
                ", frontHatchStatus=" + frontHatchStatus +
                ", totalMileage=" + totalMileage +
                ", fuelStatus=" + fuelStatus +
                ", leftFrontTireIndicator=" + leftFrontTireIndicator +
                ", rightFrontTireIndicator=" + rightFrontTireIndicator +
                ", leftBehindTireIndicator=" + leftBehindTireIndicator +
                ", rightBehindTireIndicator=" + rightBehindTireIndicator +
                ", leftFrontTireTemperatureStatus=" + leftFrontTireTemperatureStatus +
                ", rightFrontTireTemperatureStatus=" + rightFrontTireTemperatureStatus +
                ", leftBehindTireTemperatureStatus=" + leftBehindTireTemperatureStatus +
                ", rightBehindTireTemperatureStatus=" + rightBehindTireTemperatureStatus +
                ", leftFrontTirePressure=" + leftFrontTirePressure +
                ", rightFrontTirePressure=" + rightFrontTirePressure +
                ", leftBehindTirePressure=" + leftBehindTirePressure +
                ", rightBehindTirePressure=" + rightBehindTirePressure +
                ", leftFrontTireTemperature=" + leftFrontTireTemperature +
                ", rightFrontTireTemperature=" + rightFrontTireTemperature +
                ", leftBehindTireTemperature=" + leftBehindTireTemperature +
                ", rightBehindTireTemperature=" + rightBehindTireTemperature +
                ", remainChargingTime=" + remainChargingTime +
                ", finishChargingTime=" + finishChargingTime +
                ", batteryVoltage=" + batteryVoltage +
                ", posUpdateTime='" + posUpdateTime +
                ", isCharge=" + charging +
                ", remainChargingTime=" + remainChargingTime +
                ", finishChargingTime =" + finishChargingTime +
                ", isActive=" + isActive +
                ", isConnected" + isConnected +
                ", timestamp=" + timestamp +
                ", currentStatus=" + currentStatus +
                ", oilLeftPercent=" + oilLeftPercent +
                ", isBluetoothConnected=" + isBluetoothConnected +
                ", isSupportBluetoothControl=" + isSupportBluetoothControl +
                ", available instructions: " + availableControlInstructions +
                '}';
    }

    /**
     * Compares each stored value, using Float.compare for floats, == for booleans and ints, and
     * Objects.equals for strings, the two charging times and the instruction list. The AC
     * settings, update time, current status, oil percent, Bluetooth flags and the Rke flag are
     * ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Rejects null and any object of another class before the cast below can fail.
        if (object == null || getClass() != object.getClass()) return false;
        CarStatus carStatus = (CarStatus) object;
        // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different. For
        // example, two snapshots with totalMileage NaN are equal, while 0.0f against -0.0f makes
        // them unequal. The list comparison delegates to the list's own equals, so the order of
        // its elements matters for ordinary lists.
        return Float.compare(carStatus.totalEnduranceMileage, totalEnduranceMileage) == 0 &&
                Float.compare(carStatus.batteryEnduranceMileage, batteryEnduranceMileage) == 0 &&
                Float.compare(carStatus.oilEnduranceMileage, oilEnduranceMileage) == 0 &&
                Float.compare(carStatus.batteryLeftPercent, batteryLeftPercent) == 0 &&
                allDoorStatus == carStatus.allDoorStatus &&
                leftFrontDoorStatus == carStatus.leftFrontDoorStatus &&
                rightFrontDoorStatus == carStatus.rightFrontDoorStatus &&
                leftBehindDoorStatus == carStatus.leftBehindDoorStatus &&
                rightBehindDoorStatus == carStatus.rightBehindDoorStatus &&
                leftFrontWindowStatus == carStatus.leftFrontWindowStatus &&
                rightFrontWindowStatus == carStatus.rightFrontWindowStatus &&
                leftBehindWindowStatus == carStatus.leftBehindWindowStatus &&
                rightBehindWindowStatus == carStatus.rightBehindWindowStatus &&
                engineStatus == carStatus.engineStatus &&
                dormerStatus == carStatus.dormerStatus &&
                trunkStatus == carStatus.trunkStatus &&
                airConditionerStatus == carStatus.airConditionerStatus &&
                dippedHeadLightStatus == carStatus.dippedHeadLightStatus &&
                hignBeamStatus == carStatus.hignBeamStatus &&
                leftTurnLampStatus == carStatus.leftTurnLampStatus &&
                rightTurnLampStatus == carStatus.rightTurnLampStatus &&
                frontHatchStatus == carStatus.frontHatchStatus &&
                Float.compare(carStatus.totalMileage, totalMileage) == 0 &&
                Float.compare(carStatus.fuelStatus, fuelStatus) == 0 &&
                leftFrontTireIndicator == carStatus.leftFrontTireIndicator &&
                rightFrontTireIndicator == carStatus.rightFrontTireIndicator &&
                leftBehindTireIndicator == carStatus.leftBehindTireIndicator &&
                rightBehindTireIndicator == carStatus.rightBehindTireIndicator &&
                leftFrontTireTemperatureStatus == carStatus.leftFrontTireTemperatureStatus &&
                rightFrontTireTemperatureStatus == carStatus.rightFrontTireTemperatureStatus &&
                leftBehindTireTemperatureStatus == carStatus.leftBehindTireTemperatureStatus &&
                rightBehindTireTemperatureStatus == carStatus.rightBehindTireTemperatureStatus &&
                Float.compare(carStatus.leftFrontTirePressure, leftFrontTirePressure) == 0 &&
                Float.compare(carStatus.rightFrontTirePressure, rightFrontTirePressure) == 0 &&
                Float.compare(carStatus.leftBehindTirePressure, leftBehindTirePressure) == 0 &&
                Float.compare(carStatus.rightBehindTirePressure, rightBehindTirePressure) == 0 &&
                Float.compare(carStatus.leftFrontTireTemperature, leftFrontTireTemperature) == 0 &&
                Float.compare(carStatus.rightFrontTireTemperature, rightFrontTireTemperature) == 0 &&
                Float.compare(carStatus.leftBehindTireTemperature, leftBehindTireTemperature) == 0 &&
                Float.compare(carStatus.rightBehindTireTemperature, rightBehindTireTemperature) == 0 &&
                Float.compare(carStatus.batteryVoltage, batteryVoltage) == 0 &&
                charging == carStatus.charging &&
                timestamp == carStatus.timestamp &&
                isActive == carStatus.isActive &&
                isConnected == carStatus.isConnected &&
                Objects.equals(carId, carStatus.carId) &&
                Objects.equals(outsideTemperature, carStatus.outsideTemperature) &&
                Objects.equals(insideTemperature, carStatus.insideTemperature) &&
                Objects.equals(airTemperature, carStatus.airTemperature) &&
                Objects.equals(airWind, carStatus.airWind) &&
                Objects.equals(longitude, carStatus.longitude) &&
                Objects.equals(latitude, carStatus.latitude) &&
                Objects.equals(coordinateType, carStatus.coordinateType) &&
                Objects.equals(address, carStatus.address) &&
                Objects.equals(remainChargingTime, carStatus.remainChargingTime) &&
                Objects.equals(finishChargingTime, carStatus.finishChargingTime) &&
                Objects.equals(posUpdateTime, carStatus.posUpdateTime) &&
                Objects.equals(availableControlInstructions, carStatus.availableControlInstructions);
    }

    /**
     * Public static entry point for the match check, used as the filter in
     * getSendAddressInstruction. Passing null throws, because the helper calls getInstruction on
     * its argument.
     */
    public static boolean isSendAddressInstruction(ControlInstruction it) {
        return sendAddressInstructionMatches(it);
    }

    /**
     * Holds the actual name comparison shared by the public check.
     */
    private static boolean sendAddressInstructionMatches(ControlInstruction controlInstruction) {
        // Calls equalsIgnoreCase on the type's name, so a null instruction name returns false
        // instead of throwing, and a name that differs only in letter case still matches.
        return InstructionType.SEND_ADDRESS.getInstructionName().equalsIgnoreCase(controlInstruction.getInstruction());
    }
}
