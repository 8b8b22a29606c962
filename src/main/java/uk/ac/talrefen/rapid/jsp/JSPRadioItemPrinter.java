/*
 * Renders one HTML radio input for a symbol and marks it checked when the item's own value matches
 * the symbol's current value. The array and range overloads pick one element by index and then
 * compare it, the range one numerically. A refresh of "true" adds an onclick that submits the
 * named page form.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

public class JSPRadioItemPrinter implements ValuePrinter
{
	private String page = null;
	private String itemValue = null;
	private String symbol = null;
	private String refresh = null;
	/**
	 * -1 means no index was given, and only the five-argument constructor can change it.
	 */
	private int index = -1;
	
	public JSPRadioItemPrinter(String page, String symbol, String refresh, String itemValue)
	{
		this.page = page;
		this.itemValue = itemValue;
		this.symbol = symbol;
		this.refresh = refresh;
	}
	
	public JSPRadioItemPrinter(String page, String symbol, String refresh, String itemValue, String index)
	{
		this.page = page;
		this.itemValue = itemValue;
		this.symbol = symbol;
		this.refresh = refresh;
		// A null or non-numeric index leaves the field at -1 instead of failing construction.
		if (index!=null)
		{
			try
			{
				this.index = Integer.parseInt(index);
			}
			catch (NumberFormatException ex)
			{
			}
		}
	}
	
	public String print(SingleValue value)
	{
		String result = "";
		result+="<input type='radio' name='"+symbol+"' value='"+itemValue+"'";
		if (itemValue.equals(value.get()))
		{
			result+=" checked";
		}
		if ("true".equalsIgnoreCase(refresh))
		{
			result+=" onclick=\"document."+page+".submit()\" ";
		}
		result+="/>\n";
		return result;
	}
	
	public String print(ArrayValue value)
	{
		SingleValue newValue;
		// Only indexes above zero select an element, so index "0" behaves the same as no index and
		// falls back to value.get().
		if (index>0)
		{
			newValue = new SingleValue(value.get(index));
		}
		else
		{
			newValue = new SingleValue(value.get());
		}
		return print(newValue);
	}
	
	public String print(RangeValue value)
	{
		double newValue;
		// Index 1 compares against max, 2 against step, and any other index against min.
		if (index==1)
		{
			newValue = value.getMax();
		}
		else if (index==2)
		{
			newValue = value.getStep();
		}
		else
		{
			newValue = value.getMin();
		}
		String result = "";
		result+="<input type='radio' name='"+symbol+"' value='"+itemValue+"'";
		try
		{
			double newItemValue = Double.parseDouble(itemValue);
			// The comparison is numeric, so an item "1.0" matches a min of 1. A non-numeric item
			// value is never checked but still renders.
			if (newValue==newItemValue)
			{
				result+=" checked";
			}
		}
		catch (NumberFormatException ex)
		{
		}
		if ("true".equalsIgnoreCase(refresh))
		{
			result+=" onclick=\"document."+page+".submit()\" ";
		}
		result+="/>\n";
		return result;
	}
}
