/*
 * Resolves where the app keeps files across up to three roots: the primary external storage
 * directory, a second external root detected at runtime, and an app folder under the data
 * directory. Candidate paths join a root, the shelf root folder (or the internal root) and a
 * relative path. buildStoragePath then weighs existence, free space and writability to pick one,
 * and the absolute-path helpers build on its result. SDCARD_BASEPATH2 is rewritten by
 * mounteStorage at the start of every buildStoragePath call. The relative head, internal root and
 * cleanup action are lazily cached, and setShelfRootPath clears the first two. It also schedules a
 * repeating cleanup broadcast, starts cleanup tasks on threads and deletes directory trees.
 */
package com.obterix.move.util.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * SD卡工具
 */
public class StorageUtils {
    /**
     * Extra prefix that getRelativePath accepts as an external root when stripping absolute paths.
     */
    public static final String SDCARD_DEFAULT_PATH = "/sdcard";
    /**
     * Resolved once at class load; it is the first candidate in every selection order below.
     */
    public static final String SDCARD_BASEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Stays null unless mounteStorage finds a writable alternative, and each mounteStorage call
     * resets it, so it reflects the most recent detection.
     */
    public static String SDCARD_BASEPATH2 = null;// 由mounteStorage检测
    /**
     * Data-directory root; getMemoryRootPath supplies the folder appended beneath it for the
     * internal fallback.
     */
    public static final String MEMORY_BASEPATH = Environment.getDataDirectory().getAbsolutePath();
    /**
     * Initial value of shelfRootPath; setShelfRootPath can replace it.
     */
    private static final String SDCARD_EXTERNAL = "/kuqi";
    /**
     * Shelf root without its leading separator, cached by getRelativePathHead and cleared by
     * setShelfRootPath.
     */
    private static String relativePathHead;
    /**
     * Cached by getMemoryRootPath; setShelfRootPath clears it so it is rebuilt with the new shelf
     * root.
     */
    private static String memoryRootPath;
    /**
     * Built once from the package name by getBroadcastStartCleanup and never cleared.
     */
    private static String broadcastStartCleanup;
    /**
     * Kept with a leading separator (setShelfRootPath adds one), so it can be appended directly to
     * any root.
     */
    private static String shelfRootPath = SDCARD_EXTERNAL;
    /**
     * Feeds the internal root and the cleanup action; setPackageName replaces it only with a
     * non-empty value.
     */
    private static String packageName = "com.obterix.move";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    public static final long DEFAULT_FILE_SIZE = 20 * 1024 * 1024;

