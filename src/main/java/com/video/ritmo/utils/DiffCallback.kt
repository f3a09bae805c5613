/*
 * Compares a previous list, read from oldList through TypedRefs, against newList for DiffUtil.
 * Each non-null pair is passed to the item callback that TypedRefs gives for oldList. oldList must
 * be assigned before DiffUtil calls any method. Two nulls count as the same item with the same
 * contents, while a null paired with a non-null counts as a different item.
 */
package com.video.ritmo.utils

import androidx.recyclerview.widget.DiffUtil
import app.support.TypedRefs

class DiffCallback: DiffUtil.Callback() {

    lateinit var oldList: TypedRefs<Any?, Any?>
    var newList: List<Any?> = emptyList()

    override fun getOldListSize() = TypedRefs.currentList(oldList).size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = TypedRefs.currentList(oldList)[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem == null && newItem == null -> {
                true
            }
            oldItem == null || newItem == null -> false
            else -> TypedRefs.itemCallback(oldList).areItemsTheSame(oldItem, newItem)
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = TypedRefs.currentList(oldList)[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem == null && newItem == null -> {
                true
            }
            // DiffUtil asks about contents only for pairs that areItemsTheSame accepted, and that
            // check never accepts a null paired with a non-null, so this branch only throws.
            oldItem == null || newItem == null -> {
                throw AssertionError()
            }
            else -> {
                TypedRefs.itemCallback(oldList).areContentsTheSame(oldItem, newItem)
            }
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = TypedRefs.currentList(oldList)[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            // Unlike the checks above, a pair of two nulls throws here as well.
            oldItem == null || newItem == null -> throw AssertionError()
            else -> {
                TypedRefs.itemCallback(oldList).getChangePayload(oldItem, newItem)
            }
        }
    }
}
