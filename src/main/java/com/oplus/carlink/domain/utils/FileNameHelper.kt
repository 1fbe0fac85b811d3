package com.oplus.carlink.domain.utils

import java.io.IOException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * Names and keys the cloud requests and the image cache use.
 */
object FileNameHelper {

    /**
     * The car cloud's RSA public key (X.509, Base64) that wraps each request's AES key: the system
     * property "carlink.cloud.public_key". Without one no request goes out.
     */
    const val PUBLIC_KEY_PROPERTY = "carlink.cloud.public_key"

    /** SHA-256 of the text, as lower-case hex. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /** A stable file name for an image's data: the same data always gives the same name. */
    @JvmStatic
    fun getFileName(image: String): String = hash(image)

    /** Wraps the request's Base64 AES key for the cloud with its public key (RSA/OAEP). */
    @JvmStatic
    fun encodeKey(key: String): String {
        val publicKey = System.getProperty(PUBLIC_KEY_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: throw IOException("no public key for the car cloud")
        val rsaKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey)
        return Base64.getEncoder().encodeToString(cipher.doFinal(key.toByteArray(Charsets.UTF_8)))
    }
}
