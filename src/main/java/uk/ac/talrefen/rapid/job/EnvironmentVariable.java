package uk.ac.talrefen.rapid.job;

import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.EmptyValue;

/**
 * An environment variable of the job template: a name and a value, both empty until set.
 */
public class EnvironmentVariable
{
	private Value name = new EmptyValue();
	private Value value = new EmptyValue();

	public Value getName()
	{
		return name;
	}

	public void setName( Value name )
	{
		this.name = name;
	}

	public Value getValue()
	{
		return value;
	}

	public void setValue( Value value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return "NAME: " + name + "VALUE: " + value;
	}
}
