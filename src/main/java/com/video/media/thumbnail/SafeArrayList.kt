package com.video.media.thumbnail

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list that one thread may fill while another reads or draws from it.
 */
class SafeArrayList<E> : CopyOnWriteArrayList<E>()
