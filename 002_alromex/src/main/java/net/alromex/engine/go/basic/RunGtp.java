/*
 * Command-line entry point. The first argument is the per-move iteration limit and the second the
 * move time in milliseconds. A GTP loop then reads commands from standard input and writes replies
 * to standard output. Missing or non-numeric arguments throw before the loop starts.
 */
package net.alromex.engine.go.basic;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.gtp.engine.GtpEngine;

public class RunGtp {

    public static void main(String[] args) {
        int iterations = Integer.parseInt(args[0]);
        int maxMoveTime = Integer.parseInt(args[1]);
        GtpHactarEngine hactar = new GtpHactarEngine(iterations, maxMoveTime);
        GtpEngine engine = new GtpEngine(new InputStreamReader(System.in),
                new OutputStreamWriter(System.out), hactar);
        try {
            engine.pollLoop();
        } catch (IOException ex) {
            Logger.getLogger(RunGtp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
