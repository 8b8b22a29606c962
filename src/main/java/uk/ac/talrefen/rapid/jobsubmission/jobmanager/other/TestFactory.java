/*
 * Supplies a new TestManager on each newInstance call, plugging the simulated manager in as a
 * JobManagerFactory.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.other;

import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory;

public class TestFactory implements JobManagerFactory {

  public JobManager newInstance() {
    return new TestManager();
  }
  
}
