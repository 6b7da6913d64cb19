/*
 * Carries total distance and total cost as integers, both zero until set.
 */
package `in`.garlarel.prm.model.response

class CheckCorporateResponse {

    var total_distance = 0
    var total_cost = 0
}
