/*
 * Answers device questions for the player: isCPUNeon reads the kernel's CPU info text and looks
 * for the NEON feature word.
 */
package com.renvonor.ui.widget.videoplayer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * What the player asks of the device.
 */
public class Util {

    /**
     * Whether the CPU has NEON instructions, as /proc/cpuinfo lists its features.
     */
    public static boolean isCPUNeon() {
        try {
            // A plain substring match over the whole file, read with the default charset; any read
            // error counts as no NEON.
            return FileUtils.readFileToString(new File("/proc/cpuinfo")).contains("neon");
        } catch (IOException e) {
            return false;
        }
    }
}
