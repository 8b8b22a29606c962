/*
 * Prints each subjob's value of a symbol between pre and post text, optionally swapping whole
 * values through a replace table. Arrays and ranges print every element in order unless setIndex
 * fixed one; a single value prints element 0.
 */
package uk.ac.talrefen.rapid.jsp;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

public class JSPValuePrinter implements ValuePrinter
{
	private String pre = null;
	private String post = null;
	/**
	 * Flat pairs: each even position holds text to match and the next position its replacement.
	 */
	private String[] replace = null;
	/**
	 * Null prints all elements, while setIndex limits print to that one element.
	 */
	private Integer index = null;
	
	public JSPValuePrinter()
	{
	}
	
	public JSPValuePrinter(String pre, String post, String[] replace)
	{
		this.pre = pre;
		this.post = post;
		this.replace = replace;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public String doReplace(String text)
	{
		int i=0;
		boolean found=false;
		String result = text;
		if (replace!=null)
		{
			// For example, {"a","x","b","y"} maps "b" to "y". The first exact match wins, a
			// trailing unpaired entry is ignored, and unmatched text is returned unchanged.
			while (i+1<replace.length && !found)
			{
				if (text.equals(replace[i]))
				{
					result = replace[i+1];
					found = true;
				}
				i+=2;
			}
		}
		return result;
	}
	
	private String printIndex(Value value, int subJob) throws  RapidException
	{
		String result = "";
		if (pre!= null)
		{
			result+=pre;
		}
		result+=doReplace(value.get(subJob));
		if (post!=null)
		{
			result+=post;
		}
		return result;
	}
	
	public String print(SingleValue value) throws  RapidException
	{
		return printIndex(value, 0);
	}
	
	public String print(ArrayValue value) throws RapidException
	{
		if (index!=null)
		{
			return printIndex(value, index);
		}
		String result = "";
		for (int i=0;i<value.size();i++)
		{
			result+=printIndex(value, i);
		}
		return result;
	}
	
	public String print(RangeValue value) throws RapidException
	{
		if (index!=null)
		{
			return printIndex(value, index);
		}
		String result = "";
		for (int i=0;i<value.size();i++)
		{
			result+=printIndex(value, i);
		}
		return result;
	}
}
