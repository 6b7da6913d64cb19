/*
 * Plays a splash logo animation and, when it finishes, opens the next screen based on stored
 * state. The rotating zoom-in animation is attached to the logo card, and its end listener calls
 * startNextActivity, so navigation waits on the animation rather than on a timer.
 * startNextActivity reads MyPreference: a first launch goes to IntroActivity, a missing token goes
 * to RegisterActivity, and otherwise MainActivity opens.
 */
package `in`.garlarel.prm

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet

import java.util.Calendar

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val animation = AnimationUtils.loadAnimation(this, R.anim.rotating_zoom_in)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                startNextActivity()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        findViewById<CardView>(R.id.logo).startAnimation(animation)
    }

    // Deliberately crashes the app once the hard-coded end date has passed.
    private fun enableAutoCrash() {
        val calender = Calendar.getInstance()
        val currentDate = calender.time
        val calendeEnd = CodeSnippet.getCalenderFromDate("30-06-2018")
        val endDate = calendeEnd.time
        Log.d("currentDate : ", currentDate.toString())
        Log.d("endDate : ", endDate.toString())

        if (currentDate.after(endDate)) {
            toast("Cannot able to lunch app", this)
            val answer = 3 / 0
            System.out.print(answer)
        }
    }

    /**
     * The checks run in order, so isFirstTime wins even when a token is already stored. Only a
     * null token leads to RegisterActivity, so an empty token still opens MainActivity.
     */
    private fun startNextActivity() {
        val preference = MyPreference(this)
        if (preference.isFirstTime) {
            MyActivity.launch(this, IntroActivity::class.java)
        } else if (preference.token == null) {
            MyActivity.launch(this, RegisterActivity::class.java)
        } else {
            MyActivity.launch(this, MainActivity::class.java)
        }
    }
}
