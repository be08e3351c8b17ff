/*
 * Static file helpers for app storage: creating directories and files, moving, copying, hashing,
 * reading text and bytes, zipping and unzipping, checking free space, deleting trees, and sizing
 * directories. Most failures are logged through AppLogger and rethrown as the unchecked
 * ExceptionBase, while the zip methods pass IOException through. The private close helpers let
 * each public method release its stream in a finally block in one line. Path resolution maps a
 * content path onto the shelf root of storage 0 or storage 1 from StoragePaths when the given path
 * does not exist.
 */
package app.cleanup;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.text.SpannableStringBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.util.AppLogger;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.file.DeleteDLContentManager;

public abstract class FileUtils {

    /**
     * Makes sure the shelf root exists and holds an empty ".nomedia" file, which tells the Android
     * media scanner to skip that folder. Both steps are skipped when they are already in place, so
     * repeated calls are harmless.
     */
    public static void ensureNoMedia() {
        String dirPath = StoragePaths.getShelfRoot();
        if (!fileExists(dirPath)) {
            makeDirs(dirPath);
        }
        File noMediaFile = new File(dirPath, ".nomedia");
        if (!fileExists(noMediaFile.getPath())){
            createFile(noMediaFile);
        }
    }

    /**
     * Creates the directory and any missing parents. Unlike makeDirLogged, a failed mkdirs here
     * throws ExceptionBase, so callers can count on the directory existing once it returns.
     */
    public static void makeDirs(String path) {
        File file = new File(path);
        if (!file.exists()) {

            if (!file.mkdirs()){
                AppLogger.logDebug("ファイル書き込みエラー "+ path);
                throw new ExceptionBase("AA", "FIO", "0007");
            }
        }
    }
    /**
     * Only logs when mkdirs returns false (for example when the directory already exists) and
     * never throws. Used by saveBitmap, which then writes into the directory anyway.
     */
    private static void makeDirLogged(File dir) {
        AppLogger.logDebug(dir.getPath());
        if (!dir.mkdirs()) {
            AppLogger.logDebug("ファイル作成済み");
        }
    }

    /**
     * Moves src into the directory dest under its own name. It first tries a rename; if that fails
     * it copies, then deletes the source. The return value is the rename result, so it is false
     * after a fallback copy and also when either argument is null.
     */
    public static boolean moveFile(File src, File dest) {
        boolean ret = false;
        if (src != null && dest != null) {
            try {
                ret = src.renameTo(new File(dest, src.getName()));
                if(! ret) {
                    FileUtils.copyFile(src, new File(dest, src.getName()));
                    FileUtils.deleteFile(src);
                }
            } catch(ExceptionBase e) {
                throw new ExceptionBase(1, "AA", "FIO", "1001");
            }
        }
        return ret;
    }

