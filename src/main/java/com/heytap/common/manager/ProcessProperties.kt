/*
 * Builds a per-process name from a fixed base, the given app id suffix and the part of the current
 * process name after its first colon. The process name is looked up once, on first use, through a
 * chain of fallbacks, and is then cached. processSuffix reuses that cached name on every call, and
 * prefName is computed once from it.
 */
package com.heytap.common.manager

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils
import logging.Logger
import util.NumberUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class ProcessProperties(
    val context: Context,
    val logger: Logger?,
    appIdSuffix: String
) {
    /**
     * Lazy, so prefNameBase, declared further down, is already set when this runs. For example,
     * suffix "_a" and process "com.x:push:remote" give "pref_net_okhttp_v2_a_push_remote", while
     * the main process "com.x" gives "pref_net_okhttp_v2_a".
     */
    val prefName: String by lazy { if (processSuffix() != null) prefNameBase + appIdSuffix + "_" + processSuffix() else prefNameBase + appIdSuffix }

    fun processSuffix(): String? {
        var processFlag: String? = null
        val index = NumberUtils.toInt(processName?.indexOf(":"))
        // indexOf gives -1 when there is no colon, so only a colon after at least one character
        // yields a suffix.
        if (index > 0) {
            // Any further colons become underscores, so "push:remote" turns into "push_remote".
            processFlag = processName!!.substring(index + 1).replace(":".toRegex(), "_")
            logger?.info(tag, "buildProperties processFlag ($processFlag)")
        }
        return processFlag
    }

    private val processName: String? by lazy {
        val processName = getProcessName(context)
        logger?.info(tag, "buildProperties process($processName)")
        processName
    }

    val tag: String = "properties"


    private val prefNameBase: String = "pref_net_okhttp_v2"

    // Tries Application, then ActivityThread, the running process list and /proc/<pid>/cmdline in turn.
    private fun getProcessName(context: Context): String? {
        var processName: String? = Application.getProcessName()
        if (TextUtils.isEmpty(processName)) {
            processName = try {
                val method = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
                    .getDeclaredMethod("currentProcessName")
                method.isAccessible = true
                val result = method.invoke(null)
                if (result is String) result else null
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            if (TextUtils.isEmpty(processName)) {
                processName = try {
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // Null when the list is null or no entry has this pid.
                    activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
                } catch (e: Throwable) {
                    null
                }
                if (TextUtils.isEmpty(processName)) {
                    val pid = Process.myPid()
                    var reader: BufferedReader? = null
                    var cmdline: String? = null
                    try {
                        reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
                        val line = reader.readLine()
                        // cmdline arguments are separated by NUL characters, and trimming every
                        // char up to space strips the trailing NULs and whitespace.
                        cmdline = if (!TextUtils.isEmpty(line)) line.trim { it <= ' ' } else line
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    } finally {
                        try {
                            reader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    processName = cmdline
                }
            }
        }
        return processName
    }

}
