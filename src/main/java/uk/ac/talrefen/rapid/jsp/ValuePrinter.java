/*
 * Declares one print overload per value kind, SingleValue, ArrayValue or RangeValue, each
 * returning page text or throwing RapidException.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

public interface ValuePrinter
{
	public String print(SingleValue value) throws  RapidException;
	public String print(ArrayValue value) throws  RapidException;
	public String print(RangeValue value) throws RapidException;
}
