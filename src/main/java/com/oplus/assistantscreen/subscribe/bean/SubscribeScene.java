/*
 * Lists subscription targets as bit flags: 1 and 2 are single targets and 3 is their union.
 */
package com.oplus.assistantscreen.subscribe.bean;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum SubscribeScene {
    ASSISTANT_SCREEN(1),
    LAUNCHER(2),
    ASSISTANT_SCREEN_AND_LAUNCHER(3);

    public static final Companion Companion = new Companion();

    // Mask of the bits a valid scene flag value may use
    private static final int VALID_FLAGS = 7;

    /**
     * Built once from values(), so getEntries returns the same list on each call.
     */
    private static final EnumEntries<SubscribeScene> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int value;

    SubscribeScene(int value) {
        this.value = value;
    }

    public static EnumEntries<SubscribeScene> getEntries() {
        return $ENTRIES;
    }

    /**
     * Accepts a non-zero int that uses only bits inside VALID_FLAGS. For example, 3 gives 3|7 = 7
     * and passes, 8 gives 15 and fails, and 0 fails the first test.
     */
    public static final boolean isValid(int flags) {
        return flags != 0 && ((flags | VALID_FLAGS) == VALID_FLAGS);
    }

    public static final class Companion {
    }

    public final int getValue() {
        return this.value;
    }

}
