/*
 * Fills a RequestBean through chained setters and turns it into an EncryptRequestBean. Each with*
 * call sets one bean field and returns the same provider, so calls chain and belong before build.
 * build encrypts the bean's Gson JSON under a fresh AES key and returns it with that key run
 * through KeyEncryptor.encrypt.
 */
package com.oplus.carlink.data.request

import android.util.Log

import androidx.lifecycle.z0_2

import com.google.gson.Gson
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.request.EncryptRequestBean
import com.oplus.carlink.domain.entity.request.RequestBean

import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import l8.RequestBeanProvider

import q8.KeyEncryptor

class RequestBeanProviderImpl(private val requestBean: RequestBean) : RequestBeanProvider {
    override fun build(): EncryptRequestBean {
        return RequestBean.run {
            val beanJson = Gson().toJson(requestBean)
            // The bean carries the token, so its content is not logged
            Log.d("CarLink.RequestBean", "build bean")

            val keyGenerator =
                javax.crypto.KeyGenerator.getInstance("AES")
            // A new 256-bit key is made on every build: 32 raw bytes, 44 characters once Base64
            // encoded.
            keyGenerator.init(256)
            val aesKey = keyGenerator.generateKey()
            val aesKeyBase64 = Base64.getEncoder().encodeToString(aesKey.encoded)
            // 创建 SecretKey 对象
            val secretKey = SecretKeySpec(Base64.getDecoder().decode(aesKeyBase64), "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            // No IV is supplied, so the cipher generates a random one, which is read back next so
            // the receiver can decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val iv = cipher.iv
            val ivBase64 = Base64.getEncoder().encodeToString(iv)
            val encryptedBytes = cipher.doFinal((beanJson).toByteArray(StandardCharsets.UTF_8))
            // The payload is the Base64 ciphertext, the %IV1% separator, then the Base64 IV; CTR
            // without padding keeps the ciphertext as long as the JSON bytes.
            val encryptedResult =
                Base64.getEncoder().encodeToString(encryptedBytes) + "%IV1%" + ivBase64
            val encryptedKeyBase64 = KeyEncryptor.encrypt(aesKeyBase64)
            return@run EncryptRequestBean(
                encryptedKeyBase64,
                encryptedResult
            )
        }
    }

    /**
     * Setters write into the bean passed to the constructor, so that same object is changed.
     */
    override fun withDeviceId(deviceId: String): RequestBeanProviderImpl {
        requestBean.deviceId = deviceId
        return this
    }

    override fun withData(data: Any): RequestBeanProviderImpl {
        requestBean.data = data
        return this
    }

    override fun withBindType(bindType: String): RequestBeanProviderImpl {
        requestBean.bindType = bindType
        return this
    }

    override fun withCompanyId(companyId: String): RequestBeanProviderImpl {
        requestBean.companyId = companyId
        return this
    }

    override fun withToken(token: String): RequestBeanProviderImpl {
        requestBean.token = token
        return this
    }

    suspend fun applyApId(): RequestBeanProvider {
        try {
            // A null from z0_2.o() becomes an empty apId; if the call throws, apId keeps its
            // previous value and only a debug line is logged.
            requestBean.apId = z0_2.o() ?: ""
        } catch (e: Exception) {
            LogUtils2.d(
                "RequestBeanProviderImpl",
                "apId set failed"
            )
        }
        return this
    }

    fun withCarIds(carIds: ArrayList<String>): RequestBeanProviderImpl {
        requestBean.carIds = carIds
        return this
    }

    fun withTaskId(taskId: String): RequestBeanProviderImpl {
        requestBean.taskId = taskId
        return this
    }

    fun withVehicleControlType(type: Int): RequestBeanProviderImpl {
        requestBean.vehicleControlType = type
        return this
    }
}
