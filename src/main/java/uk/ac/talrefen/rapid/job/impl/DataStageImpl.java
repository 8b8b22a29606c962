/*
 * Holds one staging entry: an optional source and target DataStageURL, a file name, a creation
 * flag kept as a Value, and a delete-on-termination boolean. The URLs are reached either directly
 * or through getURL, setURL and existsURL, which route SOURCE to the source field and every other
 * type, NONE included, to the target field. Getters for absent URLs throw RapidException, so
 * callers test existsURL first. equals and hashCode cover the same five fields, so instances
 * behave consistently as map keys while their fields stay unchanged.
 */
package uk.ac.talrefen.rapid.job.impl;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.DataStage;
import uk.ac.talrefen.rapid.job.DataStageURL;
import uk.ac.talrefen.rapid.job.StageType;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.EmptyValue;

/**
 * Concrete implementation of a DataStage 
 * It contains source and target URLs plus
 * additional attributes associated with staging of files across the Grid
 * 
 */
public class DataStageImpl implements DataStage
{
	/**
	 * Null until set; the getters throw while null and the exists methods report it.
	 */
	private DataStageURL targetURL = null;
	private DataStageURL sourceURL = null;
	/**
	 * File name and creation flag start as EmptyValue rather than null, so reads before any set
	 * still return an object.
	 */
	private Value fileName = new EmptyValue();   
	/**
	 * Defaults to false here, though the Value setter turns a missing value into true.
	 */
	private boolean deleteOnTermination = false;
	private Value creationFlag = new EmptyValue();
	
	public DataStageImpl()
	{

	}
	
        @Override
        public DataStageURL getURL( StageType type ) throws RapidException
        {

            // Anything not SOURCE, NONE included, selects the target URL.
            if( type == StageType.SOURCE )
            {
                return getSourceURL();
            }
            else
            {
                return getTargetURL();
            }

        }
        @Override
        public void setURL( DataStageURL url, StageType type )
        {

            // Same routing as getURL, so a NONE type stores into the target field.
            if( type == StageType.SOURCE )
            {
                setSourceURL( url );
            }
            else
            {
                setTargetURL( url );
            }
        }
        
	@Override
	public DataStageURL getTargetURL() throws RapidException
	{
            if( targetURL == null )
            {
		throw new RapidException( "No TARGET URL" );
            }
            
            return targetURL;
	}
	@Override
	public void setTargetURL( DataStageURL targetURL )
	{
		this.targetURL = targetURL;
	}
	@Override
	public DataStageURL getSourceURL() throws RapidException
	{
            if( sourceURL == null )
            {
		throw new RapidException( "No SOURCE URL" );
            }
            
            return sourceURL;
	}
	@Override
	public void setSourceURL( DataStageURL sourceURL )
	{
		this.sourceURL = sourceURL;
	}
	@Override
	public Value getFileName() throws RapidException
	{
		return fileName;
	}
	@Override
	public void setFileName( Value fileName )
	{
		this.fileName = fileName;
	}

	public boolean isDeleteOnTermination()
	{
		return deleteOnTermination;
	}

	public void setDeleteOnTermination( boolean deleteOnTermination )
	{
		this.deleteOnTermination = deleteOnTermination;
	}

        /**
         * A null Value, null text or "true" in any case sets true; any other text, for example
         * "yes" or "False", sets false.
         */
        public void setDeleteOnTermination( Value deleteOnTermination )
        {
            // Default to true
            if( deleteOnTermination == null || deleteOnTermination.get() == null || deleteOnTermination.get().toLowerCase().equals( "true" ) )
            {
                this.deleteOnTermination = true;
            }
            else
            {
                this.deleteOnTermination = false;
            }
        }

	public void setCreationFlag( Value flag )
	{
		creationFlag = flag;
	}
	
	public Value getCreationFlag()
	{
            return creationFlag;
	}
	
	/**
	 * Return a string consisting of target, source,
	 * file name, creation flag and delete on termination
	 */
    @Override
        public String toString()
    {
        String result = "";
			

            // A null URL prints as the word null through string concatenation.
            result += "Target: \n" + targetURL + "\n";
            result += "Source: \n" + sourceURL + "\n";
            result += "Filename: " + fileName + "\n";
            result += "Creation Flag: " + creationFlag + "\n";
            result += "DeleteOnTermination " + deleteOnTermination + "\n";
        	

        return result;
    }
    @Override
	public boolean existsURL( StageType type )
	{
		if( type == StageType.SOURCE )
		{
			return sourceURL != null;
		}
		else
		{
			return targetURL != null;
		}
	}
    @Override
    public boolean existsSourceURL() { return sourceURL != null; }
    @Override
    public boolean existsTargetURL() { return targetURL != null; }

    @Override
    public int hashCode()
    {
        // Seed 5 and multiplier 13 fold exactly the fields equals compares; a null field
        // contributes 0 and the boolean 1 or 0.
        int hash = 5;
        hash = 13 * hash + (this.targetURL != null ? this.targetURL.hashCode() : 0);
        hash = 13 * hash + (this.sourceURL != null ? this.sourceURL.hashCode() : 0);
        hash = 13 * hash + (this.fileName != null ? this.fileName.hashCode() : 0);
        hash = 13 * hash + (this.deleteOnTermination ? 1 : 0);
        hash = 13 * hash + (this.creationFlag != null ? this.creationFlag.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (obj == null)
        {
            return false;
        }
        // Requires the exact runtime class, so a subclass instance never equals a DataStageImpl.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final DataStageImpl other = (DataStageImpl) obj;
        // Each reference field matches if both are the same object, both null, or equal by their
        // own equals.
        if( this.targetURL != other.targetURL && (this.targetURL == null || !this.targetURL.equals( other.targetURL )) )
        {
            return false;
        }
        if( this.sourceURL != other.sourceURL && (this.sourceURL == null || !this.sourceURL.equals( other.sourceURL )) )
        {
            return false;
        }
        if( this.fileName != other.fileName && (this.fileName == null || !this.fileName.equals( other.fileName )) )
        {
            return false;
        }
        if( this.deleteOnTermination != other.deleteOnTermination )
        {
            return false;
        }
        if( this.creationFlag != other.creationFlag && (this.creationFlag == null || !this.creationFlag.equals( other.creationFlag )) )
        {
            return false;
        }
        return true;
    }
	
	
	
}
