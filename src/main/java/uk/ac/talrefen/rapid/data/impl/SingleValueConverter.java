package uk.ac.talrefen.rapid.data.impl;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Class used to convert a string to a singlevalue object (used by commons.beanutils)
 */
public class SingleValueConverter implements Converter {

    @Override
    public Object convert(Class type, Object value) throws ConversionException {
        // Any string, empty ones included, becomes a SingleValue. Null or other types raise
        // ConversionException.
        if (value instanceof String) {
            return new SingleValue((String) value);
        } else {
            throw new ConversionException("Cannot Convert from type '" + (type == null ? "null" : type.toString()) + "' : '" + (value == null ? "null" : value.toString()));
        }
    }
}
