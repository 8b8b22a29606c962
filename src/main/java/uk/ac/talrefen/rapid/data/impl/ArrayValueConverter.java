/*
 * Turns a String into an ArrayValue whose only entry is that string, for bean-property conversion.
 * Any other input, null included, raises ConversionException naming the requested type and the
 * value.
 */
package uk.ac.talrefen.rapid.data.impl;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Class used to convert a string to a arrayvalue object (used by commons.beanutils)
 */
public class ArrayValueConverter implements Converter {

    @Override
    public Object convert(Class type, Object value) throws ConversionException {
        if (value instanceof String) {
            ArrayValue arrayValue = new ArrayValue();
            arrayValue.put((String) value);
            return arrayValue;
        }
        else
            throw new ConversionException("Cannot Convert from type '" + (type == null ? "null" : type.toString()) + "' : '" + (value == null ? "null" : value.toString()));
    }

}
