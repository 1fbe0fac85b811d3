/*
 * Builds the request payload. RequestBeanFactory fills a RequestBean with package, version,
 * Android and OS details and the request time. RequestBeanProvider wraps that bean so the caller
 * can add company, device, AP id, token and data before encrypt turns it into an
 * EncryptRequestBean. The setters change the wrapped bean in place, so they must run before
 * encrypt, which serializes whatever the bean holds at that moment. Most setters return the
 * provider for chaining; setCompanyId does not.
 */
package com.oplus.carlink.data.request

import android.content.Context
import android.os.Build
import androidx.core.view.ApIdHelper
import com.google.gson.Gson
import com.oplus.carlink.domain.entity.request.EncryptRequestBean
import com.oplus.carlink.domain.entity.request.RequestBean
import com.oplus.carlink.domain.utils.FileNameHelper
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class RequestBeanProvider(val requestBean: RequestBean) {

    object RequestBeanFactory {

        /**
         * Returns null for a null context or when the package lookup throws. A null package info
         * falls back to an empty version name and version code 133000.
         */
        fun createRequestBean(context: Context?): RequestBean? {

            if(null == context) return null

            val packageName = context.packageName ?: "com.heytap.opluscarlink"
            val versionCode: Long
            val versionName: String
            try {
                val pInfo = context.applicationContext.packageManager
                    .getPackageInfo(context.packageName, 0)
                versionName = pInfo?.versionName ?: ""
                versionCode = pInfo?.longVersionCode ?: 133000L
            } catch (e: Exception) {
                return null
            }

            val androidVersion = Build.VERSION.RELEASE
            val osVersion = OplusSystemUtils.getValbeRenVersion()
            // The request time is epoch milliseconds written as a decimal string.
            val requestTime = System.currentTimeMillis().toString()

            return RequestBean(
                packageName,
                versionCode,
                versionName,
                androidVersion,
                osVersion,
                requestTime
            )
        }
    }

    fun setCompanyId(companyId: String) {
        requestBean.companyId = companyId
    }

    suspend fun setApId(): RequestBeanProvider {
        try {
            // A null result stores an empty string. A thrown exception is logged and leaves apId
            // unchanged.
            requestBean.apId = ApIdHelper.getApId() ?: ""
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("RequestBeanProvider", "apId set failed")
        }
        return this
    }

    fun setDeviceId(deviceId: String): RequestBeanProvider {
        requestBean.deviceId = deviceId
        return this
    }

    fun setToken(token: String): RequestBeanProvider {
        requestBean.token = token
        return this
    }

    fun setData(data: Any): RequestBeanProvider {
        requestBean.data = data
        return this
    }

    fun encrypt(): EncryptRequestBean {

        val json = Gson().toJson(requestBean)
        LogUtils2.logDebugLong("CarLink.RequestBean", "build bean")

        // A new 256-bit AES key is generated on every call, so each EncryptRequestBean carries its
        // own key.
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256)
        val secretKey: SecretKey = keyGenerator.generateKey()
        val key = Base64.getEncoder().encodeToString(secretKey.encoded)

        // The key goes through Base64 and back, so aesKey holds the same bytes as secretKey.
        val aesKey =
            SecretKeySpec(Base64.getDecoder().decode(key), "AES")
        // Initialising CTR mode without parameters lets the provider choose the IV, which is read
        // back from cipher.iv.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE, aesKey
        )
        val iv = Base64.getEncoder().encodeToString(
            cipher.iv
        )
        // Base64 ciphertext and Base64 IV, joined by "%IV1%"
        val json1 = Base64.getEncoder().encodeToString(
            cipher.doFinal(json.toByteArray(StandardCharsets.UTF_8))
        ) + "%IV1%" + iv

        // The key is returned after FileNameHelper.encodeKey, paired with the combined ciphertext
        // and IV string.
        return EncryptRequestBean(
            FileNameHelper.encodeKey(key),
            json1
        )
    }
}
