package pagetrack

import android.content.Context
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils

/**
 * Page statistics: opening a page is uploaded as one event naming the page.
 */
object PageTracker {
    private const val TAG = "PageTracker"

    fun onPageEnter(context: Context, page: String) {
        StatisticsUtils.upload(TAG, "page_enter", mapOf("page" to page, "package" to context.packageName))
    }
}
