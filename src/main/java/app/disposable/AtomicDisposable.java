/*
 * Holds one Disposable in an atomic slot and hands every operation to RxJava's DisposableHelper.
 * Once dispose has run, the slot keeps a disposed marker, and any later item is disposed on
 * arrival.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {
   /**
    * Swaps in the new item without disposing the previous one, and returns false if the slot was
    * already disposed.
    */
   public boolean replace(Disposable disposable) {
      return DisposableHelper.replace(this, disposable);
   }

   /**
    * Unlike replace, this disposes the previous item when the new one is stored.
    */
   public boolean setDisposable(Disposable disposable) {
      return DisposableHelper.set(this, disposable);
   }

   @Override
   public void dispose() {
      DisposableHelper.dispose(this);
   }

   @Override
   public boolean isDisposed() {
      return DisposableHelper.isDisposed(this.get());
   }
}
