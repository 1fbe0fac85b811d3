package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.Env

import logging.Logger2

interface IConfigParserRegister {
    /**
     * customConfigParser defaults to null; classes is vararg, so passing none is allowed.
     */
    fun registerConfigParser(
         customConfigParser: ConfigParser? = null,
         env: Env,
         logger: Logger2,
         vararg classes: Class<*>
     )
}
