/*
 * Puts three support numbers from Constant on buttons, and tapping a button dials its number. The
 * toolbar's up arrow acts like back. attachBaseContext wraps the context with Calligraphy, so the
 * layout's views get their configured fonts.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Button

import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity

import kotlinx.android.synthetic.main.activity_contact.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * The support numbers; tapping one opens the dialer with it.
 */
class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showNumber(btn_contact_support, Constant.CONTACT_SUPPORT)
        showNumber(btn_route_query, Constant.ROUTE_QUERY_CONTACT)
        showNumber(btn_corporate_support, Constant.CORPORATE_CONTACT_SUPPORT)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item can be null; a null id matches no branch and is passed to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The label and the dialed number come from the same argument, so what is shown is always what
     * is dialed.
     */
    private fun showNumber(button: Button, number: String) {
        button.text = number
        button.setOnClickListener { MyActivity.launchDialPad(this, number) }
    }
}
