package uk.ac.talrefen.rapid.value.impl;

import java.util.List;
import java.util.UUID;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Value containing the ID assigned to a device after it is submitted for
 * calculation.
 */
@Entity
@DiscriminatorValue(value = "JOBIDVALUE")
@Table(name = "JOBIDVALUE")
public class JobIDValue extends BaseValue implements PersistenceCapable {

  /** Universally unique identified */
  private UUID uuid;
  /**
   * Divider between the JobID and a Subjob index appended to the JobID to
   * create the SubJobID.
   */
  private static final char divider = '-';

  //**************************************************************************************************************************
  // Constructors
  //**************************************************************************************************************************
  /**
   * Default constructor for persist.
   */
  public JobIDValue() {
    super();
    // Every instance gets a fresh random UUID here, so a job ID exists before the object is
    // persisted. pcNewInstance with clear set to true nulls it again.
    uuid = UUID.randomUUID();
  }

  /**
   * Constructor for this JobIDValue.
   *
   * @param numberOfSubJobs Number of subjobs associated with this job
   * identifier.
   */
  public JobIDValue(int numberOfSubJobs) {
    super();
    uuid = UUID.randomUUID();
  }

  //**************************************************************************************************************************
  // Get/Set methods
  //**************************************************************************************************************************
  /**
   * Return the jobID for this value.
   *
   * @return JobID
   */
  public String getJobID() {
    // Reads through pcGetuuid so that an attached state manager is told about the access first.
    // After pcClearFields the uuid is null and this throws NullPointerException.
    return pcGetuuid(this).toString();
  }

  /**
   * Set the JobID for this value.
   *
   * @param jobID JobID
   */
  public void setJobID(String jobID) {
    // UUID.fromString throws IllegalArgumentException for a malformed string. The write goes
    // through pcSetuuid so that an attached state manager sees the change.
    pcSetuuid(this, UUID.fromString(jobID));
  }

  /**
   * Return the SubJobID for this value. The SubJobID is the ID fof the inbdex
   * subjob of this JobID value.
   *
   * @param index SubJob index
   * @return SubJobID
   */
  public String getSubJobID(int index) {
    // Example: index 3 gives the 36-character UUID string followed by "-3". Index -1 gives the
    // UUID followed by "--1".
    return pcGetuuid(this).toString() + divider + index;
  }

  // ******************************************************************************************************************
  // Static methods
  // ******************************************************************************************************************
  /**
   * Extract the jobID from a SubJobID.
   *
   * @param subJobID SubJobID
   * @return JobID
   * @throws RapidException if the submitted id is in the incorrect format.
   */
  public static String getJobID(String subJobID) throws RapidException {
    try {
      // 36 is the length of UUID.toString(): 32 hex digits and four hyphens. Any string of 36 or
      // more characters is cut without checking its content. A shorter string gives
      // RapidException, and a null one gives NullPointerException.
      return subJobID.substring(0, 36);
    } catch (IndexOutOfBoundsException ex) {
      throw new RapidException("Invalid jobID! '" + subJobID + "'");
    }
  }

  /**
   * Return the index the subJobID is describing, if no index is present it is
   * assumed to return 0.
   *
   * @param jobID
   * @return SubJob index
   * @throws RapidException
   */
  public static int getSubJobIndex(Value jobID) throws RapidException {
    return getSubJobIndex(jobID.get());
  }

  /**
   * Return the index the subJobID is describing, if no index is present it is
   * assumed to return 0.
   *
   * @param subJobID
   * @return SubJob index
   * @throws RapidException
   */
  public static int getSubJobIndex(String subJobID)
      throws RapidException {
    try {
      // A bare 36-character ID means sub-job 0. Otherwise the index is read from position 37,
      // skipping the divider at 36, which is not checked. Example: UUID + "-12" gives 12. A length
      // of exactly 37 leaves an empty string, which fails parsing and becomes RapidException.
      if (subJobID.length() == 36) {
        return 0;
      } else {
        return Integer.parseInt(subJobID.substring(37, subJobID.length()));
      }
    } catch (NumberFormatException ex) {
      throw new RapidException("Invalid subjobID!");
    } catch (IndexOutOfBoundsException ex) {
      throw new RapidException("Invalid jobID! '" + subJobID + "'");
    }
  }

