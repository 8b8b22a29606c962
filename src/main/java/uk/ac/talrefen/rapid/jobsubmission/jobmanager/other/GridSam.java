package uk.ac.talrefen.rapid.jobsubmission.jobmanager.other;

import java.util.List;
import java.util.Vector;

import org.icenigrid.gridsam.client.common.ClientSideJobManager;
import org.icenigrid.gridsam.core.ConfigurationException;
import org.icenigrid.gridsam.core.JobInstance;
import org.icenigrid.gridsam.core.JobManagerException;
import org.icenigrid.gridsam.core.UnknownJobException;
import org.icenigrid.schema.jsdl.y2005.m11.JobDefinitionDocument;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.ArrayValue;
import uk.ac.talrefen.rapid.jobsubmission.impl.JSDLGenerator;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

/**
 * Submits each subjob to a GridSAM server as its own JSDL document and monitors them by the job
 * ids the server returns.
 */
public class GridSam extends JobManager {
  
  private String url = null;
  
  /**
   * Indexed by subjob number and filled by run.
   */
  private String[] jobIdArray;

  /**
   * Creates a new GridSam instance.
   * @param url The URL of the GridSam server.
   */
  public GridSam( String url ) {
    this.url = url;
  }
  
  /**
   * Get the string representation of this object.
   *
   * @return the string representation of this object.
   */
  public String toString() {
    return "GridSam Server";
  }
  
  /**
   * Monitor the jobs running in this manager. This is implemented by checking the last known stage of each subjob in turn.
   */
  public Value monitor() {
    List<String> resultList = new Vector<String>();
    // Query the state of each submitted subjob
    for( String gridSamJobID : jobIdArray ) {
      // A subjob whose submission failed has no id to query.
      if( gridSamJobID == null ) {
        resultList.add( "Error submitting job" );
        continue;
      }
      try {
        // Errors are caught per subjob, so the result always holds one entry per recorded id, in
        // subjob order.
        ClientSideJobManager jobmanager = new ClientSideJobManager( url );
        JobInstance jobinstance = jobmanager.findJobInstance( gridSamJobID );
        if( jobinstance == null ) { 
          resultList.add( "Error retrieving job" ); 
        } else {
          List stages = jobinstance.getJobStages();
          // A job with no stages has no last known stage to describe.
          if( stages.isEmpty() ) {
            resultList.add( "No Stages for job." );
          } else {
            resultList.add( jobinstance.getLastKnownStage().getDescription() );
          }
        }
      } catch (ConfigurationException ex ) {
        resultList.add( "Configuration Error: " + ex.getMessage() );
      } catch( UnknownJobException ex ) {
       resultList.add( "Unknown Job: " + ex.getMessage() );
      } catch( JobManagerException ex ) {
        resultList.add( "Error in Job Manager: " + ex.getMessage() );
      }
    }
    return new ArrayValue( resultList );
  }
  
  /**
   * Execute the job, this creates the JSDL for each subjob, submits it and records the returned job id.
   */
  public void run() {
    int numberOfSubJobs = getJob().getNumberOfSubJobs();
    // Allocated before any submission, so each id sits at its subjob index, from 0 to
    // numberOfSubJobs - 1.
    jobIdArray = new String[ numberOfSubJobs ];
    for( int subJob = 0; subJob < numberOfSubJobs; subJob++ ) {
      // Submit each subjob to GridSAM
      try {
        ClientSideJobManager jobManager = new ClientSideJobManager( url );
        JobDefinitionDocument jsdlDocument = JSDLGenerator.getJSDL( getJob(), getFileSystemTable(), subJob );
        JobInstance jobInstance = jobManager.submitJob( jsdlDocument );
        jobIdArray[ subJob ] = jobInstance.getID();
      } catch( Exception ex ) {
        ex.printStackTrace();
      }
    }
  }
  
}
