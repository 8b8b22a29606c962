/*
 * Digester rule that, when an element ends, copies the object on top of the stack into the pending
 * call parameters.
 */
package uk.ac.talrefen.rapid.xml;

import org.apache.commons.digester.Rule;

public class StackToParamRule extends Rule {

	protected int index = 0;

	public StackToParamRule(int index) {
		super();
		this.index = index;
	}

	public StackToParamRule() {
		super();
		this.index = -1;
	}

	public void end() {
		
		Object stackObject = digester.peek();
		Object[] parameters = (Object[]) digester.peekParams();
		// Index -1 means the last slot, e.g. slot 2 of three.
		if (this.index > -1)
			parameters[this.index] = stackObject;
		else 
			parameters[parameters.length - 1] = stackObject;
	}
}
