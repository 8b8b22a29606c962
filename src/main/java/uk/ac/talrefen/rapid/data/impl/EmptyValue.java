/*
 * Value with no content: every read gives the empty string, every put is ignored and size is zero.
 * Printing skips the printer and returns "", and a copy is a fresh empty instance.
 */
package uk.ac.talrefen.rapid.data.impl;

import java.util.List;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

/**
 * implements a normal value, but holds no values.
 */
public class EmptyValue extends BaseValue {

    public EmptyValue ()
    {

    }

    @Override
    public String get()
    {
        return "";
    }

    @Override
    public String get(int index)
    {
        // The index is ignored, negative ones included.
        return "";
    }

    @Override
    public void put(String value){}

    @Override
    public void put(String[] value){}

    @Override
    public void put(List<String> value) {}
    @Override
    public String print(ValuePrinter output){
        return "";
    }

    @Override
    public int size()
    {
        return 0;
    }
    @Override
    public Value copy() {
        return new EmptyValue();
    }

    @Override
    public String toString() {
        String result = "";
        result += "EmptyValue" + "\n";
        return result;
    }

}
