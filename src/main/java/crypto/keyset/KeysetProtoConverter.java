/*
 * Builds a KeysetInfo from a keyset of type a_2. The primary key id comes from z(), and each entry
 * of y() becomes a KeyInfo holding its type URL, status, output prefix type and key id. Only these
 * fields are copied. If y() has no entries, the result holds just the primary key id.
 */
package crypto.keyset;

import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.a_2;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

import proto.KeysetInfo;

import java.nio.charset.Charset;

/** Converts keyset protos into keyset info protos. */
public final class KeysetProtoConverter
{
    static
    {
        Charset.forName("UTF-8");
    }

    public static final int DEFAULT_VERSION = 0;

    public static KeysetInfo toKeysetInfo(a_2 keyset)
    {
        GeneratedMessageLite.a_2 keysetInfoBuilder = KeysetInfo.newBuilder();
        int primaryKeyId = keyset.z();
        keysetInfoBuilder.p();
        KeysetInfo.setPrimaryKeyId((KeysetInfo) keysetInfoBuilder.b, primaryKeyId);
        // Each setter on a builder's b field comes after a call to p() on that builder, and any
        // field added here should keep that order.
        for (a_2.c_2 keyInfo : keyset.y())
        {
            GeneratedMessageLite.a_2 keyInfoBuilder = KeysetInfo.KeyInfo.newBuilder();
            String typeUrl = keyInfo.y().z();
            keyInfoBuilder.p();
            KeysetInfo.KeyInfo.setTypeUrl((KeysetInfo.KeyInfo) keyInfoBuilder.b, typeUrl);
            KeyStatusType status = keyInfo.B();
            keyInfoBuilder.p();
            KeysetInfo.KeyInfo.setStatus((KeysetInfo.KeyInfo) keyInfoBuilder.b, status);
            OutputPrefixType outputPrefixType = keyInfo.A();
            keyInfoBuilder.p();
            KeysetInfo.KeyInfo.setOutputPrefixType((KeysetInfo.KeyInfo) keyInfoBuilder.b, outputPrefixType);
            int keyId = keyInfo.z();
            keyInfoBuilder.p();
            KeysetInfo.KeyInfo.setKeyId((KeysetInfo.KeyInfo) keyInfoBuilder.b, keyId);
            KeysetInfo.KeyInfo keyInfoProto = (KeysetInfo.KeyInfo) keyInfoBuilder.m();
            keysetInfoBuilder.p();
            KeysetInfo.addKeyInfo((KeysetInfo) keysetInfoBuilder.b, keyInfoProto);
        }
        return (KeysetInfo) keysetInfoBuilder.m();
    }
}
