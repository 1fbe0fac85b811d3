package fingerprint

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager

/**
 * Fingerprint support below Android Q: the sensor is there and a print is enrolled.
 */
@Suppress("DEPRECATION")
class FingerprintSupportChecker(context: Context) {
    private val manager: FingerprintManager? =
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            context.getSystemService(FingerprintManager::class.java)
        } else {
            null
        }

    fun hasHardware(): Boolean = manager?.isHardwareDetected == true

    fun hasEnrolled(): Boolean = manager?.hasEnrolledFingerprints() == true
}
