/*
 * Shows a car's abilities as rows in one preference category. initPreferenceView stores the car
 * data, the ability list, the connection flag and an ability callback. It then sorts the list,
 * puts a connect entry first when the car data has connection data, and either rebuilds every row
 * through createAbilityPreference or updates the existing rows in place. The ability type picks
 * the row kind, and clicks end in handlePreferenceClick or the suspend abilityAction callback. A
 * switch toggle is tracked in loadingStates: a coroutine runs the action, and FragmentHandler
 * messages 1 and 2 end the loading so the stop callback can apply the result. State written by
 * initPreferenceView and setOnlineAbilitiesEnable is guarded by lock, and a call made before
 * onCreatePreferences is replayed there.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIRecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUIButtonPreference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUILoadInstallProgressPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2
import nightmode.DarkModeUtil
import theme.ThemeAttrResolver
import ui.colors.ColorStateLists
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heytap.msp.sdk.core.BleStatusTask
import java.lang.ref.WeakReference
import java.util.Base64
import kotlinx.coroutines.launch

/**
 * The public entry points are initPreferenceView, setOnlineAbilitiesEnable, handlePreferenceClick
 * and downloadAbility, and updateCarPlusConnectStatus is internal. Rows are never built directly
 * by callers; they come from initPreferenceView, either in that call or in the replay from
 * onCreatePreferences.
 */
class CarPlusPreferenceFragment : COUIPreferenceFragment() {

