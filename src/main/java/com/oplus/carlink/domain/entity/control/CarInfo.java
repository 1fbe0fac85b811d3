package com.oplus.carlink.domain.entity.control;

import app.CarStatusUtils;

import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

import com.oplus.carlink.domain.entity.export.CalnoMexStatus;
import com.oplus.carlink.domain.utils.FileNameHelper;
import com.oplus.carlink.domain.utils.LogUtils2;
import com.oplus.carlink.domain.utils.Masker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;


import com.google.gson.annotations.SerializedName;

@Keep
public final class CarInfo {
    /**
     * Authority passed to FileProvider.getUriForFile in createTempFile. It must match the
     * authority under which the app's FileProvider is declared, and that provider must share the
     * cache directory.
     */
    private static final String CARLINK_FILE_PROVIDER = "com.heytap.opluscarlink.fileprovider";
    /**
     * Bit flags tested by isFeatureSupport. 1 and 2 occupy separate bits, so a single feature
     * value of 3 carries both.
     */
    public static final int FEATURE_SUPPORT_BRENNO_CONTROL = 1;
    public static final int FEATURE_SUPPORT_MULTIPLE_CONTROL = 2;

    public static final String FILE_PROVIDER_PREFIX = "content://com.heytap.opluscarlink";
    /**
     * Marks an image string whose remainder is Base64 data rather than a link. getImage uses it to
     * choose the decode path, and createTempFile skips its 7 characters before decoding.
     */
    public static final String IMAGE_FILE_PREFIX = "file://";
    /**
     * Above this length, toString prints a placeholder instead of the image string.
     */
    private static final int IMAGE_MAX_LENGTH = 100;
    private static final String TAG = "CarInfo";
    /**
     * carId and companyId form the whole identity used by equals and hashCode. Changing either one
     * while the object is a HashMap key or HashSet element makes that entry unreachable.
     */
    private String carId;
    private String name;
    private String controlType;
    private String typeName;
    private String associatedCarId;
    /**
     * 车辆图片
     */
    private String image;
    /**
     * 车辆图片file文件连接，这个字段是内部使用，接口获取的时候没有，本地生成的
     */
    private String imageFileUri;
    private String typeCode;
    private String license;
    private String vin;
    private String engineNumber;
    private String tankCapacity;
    private String bluetoothName;
    private String powerType;
    private String companyId;
    /**
     * Bitmask of FEATURE_* flags. It starts at 0, meaning no flag is set.
     */
    private int feature;
    private boolean isCurrentCar;
    private boolean isSupport;
    /**
     * Can be null. isSupportSendAddress treats null the same as an empty list.
     */
    private List<Instruction> instructionList;
    private int vehicleControlType;

    //车辆安全状态信息，不一定都有
    private CalnoMexStatus calnoMexStatus;

    /**
     * Gson reads and writes this field under the JSON key torderenSkillInfoList instead of the
     * field name with its m prefix.
     */
    @SerializedName("torderenSkillInfoList")
    private List<TORDERENSkillConfig> mTorderenSkillInfoList;
    private List<BluetoothSkillInfo> bluetoothSkillInfoList;

    private String openId;
    private String ssoid = null;
    private String extension;
    private List<Code2Message> code2MessageList;
    public SparseArray<String> code2MessageArray;

    /**
     * Holder for one status string, exposed both as a public field and through accessors. The
     * no-argument constructor leaves status null.
     */
    @Keep
    public static class Extension {
        public Extension(String status) {
            this.status = status;
        }

        public Extension() {
        }

        public String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    //RKE 数字钥匙 正在激活
    public static final String STATUS_RKE_DIGITAL_KEY_ACTIVATING = "STATUS_ACTIVE";
    public static final String STATUS_INACTIVE_TRACKED = "STATUS_INACTIVE_TRACKED";


    /**
     * Sets only openId, carId and name. Every other field stays null, false or 0 until a setter
     * runs, so feature starts with no flags set and all lists start null.
     */
    public CarInfo(String openId, String carId, String name) {
        this.openId = openId;
        this.carId = carId;
        this.name = name;
    }

