package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.state;

/**
 * Pairs a job stage with a human readable message; instances never change, and the default stage
 * is START.
 */
public class BESState {

  public enum State {
    START,   // The job is starting
    SOURCE,  // Files are copied into the execution host
    TARGET,  // Result files are copied out of the execution host
    EXECUTE, // The job is executing
    CLEANUP, // Files are being cleaned up
    FINISHED,// The job has finished.
    ERROR    // Something has gone wrong somewhere
  };
  
  
  private final State state;
  private final String message;
  
  /**
   * This is the default state.
   */
  public BESState() { this(State.START); }
  
  /**
   * Creates a new instance.
   */
  public BESState( State state, String message ) {
    this.state = state;
    this.message = message;
  }
  
  /**
   * Creates a new instance.
   */
  public BESState( State state ) {
    this.state = state;
    // The cases are not in enum order; ERROR falls through to the default message.
    switch( state ) {
      case START:    this.message = "The job is starting"; break;
      case SOURCE:   this.message = "Copying files into execution host"; break;
      case TARGET:   this.message = "Copying result files out of execution host"; break;
      case EXECUTE:  this.message = "Executing the job"; break;
      case FINISHED: this.message = "The job has completed successfully"; break;
      case CLEANUP:  this.message = "Cleaning up files"; break;
      default:       this.message = "An error has occurred!";
    }
  }

  
  /**
   * Get the state enumeration type. This represents the state in a uniform and unambiguous way.
   */
  public State getState() { return state; }
  
  /**
   * Get the message for this state. The message is designed to be a human readable string.
   */
  public String getMessage() { return message; }
  
  @Override
  public int hashCode() { return state.hashCode(); }
  
  @Override
  public boolean equals( Object state ) {
    // Only exact BESState instances match; subclasses compare unequal.
    if( state.getClass() != BESState.class ) { return false; }
    return ( this.state == ((BESState) state).getState() );
  }
}
