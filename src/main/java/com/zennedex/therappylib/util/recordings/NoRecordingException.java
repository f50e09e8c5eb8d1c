/*
 * Checked exception that RecordingPresenter.zipFiles throws when building the recordings archive
 * fails.
 */
package com.zennedex.therappylib.util.recordings;

public class NoRecordingException extends Exception{
}
