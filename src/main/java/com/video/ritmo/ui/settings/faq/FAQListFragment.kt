/*
 * Shows the FAQ entries in a RecyclerView built in code and draws a category header above the
 * first entry of each run of entries that share a category. Once the view exists, the fragment
 * loads the data into its adapter. Question clicks go to the listener passed in, or else to the
 * activity. HeaderItemDecoration reads the fragment's adapter directly. getItemOffsets reserves
 * headerHeight of space above each entry that starts a category, and onDraw paints the header into
 * that same space, so both must keep the same test for a category start.
 */
package com.video.ritmo.ui.settings.faq

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import faq.CategoryHeaderDrawable
import faq.FAQDataSource

class FAQListFragment(private val itemClickedListener: FAQAdapter.OnQuestionClickListener? = null) :
    BaseFragment(), FAQAdapter.OnQuestionClickListener {

    /**
     * Created with the fragment, so it exists before the RecyclerView and the decoration read from
     * it.
     */
    private val adapter = FAQAdapter(this)

    /** A fragment the system restores has no listener passed in; its activity is the listener. */
    override fun onQuestionClicked(position: Int, data: FAQData) =
        (itemClickedListener ?: requireActivity() as FAQAdapter.OnQuestionClickListener).onQuestionClicked(position, data)

    /**
     * Built on first access, from onCreateView, once a context is attached.
     */
    private val rvQuestions by lazy(LazyThreadSafetyMode.NONE) {
        RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            setHasFixedSize(true)
            adapter = this@FAQListFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(HeaderItemDecoration(this, this@FAQListFragment))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rvQuestions
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The data source is read after the RecyclerView exists, each time the fragment's view is
        // created.
        adapter.update(FAQDataSource.load(requireContext()))
    }

    class HeaderItemDecoration(private val recyclerView: RecyclerView, private val fragment: FAQListFragment) :
        RecyclerView.ItemDecoration() {

        private val sideMargin = recyclerView.context.resources.getDimension(R.dimen.change_48px).toInt()
        private val bottomMargin = recyclerView.context.resources.getDimension(R.dimen.change_63px).toInt()
        private val headerHeight = recyclerView.context.resources.getDimension(R.dimen.change_138px).toInt()
        private val firstItemTopMargin = recyclerView.context.resources.getDimension(R.dimen.change_45px).toInt()

        private val headerDrawer = CategoryHeaderDrawable(recyclerView.context)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.left = sideMargin
            outRect.right = sideMargin
            outRect.bottom = bottomMargin

            // For categories A, A, B, the entries at positions 0 and 2 get a header gap, while
            // position 1 gets only side and bottom margins; position 0 also gets
            // firstItemTopMargin on top of its header gap.
            val position = parent.getChildAdapterPosition(view)

            val currentItem = fragment.adapter.getItem(position)
            val currentCategory = currentItem?.category
            val previousCategory = fragment.adapter.getItem(position - 1)?.category

            // 如果是一个新的category出现，那么在该category下需要绘制
            if (position == 0 || previousCategory != currentCategory) {
                outRect.top = headerHeight
            }

            // 如果是第一个，那么需要顶部需要额外空出一点空间
            if (position == 0) {
                outRect.top += firstItemTopMargin
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            super.onDrawOver(c, parent, state)

            val size = parent.childCount
            if (size <= 0) return

            // Only attached children are visited, so headers are drawn only for entries currently
            // laid out.
            for (i in 0 until size) {
                val view = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(view)

                val currentItem = fragment.adapter.getItem(position)
                val currentCategory = currentItem?.category
                val previousCategory = fragment.adapter.getItem(position - 1)?.category

                // 如果是一个新的category出现，那么在该category下需要绘制
                if (position == 0 || previousCategory != currentCategory) {
                    // The header fills the gap reserved by getItemOffsets, from headerHeight above
                    // the entry's top edge down to that edge, starting at the left margin and
                    // running to the list's right edge; for the first entry, the
                    // firstItemTopMargin above the header stays empty.
                    headerDrawer.setBounds(sideMargin, view.top - headerHeight, parent.width, view.top)
                    headerDrawer.setCategory(currentCategory ?: "")
                    headerDrawer.draw(c)
                }
            }
        }
    }
}
