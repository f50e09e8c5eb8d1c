package com.zennedex.therappylib.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

    /**
     * Reads a backup archive to its end, so that a damaged file, or one that is no backup, fails
     * before a restore deletes the custom items. Every backup holds a .csv table of its items.
     */
    public static void assertBackupArchive(InputStream in) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
        boolean hasTable = false;
        byte[] buf = new byte[1024];
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                hasTable |= entry.getName().endsWith(".csv");
                while (zis.read(buf) != -1) {
                    // Reading the entry checks its data against the stored CRC.
                }
            }
        } finally {
            zis.close();
        }
        if (!hasTable) {
            throw new IOException("No backup table in the archive");
        }
    }
}
