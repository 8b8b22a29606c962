package uk.ac.talrefen.rapid.job;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.Value;

/**
 * A datastage within job repository
 *
 */
public interface DataStage
{
	
	/**
	 * Return a dataStageURL of type specified
	 * 
	 * @param type
	 * @return
	 * @throws RapidException
	 */
	public DataStageURL getURL( StageType type ) throws RapidException;
	/**
	 * Set a dataStageURL of type specified
	 * @param url
	 * @param type
	 */
	public void setURL( DataStageURL url, StageType type );
	
	/**
	 * is there an available DataStageURL of type SOURCE?
	 * 
	 * @return true if URL exists
	 */
	public boolean existsSourceURL();
	/**
	 * Each exists check lets callers avoid the RapidException that the matching getter throws in
	 * DataStageImpl when no URL is set.
	 */
	public boolean existsTargetURL();
	/**
	 * In DataStageImpl any type other than SOURCE, NONE included, refers to the target URL.
	 */
	public boolean existsURL( StageType type );
	
	
	/**
	 * Get the required value of TargetURL
	 *        
	 */
	public DataStageURL getTargetURL() throws RapidException;
	/**
	 * Set the required value of TargetURL
	 */
	public void setTargetURL( DataStageURL targetURL );    
	
	/**
	 * Get the required value of SourceURL
	 *         
	 */
	public DataStageURL getSourceURL() throws RapidException;
	/**
	 * Set the required value of SourceURL
	 */
	public void setSourceURL( DataStageURL sourceURL );
	
	/**
	 * Get the required value of FileName
	 * 
	 */
	public Value getFileName() throws RapidException;
        /**
	 * Set the required value of FileName
	 */
	public void setFileName( Value fileName );

        /**
	 * Gets the required value of the delete on termination flag - the decision whether to delete the
         * datastage after running
	 */
	public boolean isDeleteOnTermination();
	/**
	 * The Value overload treats a null Value, a null content or "true" in any case as true, and
	 * anything else as false.
	 */
	public void setDeleteOnTermination( boolean deleteOnTermination );
	public void setDeleteOnTermination( Value deleteOnTermination );

	/**
	 * Kept as an unparsed Value; DataStageImpl starts it as an EmptyValue.
	 */
	public Value getCreationFlag();
	public void setCreationFlag( Value creationFlag );
}
