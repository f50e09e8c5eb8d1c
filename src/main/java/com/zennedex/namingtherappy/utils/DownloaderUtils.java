/*
 * Declares a public class with no fields or methods of its own.
 */
package com.zennedex.namingtherappy.utils;

public class DownloaderUtils {
}
