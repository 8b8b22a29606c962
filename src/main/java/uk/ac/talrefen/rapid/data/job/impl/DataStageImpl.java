/*
 * Mutable DataStage whose URLs stay null until set. The URL getters throw RapidException for an
 * unset side, so the exists methods serve as guards, and the StageType overloads route to the
 * source side only for SOURCE.
 */
package uk.ac.talrefen.rapid.data.job.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.EmptyValue;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.CreationFlag;
import uk.ac.talrefen.rapid.data.job.DataStage;
import uk.ac.talrefen.rapid.data.job.DataStageURL;
import uk.ac.talrefen.rapid.data.job.StageType;

public class DataStageImpl implements DataStage {
    private DataStageURL targetURL = null;
    private DataStageURL sourceURL = null;
    /**
     * Starts as an EmptyValue so callers such as job finalisation can finalise it without a null
     * check.
     */
    private Value fileName = new EmptyValue();
    private boolean deleteOnTermination = false;
    /**
     * Default when no flag is set; setCreationFlag cannot clear it, since Enum.valueOf rejects a
     * null name.
     */
    private CreationFlag creationFlag = CreationFlag.OVERWRITE;

    public DataStageURL getURL(StageType targetVsSource) throws RapidException {
    	if (targetVsSource == StageType.SOURCE) return getSourceURL();
    	else return getTargetURL();
    }

    public void   setURL(DataStageURL url, StageType targetVsSource) {
    	if (targetVsSource == StageType.SOURCE) setSourceURL(url);
    	else setTargetURL(url);
    }

    public DataStageURL getTargetURL() throws RapidException {
		if (targetURL == null) throw new RapidException("No TARGET URL");
		return targetURL;
	}

	public void setTargetURL(DataStageURL targetURL) {
		this.targetURL = targetURL;
	}

	public DataStageURL getSourceURL() throws RapidException{
		if (sourceURL == null) throw new RapidException("No SOURCE URL");
		return sourceURL;
	}

	public void setSourceURL(DataStageURL sourceURL) {
		this.sourceURL = sourceURL;
	}

	public Value getFileName() throws RapidException {
		return fileName;
	}

	public void setFileName(Value fileName) {
		this.fileName = fileName;
	}

	public boolean isDeleteOnTermination() {
		return deleteOnTermination;
	}

	public void setDeleteOnTermination(boolean deleteOnTermination) {
		this.deleteOnTermination = deleteOnTermination;
	}


	/**
	 * Lowercases before comparing, so "TRUE" or "True" also enables deletion, while "yes" or "1"
	 * disables it.
	 */
	public void setDeleteOnTermination(Value deleteOnTermination) {
		// a missing value counts as true, any value other than "true" turns deletion off
		if ((deleteOnTermination == null) || (deleteOnTermination.get() == null) || 
				deleteOnTermination.get().toLowerCase().equals("true")) this.deleteOnTermination = true;
		else this.deleteOnTermination = false;
	}


	public CreationFlag getCreationFlagEnum() {
		return creationFlag;
	}

	/**
	 * Wraps the constant name, for example "APPEND", in a fresh SingleValue, which is the same
	 * text setCreationFlag accepts.
	 */
	public Value getCreationFlag() {
		return (creationFlag==null)?null:(new SingleValue(creationFlag.toString()));
	}

	public void setCreationFlag(Value creationFlag) {
		// valueOf needs the exact constant name: "DONT_OVERWRITE" works, "dont_overwrite" throws
		// IllegalArgumentException, and a null string throws NullPointerException.
		this.creationFlag = CreationFlag.valueOf(creationFlag.get());
	}

	/**
	 * Unset URLs print as "null" rather than raising the exceptions the getters would.
	 */
	public String toString() {
		String result = "";
		result += "Target: \n" + targetURL + "\n";
		result += "Source: \n" + sourceURL + "\n";
		result += "Filename: " + fileName + "\n";
		result += "Creation Flag: " + creationFlag + "\n";
		result += "DeleteOnTermination " + deleteOnTermination + "\n"; 
		return result;
	}

	public boolean existsURL(StageType targetVsSource) {
		if (targetVsSource == StageType.SOURCE) return existsSourceURL();
		return existsTargetURL();
	}

	public boolean existsSourceURL() {
		return sourceURL != null;
	}

	public boolean existsTargetURL() {
		return targetURL != null;
	}
}
