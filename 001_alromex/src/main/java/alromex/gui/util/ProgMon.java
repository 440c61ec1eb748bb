package alromex.gui.util;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * The progress monitor dialog of a MonitoredExecution
 */
class ProgMon extends ProgressMonitor {

  ProgMon(Component parent, String message, String note, int min, int max) {
    super(parent,message,note,min,max);
  }
}
