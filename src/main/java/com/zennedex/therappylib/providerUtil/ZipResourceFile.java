package com.zennedex.therappylib.providerUtil;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Read-only access to the entries of one zip (the expansion file). A stored entry can be served as
 * a descriptor on the zip itself, so media players read it in place; any entry can be streamed.
 */
public class ZipResourceFile {
  private static final String TAG = "ZipResourceFile";
  private static final int END_SIGNATURE = 0x06054b50;
  private static final int END_SIZE = 22;
  private static final int CENTRAL_SIGNATURE = 0x02014b50;
  private static final int CENTRAL_SIZE = 46;
  private static final int LOCAL_SIZE = 30;

  private final File mFile;
  private final ZipFile mZip;
  /**
   * Entry name to the offset of its local header. java.util.zip does not expose it, so it is read
   * from the central directory.
   */
  private final Map<String, Long> mLocalHeaders = new HashMap<>();

  public ZipResourceFile( String zipPath ) throws IOException {
    mFile = new File( zipPath );
    mZip = new ZipFile( mFile );
    try ( RandomAccessFile file = new RandomAccessFile( mFile , "r" ) ) {
      readCentralDirectory( file );
    } catch ( IOException e ) {
      mZip.close();
      throw e;
    }
  }

  /**
   * Null when the entry is absent or compressed, or the zip cannot be opened again.
   */
  public AssetFileDescriptor getAssetFileDescriptor( String entryName ) {
    ZipEntry entry = mZip.getEntry( entryName );
    if ( entry == null || entry.getMethod() != ZipEntry.STORED ) {
      return null;
    }
    try {
      long offset = getDataOffset( mLocalHeaders.get( entryName ) );
      ParcelFileDescriptor pfd = ParcelFileDescriptor.open( mFile , ParcelFileDescriptor.MODE_READ_ONLY );
      return new AssetFileDescriptor( pfd , offset , entry.getSize() );
    } catch ( IOException e ) {
      Log.e( TAG , "Cannot open " + entryName , e );
      return null;
    }
  }

  /**
   * The uncompressed content of an entry of any method, or null when it is absent.
   */
  public InputStream readCompressed( String entryName ) throws IOException {
    ZipEntry entry = mZip.getEntry( entryName );
    return entry == null ? null : mZip.getInputStream( entry );
  }

  /**
   * The data follows the local header, whose name and extra field lengths may differ from those
   * in the central directory.
   */
  private long getDataOffset( long header ) throws IOException {
    try ( RandomAccessFile file = new RandomAccessFile( mFile , "r" ) ) {
      byte[] local = new byte[LOCAL_SIZE];
      file.seek( header );
      file.readFully( local );
      ByteBuffer buffer = ByteBuffer.wrap( local ).order( ByteOrder.LITTLE_ENDIAN );
      return header + LOCAL_SIZE + ( buffer.getShort( 26 ) & 0xFFFF ) + ( buffer.getShort( 28 ) & 0xFFFF );
    }
  }

  /**
   * Finds the end record (searching back over a comment of up to 64 KB), then lists the central
   * directory's entries. Zip64 archives are not supported.
   */
  private void readCentralDirectory( RandomAccessFile file ) throws IOException {
    long length = file.length();
    int tailSize = (int) Math.min( length , END_SIZE + 0xFFFF );
    byte[] tail = new byte[tailSize];
    file.seek( length - tailSize );
    file.readFully( tail );
    ByteBuffer end = ByteBuffer.wrap( tail ).order( ByteOrder.LITTLE_ENDIAN );
    int endPos = tailSize - END_SIZE;
    while ( endPos >= 0 && end.getInt( endPos ) != END_SIGNATURE ) {
      endPos--;
    }
    if ( endPos < 0 ) {
      throw new ZipException( "No end of central directory in " + mFile );
    }
    int count = end.getShort( endPos + 10 ) & 0xFFFF;
    long size = end.getInt( endPos + 12 ) & 0xFFFFFFFFL;
    long offset = end.getInt( endPos + 16 ) & 0xFFFFFFFFL;

    byte[] central = new byte[(int) size];
    file.seek( offset );
    file.readFully( central );
    ByteBuffer directory = ByteBuffer.wrap( central ).order( ByteOrder.LITTLE_ENDIAN );
    int pos = 0;
    for ( int i = 0; i < count; i++ ) {
      if ( directory.getInt( pos ) != CENTRAL_SIGNATURE ) {
        throw new ZipException( "Bad central directory in " + mFile );
      }
      int nameLength = directory.getShort( pos + 28 ) & 0xFFFF;
      int extraLength = directory.getShort( pos + 30 ) & 0xFFFF;
      int commentLength = directory.getShort( pos + 32 ) & 0xFFFF;
      String name = new String( central , pos + CENTRAL_SIZE , nameLength , StandardCharsets.UTF_8 );
      mLocalHeaders.put( name , directory.getInt( pos + 42 ) & 0xFFFFFFFFL );
      pos += CENTRAL_SIZE + nameLength + extraLength + commentLength;
    }
  }
}
