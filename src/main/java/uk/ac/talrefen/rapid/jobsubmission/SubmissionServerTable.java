/*
 * Declares a name-keyed registry of submission servers; adding one may throw RapidException.
 */
package uk.ac.talrefen.rapid.jobsubmission;

import uk.ac.talrefen.rapid.data.RapidException;

public interface SubmissionServerTable {
	
	SubmissionServer getSubmissionServer( String name ); 
	
	void addSubmissionServer( SubmissionServer submissionServer )  throws RapidException;
	
	int size();
}
