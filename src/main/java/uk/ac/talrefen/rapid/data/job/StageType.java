/*
 * Tags a data-stage URL as source or target; parseString treats any text other than "source" as
 * TARGET.
 */
package uk.ac.talrefen.rapid.data.job;

public enum StageType {
	SOURCE, TARGET;

	public static StageType parseString(String sourceVsTarget) {
		if (sourceVsTarget.equalsIgnoreCase("source")) return SOURCE;
		else return TARGET;
	}
}
