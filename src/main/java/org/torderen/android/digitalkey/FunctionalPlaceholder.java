package org.torderen.android.digitalkey;

@FunctionalInterface
public interface FunctionalPlaceholder {
}
