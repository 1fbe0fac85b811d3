/*
 * Builds one of six styles of alert dialog from the extras of the intent that started this
 * activity, on a transparent activity window. onCreate reads an integer dialog type, and each
 * branch reads only the extras it needs. Each branch passes the texts, flags and index lists to a
 * CoUIAlertDialogBuilder and attaches listener objects that receive this activity. It then shows
 * the dialog and keeps it in a field so onDestroy can dismiss it. A missing intent, an unknown
 * type or an empty item list ends the activity at once, with no dialog shown.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.rke.view.DialogClickListener
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2
import systembar.style.SystemBarResetTask
import com.oplus.systembarlib.SystemBarStyle
import adapter.ChoiceAdapter
import compat.ContextResources
import dialog.CoUIAlertDialogBuilder
import kotlin.jvm.internal.Ref

class CommonDialogActivity : BaseTransparentActivity() {

    /**
     * Set only by a successful builder.show() in one of the six branches, and stays null when
     * onCreate finishes early. onDestroy dismisses the dialog and clears this field.
     */
    private var dialog: AlertDialog? = null

    override fun createSystemBarStyle(): SystemBarStyle {
        return SystemBarResetTask(this)
    }
    companion object {
        private const val TAG = "CommonDialogActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils2.logD(TAG, "onCreate")

        // Without an intent there are no extras to build from, so the activity closes before any
        // builder is created.
        val intent = getIntent()
        if (intent == null) {
            LogUtils2.logE(TAG, "Intent is null")
            finish()
            return
        }

        // A missing type extra falls back to 1, so a bare launch shows the plain dialog of the
        // first branch, and one with no texts set carries no title, message or buttons.
        val dialogType = intent.getIntExtra("key_dialog_type", 1)
        LogUtils2.logInfo(TAG, "Dialog type: " + dialogType)

        // Types 1 to 3 are button dialogs and type 4 is a plain item list. Type 5 is a
        // single-choice list and type 6 a multi-choice list. Any other value reaches the else
        // branch.
        when (dialogType) {
            1 -> {
                // Each string extra falls back to an empty string. Every later check skips an
                // element whose text is empty, so an extra set to "" behaves like one that was
                // never put.
                val title = (intent?.getStringExtra("key_title") ?: "")
                val message = (intent?.getStringExtra("key_message") ?: "")
                val positiveText = (intent?.getStringExtra("key_positive_text") ?: "")
                val negativeText = (intent?.getStringExtra("key_negative_text") ?: "")
                val neutralText = (intent?.getStringExtra("key_neutral_text") ?: "")
                // Dialogs are cancelable unless the caller sends false explicitly.
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                // 0 stands for "no style given". For example, 0 picks the one-argument builder,
                // while any other value is passed to the builder as a style resource id.
                val styleResId = intent.getIntExtra("key_dialog_style", 0)
                    .takeIf { it != 0 } ?: 0
                val builder =
                    if (styleResId != 0) {
                        CoUIAlertDialogBuilder(this, styleResId)
                    } else {
                        CoUIAlertDialogBuilder(this)
                    }
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                if (message.isNotEmpty()) {
                    builder.setMessage(message)
                }
                // Every branch sets the same blur background level, so all six dialog types look
                // alike behind the dialog.
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                // Each button is added on its own, so any mix of the three can appear. With all
                // three texts empty the dialog has no buttons.
                if (positiveText.isNotEmpty()) {
                    builder.setPositiveButton(positiveText, CommonDialogResultClickListener(this, 0))
                }
                if (negativeText.isNotEmpty()) {
                    builder.setNegativeButton(
                        negativeText,
                        CommonDialogSwapResultClickListener(
                            this,
                            0
                        )
                    )
                }
                if (neutralText.isNotEmpty()) {
                    builder.setNeutralButton(neutralText, CommonDialogCloseClickListener(this))
                }
                // Type 1 is the only branch that also registers a cancel listener. On an Android
                // dialog, cancelling also leads to a dismiss, so a cancel reaches both listeners.
                builder.setOnDismissListener(DialogDismissListener2(this, 0))
                builder.setOnCancelListener(CommonDialogCancelListener(this))
                // show() creates and displays the dialog, and the returned instance is kept for
                // onDestroy.
                dialog = builder.show()
            }
            // The custom style branch puts its message and second title into the builder's
            // customMessage and customTitle properties instead of setMessage. It also supports an
            // icon.
            2 -> {
                val title = (intent?.getStringExtra("key_title") ?: "")
                val message = (intent?.getStringExtra("key_message") ?: "")
                val customTitle = (intent?.getStringExtra("key_custom_title") ?: "")
                val positiveText = (intent?.getStringExtra("key_positive_text") ?: "")
                val negativeText = (intent?.getStringExtra("key_negative_text") ?: "")
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                // Both icon extras are read with empty defaults, 0 for the resource id and "" for
                // the URI, and the branch below picks at most one of them.
                val iconResId = intent.getIntExtra("key_icon_res_id", 0)
                val iconUrl = (intent?.getStringExtra("key_icon_uri") ?: "")
                val builder = CoUIAlertDialogBuilder(
                    this,
                    R.style.COUIAlertDialog_Custom
                )
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                if (message.isNotEmpty()) {
                    builder.customMessage = message
                }
                if (customTitle.isNotEmpty()) {
                    builder.customTitle = customTitle
                }
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                // A nonzero resource id wins over the URI. For example, id set plus URI set gives
                // only the resource icon. If the lookup returns null, no icon is set and the URI
                // is not tried.
                if (iconResId != 0) {
                    ContextResources.DrawableLoader.getDrawable(this, iconResId)?.let {
                        builder.customIcon = it
                    }
                } else if (iconUrl.isNotEmpty()) {
                    // Glide may deliver the drawable asynchronously, so the result goes to a
                    // target that holds the builder rather than being read here.
                    val requestBuilder: RequestBuilder<Drawable?>? =
                        Glide.with(this).asDrawable().load(iconUrl)
                    val target: DrawableLoadTarget = DrawableLoadTarget(builder)
                    requestBuilder?.into(target)
                }
                if (positiveText.isNotEmpty()) {
                    builder.setPositiveButton(
                        positiveText,
                        CommonDialogSwapResultClickListener(
                            this,
                            1
                        )
                    )
                }
                if (negativeText.isNotEmpty()) {
                    builder.setNegativeButton(
                        negativeText,
                        ActivityDialogClickListener(
                            0,
                            this
                        )
                    )
                }
                // Unlike type 1, no cancel listener is registered here, and the dismiss listener
                // is built with the arguments in the other order and a code of 1.
                builder.setOnDismissListener(DismissListener(1, this))
                dialog = builder.show()
            }
            // Bottom-styled button dialog with the same text extras as type 1 but a fixed style.
            // Its button listeners carry code 1 where type 1 uses 0.
            3 -> {
                val title = (intent?.getStringExtra("key_title") ?: "")
                val message = (intent?.getStringExtra("key_message") ?: "")
                val positiveText = (intent?.getStringExtra("key_positive_text") ?: "")
                val negativeText = (intent?.getStringExtra("key_negative_text") ?: "")
                val neutralText = (intent?.getStringExtra("key_neutral_text") ?: "")
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                val builder = CoUIAlertDialogBuilder(
                    this,
                    R.style.COUIAlertDialog_Bottom
                )
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                if (message.isNotEmpty()) {
                    builder.setMessage(message)
                }
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                if (neutralText.isNotEmpty()) {
                    builder.setNeutralButton(neutralText, MultiActionClickListener2(1, this))
                }
                if (negativeText.isNotEmpty()) {
                    builder.setNegativeButton(
                        negativeText,
                        CommonDialogResultClickListener(
                            this,
                            1
                        )
                    )
                }
                if (positiveText.isNotEmpty()) {
                    builder.setPositiveButton(
                        positiveText,
                        CommonDialogSwapResultClickListener(
                            this,
                            1
                        )
                    )
                }
                builder.setOnDismissListener(DialogDismissListener2(this, 0))
                dialog = builder.show()
            }
            // Plain list dialog: only a title and items, with no message or buttons.
            4 -> {
                val title = (intent?.getStringExtra("key_title") ?: "")
                // A missing list becomes an empty list, which the check below turns into an early
                // finish.
                val listItems = (intent?.getStringArrayListExtra("key_list_items") ?: arrayListOf())
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                // The same empty-list guard appears in types 5 and 6, since an adapter or item
                // array with no entries is never built.
                if (listItems.isEmpty()) {
                    LogUtils2.logE(TAG, "List items is empty")
                    finish()
                    return
                }
                val builder = CoUIAlertDialogBuilder(
                    this,
                    R.style.COUIAlertDialog_BottomAssignment
                )
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                // The listener gets the same list that supplies the item array, so dialog
                // positions match the list's indices.
                builder.setItems(listItems.toTypedArray(), ListItemClickListener(0, listItems, this))
                builder.setOnDismissListener(DialogDismissListener2(this, 0))
                dialog = builder.show()
            }
            // Single-choice list dialog with an optional message, one preselected item, disabled
            // items and an optional negative button.
            5 -> {
                val title = (intent?.getStringExtra("key_title") ?: "")
                val message = (intent?.getStringExtra("key_message") ?: "")
                val listItems = (intent?.getStringArrayListExtra("key_list_items") ?: arrayListOf())
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                // The default of -1 matches no position, so nothing is checked. For example, with
                // 4 items and index 2 the checked flags are false, false, true, false.
                val selectedIndex = intent.getIntExtra("key_selected_index", -1)
                // A missing list disables nothing. Indices outside 0 until listItems.size match no
                // position and are ignored.
                val disabledIndices =
                    intent.getIntegerArrayListExtra("key_disabled_indices")
                        ?: emptyList<Int>()
                val negativeText = (intent?.getStringExtra("key_negative_text") ?: "")
                if (listItems.isEmpty()) {
                    LogUtils2.logE(TAG, "List items is empty")
                    finish()
                    return
                }
                // Per-item flags: checked state and disabled state
                val (isCheckedArray, isDisabledArray) =
                    BooleanArray(listItems.size) { it == selectedIndex } to BooleanArray(listItems.size) {
                        it in disabledIndices
                    }
                // The same adapter class is used by type 6. Here it gets the single-choice layout
                // and false as its last argument, while type 6 passes the multi-choice layout and
                // true.
                val singleChoiceAdapter = ChoiceAdapter(
                    this,
                    R.layout.coui_select_dialog_singlechoice,
                    listItems.toTypedArray(),
                    null,
                    isCheckedArray,
                    isDisabledArray,
                    false
                )
                // Flag shared between the item click and dismiss listeners
                val disableUseTinyPadding = Ref.BooleanRef()
                // The click listener gets the shared Ref.BooleanRef, which starts as false, along
                // with the item list, so it can map a clicked position back to its text.
                val singleChoiceListener =
                    ChoiceClickListener(disableUseTinyPadding, this, listItems, 1)
                val builder = CoUIAlertDialogBuilder(
                    this,
                    R.style.COUIAlertDialog_BottomAssignment
                )
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                if (message.isNotEmpty()) {
                    builder.setMessage(message)
                }
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                builder.setAdapter(
                    singleChoiceAdapter,
                    singleChoiceListener
                )
                if (negativeText.isNotEmpty()) {
                    builder.setNegativeButton(negativeText, CommonDialogSwapResultClickListener(this, 0))
                }
                // The dismiss listener receives the same BooleanRef instance as the item click
                // listener, so it reads whatever value that listener stored.
                builder.setOnDismissListener(BindDismissListener(this, disableUseTinyPadding))
                dialog = builder.show()
            }
            // Multi-choice list dialog: any number of preselected and disabled items, with confirm
            // and cancel buttons.
            6 -> {
                val title = (intent?.getStringExtra("key_title") ?: "")
                val message = (intent?.getStringExtra("key_message") ?: "")
                val listItems = (intent?.getStringArrayListExtra("key_list_items") ?: arrayListOf())
                val cancelable = intent.getBooleanExtra("key_cancelable", true)
                val selectedIndices =
                    intent.getIntegerArrayListExtra("key_selected_indices")
                        ?: emptyList<Int>()
                val disabledIndices =
                    intent.getIntegerArrayListExtra("key_disabled_indices")
                        ?: emptyList<Int>()
                val positiveText = (intent?.getStringExtra("key_positive_text") ?: "")
                val negativeText = (intent?.getStringExtra("key_negative_text") ?: "")
                if (listItems.isEmpty()) {
                    LogUtils2.logE(TAG, "List items is empty")
                    finish()
                    return
                }
                // Each flag is true when its position appears in the index list. For example, 4
                // items with selected indices [0, 3] give true, false, false, true. Duplicates
                // change nothing.
                val checkedItems = BooleanArray(listItems.size) { index ->
                    selectedIndices.contains(index)
                }
                val disabledItems = BooleanArray(listItems.size) { index ->
                    disabledIndices.contains(index)
                }
                val adapter = ChoiceAdapter(
                    this,
                    R.layout.coui_select_dialog_multichoice,
                    listItems.toTypedArray(),
                    null,
                    checkedItems,
                    disabledItems,
                    true
                )
                // Flag shared between the confirm and dismiss listeners
                val disableUseTinyPadding = Ref.BooleanRef()
                // The change listener holds the same checkedItems array instance that the adapter
                // and the confirm listener use, so any change it makes to that array is seen by
                // both.
                val multiChoiceListener =
                    CheckedItemsChangeListener(checkedItems, adapter)
                val builder = CoUIAlertDialogBuilder(
                    this,
                    R.style.COUIAlertDialog_BottomAssignment
                )
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                if (message.isNotEmpty()) {
                    builder.setMessage(message)
                }
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setCancelable(cancelable)
                builder.setAdapter(
                    adapter,
                    multiChoiceListener
                )
                // The confirm listener reads the checked flags together with the item list, and it
                // shares the BooleanRef with the dismiss listener registered below.
                if (positiveText.isNotEmpty()) {
                    builder.setPositiveButton(
                        positiveText,
                        CheckedItemsConfirmListener(
                            disableUseTinyPadding,
                            this,
                            checkedItems,
                            listItems
                        )
                    )
                }
                // This listener class comes from the rke.view package and is given code 2 with
                // this activity.
                if (negativeText.isNotEmpty()) {
                    builder.setNegativeButton(
                        negativeText,
                        DialogClickListener(
                            2,
                            this
                        )
                    )
                }
                builder.setOnDismissListener(
                    BindDismissListener(
                        this,
                        disableUseTinyPadding
                    )
                )
                dialog = builder.show()
            }
            else -> {
                LogUtils2.logE(TAG, "Unsupported dialog type: $dialogType")
                finish()
            }
        }
    }

    /**
     * Dismisses the dialog only while it is still on screen, so the dialog's window does not
     * outlive the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logD(TAG, "onDestroy")
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        // Clearing the field drops the activity's hold on the dialog, whether or not it was
        // showing.
        dialog = null
    }
}
