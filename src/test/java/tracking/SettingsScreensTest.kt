/*
 * Robolectric tests that drive the settings-area screens (FAQ list, debug panel, log viewer and
 * settings list) and check what they show or launch. Each test builds an activity through its
 * lifecycle, then drains the main looper with idle() so posted work runs before it reads views,
 * adapters, fragments or started intents. Tests run under BaseApp unless a method's own Config
 * swaps in RitmoApp. The "h1000dp" qualifier gives a tall screen so that every settings row is
 * laid out and has a view holder to click.
 */
package tracking

import android.os.Looper
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.R
import com.video.ritmo.RitmoApp
import com.video.ritmo.host.Host
import app.filter.type.AppPrefs
import com.video.ritmo.ui.debug.AppDebugActivity
import com.video.ritmo.ui.debug.LogPrintActivity
import com.video.ritmo.ui.settings.ContactActivity
import com.video.ritmo.ui.settings.SettingActivity
import com.video.ritmo.ui.settings.faq.FAQActivity
import com.video.ritmo.ui.settings.faq.FAQAdapter
import com.video.ritmo.ui.settings.faq.FAQDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class SettingsScreensTest {

    /**
     * Runs the tasks queued on the main looper, so adapter updates and fragment transactions
     * posted during setup or a click have landed before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun faqListsQuestionsGroupedUnderTheirCategories() {
        val activity = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<android.view.ViewGroup>(R.id.faq_container)!!.getChildAt(0) as RecyclerView
        val adapter = list.adapter as FAQAdapter
        // The !! fails the test if any position returns no item.
        val items = (0 until adapter.itemCount).map { adapter.getItem(it)!! }
        // Each category's questions stand together, in category order, under its name.
        assertEquals(items.map { it.categoryId }.sorted(), items.map { it.categoryId })
        // Exactly three distinct category names must appear.
        assertEquals(3, items.map { it.category }.distinct().size)
        // Question ids are unique, so no question is listed twice.
        assertEquals(items.size, items.map { it.questionId }.distinct().size)
    }

    @Test
    fun aRecreatedFaqStillOpensAnAnswer() {
        // recreate() replaces the activity, so get() must come after it to reach the new instance
        // rather than the destroyed one.
        val controller = Robolectric.buildActivity(FAQActivity::class.java).setup().recreate()
        idle()
        val activity = controller.get()
        val list = activity.findViewById<android.view.ViewGroup>(R.id.faq_container)!!.getChildAt(0) as RecyclerView
        // Clicking position 0 needs at least one item laid out after the recreation.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is FAQDetailFragment })
    }

    @Test
    @Config(application = RitmoApp::class, qualifiers = "h1000dp")
    fun debugScreenShowsTheStoredEnvironment() {
        // Stored before the activity is built, so the screen reads "dev" when it is created.
        AppPrefs.setEnvironment("dev")
        val activity = Robolectric.buildActivity(AppDebugActivity::class.java).setup().visible().get()
        idle()
        // the row reads "<title>: <subtitle>  "
        assertNotNull(Host.find(activity.window.decorView, "当前环境: dev  "))
    }

    @Test
    fun logFilterKeepsOnlyTheChosenTag() {
        // The app's process is this JVM, whose log lines the logcat stand-in prints.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        Log.d("Tracker", "activated")
        Log.i("Player", "prepared")
        Log.d("Tracker", "event sent")
        // a level marker in the message ("I/O") leaves the line's own level and tag in place
        Log.w("Tracker", "I/O error")
        val activity = Robolectric.buildActivity(LogPrintActivity::class.java).setup().get()
        // Log lines reach the adapter asynchronously, so this polls for up to 20 seconds. Each
        // pass sleeps 100 ms, then idles the looper so posted updates land. The loop stops once
        // the last line written ("I/O error") shows up.
        val end = System.currentTimeMillis() + 20_000
        while (activity.adapter.items?.any { it.second.endsWith("I/O error") } != true) {
            check(System.currentTimeMillis() < end) { "no log lines from logcat" }
            Thread.sleep(100)
            idle()
        }
        // Selecting the spinner entry at the index of "Tracker" applies the filter. The expected
        // messages keep a leading space, and "Player" is dropped.
        activity.spinner.setSelection(activity.categories.indexOf("Tracker"))
        idle()
        assertEquals(listOf(" activated", " event sent", " I/O error"), activity.adapter.items.map { it.second })
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun settingsRowsOpenTheirTargets() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_setting)!!
        // Row 0 is skipped. Each click's intent is taken from the shadow application's queue: an
        // in-app screen yields its class name, and a link yields its data string.
        val opened = (1 until list.adapter!!.itemCount).map { position ->
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            val intent = shadowOf(activity.application).nextStartedActivity
            intent.component?.className ?: intent.dataString
        }
        assertEquals(
            listOf(
                activity.getString(R.string.privacy_url),
                "market://details?id=${activity.packageName}",
                FAQActivity::class.java.name,
                ContactActivity::class.java.name,
                activity.getString(R.string.service_url),
            ),
            opened,
        )
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun rateWithNoStoreAppLeavesSettingsOpen() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().visible().get()
        idle()
        // nothing on this device opens a store link
        shadowOf(activity.application).checkActivities(true)
        val list = activity.findViewById<RecyclerView>(R.id.rv_setting)!!
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(false, activity.isFinishing)
    }
}
