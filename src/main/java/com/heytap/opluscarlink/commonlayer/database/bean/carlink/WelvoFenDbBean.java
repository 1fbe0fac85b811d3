/*
 * Holds the columns of one car-key record and converts them to and from a BluetoothKey, whose
 * bundle carries the values under fixed string keys. The constructor that takes a key fills the
 * fields from that key, and getWelvoFen builds a fresh key from the fields, so both must agree on
 * the bundle keys. The address goes through BluetoothAddressUtils.formatAddress on both paths that
 * set it, while the other setters store their values unchanged. The no-argument constructor leaves
 * the fields empty until the setters fill them.
 */
package com.heytap.opluscarlink.commonlayer.database.bean.carlink;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.oplus.carlink.domain.utils.BluetoothAddressUtils;

import carkey.BluetoothKey;

@Keep
public class WelvoFenDbBean {
    // Attributes of db table
    private String mUUID;
    /**
     * Held in the form returned by BluetoothAddressUtils.formatAddress, because setAddress and the
     * key constructor both pass the raw value through it; getWelvoFen writes it back as stored.
     */
    private String mAddress;
    private String mPlateNum;
    private String mCarId;
    private String mCarName;
    private String mPackageName;
    private int mUnlockMode;
    private String mImageUrl;
    private String mCarModel;
    private long mBindKeyTime;
    private String mCarColor;
    private String mCompanyId;
    private int mOpenCardStatus;
    private String mMaskingVin;
    /**
     * Read with a default of 0 when the key's bundle has no "rssi" entry.
     */
    private int mRssi;
    private String mSsoid;
    /**
     * Boxed, so it can hold null, unlike mState; getWelvoFen can only write it once it is
     * non-null.
     */
    private Boolean mAddToWallet;
    private Boolean mFromCarControl;
    /**
     * Primitive, so it is never null and can always be written to the bundle.
     */
    private boolean mState;

    /**
     * Leaves every field at its Java default: null strings and Booleans, zero numbers and a false
     * state.
     */
    public WelvoFenDbBean() {
    }

    public Boolean getAddToWallet() {
        return mAddToWallet;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getBindKeyTime() {
        return mBindKeyTime;
    }

    /**
     * Builds a new key whose bundle holds every column except mUUID, so a key made here and read
     * back through the WelvoFen constructor comes back with a null UUID. The keys written here
     * must match the ones that constructor reads.
     */
    public BluetoothKey getWelvoFen() {
        Bundle bundle = new Bundle();
        bundle.putString("bluetooth_mac", mAddress);
        bundle.putString("car_id", mCarId);
        bundle.putString("car_name", mCarName);
        bundle.putString("package_name", mPackageName);
        bundle.putString("plate_num", mPlateNum);
        bundle.putInt("unlock_mode", mUnlockMode);
        bundle.putString("car_model", mCarModel);
        bundle.putString("image_url", mImageUrl);
        bundle.putLong("bind_key_time", mBindKeyTime);
        bundle.putString("car_color", mCarColor);
        bundle.putString("company_id", mCompanyId);
        bundle.putInt("open_card_status", mOpenCardStatus);
        bundle.putString("masking_vin", mMaskingVin);
        bundle.putInt("rssi", mRssi);
        bundle.putString("ssoid", mSsoid);
        // putBoolean takes a primitive, so a null mAddToWallet here, or a null mFromCarControl on
        // the next line, is unboxed and throws NullPointerException; set both before calling this.
        bundle.putBoolean("add_to_wallet", mAddToWallet);
        bundle.putBoolean("from_car_control", mFromCarControl);
        bundle.putBoolean("state", mState);
        BluetoothKey welvoFen = new BluetoothKey();
        welvoFen.bundle = bundle;
        return welvoFen;
    }

    public String getCarColor() {
        return mCarColor;
    }

    public String getCarId() {
        return mCarId;
    }

    public String getCarModel() {
        return mCarModel;
    }

    public String getCarName() {
        return mCarName;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public Boolean getFromCarControl() {
        return mFromCarControl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getMaskingVin() {
        return mMaskingVin;
    }

    public int getOpenCardStatus() {
        return mOpenCardStatus;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPlateNum() {
        return mPlateNum;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getSsoid() {
        return mSsoid;
    }

    public boolean getState() {
        return mState;
    }

    public String getUUID() {
        return mUUID;
    }

    public int getUnlockMode() {
        return mUnlockMode;
    }

    public void setAddToWallet(Boolean addToWallet) {
        mAddToWallet = addToWallet;
    }

    /**
     * Formats the address on the way in, so getAddress returns the formatted value rather than the
     * argument as passed.
     */
    public void setAddress(final String address) {
        mAddress = BluetoothAddressUtils.formatAddress(address);
    }

    public void setBindKeyTime(long bindKeyTime) {
        mBindKeyTime = bindKeyTime;
    }

    public void setCarColor(String carColor) {
        mCarColor = carColor;
    }

    public void setCarId(String carId) {
        mCarId = carId;
    }

    public void setCarModel(String carModel) {
        mCarModel = carModel;
    }

    public void setCarName(String carName) {
        mCarName = carName;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    public void setFromCarControl(Boolean fromCarControl) {
        mFromCarControl = fromCarControl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setMaskingVin(String maskingVin) {
        mMaskingVin = maskingVin;
    }

    public void setOpenCardStatus(int openCardStatus) {
        mOpenCardStatus = openCardStatus;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setPlateNum(String plateNum) {
        mPlateNum = plateNum;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public void setSsoid(String ssoid) {
        mSsoid = ssoid;
    }

    public void setState(boolean state) {
        mState = state;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public void setUnlockMode(int unlockMode) {
        mUnlockMode = unlockMode;
    }

    /**
     * Fields are read partly through WelvoFen getters and partly straight from its bundle;
     * mUUID is left null because the key carries none.
     */
    public WelvoFenDbBean(BluetoothKey welvoFen) {
        // Formatting here matches setAddress, so a bean holds the address in the same form whether
        // it was filled by setters or from a key.
        mAddress = BluetoothAddressUtils
                .formatAddress(welvoFen.bundle.getString("bluetooth_mac"));
        mPlateNum = welvoFen.bundle.getString("plate_num");
        mCarId = welvoFen.getCarId();
        mCarName = welvoFen.getCarName();
        mPackageName = welvoFen.getPackageName();
        // Bundle.getInt and getLong return 0 for an absent key, so a missing unlock mode or bind
        // time reads as 0, and a missing string such as "image_url" reads as null.
        mUnlockMode = welvoFen.bundle.getInt("unlock_mode");
        mImageUrl = welvoFen.bundle.getString("image_url");
        mCarModel = welvoFen.bundle.getString("car_model");
        mBindKeyTime = welvoFen.bundle.getLong("bind_key_time");
        mCarColor = welvoFen.bundle.getString("car_color");
        mCompanyId = welvoFen.getCompanyId();
        mOpenCardStatus = welvoFen.getOpenCardStatus();
        mMaskingVin = welvoFen.bundle.getString("masking_vin");
        mRssi = welvoFen.bundle.getInt("rssi", 0);
        mSsoid = welvoFen.getSsoid();
        mAddToWallet = welvoFen.getAddToWallet();
        mFromCarControl = welvoFen.getFromCarControl();
        // Unlike the other bundle reads, an absent "state" defaults to true, so a key written
        // without it yields a bean in state true, while a bean from the no-argument constructor
        // starts false.
        mState = welvoFen.bundle.getBoolean("state", true);
    }
}
