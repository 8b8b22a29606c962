package uk.ac.talrefen.rapid.data;

import java.util.List;

import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

/**
 * Interface to store values.
 */
public interface Value {

    /**
     * The default value is returned. Whatever this might means.
     * @return default value.
     */
    public String get();

    /**
     * The value that belongs to the requested index is being returned.
     * @param index subjobIndex.
     * @return value.
     */
    public String get(int index);

    /**
     * Sets the value.
     * @param value
     */
    public void put(String value);

    /**
     * Sets the values
     * @param values
     */
    public void put(String[] values);

    /**
     * Sets the values.
     * @param values
     */
    public void put(List<String> values);

    /**
     * Prints the value with the given printer.
     * @param output printer producing the output format
     * @return printed value
     */
    public String print(ValuePrinter output);

    /**
     * Returns the number of sub values.
     * @return number of sub values.
     */
    public int size();

    /**
     * creates a deep copy of the current object
     * @return deep copy
     */
    public Value copy();

    /**
     * validate the object
     * @return true
     * <br> object is valid
     * <br> false otherwise
     */
    public boolean validate();

    /**
     * error message explaining what's wrong
     * @return error message
     */
    public String getErrorMessage();

    /**
     * puts all variables to final values
     */
    public void finalise(Job job) throws RapidException;
}
