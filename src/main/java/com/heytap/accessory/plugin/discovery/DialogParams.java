/*
 * Carries a package name, a title, a continue-button text, notification title and content, an int
 * button state and a list of DrawableDes entries across a Parcel. writeToParcel and the Parcel
 * constructor must keep one field order: package name, title, entry count followed by each entry,
 * continue button, notification title, notification content, button state. Changing only one side
 * misaligns every later read. DrawableDes is parceled the same way with its description, drawable
 * id and asset path.
 */
package com.heytap.accessory.plugin.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DialogParams implements Parcelable {

    /**
     * Android unparcels this type through this public static CREATOR; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<DialogParams> CREATOR = new Creator<DialogParams>() {
        @Override
        public DialogParams createFromParcel(Parcel in) {
            return new DialogParams(in);
        }

        @Override
        public DialogParams[] newArray(int size) {
            return new DialogParams[size];
        }
    };
    private String mContinueButton;
    private List<DrawableDes> mDrawableList;
    /**
     * A fresh instance starts with button state 0 and empty notification strings, while the other
     * strings and the entry list stay null until set; unparceling replaces these with whatever was
     * written, so a null written for a notification string comes back as null.
     */
    private int mButtonState = 0;
    private String mNotificationContent = "";
    private String mNotificationTile = "";
    private String mPackageName;
    private String mTitle;

    /**
     * One entry made of a description, an int drawable id and an asset path, parceled in that
     * order.
     */
    public static class DrawableDes implements Parcelable {
        public static final Creator<DrawableDes> CREATOR = new Creator<DrawableDes>() {
            @Override
            public DrawableDes createFromParcel(Parcel in) {
                return new DrawableDes(in);
            }

            @Override
            public DrawableDes[] newArray(int size) {
                return new DrawableDes[size];
            }
        };
        private String assetPath;
        private String description;
        private int drawableId;

        public DrawableDes() {
        }

        public DrawableDes(String description, int drawableId, String assetPath) {
            this.description = description;
            this.drawableId = drawableId;
            this.assetPath = assetPath;
        }

        /**
         * Must read in the same order writeToParcel writes: description, drawableId, assetPath.
         */
        public DrawableDes(Parcel in) {
            this.description = in.readString();
            this.drawableId = in.readInt();
            this.assetPath = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 means no special contents such as file descriptors are flattened.
            return 0;
        }

        public String getAssetPath() {
            return this.assetPath;
        }

        public String getDescription() {
            return this.description;
        }

        public int getDrawableId() {
            return this.drawableId;
        }

        public void setAssetPath(String assetPath) {
            this.assetPath = assetPath;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.description);
            dest.writeInt(this.drawableId);
            dest.writeString(this.assetPath);
        }
    }

    public DialogParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getButtonState() {
        return this.mButtonState;
    }

    public String getContinueButton() {
        return this.mContinueButton;
    }

    /**
     * Returns the internal list itself, so changes made through it change this object; it is null
     * on a no-argument instance before any addDrawableDes call.
     */
    public List<DrawableDes> getDrawableDes() {
        return this.mDrawableList;
    }

    public String getNotificationContent() {
        return this.mNotificationContent;
    }

    public String getNotificationTile() {
        return this.mNotificationTile;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setButtonState(int buttonState) {
        this.mButtonState = buttonState;
    }

    public void setContinueButton(String continueButton) {
        this.mContinueButton = continueButton;
    }

    public void setNotificationContent(String notificationContent) {
        this.mNotificationContent = notificationContent;
    }

    public void setNotificationTile(String notificationTile) {
        this.mNotificationTile = notificationTile;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPackageName);
        dest.writeString(this.mTitle);
        // A null list is written as count 0, so the reading constructor produces an empty list,
        // not null.
        if (this.mDrawableList == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.mDrawableList.size());
            for (DrawableDes drawableDes : this.mDrawableList) {
                // writeParcelable records the class name before the fields, which matches the
                // reader's readParcelable call with DrawableDes's class loader.
                dest.writeParcelable(drawableDes, 0);
            }
        }
        dest.writeString(this.mContinueButton);
        dest.writeString(this.mNotificationTile);
        dest.writeString(this.mNotificationContent);
        dest.writeInt(this.mButtonState);
    }

    public DialogParams(Parcel in) {
        this.mPackageName = in.readString();
        this.mTitle = in.readString();
        // The count decides how many readParcelable calls follow; a count of 2 means two entries
        // are read before the continue-button string.
        int listSize = in.readInt();
        this.mDrawableList = new ArrayList();
        for (int i = 0; i < listSize; i++) {
            this.mDrawableList.add((DrawableDes) in.readParcelable(DrawableDes.class.getClassLoader()));
        }
        this.mContinueButton = in.readString();
        this.mNotificationTile = in.readString();
        this.mNotificationContent = in.readString();
        this.mButtonState = in.readInt();
    }

    /**
     * Creates the list on first use; entries are appended as given, with no check for null or
     * duplicates.
     */
    public void addDrawableDes(DrawableDes de) {
        if (this.mDrawableList == null) {
            this.mDrawableList = new ArrayList();
        }
        this.mDrawableList.add(de);
    }
}
