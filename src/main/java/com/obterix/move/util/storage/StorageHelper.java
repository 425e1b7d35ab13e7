/*
 * Decides whether a storage query blocks folder creation and calls the tip method whenever it
 * does, returning true in that case.
 */
package com.obterix.move.util.storage;

public class StorageHelper {
    private static long lastShowTime = 0;

    /**
     * 检查各存储目录的空间信息，创建文件夹空间不足时弹出提示
     * 
     * @param query
     *            空间信息
     * @return 空间不足返回true，否则返回false
     */
    public static boolean checkStorageSpaceInsufficient(StorageTarget query) {
        // A null query counts as insufficient, so the tip still runs and callers get true.
        if (query == null || !query.isEnoughToCreate()) {
            showSpaceInsufficientTip();
            return true;
        }
        return false;
    }

    public static void showSpaceInsufficientTip() {
        
    }
}
