// Stand-in for the MSP SDK's request result (com.heytap.msp.RequestResult), which the SDK's log lines print
// through describe(); the app's code only reads that text.
package com.heytap.msp

interface RequestResult {
    fun describe(): String
}
