/*
 * Loads the jpeg_code native library on the first call and records success in a static flag, so
 * later calls skip loading; a load failure throws and leaves the flag false.
 */
package app.cleanup;

public abstract class NativeLoader {
    private static boolean jpegLoaded = false;

    public static boolean loadJpegLibrary() {
        if (!jpegLoaded) {
            System.loadLibrary("jpeg_code");
            jpegLoaded = true;
        }
        return jpegLoaded;
    }
}
