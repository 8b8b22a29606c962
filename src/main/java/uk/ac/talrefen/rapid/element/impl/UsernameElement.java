/*
 * Reads and writes the username on an Authentication that the job keeps under a key of file system
 * name, data stage name and stage type. Those three fields start as null and are set through the
 * setters before get or put runs. get returns an empty SingleValue where no username is found. put
 * creates and registers an authentication on first write, then stores the username on it.
 */
package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;
import uk.ac.talrefen.rapid.data.filesystem.security.impl.AuthenticationImpl;
import uk.ac.talrefen.rapid.data.filesystem.security.impl.UsernamePasswordAuth;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.StageType;
import uk.ac.talrefen.rapid.element.Element;

public class UsernameElement extends Element {

  private String fileSystemName;
  
  private StageType dataStageType;

  private String dataStageName;
  
  /**
   * Explicitly leaves the element writable, so put stores values unless setReadOnly(true) is
   * called later.
   */
  public UsernameElement() {
    fileSystemName = null;
    dataStageType  = null;
    dataStageName  = null;
    setReadOnly( false );
  }
  
  @Override
  public Value get( Job job ) throws RapidException {
    // Uses the same three-part key as put, so a username written under one key is only visible
    // when read back under that key.
    Authentication auth = job.getAuthentication( fileSystemName, dataStageName, dataStageType );
    // Returns an empty string rather than null, so callers always receive a Value.
    if( auth == null ) { return new SingleValue( "" ); }
    if( UsernamePasswordAuth.getUsername( auth ) == null ) { return new SingleValue( "" ); }
    return new SingleValue( UsernamePasswordAuth.getUsername( auth ) );        
  }

  @Override
  public void put( Job job, Value value ) throws RapidException {
    if( isReadOnly() ) { return; }
    // An empty value changes nothing: any existing username is kept and no authentication is
    // created.
    if( value.get().equals( "" ) ) { return; }
    Authentication auth = job.getAuthentication( fileSystemName, dataStageName, dataStageType );
    // The new AuthenticationImpl is added to the job before the username is set, so a later get
    // under the same key finds it.
    if( auth == null ) {
      auth = new AuthenticationImpl();
      job.addAuthentication( fileSystemName, dataStageName, dataStageType, auth );
    }
    UsernamePasswordAuth.setUsername( auth, value.get() );
    return;
  }
  
  public String getFileSystemName() {
    return fileSystemName;
  }

  public void setFileSystemName(String fileSystemName) {
    this.fileSystemName = fileSystemName;
  }
  
  /**
   * Get the string representation of this object.
   *
   * @return the string representation of this object.
   */
  public String toString() {
    String result = "";
    result += "Username\n";
    result += super.toString();
    result += " fileSystemName: " + getFileSystemName() + "\n";
    return result;
  }

  public String getDataStageType() {
    return dataStageType == null ? null : dataStageType.toString();
  }

  public void setDataStageType( String type ) {
    // Stored as a parsed StageType, while getDataStageType returns its toString, so a round trip
    // depends on StageType's parsing and printing.
    dataStageType = StageType.parseString(type);
  }

  public String getDataStageName() {
    return dataStageName;
  }

  public void setDataStageName( String dataStageName ) {
    this.dataStageName = dataStageName;
  }
  
}
