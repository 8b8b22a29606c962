/*
 * Renders a symbol's value as a text, password or textarea control, HTML-escaping the value first.
 * Each overload reduces its value to one string and hands it to the private print(String), which
 * picks the control from rows and cols.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;
import uk.ac.talrefen.rapid.util.StringUtil;

public class JSPTextPrinter implements ValuePrinter
{
	private String symbol = null;
	private String rows = null;
	private String cols = null;
	private String isPassword = null;
	/**
	 * -1 means no element index; only the five-argument constructor sets it, and only when the
	 * string parses as an int.
	 */
	private int index = -1;
	
	public JSPTextPrinter(String symbol, String rows, String cols)
	{
		this.symbol = symbol;
		this.rows = rows;
		this.cols = cols;
	}
	
	public JSPTextPrinter(String symbol, String rows, String cols, String index, String isPassword)
	{
		this.symbol = symbol;
		this.rows = rows;
		this.cols = cols;
		this.isPassword = isPassword;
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
		return print(value.get());
	}
	
	public String print(ArrayValue value)
	{
		// With index -1 this prints value.get(); otherwise it prints the element at that index.
		return print(index==-1 ? value.get() : value.get(index));
	}
	
	public String print(RangeValue value)
	{
		double displayValue = 0.0;
		// Index 1 shows max, 2 shows step, and anything else shows min. The double is
		// concatenated, so a min of 3 shows as "3.0".
		if (index==1)
		{
			displayValue = value.getMax();
		}
		else if (index==2)
		{
			displayValue = value.getStep();
		}
		else
		{
			displayValue = value.getMin();
		}
		return print(""+displayValue);
	}
	
	private String print(String value)
	{
		value = StringUtil.escapeHTML(value);
		String result = "";
		// A null, empty or "1" rows gives a single-line input, which becomes a password field when
		// isPassword is "true" in any case. Any other rows gives a textarea whose cols defaults to
		// 20.
		if (rows==null || rows.equals("1") || rows.equals(""))
		{
			result="<input ";
			if ("true".equalsIgnoreCase(isPassword))
			{
				result+="type='password' ";
			}
			else
			{
				result+="type='text' " ;
			}
			result+= (cols==null ? "" : "size='"+cols+"' ");
			result+= "name='"+symbol+"' ";
			result+= "value='"+value+"'/>\n";
		}
		else
		{
			result="<textarea rows='"+rows+"' ";
			result+= (cols==null ? "cols='20'" : "cols='"+cols+"' ");
			result+= "name='"+symbol+"'>";
			result+= value+"</textarea>";
		}
		return result;
	}
}
