/*
 * Observes LiveData of Resource<AdData>. A null update or null data returns without doing
 * anything, and both Success and Failure throw NullPointerException.
 */
package com.cs.bd.ad.manager.extend

import androidx.lifecycle.Observer
import x2.AdData
import x2.Resource

internal class RequestAdObserver : Observer<Resource<AdData>> {
    override fun onChanged(result: Resource<AdData>?) {
        when (result?.data ?: return) {
            is AdData.Success -> {
                throw NullPointerException()
            }

            is AdData.Failure -> {
                throw NullPointerException()
            }
        }
    }
}
