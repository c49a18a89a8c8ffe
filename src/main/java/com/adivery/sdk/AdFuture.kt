/*
 * Wraps a CompletableFuture. supply and thenAcceptAsync run their work asynchronously on the
 * default executor, and get blocks until completion, rethrowing a failure as ExecutionException.
 */
package com.adivery.sdk

import java.util.concurrent.CompletableFuture

class AdFuture<T>(private val future: CompletableFuture<T> = CompletableFuture()) {
    fun thenAcceptAsync(consumer: Consumer<T>): AdFuture<Void> = AdFuture(future.thenAcceptAsync(consumer::accept))

    fun get(): T = future.get()

    companion object {
        fun supply(block: () -> Unit): AdFuture<Void> = AdFuture(CompletableFuture.runAsync(block))
    }
}

fun interface Consumer<T> {
    fun accept(value: T)
}
