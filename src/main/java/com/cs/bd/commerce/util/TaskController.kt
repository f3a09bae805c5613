/*
 * Runs trees of suspend tasks on coroutines and reports their progress to listeners. execute
 * launches a root task in GlobalScope and, once its run returns, notifies each listener.
 * DispatchedTask turns a callback-style block into a suspend call. TaskSet runs its children
 * either in turn or all together, putting DispatchedTask children on their own dispatcher and
 * nested TaskSets on the main dispatcher. Both read the listeners through a controller field that
 * must be set before run.
 */
package com.cs.bd.commerce.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class TaskController {

    private var listeners:ArrayList<TaskListener> = ArrayList()

    interface TaskListener{
        fun onTaskStart(task: Task<*>)

        fun onAllFinished()

        fun onTaskFinished(task: Task<*>)

    }

    /**
     * onAllFinished fires once per listener, only after the root task's run returns; an exception
     * thrown from run skips it.
     */
    fun execute(task:Task<*>){
        GlobalScope.launch {
            task.run()
            for (listener in listeners) {
                listener.onAllFinished()
            }
        }
    }

    interface Task<T>{
        suspend fun run():T
    }

    inner class DispatchedTask<T>: Task<T>{

        private lateinit var dispatcher: CoroutineDispatcher
        lateinit var block: (Task<T>, Continuation<T>) -> Unit
        lateinit var controller:TaskController

        fun getDispatcher():CoroutineDispatcher{
            return dispatcher
        }

        fun setDispatcher(dispatcher: CoroutineDispatcher){
            this.dispatcher = dispatcher
        }

        /**
         * Sends onTaskStart, then hands the continuation to block. This method never switches to
         * dispatcher itself; TaskSet applies it. No onTaskFinished is sent from here.
         */
        override suspend fun run(): T {
            // the block is expected to resume the continuation with the task's result
            return suspendCoroutine {
                for (listener in controller.listeners) {
                    listener.onTaskStart(this)
                }
                block(this, it)
            }


        }

    }

    inner class TaskSet: Task<Unit>{
        var tasks: ArrayList<Task<*>>? = null
        lateinit var controller:TaskController
        var parallel:Boolean = false

        override suspend fun run() {
            // A null task list returns before any listener hears that the set started.
            if (tasks == null){
                return
            }
            for (listener in controller.listeners) {
                listener.onTaskStart(this)
            }
            if (parallel){
                // subtasks run one after another
                for (task in tasks!!) {
                    // Children that are neither a DispatchedTask nor a TaskSet are skipped in both
                    // branches.
                    if (task is DispatchedTask<*>) {
                        withContext(task.getDispatcher()){
                            task.run()
                        }
                    } else if (task is TaskSet) {
                        withContext(Dispatchers.Main){
                            task.run()
                        }
                    }
                }
            }else{
                // Every child starts before any is awaited. Awaiting in list order rethrows the
                // first failure it meets, which also skips onTaskFinished.
                val ds = ArrayList<Deferred<*>>()
                for (task in tasks!!) {
                    if (task is DispatchedTask<*>) {
                        ds.add(
                            GlobalScope.async(task.getDispatcher()) {
                                task.run()
                            }
                        )
                    } else if (task is TaskSet) {
                        ds.add(
                            GlobalScope.async(Dispatchers.Main) {
                                task.run()
                            }
                        )
                    }
                }
                for (deferred in ds) {
                    deferred.await()
                }
            }

            for (listener in controller.listeners) {
                listener.onTaskFinished(this)
            }
        }
    }

}
