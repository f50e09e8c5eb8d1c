/*
 * Reads entries from the expansion zip held by MediaProvider, trying the given name first and then
 * mPrefixDefault plus the name minus its first three characters when the zip returns null.
 */
package com.zennedex.therappylib.providerUtil.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.zennedex.therappylib.providerUtil.MediaProvider;
import com.zennedex.therappylib.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ObbSource extends Source {
  @Override
  public AssetFileDescriptor getAssetFileDescriptor( Context context , String filenameNoPrefix ) {
    Log.d( "SOURCE" , "obb ver = " + MediaProvider.CURRENT_VERSION );
    // This needs CURRENT_VERSION set and the zip opened; otherwise getAPKExtensionFile yields null
    // and this dereference throws.
    AssetFileDescriptor assetFileDescriptor = MediaProvider.getAPKExtensionFile( context ).getAssetFileDescriptor( filenameNoPrefix );
    if ( assetFileDescriptor == null ) {
      String filenameWithPrefix = mPrefixDefault + filenameNoPrefix.substring( 3 );
      assetFileDescriptor = MediaProvider.getAPKExtensionFile( context ).getAssetFileDescriptor( filenameWithPrefix );
    }
    return assetFileDescriptor;
  }

  @Override
  public InputStream getIs( Context context , String filenameNoPrefix ) throws IOException {
    InputStream is = MediaProvider.getAPKExtensionFile( context ).readCompressed( filenameNoPrefix );
    // A missing entry shows up as null rather than as an exception, so the fallback name is tried,
    // and it too may come back null.
    if ( is == null ) {
      String filenameWithPrefix = mPrefixDefault + filenameNoPrefix.substring( 3 );
      is = MediaProvider.getAPKExtensionFile( context ).readCompressed( filenameWithPrefix );
    }
    return is;
  }
}
