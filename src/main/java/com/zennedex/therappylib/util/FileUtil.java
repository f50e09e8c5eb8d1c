package com.zennedex.therappylib.util;

public class FileUtil {
    public static final String IMAGE_ASSET = "IMAGE_ASSET/";
    public static final String IMAGE_DRAWABLE = "drawable://";

    private static final String TAG = "FileUtil";

    /**
     * A plain string prefix test, so both paths should be in the same canonical form. It throws
     * SecurityException on a mismatch.
     */
    public static void assertFilePath(String filePath, String targetPath) throws SecurityException {
        if (!filePath.startsWith(targetPath)) {
            throw new SecurityException("Zip Path Traversal Vulnerability detected: filePath = [" + filePath + "]");
        }
    }
}
