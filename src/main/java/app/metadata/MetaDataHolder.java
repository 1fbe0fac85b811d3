/*
 * Abstract holder exposing a metadata bundle, name and source, with a check that the source
 * exists.
 */
package app.metadata;

import android.os.Bundle;

public abstract class MetaDataHolder {

    private static final String META_SOURCE_NPE = "Should not return null in getMetaData()";

    public abstract Bundle getMetaBundle();

    public abstract MetaDataSource getMetaSource();

    public abstract String getMetaName();


    /**
     * Throws NullPointerException with a fixed message when getMetaSource returns null; otherwise
     * it has no effect.
     */
    public final void requireMetaData() {
        if (getMetaSource() == null)
            throw new NullPointerException(META_SOURCE_NPE);
    }

    public static final class MetaDataSource {
    }

}
