/*
 * Shows a category of car ability rows: setAbilities merges the online and offline ability lists,
 * sorts them, puts a connect row first when there is connect data, and renders each entry as a
 * button preference or a switch-with-loading preference. The inputs are cached before anything
 * else, so onCreatePreferences can replay them when setAbilities ran before the category existed.
 * When a switch starts loading, modeItemCallback runs in lifecycleScope. A main-looper handler
 * then stops the loading, either after a 10 s timeout or at least 500 ms after the start, and the
 * stop-loading callback applies the final checked state. The rows, loadingPreferences and the
 * handler are all found by the same key: the item's id, or its action when the id is null.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUIButtonPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import theme.ThemeAttrResolver
import ui.colors.ColorStateLists

class CarCommonFunctionsPreferenceFragment : COUIPreferenceFragment() {

    /**
     * Found in onCreatePreferences; while it is still null, setAbilities only stores its arguments
     * and returns.
     */
    private var couiPreferenceCategory: COUIPreferenceCategory? = null
    /**
     * Cached by setAbilities; onCreatePreferences replays only when this, offlineAbilities,
     * fusionData and modeItemCallback are all non-null.
     */
    private var onlineAbilities: List<AbilityData>? = null
    private var offlineAbilities: List<AbilityData>? = null
    /**
     * For switch rows, a result of 0 flips the checked state and any other value keeps it; a null
     * result is recorded as -2.
     */
    var modeItemCallback: (suspend (String, AbilityData) -> Int)? = null
    var fusionData: CarFusionData? = null
    /**
     * Enabled flag applied to online rows only; offline rows are always built and updated as
     * enabled.
     */
    var onlineAbilitiesEnable: Boolean = false
    /**
     * Created on first use; the handler holds this fragment only weakly.
     */
    private val handler: Lazy<FragmentHandler> = lazy { FragmentHandler(this@CarCommonFunctionsPreferenceFragment) }
    /**
     * The rows currently shown, in order; setAbilities compares its new list with this to choose
     * between a full rebuild and an in-place update.
     */
    private var abilityList = ArrayList<AbilityData>()
    private val lock: Any = Any()
    /**
     * Keyed by id or action; a key mapped to null is a switch row that is not loading, and a
     * non-null value is a switch whose load is in progress.
     */
    private val loadingPreferences = LinkedHashMap<String, LoadingPreferenceState?>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (listView as COUIRecyclerView).setOverScrollEnable(false)
    }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The category starts hidden, with no icon space; setAbilities makes it visible once it
        // has entries.
        addPreferencesFromResource(R.xml.preference_panel_common_functions)
        couiPreferenceCategory = findPreference<COUIPreferenceCategory>("preference_category_common_functions")
        val noCheckBox = false
        couiPreferenceCategory?.run {
            title = context.getString(R.string.common_functions)
            isIconSpaceReserved = noCheckBox
            isVisible = noCheckBox
        }
        LogUtils2.logDebugLong(TAG, "initPreferenceView: call from onCreatePreferences")
        // Covers the case where setAbilities was called before the view existed: it stored its
        // inputs and returned at the null-category check, so the rows are built here.
        fusionData?.also { fusionData ->
            onlineAbilities?.also { onlineAbilities ->
                offlineAbilities?.also { offlineAbilities ->
                    modeItemCallback?.also { callback ->
                        setAbilities(
                            fusionData,
                            onlineAbilities,
                            offlineAbilities,
                            onlineAbilitiesEnable,
                            callback
                        )
                    }
                }
            }

        }
    }

    /**
     * Runs entirely under lock; the fields are stored before the null-category check so that a
     * later onCreatePreferences can replay them.
     */
    fun setAbilities(
        carFusionData: CarFusionData,
        onlineAbilities: List<AbilityData>?,
        offlineAbilities: List<AbilityData>?,
        onlineAbilitiesEnable: Boolean,
        modeItemCallback: (suspend (String, AbilityData) -> Int)?
    ) {
        synchronized(lock) {
            this.fusionData = carFusionData
            this.modeItemCallback = modeItemCallback
            this.onlineAbilitiesEnable = onlineAbilitiesEnable
            this.offlineAbilities = offlineAbilities
            this.onlineAbilities = onlineAbilities
            // Nothing can be rendered yet; the inputs just stored are picked up by
            // onCreatePreferences.
            if (couiPreferenceCategory == null) {
                LogUtils2.logDebugLong(TAG, "initPreferenceView: couiPreferenceCategory is null")
                return
            }
            // With both lists null or empty the category and abilityList are both emptied.
            if (onlineAbilities.isNullOrEmpty() && offlineAbilities.isNullOrEmpty()) {
                couiPreferenceCategory?.removeAll()
                abilityList = ArrayList()
                if (couiPreferenceCategory != null) {
                    couiPreferenceCategory!!.isVisible = false
                }

                return
            }
            couiPreferenceCategory?.isVisible = true
            val newAbilityList = ArrayList<AbilityData>()
            LogUtils2.logInfo(TAG, "onlineAbilities:$onlineAbilities,offlineAbilities:$offlineAbilities")

            // A null list adds nothing.
            newAbilityList.addAll(onlineAbilities ?: ArrayList())
            newAbilityList.addAll(offlineAbilities ?: ArrayList())


            // Sorts by index in ascending order, with online before offline on a tie; e.g. index 2
            // versus 5 gives diff -3, so 2 comes first, while two entries with index 3 put the
            // online one first.
            newAbilityList.sortWith { a, b ->
                val diff = a.index - b.index
                if (diff == 0) {
                    if (a.isOnline == b.isOnline) {
                        0
                    } else {
                        if (a.isOnline) {
                            -1
                        } else {
                            1
                        }
                    }
                } else {
                    diff
                }
            }
            // The connect row is inserted after sorting, so it always comes first whatever its
            // index; its text reflects the current onlineAbilitiesEnable.
            if (carFusionData.carConnectData != null) {
                // With no attached context the name and state text are empty strings.
                val connectName = context?.getString(R.string.car_plus_connect) ?: ""
                val connectState = getConnectStateText(onlineAbilitiesEnable)
                newAbilityList.add(
                    INITIAL_INDEX,
                    AbilityData(
                        0,
                        -999,
                        "",
                        "",
                        connectName,
                        ACTION_TO_CONNECT_OCAR,
                        connectState,
                        "",
                        ACTION_TO_CONNECT_OCAR,
                        false
                    )
                )
            }
            // True when the size differs or any position has a different key; the same keys in the
            // same order lead to an in-place update instead.
            val needRemoveAll =
                isAbilityListChanged(abilityList, newAbilityList)
            LogUtils2.logDebugLong(TAG, "needRemoveAll $needRemoveAll")
            this.onlineAbilities = onlineAbilities
            this.offlineAbilities = offlineAbilities
            abilityList = newAbilityList
            if (needRemoveAll) {
                couiPreferenceCategory?.let { category ->
                    category.removeAll()
                    // Each row's order is its position in the sorted list; online rows take
                    // onlineAbilitiesEnable and offline rows are always enabled.
                    abilityList.forEachIndexed { index, item ->
                        val preference = createAbilityPreference(
                            index,
                            item,
                            if (item.isOnline) onlineAbilitiesEnable else true
                        )
                        // createAbilityPreference returns null without a context, and that row is
                        // then skipped.
                        preference?.let {
                            couiPreferenceCategory?.addPreference(it)
                        }
                    }
                }
            } else {
                // The keys already match position by position, so each existing row is found by
                // key and gets its order, title, summary, listeners and colors refreshed.
                abilityList.forEachIndexed { index, item ->
                    val preference: Preference? =
                        couiPreferenceCategory?.findPreference<Preference>(item.id ?: item.action)
                    preference?.also {
                        it.order = index
                        updateAbilityPreference(it, item, if (item.isOnline) onlineAbilitiesEnable else true)
                    }
                }
            }
        }
    }

    /**
     * No-op when detached or when the flag is unchanged. Otherwise it recolors every row with the
     * new flag and then calls refreshConnectButton, which re-updates all rows with offline rows
     * forced to enabled.
     */
    fun setOnlineEnabled(enable: Boolean) {
        if (activity == null) return
        synchronized(lock) {
            LogUtils2.logDebugLong(TAG, "setOnlineAbilitiesEnable:$onlineAbilitiesEnable,$enable,$abilityList")
            if (onlineAbilitiesEnable != enable) {
                onlineAbilitiesEnable = enable
                abilityList.forEach {
                    val preference: Preference? =
                        couiPreferenceCategory?.findPreference<Preference>(it.id ?: it.action)
                    preference?.also { it1 -> applyButtonColors(it1, it, enable) }
                }
                refreshConnectButton(enable)
            }
        }
    }


    /**
     * Only COUIButtonPreference rows other than the connect row are recolored; any other row is
     * left untouched. Enabled rows take theme attributes, and disabled rows take fixed color
     * resources for the button text and container.
     */
    private fun applyButtonColors(preference: Preference, item: AbilityData, enable: Boolean) {
        val contextThemeWrapper = context ?: return
        if (preference is COUIButtonPreference && item.action != ACTION_TO_CONNECT_OCAR) {
            // Every color that actually changes triggers a refresh of the preference
            if (enable) {
                val buttonTextColor = ThemeAttrResolver.resolveColor(R.attr.couiColorLabelPrimary, contextThemeWrapper)
                if (preference.buttonTextColor != buttonTextColor) {
                    preference.buttonTextColor = buttonTextColor
                    preference.notifyChanged()
                }
                val labelColor = ThemeAttrResolver.resolveColor(R.attr.couiColorLabelPrimary, contextThemeWrapper)
                if (preference.titleTextColor != labelColor) {
                    preference.titleTextColor = labelColor
                    preference.notifyChanged()
                }
                val containerColor = ThemeAttrResolver.resolveColor(R.attr.couiColorContainer8, contextThemeWrapper)
                if (preference.buttonContainerColor != containerColor) {
                    preference.buttonContainerColor = containerColor
                    preference.notifyChanged()
                }
                val colorList = ColorStateLists.createColorStateList(
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelPrimary, contextThemeWrapper),
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper)
                )
                if (preference.buttonTextColors !== colorList) {
                    preference.buttonTextColors = colorList
                    preference.notifyChanged()
                }
                // The title color list is replaced and notified on each call, with no comparison
                // first.
                preference.titleTextColors = ColorStateLists.createColorStateList(
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelPrimary, contextThemeWrapper),
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper)
                )
                preference.notifyChanged()
            } else {
                // The context was already checked above, so requireContext does not throw here.
                val buttonTextColor = requireContext().getColor(R.color.coui_color_label_tertiary)
                if (preference.buttonTextColor != buttonTextColor) {
                    preference.buttonTextColor = buttonTextColor
                    preference.notifyChanged()
                }
                val containerColor = requireContext().getColor(R.color.coui_color_container8)
                if (preference.buttonContainerColor != containerColor) {
                    preference.buttonContainerColor = containerColor
                    preference.notifyChanged()
                }
                val colorList = ColorStateLists.createColorStateList(
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper),
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper)
                )
                if (preference.buttonTextColors !== colorList) {
                    preference.buttonTextColors = colorList
                    preference.notifyChanged()
                }
                preference.titleTextColors = ColorStateLists.createColorStateList(
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper),
                    ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTertiary, contextThemeWrapper)
                )
                preference.notifyChanged()
            }
        }
    }

    /**
     * Listeners capture the enable flag when they are created, so button rows get new listeners
     * each time to pick up the current flag. Switch rows instead have any running load stopped and
     * their checked state reset from buttonText.
     */
    private fun updateAbilityPreference(preference: Preference, item: AbilityData, enable: Boolean) {
        if (context == null) return
        preference.title = item.name
        preference.summary = item.subName
        LogUtils2.logDebugLong(TAG, "updateAbilityPreference:${preference.key},$enable,$item")
        when (preference) {
            is COUIButtonPreference -> {
                preference.apply {
                    buttonText = item.buttonText
                    setOnButtonClickListener(FunctionButtonListener(this@CarCommonFunctionsPreferenceFragment, enable, item))
                    onPreferenceClickListener = PreferenceClickListener(this@CarCommonFunctionsPreferenceFragment, enable, item)
                    applyButtonColors(preference, item, enable)
                }
            }

            is COUISwitchLoadingPreference -> {

                // Clears pending timeout messages for every switch row, not only this one.
                handler.value.removeCallbacksAndMessages(null)
                val id = item.id ?: item.action
                // If this key is loading, the spinner is stopped on the preference recorded at the
                // start of loading; otherwise it is stopped on the row passed in.
                val loadingStatePreference =
                    loadingPreferences[id]
                if (loadingStatePreference != null) {
                    loadingStatePreference.let {
                        (it.preference.switchView)?.stopLoading()
                    }
                } else {
                    (preference.switchView)?.stopLoading()
                }
                // A buttonText of "0" means off; any other text means checked.
                preference.isChecked = item.buttonText != "0"
                applyButtonColors(preference, item, enable)
            }
        }
    }

    /**
     * Type 1 builds a switch row and any other type builds a button row; the result is null only
     * when the fragment has no context.
     */
    private fun createAbilityPreference(index: Int, item: AbilityData, enable: Boolean): Preference? {
        val contextThemeWrapper = context ?: return null

        val preference: Preference
        val id = item.id ?: item.action

        LogUtils2.logDebugLong(TAG, "createAbilityPreference:$id")
        when {
            item.type != 1 -> {
                preference = COUIButtonPreference(contextThemeWrapper, null).apply {
                    buttonText = item.buttonText
                    setOnButtonClickListener(FunctionButtonListener(this@CarCommonFunctionsPreferenceFragment, enable, item))
                    onPreferenceClickListener = PreferenceClickListener(this@CarCommonFunctionsPreferenceFragment, enable, item)
                }
                applyButtonColors(preference, item, enable)
            }

            else -> {
                preference = COUISwitchLoadingPreference(contextThemeWrapper)
                loadingPreferences[id] = null
                preference.run {
                    isChecked = item.buttonText != "0"
                    setDefaultValue(isChecked)
                    isPersistent = false
                    val id = item.id ?: item.action

                    loadingPreferences[id] = null
                    // onEnable runs when the switch starts loading. It records the current checked
                    // state, arms the 10 s timeout and calls modeItemCallback in lifecycleScope.
                    val stateCallbacks = LoadingStateCallbacks(onEnable = {
                        if (preference.isEnabled) {
                            // oldChecked and newChecked both start as the current state;
                            // newChecked changes only after the callback returns.
                            loadingPreferences[id] = LoadingPreferenceState(
                                preference,
                                oldChecked = preference.isChecked,
                                newChecked = preference.isChecked
                            )
                            LogUtils2.logDebugLong(TAG, "LoadingPreference:${loadingPreferences[id]}")

                            // Fallback if the callback never returns: after 10,000 ms the handler
                            // stops loading, and onDisable applies newChecked, which still equals
                            // oldChecked.
                            handler.value.sendMessageDelayed(
                                handler.value.obtainMessage(
                                    FragmentHandler.MSG_TIME_OUT1,
                                    id
                                ), 10 * 1000L
                            )
                            lifecycleScope.launch {
                                val t1 = System.currentTimeMillis()
                                val result = modeItemCallback?.invoke(item.action, item)
                                // Keep the loading state visible for at least 500 ms
                                val delay =
                                    500L - (System.currentTimeMillis() - t1)
                                // Cancels the 10 s timeout and any earlier stop message for this
                                // key before the new stop is queued.
                                handler.value.removeMessages(FragmentHandler.MSG_TIME_OUT1, id)
                                handler.value.removeMessages(FragmentHandler.MSG_TIME_OUT2, id)
                                loadingPreferences[id]?.let {
                                    it.result = result ?: -2
                                    val oldChecked = it.oldChecked
                                    // E.g. oldChecked false with result 0 gives true; with result
                                    // 1 or a null result it stays false.
                                    val newChecked =
                                        if (result == 0) !oldChecked else oldChecked
                                    it.newChecked = newChecked
                                }
                                val message =
                                    handler.value.obtainMessage(
                                        FragmentHandler.MSG_TIME_OUT2,
                                        id
                                    )
                                if (delay > 0) {
                                    handler.value.sendMessageDelayed(
                                        message,
                                        delay
                                    )
                                } else {
                                    handler.value.sendMessage(message)
                                }
                            }
                        }
                    }, onDisable = {
                        LogUtils2.logDebugLong(
                            TAG,
                            "onStopLoading:${loadingPreferences[id]}"
                        )
                        val loadingStatePreference =
                            loadingPreferences[id]
                        if (loadingStatePreference != null) {
                            loadingStatePreference.let {
                                isChecked = it.newChecked
                            }
                            loadingPreferences[id] = null
                        } else {
                            LogUtils2.logDebugLong(TAG, "onStopLoading not loading")
                            // A stop with no load in progress leaves the switch unchecked.
                            isChecked = false
                        }
                    })
                    // The same callbacks object is stored on the preference and registered on the switch.
                    loadingStateListener = stateCallbacks

                    // With no switch view yet, the callbacks are only stored on the preference
                    // through loadingStateListener.
                    preference.switchView?.setOnLoadingStateChangedListener(
                        stateCallbacks
                    )
                }
                applyButtonColors(preference, item, enable)
            }
        }

        preference.run {
            // The key is id or action; every findPreference lookup in this class relies on it.
            key = id
            order = index
            title = item.name
            summary = item.subName

        }
        return preference
    }

    /**
     * True gives the disconnected string and false the connect string; with no context the text is
     * empty.
     */
    private fun getConnectStateText(newState: Boolean) = context?.getString(
        if (newState) {
            R.string.disconnected
        } else {
            R.string.connect
        }
    ) ?: ""

    /**
     * Takes no lock itself; setOnlineEnabled calls it while holding lock. It rewrites the connect
     * row's buttonText in the shared AbilityData and then re-applies every row.
     */
    internal fun refreshConnectButton(enable: Boolean) {
        abilityList.forEach { item ->
            val preference: Preference? = couiPreferenceCategory?.findPreference<Preference>(item.id ?: item.action)
            preference?.let {
                if (item.action == ACTION_TO_CONNECT_OCAR) {
                    item.buttonText = getConnectStateText(enable)
                }
                updateAbilityPreference(preference, item, if (item.isOnline) enable else true)
            }
        }
    }

    companion object {
        private const val TAG = "CarCommonFunctionsPreferenceFragment"
        private const val ACTION_TO_CONNECT_OCAR = "ocar_action_to_connect_ocar"
        const val INITIAL_INDEX = 0
        /**
         * Compares keys position by position; e.g. [a, b] against [b, a] is a change, while [a, b]
         * against [a, b] with new names or states is not.
         */
        private fun isAbilityListChanged(
            origin: List<AbilityData>,
            new: ArrayList<AbilityData>,
        ): Boolean {
            if (origin.size != new.size) {
                return true
            }
            var needRemoveAll = false
            origin.forEachIndexed { index, originAbility ->
                val newAbility = new[index]
                val newId = newAbility.id ?: newAbility.action
                val originId = originAbility.id ?: originAbility.action
                if (newId != originId) {
                    needRemoveAll = true
                }
            }
            return needRemoveAll
        }
    }

    /**
     * Maps the switch's start and stop loading events to the two lambdas given by
     * createAbilityPreference.
     */
    private class LoadingStateCallbacks(
        private val onEnable: () -> Unit,
        private val onDisable: () -> Unit
    ) : COUISwitch.OnLoadingStateChangedListener {
        override fun onStartLoading() {
            onEnable.invoke()
        }

        override fun onStopLoading() {
            onDisable.invoke()
        }
    }

    /**
     * Loading record for one switch; result stays -2 until the callback returns.
     */
    private data class LoadingPreferenceState(
        val preference: COUISwitchLoadingPreference,
        var result: Int = -2,
        val oldChecked: Boolean,
        var newChecked: Boolean
    ) {
        override fun toString(): String =
            "LoadingPreference(preference=$preference, ret=$result, oldChecked=$oldChecked, newChecked=$newChecked)"
    }

    /**
     * Runs on the main looper. Both message kinds carry the key in obj and stop loading on that
     * key's switch if it is still loading.
     */
    class FragmentHandler(fragment: CarCommonFunctionsPreferenceFragment) : Handler(Looper.getMainLooper()) {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // Messages that arrive after the fragment has been collected are dropped.
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                MSG_TIME_OUT1, MSG_TIME_OUT2 -> {
                    val id = msg.obj as String
                    val loadingStatePreference = fragment.loadingPreferences[id]
                    // A null entry means the load already ended, so there is nothing to stop.
                    loadingStatePreference
                        ?.let { (it.preference.switchView)?.stopLoading() }
                        ?: return
                }
            }
        }

        companion object {
            /**
             * MSG_TIME_OUT1 is the 10 s timeout and MSG_TIME_OUT2 is the stop sent after the
             * callback returns.
             */
            const val MSG_TIME_OUT1 = 1
            const val MSG_TIME_OUT2 = 2
        }
    }
}
