/*
 * Loads images from URLs into ImageView widgets on a single background thread and keeps them in
 * memory caches that hold only soft references. load() shows a cached drawable at once, or shows a
 * placeholder and queues a Task. The worker Runnable drains that queue, downloads each image,
 * caches it and posts the Task to handler. The handler then runs the view's callback on the
 * handler's thread, and the callback sets the image only if the view is still tagged with that
 * URL.
 */
package com.solbevex.news.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView
import java.io.IOException
import java.lang.ref.SoftReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

object ImageLoader {
    private var queue = Collections.synchronizedList(mutableListOf<Task>())
    private var running = false
    private var bitmaps = Collections.synchronizedMap(mutableMapOf<String, SoftReference<Bitmap>>())
    private var drawables = Collections.synchronizedMap(mutableMapOf<String, SoftReference<BitmapDrawable>>())
    fun load(url: String, view: ImageView, id: Int) {
        // The first call starts the worker thread, and every later call reuses it.
        if (!this.running) {
            this.running = true
            Thread(worker).start()
        }
        // Tagging must happen before the lookup so the callback can later tell whether this view
        // has since been reused for another URL.
        view.tag = url
        val drawable = drawable(url, callback(view, id))
        if (drawable != null) {
            view.setImageDrawable(drawable)
        } else {
            view.setImageResource(id)
        }
    }

    private fun bitmap(url: String, callback: ImageCallback): Bitmap? {
        // An entry whose bitmap was reclaimed is removed, so the URL is queued again.
        if (this.bitmaps.containsKey(url)) {
            val sr = this.bitmaps[url]
            val bitmap = sr?.get()
            if (bitmap != null) {
                return bitmap
            } else {
                this.bitmaps.remove(url)
            }
        }
        val task = Task(url, null, null, callback)
        // Duplicate detection depends on Task's equality, so it may not stop repeat requests for
        // one URL.
        if (!queue.contains(task)) {
            queue.add(task)
            // Wakes the worker if it is waiting in its synchronized(this) block, which locks the
            // same object.
            synchronized(worker) { (worker as Object).notify() }
        }
        return null
    }

    private fun drawable(url: String, callback: ImageCallback): BitmapDrawable? {
        if (this.drawables.containsKey(url)) {
            val sr = this.drawables[url]
            val drawable = sr?.get()
            if (drawable != null) {
                return drawable
            } else {
                this.drawables.remove(url)
            }
        }
        val task = Task(url, null, null, callback)
        if (!queue.contains(task)) {
            queue.add(task)
            synchronized(worker) { (worker as Object).notify() }
        }
        return null
    }

    val handler: Handler = @SuppressLint("HandlerLeak")
    /**
     * Built with no explicit Looper, so it is bound to the thread that first initializes
     * ImageLoader.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val task = msg.obj as Task
            // Tasks filled in by the worker carry only a drawable, so they take the drawable
            // branch.
            if (task.bitmap != null) {
                task.callback.bitmap(task.path, task.bitmap)
            } else {
                task.callback.drawable(task.path, task.drawable)
            }
        }
    }

    val worker: Runnable = object : Runnable {
        override fun run() {
            while (running) {
                while (queue.size > 0) {
                    val task = queue.removeAt(0)

                    val drawable = drawable(task.path)
                    task.drawable = drawable
                    // A failed download still stores a reference, to null, so the next load()
                    // drops that entry and retries.
                    drawables[task.path] = SoftReference(drawable)

                    if (handler != null) {
                        val msg = handler.obtainMessage()
                        msg.obj = task
                        handler.sendMessage(msg)
                    }
                }

                // Sleep until a new task is queued
                synchronized(this) {
                    try {
                        // The queue is checked while the lock is held, so a task queued after
                        // draining is either seen here or wakes this wait.
                        if (queue.isEmpty()) (this as Object).wait()
                    } catch (e: InterruptedException) {
                        Log.i("9999999", ":" + e.message)
                    }
                }
            }
        }
    }

    fun callback(view: ImageView, id: Int): ImageCallback {
        val callback = object : ImageCallback {
            override fun bitmap(path: String, bitmap: Bitmap?) {
                // If the view now shows a different URL, it gets the placeholder instead of this
                // stale image.
                if (path == view.tag) {
                    view.setImageBitmap(bitmap)
                } else {
                    view.setImageResource(id)
                }
            }

            override fun drawable(path: String, bitmap: BitmapDrawable?) {
                if (path == view.tag) {
                    view.setImageDrawable(bitmap)
                } else {
                    view.setImageResource(id)
                }
            }
        }
        return callback
    }

    fun drawable(imageUri: String): BitmapDrawable? {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it yields
            // null.
            val url = URL(imageUri)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                return connection.inputStream.use { BitmapDrawable(it) }
            } finally {
                // Runs whether the decode succeeds or throws.
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    fun bitmap(imageUri: String): Bitmap? {
        try {
            val url = URL(imageUri)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                // decodeStream returns null when the data cannot be decoded.
                return connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }
}
