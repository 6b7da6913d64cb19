/*
 * Describes one journey's route, times, document rules and bus, holding values only, with times
 * and duration kept as strings.
 */
package `in`.garlarel.prm.model.common

import `in`.garlarel.prm.model.BusInfoHistory

class Journey {
    var  id:Int = 0
    var source:String? = null
    var destination:String? = null
    var  address_required:Boolean = false
    var  id_proof_required:Boolean = false
    var  mobile_ticket_allowed:Boolean = false
    var  depart_time:String? = null
    var arrive_time:String? = null
    var  duration:String? = null
    var bus:BusInfoHistory? = null
}
