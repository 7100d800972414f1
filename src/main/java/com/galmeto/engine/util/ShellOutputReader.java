package com.galmeto.engine.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads a shell's output line by line on its own thread.
 */
public final class ShellOutputReader extends Thread {
    private String shellName = null;
    private BufferedReader outputReader = null;
    private List<String> outputList = null;
    private LineListener lineListener = null;


    /**
     * Create a new gobbler instance.
     *
     * @param shellName     the name of the shell
     * @param inputStream   the inputstream from the shell process
     * @param onLineListener listener for line events
     */
    public ShellOutputReader(String shellName, InputStream inputStream, LineListener onLineListener) {
        // This constructor sets only the listener, so outputList stays null and lines are not
        // collected.
        this.shellName = shellName;

        // InputStreamReader without a charset decodes using the platform default charset.
        outputReader = new BufferedReader(new InputStreamReader(inputStream));
        lineListener = onLineListener;
    }

    /**
     * Create a new gobbler instance.
     *
     * @param shellName     the name of the shell
     * @param inputStream   the inputstream from the shell process
     * @param outputList    the ouputList to receive the output
     */
    public ShellOutputReader(String shellName, InputStream inputStream, List<String> outputList) {
        // This constructor sets only the list, so lineListener stays null. The list is appended to
        // from this reader's thread.
        this.shellName = shellName;

        this.outputReader = new BufferedReader(new InputStreamReader(inputStream));
        this.outputList = outputList;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                String line = outputReader.readLine();
                if (line == null) {
                    break;
                }

                ShellDebug.log(String.format("[%s] %s", shellName, line));

                if (outputList != null) {
                    outputList.add(line);
                }

                if (lineListener != null) {
                    lineListener.onLine(line);
                }
            }
        } catch (IOException e) {
            // the stream could not be read any more; stop reading
        }

        try {
            outputReader.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public interface LineListener {
        void onLine(String line);
    }
}
