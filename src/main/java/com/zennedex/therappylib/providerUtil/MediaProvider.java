/*
 * Serves read-only media to other components through Android's content provider interface:
 * openAssetFile looks names up through a lazily built default source, and openFile opens a raw
 * filesystem path through a file source. Insert, update, delete and query write nothing and return
 * nothing useful. Both open paths call initIfNecessary first, so the sources exist before they are
 * used. A separate static path opens one expansion zip, named from CURRENT_VERSION and the package
 * name, and keeps it in a static field shared with every caller, ObbSource included.
 */
package com.zennedex.therappylib.providerUtil;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import com.zennedex.therappylib.GlobalConfig;
import com.zennedex.therappylib.providerUtil.source.AssetSource;
import com.zennedex.therappylib.providerUtil.source.FileSource;
import com.zennedex.therappylib.providerUtil.source.Source;
import com.zennedex.therappylib.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaProvider extends ContentProvider {
  public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
  private Source mDefaultSource;
  private FileSource mCustomSource;
  /**
   * The authority is the lowercased flavor with "play" and "amazon" removed, plus ".ZipProvider";
   * for example a flavor of "LitePlay" gives "lite.ZipProvider".
   */
  public static final String AUTHORITY = GlobalConfig.APP_FLAVOR.toLowerCase().replace("play", "").replace("amazon",
      "") + ".ZipProvider";
  /**
   * Static, so one opened zip is shared across provider instances and sources; it stays null until
   * initOrThrow succeeds with a nonzero version.
   */
  private static ZipResourceFile mAPKExtensionFile;
  private boolean mInit;

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * Makes sure the sources are created before the authority is handed out.
   */
  public String getAuthority() {
    initIfNecessary();
    return AUTHORITY;
  }

  @Override
  public String getType( Uri uri ) {
    return null;
  }

  private static String filename;

  /**
   * May still return null after the call when CURRENT_VERSION is 0 or opening failed, because init
   * swallows the IOException; callers that dereference the result depend on a prior successful
   * open.
   */
  public static ZipResourceFile getAPKExtensionFile( Context ctx ) {
    if ( mAPKExtensionFile == null ) {
      init( ctx );
    }
    return mAPKExtensionFile;
  }

  /**
   * Lazily creates the default source and the custom (file) source.
   * Called first by openAssetFile(), openFile() and applyBatch().
   */
  private boolean initIfNecessary() {
    if ( !mInit ) {
      final String flavor = GlobalConfig.APP_FLAVOR.toLowerCase();
      if ( flavor.contains( "amazon" ) || flavor.contains( "lite" ) ) {
        mDefaultSource = new AssetSource();
      } else if ( flavor.contains( "naming" ) || flavor.contains( "writing" ) || flavor.contains( "language" ) ) {
        mDefaultSource = new AssetSource();
      } else
        mDefaultSource = new AssetSource();
      mCustomSource = new FileSource();

      mInit = true;
    }
    // Returns true in every case, so the value carries no failure signal.
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile( Uri uri , String mode ) throws FileNotFoundException {
    initIfNecessary();
    AssetFileDescriptor assetFileDescriptor = null;
    // getEncodedPath keeps percent escapes, so a space stays "%20" in the lookup; for example the
    // path "/Audio/Cat.MP3" becomes "audio/cat.mp3" once the slash is stripped and the name
    // lowercased below.
    String fileName = uri.getEncodedPath();
    if ( fileName.startsWith( "/" ) ) fileName = fileName.substring( 1 );

    try {
      assetFileDescriptor = mDefaultSource.getAssetFileDescriptor( getContext() , fileName.toLowerCase() );
    } catch ( IOException e ) {
      e.printStackTrace();
      // openAssetFile may only throw FileNotFoundException, so the IOException is attached as its
      // cause to keep the original failure visible.
      throw (FileNotFoundException) new FileNotFoundException( fileName ).initCause( e );
    }
    return assetFileDescriptor;
  }

  @Override
  public ContentProviderResult[] applyBatch( ArrayList<ContentProviderOperation> operations ) throws OperationApplicationException {
    initIfNecessary();
    return super.applyBatch( operations );
  }

  @Override
  public Uri insert( Uri uri , ContentValues values ) {
    // Writes are not supported: insert returns no URI, and delete and update report zero rows.
    return null;
  }

  @Override
  public int delete( Uri uri , String selection , String[] selectionArgs ) {
    return 0;
  }

  @Override
  public int update( Uri uri , ContentValues values , String selection , String[] selectionArgs ) {
    return 0;
  }

  public static final String FILEID = BaseColumns._ID;
  public static final int FILEID_IDX = 0;

  public static final String FILENAME = "ZPFN";
  public static final int FILENAME_IDX = 1;

  public static final String ZIPFILE = "ZFIL";
  public static final int ZIPFILE_IDX = 2;

  public static final String MODIFICATION = "ZMOD";
  public static final int MOD_IDX = 3;

  public static final String CRC32 = "ZCRC";
  public static final int CRC_IDX = 4;

  public static final String COMPRESSEDLEN = "ZCOL";
  public static final int COMPLEN_IDX = 5;

  public static final String UNCOMPRESSEDLEN = "ZUNL";
  public static final int UNCOMPLEN_IDX = 6;

  public static final String COMPRESSIONTYPE = "ZTYP";
  public static final int COMPTYPE_IDX = 7;

  /**
   * Each ALL_FIELDS entry sits at the position given by its matching *_IDX constant, and
   * ALL_FIELDS_INT lists those same positions, 0 to 7.
   */
  public static final String[] ALL_FIELDS = new String[] { FILEID , FILENAME , ZIPFILE , MODIFICATION , CRC32 , COMPRESSEDLEN , UNCOMPRESSEDLEN , COMPRESSIONTYPE };
  public static final int[] ALL_FIELDS_INT = new int[] { 0 , 1 , 2 , 3 , 4 , 5 , 6 , 7 };
  /**
   * Zero means no expansion file; initOrThrow reads this value, so it must be set before the first
   * init for the zip to open.
   */
  public static int CURRENT_VERSION;
  private static final String NO_FILE = "N";

  @Override
  public ParcelFileDescriptor openFile( Uri uri , String mode ) throws FileNotFoundException {
    initIfNecessary();
    // Unlike openAssetFile, the decoded URI path is used directly as a filesystem path, and the
    // file opens read-only whatever mode asks for.
    String filename = uri.getPath();
    ParcelFileDescriptor parcelFileDescriptor = mCustomSource.getFileDescriptor( filename );
    return parcelFileDescriptor;
  }

  @Override
  public Cursor query( Uri uri , String[] projection , String selection , String[] selectionArgs , String sortOrder ) {
    Log.d( "APEZProvider"
        , "query() called with: " +
        "uri = [" + uri + "], " +
        "projection = [" + Arrays.toString( projection ) + "], " +
        "selection = [" + selection + "], " +
        "selectionArgs = [" + Arrays.toString( selectionArgs ) + "], " +
        "sortOrder = [" + sortOrder + "]"
    );

    // Only logs the request; no cursor is returned.
    return null;
  }

  /**
   * Helpers to get the filename and path where we're looking for our file,
   * as well as the full path to that file with the file itself.
   */

  public static String getExpansionAPKFileName( Context context , boolean isMain , int ver ) {
    // Example: for package "com.example.app", the main file and version 5, this gives the save
    // path plus "/main.5.com.example.app.obb"; isMain false uses "patch." instead.
    return getSaveFilePath( context ) + "/" + ( isMain ? "main." : "patch." ) + ver + "." + context.getPackageName() + ".obb";
  }

  public static String getSaveFilePath( Context context ) {
    return Environment.getExternalStorageDirectory().toString() + EXP_PATH + context.getPackageName();
  }

  public static void init( Context context ) {
    try {
      initOrThrow( context );
    } catch ( IOException e ) {
      // The failure is only printed, which leaves mAPKExtensionFile null, so a later call tries to
      // open the file again.
      e.printStackTrace();
    }
  }

  public static void initOrThrow( Context context ) throws IOException {
    final int version = MediaProvider.CURRENT_VERSION;
    // Version 0 returns at once without opening anything; once the zip is open, later calls keep
    // it even if CURRENT_VERSION changes.
    if ( version == 0 ) return;
    if ( mAPKExtensionFile == null ) {
      final String filepath = MediaProvider.getExpansionAPKFileName( context , true , version );
      mAPKExtensionFile = new ZipResourceFile( filepath );
    }
  }

}
