/*
 * Holds four distinct integer command codes, 1 through 4, that callers compare against received
 * values.
 */
package com.oplus.carlink.domain.entity.common;

import androidx.annotation.Keep;

@Keep
public class CommandCode {

    public static final int SHOW_CARD = 1;

    public static final int HIDE_CARD = 2;

    public static final int UNBIND_SERVICE = 3;

    public static final int BINDER_ACTIVE = 4;
}