    /**
     * 按优先级(SD卡、第二SD卡、内置存储)选择空间足够且可写的存储路径
     */
    public synchronized static StorageTarget buildStoragePath(String relativePath, long fileLength) {
        // Refreshes SDCARD_BASEPATH2 so the second-card candidate uses the current mount state;
        // that candidate is only acted on after checking the root is non-empty.
        mounteStorage();
        // shelfRootPath 片架路径("kuqi" 默认)
        String extendFilePath = SDCARD_BASEPATH + getShelfRootPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
        String extendFilePath2 = SDCARD_BASEPATH2 + getShelfRootPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
        String memoryFilePath = MEMORY_BASEPATH + getMemoryRootPath() + ((relativePath.startsWith("/")) ? relativePath : "/" + relativePath);

        File sdcardFile = new File(extendFilePath);
        File sdcard2File = new File(extendFilePath2);
        File memoryFile = new File(memoryFilePath);
        // All three candidates are checked up front, so each StorageTarget reports where a copy
        // already lives separately from where new data should go.
        boolean isSdcardFileExist = sdcardFile.exists();
        boolean isSdcard2FileExist = sdcard2File.exists();
        boolean isMemoryFileExist = memoryFile.exists();

        // The existing copy's bytes count as reusable space, e.g. 5 MB free plus a 3 MB existing
        // file accepts a 7 MB request; the comparison is strict, so a request equal to the sum, or
        // 0 bytes on a full card with no copy, fails.
        boolean isSdcardEnough = (getSdcardAvailableSpace() + sdcardFile.length()) > fileLength;

        StorageTarget target = null;
        if (isSdcardEnough && isExternalStorageCanWrite()) {
            // With the primary card chosen, a copy found only on the second card is still
            // reported, provided the primary has none and a second root is known.
            boolean isFoundOnSdcard2 = !isSdcardFileExist && !TextUtils.isEmpty(SDCARD_BASEPATH2) && isSdcard2FileExist;
            // The primary path is the chosen write location even when the existing copy sits on
            // the second card.
            target = new StorageTarget(extendFilePath, isSdcardFileExist ? extendFilePath : (isFoundOnSdcard2 ? extendFilePath2 : null),
                    isMemoryFileExist ? memoryFilePath : null, isSdcardFileExist || isFoundOnSdcard2, isMemoryFileExist, true);
        } else {
            // The second card is tried only when the primary lacks room or its shelf folder isn't
            // writable, and only if a second root was detected.
            if (!TextUtils.isEmpty(SDCARD_BASEPATH2)) {
                boolean isSdcard2Enough = (getSdcard2AvailableSpace() + sdcard2File.length()) > fileLength;
                if (isSdcard2Enough && isExternalStorage2CanWrite()) {
                    target = new StorageTarget(extendFilePath2, isSdcard2FileExist ? extendFilePath2 : null,
                            isMemoryFileExist ? memoryFilePath : null, isSdcard2FileExist, isMemoryFileExist, true);
                    // Returning here skips the internal check; this target reports the second
                    // card's copy but not one on the primary card.
                    return target;
                }
            }
            // Internal storage is the last resort and uses the same strict
            // free-space-plus-existing-size rule.
            boolean isMemoryEnough = (getMemoryAvailableSpace() + memoryFile.length()) > fileLength;
            if (isMemoryEnough) {
                // The internal target still reports a primary-card copy, but a second-card copy is
                // not considered in this branch.
                target = new StorageTarget(memoryFilePath, isSdcardFileExist ? extendFilePath : null,
                        isMemoryFileExist ? memoryFilePath : null, isSdcardFileExist, isMemoryFileExist, true);
            } else {
                // With no room anywhere, a tip is shown and the chosen path is null with the final
                // flag false; existence information is still filled in for callers.
                StorageHelper.showSpaceInsufficientTip();
                target = new StorageTarget(null, isSdcardFileExist ? extendFilePath : null,
                        isMemoryFileExist ? memoryFilePath : null, isSdcardFileExist, isMemoryFileExist, false);
            }
        }
        return target;
    }

    /**
     * Capacity in bytes is block count times block size, computed in long; StatFs fails on
     * unreadable paths, which is why getAvailableSDCardPath wraps each call.
     */
    public static long getTotalSpace(String basePath){
        StatFs statfs = new StatFs(basePath);
        long totalBlocks = statfs.getBlockCount();
        long blockSize = statfs.getBlockSize();
        return totalBlocks * blockSize;
    }

