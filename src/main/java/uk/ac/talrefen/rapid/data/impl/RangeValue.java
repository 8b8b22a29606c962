/*
 * Inclusive integer range from min to max, whose items are min, min plus one, and so on. Puts take
 * the ends as decimal strings: one string sets both ends, and an array or list sets min and then
 * max.
 */
package uk.ac.talrefen.rapid.data.impl;

import java.util.List;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

/**
 * Class to store values.
 */
public class RangeValue extends BaseValue {

    private int min = 0;
    private int max = 0;

    public RangeValue (int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    @Override
    public String get()
    {
        return Integer.toString(min);
    }

    @Override
    public String get(int index)
    {
        // There is no bounds check: with range 3..5, get(4) gives "7".
        return Integer.toString(min + index);
    }

    public boolean exists(String value)
    {
        try
        {
          int intValue = Integer.parseInt(value);
          // "3", "4" and "5" exist in the range 3..5; "6" and "x" do not.
          return ((intValue >= min) && (intValue <= max));
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    @Override
    public void put(String value)
    {
        try {
            // A non-integer string resets the range to 0..0 rather than throwing.
            min = max = Integer.parseInt(value);
        }catch (NumberFormatException ex) {
            min = 0;
            max = 0;
        }
    }

    @Override
    public int size()
    {
        // Both ends are included, so the range 3..5 reports 3.
        return max - min + 1;
    }

    @Override
    public void put(String[] values)
    {
        // An empty array changes nothing, and a single entry moves only min. A non-integer entry
        // throws NumberFormatException.
        if (values.length > 0)
            min = Integer.parseInt(values[0]);
        if (values.length > 1)
            max = Integer.parseInt(values[1]);
    }

    @Override
    public void put(List<String> values) 
    {
        if (values.size() > 0)
          min = Integer.parseInt(values.get(0));
        if (values.size() > 1)
          max = Integer.parseInt(values.get(1));
    }

    @Override
    public String print(ValuePrinter printer) {
        return printer.print(this);
    }

    @Override
    public Value copy() {
        return new RangeValue(this.min, this.max);
    }

    @Override
    public String toString() {
        String result = "";
        result += "RangeValue\n";
        result += "min " + this.min + "\n";
        result += "max " + this.max + "\n";
        return result;
    }

}
