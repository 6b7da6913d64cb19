/*
 * Base paging fields: a total count and nullable next and previous page strings.
 */
package `in`.garlarel.prm.model.response

open class PageInfo {
    var count = 0
    var next: String? = null

    var previous: String? = null
}
