package uk.ac.talrefen.rapid.data.impl;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

/**
 * Id is a random UUID, "-" and a subjob index. Only the subjob count is stored, never a given
 * value.
 */
public class JobIDValue extends BaseValue {

    private UUID uuid = UUID.randomUUID();
    private int numberOfSubJobs;

    private static char divider = '-';

    public JobIDValue (int numberOfSubJobs) {
        this.numberOfSubJobs = numberOfSubJobs;
    }

    /**
     * Checks if the given value uses the naming schema
     * of in rapid used job ids and return the jobID part
     * @param jobID value given by the Value object
     * @return the jobID part of the given value
     * @throws RapidException if given jobID uses an invalid naming schema
     */
    public static String getJobID (Value jobID) throws RapidException {
        return getJobID(jobID.get());
    }

    /**
     * Checks if the given value uses the naming schema
     * of in rapid used job ids and return the jobID part
     * @param jobID jobID value
     * @return the jobID part of the given value
     * @throws RapidException if given jobID uses an invalid naming schema
     */
    public static String getJobID (String jobID) throws RapidException {
        try
        {
            // The first 36 characters are the canonical UUID text. Shorter input raises
            // RapidException.
            return jobID.substring(0, 36);
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw new RapidException("Invalid jobID! '" + jobID + "'");
        }
    }

    /**
     * Checks if the given value uses the naming schema
     * of in rapid used job ids and return the subjob part.
     * if the job is not an array job return 0
     * @param jobID value given by the Value object
     * @return the subjob part of the given value
     * @throws RapidException if given jobID uses an invalid naming schema
     */
    public static int getSubJobID (Value jobID) throws RapidException {
        return getSubJobID(jobID.get());
    }

    /**
     * Checks if the given string uses the naming schema
     * of in rapid used job ids and return the subjob part.
     * if the job is not an array job return 0
     * @param jobID jobID value
     * @return the subjob part of the given value
     * @throws RapidException if given jobID uses an invalid naming schema
     */
    public static int getSubJobID (String jobID) throws RapidException {
        try
        {
            // A bare 36-character id means subjob 0. Otherwise the characters from position 37 are
            // parsed, so "<uuid>-7" gives 7.
            if (jobID.length() == 36)
                return 0;
            else
                return Integer.parseInt(jobID.substring(37, jobID.length()));
        }
        catch (NumberFormatException ex)
        {
            throw new RapidException("Invalid subjobID!");
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw new RapidException("Invalid jobID! '" + jobID + "'");
        }
    }

    @Override
    public String get()
    {
        return get(0);
    }

    @Override
    public String get(int index)
    {
        int indexToGet = index;
        // Indexes above the subjob count are capped at it. With 3 subjobs, get(9) ends in "-3".
        if (index > numberOfSubJobs)
            indexToGet = numberOfSubJobs;
        return uuid.toString() + divider + Integer.toString(indexToGet);
    }

    @Override
    public void put(String value)
    {
        // The given content is ignored; only the number of values matters.
        this.numberOfSubJobs = 1;
    }

    @Override
    public void put(String[] value)
    {
        this.numberOfSubJobs = value.length;
    }

    @Override
    public void put(List<String> value)
    {
        this.numberOfSubJobs = value.size();
    }

    @Override
    public String print(ValuePrinter output){
        Vector<String> idList = new Vector<String>();
        // Lists ids for indexes 0 to count minus one and prints them as an ArrayValue.
        for ( int i = 0 ; i < numberOfSubJobs ; i++) {
            idList.add(get(i));
        }
        return output.print(new ArrayValue(idList));
    }

    public int size()
    {
        return numberOfSubJobs;
    }

    public String getUUID() {
        return uuid.toString();
    }

    public Value copy() {
        // The copy gets a new random UUID, so its ids differ from this object's ids.
        return new JobIDValue(numberOfSubJobs);
    }
}
