package uk.ac.talrefen.rapid.jobsubmission.jobmanager.other;

import java.util.List;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.ArrayValue;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

public class TestManager extends JobManager {
  
  private volatile int statusIndex;
  
  /**
   * The simulated statuses in order; run stops on the last one, "Finished".
   */
  private String[] statusList = { "Submitting", "Transferring Files", "Job is suspended", "Job is Running", "Transferring results", "Finished" };

  /**
   * Get the text representation of this object.
   *
   * @return the text representation of this object.
   */
  public String toString() {
    return "TEST MANAGER";
  }
  
  /**
   * Monitor the jobs running in this manager. Every subjob reports the current simulated status.
   */
  public Value monitor() {
    List<String> resultList = new Vector<String>();
    for( int i = 0; i < getJob().getNumberOfSubJobs(); i++ ) {
      // Every subjob reports the same current status.
      resultList.add( statusList[ statusIndex ] );
    }
    return new ArrayValue( resultList );
  }
  
  /**
   * Simulate the job by stepping through the status list at fixed intervals.
   */
  public void run() {
    statusIndex = 0;
    // There are five steps of six seconds each, so Submitting reaches Finished after about 30
    // seconds.
    while( statusIndex < statusList.length - 1 ) {
      try {
        Thread.sleep( 6000 );
      } catch( InterruptedException ex ) { }
      statusIndex++;
    }
  }
  
}
