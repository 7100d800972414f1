package com.galmeto.engine.util.media;

/**
 * The outcome of a media scan that ScanCompletionListener hands on to its handler; it carries no
 * data of its own.
 */
public class MediaScanResult {
}
