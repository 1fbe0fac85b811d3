/*
 * Lists the service categories a request can target; CARDS_SUBSCRIBE is the only one.
 */
package com.oplus.card.request

enum class ReqServiceType {
    CARDS_SUBSCRIBE,
}
