package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

/**
 * Generates JSP for list items.
 *
 */
public class JSPListItemPrinter implements ValuePrinter
{
	/** The page this list appears in. */
	private String page = null;
	/** The value of this particular item. */
	private String itemValue = null;
	/** The contents of the element, i.e. the text to display in the list. */
	private String itemContents = null;
	/** true if the page will be refreshed when the item is selected. */
	private boolean refresh = false;

	public JSPListItemPrinter(String page, String itemValue, String itemContents)
	{
		this.page = page;
		this.itemValue = itemValue;
		this.itemContents = itemContents;
	}

	public JSPListItemPrinter(String page, String itemValue, String itemContents, String refresh)
	{
		this.page = page;
		this.itemValue = itemValue;
		this.itemContents = itemContents;
		this.refresh = "true".equalsIgnoreCase(refresh);
	}

	public String print(SingleValue value)
	{
		String result = "";
		result += "<option value='" + itemValue + "' ";
		if (itemValue.equals(value.get()))
			result += "selected='selected'\n";
		if (refresh)
			result += " onclick=\"document." + page + ".submit()\" ";
		result += " >";
		result += (itemContents == null ? "" : itemContents);
		result += "</option>\n";
		return result;
	}

	public String print(ArrayValue value)
	{
		String result = "";
		result += "<option value='" + itemValue + "' ";
		if (value.exists(itemValue))
			result += "selected='selected'\n";
		if (refresh)
			result += " onclick=\"document." + page + ".submit()\" ";
		result += " >";
		result += (itemContents == null ? "" : itemContents);
		result += "</option>\n";
		return result;
	}

	public String print(RangeValue value)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
