package com.oplus.systembarlib

/**
 * System bar host
 */
interface SystemBarHost
