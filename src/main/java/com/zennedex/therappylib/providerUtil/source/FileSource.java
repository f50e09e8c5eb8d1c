/*
 * Opens a filesystem path read-only as a ParcelFileDescriptor; a missing or unreadable file
 * surfaces as FileNotFoundException.
 */
package com.zennedex.therappylib.providerUtil.source;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileSource extends Source {
  public ParcelFileDescriptor getFileDescriptor( String path ) throws FileNotFoundException {
    return ParcelFileDescriptor.open( new File( path ) , ParcelFileDescriptor.MODE_READ_ONLY );
  }
}
