/*
 * Contract for one named data stage: an optional source and target URL, a file-name value, a
 * creation flag and a delete-on-termination switch.
 */
package uk.ac.talrefen.rapid.data.job;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;

/**
 * A DataStage is a collection of URLs and options. Each job may have
 * more than one DataStage.
 *
 */
public interface DataStage {
	/**
	 * Chooses the source URL for StageType.SOURCE and the target for any other type; the exists
	 * methods let callers test a side before calling a getter that may throw.
	 */
	DataStageURL getURL(StageType targetVsSource) throws RapidException;
	void setURL(DataStageURL url, StageType targetVsSource);
	boolean existsSourceURL();
	boolean existsTargetURL();
	boolean existsURL(StageType targetVsSource);
	DataStageURL getTargetURL() throws RapidException;
	void setTargetURL(DataStageURL targetURL);
	DataStageURL getSourceURL() throws RapidException;
	void setSourceURL(DataStageURL sourceURL);
	Value getFileName() throws RapidException;
	void setFileName(Value fileName);
	boolean isDeleteOnTermination();
	void setDeleteOnTermination(boolean deleteOnTermination);
	void setDeleteOnTermination(Value deleteOnTermination);
	CreationFlag getCreationFlagEnum();
	Value getCreationFlag();
	void setCreationFlag(Value creationFlag);	
}
