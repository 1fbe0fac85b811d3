/*
 * Matches every CommandInfo alike, from its constructor values: true only when cmd is 0 and
 * version non-negative.
 */
package com.heytap.httpdns.command

/**
 * GslbMachine.addCmdByUniq 使用的命令匹配条件。
 */
class GslbMachineAddCmdByUniq2(
    private val cmd: Int, private val version: Long
) : (CommandInfo) -> Boolean {
    override fun invoke(it: CommandInfo): Boolean {
        return cmd == 0 && 0L <= version
    }
}
