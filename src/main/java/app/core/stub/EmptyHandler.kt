package app.core.stub

/** A handler whose handleMessage() method does nothing. */
class EmptyHandler {
    /**
     * This does nothing on purpose, so calling it has no effect.
     */
    fun handleMessage() {}
}
