package com.google.crypto.tink.shaded.protobuf;

import java.util.List;

public interface LazyDecodingStringList extends List {
    void add(ByteString byteString);

    LazyDecodingStringList getUnmodifiableView();

    /**
     * In LazyDecodingStringArrayList this gives the stored element without the decoding that get() does.
     */
    Object getRaw(int index);

    List<?> getUnderlyingElements();
}
