/*
 * Fans each logging call out to a fixed set of trees, in array order and on the caller's thread.
 * Each of the six priority methods passes its arguments and a reference to the matching Tree
 * method to one of three private loops, chosen by whether a message, a throwable or both are
 * given. The log overloads run the same loop inline. An exception thrown by one tree stops
 * delivery to the trees after it, and an empty array turns every call into a no-op.
 */
package com.melmerio.logstreamer.di.implementation

import com.melmerio.logstreamer.entity.Tree

/**
 * A tree that forwards every logging call to each tree of the given forest.
 */
internal class TreeOfSouls(forestAsArray: Array<Tree>) : Tree() {

    /**
     * Holds the caller's array itself, not a copy, so later writes to that array change which
     * trees receive calls.
     */
    private val trees: Array<Tree> = forestAsArray

    private fun dispatchMessage(
        message: String,
        args: Array<out Any?>,
        eventDispatcher: Function3<Tree, String, Array<out Any?>, Unit>
    ) {
        for (tree in trees) {
            // The args array is passed whole here, because the reference's function type treats
            // the vararg parameter as a plain array, so no spread is needed.
            eventDispatcher.invoke(tree, message, args)
        }
    }

    private fun dispatchThrowableMessage(
        throwable: Throwable,
        message: String,
        args: Array<out Any?>,
        eventDispatcher: Function4<Tree, Throwable, String, Array<out Any?>, Unit>
    ) {
        for (tree in trees) {
            eventDispatcher.invoke(tree, throwable, message, args)
        }
    }

    private fun dispatchThrowable(
        throwable: Throwable,
        eventDispatcher: Function2<Tree, Throwable, Unit>
    ) {
        for (tree in trees) {
            eventDispatcher.invoke(tree, throwable)
        }
    }
    /**
     * The expected Function3 type picks the message-and-args overload of Tree::v out of its three;
     * the throwable-only and throwable-with-message overloads resolve the same way against
     * Function2 and Function4.
     */
    override fun v(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::v)

    override fun v(t: Throwable) = dispatchThrowable(t, Tree::v)
    override fun v(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::v)

    override fun d(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::d)
    override fun d(t: Throwable) = dispatchThrowable(t, Tree::d)
    override fun d(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::d)

    override fun i(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::i)

    override fun i(t: Throwable) = dispatchThrowable(t, Tree::i)
    override fun i(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::i)

    override fun w(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::w)

    override fun w(t: Throwable) = dispatchThrowable(t, Tree::w)
    override fun w(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::w)

    override fun e(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::e)

    override fun e(t: Throwable) = dispatchThrowable(t, Tree::e)
    override fun e(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::e)

    override fun wtf(message: String, vararg args: Any?) = dispatchMessage(message, args, Tree::wtf)

    override fun wtf(t: Throwable) = dispatchThrowable(t, Tree::wtf)
    override fun wtf(t: Throwable, message: String, vararg args: Any?) = dispatchThrowableMessage(t, message, args, Tree::wtf)

    override fun log(priority: Int, message: String, vararg args: Any?) {
        for (tree in trees) {
            // The spread operator is required here: without it the whole array would arrive as a
            // single element of the target tree's varargs.
            tree.log(priority, message, *args)
        }
    }

    override fun log(priority: Int, t: Throwable) {
        for (tree in trees) {
            tree.log(priority, t)
        }
    }

    override fun log(priority: Int, t: Throwable, message: String, vararg args: Any?) {
        for (tree in trees) {
            tree.log(priority, t, message, *args)
        }
    }

    // All calls are forwarded by the overloads above; this tree never writes a log line itself.
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        throw AssertionError("Missing override for log method.")
    }
}