    /**
     * Public entry to the same case-insensitive send-address test that isSupportSendAddress
     * applies to each list entry.
     */
    public static boolean matchesSendAddress(Instruction instruction) {
        return isSendAddressInstruction(instruction);
    }

    /**
     * Precondition: image starts with IMAGE_FILE_PREFIX, and CarStatusUtils.applicationContext has
     * been set. If a cache file with the derived name already exists, it is reused without
     * decoding anything. Otherwise the Base64 payload is decoded and written to the file. The
     * result is a content URI string, or null when writing fails.
     */
    public static String createTempFile(String image) {
        String fileName = FileNameHelper.getFileName(image);
        // The name combines FileNameHelper's result with an icon_ prefix and a .png suffix. Two
        // images that yield the same helper name therefore share one cache file.
        File tempFile = new File(CarStatusUtils.applicationContext.getCacheDir(), "icon_" + fileName + ".png");
        LogUtils2.logDebugLong(TAG, "createTempFile fileName=" + fileName + ", exists =" + tempFile.exists());
        if (!tempFile.exists()) {
            // Flag 0 is Base64.DEFAULT. Only IOException is caught below, so when decode throws
            // IllegalArgumentException on malformed input, that exception leaves this method and
            // no file is written.
            byte[] data = Base64.decode(image.substring(IMAGE_FILE_PREFIX.length()), 0);
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                fileOutputStream.write(data);
            } catch (IOException e) {
                // Deletes the partly written file so a later exists() check does not reuse it.
                // Returning null leaves getImage's cache empty, so the next getImage call tries
                // again.
                tempFile.delete();
                return null;
            }
        }

        // Turns the cache file into a content URI through the authority above, so other components
        // can read it via the provider instead of by file path.
        return FileProvider.getUriForFile(CarStatusUtils.applicationContext, CARLINK_FILE_PROVIDER, tempFile).toString();
    }

    /**
     * The constant's name is on the left, so an Instruction with a null instruction string gives
     * false, while a null Instruction throws NullPointerException. Case is ignored in the
     * comparison.
     */
    private static boolean isSendAddressInstruction(Instruction instruction) {
        return InstructionType.SEND_ADDRESS.getInstructionName().equalsIgnoreCase(instruction.getInstruction());
    }

    /**
     * Only carId and companyId are compared. A refreshed CarInfo with new name, image or
     * instructions still equals the old one, and two cars with the same carId under different
     * companyIds are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CarInfo.class != o.getClass()) return false;
        CarInfo carInfo = (CarInfo) o;
        // Either object's carId and companyId may be null; two nulls count as equal, as in hashCode.
        return Objects.equals(carId, carInfo.carId) && Objects.equals(companyId, carInfo.companyId);
    }

    public String getAssociatedCarId() {
        return associatedCarId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public List<BluetoothSkillInfo> getBluetoothSkillInfoList() {
        return bluetoothSkillInfoList;
    }

    public CalnoMexStatus getCalnoMexStatus() {
        return calnoMexStatus;
    }

    public String getCarId() {
        return carId;
    }

    public List<Code2Message> getCode2MessageList() {
        return code2MessageList;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getControlType() {
        return controlType;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public String getExtension() {
        return extension;
    }

    public int getFeature() {
        return feature;
    }

    public List<TORDERENSkillConfig> getTorderenSkillInfoList() {
        return mTorderenSkillInfoList;
    }

    /**
     * Plain image strings are returned unchanged. An inline image is decoded on the first call,
     * and its URI is then served from imageFileUri on later calls.
     */
    public String getImage() {
        String image = this.image;
        if (image != null && image.startsWith(IMAGE_FILE_PREFIX)) {
            // A failed decode leaves this null, so each later call retries createTempFile until it
            // succeeds.
            if (imageFileUri == null) {
                imageFileUri = createTempFile(this.image);
            }
            return imageFileUri;
        }
        return image;
    }

    public String getImageFileUri() {
        return imageFileUri;
    }

    public List<Instruction> getInstructionList() {
        return instructionList;
    }

