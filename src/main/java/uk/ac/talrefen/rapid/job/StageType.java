/*
 * Names which end of a data stage a URL belongs to.
 */
package uk.ac.talrefen.rapid.job;

public enum StageType
{
	SOURCE,
	TARGET,
	NONE; 
        
        /**
         * Null gives NONE, "source" in any case gives SOURCE, and every other string gives TARGET.
         */
        public static StageType parseString(String value)
        {
            if (value == null)
            {
                return NONE;
            } else if (value.equalsIgnoreCase("source"))
            {
                return SOURCE;
            } else
            {
                return TARGET;
            }
        }

}
