/*
 * Reads files from the app's bundled assets, first by the given name and then, if that fails, by
 * mPrefixDefault plus the name without its first three characters; for example "xy_a.mp3" falls
 * back to mPrefixDefault + "_a.mp3".
 */
package com.zennedex.therappylib.providerUtil.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class AssetSource extends Source {
  @Override
  public AssetFileDescriptor getAssetFileDescriptor( Context context , String filename ) throws IOException {
    AssetFileDescriptor assetFileDescriptor;
    try {
      assetFileDescriptor = context.getAssets().openFd( filename );
    } catch ( IOException e ) {
      // A name shorter than three characters makes substring throw here; if the fallback also
      // misses, its IOException reaches the caller.
      assetFileDescriptor = context.getAssets().openFd( mPrefixDefault + filename.substring( 3 ) );
    }
    return assetFileDescriptor;
  }

  @Override
  public InputStream getIs( Context context , String filenameNoPrefix ) throws IOException {
    InputStream is;
    try {
      is = context.getAssets().open( filenameNoPrefix );
    } catch ( IOException e ) {
      is = context.getAssets().open( mPrefixDefault + filenameNoPrefix.substring( 3 ) );
    }
    return is;
  }
}
