/*
 * Base for file sources: its lookups return null unless a subclass overrides them, and its static
 * prefix is shared by every subclass and must be set through setDefaultPrefix before any fallback
 * lookup uses it.
 */
package com.zennedex.therappylib.providerUtil.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class Source {
  protected static String mPrefixDefault;

  public static void setDefaultPrefix( String prefixDefault ) {
    mPrefixDefault = prefixDefault;
  }

  public AssetFileDescriptor getAssetFileDescriptor( Context context , String filenameNoPrefix ) throws IOException {
    return null;
  }

  public InputStream getIs( Context context , String filenameNoPrefix ) throws IOException {
    return null;
  }
}
