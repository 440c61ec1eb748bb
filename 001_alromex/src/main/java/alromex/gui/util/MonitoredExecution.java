package alromex.gui.util;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;

import net.alromex.sgf.util.DefaultCancelStatus;

/** A utility class to manage a monitored execution
 */
public abstract class MonitoredExecution extends DefaultCancelStatus implements Runnable {
  private ProgressMonitor monitor;
  private JProgressBar bar;
  private Thread task;

  public MonitoredExecution() {
  }

  public MonitoredExecution(JProgressBar bar) {
    this.bar=bar;
  }

  @Override
  public void setProgress(int p) {
    // Unchanged values are dropped, so the monitor and bar are not refreshed needlessly.
    if(progress==p) return;
    super.setProgress(p);
    if(monitor!=null) {
      monitor.setProgress(progress);
    }
    if(bar!=null) {
      bar.setValue(progress);
    }
  }

  public int getProgressMax() {
    // Returns 0 when a bar is used instead of a monitor dialog.
    if(monitor!=null) return monitor.getMaximum();
    return 0;
  }

  /** Is execution canceled?
   */
  @Override
  public boolean isCancelled() {
    if(super.isCancelled()) return true;
    // Thread.interrupted() tests and clears the calling thread's flag. Only the task thread itself
    // sees its interrupt here.
    if(task!=null && Thread.interrupted()) return true;
    return (monitor!=null && monitor.isCanceled());
  }

  /**
   * Cancel the execution
   */
  @Override
  public void cancel() {
    super.cancel();
    // The interrupt also wakes the task if it is blocked in a wait or sleep.
    if(task!=null) task.interrupt();
  }

  /** Start a new phase in the execution
   */
  public void setPhase(String p) {
  }

  /**
   * Create the monitor dialog, unless a progress bar is used
   */
  public void createMonitor(Component comp) {
    // The monitor runs from 0 to 1000.
    if(bar==null) monitor=new ProgMon(comp,"","",0,1000);
  }

  public ProgressMonitor getMonitor() {
    return monitor;
  }

  /**
   * The bar on a panel used instead of a dialog
   */
  public JProgressBar getBar() {
    return bar;
  }


  public Thread getTask() {
    return task;
  }

  public void setTask(Thread task) {
    this.task=task;
  }

}
