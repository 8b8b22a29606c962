/*
 * Holds one job's table of named Value objects together with its job ID, state, creation date and
 * user name, and exposes them to OpenJPA for storage. Every public accessor goes through a static
 * pcGet or pcSet helper, so an attached StateManager is told of each read and change, while an
 * unmanaged object uses its fields directly. A caller builds the object from a JobIDValue and
 * usually a Job, whose variables initialise() copies in, then calls finalise() with a Job so
 * getNumberOfSubJobs() has a positive count. The pc methods address the six persistent fields by
 * index, and a static initialiser registers the class with PCRegistry.
 */
package uk.ac.talrefen.rapid.jobdata;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.ElementDependent;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;

/**
 * The managed fields are addressed by index 0 to 5 (date, jobID, jobState, serial, userName,
 * variables); numberOfSubJobs is transient, sits outside that list, is read directly and is only
 * ever set by finalise().
 */
@Entity
public class JobDataImpl
        implements JobData,PersistenceCapable {
    /**
     * This is the "internal" ID used by the JPA for this object
     */
    @Id
    @Basic
    @GeneratedValue
    private int serial = 0;

    /**
     * Job ID of this job
     */
    @OneToOne(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @ElementDependent
    private JobIDValue jobID = null;

    /**
     * These are the variables that the job has used
     *
     * The key is the name, the body is a Value object
     */
    @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @ElementDependent
    private Map<String,Value> variables = new HashMap<String,Value>();

    /**
     * Holds the date at which the object was created
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date date = new Date();


    /**
     * Number of sub-jobs
     */
    @Transient
    private int numberOfSubJobs = 0;

    /**
     * Current state of the job
     */
    @OneToOne(cascade=CascadeType.ALL)
    @ElementDependent
    private JobState jobState = null;

    /**
     * User name; a non-null value marks this job data for persistence
     */
    @Basic
    private String userName = null;

    /**
     * Constructor when called with a JobID
     */
    public JobDataImpl(JobIDValue newJobID) {
        // Assigned directly because no StateManager can be attached to an object that is still
        // under construction.
        jobID = newJobID;
    }

    /**
     * Used by both pcNewInstance methods and by the static registration; the field initialisers
     * still give it an empty variable map and the current time as its date.
     */
    public JobDataImpl() {
    }


    /**
     * Constructor with a JobID that also copies the variables of the Job
     */
    public JobDataImpl(JobIDValue newJobID,
                       Job job) {
        jobID = newJobID;
        // Runs after the job ID is set, copying the Job's variables into this object's map.
        initialise(job);
    }

    /**
     * Zero until an ID is generated for the object; pcIsDetached treats a non-zero serial as a
     * sign that the object has already been stored.
     */
    public int getSerial() {
        return pcGetserial(this);
    }

    public String getUserName() {
        return pcGetuserName(this);
    }

    public void setUserName(String userName) {
        pcSetuserName(this, userName);
    }

    /**
     * Persistence depends on userName alone: any non-null name makes this true, and
     * setUserName(null) turns it off again.
     */
    public boolean isDoPersist() {
        return pcGetuserName(this) != null;
    }

    public int getNumberOfSubJobs()
            throws RapidException {
        // Only a count above zero is accepted, so a fresh object, or one whose finalise() found no
        // value with a positive size, fails here; the field is unmanaged, so no StateManager is
        // told of this read.
        if (numberOfSubJobs > 0) {
            return numberOfSubJobs;
        } else {
            throw new RapidException("Error getting number of subjobs. Either call finalise() or ensure subjobs>0");
        }
    }


    /**
     * Method to retrieve a variable's value
     * @param name Name of variable
     * @return the Value
     * @throws RapidException if the variable is not currently defined
     */
    public Value getVariable(String name)
            throws RapidException {
        // An absent name and a name mapped to null both give null here, so both raise the
        // exception.
        Value result = (Value) pcGetvariables(this).get(name);
        if (result == null) {
            throw new RapidException("No Variable with name " + name);
        }
        return result;
    }


    /**
     * Method to set a variable value
     * @param name Name of variable
     * @param newValue Value of variable
     */
    public void setVariable(String name,
                            Value newValue) {
        // The map is changed in place, so an existing entry with the same name is replaced;
        // reading the map through the getter lets an attached StateManager see the access first.
        pcGetvariables(this).put(name, newValue);
    }


    /**
     * Define the job ID to be used
     * @param newJobID
     */
    public void setJobID(JobIDValue newJobID) {
        pcSetjobID(this, newJobID);
    }

    /**
     * Get the job's Job ID
     * @return the jobID
     */
    public JobIDValue getJobID() {
        return pcGetjobID(this);
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return pcGetdate(this);
    }


    /**
     * Require that the numberOfSubJobs is correct
     * @param job the Job to consider
     * @throws RapidException
     */
    public void finalise(Job job)
            throws RapidException {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(pcGetdate(this));

        /*
         * These are the variables that might determine the number of subjobs
         */
        Vector<Value> importantVariables = new Vector<Value>();
        // The six fixed Job values go in first; their order does not affect the result, because
        // only the largest size is kept.
        importantVariables.add(job.getExecutable());
        importantVariables.add(job.getStderr());
        importantVariables.add(job.getStdout());
        importantVariables.add(job.getStdin());
        importantVariables.add(job.getSubmissionServer());
        importantVariables.add(job.getWorkingDir());
        // Add environment variables
        Iterator<EnvironmentVariable> allEnvironmentVariables = job.getEnvironmentVariableCollection().iterator();

        while (allEnvironmentVariables.hasNext()) {
            EnvironmentVariable environmentVariable = allEnvironmentVariables.next();
            // Both the name and the value of each environment variable are sized.
            importantVariables.add(environmentVariable.getName());
            importantVariables.add(environmentVariable.getValue());
        }

        // Add parameters
        for (Value parameter : job.getParameterList()) {
            importantVariables.add(parameter);
        }

        // Resolve
        try {
            for (Value value : importantVariables) {
                // resolveSize is given this JobData, so its result can depend on the variables
                // already stored here by initialise() or setVariable().
                int subjobs = value.resolveSize(this);
                // Keeps a running maximum that starts from the current count and is never lowered:
                // sizes 1, 4 and 2 on a fresh object leave 4, and a second call can only raise it.
                if (subjobs > numberOfSubJobs) {
                    numberOfSubJobs = subjobs;
                }
            }
        } catch (RapidException ex) {
            // Only the cause's message is kept; numberOfSubJobs keeps the maximum reached before
            // the failing value.
            throw new RapidException("Error calculating number of subjobs: " +
                                     ex.getMessage());
        }
    }


    /**
     * Initialise the JobData, getting information
     * from the Job object, such as the list of variables
     * @param job
     */
    public void initialise(Job job) {
        try {
            // Each Job variable is stored under its own name as the result of its copy(), not as
            // the Job's Value object; a RapidException from the Job ends the loop, keeps the
            // variables already stored and throws nothing to the caller.
            for (String variableName : job.getVariables()) {
                setVariable(variableName,
                            job.getVariable(variableName).copy());
            }
        } catch (RapidException ex) {
        }
    }

    /**
     *
     * @return the state of the job
     */
    public JobState getState() {
        return pcGetjobState(this);
    }

    /**
     * Set the state of the job, initialising the job identifiers in the process.
     * @param value New state
     */
    public void setState(JobState value) {
        pcSetjobState(this, value);
        // The job ID must already be set: its string form is handed to the new state, and a null
        // jobID or a null value throws NullPointerException here after the state has already been
        // stored.
        value.setLocalJobID(pcGetjobID(this).getJobID());
    }

    /**
     * Describes the job data for debugging, using the toString() of each variable.
     *
     * @return JobData information suitable for printing to stdout
     */
    @Override
    public String toString() {
        String result = "\nJob DATA\n";
        result += "JOB ID: " + getJobID() + "\n";
        result += "Date  : " + getDate() + "\n";
        result += "Variables\n";
        // The map is read through the getter for every name, so an attached StateManager is told
        // of each access; names come out in HashMap order.
        for (String name : (Set<String>) pcGetvariables(this).keySet()) {
            result += "  Name: " + name + "\n";
            result += "  Value " + pcGetvariables(this).get(name) + "\n";
        }
        // A state must have been set, since toString() is called on it directly.
        result += "State: " + pcGetjobState(this).toString();
        return result;
    }

    public int pcGetEnhancementContractVersion() {
        return 2;
    }
    /**
     * Field names in the index order used by every pc method; pcFieldTypes and pcFieldFlags match
     * them entry by entry, and the static initialiser passes all three arrays to PCRegistry with a
     * prototype instance.
     */
    private static String[] pcFieldNames = {"date", "jobID", "jobState", "serial", "userName", "variables"};
    /**
     * The Class fields read here are declared further down without initialisers, so each is null
     * on first use, is loaded once through classForName and then stays cached; serial is the only
     * primitive entry.
     */
    private static Class[] pcFieldTypes = {
        JobDataImpl.dateClass != null ? JobDataImpl.dateClass
                : (JobDataImpl.dateClass = classForName("java.util.Date")),
        JobDataImpl.jobIDValueClass != null ? JobDataImpl.jobIDValueClass
                : (JobDataImpl.jobIDValueClass = classForName("uk.ac.talrefen.rapid.value.impl.JobIDValue")),
        JobDataImpl.jobStateClass != null ? JobDataImpl.jobStateClass
                : (JobDataImpl.jobStateClass = classForName("uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState")),
        int.class,
        JobDataImpl.stringClass != null ? JobDataImpl.stringClass
                : (JobDataImpl.stringClass = classForName("java.lang.String")),
        JobDataImpl.mapClass != null ? JobDataImpl.mapClass
                : (JobDataImpl.mapClass = classForName("java.util.Map"))};
    /**
     * One flag byte per field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = {26, 10, 10, 26, 26, 10};

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called from
     * static and field initialisers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Never assigned, so it stays null and the class is registered with no persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Null while the object is unmanaged; every pc accessor and status method branches on it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Only set and returned by pcSetDetachedState and pcGetDetachedState, and checked by
     * pcIsDetached.
     */
    private transient Object pcDetachedState;

    /**
     * Resets all six managed fields, so an instance made with clear set starts without the empty
     * map and current date that the field initialisers give.
     */
    protected void pcClearFields() {
        date = null;
        jobID = null;
        jobState = null;
        serial = 0;
        userName = null;
        variables = null;
    }

    /**
     * Creates a new instance bound to sm; the instance this is called on only serves as a factory.
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
                                            Object oid,
                                            boolean clear) {
        JobDataImpl result = new JobDataImpl();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // The oid must be an IntId; its number becomes serial.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm,
                                            boolean clear) {
        JobDataImpl result = new JobDataImpl();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Matches the six entries of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 6;
    }
    /**
     * Never assigned, so it stays 0 and the offset arithmetic in the pc methods leaves indices
     * unchanged.
     */
    private static int pcInheritedFieldCount;
    static Class dateClass;
    static Class jobIDValueClass;
    static Class jobStateClass;
    static Class stringClass;
    static Class mapClass;
    static Class jobDataImplClass;

    /**
     * Asks the StateManager, which must be attached, for the new value of one field and stores it;
     * serial uses the int variant, userName the string variant, and any index outside 0 to 5
     * raises IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
            case 0:
                date = (Date) pcStateManager.replaceObjectField(this, 0
                                                                + pcInheritedFieldCount);
                return;

            case 1:
                jobID = (JobIDValue) pcStateManager.replaceObjectField(this,
                        1
                        + pcInheritedFieldCount);
                return;

            case 2:
                jobState = (JobState) pcStateManager.replaceObjectField(this,
                        2
                        + pcInheritedFieldCount);
                return;

            case 3:
                serial = pcStateManager.replaceIntField(this,
                                                        3
                                                        + pcInheritedFieldCount);
                return;

            case 4:
                userName = pcStateManager.replaceStringField(this, 4
                        + pcInheritedFieldCount);
                return;

            case 5:
                variables = (Map) pcStateManager.replaceObjectField(this, 5
                        + pcInheritedFieldCount);
                return;
            default:
                throw new IllegalArgumentException();

        }
    }

    /**
     * Replaces each listed index in array order; a bad index stops the loop with the earlier
     * fields already replaced.
     */
    public void pcReplaceFields(int[] fields) {
        for (int x = 0;
                x < fields.length;) {
            pcReplaceField(fields[x]);
            x++;
        }
    }

    /**
     * The reverse of pcReplaceField: hands the current value of one field to the StateManager,
     * using the same index layout.
     */
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
            case 0:
                pcStateManager.providedObjectField(this,
                                                   0
                                                   + pcInheritedFieldCount,
                                                   date);
                return;

            case 1:
                pcStateManager.providedObjectField(this,
                                                   1
                                                   + pcInheritedFieldCount,
                                                   jobID);
                return;

            case 2:
                pcStateManager.providedObjectField(this,
                                                   2
                                                   + pcInheritedFieldCount,
                                                   jobState);
                return;

            case 3:
                pcStateManager.providedIntField(this,
                                                3
                                                + pcInheritedFieldCount,
                                                serial);
                return;

            case 4:
                pcStateManager.providedStringField(this,
                                                   4
                                                   + pcInheritedFieldCount,
                                                   userName);
                return;

            case 5:
                pcStateManager.providedObjectField(this,
                                                   5
                                                   + pcInheritedFieldCount,
                                                   variables);
                return;
            default:
                throw new IllegalArgumentException();

        }
    }

    public void pcProvideFields(int[] fields) {
        for (int x = 0;
                x < fields.length;) {
            pcProvideField(fields[x]);
            x++;
        }
    }

    /**
     * Copies references, not contents, so after index 5 is copied both objects share one variables
     * map.
     */
    protected void pcCopyField(JobDataImpl dup,
                               int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
            case 0:
                date = dup.date;
                return;

            case 1:
                jobID = dup.jobID;
                return;

            case 2:
                jobState = dup.jobState;
                return;

            case 3:
                serial = dup.serial;
                return;

            case 4:
                userName = dup.userName;
                return;

            case 5:
                variables = dup.variables;
                return;
            default:
                throw new IllegalArgumentException();

        }
    }

    public void pcCopyFields(Object o,
                             int[] fields) {
        JobDataImpl dup = (JobDataImpl) o;
        // Both instances must share the same StateManager and it must not be null; both checks run
        // before any field is copied.
        if (dup.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int x = 0;
                x < fields.length;) {
            pcCopyField(dup, fields[x]);
            x++;
        }
    }

    /**
     * Each status method answers null or false for an unmanaged object and otherwise defers to the
     * StateManager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        } else {
            RedefinitionHelper.dirtyCheck(pcStateManager);
            return pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    /**
     * Does nothing when no StateManager is attached.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
        } else {
            pcStateManager.dirty(fieldName);
        }
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    public synchronized void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        // An attached StateManager chooses its replacement through its own replaceStateManager;
        // only an unmanaged object takes sm directly, and the method is synchronized so two
        // replacements cannot interleave.
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Both variants throw InternalException on every call.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs,
                                          Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * Stores the IntId's number into index 3, serial, through the consumer; any other oid type
     * fails the cast.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc,
                                            Object oid) {
        IntId id = (IntId) oid;
        fc.storeIntField(3
                         + pcInheritedFieldCount,
                         id.getId());
    }

    /**
     * Writes serial directly, bypassing any StateManager: an IntId holding 42 sets serial to 42.
     */
    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        IntId id = (IntId) obj;
        this.serial = id.getId();
    }

    /**
     * Builds an IntId from this class and the String form of the ID; any other oid type fails the
     * cast.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new IntId((jobDataImplClass != null) ? jobDataImplClass
                : (jobDataImplClass = classForName(
                "uk.ac.talrefen.rapid.jobdata.JobDataImpl")),
                         (String) oid);
    }

    /**
     * Uses the current serial read directly, so an object that has no generated ID yet gives an ID
     * of 0.
     */
    public Object pcNewObjectIdInstance() {
        return new IntId((jobDataImplClass != null) ? jobDataImplClass
                : (jobDataImplClass = classForName(
                "uk.ac.talrefen.rapid.jobdata.JobDataImpl")),
                         serial);
    }

    /**
     * Each pcGet helper reports the read to an attached StateManager before returning the field,
     * letting it load the value first; without one the field is returned as it is.
     */
    private final static Date pcGetdate(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.date;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return instance.date;
        }
    }

    /**
     * Each pcSet helper leaves the assignment to an attached StateManager, passing it the old and
     * new values; only an unmanaged object has its field set directly.
     */
    private final static void pcSetdate(JobDataImpl instance,
                                        Date value) {
        if (instance.pcStateManager == null) {
            instance.date = value;
        } else {
            instance.pcStateManager.settingObjectField(instance,
                    pcInheritedFieldCount
                    + 0,
                    instance.date,
                    value,
                    0);
        }
    }

    private final static JobIDValue pcGetjobID(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.jobID;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return instance.jobID;
        }
    }

    private final static void pcSetjobID(JobDataImpl instance,
                                         JobIDValue value) {
        if (instance.pcStateManager == null) {
            instance.jobID = value;
        } else {
            instance.pcStateManager.settingObjectField(instance,
                    pcInheritedFieldCount
                    + 1,
                    instance.jobID,
                    value,
                    0);
        }
    }

    private final static JobState pcGetjobState(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.jobState;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
            return instance.jobState;
        }
    }

    private final static void pcSetjobState(JobDataImpl instance,
                                            JobState value) {
        if (instance.pcStateManager == null) {
            instance.jobState = value;
        } else {
            instance.pcStateManager.settingObjectField(instance,
                    pcInheritedFieldCount
                    + 2,
                    instance.jobState,
                    value,
                    0);
        }
    }

    private final static int pcGetserial(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.serial;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
            return instance.serial;
        }
    }

    private final static void pcSetserial(JobDataImpl instance,
                                          int value) {
        if (instance.pcStateManager == null) {
            instance.serial = value;
        } else {
            instance.pcStateManager.settingIntField(instance,
                                                    pcInheritedFieldCount
                                                    + 3,
                                                    instance.serial,
                                                    value,
                                                    0);
        }
    }

    private final static String pcGetuserName(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.userName;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
            return instance.userName;
        }
    }

    private final static void pcSetuserName(JobDataImpl instance,
                                            String value) {
        if (instance.pcStateManager == null) {
            instance.userName = value;
        } else {
            instance.pcStateManager.settingStringField(instance,
                    pcInheritedFieldCount
                    + 4,
                    instance.userName,
                    value,
                    0);
        }
    }

    private final static Map pcGetvariables(JobDataImpl instance) {
        if (instance.pcStateManager == null) {
            return instance.variables;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
            return instance.variables;
        }
    }

    private final static void pcSetvariables(JobDataImpl instance,
                                             Map value) {
        if (instance.pcStateManager == null) {
            instance.variables = value;
        } else {
            instance.pcStateManager.settingObjectField(instance,
                    pcInheritedFieldCount
                    + 5,
                    instance.variables,
                    value,
                    0);
        }
    }

    /**
     * Gives a three-way answer: Boolean.TRUE, Boolean.FALSE, or null when it cannot tell.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        // With no StateManager, any detached state other than the DESERIALIZED marker means
        // detached.
        if (pcGetDetachedState() != null
            && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else if (this.serial != 0) {
            return Boolean.TRUE;
        } else if (!pcisDetachedStateDefinitive()) {
            return null;
        } else {
            return Boolean.FALSE;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    static {
        // Register this class with OpenJPA
        PCRegistry.register((jobDataImplClass != null)
                            ? jobDataImplClass
                            : (jobDataImplClass = classForName(
                "uk.ac.talrefen.rapid.jobdata.JobDataImpl")),
                            pcFieldNames,
                            pcFieldTypes,
                            pcFieldFlags,
                            pcPCSuperclass,
                            "JobDataImpl",
                            new JobDataImpl());
    }
}
