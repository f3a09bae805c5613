package com.video.media.thumbnail

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list that threads may add to and read at once: thumbnails are filled off the main thread.
 */
class SafeArrayList<E> : CopyOnWriteArrayList<E>()
