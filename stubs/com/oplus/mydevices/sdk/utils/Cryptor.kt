// Stand-in for the my-devices SDK's record cipher (com.oplus.mydevices.sdk.utils.Cryptor): AES/CBC over the
// device record, the key derived (SHA-256) from the given key text, a fresh IV each time; the stored form is
// "<cipher>|IV|<iv>" in Base64.
package com.oplus.mydevices.sdk.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Cryptor {
    private const val DEFAULT_KEY = "com.oplus.mydevices.sdk"

    class CipherData(val cipherText: String, val iv: String) {
        fun text(): String = if (iv.isEmpty()) cipherText else "$cipherText|IV|$iv"
        fun serialize(): String = text()
    }

    @JvmField
    val codec = Codec()

    class Codec {
        private fun key(key: String?): SecretKeySpec =
            SecretKeySpec(MessageDigest.getInstance("SHA-256").digest((key ?: DEFAULT_KEY).toByteArray()), "AES")

        fun encrypt(plain: String?, key: String?): CipherData {
            if (plain == null) return CipherData("", "")
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key(key), IvParameterSpec(iv))
            return CipherData(
                Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP),
                Base64.encodeToString(iv, Base64.NO_WRAP)
            )
        }

        /** Gives "" when the data does not decrypt with this key. */
        fun decrypt(data: CipherData, key: String?): String = try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key(key), IvParameterSpec(Base64.decode(data.iv, Base64.NO_WRAP)))
            String(cipher.doFinal(Base64.decode(data.cipherText, Base64.NO_WRAP)))
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun encode(plain: String?, key: String?): CipherData = codec.encrypt(plain, key)
}
