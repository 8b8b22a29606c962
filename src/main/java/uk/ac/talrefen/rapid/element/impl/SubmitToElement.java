package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * This class corresponds to the submitto element.
 */
public class SubmitToElement extends Element {

  @Override
  public Value get( Job job ) {
    return job.getSubmissionServer();
  }

  @Override
  public void put( Job job, Value value ) {
    // Writes are ignored, not rejected, while the element is read-only; reads through get are
    // unaffected.
    if( ! isReadOnly() ) { job.setSubmissionServer( value ); }
  }
  
  /**
   * Get the substring contained in the xml elements.
   * @return the substring contained in the xml elements.
   */
  public static String getPattern() { return "submitto"; }
  
  /**
   * Get a string representation of this element.
   * @return a string representation of this element.
   */  
  @Override
  public String toString() {
    String result = "";
    // The label comes first, then the shared element description from the base class.
    result += "SubmitTo:\n";
    result += super.toString();
    return result;    
  }
}