    /**
     * Appends one line to dirPath/fileName, creating the directory and file when missing. Before
     * writing it keeps the directory small: when it holds more than three entries, exactly one is
     * deleted per call.
     */
    public static void appendRotatingLine(String dirPath, String fileName, String line) throws IOException {
        if (!fileExists(dirPath)) {
            makeDirs(dirPath);
        }
        File logFile = new File(dirPath, fileName);
        if (!fileExists(logFile.getPath())) {
            createFile(logFile);
        }
        // ファイルが3件を超えている場合は最も古いファイルを削除してからログに追加
        File logDir = new File(dirPath);
        File[] files = logDir.listFiles();
        // With four or more entries, the entries are sorted by name in ascending order and the one
        // that sorts first is removed. Example: "a.log", "b.log", "c.log", "d.log" leads to
        // "a.log" being deleted.
        if (files.length > 3) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            if (files[0].delete()) {
                AppLogger.logDebug("delete:" + files[0].getPath());
                // If the deleted entry is the target file itself, the method returns without
                // writing, so that line is dropped.
                if (files[0].getName().equals(logFile.getName())) {
                    // 新しいファイルを作成していた場合は追加しない
                    return;
                }
            }
        }
        BufferedWriter writer = null;
        try {
            // The true flag opens the writer in append mode, so earlier lines are kept and each
            // call adds one line plus a line separator.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.append(line);
            writer.newLine();
        } finally {
            closeWriter(writer);
        }
    }

    /**
     * Reads an asset file as Shift-JIS text and returns it with each line ended by "\n". An
     * IOException is only logged, so the caller gets whatever was read before the failure, or an
     * empty builder.
     */
    public static SpannableStringBuilder readAssetText(Context context,
                                                       String assetFilePath) {

        AssetManager assetManager = context.getResources().getAssets();
        SpannableStringBuilder content = new SpannableStringBuilder();
        BufferedReader reader = null;

        try {
            InputStream in = assetManager.open(assetFilePath);
            reader = new BufferedReader(new InputStreamReader(in, "Shift-JIS"));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line + "\n");
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
        } finally {
            closeReader(reader);
        }

        return content;
    }

    /**
     * Hashes the file with MD5 in 100KB chunks and returns the MessageDigest itself, not the hash
     * bytes. The caller must call digest() on the result to get the 16-byte value.
     */
    public static MessageDigest fileMd5(String filePath) {

        MessageDigest messageDigest = null;
        FileInputStream in = null;
        FileChannel fc = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            fc = in.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 100); // 100KB	
            // Each read fills the buffer. flip() limits it to the bytes just read so update()
            // hashes only those, and clear() resets it for the next read. Without flip the digest
            // would see an empty range.
            while (fc.read(buffer) != -1) {
                ((Buffer) buffer).flip();
                messageDigest.update(buffer);
                ((Buffer) buffer).clear();
            }
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logDebug(e.toString());
            AppLogger.logVerbose("ExceptionName = " + e.getClass().getName() + ", " +
                    "Exception Message = !" + e.getMessage() + ", UniqueNumber = 005");
            throw new ExceptionBase(1, "AA", "ETC", "1001");
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0002");
        } finally {
            // Closing the FileInputStream also closes the channel taken from it, so fc needs no
            // separate close.
            closeInputStream(in);
        }
        return messageDigest;
    }

    /**
     * Joins baseDir and relPath and hashes the result. Returns null instead of throwing when the
     * file does not exist.
     */
    public static MessageDigest fileMd5In(String baseDir, String relPath) {
        String fullPath = new File(baseDir, relPath).getPath();
        MessageDigest digest = (fileExists(fullPath))
                ? fileMd5(fullPath) : null;
        return digest;
    }

    /**
     * Returns every line of the file without line terminators, in order. A missing file and a read
     * failure both throw ExceptionBase with the same code. The content buffer is filled but never
     * returned.
     */
    public static ArrayList readLines(String filePath) {
        if (!fileExists(filePath)) {
            throw new ExceptionBase("AA", "FIO", "0001");
        }
        BufferedReader reader = null;
        ArrayList lines = new ArrayList();
        StringBuffer content = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                content.append(line);
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0001");
        } finally {
            closeReader(reader);
        }

        return lines;
    }