  //**************************************************************************************************************************
  // Interface methods
  //**************************************************************************************************************************
  /**
   * Return JobID from the first index.
   *
   * @return jobID string of first value
   */
  @Override
  public String get() {
    // This returns the sub-job 0 form, UUID + "-0", not the bare UUID. getSubJobIndex yields 0 for
    // either form.
    return get(0);
  }

  /**
   * Return the JobID at the submitted index.
   *
   * @param index JobID index
   * @return The JobID at index
   */
  @Override
  public String get(int index) {
    return getSubJobID(index);
  }

  /**
   * Save the value.
   *
   * @param value value to be saved
   */
  @Override
  public void put(String value) {
    setJobID(value);
  }

  /**
   * For a JobID value the put(String[] values) method is not used.
   *
   * @param values value to be saved
   */
  @Override
  public void put(String[] values) {
  }

  /**
   * For a JobID value the put(List<String> values) method is not used.
   *
   * @param values value to be saved
   */
  @Override
  public void put(List<String> values) {
  }

  /**
   * Print the jobID value to the submitted stream.
   *
   * @param output Stream to output to
   * @return String representation of the print command, passed to the jsp pages
   *         to print the table
   * @throws RapidException Error reading values
   */
  @Override
  public String print(ValuePrinter output) throws RapidException {
    // Prints the bare UUID, without the sub-job suffix that get() adds.
    return output.print(new SingleValue(getJobID()));
  }

  /**
   * Size of this jobID object.
   *
   * @return 0
   */
  @Override
  public int size() {
    return 0;
  }

  /**
   * Create a copy of this value.
   *
   * @return Copy of this object
   */
  @Override
  public Value copy() {
    // The no-argument constructor assigns a random UUID, which setJobID then replaces. The copy
    // therefore carries the same identifier.
    JobIDValue result = new JobIDValue();
    result.setJobID(getJobID());
    return result;
  }

  /**
   * Generated hashcode.
   *
   * @return hashcode
   */
  @Override
  public int hashCode() {
    int hash = 7;
    // The result depends only on super.hashCode() and the uuid, the same state that equals
    // compares.
    hash = 53 * super.hashCode();
    hash = 67 * hash + (pcGetuuid(this) != null ? pcGetuuid(this).hashCode() : 0);
    return hash;
  }

  /**
   * Generated equals method.
   *
   * @return True if the object is equal to this one.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final JobIDValue other = (JobIDValue) obj;
    if (!super.equals(other)) {
      return false;
    }
    // Two null uuids count as equal. Otherwise UUID.equals decides.
    if (pcGetuuid(this) != pcGetuuid(other) && (pcGetuuid(this) == null || !pcGetuuid(this).equals(
        pcGetuuid(other)))) {
      return false;
    }
    return true;
  }

  /**
   * All job IDs are assumed final so just resolve this by returning self
   *
   * @param data
   * @param subJob subJob index
   * @return this single value
   */
  @Override
  public String resolve(JobData data, int subJob) throws RapidException {
    // Gives the same string as get(subJob); data is not consulted.
    return getSubJobID(subJob);
  }

  /**
   * Number of subJob values associated with this jobID value.
   *
   * @param data Access data
   * @return 1, single subJob value.
   */
  @Override
  public int resolveSize(JobData data) throws RapidException {
    return 1;
  }

  //**************************************************************************************************************************
  // Other methods
  //**************************************************************************************************************************
  /**
   * Return this JobIDValue as a string.
   *
   * @return JobID
   */
  @Override
  public String toString() {
    return getJobID();
  }

