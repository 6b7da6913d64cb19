/*
 * Shows one intro page: an image, a title and a description passed in as fragment arguments.
 * Callers build it through newInstance, which packs the three values into a Bundle. onViewCreated
 * later reads that Bundle back under the same keys and fills the inflated views.
 */
package `in`.garlarel.prm.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.garlarel.prm.R

class IntroFragment : Fragment() {

    /* ---------------------------------------------------------------------------------------------
     * Fragment Lifecycle Callbacks
     * ---------------------------------------------------------------------------------------------
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is inflated with attachToRoot set to false because the fragment manager adds it
        // to the container itself.
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        // Without arguments, as when the fragment is created directly and not through newInstance,
        // the views keep whatever the layout defines.
        if (bundle != null) {
            view.findViewById<ImageView>(R.id.img_intro)
                    .setImageResource(bundle.getInt(ARG_ICON))
            view.findViewById<TextView>(R.id.txt_title).text = bundle.getString(ARG_TITLE)
            view.findViewById<TextView>(R.id.txt_desc).text = bundle.getString(ARG_DESC)
        }
    }

    companion object {

        /**
         * These keys are shared by newInstance and onViewCreated, so a key changed on one side
         * only makes the read find nothing.
         */
        private const val ARG_ICON: String = "bg_auth"
        private const val ARG_TITLE: String = "title"
        private const val ARG_DESC: String = "desc"

        fun newInstance(icon: Int, title: String, desc: String): IntroFragment {

            val bundle = Bundle()
            bundle.putInt(ARG_ICON, icon)
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_DESC, desc)

            val fragment = IntroFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
