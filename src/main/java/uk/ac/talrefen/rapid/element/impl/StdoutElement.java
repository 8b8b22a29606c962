package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * This class represents the stdout element.
 */
public class StdoutElement extends Element {

  @Override
  public Value get( Job job ) {
    return job.getStdout();
  }

  @Override
  public void put( Job job, Value value ) {
    // A read-only element drops writes silently, so the caller gets no signal that the job's
    // stdout was left unchanged.
    if( isReadOnly() ) { return; }
    job.setStdout( value );
  }
  
  /**
   * Get the substring contained in the xml elements.
   * @return the substring contained in the xml elements.
   */
  public static String getPattern() { return "posix/stdout"; }
  
  /**
   * Get the string representation of this element.
   * @return the string representation of this element.
   */  
  @Override
  public String toString() {
    String result = "";
    // The header line comes before the shared description from the base class.
    result += "Stdout:\n";
    result += super.toString();
    return result;
  }

}
