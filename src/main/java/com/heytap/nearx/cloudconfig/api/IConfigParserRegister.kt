/*
 * Registers config parsing for the given classes under an Env and a Logger; customConfigParser is
 * null when the caller leaves it out.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.Env

import logging.Logger

interface IConfigParserRegister {
    fun registerConfigParser(
         customConfigParser: ConfigParser? = null,
         env: Env,
         logger: Logger,
         vararg classes: Class<*>
     )
}
