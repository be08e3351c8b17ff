/*
 * Loads bitmaps for image views from a URL or local path and keeps them in an in-memory LRU cache
 * and as thumbnail files on disk. A lookup tries memory first, then the thumbnail file named after
 * the URL's last path segment, then the network for URLs starting with "http" or a direct file
 * decode otherwise, and finally falls back to a placeholder image. displayImage and
 * displayImageWithProgress run that lookup in a BitmapWorkerTask on the thread pool and link the
 * task to its view through an AsyncDrawable, so a finished task only updates a view that still
 * shows its own drawable. preloadImage runs the same lookup on the calling thread. The cache and
 * decode options are static and are created by the single instance that getInstance builds.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.util.AppLogger;
import app.util.AppUtils;

import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

import jp.co.solrodex.cmoatab.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import android.util.LruCache;

public class ImageLoader
{
  /**
   * Keyed by URL, plus noImageKey for the placeholder; replaced whenever initCache runs.
   */
  private static LruCache memoryCache;
  /**
   * One options object, created once in initCache and reused for every decode.
   */
  private static BitmapFactory.Options decodeOptions = null;
  private static String noImageKey = "NoImage";
  /**
   * Built lazily by getInstance; the constructor is private.
   */
  private static ImageLoader instance;

  private ImageLoader(Context context)
  {
    this.initCache(context);
  }

  private void putBitmap(String url, Bitmap bitmap)
  {
    // Null bitmaps and blank keys are skipped, so a failed decode never enters the cache.
    if ((bitmap != null) && (AppUtils.isNotBlank(url))) {
        memoryCache.put(url, bitmap);
    }
  }

  // A task still loading a different URL is left running and no new task is started.
  private static boolean cancelPotentialDownload(String url, ImageView imageView) {
    BitmapWorkerTask bitmapDownloaderTask = getBitmapWorkerTask(imageView);

    if (bitmapDownloaderTask != null) {
      String bitmapUrl = bitmapDownloaderTask.url;
      // The task's url is only set once doInBackground starts, so a task that has not begun
      // running is cancelled as well.
      if ((bitmapUrl == null) || (bitmapUrl.equals(url))) {
        bitmapDownloaderTask.cancel(true);
      } else {
        return false;
      }
    }

    return true;
  }

  /**
   * Opens an HTTP connection with 10-second connect and read timeouts and decodes the response
   * body. An IOException while connecting or reading is only logged and null is returned;
   * ExceptionBase is thrown only when closing the stream fails. The inner finally disconnects the
   * connection even in that case.
   */
  private static Bitmap downloadBitmap(String url) throws ExceptionBase
  {
    InputStream inputStream = null;
    Bitmap bitmap = null;
    URL url_ = null;
    HttpURLConnection conn = null;

    try {
      url_ = new URL(url);
      conn = (HttpURLConnection)url_.openConnection();
      conn.setDoInput(true);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.connect();
      inputStream = conn.getInputStream();
      bitmap = BitmapFactory.decodeStream(inputStream);
    }
    catch (IOException e) {
      AppLogger.logDebug(e.toString());
    }
    finally {
      try {
        if (inputStream != null)
          inputStream.close();
      }
      catch (IOException e) {
        AppLogger.logVerbose(" URLからBitmapへの変換:例外処理");
        throw new ExceptionBase(1, "AA", "FIO", "1001");
      }
      finally {
        if (conn != null)
          conn.disconnect();
      }

    }

    return bitmap;
  }

  /**
   * Returns null for a null view, for any drawable other than an AsyncDrawable, or once the
   * drawable's weakly held task has been collected.
   */
  private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if ((drawable instanceof AsyncDrawable)) {
        AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
        return AsyncDrawable.getTaskFromDrawable(asyncDrawable);
      }
    }

    return null;
  }

  /**
   * Synchronized so concurrent first calls cannot build two instances, which would replace the
   * shared cache.
   */
  public static synchronized ImageLoader getInstance(Context context) {
    if (instance == null) {
      instance = new ImageLoader(context);
    }
    return instance;
  }

  private synchronized void initCache(Context context)
  {
    // The limit is measured in bytes because sizeOf returns each bitmap's byte count: 5242880 is 5
    // × 1024 × 1024, so 5 MiB of pixel data.
    memoryCache = new LruCache(5242880) {
      @Override
      protected int sizeOf(Object urlKey, Object bitmap)
      {
        return bitmapSize((String)urlKey, (Bitmap)bitmap);
      }

      protected int bitmapSize(String urlKey, Bitmap bitmap) {
        // A 100-pixel-high bitmap with 400 bytes per row counts as 40,000 bytes against the limit.
        return bitmap.getRowBytes() * bitmap.getHeight();
      }
    };
    if (ImageLoader.decodeOptions == null) {
      ImageLoader.decodeOptions = new BitmapFactory.Options();
    }
    // Seeds the cache with the placeholder; it can be evicted like any other entry, so later
    // callers decode it again when missing.
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder, ImageLoader.decodeOptions);
    putBitmap(noImageKey, bitmap);
  }

  public void clearMemoryCache() {
    memoryCache.evictAll();
  }

  /**
   * The thumbnail file and the memory entry share the URL's last path segment and the full URL
   * respectively; the finally block drops the memory entry even when deleting the file throws.
   */
  public void deleteImage(String url) {
    if (url == null) {
      return;
    }

    try {
      String filename = getFileName(url);
      if (AppUtils.isNotBlank(filename))
      {
        FileUtils.deleteFileAt(StoragePaths.getThumbnailPath(filename));
      }
    } catch (Exception e) {
        AppLogger.logError(e.toString());
    }
    finally {
        removeFromMemory(url);
    }
  }

  /**
   * Removes the whole thumbnail directory, then evicts all memory entries, including the
   * placeholder, whether or not deletion succeeded.
   */
  public void clearDiskCache() {
    String thumbPath = StoragePaths.getThumbnailDir();
    try {
        FileUtils.deletePath(thumbPath);
    } catch (Exception e) {
        AppLogger.logError(e.toString());
    }
    finally {
        clearMemoryCache();
    }
  }

  public void removeFromMemory(String url) {
    memoryCache.remove(url);
  }

  public String getFileName(String url)
  {
    String[] q = url.split("/");
    return q[(q.length - 1)];
  }

  public Bitmap getCachedBitmap(String url)
  {
    if (AppUtils.isNotBlank(url)) {
      Bitmap cacheBitmap = (Bitmap)memoryCache.get(url);
      if (cacheBitmap != null)
        return cacheBitmap;
    }
    return null;
  }

  public Bitmap getPlaceholderBitmap(Context context) {
    Bitmap bitmap = getCachedBitmap(noImageKey);
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder, decodeOptions);
      putBitmap(noImageKey, bitmap);
    }
    return bitmap;
  }

  public String getParentPath(String url) {
    String parent = null;
    String[] q = url.split("/");
    parent = q[0] + "/";
    for (int i = 1; i < q.length - 1; i++) {
      parent = parent + q[i] + "/";
    }
    return parent;
  }

  /**
   * Same lookup as BitmapWorkerTask.doInBackground but run on the caller's thread, and its result
   * only warms the cache; nothing is returned.
   */
  public void preloadImage(Context context, String url)
  {
    Bitmap bitmap = getCachedBitmap(url);

    if (bitmap != null) {
        return;
    }
    if (url != null) {
      String filename = null;
      try {
          filename = getFileName(url);
          String filepath = null;

          if (AppUtils.isNotBlank(filename)) {
            filepath = StoragePaths.getThumbnailPath(filename);
            if (FileUtils.fileExists(filepath)) {
              bitmap = BitmapFactory.decodeFile(filepath, decodeOptions);
              if (bitmap != null) {
                putBitmap(url, bitmap);
                return;
              }
              // A thumbnail that exists but fails to decode is deleted so it is fetched again
              // below.
              FileUtils.deleteDownloadContent(filepath);
            }
          }

          if (url.startsWith("http"))
            bitmap = downloadBitmap(url);
          else {
            bitmap = BitmapFactory.decodeFile(url, decodeOptions);
          }
          if (bitmap != null) {
            // Without a usable file name the bitmap is neither written to disk nor put in memory.
            if (AppUtils.isNotBlank(filename)) {
              FileUtils.saveBitmap(filename, bitmap);
              putBitmap(url, bitmap);
            }
          } else {
              // When nothing could be decoded, only the placeholder entry is made sure of; the URL
              // itself stays uncached, so the next call tries again.
              bitmap = getCachedBitmap(noImageKey);
              if (bitmap == null) {
                  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder, decodeOptions);
                  putBitmap(noImageKey, bitmap);
              }
          }
      }
      catch (ExceptionBase e) {
        AppLogger.logError(e.getErrorCode());

        bitmap = getCachedBitmap(noImageKey);
        if (bitmap == null) {
          bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder, decodeOptions);
          putBitmap(noImageKey, bitmap);
        }
      }
    }
  }

    /**
     * Clearing the view first keeps a previous image from showing while this URL loads.
     */
    public void displayImage(Context context, String url, ImageView imageView)
    {
        imageView.setImageBitmap(null);
        Bitmap bitmap = getCachedBitmap(url);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        else {
            try {
                if (cancelPotentialDownload(url, imageView)) {
                    BitmapWorkerTask task = new BitmapWorkerTask(context, imageView);
                    // The view holds the AsyncDrawable, and the drawable weakly holds the task,
                    // which lets cancelPotentialDownload and onPostExecute find out which task
                    // owns this view.
                    AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);
                    imageView.setImageDrawable(asyncDrawable);

                    asyncDrawable.setCallback(null);
                    // THREAD_POOL_EXECUTOR lets several views load in parallel; its rejection of a
                    // task is caught below and the placeholder is shown instead.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
                }
            } catch (RejectedExecutionException e) {
                AppLogger.logDebug(e.toString());

                bitmap = getCachedBitmap(noImageKey);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder, decodeOptions);
                    putBitmap(noImageKey, bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Like displayImage, but it also shows or hides the progress bar and sizes the result to fit
     * rect.
     */
    public void displayImageWithProgress(Context context, String url, ImageView imageView, ProgressBar progressBar, Rect rect)
    {
        imageView.setImageBitmap(null);
        Bitmap bitmap = getCachedBitmap(url);

        if (bitmap != null) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            setScaledBitmap(imageView, bitmap, rect);
        }
        else {
          try {
              if (cancelPotentialDownload(url, imageView)) {
                  BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, progressBar, rect);
                  AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);
                  imageView.setImageDrawable(asyncDrawable);

                  asyncDrawable.setCallback(null);
                  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
              }
          } catch (RejectedExecutionException e) {
              AppLogger.logDebug(e.toString());

              imageView.setImageBitmap(getPlaceholderBitmap(context));
          }
        }
    }

    // Fits the bitmap inside the rect, keeping its aspect ratio.
    public void setScaledBitmap(ImageView imageView, Bitmap bitmap, Rect rect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scaledW = rect.width();
        int scaledH = rect.height();
        // Compares width and height ratios to pick the side that limits the fit. A 400×200 bitmap
        // in a 100×100 rect gives 4 ≥ 2, so the width stays 100 and the height becomes 200×100/400
        // = 50; integer division rounds down.
        if (width * 1.0f / scaledW >= height * 1.0f / scaledH) {
            scaledH = height * scaledW / width;
        } else {
            scaledW = width * scaledH / height;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        // Sets the layout size to the scaled size when the view has layout params; without params
        // only the bitmap is scaled.
        if (params != null) {
            params.width = scaledW;
            params.height = scaledH;
        }
        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true));
    }

    /**
     * Declared as an inner class so it can reach the loader's cache methods through
     * ImageLoader.this.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
    {
        private String url = null;
        /**
         * Weakly held so a pending task does not keep a discarded view reachable; onPostExecute
         * treats a collected view as gone.
         */
        private WeakReference<ImageView> imageViewReference = null;
        private ProgressBar progressBar = null;
        /**
         * When non-null, onPostExecute scales the result through setScaledBitmap instead of
         * setting it as is.
         */
        private Rect rect = null;
        private Context context;

        private BitmapWorkerTask(Context context, ImageView imageView) {
            this.context = context;
            imageViewReference = new WeakReference(imageView);
        }

        private BitmapWorkerTask(Context context, ImageView imageView, ProgressBar progressBar, Rect rect) {
            this.context = context;
            imageViewReference = new WeakReference(imageView);
            this.progressBar = progressBar;
            this.rect = rect;
        }

        @Override
        protected void onPreExecute()
        {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String[] url)
        {
            String filename = null;
            Bitmap bitmap = null;

            // Stored before any work so cancelPotentialDownload can compare it with a newly
            // requested URL.
            this.url = url[0];

            if (this.url != null) {
                try
                {
                    filename = ImageLoader.this.getFileName(this.url);

                    String filepath = null;

                    if (AppUtils.isNotBlank(filename)) {
                        filepath = StoragePaths.getThumbnailPath(filename);
                        if (FileUtils.fileExists(filepath)) {
                            bitmap = BitmapFactory.decodeFile(filepath, decodeOptions);
                            if (bitmap != null) {
                                ImageLoader.this.putBitmap(this.url, bitmap);
                                return bitmap;
                            }
                            FileUtils.deleteDownloadContent(filepath);
                        }
                    }

                    if (this.url.startsWith("http"))
                        bitmap = ImageLoader.downloadBitmap(this.url);
                    else {
                        bitmap = BitmapFactory.decodeFile(this.url, decodeOptions);
                    }

                    if (bitmap != null) {
                        if (AppUtils.isNotBlank(filename)) {
                            FileUtils.saveBitmap(filename, bitmap);
                            ImageLoader.this.putBitmap(this.url, bitmap);
                        }
                    } else {
                        // The placeholder is returned for display, but the URL is not cached under
                        // it.
                        bitmap = ImageLoader.this.getCachedBitmap(ImageLoader.noImageKey);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder, ImageLoader.decodeOptions);
                            ImageLoader.this.putBitmap(ImageLoader.noImageKey, bitmap);
                        }
                    }
                }
                catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());

                    bitmap = ImageLoader.this.getCachedBitmap(ImageLoader.noImageKey);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder, ImageLoader.decodeOptions);
                        ImageLoader.this.putBitmap(ImageLoader.noImageKey, bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            if (this.progressBar != null) {
              this.progressBar.setVisibility(View.GONE);
            }

            // A cancelled task returns its result here as null, which skips the view update below.
            if (isCancelled()) {
              bitmap = null;
            }

            if ((this.imageViewReference != null) && (bitmap != null)) {
              ImageView imageView = (ImageView)this.imageViewReference.get();
              BitmapWorkerTask bitmapDownloaderTask = ImageLoader.getBitmapWorkerTask(imageView);

              // The view may have been given to another request since this task started; only the
              // task its current drawable points to may set the image.
              if ((this == bitmapDownloaderTask) && (imageView != null))
              {
                if (this.rect == null)
                  imageView.setImageBitmap(bitmap);
                else
                  ImageLoader.this.setScaledBitmap(imageView, bitmap, this.rect);
              }
            }
        }
    }

  // Drawable shown while loading; remembers the task that loads into its view.
  private static class AsyncDrawable extends BitmapDrawable
  {
    /**
     * Weak so the drawable does not keep a finished or abandoned task reachable; getWorkerTask
     * then returns null.
     */
    private WeakReference<ImageLoader.BitmapWorkerTask> taskReference = null;

    private AsyncDrawable(Resources resources, Bitmap bitmap, ImageLoader.BitmapWorkerTask bitmapDownloaderTask) {
      super(resources, bitmap);
      taskReference = new WeakReference(bitmapDownloaderTask);
    }

    private static ImageLoader.BitmapWorkerTask getTaskFromDrawable(AsyncDrawable asyncDrawable) {
      return asyncDrawable.getWorkerTask();
    }

    private ImageLoader.BitmapWorkerTask getWorkerTask() {
      return (ImageLoader.BitmapWorkerTask)taskReference.get();
    }
  }
}
