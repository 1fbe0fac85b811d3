package background

/**
 * The window background colour of the screen in front (the theme's background, card or plain).
 */
class WindowBackground private constructor() {
    @Volatile
    var currentColor: Int = 0
        private set

    fun setColor(color: Int) {
        currentColor = color
    }

    companion object {
        val instance: WindowBackground by lazy { WindowBackground() }
    }
}
