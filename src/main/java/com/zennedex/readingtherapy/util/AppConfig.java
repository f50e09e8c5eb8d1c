/*
 * Declares an empty class with no fields or methods.
 */
package com.zennedex.readingtherapy.util;

public class AppConfig {
}
