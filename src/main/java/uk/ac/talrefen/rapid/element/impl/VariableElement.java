package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * This class represents a variable element, that is an element which refers to a simple job variable.
 * @see uk.ac.talrefen.rapid.data.job.Job#setVariable(String, Value)
 * @see uk.ac.talrefen.rapid.data.job.Job#getVariable(String)
 */
public class VariableElement extends Element {

  private String variableName;
  
  /**
   * Creates a new variable element instance.
   */
  public VariableElement() {
    // Until a name is set, get and put pass a null variable name to the job.
    variableName = null;
  }
  
  /**
   * Set the name of the variable that this element refers to.
   *
   * @param name The variable name.
   */
  public void setVariableName( String name ) { variableName = name; }
  
  /**
   * Get the name of the variable to which this element refers.
   *
   * @return The variable name.
   */
  public String getVariableName() { return variableName; }
  
  @Override
  public Value get( Job job ) throws RapidException {
    return job.getVariable( variableName );
  }

  @Override
  public void put( Job job, Value value ) {
    if( isReadOnly() ) { return; }
    // The value is stored under variableName, so elements that share a name read and write the
    // same job variable.
    job.setVariable( variableName, value );
  }
  
  
  /**
   * Get the substring contained in the xml elements.
   * @return a substring contained in the xml elements.
   */
  public static String getPattern() { return "variable"; }
  
  /**
   * Get a string representation of this object.
   *
   * @return a string representation of this object.
   */
  @Override
  public String toString() {
    String result = "";
    result += "Variable\n";
    // No newline follows the name, so the base description continues on the same line.
    result += "Name: " + variableName;
    result += super.toString();
    return result;
  }
}
