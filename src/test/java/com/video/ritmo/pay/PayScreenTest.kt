/*
 * Robolectric tests of FullScreenPayActivity opened through PayLaunchController, the same way its
 * callers open it. open builds a plain FragmentActivity, lets the controller record the start
 * intent, then builds the pay screen from that intent. idleUntil drives the main looper until a
 * condition holds and fails the test after 10 s. WeChat is never installed here, so every pay tap
 * ends at the unsupported dialog. The pay database is emptied before each test, and the AB config
 * is reset in finally so later tests see no pay block.
 */
package com.video.ritmo.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import abtest.AbConfigManager
import androidx.fragment.app.FragmentActivity
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.db.PayDatabase
import com.video.ritmo.R
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.model.repository.PayRepository
import com.video.ritmo.widgets.TicketView
import com.video.ritmo.ui.pay.FullScreenPayActivity
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.pay.PayLaunchInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.Before
import kotlinx.coroutines.Dispatchers
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayScreenTest {

    /** The pay database outlives one test's app: start each test with no coupons or orders. */
    @Before
    fun clearPayDatabase() = runBlocking(Dispatchers.IO) {
        PayDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()
    }

    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        // Each round sleeps 5 ms of real time for background work, then advances the looper clock
        // by 100 ms so timed callbacks such as countdowns fire; the final assertTrue fails the
        // test on timeout.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue(done())
    }

    /** Opens the pay screen the way its callers do and returns the started screen. */
    private fun open(style: Int, entrance: String) = open(PayLaunchInput.create(style, entrance))

    private fun open(input: PayLaunchInput): Activity {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PayLaunchController.startPayActivity(caller, input)
        // If the controller starts nothing, the non-null Intent type makes this line throw.
        val intent: Intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(FullScreenPayActivity::class.java, intent).setup().get()
    }

    @Test
    fun style1ShowsThePremiumPlansAndEndsAtTheUnsupportedDialogWithoutWeChat() {
        val activity = open(1, "setting")
        assertEquals("168", activity.findViewById<TextView>(R.id.tv_yearly_price)!!.text.toString())
        activity.findViewById<View>(R.id.tv_pay_button)!!.performClick()
        // The dialog is looked up from the window's decor view, so it only counts once it is
        // attached there.
        idleUntil { activity.window.decorView.findViewById<View>(R.id.tv_wx_unsupport) != null }
        activity.findViewById<View>(R.id.ic_pay_cancel)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun couponTicketClosesUnpaidAndItsCountdownEndsTheScreen() {
        val closed = open(3, "king")
        // The close button is not shown right away, so the test waits until isShown is true.
        idleUntil { closed.findViewById<View>(R.id.iv_close)!!.isShown }
        closed.findViewById<View>(R.id.iv_close)!!.performClick()
        idleUntil { closed.isFinishing }
        val result = shadowOf(closed).resultIntent
        // The default is true, so a missing key_payed extra fails the check in the same way as a
        // paid result would.
        assertFalse(result.getBooleanExtra("key_payed", true))
        assertEquals(1, result.getIntExtra("key_action", 0))

        // a coupon about to run out: the ticket's countdown reaches zero and closes the screen
        runBlocking {
            // This coupon runs out 1500 ms from now, so the style 2 screen opened next closes by
            // itself after about 15 rounds of idleUntil's 100 ms steps.
            PayDatabase.getDatabase(app).couponDao().insert(
                Coupon("", 0, System.currentTimeMillis() + 1500, targetModule = 1, reduceAmount = 2000, discount = 0f)
            )
        }
        val counting = open(2, "king")
        idleUntil { counting.isFinishing }
    }

    @Test
    fun theAbPayBlockPicksEachScenesStyleAndTheSaveTicketLeadsToThePlansForSave() {
        // Scene 2 has type 0 and scene 3 has type 2; getSceneConfig("2") returns null for the type
        // 0 scene.
        AbConfigManager.apply("""{"success":true,"datas":{"pay_config":{"cfgs":[{"scene":"2","type":0},{"scene":"3","type":2}]}}}""")
        try {
            val repository = PayRepository()
            // type 0: the template's "use" and lock show no pay screen
            assertNull(repository.getSceneConfig("2"))
            // Scene 3's config opens the ticket screen for the "save" entrance; its use button
            // then starts the plans screen, whose input is read back from key_input_data.
            val ticket = open(PayLaunchInput.create("save", repository.getSceneConfig("3")!!, null))
            idleUntil { ticket.findViewById<TicketView>(R.id.iv_ticket)!!.priceView.text.isNotEmpty() }
            ticket.findViewById<View>(R.id.btm_use)!!.performClick()
            // peekNextStartedActivity leaves the intent queued, so the next line can still take
            // it.
            idleUntil { shadowOf(ticket).peekNextStartedActivity() != null }
            val plans = shadowOf(ticket).nextStartedActivity.getParcelableExtra<PayLaunchInput>("key_input_data")!!
            assertEquals(1 to "save", plans.style to plans.payEntrance)
        } finally {
            // Reset in finally, so a failed assertion does not leave the pay block in place for
            // later tests.
            AbConfigManager.apply("""{"success":true,"datas":{}}""")
        }
    }

    @Test
    fun style4SellsTheTemplateAtItsTicketPrice() {
        val activity = open(PayLaunchInput("2", 4, GeniusMenuDetailResp(function = "Face_Swap", resourceId = 7), "detail"))
        // For Face_Swap with resource 7 the ticket shows a price of "3"; buying still needs
        // WeChat, so the unsupported dialog follows.
        idleUntil { ticketPrice(activity) == "3" }
        activity.findViewById<View>(R.id.btn_buy)!!.performClick()
        idleUntil { activity.window.decorView.findViewById<View>(R.id.tv_wx_unsupport) != null }
    }

    private fun ticketPrice(activity: Activity): String? {
        // The ticket sits in a child fragment, so each fragment's children are searched; null
        // until a root's first child is a TicketView, which keeps idleUntil polling.
        val fragments = (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        return fragments.firstNotNullOfOrNull { (it.view as? ViewGroup)?.getChildAt(0) as? TicketView }?.priceView?.text?.toString()
    }
}
