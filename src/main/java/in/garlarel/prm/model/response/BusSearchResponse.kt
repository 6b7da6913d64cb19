/*
 * Holds one page of bus search results; results is null until filled and read-only outside the
 * class.
 */
package `in`.garlarel.prm.model.response

import `in`.garlarel.prm.model.common.SearchBusInfo

class BusSearchResponse : PageInfo() {
    var results: List<SearchBusInfo>? = null
        private set
}
