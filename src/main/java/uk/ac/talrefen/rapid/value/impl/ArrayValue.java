package uk.ac.talrefen.rapid.value.impl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

/**
 * An ordered list of string entries; min, max and regExp are optional constraints that validate()
 * applies to every entry.
 */
@Entity
@DiscriminatorValue("ARRAYVALUE")
@Table(name = "ARRAYVALUE")
public class ArrayValue extends BaseValue implements Serializable {
	private static final long serialVersionUID = -4203895043454121742L;

	@Basic
	@Lob
	private List <String> valueList;

	@Basic
	@Column(name = "MINVALUE")
	private Double min;

	@Basic
	@Column(name = "MAXVALUE")
	private Double max;

	@Basic
	@Column(name = "REGULAREXP")
	private String regExp;

	public ArrayValue() {
		super();
		this.valueList = new Vector <String>();
		this.min = null;
		this.max = null;
		this.regExp = null;
	}

	public ArrayValue(final String[] array) {
		super();
		this.valueList = new Vector <String>();
		this.min = null;
		this.max = null;
		this.regExp = null;
		this.put(array);
	}

	public ArrayValue(final List <String> vlist) {
		super();
		// The given list is kept, not copied, so put(String), put(int, String) and put(List)
		// change the caller's list too.
		this.valueList = vlist;
		this.min = null;
		this.max = null;
		this.regExp = null;

	}

	public boolean exists(final String value) {
		return this.valueList.contains(value);
	}

	/*
	 * Returns the first value of the valueList. If valueList is empty, then
	 * an empty string is returned
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#get()
	 */
	@Override
	public String get() {
		return this.valueList.size() > 0 ? this.valueList.get(0) : "";
	}

	/*
	 * Returns the value from position index. Note that the behavior with this
	 * function varies slightly depending on the size of the valueList.
	 *
	 * If there is only one option in the valueList, then this returns that
	 * option
	 *
	 * If the index is greater than or equal to the size of the list, then the
	 * last entry is returned
	 *
	 * If the list is empty, an empty string is returned
	 *
	 * Otherwise, the entry in the position specified is returned.
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#get(int)
	 */
	@Override
	public String get(final int index) {
		if (this.valueList.size() == 0) {
			return "";
		}
		else {
			return index < this.valueList.size() ? this.valueList.get(index) : this.valueList.get(this.valueList.size() - 1);
		}

	}

	@Override
	public void put(final String value) {
		// Null is ignored here, although put(String[]) and put(List) can still store null entries.
		if (value != null) {
			this.valueList.add(value);
		}
	}

	@Override
	public void put(final int index, final String value) {
		// An index outside the list is ignored, so this never grows the list.
		if (index >= 0 && index < this.valueList.size()) {
			this.valueList.set(index, value);
		}
	}

	@Override
	public void put(final String[] values) {
		if (values != null) {
			// This swaps in a new Vector rather than editing in place, so a list passed to the
			// constructor stops being shared from here on.
			this.valueList = new Vector <String>(Arrays.asList(values));
		}
		else {
			this.valueList.clear();
		}

	}

	@Override
	public void put(final List <String> vlist) {
		if (vlist == null) {
			this.valueList.clear();
		}
		else {
			// Clears and refills in place, so the existing list object, and anyone sharing it,
			// sees the new entries.
			this.valueList.clear();
			for (String entry : vlist) {
				this.valueList.add(entry);
			}
		}
	}

	@Override
	public int size() {
		return this.valueList.size();
	}

	/*
	 * Call the print function for the ValuePrinter
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#print(uk.ac.talrefen.rapid.jsp.ValuePrinter)
	 */
	@Override
	public String print(final ValuePrinter vp) throws RapidException {
		return vp.print(this);
	}

	/*
	 * Create a copy of this object
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#copy()
	 */
	@Override
	public Value copy() {
		ArrayValue cp = new ArrayValue();
		// put(List) copies the entries into the fresh Vector of cp, so later changes to either
		// list do not reach the other.
		cp.put(this.valueList);
		cp.setMax(this.max);
		cp.setMin(this.min);
		cp.setRegExp(this.regExp);

		cp.setErrorMessage(this.getErrorMessage());
		return cp;
	}

