/*
 * Displays a bus's cancellation policy, refund policy and terms and conditions as vertical lists.
 * Once the view exists, bindFragment gives each RecyclerView a linear layout manager. fetchData
 * then reads a SearchBusInfo parcelable from the fragment arguments and hands each of its lists to
 * a matching adapter. No request is made over the network: all data comes from the arguments.
 */
package `in`.garlarel.prm.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.garlarel.prm.R
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.adapter.CancelPolicyAdapter
import `in`.garlarel.prm.adapter.RefundPolicyAdapter
import `in`.garlarel.prm.adapter.TermsConditionAdapter
import `in`.garlarel.prm.model.common.CancelPolicy
import `in`.garlarel.prm.model.common.RefundPolicy
import `in`.garlarel.prm.model.common.SearchBusInfo
import `in`.garlarel.prm.model.common.TermsCondition

class PolicyFragment : Fragment() {

    /* ---------------------------------------------------------------------------------------------
     * Fragment Lifecycle Callbacks
     * ---------------------------------------------------------------------------------------------
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs here because every step looks up views through view, which is null before
        // onCreateView returns.
        bindFragment()
    }

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------
     */

    private fun bindFragment() {
        view!!.findViewById<RecyclerView>(R.id.rvCancelPolicy).layoutManager =
                LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvRefundPolicy).layoutManager =
                LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvRefundPolicy1).layoutManager =
                LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvTermsCondition).layoutManager =
                LinearLayoutManager(activity)

        // Layout managers are set first, so each list can lay out its rows as soon as its adapter
        // is attached.
        fetchData()
    }

    private fun fetchData() {
        // If the arguments lack a SearchBusInfo under KEY_BUS_ITEM, no adapter is set and all four
        // lists stay empty.
        val item: SearchBusInfo? = arguments?.getParcelable(Constant.BundleKey.KEY_BUS_ITEM)
        item?.let {
            setCancelPolicyAdapter(it.cancel_policy)
            setRefundPolicyAdapter(it.refund_policy)
            setTermsConditionAdapter(it.terms_conditions)
        }
    }

    /**
     * A list may be null, for example when the bus info carries no policy. It is passed to the
     * adapter unchanged, so the adapter decides how null is shown.
     */
    private fun setCancelPolicyAdapter(listOfCancelPolicy: List<CancelPolicy>?) {
        val adapter = CancelPolicyAdapter(listOfCancelPolicy)
        view!!.findViewById<RecyclerView>(R.id.rvCancelPolicy).adapter = adapter
    }

    /**
     * Both refund RecyclerViews show this one list.
     */
    private fun setRefundPolicyAdapter(listOfRefundPolicy: List<RefundPolicy>?) {
        val adapter = RefundPolicyAdapter(listOfRefundPolicy)
        view!!.findViewById<RecyclerView>(R.id.rvRefundPolicy).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rvRefundPolicy1).adapter = adapter
    }

    private fun setTermsConditionAdapter(listOfTermsCondition: List<TermsCondition>?) {
        val adapter = TermsConditionAdapter(listOfTermsCondition)
        view!!.findViewById<RecyclerView>(R.id.rvTermsCondition).adapter = adapter
    }
}
