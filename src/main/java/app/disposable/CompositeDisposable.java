/*
 * Collects Disposables so that they can be disposed together, guarding the list with this object's
 * monitor and a volatile flag. add creates the list lazily, and once the container is disposed it
 * disposes each newcomer instead of storing it. dispose sets the flag and detaches the list under
 * the lock, then disposes the items outside it, so a list is handed to disposeAll at most once.
 */
package app.disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {
   List<Disposable> items;
   volatile boolean disposed;

   @Override
   public boolean delete(Disposable disposable) {
      ObjectHelper.requireNonNull(disposable, "Disposable item is null");
      // This unlocked read of the volatile flag skips locking after disposal. The check is
      // repeated inside the lock because dispose may run in between.
      if (this.disposed) {
         return false;
      }
      synchronized (this) {
         if (this.disposed) {
            return false;
         }

         // items stays null until the first add, so a delete before any add returns false.
         List<Disposable> items = this.items;
         if (items != null && items.remove(disposable)) {
            return true;
         }

         return false;
      }
   }

   @Override
   public boolean remove(Disposable disposable) {
      // The item is disposed only if it was actually in the list, whereas delete alone removes it
      // but leaves it alive.
      if (this.delete(disposable)) {
         disposable.dispose();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean add(Disposable disposable) {
      ObjectHelper.requireNonNull(disposable, "d is null");
      if (!this.disposed) {
         synchronized (this) {
            if (!this.disposed) {
               List<Disposable> items = this.items;
               if (items == null) {
                  items = new LinkedList<>();
                  this.items = items;
               }

               items.add(disposable);
               return true;
            }
         }
      }

      // Already disposed: the new item is disposed right away.
      disposable.dispose();
      return false;
   }

   // Disposes every item, then rethrows the collected errors.
   void disposeAll(List<Disposable> disposables) {
      if (disposables == null) {
         return;
      }

      List<Throwable> errors = null;
      for (Disposable disposable : disposables) {
         try {
            disposable.dispose();
         } catch (Throwable e) {
            // Fatal errors, by RxJava's rule, propagate at once. Other errors are gathered so that
            // one failing item does not stop the remaining items from being disposed.
            Exceptions.throwIfFatal(e);
            if (errors == null) {
               errors = new ArrayList<>();
            }

            errors.add(e);
         }
      }

      if (errors != null) {
         // A single error is rethrown through wrapOrThrow, which wraps checked exceptions in a
         // RuntimeException. Two or more errors are bundled into one CompositeException.
         if (errors.size() == 1) {
            throw ExceptionHelper.wrapOrThrow(errors.get(0));
         }

         throw new CompositeException(errors);
      }
   }

   @Override
   public void dispose() {
      if (this.disposed) {
         return;
      }

      List<Disposable> items;
      synchronized (this) {
         if (this.disposed) {
            return;
         }

         this.disposed = true;
         items = this.items;
         // After the reference is cleared, a later delete finds no list. disposeAll runs after the
         // lock is released, so the items' own dispose code never runs while this monitor is held.
         this.items = null;
      }

      this.disposeAll(items);
   }

   @Override
   public boolean isDisposed() {
      return this.disposed;
   }
}
