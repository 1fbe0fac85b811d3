package app.crypto;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;

/**
 * 数据转换算法
 */
@Immutable
public interface ByteTransform {
    /**
     * 转换数据
     *
     * @param content 字节数据
     */
    byte[] transform(int mode, byte[] content) throws GeneralSecurityException;
}
