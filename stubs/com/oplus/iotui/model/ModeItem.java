// Stand-in for the IoT UI library's mode item (com.oplus.iotui.model.ModeItem): the data of one control
// button in a grid: id, name, icon (drawable or URI), colour, style, state data and its selected,
// enabled and loading states.
package com.oplus.iotui.model;

import android.graphics.drawable.Drawable;

public class ModeItem {
    public String id;
    public String name;
    public Drawable icon;
    public String iconUri;
    public Integer color;
    public int style;
    public String stateData;
    public boolean selected;
    public boolean enabled = true;
    public boolean loading;
    public boolean needLoading;
    public boolean singlePress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getStateData() {
        return stateData;
    }

    public void setStateData(String stateData) {
        this.stateData = stateData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
    }

    public void setSinglePress(boolean singlePress) {
        this.singlePress = singlePress;
    }
}
