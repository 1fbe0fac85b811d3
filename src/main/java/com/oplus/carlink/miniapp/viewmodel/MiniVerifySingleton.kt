/*
 * Declares an object with no members, so it holds no state and does nothing.
 */
package com.oplus.carlink.miniapp.viewmodel

object MiniVerifySingleton