//    zipファイルを解凍
    public static void unzip(File zipFile, String dest) throws IOException {

        File destDir = new File(dest);
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }

        try (ZipFile zFile = new ZipFile(zipFile)) {
            Enumeration zipEnum = zFile.entries();
            ZipEntry entry = null;
            byte[] buf = new byte[1024];
            String destCanonical = destDir.getCanonicalPath();
            while (zipEnum.hasMoreElements()) {
                entry = (ZipEntry) zipEnum.nextElement();
                // Entry names are appended to dest as given, so a name such as "../x" would point
                // outside dest until the canonical check below rejects it.
                String path = destDir.getPath() + File.separator + entry.getName();
                File file = new File(path);
                // 展開先ディレクトリ外への書き込みを防ぐ
                String canonical = file.getCanonicalPath();
                // Canonical paths resolve "..", "." and symbolic links. An entry is accepted only
                // if it resolves to dest itself or to a path below dest plus a separator. The
                // separator suffix stops a sibling such as "/data/out2" from passing as a child of
                // "/data/out".
                if (!canonical.equals(destCanonical) && !canonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("Zip Path Traversal Vulnerability");
                }
                // Parent directories are created before writing, because zip files may list a file
                // before its folder or omit folder entries entirely.
                File pdir = file.getParentFile();
                if (pdir != null) {
                    if (!pdir.exists()) {
                        pdir.mkdirs();
                    }
                }

                if (!entry.isDirectory()) {
                    InputStream in;
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        in = zFile.getInputStream(entry);
                        int len = 0;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.flush();
                    }
                } else {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
            }
        } catch (IOException e){
            AppLogger.logVerbose("Zip Path Traversal Vulnerability");
            AppLogger.logDebug(e.toString());
            throw e;
        }
    }

    //    ファイルを圧縮
    public static void zip(File src, String dest) throws IOException {

        File destDir = new File(dest);
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        String zipName = destDir.getPath() + File.separator + src.getName() + ".zip";
        try (FileOutputStream out = new FileOutputStream(zipName)) {
            try(CheckedOutputStream cos = new CheckedOutputStream(out, new CRC32())) {
                try (ZipOutputStream zos = new ZipOutputStream(cos)) {
                    // Checks that the archive path resolves inside dest. The SecurityException is
                    // turned into an IOException in the catch below, so callers only need to
                    // handle IOException.
                    if (!new File(zipName).getCanonicalPath().startsWith(destDir.getCanonicalPath())) {
                        throw new SecurityException("Zip Path Traversal Vulnerability");
                    }
                    // Entries are stored with no compression, so the archive is about as large as
                    // the sum of its inputs.
                    zos.setLevel(Deflater.NO_COMPRESSION);
                    // An empty prefix makes the top-level name the first path component. Example:
                    // directory "book" holding "p1.jpg" becomes entry "book/p1.jpg", while a
                    // single file "f.txt" becomes entry "f.txt".
                    addToZip(src, zos, "");
                    zos.flush();
                }
            }
        } catch (IOException e){
            AppLogger.logDebug(e.toString());
            throw e;
        } catch (SecurityException e){
            AppLogger.logDebug(e.toString());
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Recurses depth-first. Each directory adds its own name and File.separator to the prefix, and
     * each regular file becomes one entry named prefix plus file name. Directories get no entries
     * of their own, so empty directories are left out. Paths that are neither a file nor a
     * directory are skipped.
     */
    private static void addToZip(File src, ZipOutputStream zos, String dir) throws IOException {
        if (src.isDirectory()) {
            File[] files = src.listFiles();
            if (files != null) {
                for (File file : files) {
                    addToZip(file, zos, dir + src.getName() + File.separator);
                }
            }
        } else if (src.isFile()) {
            try (FileInputStream in = new FileInputStream(src)) {
                ZipEntry zentry = new ZipEntry(dir + src.getName());
                zos.putNextEntry(zentry);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            } catch (IOException e) {
                AppLogger.logDebug(e.toString());
                throw e;
            }
        }
    }

    /**
     * Free space is block size times available blocks. Example: 4096-byte blocks and 1000 free
     * blocks give 4096000, which passes for any capacity up to and including 4096000.
     */
    public static boolean hasFreeSpace(String dirPath, float capacity) {
        StatFs stat = new StatFs(dirPath);
        long blockSize = stat.getBlockSize();
        long availBlocks = stat.getAvailableBlocks();
        long free = blockSize * availBlocks;

        AppLogger.logDebug("free=" + free);
        return (free >= capacity) ? true : false;
    }

    /**
     * Demands a 20% margin and a strict comparison. Example: reqSpace 1000 gives cap 1200.0, so
     * free space must exceed 1200 bytes; exactly 1200 returns false.
     */
    public static boolean hasSpaceFor(String dirPath, long reqSpace) {
        StatFs stat = new StatFs(dirPath);
        long blockSize = stat.getBlockSize();
        long availBlocks = stat.getAvailableBlocks();
        long free = blockSize * availBlocks;
        float cap = reqSpace * (1.2f);

        AppLogger.logDebug("free=" + free + ",cap=" + cap);
        return (free > cap) ? true : false;
    }

    /**
     * Each close helper accepts null, for streams never opened, and turns an IOException on close
     * into ExceptionBase. Because they run in finally blocks, that exception takes the place of
     * any exception already in flight.
     */
    private static void closeReader(BufferedReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    private static void closeWriter(BufferedWriter writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    private static void closeChannel(FileChannel fc) {
        try {
            if (fc != null) {
                fc.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    private static void closeFileInput(FileInputStream fs) {
        try {
            if (fs != null) {
                fs.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    private static void closeFileOutput(FileOutputStream fs) {
        try {
            if (fs != null) {
                fs.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    private static void closeInputStream(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }
    }

    /**
     * Copies src to dest in one channel transfer, creating or truncating dest. Any IOException,
     * including a missing source, becomes ExceptionBase, and both channels are closed whether it
     * succeeds or not.
     */
    public static void copyFile(File src, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        AppLogger.logDebug(dest.getPath());
        try {
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        } finally {
            closeChannel(inputChannel);
            closeChannel(outputChannel);
        }
    }

    /**
     * A false return from createNewFile means the file already existed. It is only logged, so
     * callers treat an existing file as success.
     */
    private static void createFile(File targetPath) {
        AppLogger.logDebug(targetPath.getPath());
        try {
            if (!targetPath.createNewFile()) {
                AppLogger.logDebug("createNewFile error.");
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        }

    }

    /**
     * For a directory, only its contents are removed through deleteAll and the directory itself
     * remains. A missing path counts as success. Since any failure throws, a normal return is
     * always true.
     */
    public static boolean deletePath(String path) {
        AppLogger.logDebug(path);
        boolean deleted = false;
        File target = new File(path);

        if (target.exists()) {
            if (target.isDirectory()) {
                deleted = deleteAll(target.listFiles());
            } else {
                deleted = target.delete();
            }
        } else {
            deleted = true;
        }

        if (!deleted) {
            throw new ExceptionBase(1, "AA", "FIO", "1001");
        }
        return deleted;
    }

    /**
     * Hands deletion to DeleteDLContentManager when the path exists and treats a missing path as
     * deleted. Any exception from the manager is swallowed and leaves result false, which then
     * produces ExceptionBase.
     */
    public static boolean deleteDownloadContent(String path) {

        boolean result = false;
        try {
            final File contentPath = new File(path);
            if (contentPath.exists()) {
                DeleteDLContentManager manager = new DeleteDLContentManager();
                result = manager.deleteContentData(path);
            } else {

                result = true;
            }
        } catch (Exception e) {

        }
        if (!result) {
            throw new ExceptionBase(1, "AA", "FIO", "1001");
        }
        return result;
    }

    /**
     * ファイルを削除する
     *
     * @param file ファイル
     * @return true:成功, false:失敗
     */
    private static boolean deleteFile(File file) {

        // A null file counts as already deleted.
        if (file == null) {
            return true;
        }
        return file.delete();
    }

    /**
     * Deletes a single file. A directory counts as deleted only if File.delete succeeds on it,
     * which requires it to be empty. A missing path counts as success; failure throws instead of
     * returning false.
     */
    public static boolean deleteFileAt(String path) {
        boolean deleted = false;
        File target = new File(path);

        if (target.exists()) {
            deleted = deleteFile(target);
        } else {
            deleted = true;
        }

        if (!deleted) {
            throw new ExceptionBase(1, "AA", "FIO", "1001");
        }
        return deleted;
    }

    /**
     * Empties dir but keeps its top-level subdirectories named "Sample" and "Download" along with
     * everything inside them. Deeper folders with those names are removed like any other, because
     * recursion goes through deleteAll, which has no exceptions.
     */
    private static boolean deleteDirContents(File dir) {

        String name;
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return true;
        }

        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].isDirectory()) {
                name = listFiles[i].getName();
                // The continue also skips the delete below, so these two folders survive and the
                // loop goes on.
                if ("Sample".equals(name) || "Download".equals(name)) {
                    continue;
                } else if (!deleteAll(listFiles[i].listFiles())) {
                    return false;
                }
            }
            // The first failure stops the loop at once, leaving the remaining entries in place,
            // and the caller only gets false.
            if (!listFiles[i].delete()) {
                return false;
            }
        }
        return true;

    }

    /**
     * Non-directories and missing paths count as success without deleting anything. A failed
     * clean-up throws ExceptionBase.
     */
    public static boolean clearDirectory(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            result = deleteDirContents(file);
        } else {
            result = true;
        }

        if (!result) {
            throw new ExceptionBase(1, "AA", "FIO", "1001");
        }
        return result;
    }

    /**
     * 配下のファイルおよびディレクトリを削除する
     *
     * @param listFiles ファイル一覧
     * @return true:成功, false:失敗
     */
    private static boolean deleteAll(File[] listFiles) {

        // A null listing, returned for a path that is not a readable directory, counts as nothing
        // to delete.
        if (listFiles == null) {
            return true;
        }

        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].isDirectory()) {
                // Children go first because File.delete removes a directory only when it is empty.
                if (! deleteAll(listFiles[i].listFiles())) {
                    return false;
                }
            }
            if (!listFiles[i].delete()) {
                return false;
            }
        }
        return true;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Reads the whole file into an array sized from available(), which for a local file is its
     * length, looping until the array is full or the stream ends.
     */
    public static byte[] readBytes(String path) {
        byte[] bytes = null;
        FileInputStream fin = null;
        int length = -1;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // For a missing file, the parent directories are created, and the FileInputStream
                // below then fails with an IOException that becomes ExceptionBase.
                if (file.getParentFile().mkdirs()) {
                    AppLogger.logDebug("すでに存在:" + file.getPath());
                }
            }
            fin = new FileInputStream(file);
            length = fin.available();
            bytes = new byte[length];
            int offset = 0;
            int read;
            while (offset < length && (read = fin.read(bytes, offset, length - offset)) != -1) {
                offset += read;
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "FIO", "0007");
        } finally {
            closeFileInput(fin);
        }
        return bytes;
    }

    /**
     * Writes bitmap as a JPEG at quality 100 into the thumbnail directory under fileName,
     * replacing any earlier contents.
     */
    public static void saveBitmap(String fileName, Bitmap bitmap) {

        FileOutputStream out = null;
        try {
            File dir = new File(StoragePaths.getThumbnailDir());
            // Locking on the class makes creating the directory, creating the file and compressing
            // into it one step per thread. Two saves therefore never interleave their writes,
            // although close runs after the lock is released.
            synchronized (FileUtils.class) {
                if (!dir.exists()) {
                    makeDirLogged(dir);
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    createFile(file);
                }
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            AppLogger.logDebug(e.toString());
            AppLogger.logDebug("ファイル書き込みエラー  " + fileName);
            throw new ExceptionBase("AA", "FIO", "0007");
        } finally {
            closeFileOutput(out);
        }
    }

    // 本棚パスに変換したファイルが存在すればそのパスを、存在しなければnullを返す
    private static String resolveBookShelfPath(String path, String shelfPath){
        // Takes whatever follows the last ".CmoaBookShelf" in path (14 characters, hence the +14)
        // and appends it to shelfPath. Example: "/old/.CmoaBookShelf/b1/p.jpg" with shelfPath
        // "/sd/x" gives "/sd/x/b1/p.jpg". Returns null when path already starts with shelfPath,
        // has no marker, or the mapped file is missing.
        if (path != null && shelfPath != null) {
            if (!path.startsWith(shelfPath)) {
                int markerIndex = path.lastIndexOf(".CmoaBookShelf");
                if (markerIndex < 0) {
                    return null;
                }
                String logPost = path.substring(markerIndex + 14);
                String logPath = shelfPath + logPost;
                File log = new File(logPath);
                if (log.exists()) {
                    return logPath;
                }
            }
        }

        return null;
    }

    // パスにファイルが存在しなければ、各ストレージの本棚パスに変換して存在するファイルのパスを返す
    public static String resolveStoragePath(String contentPath){
        // Existing or null paths are returned unchanged. Otherwise the storage 0 shelf root is
        // tried first, then storage 1 on the possibly updated path, so a hit from the second
        // lookup replaces the first.
        if (contentPath != null) {
            File log = new File(contentPath);
            if (!log.exists()) {
                String tmpRet = resolveBookShelfPath(contentPath, StoragePaths.getShelfRootFor(0));
                if (tmpRet != null) {
                    contentPath = tmpRet;
                }
                tmpRet = resolveBookShelfPath(contentPath, StoragePaths.getShelfRootFor(1));
                if (tmpRet != null) {
                    contentPath = tmpRet;
                }
            }
        }
        return contentPath;
    }

    /**
     * ファイルおよびディレクトリのサイズを取得する
     *
     * @param file ファイルもしくはディレクトリ
     * @return ファイルもしくはディレクトリのサイズ
     */
    public static long sizeOf(File file) {

        // Anything that is not a directory goes to fileSize, so a missing path has size 0.
        if (!file.isDirectory()) {
            return fileSize(file);
        }
        return 0 + dirSize(file);
    }

    public static String fileNameOf(String contentPath) {
        // A null path is replaced by an empty string, which gives an empty name instead of a
        // NullPointerException.
        File f = new File(null == contentPath ? "" : contentPath);
        return f.getName();
    }

    /**
     * ファイルのサイズを取得する
     *
     * @param file ファイル
     * @return ファイルサイズ
     */
    public static long fileSize(File file) {

        // Returns 0 for directories, missing paths and other non-regular files.
        if (!file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /**
     * ディレクトリサイズを取得する
     *
     * @param file ファイルもしくはディレクトリ
     * @return ディレクトリサイズ
     */
    public static long dirSize(File file) {

        // Adds up regular file sizes recursively through all subdirectories. Directories add no
        // size of their own, and an unreadable directory adds 0.
        long size = 0;
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return size;
        }
        for (File child : listFiles) {

            if (child.isDirectory()) {
                size += dirSize(child);
            } else {
                size += fileSize(child);
            }
        }
        return size;
    }
}
