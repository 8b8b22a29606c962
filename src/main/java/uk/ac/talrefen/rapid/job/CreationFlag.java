/*
 * Enumerates the three creation modes; DataStageImpl itself stores its creation flag as a Value.
 */
package uk.ac.talrefen.rapid.job;

public enum CreationFlag
{
	OVERWRITE,
	APPEND,
	DONT_OVERWRITE;
}
