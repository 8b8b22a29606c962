package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * This class represents the workingdir element.
 */
public class WorkingDirElement extends Element {

  @Override
  public Value get( Job job ) {
    return job.getWorkingDir();
  }

  @Override
  public void put( Job job, Value value ) {
    // A read-only element ignores writes without error; get still returns the job's working
    // directory.
    if( isReadOnly() ) { return; }
    job.setWorkingDir( value );
  }

  /**
   * Get the substring contained in the xml elements.
   * @return the substring contained in the xml elements.
   */
  public static String getPattern() { return "posix/workingdir"; }
  
  /**
   * Get a string representation of this object.
   * @return a string representation of this object.
   */    
  @Override
  public String toString() {
    String result = "";
    // The header comes before the base element description, as in the other element classes.
    result += "Workingdir:\n";
    result += super.toString();    
    return result;    
  }

}