    public String getLicense() {
        return license;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOriginImage() {
        return image;
    }

    public String getPowerType() {
        return powerType;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getTankCapacity() {
        return tankCapacity;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getVehicleControlType() {
        return vehicleControlType;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Hashes the same two fields that equals compares, so equal cars always produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(carId, companyId);
    }

    /**
     * The constant's type sits on the left of equals, so a null controlType is never dereferenced.
     * The same pattern is used in isCloudType, isTORDERENType and isRke.
     */
    public boolean isAppType() {
        return ControlType.APP.getType().equals(controlType);
    }

    public boolean isCloudType() {
        return ControlType.CLOUD.getType().equals(controlType);
    }

    public boolean isCurrentCar() {
        return isCurrentCar;
    }

    /**
     * True when any bit of feat is set in feature. With feature 3, both flags 1 and 2 pass. With
     * feature 2, isFeatureSupport(1) computes 2 & 1 = 0 and returns false. Passing 0 always
     * returns false.
     */
    public boolean isFeatureSupport(int feat) {
        return (feature & feat) != 0;
    }

    public boolean isTORDERENType() {
        return ControlType.TORDEREN.getType().equals(controlType);
    }

    public boolean isRke() {
        return ControlType.RKE.getType().equals(controlType);
    }

    public boolean isSupport() {
        return isSupport;
    }

    public boolean isSupportSendAddress() {
        // Reads the field once, so the null check and the stream both use the same list even if
        // setInstructionList runs meanwhile.
        Collection<Instruction> instructionList = this.instructionList;
        if (instructionList == null) return false;
        // False on an empty list. A null element makes the test throw NullPointerException.
        return instructionList.stream().anyMatch(CarInfo::isSendAddressInstruction);
    }

    public void setAssociatedCarId(String associatedCarId) {
        this.associatedCarId = associatedCarId;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setBluetoothSkillInfoList(List<BluetoothSkillInfo> bluetoothSkillInfoList) {
        this.bluetoothSkillInfoList = bluetoothSkillInfoList;
    }

    public void setCalnoMexStatus(CalnoMexStatus calnoMexStatus) {
        this.calnoMexStatus = calnoMexStatus;
    }

    /**
     * carId is half of the equals/hashCode identity. See the note on the field.
     */
    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCode2MessageList(List<Code2Message> code2MessageList) {
        this.code2MessageList = code2MessageList;
    }

    /**
     * companyId is the other half of the equals/hashCode identity.
     */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setCurrentCar(boolean currentCar) {
        isCurrentCar = currentCar;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public void setTorderenSkillInfoList(List<TORDERENSkillConfig> mTorderenSkillInfoList) {
        this.mTorderenSkillInfoList = mTorderenSkillInfoList;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Overrides the cached URI that getImage returns for inline images. Setting null makes the
     * next getImage call decode again.
     */
    public void setImageFileUri(String imageFileUri) {
        this.imageFileUri = imageFileUri;
    }

    public void setInstructionList(List<Instruction> instructionList) {
        this.instructionList = instructionList;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public void setTankCapacity(String tankCapacity) {
        this.tankCapacity = tankCapacity;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setVehicleControlType(int vehicleControlType) {
        this.vehicleControlType = vehicleControlType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * With IMAGE_MAX_LENGTH at 100, an image of 101 characters is printed as the placeholder,
     * while one of exactly 100 characters is printed in full.
     */
    @Override
    public String toString() {
        // carId is masked in both branches. This branch hides a long image and also leaves out
        // calnoMexStatus, which the short-image branch prints.
        if (image != null && image.length() > IMAGE_MAX_LENGTH) {
            return "CarInfo{"
                    + "carId='" + Masker.mask(carId) + '\''
                    + ", name='" + name + '\''
                    + ", controlType='" + controlType + '\''
                    + ", typeName='" + typeName + '\''
                    + ", associatedCarId='" + associatedCarId + '\''
                    + ", image='" + "二进制文件" + '\''
                    + ", typeCode='" + typeCode + '\''
                    + ", license='" + license + '\''
                    + ", vin='" + vin + '\''
                    + ", engineNumber='" + engineNumber + '\''
                    + ", tankCapacity='" + tankCapacity + '\''
                    + ", bluetoothName='" + bluetoothName + '\''
                    + ", powerType='" + powerType + '\''
                    + ", companyId='" + companyId + '\''
                    + ", feature='" + feature + '\''
                    + ", isCurrentCar='" + isCurrentCar + '\''
                    + ", isSupport='" + isSupport + '\''
                    + ", instructionList='" + instructionList + '\''
                    + ", vehicleControlType='" + vehicleControlType + '\''
                    + ", extension='" + extension + '\''
                    + ", mTORDERENSkillInfoList = '" + mTorderenSkillInfoList + '\''
                    + ", bluetoothSkillInfoList='" + bluetoothSkillInfoList + '\''
                    + '}';
        }
        return "CarInfo{" +
                "carId='" + Masker.mask(carId) + '\'' +
                ", name='" + name + '\'' +
                ", controlType='" + controlType + '\'' +
                ", typeName='" + typeName + '\'' +
                ", associatedCarId='" + associatedCarId + '\'' +
                ", image='" + image + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", license='" + license + '\'' +
                ", vin='" + vin + '\'' +
                ", engineNumber='" + engineNumber + '\'' +
                ", tankCapacity='" + tankCapacity + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", powerType='" + powerType + '\'' +
                ", companyId='" + companyId + '\'' +
                ", feature='" + feature + '\'' +
                ", isCurrentCar='" + isCurrentCar + '\'' +
                ", isSupport='" + isSupport + '\'' +
                ", instructionList='" + instructionList + '\'' +
                ", vehicleControlType='" + vehicleControlType + '\'' +
                ", extension='" + extension + '\'' +
                ", mTORDERENSkillInfoList = '" + mTorderenSkillInfoList + '\'' +
                ", bluetoothSkillInfoList='" + bluetoothSkillInfoList + '\'' +
                ", calnoMexStatus='" + calnoMexStatus + '\'' +
                '}';
    }

    /**
     * Pairs an int code with a message text. Both fields are mutable, and nothing validates them.
     */
    @Keep
    public static class Code2Message {
        private int code;
        private String message;

        public Code2Message(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Code2Message{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * One instruction entry of a car. Its instruction string is what the send-address check
     * compares, ignoring case.
     */
    @Keep
    public static class Instruction {
        private String name;
        private String style;
        private String instruction;
        private String customizedName;
        private Range range;
        private IconUrls iconUrls;
        private String link;

        /**
         * No constructor sets quickFlag, so it stays false until setQuickFlag is called.
         */
        private boolean quickFlag = false;
        // 记录开启的结果
        private String openResultName;
        // 记录关闭的结果
        private String closeResultName;

        /**
         * Leaves customizedName, iconUrls, link and both result names null.
         */
        public Instruction(String name, String style, String instruction, Range range) {
            this.name = name;
            this.style = style;
            this.instruction = instruction;
            this.range = range;
        }

        public String getCloseResultName() {
            return closeResultName;
        }

        public String getCustomizedName() {
            return customizedName;
        }

        public IconUrls getIconUrls() {
            return iconUrls;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getOpenResultName() {
            return openResultName;
        }

        public Range getRange() {
            return range;
        }

        public String getStyle() {
            return style;
        }

        public boolean isQuickFlag() {
            return quickFlag;
        }

        public void setCloseResultName(String closeResultName) {
            this.closeResultName = closeResultName;
        }

        public void setCustomizedName(String customizedName) {
            this.customizedName = customizedName;
        }

        public void setIconUrls(IconUrls iconUrls) {
            this.iconUrls = iconUrls;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOpenResultName(String openResultName) {
            this.openResultName = openResultName;
        }

        public void setQuickFlag(boolean quickFlag) {
            this.quickFlag = quickFlag;
        }

        public void setRange(Range range) {
            this.range = range;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        @Override
        public String toString() {
            return "Instruction{" +
                    "name='" + name + '\'' +
                    ", style='" + style + '\'' +
                    ", instruction='" + instruction + '\'' +
                    ", range=" + range +
                    ", quickFlag=" + quickFlag +
                    ", openResultName=" + openResultName +
                    ", closeResultName=" + closeResultName +
                    ", link = " + link +
                    ", customizedName = " + customizedName +
                    '}';
        }
    }

    /**
     * from, to and step are stored as given. Nothing checks from <= to or step > 0, so code that
     * steps through a Range must handle values such as Range(10, 0, 0) itself.
     */
    @Keep
    public static class Range {
        private int from;
        private int to;
        private int step;

        public Range(int from, int to, int step) {
            this.from = from;
            this.to = to;
            this.step = step;
        }

        public int getFrom() {
            return from;
        }

        public int getStep() {
            return step;
        }

        public int getTo() {
            return to;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setTo(int to) {
            this.to = to;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "from=" + from +
                    ", to=" + to +
                    ", step=" + step +
                    '}';
        }
    }

    /**
     * Six icon URLs covering an open and a closed state for each of three variants: black, white
     * and secondary screen. Any of them may be null.
     */
    @Keep
    public static class IconUrls {
        private String blackOpenIconUrl;
        private String blackCloseIconUrl;
        private String whiteOpenIconUrl;
        private String whiteCloseIconUrl;
        private String secondaryScreenOpenIconUrl;
        private String secondaryScreenCloseIconUrl;

        /**
         * Arguments are positional in the order black open, black close, white open, white close,
         * secondary open, secondary close. All six are Strings, so swapping two of them still
         * compiles.
         */
        public IconUrls(String blackOpenIconUrl, String blackCloseIconUrl, String whiteOpenIconUrl, String whiteCloseIconUrl, String secondaryScreenOpenIconUrl, String secondaryScreenCloseIconUrl) {
            this.blackOpenIconUrl = blackOpenIconUrl;
            this.blackCloseIconUrl = blackCloseIconUrl;
            this.whiteOpenIconUrl = whiteOpenIconUrl;
            this.whiteCloseIconUrl = whiteCloseIconUrl;
            this.secondaryScreenOpenIconUrl = secondaryScreenOpenIconUrl;
            this.secondaryScreenCloseIconUrl = secondaryScreenCloseIconUrl;
        }

        public String getBlackCloseIconUrl() {
            return blackCloseIconUrl;
        }

        public String getBlackOpenIconUrl() {
            return blackOpenIconUrl;
        }

        public String getSecondaryScreenCloseIconUrl() {
            return secondaryScreenCloseIconUrl;
        }

        public String getSecondaryScreenOpenIconUrl() {
            return secondaryScreenOpenIconUrl;
        }

        public String getWhiteCloseIconUrl() {
            return whiteCloseIconUrl;
        }

        public String getWhiteOpenIconUrl() {
            return whiteOpenIconUrl;
        }

        public void setBlackCloseIconUrl(String blackCloseIconUrl) {
            this.blackCloseIconUrl = blackCloseIconUrl;
        }

        public void setBlackOpenIconUrl(String blackOpenIconUrl) {
            this.blackOpenIconUrl = blackOpenIconUrl;
        }

        public void setSecondaryScreenCloseIconUrl(String secondaryScreenCloseIconUrl) {
            this.secondaryScreenCloseIconUrl = secondaryScreenCloseIconUrl;
        }

        public void setSecondaryScreenOpenIconUrl(String secondaryScreenOpenIconUrl) {
            this.secondaryScreenOpenIconUrl = secondaryScreenOpenIconUrl;
        }

        public void setWhiteCloseIconUrl(String whiteCloseIconUrl) {
            this.whiteCloseIconUrl = whiteCloseIconUrl;
        }

        public void setWhiteOpenIconUrl(String whiteOpenIconUrl) {
            this.whiteOpenIconUrl = whiteOpenIconUrl;
        }

        @Override
        public String toString() {
            return "IconUrls{" +
                    "blackOpenIconUrl=" + blackOpenIconUrl +
                    ", blackCloseIconUrl=" + blackCloseIconUrl +
                    ", whiteOpenIconUrl=" + whiteOpenIconUrl +
                    ", whiteCloseIconUrl=" + whiteCloseIconUrl +
                    ", secondaryScreenOpenIconUrl=" + secondaryScreenOpenIconUrl +
                    ", secondaryScreenCloseIconUrl=" + secondaryScreenCloseIconUrl +
                    '}';
        }
    }
}
