package uk.ac.talrefen.rapid.job;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.Value;

/**
 * A Job from the repository
 * 
 * 
 */
public interface Job
{
	/**
	 * In JobImpl an unknown name throws, while getVariables lists the names that are set.
	 */
	public Value getVariable( String name ) throws RapidException;
	public void setVariable( String name, Value value );
        
        public Set<String> getVariables();
	
	/**
	 * Get the required value of Executable
	 */
	public Value getExecutable();
	/**
	 * Set the required value of Executable
	 */
	public void setExecutable( Value executable );
	
	/**
	 * Get the required value of Stdin
	 */
	public Value getStdin();
	/**
	 * Set the required value of Stdin
	 */
	public void setStdin( Value stdin );
	
	/**
	 * Get the required value of Stdout
	 *
	 */
	public Value getStdout();
	/**
	 * Set the required value of Stdout
	 */
	public void setStdout( Value stdout );
	
	/**
	 * Get the required value of Stderr
	 */
	public Value getStderr();
	/**
	 * Set the required value of Stderr
	 */
	public void setStderr( Value stderr );
	
	/**
	 * Get the required value of WorkingDir
	 */
	public Value getWorkingDir();
	/**
	 * Set the required value of WorkingDir
	 */
	public void setWorkingDir( Value workingDir );
	
	
	/**
	 * Parameters are keyed by index; JobImpl returns an EmptyValue for an unset index instead of
	 * throwing.
	 */
	public Value getParameter( int index ) throws RapidException;
	public List<Value> getParameterList();
	/**
	 * Without an index, JobImpl places the parameter one past the highest index in use.
	 */
	public void addParameter( Value parameter );
	public void addParameter( int index, Value parameter );
	
	
	public EnvironmentVariable getEnvironmentVariable( int index ) throws RapidException;
	public Collection<EnvironmentVariable> getEnvironmentVariableCollection();
	/**
	 * Name and value for the same index are merged into one EnvironmentVariable, created on first
	 * use, so either call may come first.
	 */
	public void addEnvironmentName( int index, Value name );
	public void addEnvironmentValue( int index, Value value );
	public void addEnvironmentVariable( int index, EnvironmentVariable environment );
	
	
	public boolean existsDataStage( String name );
	public void addDataStage( String name, DataStage datastage );
	public DataStage getDataStage( String name ) throws RapidException;
	public Set<String> getDataStages();
        
	/**
	 * Get the required value of SubmissionServer
	 */
	public Value getSubmissionServer();
	/**
	 * Set the required value of SubmissionServer
	 */
	public void setSubmissionServer( Value submissionServer );

	/**
	 * JobImpl defaults this to the time the job object was created.
	 */
	public Date getDate();
	public void setDate( Date date );
        
        public void setFileUpload( String tag, String filePath );
        public String getFileUpload( String tag );
}
