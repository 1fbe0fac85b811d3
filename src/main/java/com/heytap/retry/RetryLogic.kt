/*
 * Class with no members; it serves as the constructor parameter type for CloudConfigCtrlCallback.
 */
package com.heytap.retry

class RetryLogic
