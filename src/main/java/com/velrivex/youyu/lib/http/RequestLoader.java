/*
 * Wraps a caller's blocking job in an RxJava Flowable so the job runs on the io scheduler and its
 * results arrive on the Android main thread. The same callback object supplies the work and
 * receives the outcome, and the id passes unchanged to every callback so one callback can serve
 * several loads.
 */
package com.velrivex.youyu.lib.http;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one load off the main thread: {@link LoadCallback#onSubscribe} on an io thread (it emits
 * the results), then onNext / onError / onComplete on the main thread. The id tells the caller
 * which of its loads is answering.
 */
public class RequestLoader<T> {

    /**
     * Each call starts a new subscription and returns nothing to dispose it with, so callbacks
     * keep arriving for as long as the job emits.
     */
    public void load(final LoadCallback<T> callback, final long id) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                // An exception thrown here, like emitter.onError, reaches the error consumer;
                // onComplete runs only if the job calls emitter.onComplete.
                callback.onSubscribe(emitter, id);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T value) throws Exception {
                        callback.onNext(value, id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable itself is not passed on; the caller learns only which load
                        // failed.
                        callback.onError(id);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        callback.onComplete(id);
                    }
                });
    }

    /** The caller's side of a {@link RequestLoader} load. */
    public interface LoadCallback<T> {
        /** Runs on an io thread: do the blocking work and emit the results. */
        void onSubscribe(FlowableEmitter<T> emitter, long id);

        void onNext(T value, long id);

        void onError(long id);

        void onComplete(long id);
    }
}
