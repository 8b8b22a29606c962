/*
 * Lets the BES plugin flow run without a batch system: doSubmit returns IDs from one counter
 * shared by every instance, updateStatus marks any queried sub-job finished, and cleanup has
 * nothing to remove.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;

/**
 * A test plugin that hands out sequential job IDs and reports every job as complete.
 *
 */
public class TestPlugin extends BESPlugin
{

  TestPlugin(Job job, AbstractFileSystem fileSystem)
  {
    super(job, fileSystem);
  }
  /**
   * Static, so numbering continues across all TestPlugin instances in the JVM and is never reset.
   */
  private static int jobId = 0;

  @Override
  protected String doSubmit(int subJob)
      throws RapidException
  {
    // Incremented before use, so the first submission returns "1" and the second "2".
    jobId++;
    return Integer.toString(jobId);
  }

  @Override
  protected void updateStatus(int subJob)
      throws RapidException
  {
    // The job's state must be a BESState, or the cast throws ClassCastException.
    BESState state = (BESState) getJobData().getState();
    // complete
    state.setPluginState(subJob, BESState.PLUGIN_FINISHED);
  }

  @Override
  protected void doCleanUp()
      throws RapidException
  {
  }
}
