/*
 * Click callback passing a clicked item's data and its position.
 */
package `in`.garlarel.prm.adapter

interface IBaseOnClickListener<Any> {
    fun onItemClick(data: Any, position: Int)
}