    /**
     * 通过StorageManager.getVolumePaths取总空间最大的存储路径(API 9及以上)
     */
    public static String getAvailableSDCardPath(Context context) {
        try {
            // Below API 9 this returns null without attempting the lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return null;
            }

            // getVolumePaths is looked up by name and invoked on the system storage service; when
            // it is absent, the NoSuchMethodException branch logs and null results.
            Class<?> storageManagerClazz = Class.forName("android.os.storage.StorageManager");
            Method mGetVolumePathsMethod = storageManagerClazz.getMethod("getVolumePaths");
            mGetVolumePathsMethod.setAccessible(true);
            Object paths = mGetVolumePathsMethod.invoke(context.getSystemService(Context.STORAGE_SERVICE));
            // Any result other than a String array, including null, ends the search.
            if (paths == null || !(paths instanceof String[])) {
                return null;
            }
            String[] volumePaths = (String[])paths;
            if (volumePaths.length == 0) {
                return null;
            }

            String availableSDCardPath = null;
            long maxTotalSpace = 0;
            // Keeps the volume with the largest total capacity, skipping empty entries and paths
            // StatFs can't read; e.g. volumes of 8 GB and 32 GB yield the 32 GB path, and a tie
            // keeps the earlier one because the test is strict.
            for(String path : volumePaths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                long ts;
                try {
                    ts = getTotalSpace(path);
                } catch (Exception e) {
                    continue;
                }
                if (ts > maxTotalSpace) {
                    maxTotalSpace = ts;
                    availableSDCardPath = path;
                }
            }
            // Null when no volume reported a positive capacity.
            if (TextUtils.isEmpty(availableSDCardPath)) {
                return null;
            }
            if (maxTotalSpace == 0) {
                return null;
            }
            return availableSDCardPath;

        } catch (NoSuchMethodException ne) {
            // Other failures, including a null context, fall through silently to null.
            Log.d("$$$ No Such Method.");
        } catch (Exception e) {
            // no_action;
        }
        return null;
    }

    /**
     * 获取本地基础路径 有SD且可写先使用SD，其次第二SD，否则使用内置存储
     */
    public synchronized static String getLocalLibPath() {
        // Order is primary card, second card, then internal, creating the folder when missing;
        // unlike buildStoragePath it doesn't call mounteStorage, so the second root is whatever
        // the last detection left.
        String pandareaderBasePath = null;
        // The primary root needs a mounted state and must itself exist and be writable.
        if (hasExternalStorage() && isFileCanWrite(SDCARD_BASEPATH)) {
            File pandareaderBaseDir = new File(SDCARD_BASEPATH + getShelfRootPath());
            if (!pandareaderBaseDir.exists()) {
                pandareaderBaseDir.mkdirs();
            }
            pandareaderBasePath = SDCARD_BASEPATH + getShelfRootPath() ;
        } else if (!TextUtils.isEmpty(SDCARD_BASEPATH2) && isFileCanWrite(SDCARD_BASEPATH2)) {
            File pandareaderBaseDir = new File(SDCARD_BASEPATH2 + getShelfRootPath());
            if (!pandareaderBaseDir.exists()) {
                pandareaderBaseDir.mkdirs();
            }
            pandareaderBasePath = SDCARD_BASEPATH2 + getShelfRootPath();
        } else {
            // 创建根目录
            File pandareaderBaseDir = new File(MEMORY_BASEPATH + getMemoryRootPath());
            if (!pandareaderBaseDir.exists()) {
                pandareaderBaseDir.mkdirs();
            }
            pandareaderBasePath = MEMORY_BASEPATH + getMemoryRootPath();
        }
        return pandareaderBasePath;
    }

    /**
     * 获取扩展卡基础路径
     */
    public static String getExternalLibPath() {
        // Same order as getLocalLibPath, but it creates nothing and never falls back to internal
        // storage; when neither card is writable the primary shelf path is still returned, so
        // callers must check writability themselves.
        if (hasExternalStorage() && isFileCanWrite(SDCARD_BASEPATH)) {
            return SDCARD_BASEPATH + getShelfRootPath();
        } else if (!TextUtils.isEmpty(SDCARD_BASEPATH2) && isFileCanWrite(SDCARD_BASEPATH2)) {
            // 第二存储可写
            return SDCARD_BASEPATH2 + getShelfRootPath();
        } else {
            return SDCARD_BASEPATH + getShelfRootPath();
        }
    }

    /**
     * 获取内置存储基础路径
     */
    public static String getMemoryLibPath() {
        return MEMORY_BASEPATH + getMemoryRootPath();
    }

    /**
     * 注册定时清理任务
     * 
     * @param ctx
     */
    public synchronized static void registerCleanUp(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent ite = new Intent();
        // The action is package name + ".broadcast.startCleanUp", so only receivers filtering on
        // that string get the alarm.
        ite.setAction(getBroadcastStartCleanup());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // action before a new one is made; ELAPSED_REALTIME counts time since boot but does not
        // wake a sleeping device.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, ite, PendingIntent.FLAG_CANCEL_CURRENT);
        // 开机10分钟后第一次执行，之后每24小时执行一次
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, 10 * 60 * 1000, 24 * 60 * 60 * 1000, pi);
    }

    /**
     * 清理SD,ME本地不需要的文件
     * 
     * @param rs
     */
    public synchronized static void clearUpStorage(Runnable... rs) {
        // Each runnable gets its own new thread and the method returns without waiting, so the
        // class lock is held only while threads start; an empty call starts nothing.
        for (int i = 0; i < rs.length; i++) {
            new Thread(rs[i]).start();
        }
    }

    /**
     * 绝对路径转相对路径
     * 
     * @param path
     */
    public synchronized static String getRelativePath(String path) {
        String newpath = "";
        // Null or empty input yields "", not null.
        if (path == null || path.length() == 0) {
            return "";
        } else {
            // Prefix matching is case-insensitive and also needs "/<head>/" somewhere in the path;
            // anything else, including already-relative paths, is returned unchanged.
            if ((path.toLowerCase().startsWith(SDCARD_BASEPATH.toLowerCase() + "/")
                    || path.toLowerCase().startsWith(StorageUtils.SDCARD_DEFAULT_PATH.toLowerCase() + "/")
                    || (!TextUtils.isEmpty(SDCARD_BASEPATH2) && path.toLowerCase().startsWith(
                            SDCARD_BASEPATH2.toLowerCase() + "/")) || path.toLowerCase().startsWith(
                    MEMORY_BASEPATH.toLowerCase() + "/"))
                    && path.toLowerCase().indexOf("/" + getRelativePathHead().toLowerCase() + "/") >= 0) {
                // Cuts just after the first "/<head>", keeping the following slash; with head
                // "kuqi", "/sdcard/kuqi/books/a.txt" becomes "/books/a.txt".
                newpath = path.subSequence(path.toLowerCase().indexOf("/" + getRelativePathHead().toLowerCase() + "/")
                        + ("/" + getRelativePathHead()).length(), path.length()).toString();
            } else {
                return path;
            }
        }
        return newpath;
    }

    /**
     * 获取sdcard可用空间
     */
    private static long getSdcardAvailableSpace() {
        StatFs statFs = new StatFs(SDCARD_BASEPATH);
        // Boxing into Long makes the product long; 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000, above the int maximum of 2,147,483,647.
        return new Long(statFs.getAvailableBlocks()) * statFs.getBlockSize();
    }

    /**
     * 获取第二个sdcard可用空间
     */
    private static long getSdcard2AvailableSpace() {
        // Returns 0 without a second root, so the caller's space test then depends only on the
        // existing file's length.
        long size = 0;
        if (!TextUtils.isEmpty(SDCARD_BASEPATH2)) {
            StatFs statFs = new StatFs(SDCARD_BASEPATH2);
            size = new Long(statFs.getAvailableBlocks()) * statFs.getBlockSize();
        }
        return size;
    }

    /**
     * 获取内置存储可用空间
     */
    private static long getMemoryAvailableSpace() {
        StatFs statFs = new StatFs(MEMORY_BASEPATH);
        return new Long(statFs.getAvailableBlocks()) * statFs.getBlockSize();
    }

    /**
     * 测试
     */
    @SuppressWarnings("unused")
    private static void createForTest() {
        // Builds a fixed tree of empty sample folders and files under the internal shelf root; an
        // exception from createNewFile is logged and stops the remaining creations.
        File root = new File(MEMORY_BASEPATH + getMemoryRootPath());
        root.mkdirs();
        try {
            new File(root.getAbsoluteFile() + "/图书").mkdirs();
            new File(root.getAbsoluteFile() + "/图书/图书1.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/图书/图书2.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/图书/图书3.txt").createNewFile();

            new File(root.getAbsoluteFile() + "/图书/图书1").mkdirs();
            new File(root.getAbsoluteFile() + "/图书/图书1/aaa.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/图书/图书1/bbb.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/图书/图书1/ccc.txt").createNewFile();

            new File(root.getAbsoluteFile() + "/图书/图书2").mkdirs();
            new File(root.getAbsoluteFile() + "/图书/图书3").mkdirs();

            new File(root.getAbsoluteFile() + "/杂志").mkdirs();
            new File(root.getAbsoluteFile() + "/杂志/ndz1").mkdirs();
            new File(root.getAbsoluteFile() + "/杂志/ndz2").mkdirs();
            new File(root.getAbsoluteFile() + "/杂志/ndz3").mkdirs();
            new File(root.getAbsoluteFile() + "/杂志/ndz3/ccc.txt").createNewFile();

            new File(root.getAbsoluteFile() + "/小说").mkdirs();
            new File(root.getAbsoluteFile() + "/aaa.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/bbb.txt").createNewFile();
            new File(root.getAbsoluteFile() + "/ccc.txt").createNewFile();

        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 删除文件
     * 
     * @param f
     */
    public synchronized static void delFile(File f) {
        // Children are deleted depth-first before their directory; listFiles is null for plain
        // files and unreadable directories, which go straight to delete. A child that can't be
        // deleted leaves its parent non-empty, so the parent's delete has no effect.
        File[] list = f.listFiles();
        if (list == null || list.length == 0) {
            f.delete();
        } else {
            for (File l : list) {
                delFile(l);
            }
            f.delete();
        }
    }

    /**
     * 获取文件绝对路径
     * 
     * @param relativePath
     */
    public synchronized static String getAbsolutePath(String relativePath) {
        String resultPath = null;
        // Null or empty input gives "", while unresolved relative paths later give null.
        if (relativePath == null || relativePath.equals("")) {
            return "";
        } else if ((relativePath.toLowerCase().startsWith(SDCARD_BASEPATH.toLowerCase() + "/") || (!TextUtils
                .isEmpty(SDCARD_BASEPATH2) && relativePath.toLowerCase().startsWith(
                SDCARD_BASEPATH2.toLowerCase() + "/")) || relativePath.toLowerCase().startsWith(
                MEMORY_BASEPATH.toLowerCase() + "/"))
                && relativePath.toLowerCase().indexOf(getRelativePathHead().toLowerCase() + "/") >= 0) {
            // Input under a known root that contains "<head>/" is treated as already absolute and
            // returned as is.
            return relativePath;
        } else {
            // Otherwise resolution goes through buildStoragePath with length 0, which also re-runs
            // mount detection; an existing external copy is preferred over an internal one.
            StorageTarget storageTarget = buildStoragePath(relativePath, 0);
            if (storageTarget.isExtendTargetExist()) {
                resultPath = storageTarget.getExtendTargetPath();
            } else if (storageTarget.isMemoryTargetExist()) {
                resultPath = storageTarget.getMemoryTargetPath();
            } else if (relativePath.toLowerCase().startsWith(SDCARD_BASEPATH.toLowerCase() + "/")
                    || (!TextUtils.isEmpty(SDCARD_BASEPATH2) && relativePath.toLowerCase().startsWith(
                            SDCARD_BASEPATH2.toLowerCase() + "/"))
                    || relativePath.toLowerCase().startsWith(MEMORY_BASEPATH.toLowerCase() + "/")) {
                // An absolute path under a known root without the shelf head is returned unchanged
                // when no copy is found; a relative path with no copy leaves the result null.
                resultPath = relativePath;
            }
        }

        return resultPath;
    }

    /**
     * 获取文件绝对路径，无论文件是否存在
     * 
     * @param relativePath
     */
    public synchronized static String getAbsolutePathIgnoreExist(String relativePath) {
        String resultPath = null;
        // Null gives null here, whereas getAbsolutePath gives "" for null.
        if (relativePath == null) {
            return null;
        } else if ((relativePath.toLowerCase().startsWith(SDCARD_BASEPATH.toLowerCase() + "/") || (!TextUtils
                .isEmpty(SDCARD_BASEPATH2) && relativePath.toLowerCase().startsWith(
                SDCARD_BASEPATH2.toLowerCase() + "/"))
                || relativePath.toLowerCase().startsWith(MEMORY_BASEPATH.toLowerCase() + "/"))
                && relativePath.toLowerCase().indexOf(getRelativePathHead().toLowerCase() + "/") >= 0) {
            return relativePath;
        } else {
            resultPath = getAbsolutePath(relativePath);
            if (resultPath == null) {
                // With no existing copy the path goes under getLocalLibPath, so the root follows
                // writability only, not free space; "a/b.txt" becomes "<shelf folder on first
                // writable root>/a/b.txt".
                resultPath = getLocalLibPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
            }
        }
        return resultPath;
    }

    /**
     * 获取文件绝对路径，如果不存在则创建对应目录
     * 
     * @param relativePath
     */
    public synchronized static String getAbsolutePathWithCreate(String relativePath) {
        // relativePath must be non-null because buildStoragePath calls startsWith on it.
        StorageTarget storageTarget = buildStoragePath(relativePath, 0);
        String resultPath = null;
        // Falls back to the internal copy's path, which buildStoragePath leaves null when no
        // internal copy exists.
        if (storageTarget.isExtendTargetExist()) {
            resultPath = storageTarget.getExtendTargetPath();
        } else {
            resultPath = storageTarget.getMemoryTargetPath();
        }
        
        // When neither copy exists, the parent directories of the path are created and that
        // path is returned.
        if(resultPath == null){
            // Same root order as getLocalLibPath, but each root is judged only by existence and
            // writability, not mount state or free space.
            if (new File(SDCARD_BASEPATH).exists() && isFileCanWrite(SDCARD_BASEPATH)) {
                resultPath = SDCARD_BASEPATH + getShelfRootPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
            } else if (!TextUtils.isEmpty(SDCARD_BASEPATH2) && new File(SDCARD_BASEPATH2).exists() && isFileCanWrite(SDCARD_BASEPATH2)) {
                resultPath = SDCARD_BASEPATH2 + getShelfRootPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
            } else {
                resultPath = MEMORY_BASEPATH + getMemoryRootPath() + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
            }
            // Only parent directories are created; the file itself is left for the caller.
            new File(resultPath).getParentFile().mkdirs();
        }

        return resultPath;

    }

    /**
     * 按所需空间获取文件绝对路径
     * 
     * @param relativePath
     * @param fileLength 文件大小
     */
    public synchronized static String getAbsolutePath(String relativePath, long fileLength) {
        // Stripping to a shelf-relative form first means absolute paths under any known root are
        // re-resolved against the current roots.
        relativePath = getRelativePath(relativePath);
        StorageTarget storageTarget = buildStoragePath(relativePath, fileLength);
        // Uses the root with room for fileLength; if none has room, an existing copy or a
        // library-path location is still returned, so callers can't detect a shortage from the
        // result.
        return !TextUtils.isEmpty(storageTarget.getEnoughPath()) ? storageTarget.getEnoughPath()
                : getAbsolutePathIgnoreExist(relativePath);
    }

    /**
     * 检查是否有足够的存储空间
     * 
     * @param fileLength
     */
    public synchronized static boolean checkMemoryAvailable(long fileLength) {
        // "/" doesn't match any root prefix, so it comes back unchanged and the check targets the
        // shelf root folder itself.
        String relativePath = getRelativePath("/");
        StorageTarget storageTarget = buildStoragePath(relativePath, fileLength);
        // True when some root passes the space test (and, for cards, writability); when none does,
        // buildStoragePath shows the tip as a side effect.
        return !TextUtils.isEmpty(storageTarget.getEnoughPath()) ? true : false;
    }

    /**
     * 判断文件是否存在
     * 
     * @param relativePath
     */
    public synchronized static boolean isFileExist(String relativePath) {
        // A second-card copy counts only when buildStoragePath selects the primary or second card,
        // so free space affects whether it is seen.
        StorageTarget storageTarget = buildStoragePath(relativePath, 0);
        return storageTarget.isExtendTargetExist() || storageTarget.isMemoryTargetExist();
    }

    /**
     * 判断扩展储存是否可写
     */
    public synchronized static boolean isExternalStorageCanWrite() {
        // Checks the shelf folder, not the root, so this is false until that folder exists.
        File externalDir = new File(SDCARD_BASEPATH + getShelfRootPath());
        return externalDir.canWrite();
    }

    /**
     * 判断第二扩展储存是否可写
     */
    public synchronized static boolean isExternalStorage2CanWrite() {
        if (!TextUtils.isEmpty(SDCARD_BASEPATH2)) {
            File externalDir = new File(SDCARD_BASEPATH2 + getShelfRootPath());
            return externalDir.canWrite();
        } else {
            return false;
        }
    }

    /**
     * 判断外置存储是否安装
     */
    public synchronized static boolean hasExternalStorage() {
        // Only a fully mounted primary storage counts; a read-only mount gives false.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 判断文件可写
     */
    public synchronized static boolean isFileCanWrite(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            // A null or empty path, a missing file or no write permission each give false.
            if (f != null && f.exists() && f.canWrite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 挂载检测：根据环境变量及StorageManager识别第二存储路径SDCARD_BASEPATH2
     */
    public synchronized static boolean mounteStorage() {
        // Reset first so a root that is gone since the last call isn't kept.
        SDCARD_BASEPATH2 = null; // 先重置
        
        // Values come from the process environment and are null when unset; isFileCanWrite treats
        // null as not writable.
        String EMULATED_LEGACY = System.getenv("INTERNAL_STORAGE");
        String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
        String EXTERNAL_STORAGE2 = System.getenv("EXTERNAL_STORAGE2");
        String EXTERNAL_FLASH_STORAGE = System.getenv("EXTERNAL_FLASH_STORAGE");
        String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        
        // 环境变量之外的识别
        String AVAILABLE_STORAGE = getAvailableSDCardPath(ApplicationInit.baseContext);
        
        // 预检测所有可用目录
        boolean EMULATED_LEGACY_exists = isFileCanWrite(EMULATED_LEGACY);
        boolean EXTERNAL_STORAGE_exists = isFileCanWrite(EXTERNAL_STORAGE);
        boolean EXTERNAL_STORAGE2_exists = isFileCanWrite(EXTERNAL_STORAGE2);
        boolean EXTERNAL_FLASH_STORAGE_exists = isFileCanWrite(EXTERNAL_FLASH_STORAGE);
        boolean SECONDARY_STORAGE_exists = isFileCanWrite(SECONDARY_STORAGE);
        
        // 预检测getAvailableSDCardPath目录
        boolean AVAILABLE_STORAGE_exists = isFileCanWrite(AVAILABLE_STORAGE);

        // 选择策略：SDCARD_BASEPATH与某个路径一致时，按顺序取其余路径中第一个可写的作为第二存储
        if (SDCARD_BASEPATH.equalsIgnoreCase(EMULATED_LEGACY)) {
            if (EXTERNAL_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE;
            }
            else if (EXTERNAL_STORAGE2_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE2;
            }
            else if (EXTERNAL_FLASH_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_FLASH_STORAGE;
            }
            else if (SECONDARY_STORAGE_exists) {
                SDCARD_BASEPATH2 = SECONDARY_STORAGE;
            }
            else if (AVAILABLE_STORAGE_exists) {
                SDCARD_BASEPATH2 = AVAILABLE_STORAGE;
            }
        }

        else if (SDCARD_BASEPATH.equalsIgnoreCase(EXTERNAL_STORAGE)) {
            if (EMULATED_LEGACY_exists) {
                SDCARD_BASEPATH2 = EMULATED_LEGACY;
            }
            else if (EXTERNAL_STORAGE2_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE2;
            }
            else if (EXTERNAL_FLASH_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_FLASH_STORAGE;
            }
            else if (SECONDARY_STORAGE_exists) {
                SDCARD_BASEPATH2 = SECONDARY_STORAGE;
            }
            else if (AVAILABLE_STORAGE_exists) {
                SDCARD_BASEPATH2 = AVAILABLE_STORAGE;
            }
        }

        else if (SDCARD_BASEPATH.equalsIgnoreCase(EXTERNAL_STORAGE2)) {
            if (EMULATED_LEGACY_exists) {
                SDCARD_BASEPATH2 = EMULATED_LEGACY;
            }
            else if (EXTERNAL_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE;
            }
            else if (EXTERNAL_FLASH_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_FLASH_STORAGE;
            }
            else if (SECONDARY_STORAGE_exists) {
                SDCARD_BASEPATH2 = SECONDARY_STORAGE;
            }
            else if (AVAILABLE_STORAGE_exists) {
                SDCARD_BASEPATH2 = AVAILABLE_STORAGE;
            }
        }

        else if (SDCARD_BASEPATH.equalsIgnoreCase(EXTERNAL_FLASH_STORAGE)) {
            if (EMULATED_LEGACY_exists) {
                SDCARD_BASEPATH2 = EMULATED_LEGACY;
            }
            else if (EXTERNAL_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE;
            }
            else if (EXTERNAL_STORAGE2_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE2;
            }
            else if (SECONDARY_STORAGE_exists) {
                SDCARD_BASEPATH2 = SECONDARY_STORAGE;
            }
            else if (AVAILABLE_STORAGE_exists) {
                SDCARD_BASEPATH2 = AVAILABLE_STORAGE;
            }
        }

        else if (SDCARD_BASEPATH.equalsIgnoreCase(SECONDARY_STORAGE)) {
            if (EMULATED_LEGACY_exists) {
                SDCARD_BASEPATH2 = EMULATED_LEGACY;
            }
            else if (EXTERNAL_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE;
            }
            else if (EXTERNAL_STORAGE2_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_STORAGE2;
            }
            else if (EXTERNAL_FLASH_STORAGE_exists) {
                SDCARD_BASEPATH2 = EXTERNAL_FLASH_STORAGE;
            }
            else if (AVAILABLE_STORAGE_exists) {
                SDCARD_BASEPATH2 = AVAILABLE_STORAGE;
            }
        } 

        // Reports whether a second root was found.
        return !TextUtils.isEmpty(StorageUtils.SDCARD_BASEPATH2);
    }

    /**
     * Like getExternalLibPath but returns the bare root without the shelf folder, and uses the
     * last detected second root without detecting again.
     */
    public static String getSDCardBasePath(){
        String basePath2 = StorageUtils.SDCARD_BASEPATH2;
        if (StorageUtils.hasExternalStorage() && isFileCanWrite(StorageUtils.SDCARD_BASEPATH)) {
            return SDCARD_BASEPATH;
        } else if (!TextUtils.isEmpty(basePath2)
                && isFileCanWrite(basePath2)) {
            return basePath2;
        } else {
            return SDCARD_BASEPATH;
        }
    }
    
    /**
     * 获取相对路径头
     */
    public static String getRelativePathHead() {
        // Cached on first use and cleared by setShelfRootPath. Example: "/kuqi"
        // becomes "kuqi".
        if (TextUtils.isEmpty(relativePathHead)) {
            String root = getShelfRootPath();
            // Only one leading separator is removed.
            if (root.startsWith(File.separator)) {
                root = root.substring(1);
            }
            relativePathHead = root ;
        }
        return relativePathHead;
    }

    /**
     * 获取内置存储根目录
     */
    public static String getMemoryRootPath() {
        // Cached on first use. With defaults this is "/data/com.obterix.move/kuqi", placed under
        // MEMORY_BASEPATH.
        if (TextUtils.isEmpty(memoryRootPath)) {
            // Uses the package name current at first use; only setShelfRootPath clears this cache.
            memoryRootPath = "/data/" + getPackageName() + getShelfRootPath();
        }
        return memoryRootPath;
    }

    /**
     * 获取定时广播action
     */
    public static String getBroadcastStartCleanup() {
        if (TextUtils.isEmpty(broadcastStartCleanup)) {
            // With the default package this is "com.obterix.move.broadcast.startCleanUp".
            broadcastStartCleanup = getPackageName() + ".broadcast.startCleanUp";
        }
        return broadcastStartCleanup;
    }

    /**
     * 获取片架根目录
     */
    public static String getShelfRootPath() {
        return shelfRootPath;
    }

    /**
     * 设置片架根目录
     * 
     * @param rootPath
     */
    public static void setShelfRootPath(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            // "books" becomes "/books"; the derived caches are cleared and getLocalLibPath then
            // creates the new shelf folder on the first writable root at once. Null or empty input
            // changes nothing.
            shelfRootPath = rootPath.startsWith(File.separator) ? rootPath : File.separator + rootPath;
            relativePathHead = null;
            memoryRootPath = null;
            getLocalLibPath();
        }
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 设置包名
     * 
     * @param pkgName
     */
    public static void setPackageName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            packageName = pkgName;
        }
    }
}
