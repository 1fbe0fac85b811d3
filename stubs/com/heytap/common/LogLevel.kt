// Stand-in for the vendor network library's log level (com.heytap.common.LogLevel): the levels the
// app's callers name, lowest first.
package com.heytap.common

enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    LEVEL_NONE,
}
