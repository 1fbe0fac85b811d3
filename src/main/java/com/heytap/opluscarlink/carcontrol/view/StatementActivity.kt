/*
 * The page is opened by a link whose "param" query holds JSON, parsed into a ChannelStatementParam
 * that may be null. If the default statement-accepted flag is set, it calls onAgreeUserStatement
 * at once; otherwise it shows a bottom sheet whose agree button makes the same call. The view
 * model answers through uiStateLiveData. handleUIState turns each state into a result code plus
 * finish, a panel dismissal, or a login.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.cache.JsonCacheManager
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.view.utils.dismissBottomSheet
import com.heytap.opluscarlink.carcontrol.viewmodel.StatementViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch

/**
 * The user statement page that card://.../statement?operation=agree&param=... opens. When the
 * statement is already agreed it goes straight on to the param's next step; otherwise it shows the
 * statement panel. RESULT_OK means agreed and the next step done.
 */
class StatementActivity : BaseTransparentActivity() {

    /**
     * The actions handed to StatementLinkSpan; here the list holds one AgreementClickAction.
     */
    interface ClickAction {
        fun execute()
    }

    /**
     * The states the view model posts to uiStateLiveData, each handled in handleUIState.
     */
    enum class UIState {
        FINISH,
        FINISH_FAIL,
        DISMISS_PANEL,
        SHOW_LOGIN_DIALOG,
        SHOW_SUBSCRIBE_DIALOG,
        FINISH_AFTER_DISMISS_PANEL_WITH_ANIM
    }

    /**
     * This is set only when the panel is shown. On the already-agreed path it stays null, so
     * DISMISS_PANEL does nothing there.
     */
    var statementPanel: COUIBottomSheetDialog? = null
    private var statementParam: ChannelStatementParam? = null
    private val viewModel by lazy {
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))[StatementViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing link or missing param leaves statementParam null, and null is still passed to
        // the view model.
        statementParam = intent?.data?.getQueryParameter("param")?.let {
            JsonCacheManager.fromJson(ChannelStatementParam::class.java, it)
        }
        LogUtils2.logInfo(TAG, "operation:${intent?.data?.getQueryParameter("operation")}, param:$statementParam")
        viewModel.uiStateLiveData.observe(this) { handleUIState(it) }
        // The result is only logged; the page is driven by the UI state alone.
        viewModel.resultLiveData.observe(this) { LogUtils2.logInfo(TAG, "result:$it") }
        if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            viewModel.onAgreeUserStatement(statementParam)
        } else {
            showStatementPanel()
        }
    }

    private fun showStatementPanel() {
        val content = LayoutInflater.from(this).inflate(R.layout.statement_panel, null)
        val statementText = content.requireViewById<TextView>(R.id.statement_text)
        val linkText = getString(R.string.statement_disclaimers_link)
        val text = getString(R.string.statement_content, linkText)
        // If the localized content does not contain the link text, indexOf gives -1 and the text
        // stays plain, with no span.
        val start = text.indexOf(linkText)
        statementText.text = SpannableString(text).apply {
            if (start >= 0) {
                setSpan(
                    StatementLinkSpan(this@StatementActivity, arrayListOf<ClickAction?>(AgreementClickAction(this@StatementActivity)), 0),
                    start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Without a link movement method, the clickable span in the text would not react to taps.
        statementText.movementMethod = LinkMovementMethod.getInstance()
        val panel = COUIBottomSheetDialog(this)
        panel.setContentView(content)
        panel.setOnKeyListener(DialogKeyListener(this, 1))
        panel.setOnCancelListener(CancelListener(this))
        panel.setOnDismissListener(DialogDismissListener2(this, 2))
        content.requireViewById<Button>(R.id.statement_agree).setOnClickListener {
            LogUtils2.logInfo(TAG, "agree user statement")
            // Agreeing does not close the panel here; the view model's next state does that.
            viewModel.onAgreeUserStatement(statementParam)
        }
        content.requireViewById<Button>(R.id.statement_disagree).setOnClickListener {
            // The panel closes with its dismiss animation, then DismissStatementPanelAction runs,
            // and it only logs.
            panel.dismissBottomSheet(this, DismissStatementPanelAction)
        }
        statementPanel = panel
        panel.show()
    }

    private fun handleUIState(state: UIState?) {
        LogUtils2.logInfo(TAG, "uiState:$state")
        when (state) {
            UIState.FINISH -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            UIState.FINISH_FAIL -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            UIState.DISMISS_PANEL -> statementPanel?.dismiss()
            UIState.FINISH_AFTER_DISMISS_PANEL_WITH_ANIM -> {
                setResult(Activity.RESULT_OK)
                // With a panel, RESULT_OK is set before its animated dismissal. Without a panel,
                // the elvis branch finishes at once.
                statementPanel?.dismissBottomSheet(this) {} ?: finish()
            }
            // The login suspends inside lifecycleScope, so it is cancelled if the activity is
            // destroyed. The result code follows whether the login succeeded.
            UIState.SHOW_LOGIN_DIALOG -> lifecycleScope.launch {
                val loginSuccess = AccountManager.getInstance().login()
                setResult(if (loginSuccess) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                finish()
            }
            UIState.SHOW_SUBSCRIBE_DIALOG -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            // A null state is ignored.
            null -> Unit
        }
    }

    companion object {
        private const val TAG = "StatementActivity"
    }
}

/**
 * Back on the statement panel: the page closes without agreeing.
 */
object DismissStatementPanelAction : () -> Unit {
    /**
     * This runs after the disagree button's dismissal and sets no result itself.
     */
    override fun invoke() {
        LogUtils2.logInfo("StatementActivity", "statement not agreed")
    }
}
