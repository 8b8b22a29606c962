/*
 * Holds one string per subjob, plus an optional regular expression and inclusive numeric bounds
 * that validate checks. A read past the end falls back to the first entry, so a single entry
 * serves every subjob. finalise expands the list to one entry per subjob of the job and
 * substitutes job variables into each entry.
 */
package uk.ac.talrefen.rapid.data.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.util.StringUtil;

/**
 * Class to store values.
 */
public class ArrayValue extends BaseValue {

    /**
     * Holds one entry per subjob. It may be the caller's own list.
     */
    private List<String> valueList;
    /**
     * A null min, max or regExp means that check is skipped.
     */
    private Double min = null;
    private Double max = null;
    private String regExp = null;

    /**
     * Constructor. The value list is empty.
     */
    public ArrayValue ()
    {
        this.valueList = new Vector<String>();
    }

    public ArrayValue(String[] values)
    {
        this.valueList = new Vector<String>();
        put(values);
    }

    public ArrayValue(List<String> values)
    {
        // The given list is used directly, not copied, so later changes to it show here.
        this.valueList = values;
    }

    public boolean exists(String value)
    {
        return valueList.contains(value);
    }

    public String get()
    {
        // An empty list yields the empty string rather than null.
        if (valueList.size() > 0)
            return valueList.get(0);
        else
            return "";
    }
    
    public String get(int index)
    {
        // An index at or past the size returns get(). With entries [a, b], get(5) gives "a"; with
        // no entries it gives "".
        if (valueList.size() > index)
            return valueList.get(index);
        else
            return get();
    }

    public void put(String value)
    {
        // Appends the value; a null value is ignored and the list is left unchanged.
        if (value != null)
            valueList.add(value);
    }

    /**
     * A non-null array replaces the list with a new list of its values.
     */
    public void put(String[] values)
    {
        // A null array empties the current list, which may be a list a caller passed in.
        if (values != null)
            valueList = new Vector<String>(Arrays.asList(values));
        else
            valueList.clear();
    }

    public void put(List<String> values)
    {
        // A null list empties the current list in place; otherwise the given list replaces it
        // without a copy.
        if (values == null)
            valueList.clear();
        else
            this.valueList = values;
    }

    public int size()
    {
        return valueList.size();
    }

    public String print(ValuePrinter printer)
    {
        return printer.print(this);
    }

    public Value copy()
    {
        ArrayValue copy = new ArrayValue();
        copy.put(this.valueList);
        copy.setMax(this.max);
        copy.setMin(this.min);
        copy.setRegExp(this.regExp);
        copy.setErrorMessage(this.getErrorMessage());
        return copy;
    }

    @Override
    public boolean validate() {
        for (String value : valueList) {
            if (value == null)
                return true;

            if (getRegExp() != null) {
                try {
                    // String.matches requires the whole entry to match, and an invalid pattern
                    // makes the value invalid instead of throwing.
                    if (!value.matches(regExp))
                        return false;
                }
                catch (PatternSyntaxException e) {
                    return false;
                }
            }

            if ((getMin() != null) || (getMax() != null)) {

                Double doubleValue;

                try {
                    // When any bound is set, each entry must parse as a double; text such as "abc"
                    // fails.
                    doubleValue = Double.parseDouble(value);
                }
                catch (NumberFormatException e) {
                    return false;
                }

                boolean result = true;
                // Bounds are inclusive: with min 1 and max 10, "10" passes and "10.5" fails.
                result = result & (getMax() == null ? true : (getMax() >= doubleValue));
                result = result & (getMin() == null ? true : (getMin() <= doubleValue));
                
                if (!result)
                    return result;
            }
        }
        return true;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public void setRegExp(String regExp) {
        this.regExp = regExp;
    }

    public Double getMin () {
        return this.min;
    }

    public Double getMax () {
        return this.max;
    }

    public String getRegExp() {
        return this.regExp;
    }

    @Override
    public void finalise(Job job) throws RapidException {
        Vector<String> newValueList = new Vector<String>();
        // Builds one entry per subjob. With entries [x] and three subjobs, get falls back, so x is
        // expanded with indexes 0, 1 and 2. The result is a new list, so a caller's list is left
        // unchanged.
        for (int subJob = 0 ; subJob < job.getNumberOfSubJobs() ; subJob++) {
            newValueList.add(StringUtil.insertVariables(get(subJob), subJob, job));
        }
        this.valueList = newValueList;
    }

    @Override
    public String toString() {
        String result = "";
        result += "ArrayValue\n";
        result += "regexp: " + getRegExp() + "\n";
        result += "min " + this.getMin() + "\n";
        result += "max " + this.getMax() + "\n";
        result += "Contents: " + "\n";
        for (String s : this.valueList)
            result += s + "\n";
        return result;
    }

}
