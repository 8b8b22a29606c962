package uk.ac.talrefen.rapid.data.impl;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 *  Class used to convert a string to a rangevalue object (used by commons.beanutils)
 */
public class RangeValueConverter implements Converter {

    @Override
    public Object convert(Class type, Object value) throws ConversionException {
        // Strings become a range through put(String), so "4" gives 4..4. Other input raises
        // ConversionException.
        if (value instanceof String) {
            RangeValue result = new RangeValue(0, 0);
            result.put((String) value);
            return result;
        } else {
            throw new ConversionException("Cannot Convert from type");
        }
    }
}
