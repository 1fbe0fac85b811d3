package com.google.crypto.tink.shaded.protobuf;

import java.util.List;

public interface z_2 extends List {
    void e(ByteString byteString);

    z_2 g();

    /**
     * In y_2 this gives the stored element without the decoding that get() does.
     */
    Object h(int index);

    List<?> j();
}
