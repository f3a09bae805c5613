/*
 * Acts as a DelegatingRandom backed by the calling thread's ThreadLocalRandom, fetched again on
 * every call so no Random is shared across threads. The bounded overrides forward directly and
 * keep ThreadLocalRandom's argument checks, such as from < until.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.DelegatingRandom

class ThreadLocalRandomSource : DelegatingRandom() {

    override fun getImpl(): Random {
        return ThreadLocalRandom.current()
    }

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
