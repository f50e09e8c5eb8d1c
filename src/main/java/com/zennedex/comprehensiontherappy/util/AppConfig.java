/*
 * Declares an empty class with no fields or methods.
 */
package com.zennedex.comprehensiontherappy.util;

public class AppConfig {
}
