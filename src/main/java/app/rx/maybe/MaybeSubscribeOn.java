/*
 * Makes the subscription to a MaybeSource happen on a given Scheduler rather than on the
 * subscribing thread. The downstream receives its Disposable at once on the caller's thread, and
 * the real subscribe then runs as a task on the scheduler. SubscribeOnObserver tracks two things:
 * the AtomicReference it extends holds the source's upstream Disposable, and sequentialDisposable
 * holds the scheduled task, so one dispose cancels both. Signals pass through unchanged on
 * whichever thread the source emits them.
 */
package app.rx.maybe;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 订阅 转换到指定的 Scheduler 线程中；
 */
public final class MaybeSubscribeOn extends Maybe {

    final MaybeSource source;

    final Scheduler scheduler;

    public MaybeSubscribeOn(MaybeSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        MaybeSubscribeOn.SubscribeOnObserver parent = new MaybeSubscribeOn.SubscribeOnObserver(observer);
        // The downstream gets the parent before the task is scheduled, so it can dispose even
        // before the task has run.
        observer.onSubscribe(parent);
        // If the downstream already disposed inside onSubscribe, the container is disposed and
        // replace disposes the newly scheduled task straight away.
        parent.sequentialDisposable.replace(this.scheduler.scheduleDirect(new MaybeSubscribeOn.SubscribeTask(parent, this.source)));
    }

    static final class SubscribeTask implements Runnable {
        final MaybeObserver observer;
        final MaybeSource source;

        SubscribeTask(MaybeObserver observer, MaybeSource source) {
            this.observer = observer;
            this.source = source;
        }

        @Override
        public void run() {
            // Runs on the scheduler's thread, so the source's own subscription work happens there.
            this.source.subscribe(this.observer);

        }
    }

    static final class SubscribeOnObserver extends AtomicReference implements MaybeObserver, Disposable {
        final MaybeObserver downstream;
        final SequentialDisposable sequentialDisposable;

        SubscribeOnObserver(MaybeObserver observer) {
            this.downstream = observer;
            this.sequentialDisposable = new SequentialDisposable();
        }

        public void onSubscribe(Disposable disposable) {
            // setOnce stores the upstream a single time; if this observer was disposed before the
            // source subscribed, the incoming Disposable is disposed instead.
            DisposableHelper.setOnce(this, disposable);
        }

        public void onSuccess(Object value) {
            this.downstream.onSuccess(value);
        }

        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        public void onComplete() {
            this.downstream.onComplete();
        }

        public void dispose() {
            DisposableHelper.dispose(this);
            this.sequentialDisposable.dispose();
        }

        public boolean isDisposed() {
            // Only the upstream reference is checked; the state of the scheduled task does not
            // affect the result.
            return DisposableHelper.isDisposed((Disposable)this.get());
        }
    }
}
