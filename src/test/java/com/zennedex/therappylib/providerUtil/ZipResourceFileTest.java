package com.zennedex.therappylib.providerUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipResourceFileTest {

    private static final byte[] SOUND = "stored sound bytes".getBytes(StandardCharsets.UTF_8);
    private static final byte[] TEXT = "deflated text, deflated text, deflated text".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedEntryIsADescriptorOnTheZipAndAnyEntryStreams() throws Exception {
        File zip = folder.newFile("main.1.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The deflated entry first, so the stored one does not start at a fixed offset.
            out.putNextEntry(new ZipEntry("ct_text.txt"));
            out.write(TEXT);
            ZipEntry stored = new ZipEntry("ct_sound.m4a");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(SOUND.length);
            CRC32 crc = new CRC32();
            crc.update(SOUND);
            stored.setCrc(crc.getValue());
            stored.setExtra(new byte[]{(byte) 0xca, (byte) 0xfe, 0, 0});
            out.putNextEntry(stored);
            out.write(SOUND);
            out.setComment("expansion file");
        }
        ZipResourceFile file = new ZipResourceFile(zip.getPath());

        AssetFileDescriptor descriptor = file.getAssetFileDescriptor("ct_sound.m4a");
        assertEquals(SOUND.length, descriptor.getLength());
        byte[] read = new byte[SOUND.length];
        try (RandomAccessFile raw = new RandomAccessFile(zip, "r")) {
            raw.seek(descriptor.getStartOffset());
            raw.readFully(read);
        }
        assertArrayEquals(SOUND, read);

        try (InputStream in = file.readCompressed("ct_text.txt")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            assertArrayEquals(TEXT, bytes.toByteArray());
        }
        // A compressed entry has no place in the zip to read raw from.
        assertNull(file.getAssetFileDescriptor("ct_text.txt"));
    }

    @Test
    public void missingEntryIsNull() throws Exception {
        File zip = folder.newFile("main.2.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ct_text.txt"));
            out.write(TEXT);
        }
        ZipResourceFile file = new ZipResourceFile(zip.getPath());

        assertNull(file.getAssetFileDescriptor("ct_missing.png"));
        assertNull(file.readCompressed("ct_missing.png"));
    }
}
