/*
 * Holds a package's id, title, active flag, valid days and selection flag.
 */
package `in`.garlarel.prm.model.common

class PackageInfo {
    var isSelected:Boolean = false
    var id:Int = 0
    var  title:String? = null
    var  is_active:Boolean = false
    var  valid_days:Int = 0
}
