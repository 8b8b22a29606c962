package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory;

/**
 * Create JobManagers for OGSA-BES jobs.
 */
public abstract class AbstractBESFactory implements JobManagerFactory {
}
