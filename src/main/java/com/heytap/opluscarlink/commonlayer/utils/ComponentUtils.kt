/*
 * Starts activities for the car-link app by wrapping Context.startActivity, so that launches from
 * a non-Activity context get FLAG_ACTIVITY_NEW_TASK and launch failures are logged instead of
 * thrown. ensureNewTaskFlag is the shared step: startActivitySafely and startActivityInMiniApp
 * always call it, and startActivityResultSafely calls it only on its non-Activity path. The
 * higher-level helpers (home page, market detail, URI) build an Intent and hand it to one of these
 * wrappers. openMarketDetail also builds a signed, Base64-encoded token and picks an installed
 * market package before it launches.
 */
package com.heytap.opluscarlink.commonlayer.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.utils.LogUtils2
import org.slf4j.LoggerFactory
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Base64
import org.apache.commons.lang3.StringUtils

object ComponentUtils {

    private const val TAG = "ComponentUtils"
    private const val TOKEN_KEY_0 = "YOUR_MARKET_TOKEN_KEY"
    private const val PRIVATE_KEY_0 = "YOUR_MARKET_PRIVATE_KEY"

    /**
     * Changes the caller's intent in place. Android throws when a non-Activity context starts an
     * activity without FLAG_ACTIVITY_NEW_TASK, so an Activity context is left alone. Each call
     * that has to add the flag also sends one error report through StatisticsUtils.uploadError.
     */
    fun ensureNewTaskFlag(context: Context, intent: Intent) {
        // 检查是否需要添加 FLAG_ACTIVITY_NEW_TASK 标志
        if (context !is Activity && (intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK) != Intent.FLAG_ACTIVITY_NEW_TASK) {
            // 如果不是从 Activity 启动，且没有设置 FLAG_ACTIVITY_NEW_TASK 标志，则添加该标志
            // 并记录日志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            StatisticsUtils.uploadError(
                TAG,
                "",
                "",
                "start activity without FLAG_ACTIVITY_NEW_TASK flag"
            )
        }
    }

    /**
     * Launches the intent on display id 1 through ActivityOptions. Any exception, including a
     * failed launch, is logged and swallowed, so the caller gets no signal of failure.
     */
    fun startActivityInMiniApp(context: Context, intent: Intent) {
        try {
            val newOptions = ActivityOptions.makeBasic()
            newOptions.launchDisplayId = 1
            ensureNewTaskFlag(context, intent)
            context.startActivity(intent, newOptions.toBundle())
        } catch (e: Exception) {
            LogUtils2.e(TAG, "startActivityInMiniApp failed ${e.message}")
        }
    }

    /**
     * With an Activity context, the result goes back to that Activity under requestCode. Any other
     * context falls back to a plain start, so no result is returned and requestCode is ignored.
     */
    fun startActivityResultSafely(context: Context, intent: Intent, requestCode: Int) {
        try {
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                ensureNewTaskFlag(context, intent)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            LogUtils2.e(TAG, "startActivityResultSafely failed ${e.message}")
        }
    }

    /**
     * Returns true once startActivity returns without throwing, and false if it throws, for
     * example ActivityNotFoundException when nothing resolves the intent. Either way, the intent
     * may have gained FLAG_ACTIVITY_NEW_TASK.
     */
    fun startActivitySafely(context: Context, intent: Intent): Boolean {
        try {
            ensureNewTaskFlag(context, intent)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            LogUtils2.e(TAG, "startActivitySafely failed ${e.message}")
            return false
        }
    }

    /**
     * A null context only logs a warning. The result of startActivitySafely is discarded in both
     * branches.
     */
    fun goToHomePage(context: Context?) {
        if (context == null) {
            LogUtils2.w(TAG, "To specific page after binding, context is null")
            return
        }
        if (OplusSystemUtils.isNewValbeRen()) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            // The flag is set here directly, so ensureNewTaskFlag finds it already present and
            // never reports an error for these intents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivitySafely(context, intent)
        } else {
            val intent = Intent()
            intent.action = "oplus.intent.action.carlink.MANAGE_CAR"
            intent.setPackage("com.heytap.opluscarlink")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("source", "car_app")
            startActivitySafely(context, intent)
        }
    }

    fun openMarketDetail(context: Context, pkg: String?, displayType: MarketDisplayType) {
        if (pkg.isNullOrEmpty()) {
            return
        }
        val logger = LoggerFactory.getLogger(ComponentUtils::class.java)
        var result = ""
        // pkg is already known to be non-empty here, so this branch depends only on the two
        // constants. When it is taken, result stays empty and the URI carries an empty token=.
        if (StringUtils.isEmpty(TOKEN_KEY_0) || StringUtils.isEmpty(
                PRIVATE_KEY_0
            ) || StringUtils.isEmpty(
                pkg
            )
        ) {
            logger.warn(
                "[生成动态token参数为空] token0:{} type:{} , privateKey:{}, pkg:{}",
                TOKEN_KEY_0,
                "250",
                if (StringUtils.isEmpty(PRIVATE_KEY_0)) PRIVATE_KEY_0 else "***",
                pkg
            )
        } else {
            // The content has five '#'-separated fields: the token key, the current epoch
            // milliseconds, the literal 250, the package and a fixed last field. For example,
            // package com.example.app at 1000 ms gives <key>#1000#250#com.example.app#Kobe/24.
            // Because of the timestamp, each call yields a different token.
            val content = "$TOKEN_KEY_0#" + System.currentTimeMillis() + "#250#$pkg#Kobe/24"
            // MD5 hex digest of the content salted with the private key
            val saltedContent = content + PRIVATE_KEY_0
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("MD5")
                digest.reset()
                digest.update(saltedContent.toByteArray(charset("UTF-8")))
            } catch (e: NoSuchAlgorithmException) {
                System.err.println("NoSuchAlgorithmException caught!")
            } catch (e: UnsupportedEncodingException) {
                // This RuntimeException is not caught inside openMarketDetail and goes on to its
                // caller.
                throw RuntimeException("md5 encode error", e)
            }
            val hashBytes = digest!!.digest()
            val buffer = StringBuffer()
            // Turns each of the 16 MD5 bytes into two lowercase hex digits. Masking with 0xff
            // turns a negative byte such as -1 into 255. Values below 16 get a leading zero, so 10
            // becomes "0a", and the signature is always 32 characters.
            for (b in hashBytes) {
                val value = b.toInt() and 0xff
                if (Integer.toHexString(value).length == 1) {
                    buffer.append("0")
                    buffer.append(Integer.toHexString(value))
                } else {
                    buffer.append(Integer.toHexString(value))
                }
            }
            val signature = buffer.toString()
            // The token text is content, then '@', then the hex signature; the private key itself
            // is not included. The whole string is then Base64-encoded from its UTF-8 bytes.
            val contentToken = "$content@$signature"
            try {
                result =
                    String(Base64.getEncoder().encode(contentToken.toByteArray(StandardCharsets.UTF_8)))
            } catch (e: Exception) {
                logger.warn("[token加密异常] content:{}", content, e)
            }
        }
        var uri = "market://details?id=$pkg"
        uri += "&caller=com.heytap.opluscarlink"
        uri += "&token=$result"
        uri += "&atd=true&style=${displayType.style}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        val pm = context.packageManager
        try {
            val applicationInfo = pm.getPackageInfo("com.oppo.market", 0)?.applicationInfo
            if (applicationInfo?.enabled == true) {
                intent.setPackage("com.oppo.market")
            }
        } catch (e: Throwable) {
            try {
                val applicationInfo = pm.getPackageInfo("com.heytap.market", 0)?.applicationInfo
                if (applicationInfo?.enabled == true) {
                    intent.setPackage("com.heytap.market")
                }
            } catch (e: Throwable) {
                LogUtils2.e(TAG, "can not find and set market")
            }
        }
        // startActivityResultSafely would add this flag for a non-Activity context anyway. Adding
        // it first means ensureNewTaskFlag finds it set and sends no error report.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivityResultSafely(context, intent, 0)
    }

    /**
     * The intent has only data and NEW_TASK, with no action or component, so how it resolves rests
     * on the URI alone. Any failure is only logged.
     */
    fun startActivityByUri(context: Context, statementUri: Uri?) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = statementUri
        startActivitySafely(context, intent)
    }
}
