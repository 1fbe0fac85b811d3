package urgency

/**
 * The icon an alert card shows for its urgency.
 */
interface UrgencyIcon {
    fun getIconRes(): Int
}
