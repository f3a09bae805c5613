/*
 * Walks the category arrays in order and turns each question and its answer into one FAQData, with
 * a running id and its category's number.
 */
package faq

import android.content.Context
import com.video.ritmo.R
import com.video.ritmo.ui.settings.faq.FAQData

/**
 * Reads the FAQ from the string resources: each category array holds the category name, then its
 * question and answer pairs. Questions come out grouped by category, in resource order; ids count
 * from 1.
 */
object FAQDataSource {

    fun load(context: Context): List<FAQData> {
        val list = ArrayList<FAQData>()
        val categories = context.resources.obtainTypedArray(R.array.faq_categories)
        try {
            for (categoryIndex in 0 until categories.length()) {
                val entries = context.resources.getStringArray(categories.getResourceId(categoryIndex, 0))
                // Questions sit at odd indexes, so 5 entries give i = 1 and 3. With 4 entries, the
                // last question has no answer and is skipped; a name alone adds nothing.
                for (i in 1 until entries.size - 1 step 2) {
                    list.add(FAQData(entries[0], entries[i], entries[i + 1], list.size + 1, categoryIndex + 1))
                }
            }
        } finally {
            categories.recycle()
        }
        return list
    }
}
