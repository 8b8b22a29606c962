/*
 * Renders one checkbox input for a symbol and item value, ticking it when the variable's value
 * matches: a single value must equal the item value, and an array value must contain it.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

/**
 * Generates JSP to render check boxes.
 * 
 */
public class JSPCheckBoxItemPrinter implements ValuePrinter
{
	/** The value of this particular item. */
	private String itemValue = null;
	/** The symbol for the checkbox. */
	private String symbol = null;

	public JSPCheckBoxItemPrinter(String symbol, String itemValue)
	{
		this.itemValue = itemValue;
		this.symbol = symbol;
	}

	public String print(SingleValue value)
	{
		String result = "";
		result += "<input type='checkbox' name='" + symbol + "' value='" + itemValue + "'";
		// itemValue must be non-null; a null value.get() just leaves the box unticked, since
		// equals(null) is false.
		if (itemValue.equals(value.get()))
			result += " checked";
		result += "/>\n";
		return result;
	}

	public String print(ArrayValue value)
	{
		String result = "";
		result += "<input type='checkbox' name='" + symbol + "' value='" + itemValue + "'";
		// With array value ["a","b"], an item "b" is ticked and an item "c" is not.
		if (value.exists(itemValue))
			result += " checked";
		result += "/>\n";
		return result;
	}

	public String print(RangeValue value)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
