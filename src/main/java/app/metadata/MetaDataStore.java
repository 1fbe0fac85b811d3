/*
 * Abstract metadata record with enabled and required flags, key, tag, a public name and a reader,
 * plus a check that the reader exists.
 */
package app.metadata;

public abstract class MetaDataStore {

    public String metaName;
    private static final String META_SOURCE_NPE = "Should not return null in getMetaData()";

    public abstract boolean isMetaEnabled();

    public abstract boolean isMetaRequired();

    public abstract String getMetaKey();

    public abstract String getMetaTag();

    public abstract MetaDataReader getMetaSource();

    /**
     * Calls getMetaSource once and throws NullPointerException with a fixed message if it returns
     * null.
     */
    public final void requireMetaData() {
        if (getMetaSource() == null) {
            throw new NullPointerException(META_SOURCE_NPE);
        }
    }

    public static final class MetaDataReader {
    }

}
