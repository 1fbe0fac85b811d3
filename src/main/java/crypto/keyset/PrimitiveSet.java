/*
 * Stores Entry objects in a concurrent map keyed by Prefix and returns the list kept for a given
 * prefix. Prefix wraps a byte array so that lookups compare contents instead of array identity.
 * Both Prefix and Entry copy the arrays they receive. A lookup builds a fresh Prefix from the
 * caller's bytes, and this finds the stored list because equals and hashCode use Arrays.equals and
 * Arrays.hashCode.
 */
package crypto.keyset;

import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;

import androidx.core.util.CommonUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds primitives grouped by their key prefix.
 *
 * @param P The primitive type
 */
public final class PrimitiveSet<P>
{
    public final ConcurrentHashMap entriesByPrefix;
    public Entry<P> primary;
    public final Class<P> primitiveClass;

    /** Represents the entries within the primitive set. */
    public static final class Entry<P>
    {
        public final P primitive;
        public final byte[] identifier;
        public final KeyStatusType keyStatus;
        public final OutputPrefixType outputPrefix;

        public Entry(Object primitive, byte[] identifier, KeyStatusType keyStatus, OutputPrefixType outputPrefix)
        {
            this.primitive = (P) primitive;
            // The identifier is copied here and again in getIdentifier, so neither the caller's
            // array nor a returned array can change the stored one.
            this.identifier = java.util.Arrays.copyOf(identifier, identifier.length);
            this.keyStatus = keyStatus;
            this.outputPrefix = outputPrefix;
        }

        public final byte[] getIdentifier()
        {
            if (identifier == null)
            {
                return null;
            }
            return Arrays.copyOf(identifier, identifier.length);
        }
    }

    public PrimitiveSet(Class<P> primitiveClass)
    {
        this.entriesByPrefix = new ConcurrentHashMap<>();
        this.primitiveClass = primitiveClass;
    }

    public final List<Entry<P>> getEntriesForPrefix(byte[] bs)
    {
        // An unknown prefix gives the immutable empty list, while a known one returns the stored
        // list itself.
        List entries = (List) this.entriesByPrefix.get(new Prefix(bs));
        return entries == null ? Collections.emptyList() : entries;
    }

    /**
     * A simple wrapper around a byte[] that allows to be used as a key in HashMap.
     */
    public static final class Prefix implements Comparable
    {
        public final byte[] bytes;

        public Prefix(byte[] prefix)
        {
            this.bytes = Arrays.copyOf(prefix, prefix.length);
        }

        @Override
        public final int compareTo(Object object)
        {
            Prefix prefix = (Prefix)object;
            // Shorter prefixes sort first. For equal lengths, the first differing byte decides
            // using signed values, so {0x01} sorts after {(byte) 0xFF} because 1 - (-1) = 2.
            if (this.bytes.length != prefix.bytes.length)
            {
                return this.bytes.length - prefix.bytes.length;
            }
            for (int i = 0; i < this.bytes.length; ++i)
            {
                if (this.bytes[i] == prefix.bytes[i])
                {
                    continue;
                }
                return this.bytes[i] - prefix.bytes[i];
            }
            return 0;
        }

        public final boolean equals(Object object)
        {
            if (!(object instanceof Prefix))
            {
                return false;
            }
            Prefix prefix = (Prefix)object;
            return Arrays.equals(this.bytes, prefix.bytes);
        }

        public final int hashCode()
        {
            return Arrays.hashCode(this.bytes);
        }

        public final String toString()
        {
            return CommonUtils.INSTANCE.bytesToHex(this.bytes);
        }
    }
}
