/*
 * Keeps a list of strings whose elements sit in the backing ArrayList b as String, ByteString or
 * byte[] and become String only when read. get decodes an element and writes the String back into
 * b when the bytes pass the UTF-8 check, while getRaw and getUnderlyingElements return elements as
 * stored. Each mutator calls a() before touching b, and add, addAll, clear and remove then
 * increment modCount. addAll from another LazyDecodingStringList copies its raw elements, and
 * c(int) builds a separate list over a copied ArrayList.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * get, remove and set treat any element of b that is neither String nor ByteString as byte[], so
 * any other element type fails with ClassCastException.
 */
public final class LazyDecodingStringArrayList extends c_2 implements LazyDecodingStringList, RandomAccess {
    public final ArrayList b;

    static {
        LazyDecodingStringArrayList emptyList = new LazyDecodingStringArrayList(10);
        emptyList.a = false;
    }

    public LazyDecodingStringArrayList(int initialCapacity) {
        this(new ArrayList(initialCapacity));
    }

    @Override
    public final void add(int index, Object obj) {
        // The cast means this overload accepts only String values; ByteString values go in through
        // add(ByteString).
        String str = (String) obj;
        a();
        b.add(index, str);
        modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        // Appending goes through the indexed overload, so LazyDecodingStringList sources are unwrapped there as well.
        return addAll(b.size(), collection);
    }

    @Override
    public final v_2.d_2 c(int capacity) {
        ArrayList arrayList = b;
        if (capacity < arrayList.size()) {
            throw new IllegalArgumentException();
        }
        ArrayList copy = new ArrayList(capacity);
        copy.addAll(arrayList);
        return new LazyDecodingStringArrayList(copy);
    }

    @Override
    public final void clear() {
        a();
        b.clear();
        modCount++;
    }

    @Override
    public final void add(ByteString byteString) {
        a();
        b.add(byteString);
        modCount++;
    }

    @Override
    public final LazyDecodingStringList getUnmodifiableView() {
        // When a is true the caller gets this list wrapped in f1_2; otherwise this same instance
        // comes back.
        return this.a ? new f1_2(this) : this;
    }

    @Override
    public final Object get(int index) {
        ArrayList arrayList = this.b;
        // Reads are not read-only: a successful decode replaces the stored element in place. Later
        // get() calls then skip decoding, and getRaw() sees the String.
        Object obj = arrayList.get(index);
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof ByteString) {
            ByteString byteString = (ByteString) obj;
            String decoded = byteString.toStringUtf8();
            // Cache the decoded string only when the bytes were valid UTF-8.
            if (byteString.isValidUtf8()) {
                arrayList.set(index, decoded);
            }
            return decoded;
        }
        // Remaining case: the byte[] path decodes with charset v_2.a and caches only when Utf8.a.e
        // accepts the whole array, as the ByteString branch does with isValidUtf8.
        byte[] bytes = (byte[]) obj;
        String decoded = new String(bytes, v_2.a);
        if (Utf8.a.e(bytes, 0, bytes.length)) {
            arrayList.set(index, decoded);
        }
        return decoded;
    }

    @Override
    public final Object getRaw(int index) {
        // The element may still be ByteString or byte[], or a String that get has already cached.
        return this.b.get(index);
    }

    @Override
    public final List<?> getUnderlyingElements() {
        return Collections.unmodifiableList(this.b);
    }

    @Override
    public final Object remove(int index) {
        a();
        // The removed element is converted only for the return value; nothing is cached because it
        // is no longer in b.
        Object remove = this.b.remove(index);
        modCount++;
        if (remove instanceof String) {
            return (String) remove;
        }
        if (remove instanceof ByteString) {
            return ((ByteString) remove).toStringUtf8();
        }
        byte[] bytes = (byte[]) remove;
        return new String(bytes, v_2.a);
    }

    @Override
    public final Object set(int index, Object obj) {
        String str = (String) obj;
        a();
        ArrayList arrayList = this.b;
        // The new value is always a String; the previous one is decoded like in remove, and
        // modCount is not incremented here.
        Object previous = arrayList.set(index, str);
        if (previous instanceof String) {
            return (String) previous;
        }
        if (previous instanceof ByteString) {
            return ((ByteString) previous).toStringUtf8();
        }
        byte[] bytes = (byte[]) previous;
        return new String(bytes, v_2.a);
    }

    @Override
    public final int size() {
        return this.b.size();
    }

    public LazyDecodingStringArrayList(ArrayList<Object> arrayList) {
        // The given list becomes b without being copied, which is why c() passes in a fresh copy.
        this.b = arrayList;
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        a();
        // A LazyDecodingStringList source is read through its raw view so that ByteString and byte[] elements are
        // copied as stored, without decoding them through get().
        if (collection instanceof LazyDecodingStringList) {
            collection = ((LazyDecodingStringList) collection).getUnderlyingElements();
        }
        boolean addAll = this.b.addAll(index, collection);
        modCount++;
        return addAll;
    }
}
