/*
 * Pairs a nullable key with a nullable caller value.
 */
package org.brivirel.storage

class Request(val mKey: String?, val mCaller: String?)