    companion object {
        private const val TAG = "CarPlusPreferenceFragment"
        /**
         * Order given to the first row, and the position where initPreferenceView inserts the
         * connect entry.
         */
        private const val INITIAL_INDEX = 0
        /**
         * Id of the synthetic connect entry. A type 3 ability with this id becomes a
         * COUIButtonIconPreference stored in connectPreference, and applyPreferenceColors skips
         * its button colours by comparing action against it.
         */
        private const val ACTION_START_CAR_CONNECT = "oplus.intent.action.START_CAR_CONNECT"

        /**
         * Tells initPreferenceView whether rows must be rebuilt. It returns true when the lists
         * differ in length or any position holds a different identity (id, else action). Names,
         * texts and icons are not compared, so those changes go through the in-place update.
         * Example: old [a, b] and new [b, a] gives true; old [a, b] and new [a, b] with a renamed
         * gives false; two empty lists give false.
         */
        private fun abilitiesChanged(
            oldAbilities: ArrayList<AbilityData>,
            newAbilities: ArrayList<AbilityData>
        ): Boolean {
            if (oldAbilities.size != newAbilities.size) {
                return true
            }
            var isChanged = false

            // Sizes are equal past the check above, so indexing newAbilities stays in range; every
            // index is checked, even after a difference is found.
            oldAbilities.forEachIndexed { index, ability ->
                val oldId = newAbilities[index].id ?: newAbilities[index].action
                val newId = ability.id ?: ability.action
                if (oldId != newId) {
                    isChanged = true
                }
            }
            return isChanged
        }

        /**
         * A null flag counts as false. Only jump and button preferences are handled, and the red-dot mode is
         * written, with notifyChanged() called, only when its value actually changes.
         */
        private fun setUpdateIndicator(pref: Preference, show: Boolean?) {
            val showIndicator = show ?: false
            // Each write happens only when the mode differs, so repeated updates from
            // initPreferenceView or setOnlineAbilitiesEnable don't redraw rows that already show
            // the right state.
            when (pref) {
                is COUIJumpPreference -> {
                    if (showIndicator) {
                        if (pref.redDotMode != 1) {
                            pref.redDotMode = 1
                            pref.notifyChanged()
                        }
                    } else {
                        if (pref.redDotMode != 0) {
                            pref.redDotMode = 0
                            pref.notifyChanged()
                        }
                    }
                }
                is COUIButtonPreference -> {
                    if (showIndicator) {
                        if (pref.redDotMode != 1) {
                            pref.redDotMode = 1
                            pref.notifyChanged()
                        }
                    } else {
                        if (pref.redDotMode != 0) {
                            pref.redDotMode = 0
                            pref.notifyChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Created on first use. It posts on the main looper and holds the fragment only weakly, so
     * delayed switch timeouts don't keep a destroyed fragment alive.
     */
    private val fragmentHandler by lazy {
        FragmentHandler(this)
    }

    /**
     * Set in onCreatePreferences; while it is null, initPreferenceView only stores its arguments.
     */
    private var preferenceCategory: COUIPreferenceCategory? = null

    /**
     * Volatile because createConnectAbility and applyPreferenceColors read it outside lock, while
     * initPreferenceView and setOnlineAbilitiesEnable write it under lock.
     */
    @Volatile
    private var connected: Boolean = false

    /**
     * Last car data passed to initPreferenceView. handlePreferenceClick needs it for the intent
     * extras and does nothing while it is null.
     */
    private var carFusionData: CarFusionData? = null

    /**
     * Holds the raw copy until rows are built, then the sorted list with the connect entry. It is
     * the old side of the abilitiesChanged diff and the set walked by setOnlineAbilitiesEnable.
     */
    private var abilities: ArrayList<AbilityData> = arrayListOf()

    /**
     * Runs an ability by name. The switch flow treats a result of 0 as success and stores a null
     * result as -2; the value is replaced on each initPreferenceView call.
     */
    private var abilityAction: (suspend (actionName: String?, ability: AbilityData) -> Int?)? =
        null

    /**
     * Guards the state writes and preference-tree changes made in initPreferenceView and
     * setOnlineAbilitiesEnable.
     */
    private val lock = Object()

    /**
     * The row built for the connect entry. updateCarPlusConnectStatus restyles it, and each of its
     * steps does nothing while this is null.
     */
    private var connectPreference: COUIButtonIconPreference? = null

    /**
     * Keyed by switch identity (id, else action): a LoadingPreference while a toggle runs, null
     * otherwise. The stop callback and FragmentHandler look entries up here; a missing or null
     * entry means there is no result to apply.
     */
    private val loadingStates = LinkedHashMap<String?, LoadingPreference?>()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflates the layout that holds the common category.
        addPreferencesFromResource(R.xml.preference_panel_common)

        // The category starts hidden with its title set; initPreferenceView shows it once it has
        // abilities.
        preferenceCategory =
            (findPreference<COUIPreferenceCategory>("preference_category_common")?.apply {
                var title = context.getString(R.string.car_plus_connect)
                this.title = title
                isIconSpaceReserved = false
                isVisible = false
            })
        LogUtils2.logDebugLong(
            TAG,
            "onCreatePreferences: savedInstanceState=$savedInstanceState, rootKey=$rootKey"
        )
        LogUtils2.logDebugLong(TAG, "initPreferenceView: call from onCreatePreferences")
        // Replays the state that an earlier initPreferenceView call stored while the category was
        // missing. If no car data or callback has been stored yet, the returns skip building and
        // the category stays hidden.
        initPreferenceView(carFusionData ?: return, abilities, connected, abilityAction ?: return)
    }

    /**
     * Builds one row for an ability and returns null when the fragment is detached from a context.
     * The key set at the end is the id-or-action identity that later findPreference calls rely on.
     */
    private fun createAbilityPreference(
        index: Int,
        abilityData: AbilityData,
        enable: Boolean
    ): Preference? {
        val ctx = context ?: return null

        val id = abilityData.id ?: abilityData.action

        LogUtils2.logDebugLong(
            TAG,
            "createAbilityPreference:$id, type=${abilityData.type}, enable=$enable"
        )

        // The type picks the row kind: 1 a loading switch, 2 a jump row, 3 a button row, 4 a jump
        // row showing buttonText, 5 a display-only jump row, and any other value a load/install
        // progress row.
        val preference: Preference = when (abilityData.type) {
            1 -> {
                val id2 = abilityData.id ?: abilityData.action
                val switchPref = COUISwitchLoadingPreference(ctx).apply {
                    // Only the text "0" means unchecked; any other text, null included, starts the
                    // switch checked.
                    val isChecked = abilityData.buttonText != "0"
                    this@CarPlusPreferenceFragment.loadingStates[id2] = null
                    this.isChecked = isChecked
                    setDefaultValue(this.isChecked)
                    // Not persistent, so the checked state comes from the ability data and not
                    // from stored preference values.
                    isPersistent = false
                    this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action] =
                        null
                    // Runs when the switch starts loading. A disabled switch records nothing and
                    // posts no message.
                    val preferenceAction = {
                        if (isEnabled) {
                            // Both checked values start as the current state, so if the timeout
                            // fires before a result arrives, the switch keeps its state.
                            this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action] =
                                LoadingPreference(this, this.isChecked, this.isChecked)
                            LogUtils2.logDebugLong(
                                TAG,
                                "LoadingPreference:${this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action]}"
                            )
                            // Message 1 is a 10 second timeout keyed by the ability id, else its
                            // action. If the action has not finished by then, handleMessage calls
                            // stopLoading() on the switch while the loading entry still holds newChecked
                            // equal to oldChecked.
                            fragmentHandler.obtainMessage(1, abilityData.id ?: abilityData.action)
                                .apply {
                                    fragmentHandler.sendMessageDelayed(this, 10000L)
                                }
                            // Runs in the fragment's lifecycle scope on the main thread, so it is
                            // cancelled when the fragment's lifecycle is destroyed.
                            this@CarPlusPreferenceFragment.lifecycleScope
                                .launch {
                                    val startTime = System.currentTimeMillis()

                                    // Unlike handlePreferenceClick, a switch prefers action and
                                    // falls back to intentAction only when action is empty, and it
                                    // always passes the chosen name to abilityAction instead of
                                    // starting an activity.
                                    val action =
                                        if (abilityData.action.isNullOrEmpty()) {
                                            if (abilityData.intentAction.isNullOrEmpty()) {
                                                val errorMsg = "Switch AbilityData action and intentAction are both null or empty, abilityId=${abilityData.id ?: abilityData.action}"
                                                LogUtils2.logError(TAG, errorMsg)
                                                // Returning here ends the coroutine before message 1
                                                // is removed. The 10 second timeout therefore still
                                                // fires, and the entry in loadingStates keeps its
                                                // unchanged state.
                                                return@launch
                                            } else {
                                                abilityData.intentAction
                                            }
                                        } else {
                                            abilityData.action
                                        }
                                            ?: return@launch
                                    val ret =
                                        this@CarPlusPreferenceFragment.abilityAction?.invoke(action, abilityData)
                                    // 加载状态至少显示 500ms
                                    val delayTime =
                                        500 - (System.currentTimeMillis() - startTime)

                                    // Removing the timeout and any earlier result message first
                                    // means only this result ends the loading. The key comes from
                                    // the same abilityData as when the message was queued, and
                                    // Handler matches that object by reference.
                                    fragmentHandler.removeMessages(1, abilityData.id ?: abilityData.action)
                                    fragmentHandler.removeMessages(2, abilityData.id ?: abilityData.action)
                                    this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action]?.apply {
                                            // A null result is stored as -2, and only 0 flips the
                                            // state. Example: oldChecked true and ret 0 give
                                            // newChecked false, while ret 1 keeps it true. If the
                                            // entry was already cleared, nothing is recorded.
                                            this.ret = ret ?: -2
                                            this.newChecked = if (ret == 0) !oldChecked else oldChecked
                                        }
                                    val message = fragmentHandler
                                        .obtainMessage(
                                            2,
                                            abilityData.id ?: abilityData.action
                                        )
                                    // Example: if the action returns after 120 ms, delayTime is
                                    // 380 and message 2 is posted 380 ms later. If it returns
                                    // after 800 ms, delayTime is -300 and the message is sent at
                                    // once.
                                    if (delayTime > 0) {
                                        fragmentHandler.sendMessageDelayed(
                                            message,
                                            delayTime
                                        )
                                    } else {
                                        fragmentHandler.sendMessage(message)
                                    }
                                }
                        }
                    }
                    // Runs when the switch reports that loading stopped, after a handler message
                    // or after updateAbilityPreference stops it.
                    val preferenceStopAction: () -> Unit = {
                        LogUtils2.logDebugLong(
                            TAG,
                            "onStopLoading:${this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action]}"
                        )
                        val loadingPref = this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action]
                        loadingPref?.apply {
                            // Applies the outcome the coroutine chose and clears the entry, so a
                            // second stop finds nothing to apply.
                            preference.isChecked = this.newChecked
                            this@CarPlusPreferenceFragment.loadingStates[abilityData.id ?: abilityData.action] =
                                null
                        }
                            ?: run {
                                LogUtils2.logDebugLong(TAG, "onStopLoading not loading")
                                // With no recorded toggle, the switch is set unchecked instead of
                                // being left as it was.
                                this@apply.isChecked = false
                            }
                    }
                    val switchLoadingCallback =
                        SwitchLoadingCallback(preferenceAction, preferenceStopAction)
                    // The same callback object is registered on the preference and, below, on its
                    // switch.
                    setLoadingStateListener(switchLoadingCallback)

                    val mSwitch = switchView
                    // The listener is attached only when switchView is a COUISwitch; otherwise only the preference
                    // holds the callback.
                    if (mSwitch is COUISwitch) {
                        mSwitch.setOnLoadingStateChangedListener(switchLoadingCallback)
                    }
                }
                switchPref
            }

            2 -> {
                val pref = COUIJumpPreference(ctx)
                bindPreferenceClick(pref, abilityData, enable)
                pref
            }

            3 -> {
                // Only the connect entry's id gets the icon button and becomes connectPreference;
                // every other type 3 ability gets a plain button row.
                if (abilityData.id == ACTION_START_CAR_CONNECT) {
                    val buttonPref = COUIButtonIconPreference(ctx).apply {
                        val btnText = abilityData.buttonText
                        if (!TextUtils.equals(
                                btnText,
                                buttonText
                            )
                        ) {
                            buttonText = btnText
                            notifyChanged()
                        }
                        connectPreference = this
                        v0 = true

                        // The row click and the button press both go to listeners that capture the
                        // enable flag and the ability as they were at creation.
                        onPreferenceClickListener = PreferenceClickListener(enable, this@CarPlusPreferenceFragment, abilityData)
                        clickCallback = PreferenceActionListener(
                            enable,
                            this@CarPlusPreferenceFragment,
                            abilityData
                        )
                    }
                    buttonPref
                } else {
                    val buttonPref = COUIButtonPreference(ctx, null).apply {
                        buttonText = abilityData.buttonText
                        v0 = true
                        // The row click goes to a BleStatusTask, the same listener kind that jump
                        // rows use, and the button press goes to PreferenceActionListener.
                        onPreferenceClickListener = BleStatusTask(this@CarPlusPreferenceFragment, abilityData, enable)
                        setOnButtonClickListener(PreferenceActionListener(
                            enable,
                            this@CarPlusPreferenceFragment,
                            abilityData
                        ))
                    }
                    buttonPref
                }
            }

            4 -> {
                val pref = COUIJumpPreference(ctx).apply {
                    // The ability's buttonText is shown as the row's assignment text, and the
                    // click is wired like type 2.
                    assignment = abilityData.buttonText
                }
                bindPreferenceClick(pref, abilityData, enable)
                pref
            }

            // Type 5 gets no click listener, unlike types 2 and 4. Selectable and the jump mark are only written when
            // they differ.
            5 -> {
                val pref = COUIJumpPreference(ctx).apply {
                    assignment = abilityData.buttonText
                    if (isSelectable) {
                        isSelectable = false
                        notifyChanged()
                    }
                    if (jumpMark != null) {
                        jumpMark = null
                        notifyChanged()
                    }
                }
                pref
            }

            else -> {
                // The fallback for any other type, such as 0 or 6. The button press goes to
                // ProgressClickListener with this row, and the row click goes through
                // ClickThrottle to PreferenceClickListener2.
                val buttonPref = COUILoadInstallProgressPreference(ctx, null).apply {
                    val btnText = abilityData.buttonText
                    if (!TextUtils.equals(btnText, buttonText)) {
                        buttonText = btnText
                    }
                    v0 = true
                    setOnButtonClickListener(ProgressClickListener(this, enable, this@CarPlusPreferenceFragment, abilityData))
                }
                ClickThrottle.of(buttonPref)
                    .setOnClickListener(PreferenceClickListener2(enable, this@CarPlusPreferenceFragment, abilityData))
                buttonPref
            }
        }.apply {
            // The key is the identity that initPreferenceView and setOnlineAbilitiesEnable use to
            // find this row again; order keeps the row's position in the sorted list.
            key = id
            order = index
            title = abilityData.name
            summary = abilityData.subName

            // Icon, colours and red dot are applied here in the same order as at the end of
            // updateAbilityPreference, so built rows and updated rows are styled alike.
            loadIcon(ctx, abilityData, enable, this)
            // 统一设置颜色
            applyPreferenceColors(this, abilityData, enable)
            setUpdateIndicator(this, abilityData.showUpdateIcon)
        }
        return preference
    }

    /**
     * Adapts COUISwitch.OnLoadingStateChangedListener: start calls the start lambda and stop the stop lambda.
     */
    class SwitchLoadingCallback(
        private val startCallback: () -> Unit,
        private val stopCallback: () -> Unit
    ) :
        COUISwitch.OnLoadingStateChangedListener {
        override fun onStartLoading() {
            startCallback.invoke()
        }

        override fun onStopLoading() {
            stopCallback.invoke()
        }

    }

    /**
     * One running switch toggle. oldChecked is the state when loading started, newChecked is what
     * the stop callback applies, and ret is the action's result.
     */
    data class LoadingPreference(
        val preference: COUISwitchLoadingPreference,
        var ret: Int,
        val oldChecked: Boolean,
        var newChecked: Boolean
    ) {

        /**
         * Starts with ret -2, the same value the coroutine stores when abilityAction returns null.
         */
        constructor(
            preference: COUISwitchLoadingPreference,
            oldChecked: Boolean,
            newChecked: Boolean
        ) : this(preference, -2, oldChecked, newChecked)
    }

    /**
     * Builds the synthetic connect entry that initPreferenceView puts first. Its texts come from
     * resources and fall back to empty strings when detached, and its button text follows
     * connected at build time.
     */
    private fun createConnectAbility() = AbilityData(
    3,
    -999,
    "",
    "",
    context?.getString(R.string.connect_car_title) ?: "",
    ACTION_START_CAR_CONNECT,
    if (connected) {
        context?.getString(
            R.string.disconnect_car_button_text
        )
    } else {
        context?.getString(
            R.string.connect_car_button_text
        )
    }
        ?: "",
    context?.getString(R.string.connect_car_summary) ?: "",
    ACTION_START_CAR_CONNECT,
    false,
    ACTION_START_CAR_CONNECT,
    null,
    false,
    1,
)

    fun handlePreferenceClick(ability: AbilityData) {
        // An ability with abilityType 0 is ignored while disconnected, and nothing happens without
        // car data.
        if (ability.abilityType != null && ability.abilityType == 0 && !connected) {
            return
        }
        val fusionData = carFusionData ?: return
        // A non-empty intentAction wins over action. The intent is pinned to one package and
        // carries the car id (empty when absent), the device id as text and a fixed page source,
        // plus intentExtras when present.
        if (ability.intentAction.isNullOrEmpty().not()) {
            val intent = Intent(ability.intentAction).apply {
                putExtra("carId", fusionData.carConnectData?.aggregationData?.carId.orEmpty())
                putExtra("deviceId", fusionData.deviceId.toString())
                putExtra("pageSource", "car_panel")
                if (ability.intentExtras.isNullOrEmpty().not()) {
                    putExtra("intentExtras", ability.intentExtras)
                }
            }
            intent.setPackage("com.oplus.ocar")
            val ctx = context
            if (ctx != null) {
                ComponentUtils.startActivitySafely(ctx, intent)
            } else {
                LogUtils2.logErrorWithTag(TAG, "Context is null, cannot start activity with intentAction: " + ability.intentAction)
            }
        } else if (ability.action.isNullOrEmpty().not()) {
            // The result of abilityAction is discarded here, unlike in the switch flow.
            this.lifecycleScope.launch {
                (abilityAction?.invoke(ability.action, ability) ?: return@launch)
            }
        } else {
            // With neither intentAction nor action set, the exception goes up to whichever
            // listener called this method.
            val errorMsg = "AbilityData intentAction, intent and action are all null or invalid, abilityId=${ability.id ?: "unknown"}"
            LogUtils2.logError(TAG, errorMsg)
            throw IllegalStateException(errorMsg)
        }
    }

    /**
     * A load/install row's press (or row click): the same route as a row click, the ability's
     * intent or action (unverified: nothing else names a download).
     */
    fun downloadAbility(ability: AbilityData) = handlePreferenceClick(ability)

    /**
     * Stores the new state and shows it in the category. The category is hidden for an empty list,
     * rebuilt when identities or order change, and otherwise updated row by row.
     */
    fun initPreferenceView(carFusionData: CarFusionData,
        allAbilities: List<AbilityData>?,
        connected: Boolean,
        abilityAction: (suspend (actionName: String?, ability: AbilityData) -> Int?)?) {
        LogUtils2.logInfo(TAG, "initPreferenceView: isConnected:$connected,carFusionData:$carFusionData，couiPreferenceCategory：${preferenceCategory == null}")
        synchronized(lock) {
            // State is stored before the category check, so a call made before onCreatePreferences
            // can be replayed from it.
            this.connected = connected
            this.carFusionData = carFusionData
            this.abilityAction = abilityAction
            val oldAbilities = this.abilities
            // A copy is stored, so later changes to the caller's list don't affect it.
            this.abilities = if (allAbilities != null) ArrayList(allAbilities) else arrayListOf()

            if (preferenceCategory == null) {
                return
            }

            // A null or empty list empties the category and hides it, matching the setup in
            // onCreatePreferences.
            if (allAbilities == null || allAbilities.isEmpty()) {
                preferenceCategory?.removeAll()
                preferenceCategory?.isVisible = false
                return
            }

            preferenceCategory?.isVisible = true
            LogUtils2.logInfo(TAG, "allAbilities:$allAbilities")
            val addedAbilities = arrayListOf<AbilityData>().apply {
                addAll(allAbilities)
                // Sorts by index, then by abilityType with null counted as 1; ties keep their
                // input order because the sort is stable. Example: (index 2, type 1), (index 1,
                // type null), (index 1, type 0) sorts to (1, 0), (1, null), (2, 1).
                sortWith { o1, o2 ->
                    val diff = o1.index - o2.index
                    if (diff != 0) {
                        return@sortWith diff
                    }
                    val typeDiff = (o1.abilityType ?: 1) - (o2.abilityType ?: 1)
                    if (typeDiff != 0) {
                        return@sortWith typeDiff
                    }
                    return@sortWith 0
                }
                // The connect entry goes first whatever the indexes are, and only when the car
                // data has connection data.
                if (carFusionData.carConnectData != null) {
                    add(INITIAL_INDEX, createConnectAbility())
                }
            }

            // An empty category, or any change in identities or order, forces a full rebuild;
            // otherwise rows are updated in place.
            val needRemoveAll = preferenceCategory?.preferenceCount == 0 ||
                abilitiesChanged(oldAbilities, addedAbilities)
            LogUtils2.logDebugLong(TAG, "needRemoveAll $needRemoveAll")
            abilities = addedAbilities

            if (needRemoveAll) {
                preferenceCategory?.apply {
                    removeAll()
                    var index = INITIAL_INDEX
                    addedAbilities.forEach {
                        // Online abilities follow connected, and all others are always enabled. A
                        // row that cannot be built without a context is left out.
                        createAbilityPreference(index++, it, if (it.isOnline) connected else true)
                            ?.let { preference ->
                                preferenceCategory?.addPreference(preference)
                            }
                    }
                }
            } else {
                // In-place path: each existing row gets its new order and data. The index still
                // advances for an ability with no row, so orders match positions in the sorted
                // list.
                var index = INITIAL_INDEX
                addedAbilities.forEach { ability ->
                    val id = ability.id ?: ability.action

                    preferenceCategory?.findPreference<Preference>(id)?.apply {
                        order = index
                        updateAbilityPreference(
                            this,
                            ability,
                            if (ability.isOnline) connected else true
                        )
                    }
                    index++
                }
            }
        }
    }

    private fun bindPreferenceClick(
        pref: COUIJumpPreference,
        abilityData: AbilityData,
        enable: Boolean
    ) {
        // Clicks go through ClickThrottle to a BleStatusTask built with this fragment, the ability
        // and the enable flag; updateAbilityPreference calls this again with fresh data.
        ClickThrottle.of(pref).setOnClickListener(BleStatusTask(this@CarPlusPreferenceFragment, abilityData, enable))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (listView as COUIRecyclerView).setOverScrollEnable(false)
    }

    private fun loadIcon(
        ctx: Context,
        abilityData: AbilityData,
        enable: Boolean,
        pref: Preference
    ) {
        // Disabled rows use disableIcon instead of icon.
        val icon =
            if (enable) {
                abilityData.icon
            } else {
                abilityData.disableIcon
            }
        // With no icon string, the row keeps whatever icon it already has.
        if (icon == null || icon.isEmpty()) {
            return
        }
        var bitmap: Bitmap? = null
        try {
            context?.let {
                // The icon is a Base64 string decoded to an image, then scaled to a square whose
                // side is the ability_icon_with_height dimension in pixels.
                val data = Base64.getDecoder().decode(icon)
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options())
                val radius = requireContext().resources
                    .getDimension(R.dimen.ability_icon_with_height)
                    .toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap!!, radius, radius, true)
            }
        } catch (e: RuntimeException) {
            // Bad Base64 throws IllegalArgumentException, and an undecodable image makes the !!
            // throw; both are RuntimeExceptions, so the error is logged, bitmap stays null and no
            // icon is loaded.
            LogUtils2.logErrorWithThrowable(TAG, "compress bitmap error.", e)
        }
        bitmap?.let {
            // Glide loads the bitmap with disk caching off and hands the result to IconTarget for
            // this row.
            Glide.with(ctx)
                .asDrawable()
                .load(it)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(IconTarget(pref))
        }
    }

    fun setOnlineAbilitiesEnable(online: Boolean) {
        // Returns at once when the fragment is not attached to an activity.
        if (activity == null) {
            return
        }
        synchronized(lock) {
            LogUtils2.logDebugLong(TAG, "setOnlineAbilitiesEnable:$connected,$online,$abilities")
            // Example: connected is false and the call passes true, so each online ability's row
            // is updated as enabled; a second call with true returns here.
            if (connected == online) {
                return
            }
            connected = online
            abilities.forEach {
                val key = it.id ?: it.action
                preferenceCategory?.findPreference<Preference>(key)?.apply {
                    // Only rows that exist are updated, and offline abilities stay enabled.
                    updateAbilityPreference(this, it, if (it.isOnline) online else true)
                }
            }
        }
    }

    private fun applyPreferenceColors(preference: Preference, abilityData: AbilityData, enable: Boolean) {
        // Any non-null, non-zero abilityType gets isEnabled = true (unverified) and skips the colour rules below. It
        // also refreshes the connect entry from connected.
        if (abilityData.abilityType != null && abilityData.abilityType != 0) {
            preference.isEnabled = true
            updateCarPlusConnectStatus(connected)
            return
        }
        // From here on, abilityType is null or 0.
        val ctx = getContext() ?: return
        // For COUIButtonIconPreference, skip enable/disable color logic
        if (preference is COUIButtonPreference && (abilityData.action == ACTION_START_CAR_CONNECT).not()) {
            // Enabled rows use the primary label colour for button text and title, and container8
            // for the button background. Disabled rows use the tertiary label colour and the
            // container8 colour resource. Other row kinds and the connect action get no styling
            // here.
            if (enable) {
                // 设置 preference 的文字颜色
                preference.apply {
                    val labelColor = ThemeAttrResolver.resolveColor(
                        R.attr.couiColorLabelPrimary,
                        ctx
                    )
                    // Each colour is written, with notifyChanged, only when it differs, so
                    // repeated updates don't redraw the row.
                    if (buttonTextColor != labelColor) {
                        buttonTextColor = labelColor
                        notifyChanged()
                    }

                    val summaryColor = ThemeAttrResolver.resolveColor(
                        R.attr.couiColorLabelPrimary,
                        ctx
                    )
                    if (titleTextColor != summaryColor) {
                        titleTextColor = summaryColor
                        notifyChanged()
                    }
                } // 设置 CouiButtonPreference 中的按钮颜色和背景颜色
                preference.apply {
                    val bgColor = ThemeAttrResolver.resolveColor(
                        R.attr.couiColorContainer8,
                        ctx
                    )
                    if (buttonContainerColor != bgColor) {
                        buttonContainerColor = bgColor
                        notifyChanged()
                    }
                }.apply {
                    // 使用ColorStateList设置按钮文本颜色
                    val enableTextColor = ColorStateList.valueOf(
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelPrimary,
                            ctx
                        )
                    )
                    val disableTextColor = ColorStateList.valueOf(
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelTertiary,
                            ctx
                        )
                    )
                    // Built from an enabled and a disabled colour: primary and tertiary here,
                    // while the disabled branch passes tertiary for both, so a disabled row looks
                    // the same in either state.
                    val textColorStateList =
                        ColorStateLists.createColorStateList(enableTextColor.getDefaultColor(), disableTextColor.getDefaultColor())
                    if (buttonTextColors != textColorStateList) {
                        buttonTextColors = textColorStateList
                        notifyChanged()
                    }
                } // 重要！强制刷新preference以应用ColorStateList
                preference.apply {
                    // 创建按钮的 ColorStateList colors
                    val enableTextColor = ThemeAttrResolver.resolveColor(
                        R.attr.couiColorLabelPrimary,
                        ctx
                    )
                    val disableTextColor = ThemeAttrResolver.resolveColor(
                        R.attr.couiColorLabelTertiary,
                        ctx
                    )
                    val buttonTextColors =
                        ColorStateLists.createColorStateList(enableTextColor, disableTextColor)
                    // Unlike the fields above, x0 is written and notifyChanged() called every time, even when
                    // the value is unchanged.
                    titleTextColors = buttonTextColors
                    notifyChanged()
                }
            } else {
                preference.apply {
                    // Disabled colours come from colour resources instead of theme attributes.
                    val disableColor = requireContext().getColor(R.color.coui_color_label_tertiary)
                    if (buttonTextColor != disableColor) {
                        buttonTextColor = disableColor
                        notifyChanged()
                    }
                }.apply {
                    val disableBgColor = requireContext().getColor(R.color.coui_color_container8)
                    if (buttonContainerColor != disableBgColor) {
                        buttonContainerColor = disableBgColor
                        notifyChanged()
                    }
                }.apply {
                    // 使用ColorStateList设置按钮文本颜色
                    val enableTextColor = ColorStateList.valueOf(
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelTertiary,
                            ctx
                        )
                    )
                    val disableTextColor = ColorStateList.valueOf(
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelTertiary,
                            ctx
                        )
                    )
                    val textColorStateList =
                        ColorStateLists.createColorStateList(enableTextColor.getDefaultColor(), disableTextColor.getDefaultColor())
                    if (buttonTextColors != textColorStateList) {
                        buttonTextColors = textColorStateList
                        notifyChanged()
                    }
                } // 重要！强制刷新preference以应用ColorStateList
                preference.apply {
                    // 创建按钮的 ColorStateList colors
                    val enableTextColor =
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelTertiary,
                            ctx
                        )
                    val disableTextColor =
                        ThemeAttrResolver.resolveColor(
                            R.attr.couiColorLabelTertiary,
                            ctx
                        )
                    val buttonTextColors =
                        ColorStateLists.createColorStateList(enableTextColor, disableTextColor)
                    titleTextColors = buttonTextColors
                    notifyChanged()
                }
            }
        }
    }

    private fun updateAbilityPreference(
        preference: Preference,
        abilityData: AbilityData,
        enable: Boolean
    ) {
        // Refreshes an existing row from new data without replacing it. Title and summary always
        // change, and icon, colours and red dot are reapplied at the end; nothing happens when
        // detached.
        val ctx = context ?: return

        preference.title = abilityData.name
        preference.summary = abilityData.subName

        LogUtils2.logDebugLong(TAG, "updateAbilityPreference:$preference,$abilityData")

        when (preference) {
            is COUILoadInstallProgressPreference -> {
                val btnText = abilityData.buttonText
                if (!TextUtils.equals(btnText, preference.buttonText)) {
                    preference.buttonText = btnText
                }
                preference.v0 = true
                // Both listeners are rebuilt, so they carry the new enable flag and ability.
                preference.setOnButtonClickListener(ProgressClickListener(
                    preference,
                    enable,
                    this@CarPlusPreferenceFragment,
                    abilityData
                ))
                ClickThrottle.of(preference)
                    .setOnClickListener(PreferenceClickListener2(enable, this@CarPlusPreferenceFragment, abilityData))
            }

            is COUISwitchLoadingPreference -> {
                // Clears every pending message in the handler, for all switches and not only this
                // one, before the loading is stopped.
                fragmentHandler.removeCallbacksAndMessages(null)
                // If this ability is loading, stopLoading() is called on the switch held in its entry;
                // otherwise it is called on this preference's own switch.
                this.loadingStates[abilityData.id ?: abilityData.action]?.apply {
                    this.preference.switchView?.apply {
                        if (this is COUISwitch) {
                            this.stopLoading()
                        }
                    }
                }
                    ?: preference.switchView?.apply {
                        if (this is COUISwitch) {
                            this.stopLoading()
                        }
                    }

                // The checked state is then set from the data, using the same "0" rule as at
                // creation.
                val isChecked = abilityData.buttonText != "0"
                preference.isChecked = isChecked
            }

            is COUIJumpPreference -> {
                // Type 4 and plain jump rows have their click rebound with the new enable flag;
                // type 5 stays display-only.
                if (abilityData.type == 4) {
                    preference.assignment = abilityData.buttonText
                    bindPreferenceClick(preference, abilityData, enable)
                } else if (abilityData.type == 5) {
                    preference.assignment = abilityData.buttonText
                    if (preference.isSelectable) {
                        preference.isSelectable = false
                        preference.notifyChanged()
                    }
                    if (preference.jumpMark != null) {
                        preference.jumpMark = null
                        preference.notifyChanged()
                    }
                } else {
                    bindPreferenceClick(preference, abilityData, enable)
                }
            }

            is COUIButtonPreference -> {
                // Only the text is refreshed; the listeners made at creation keep their original
                // enable flag.
                if (abilityData.type == 3) {
                    preference.apply {
                        buttonText = abilityData.buttonText
                    }
                }
            }
        }
        loadIcon(ctx, abilityData, enable, preference)
        applyPreferenceColors(preference, abilityData, enable)
        setUpdateIndicator(preference, abilityData.showUpdateIcon)
    }

    /**
     * Restyles the connect row for one connection state; applyPreferenceColors calls it with the
     * connected field. It returns when detached.
     */
    internal fun updateCarPlusConnectStatus(connected: Boolean) {
        LogUtils2.logDebugLong(TAG, "updateCarPlusConnectStatus: $connected")
        val ctx = getContext() ?: return
        if (connected) {
            // Connected: title and button switch to disconnect wording, with a primary label on
            // container8 and a disconnect icon chosen by night mode.
            connectPreference?.setTitle(getString(R.string.connected_car_title))
            connectPreference.apply {
                val text = getString(R.string.disconnect_car_button_text)
                if (!TextUtils.equals(
                        text,
                        this?.buttonText
                    )
                ) {
                    this?.buttonText = text
                    this?.notifyChanged()
                }
            }

            connectPreference.apply {
                val labelColor = requireContext().getColor(R.color.coui_color_label_primary)
                // When connectPreference is null, the comparison is true but each this?. write is
                // skipped.
                if (this?.buttonTextColor != labelColor) {
                    this?.buttonTextColor = labelColor
                    this?.notifyChanged()
                }
            }

            connectPreference.apply {
                val bgColor = requireContext().getColor(R.color.coui_color_container8)
                if (this?.buttonContainerColor != bgColor) {
                    this?.buttonContainerColor = bgColor
                    this?.notifyChanged()
                }
            }.apply {

                if (DarkModeUtil.isNightMode(ctx)) {
                    this?.setIconRes(R.drawable.ic_disconnect_night)
                } else {
                    this?.setIconRes(R.drawable.ic_disconnect)
                }
            }
        } else {
            // Disconnected: connect wording, an on-colour label on the blue theme container, and
            // the icon removed.
            connectPreference?.setTitle(getString(R.string.connect_car_title))
            connectPreference.apply {
                val text = getString(R.string.connect_car_button_text)
                if (!TextUtils.equals(
                        text,
                        this?.buttonText
                    )
                ) {
                    this?.buttonText = text
                    this?.notifyChanged()
                }
            }

            connectPreference.apply {
                val labelColor =
                    requireContext().getColor(R.color.coui_color_label_on_color)
                if (this?.buttonTextColor != labelColor) {
                    this?.buttonTextColor = labelColor
                    this?.notifyChanged()
                }
            }

            connectPreference.apply {
                val bgColor =
                    requireContext().getColor(R.color.coui_color_container_theme_blue)
                if (this?.buttonContainerColor != bgColor) {
                    this?.buttonContainerColor = bgColor
                    this?.notifyChanged()
                }
            }.apply {

                this?.setIconRes(null)
            }
        }
    }

    /**
     * Runs on the main thread, where the loading coroutine also runs, so it shares loadingStates
     * with that coroutine without locking.
     */
    class FragmentHandler(fragment: CarPlusPreferenceFragment) :
        Handler(Looper.getMainLooper()) {

        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // Drops messages once the fragment has been garbage collected.
            val fragment = fragmentRef.get() ?: return
            when (msg.what) {
                // Message 1 (timeout) and message 2 (result) both end the loading on the switch in
                // the entry keyed by msg.obj; what the switch then shows is decided by the stop
                // callback from that entry.
                1, 2 -> {
                    val switchPreference =
                        fragment.loadingStates[msg.obj as String]?.preference
                    switchPreference?.switchView?.apply {
                        if (this is COUISwitch) {
                            this.stopLoading()
                        }
                    }
                }
            }
        }
    }
}
