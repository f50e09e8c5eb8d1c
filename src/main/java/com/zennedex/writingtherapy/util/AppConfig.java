/*
 * Declares an empty class with no fields or methods.
 */
package com.zennedex.writingtherapy.util;

public class AppConfig {
}
