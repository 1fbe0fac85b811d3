/*
 * Models a stack frame as its trace element plus an optional caller frame.
 */
package stacktrace

internal interface StackFrameSource {
    val stackTraceElement: StackTraceElement
    val callerFrame: StackFrameSource?
}
