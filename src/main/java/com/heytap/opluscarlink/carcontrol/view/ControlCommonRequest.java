package com.heytap.opluscarlink.carcontrol.view;

/**
 * A request that a card hands to the router: its type and the card's info (the link it opens).
 */
public class ControlCommonRequest {
    private final int type;
    private final String info;

    public ControlCommonRequest(int type, String info) {
        this.type = type;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getCardInfo() {
        return info;
    }
}
