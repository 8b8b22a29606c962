/*
 * Builds the opening select tag for a symbol's list; only an array value makes it multiple, and
 * refresh adds an onchange that submits the named page form.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

/**
 * Generates the opening tag of a list; JSPOutput.endList closes it. An array value may hold
 * several selected items.
 */
public class JSPListPrinter implements ValuePrinter
{
	private String symbol = null;
	private String size = null;
	private String page = null;
	private boolean refresh = false;

	public JSPListPrinter(String symbol, String size, String page, String refresh)
	{
		this.symbol = symbol;
		this.size = size;
		this.page = page;
		// Any case of true counts, and null or other text means no refresh.
		this.refresh = "true".equalsIgnoreCase(refresh);
	}

	private String print(boolean multiple)
	{
		String result = "<select name='" + symbol + "' size='" + size + "'";
		if (multiple)
			result += " multiple='multiple'";
		if (refresh)
			result += " onchange=\"document." + page + ".submit()\"";
		// For example symbol files, size 5, page form1 and refresh on with an array value give
		// <select name='files' size='5' multiple='multiple' onchange="document.form1.submit()">.
		return result + ">\n";
	}

	public String print(SingleValue value)
	{
		return print(false);
	}

	public String print(ArrayValue value)
	{
		return print(true);
	}

	public String print(RangeValue value)
	{
		return print(false);
	}
}
