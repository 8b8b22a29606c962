package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.state;

/**
 * Pairs a plugin state with a human readable message; instances never change after construction.
 */
public class BESPluginState {
  
  public enum State {
    INITIALISING,
    SUBMITTED,
    SUSPENDED,
    RUNNING,
    FINISHED,
    ERROR
  }
  
  private final State state;
  private final String message;
  
  /**
   * This is the default state.
   */
  public BESPluginState() { this(State.INITIALISING); }
  
  /**
   * Creates a new instance.
   */
  public BESPluginState( State state, String message ) {
    this.state = state;
    this.message = message;
  }
  
  /**
   * Creates a new instance.
   */
  public BESPluginState( State state ) {
    this.state = state;
    // ERROR, and any state without its own case, gets the generic error message.
    switch( state ) {
      case INITIALISING: this.message = "The job is initialising"; break;
      case SUBMITTED:    this.message = "The job has been submitted"; break;
      case SUSPENDED:    this.message = "The job has been suspended"; break;
      case RUNNING:      this.message = "The job is running"; break;
      case FINISHED:     this.message = "The job has completed successfully"; break;
      default:           this.message = "An error has occurred!";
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
    // The class check is exact, so a subclass instance never compares equal.
    if( state.getClass() != BESPluginState.class ) { return false; }
    return ( this.state == ((BESPluginState) state).getState() );
  }
}