  /**
   * Generated PersistenceCapable interface.
   *
   * @return PCVersion
   */
  @Override
  public int pcGetEnhancementContractVersion() {
    return 2;
  }

  /**
   * The class literal is cached in a static field and loaded by name through classForName on first
   * use.
   */
  private static Class pcPCSuperclass = JobIDValue.baseValueClass != null
      ? JobIDValue.baseValueClass
      : (JobIDValue.baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue"));

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // ClassNotFoundException is a checked exception and cannot leave a static initializer, so it
      // is rethrown as an Error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected void pcClearFields() {
    super.pcClearFields();
    uuid = null;
  }

  public PersistenceCapable pcNewInstance(StateManager pcStateManager,
      Object oid, boolean clear) {
    // The constructor assigns a random uuid. With clear set, pcClearFields resets it, and the oid
    // variant then fills the key fields from the object id.
    JobIDValue result = new JobIDValue();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = pcStateManager;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager pcStateManager,
      boolean clear) {
    JobIDValue result = new JobIDValue();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = pcStateManager;
    return result;
  }

  /**
   * State-manager field indexes count across the whole hierarchy. Subtracting the inherited count
   * maps uuid to local index 0 and sends smaller indexes to BaseValue.
   */
  private static int pcInheritedFieldCount = BaseValue.pcGetManagedFieldCount();

  protected static int pcGetManagedFieldCount() {
    return 1 + BaseValue.pcGetManagedFieldCount();
  }

  public void pcReplaceField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      super.pcReplaceField(index);
      return;
    }
    switch (i) {
      case 0:
        this.uuid = (UUID) pcStateManager.replaceObjectField(this, index);
        return;
    }
    // Any local index other than 0 is not a field of this class.
    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcReplaceField(fields[i]);
    }
  }

  public void pcProvideField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      super.pcProvideField(index);
      return;
    }
    switch (i) {
      case 0:
        pcStateManager.providedObjectField(this, index, this.uuid);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }
  }

  protected void pcCopyField(JobIDValue from, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      super.pcCopyField(from, index);
      return;
    }
    switch (i) {
      case 0:
        this.uuid = from.uuid;
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object from, int[] fields) {
    JobIDValue source = (JobIDValue) from;
    // Copying is only allowed between instances managed by the same non-null state manager.
    if (source.pcStateManager != pcStateManager) {
      throw new IllegalArgumentException();
    }
    if (pcStateManager == null) {
      throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
      pcCopyField(source, fields[i]);
    }
  }

  private static final UUID pcGetuuid(JobIDValue self) {
    // With no state manager the object is unmanaged and the field is read directly.
    if (self.pcStateManager == null) {
      return self.uuid;
    }
    self.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return self.uuid;
  }

  private static final void pcSetuuid(JobIDValue self, UUID value) {
    if (self.pcStateManager == null) {
      self.uuid = value;
      return;
    }
    self.pcStateManager.settingObjectField(self, pcInheritedFieldCount + 0, self.uuid, value, 0);
  }

  private static String[] pcFieldNames = {
    "uuid"
  };

  private static Class[] pcFieldTypes = {
    JobIDValue.uuidClass != null ? JobIDValue.uuidClass : (JobIDValue.uuidClass = classForName("java.util.UUID"))
  };

  private static byte[] pcFieldFlags = {
    26
  };

  private static Class uuidClass;

  static {
    // Static initializers run in textual order, so pcFieldNames, pcFieldTypes, pcFieldFlags and
    // pcPCSuperclass must be declared above this block or they would still be null here. The
    // sample instance passed in is built by the no-argument constructor.
    PCRegistry.register(JobIDValue.jobIDValueClass != null ? JobIDValue.jobIDValueClass : (JobIDValue.jobIDValueClass = classForName("uk.ac.talrefen.rapid.value.impl.JobIDValue")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JobIDValue", new JobIDValue());
  }

  static Class baseValueClass;

  static Class jobIDValueClass;
}
