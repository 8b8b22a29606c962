/*
 * Holds a single string that every index reads, with an optional regular expression and inclusive
 * numeric bounds that validate checks. A null passed to put is stored as the empty string, and
 * size is always one. Equality and hashing use only the stored string, ignoring the bounds and the
 * error message. finalise substitutes job variables into the string.
 */
package uk.ac.talrefen.rapid.data.impl;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.util.StringUtil;

/**
 * Class to store values.
 */

public class SingleValue extends BaseValue {

    private String value = null;
    /**
     * A null min, max or regExp disables that check in validate.
     */
    private Double min = null;
    private Double max = null;
    private String regExp = null;

    /**
     * Constructor
     * @param value
     */
    public SingleValue (String value)
    {
        put(value);
    }

    public SingleValue ()
    {
        value = "";
    }

    @Override
    public String get()
    {
        return value;
    }

    @Override
    public String get(int index)
    {
        // The index is ignored, so get(7) and get() return the same string.
        return value;
    }

    @Override
    public void put(String value)
    {
        if (value == null)
          this.value = "";
        else
          this.value = value;
    }

    @Override
    public void put(String[] values)
    {
        // Only the first element is kept: {"a", "b"} stores "a", and an empty or null array stores
        // "".
        if (values == null)
            value = "";
        else if (values.length > 0)
            value = values[0];
        else
            value = "";
    }

    @Override
    public void put(List<String> value)
    {
        // Lists follow the same rule: the first element is kept, or "" is stored when the list is
        // null or empty.
        if (value == null)
          this.value = "";
        else if (value.size() > 0)
          this.value = value.get(0);
        else
            this.value = "";
    }

    @Override
    public String print(ValuePrinter printer) {
        return printer.print(this);
    }

    @Override
    public Value copy()
    {
        // Bounds, pattern and error message are set on the new object, so it validates the same
        // way.
        SingleValue copy = new SingleValue(this.value);
        copy.setMax(this.max);
        copy.setMin(this.min);
        copy.setRegExp(this.regExp);
        copy.setErrorMessage(this.getErrorMessage());
        return copy;
    }

    @Override
    public int size()
    {
      return 1;
    }

    @Override
    public String toString()
    {
        String result = "";
        result += "SingleValue\n";
        result += "regexp: " + this.getRegExp() + "\n";
        result += "error message: " + this.getErrorMessage() + "\n";
        result += "min " + this.getMin() + "\n";
        result += "max " + this.getMax() + "\n";
        result += "Contents: " + this.get() + "\n";
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof SingleValue))
            return false;

        SingleValue compare = (SingleValue) obj;

        // The identity check also covers two null strings; after it, a null on one side means not
        // equal.
        if (this.get() == compare.get()) {
            return true;
        }

        if ((this.get() == null) || (compare.get() == null)) {
            return false;
        }

        return (this.get().equals(compare.get()));
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash depends only on the string, matching equals.
        hash = 29 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }


    @Override
    public boolean validate() {
        if (value == null)
            return true;

        if (getRegExp() != null) {
            try {
                // The pattern must match the whole string; an invalid pattern counts as a failed
                // check.
                if (!value.matches(regExp))
                    return false;
            }
            catch (PatternSyntaxException e) {
                return false;
            }
        }

        // Without bounds, passing the pattern is enough, so non-numeric text is accepted.
        if ((getMin() == null) && (getMax() == null)) {
            return true;
        }

        double doubleValue;

        try {
            doubleValue = Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            return false;
        }

        boolean result = true;
        // Both bounds are inclusive: with min 0 and max 5, "5" passes and "5.1" fails, while "x"
        // already failed at parsing above.
        result = result & (getMax() == null ? true : (getMax() >= doubleValue));
        result = result & (getMin() == null ? true : (getMin() <= doubleValue));
        return result;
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
        // Variables are substituted once with subjob index 0, and the result replaces the stored
        // string for every index.
        value = StringUtil.insertVariables(value, 0, job);
    }
}
