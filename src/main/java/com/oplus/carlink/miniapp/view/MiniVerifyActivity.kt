/*
 * Asks the user to verify for a company, either with a biometric prompt or with a numeric password
 * keypad. onCreate styles the keypad, binds the ViewModel's service, and reads the company id,
 * verify type and code length from the intent. It shows a biometric prompt when the type allows it
 * and the device supports it, and falls back to the keypad otherwise. From then on it reacts to
 * the ViewModel's LiveData to switch to the keypad, reset input, show wait text or finish. Leaving
 * the screen reports a cancel through verifyUserCancel, and key presses and results are handled by
 * helper classes that are given this activity.
 */
package com.oplus.carlink.miniapp.view

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricPrompt
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.lockview.COUINumericKeyboard
import com.garberex.appcompat.lockview.COUISimpleLock
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.components.bindView
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.view.base.BaseUncommonMiniActivity
import com.oplus.carlink.miniapp.viewmodel.MiniVerifyViewModel
import java.util.LinkedList

/**
 * 验证输入页面（密码、生物识别）。
 */
class MiniVerifyActivity : BaseUncommonMiniActivity() {

    /**
     * Created lazily on first use with the application-backed factory, so the provider hands this
     * activity the same ViewModel across configuration changes.
     */
    internal val viewModel: MiniVerifyViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(MiniVerifyViewModel::class.java)
    }

    internal val simpleLock: COUISimpleLock by bindView(R.id.simpleLock)

    internal val keyboardView: COUINumericKeyboard by bindView(R.id.keyboardView)

    private val hintTextView: AppCompatTextView by bindView(R.id.hintTv)

    private val hintImageView: ImageView by bindView(R.id.hintIv)


    // COUI键盘上的删除按钮样式
    internal lateinit var deleteStyle: COUINumericKeyboard.SideStyle

    // 记录输入的键盘按键
    internal val pressedKeys = LinkedList<String>()

    // 尝试验证的companyId
    internal var companyId = ""

    // 验证方式(1密码,2指纹)
    internal var verifyType = "2";

    // 安全码长度
    internal var securityCodeLength: Int = 6;

    // 生物验证控件
    private var biometricPrompt: BiometricPrompt? = null;

    /**
     * onDestroy dismisses it if it is still showing and then clears the reference.
     */
    internal var dialog: androidx.appcompat.app.AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mini_verify)

        // Key presses are handled by a separate listener that receives this activity.
        keyboardView.setOnClickItemListener(MiniVerifyKeyboardListener(this))

        // 左按钮样式
        val cancelText = getString(R.string.coui_search_view_cancel)
        // The left side key becomes a cancel label in the keyboard's own text color and size.
        val leftStyle = COUINumericKeyboard.SideStyle.Builder()
            .text(cancelText)
            .textColor(keyboardView.resources.getColor(R.color.coui_numeric_keyboard_word_text_normal_color))
            .textSize(keyboardView.resources.getDimensionPixelSize(R.dimen.coui_number_keyboard_finish_text_size))
            .description(cancelText)
            .type(1)
            .build()

        // 删除按钮样式
        val deleteLogo = keyboardView.resources.getDrawable(R.drawable.ic_keyboard_delete)
        // Kept in a field rather than applied: the right key is set to null below, so the keyboard
        // starts without a delete key.
        deleteStyle = COUINumericKeyboard.SideStyle.Builder()
            .drawable(deleteLogo)
            .description(keyboardView.resources.getString(R.string.coui_slide_delete))
            .type(1)
            .build()

        keyboardView.setLeftStyle(leftStyle)
        keyboardView.setRightStyle(null)
        viewModel.bindService()


        // determine input type
        verifyType = intent.getStringExtra("oplus.intent.extra.verify_input_type") ?: "";
        LogUtils2.logErrorWithTag("MiniVerifyActivity", " verifyType: " + verifyType)
        companyId = intent.getStringExtra("oplus.intent.extra.company_id") ?: "";
        // Falls back to a 6-digit code when the extra is absent.
        securityCodeLength = intent.getIntExtra("oplus.intent.extra.security_code_length", 6);
        // get company info
        viewModel.loadCompanyInfo(companyId);

        // check biometric availability
        if (verifyType != "1") {
            // Only type "1" goes straight to the keypad; any other value, including a missing
            // extra, tries biometrics first. From API 29 the platform BiometricManager decides;
            // before that the device needs fingerprint hardware and at least one enrolled
            // fingerprint.
            val canUseBiometric: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricManager.BIOMETRIC_SUCCESS == getSystemService(BiometricManager::class.java)!!.canAuthenticate()
            } else {
                val checker = FingerprintManagerCompat.from(this)
                checker.isHardwareDetected && checker.hasEnrolledFingerprints()
            }

            if (canUseBiometric) {
                LogUtils2.logInfo("MiniVerifyActivity", "showBiometricVerifyView")
                val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // Without a secure lock screen the prompt is not shown and the keypad is used
                // instead.
                if (!km.isDeviceSecure) {
                    LogUtils2.logErrorWithTag("MiniVerifyActivity", "km is not available")
                    showNumberVerifyView()
                } else {
                    // The prompt is built once and bound to the companyId read above; its
                    // callbacks run on the main executor.
                    if (biometricPrompt == null) {
                        biometricPrompt = BiometricPrompt(this,
                            mainExecutor,
                            AuthenticationCallback(viewModel, companyId))
                    }
                    LogUtils2.logInfo("MiniVerifyActivity", "show biometric prompt")
                    val builder = BiometricPrompt.PromptInfo.Builder()
                    builder.setTitle(getString(R.string.use_fingerprint_verify))
                    builder.setNegativeButtonText(getString(R.string.cancel))
                    // Only biometrics are offered, with no device-credential fallback and no extra
                    // confirmation tap after a match.
                    builder.setDeviceCredentialAllowed(false)
                    builder.setConfirmationRequired(false)
                    biometricPrompt?.authenticate(builder.build())
                }
            } else {
                showNumberVerifyView();
            }
        } else {
            showNumberVerifyView();
        }
        viewModel.companyInfo.observe(this, Observer {
            hintTextView.text = this@MiniVerifyActivity.getString(R.string.input_secure_code, it?.companyName ?:"")
        })
        // A true value, which the biometric callback sets on lockout, cancels any running prompt
        // and switches to the keypad.
        viewModel.loading.observe(this, Observer {
            it?.let {
                if (it == true) {
                    verifyType = "1"
                    biometricPrompt?.cancelAuthentication()
                    showNumberVerifyView();
                }
            }
        })

        // After a timeout the typed keys are cleared and the keyboard stays enabled for a new
        // attempt.
        viewModel.verifyTimeout.observe(this, Observer {
            LogUtils2.logInfo("MiniVerifyActivity", "timeout, input again.");
            resetVerifyInput(true)
        })
        viewModel.verifyResult.observe(this, ResultObserver(0, this))

        // Only a true cancel result closes the screen; any other value is just logged.
        viewModel.cancelEvent.observe(this, Observer {
            if (it == true){
                finish()
            } else {
                LogUtils2.logInfo("MiniVerifyActivity", "something error when cancel")
            }
        })
        viewModel.countdownFinished.observe(this, Observer {
            if (it == true) {
                resetVerifyInput(true)
            }
        })
        // The wait text replaces the code dots; the keyboard's enabled state is left as it is.
        viewModel.waitTime.observe(this, Observer {
            setHintTextVisible(true)
            setSimpleLockVisible(false)
            hintTextView.text = it
        })

    }

    fun setHintTextVisible(visible: Boolean) {
        hintTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSimpleLockVisible(visible: Boolean) {
        simpleLock.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets verifyType to "1" so the rest of the activity treats input as password entry; the code
     * dots stay hidden here.
     */
    fun showNumberVerifyView() {
        LogUtils2.logInfo("MiniVerifyActivity", "showNumberVerifyView")
        verifyType = "1"
        hintImageView.visibility = View.VISIBLE
        setHintTextVisible(true)
        setSimpleLockVisible(false)
        keyboardView.visibility = View.VISIBLE
    }

    /**
     * Back and onPause report a cancel with true, while onUserLeaveHint and prompt cancellations
     * pass false.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtils2.logInfo("MiniVerifyActivity", "onBackPressed");
        viewModel.verifyUserCancel(companyId, true)
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logInfo("MiniVerifyActivity", "onPause");
        viewModel.verifyUserCancel(companyId, true)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        LogUtils2.logInfo("MiniVerifyActivity", "onUserLeaveHint");
        viewModel.verifyUserCancel(companyId, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebugLong("MiniVerifyActivity", "onDestroy")
        biometricPrompt = null
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        dialog = null
    }

    /**
     * Marks the lock view as failed, drops the typed keys, and enables or disables further typing.
     */
    fun resetVerifyInput(enable: Boolean) {
        simpleLock.isFailed = true
        pressedKeys.clear()
        keyboardView.isEnabled = enable
    }

    /**
     * Holds only the ViewModel and companyId, not the activity, and reports every outcome by
     * calling into the ViewModel.
     */
    class AuthenticationCallback(
        private val viewModel: MiniVerifyViewModel, private val companyId: String
    ) : BiometricPrompt.AuthenticationCallback() {

        @SuppressLint("RestrictedApi")
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            LogUtils2.logErrorWithTag("MiniVerifyActivity", "onAuthenticationError $errorCode, string = $errString")
            // Error codes other than the ones listed are only logged.
            when (errorCode) {
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_CANCELED,
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    viewModel.verifyUserCancel(companyId, false)
                }
                // Lockout sets loading, which the activity observes to cancel the prompt and show
                // the keypad.
                BiometricPrompt.ERROR_LOCKOUT -> {
                    viewModel.loading.value = true
                }
            }
        }

        /**
         * A single failed match is only logged; the prompt stays up for another try.
         */
        override fun onAuthenticationFailed() {
            LogUtils2.logErrorWithTag("MiniVerifyActivity", "onAuthenticationFailed")
        }

        /**
         * Success is reported with a fixed marker string together with the companyId.
         */
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            LogUtils2.logDebugLong("MiniVerifyActivity", "onAuthenticationSucceeded")
            viewModel.verifyOk("biometric_verify_ok:true",companyId)
        }
    }

}
