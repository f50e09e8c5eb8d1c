/*
 * Checked exception type that adds no fields, constructors or behavior of its own.
 */
package com.zennedex.therappylib.util.recommendations;

public class RecommendationException extends java.lang.Exception {

}