	/*
	 * If a null entry is reached in the valueList (or the valueList is
	 * empty), then the validation is fine. Otherwise, we are comparing against
	 * max and min if applicable and the regexp if applicable
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#validate()
	 */
	@Override
	public boolean validate() {
		Double val;

		for (String str : this.valueList) {
			boolean and = true;

			// A null entry ends validation as valid, so entries after it are never checked. For
			// example, ["5", null, "abc"] with min 0 returns true.
			if (str == null) {
				return true;
			}

			if (this.getRegExp() != null) {
				try {
					// matches() must cover the whole entry, so "[0-9]" accepts "5" but rejects
					// "55". A pattern that does not compile makes every non-empty list invalid.
					and &= str.matches(this.regExp);
				}
				catch (PatternSyntaxException e) {
					return false;
				}
				if (!and) {
					return false;
				}
			}

			// With no bounds set, entries need not be numeric.
			if (this.getMin() == null && this.getMax() == null) {
				continue;
			}

			try {
				// parseDouble accepts surrounding whitespace and "NaN". NaN fails any comparison,
				// so it is rejected whenever a bound is set.
				val = Double.parseDouble(str);
			}
			catch (NumberFormatException e) {
				return false;
			}

			and &= this.getMax() == null ? true : this.getMax() >= val;
			and &= this.getMin() == null ? true : this.getMin() <= val;

			// Both bounds are inclusive, so min 1 and max 10 accept "1" and "10".
			if (!and) {
				return and;
			}
		}
		return true;
	}

	public void setMin(final Double min) {
		this.min = min;
	}

	public void setMax(final Double max) {
		this.max = max;
	}

	public void setMin(final double min) {
		this.min = min;
	}

	public void setMax(final double max) {
		this.max = max;
	}

	public void setRegExp(final String regExp) {
		this.regExp = regExp;
	}

	public Double getMin() {
		return this.min;
	}

	public Double getMax() {
		return this.max;
	}
	public String getRegExp() {
		return this.regExp;
	}

	/*
	 * Create a variable analysis of the entry at subjob and return the job
	 * command from the variable analysis TODO: This most likely does not do
	 * what we want it to do, and needs some though put into it.
	 *
	 * @see
	 * uk.ac.talrefen.rapid.value.Value#resolve(uk.ac.talrefen.rapid.jobdata.JobData,
	 * int)
	 */
	@Override
	public String resolve(final JobData jd, final int subjob) throws RapidException {
		VariableAnalysis va = new VariableAnalysis(jd);
		va.setInput(this.get(subjob));
		return va.getOutput(subjob);
	}

	/*
	 * If there is exactly one entry, the variables in it are analysed and the
	 * largest variable size (at least 1) is returned. Otherwise the size of
	 * the entries list is returned.
	 *
	 * Only to be used in size resolve to expand values if necessary.
	 *
	 * TODO: this most likely does not do what we want it to do, and needs some
	 * thought put into it.
	 *
	 * @see uk.ac.talrefen.rapid.value.Value#resolveSize(uk.ac.talrefen.rapid.jobdata.
	 * JobData)
	 */
	@Override
	public int resolveSize(final JobData table) throws RapidException {
		// This holds only when the list has exactly one entry. An empty list returns 0.
		if (this.valueList.size() <= 1 && this.valueList.size() != 0) {
			int max = 1;
			VariableAnalysis va = new VariableAnalysis(table);
			va.setInput(this.valueList.get(0));
			List <Value> vars = va.getVariables();
			for (Value var : vars) {
				if (var.size() > max)
				{
					max = var.size();
				}
			}
			return max;
		}
		else {
			return this.valueList.size();
		}
	}

	/*
	 * Prints a representation of the object
	 *
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "";
		result += "ArrayValue\n";
		result += "regexp: " + this.getRegExp() + "\n";
		result += "min " + this.getMin() + "\n";
		result += "max " + this.getMax() + "\n";
		result += "Contents: " + "\n";
		for (String s : this.valueList) {
			result += s + "\n";
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 53 * super.hashCode();
		hash = 53 * hash + (this.valueList != null ? this.valueList.hashCode() : 0);
		hash = 53 * hash + (this.min != null ? this.min.hashCode() : 0);
		hash = 53 * hash + (this.max != null ? this.max.hashCode() : 0);
		hash = 53 * hash + (this.regExp != null ? this.regExp.hashCode() : 0);
		return hash;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means an instance of a subclass never equals an ArrayValue.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final ArrayValue other = (ArrayValue) obj;
		if (!super.equals(other)) {
			return false;
		}
		// List equality is element by element and depends on order.
		if (this.valueList != other.valueList && (this.valueList == null || !this.valueList.equals(other.valueList))) {
			return false;
		}
		if (this.min != other.min && (this.min == null || !this.min.equals(other.min))) {
			return false;
		}
		if (this.max != other.max && (this.max == null || !this.max.equals(other.max))) {
			return false;
		}
		if (this.regExp != other.regExp && (this.regExp == null || !this.regExp.equals(other.regExp))) {
			return false;
		}
		return true;
	}

}
