package uk.ac.talrefen.rapid.jobdata;

import java.util.Date;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;

/**
 *	Defines methods for setting and accessing a table of values.
 *
 *  This class also contains all the information (values, jobstate) that
 *  will be persisted when persistence is required
 */
public interface JobData {
    /**
     *  Get Job Data Serial number
     *  @return Job Data Serial ID (internal)
     */
    int getSerial();

    /**
     * Get the value of a variable
     * @param name Name of variable
     * @return the Value
     * @throws RapidException if the variable does not exist
     */
    Value getVariable(String name)
        throws RapidException;

    /**
     * Set the value of a variable, creating it if it does not exist
     * @param name Name of variable
     * @param newValue Value of variable
     */
    void setVariable(String name,
                     Value newValue);

    /**
    * Require that the numberOfSubJobs is correct
    * @param job the Job considered initially
    * @throws RapidException
    */
    void finalise(Job job)
        throws RapidException;

    /**
     * Get the job's Job ID
     *
     * @return the jobID
     */
    JobIDValue getJobID();

    /**
     * Date and time that the JobData was created
     * @return the date
     */
    Date getDate();


    /**
    * Get the number of subjobs this job has
    * Could throw RapidException if the number of subjobs can't
    * be resolved
    ** @return number of subjobs
    */
    int getNumberOfSubJobs()
        throws RapidException;

    /**
    * Set the state of this job
    */
    void setState(JobState value);

    /**
    * Get the state of this job
    */
    JobState getState();

    /**
    * Initialise the JobData, getting information
    * from the Job object, such as the list of variables
    ** @param job the Job object
    */
    void initialise(Job job);

    /**
     * Get user name
     * @return the userName
     */
    String getUserName();

    /**
     * Set the user name
     * @param userName name of user
     */
    void setUserName(String userName);

    /**
     * @return true if this should be persisted
     */
    boolean isDoPersist();
}
