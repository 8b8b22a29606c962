/*
 * Holds the persisted progress of a BES job: one overall workflow state with its message, plus a
 * state code and message for each sub-job, the remote job IDs, and a flag that picks which
 * messages getMessage reports. Each public accessor reads or writes through a private pcGet/pcSet
 * helper. When an OpenJPA state manager is attached, the helper reports the read or hands the
 * write to that manager; otherwise it touches the field directly. The pcReplace, pcProvide and
 * pcCopy methods move fields between the object and the state manager by absolute index, offset by
 * the count of fields JobState manages. The static block registers this field metadata with
 * PCRegistry.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;

/**
 * Six instance fields are managed here: message, pluginActive, pluginMessageList, pluginStateList,
 * remoteJobID and state. They take the indexes after JobState's inherited fields, in the order of
 * pcFieldNames.
 */
@Entity
@Table(name="BESSTATE")
public class BESState extends JobState implements PersistenceCapable {

    /**
     * The jobs just created, with nothing done yet
     */
    @Transient
    public static final int START          = 0;

    /**
     * The jobs are ready to be copied into the execution host
     */
    @Transient
    public static final int SOURCE         = 1;

    /**
     * The jobs have finished copying files in and are ready to execute
     */
    @Transient
    public static final int EXECUTE        = 2;

    /**
     * The jobs have finished executing and are ready to be monitored
     */
    @Transient
    public static final int MONITOR        = 3;

    /**
     * The jobs are ready to be target to copy files back from the execution host
     */
    @Transient
    public static final int TARGET           = 4;

    /**
     * The jobs have finished copying files back and are ready to be cleaned
     */
    @Transient
    public static final int CLEAN          = 5;

    /**
     * The jobs have finished execution successfully
     */
    @Transient
    public static final int FINISHED       = 6;

    /**
     * An error has occurred during the jobmanager
     */
    @Transient
    public static final int ERROR          = 7;

    /**
     * Per-sub-job states from 0 to 5, kept in pluginStateList and used as indexes into
     * standardPluginMessageList. They overlap in value with the big-job states above, so a
     * number's meaning depends on which list or field holds it.
     */
    @Transient
    public static final int PLUGIN_INITIALISING = 0;
    @Transient
    public static final int PLUGIN_SUBMITTED = 1;
    @Transient
    public static final int PLUGIN_SUSPENDED  = 2;
    @Transient
    public static final int PLUGIN_RUNNING = 3;
    @Transient
    public static final int PLUGIN_FINISHED = 4;
    /**
     * pluginDone treats this value and PLUGIN_FINISHED as terminal, and pluginError looks for this
     * value alone.
     */
    @Transient
    public static final int PLUGIN_ERROR = 5;

    /**
     * Description of the standard big job states
     */
    @Transient
    private static final String standardMessageList[] = {
        "The job is starting",
        "Copying files into execution host",
        "Submitting the job",
        "Submitting the job",
        "Copying result files out of execution host",
        "Cleaning up files",
        "The job has completed successfully",
        "An error has occurred!",
        "Job Submission Failed1"
    };

    /**
     * Description of the standard sub job states
     */
    @Transient
    private static final String standardPluginMessageList[] = {
        "The job is initialising",
        "The job has been submitted",
        "The job has been suspended",
        "The job is running",
        "The job has finished executing on the execution host.",
        "An error has occurred!"
    };

    /**
     * Record of the remote id of the big job from the server side
     */
    @Basic
    @Lob
    private String remoteJobID[] = null;

    /**
     * Is the plugin running (true)? Or is the old job manager running (false)?
     */
    @Basic
    private boolean pluginActive = false;

    /**
     * State of the component jobs, initialising, submitted etc
     */
    @Basic
    @Lob
    private List<Integer> pluginStateList = new Vector<Integer>();

    /**
     * State of the component jobs message as a String rather than encoded integer
     */
    @Basic
    @Lob
    private List<String> pluginMessageList = new Vector<String>();

    /**
     * The current state of the big job worfklow, start, sourcing, cleaning etc
     */
    @Basic
    private int state = START;


    /**
     * A string that may describe the state of the big job
     */
    @Basic
    private String message = standardPluginMessageList[PLUGIN_INITIALISING];


    /**
     * Goes through the pc helper so that an attached state manager is told about the read before
     * the field is returned.
     */
    public boolean isPluginActive() {
        return pcGetpluginActive(this);
    }

    public void setPluginActive(boolean pluginActive) {
        pcSetpluginActive(this, pluginActive);
    }

    /**
     * Returns the stored array reference itself. Writing into its elements changes the entity
     * without any setting call reaching the state manager.
     */
    public String[] getRemoteJobID() {
        return pcGetremoteJobID(this);
    }

    public void setRemoteJobID(String remoteJobID[]) {
        pcSetremoteJobID(this, remoteJobID);
    }

    public int getState() {
        return pcGetstate(this);
    }

    /**
     * Picks the default text from standardMessageList by the state value. For example,
     * setState(MONITOR) stores state 3 with "Submitting the job". A value outside 0..8 throws
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    public void setState(int state) {
        setState(state, standardMessageList[state]);
    }

    /**
     * The state and the message are set as two separate field writes, each reported to the state
     * manager on its own. Nothing checks that the message matches the state.
     */
    public void setState(int state, String message) {
        pcSetstate(this, state);
        pcSetmessage(this, message);
    }

    /**
     * True only when at least one sub-job is recorded and every entry is PLUGIN_FINISHED or
     * PLUGIN_ERROR. For example, [4, 5] gives true and [4, 3] gives false. An empty list gives
     * false, so a job with no sub-jobs recorded yet never counts as done.
     */
    public boolean pluginDone() {
        if (pcGetpluginStateList(this).size() == 0) return false;

        boolean done = true;
        for (int pluginState : (List<Integer>) pcGetpluginStateList(this))
            done &= pluginState == PLUGIN_ERROR || pluginState == PLUGIN_FINISHED;
        return done;
    }

    /**
     * True when any entry is PLUGIN_ERROR, whatever the others are. For example, [3, 5] gives true
     * and [4, 4] gives false. An empty list gives false.
     */
    public boolean pluginError() {
        if (pcGetpluginStateList(this).size() == 0) return false;

        boolean error = false;
        for (int pluginState : (List<Integer>) pcGetpluginStateList(this))
            error |= pluginState == PLUGIN_ERROR;

        return error;
    }
    /**
     * An index that is negative or at least the list size returns the constant ERROR (7) rather
     * than throwing. Valid indexes return the stored code.
     */
    public int getPluginState(int subJob) {
        return subJob >= 0 && subJob < pcGetpluginStateList(this).size() ? (Integer) pcGetpluginStateList(this).get(subJob) : ERROR;
    }

    public void setPluginState(int subJob, int state) {
        // Uses the standard text for the code. The state must be 0..5, or the array lookup throws
        // before either list is touched.
        setPluginState(subJob, state, standardPluginMessageList[state]);
    }

    /**
     * Grows both lists as needed, so sub-jobs can be set in any order and need not be set
     * contiguously.
     */
    public void setPluginState(int subJob, int state, String message) {

        // Padding uses 0 (PLUGIN_INITIALISING) and "". For example, starting from empty lists,
        // setPluginState(2, 3, m) leaves the states as [0, 0, 3] and the messages as ["", "", m].
        while (subJob >= pcGetpluginStateList(this).size())
            pcGetpluginStateList(this).add(0);

        // The message list is padded on its own, so it reaches the same length even when it was
        // shorter or longer than the state list.
        while (subJob >= pcGetpluginMessageList(this).size())
            pcGetpluginMessageList(this).add("");

        // The list is changed in place through the getter rather than replaced through
        // pcSetpluginStateList. The reference stays the same and no setting call is made for it.
        pcGetpluginStateList(this).set(subJob, state);
        pcGetpluginMessageList(this).set(subJob, message);
    }

    /**
     * Counted from the state list only. It matches the message list's length only when both lists
     * are written through setPluginState.
     */
    public int getNumberOfSubJobs() {
        return pcGetpluginStateList(this).size();
    }


    /**
     * When the plugin is active, returns every sub-job message as an ArrayValue. Otherwise returns
     * the single big-job message as a SingleValue.
     */
    public Value getMessage() {
        if (this.isPluginActive())
            return new ArrayValue(pcGetpluginMessageList(this));
        return new SingleValue(pcGetmessage(this));
    }

    /**
     * Builds a multi-line dump: remote IDs, the plugin flag, state, message, then each sub-job
     * state and message separated by " : ". If remoteJobID is null, only its label is printed.
     * JobState's own text is appended last.
     */
    @Override
    public String toString() {

        String result = "";
        result += "BES state\n";
        result += "Remote IDS ";
        if (pcGetremoteJobID(this) != null)
            for (String remoteID : pcGetremoteJobID(this))
                result += " : " + remoteID;
        result += "\n";
        result += "Plugin " + (pcGetpluginActive(this) ? "IS" : "is NOT") + " active\n";
        result += "State " + pcGetstate(this) + "\n";
        result += "Message " + pcGetmessage(this) + "\n";
        result += "Plugin States ";
        for (int pluginState : (List<Integer>) pcGetpluginStateList(this))
            result += " : " + pluginState;
        result += "\nPlugin Messages";
        for (String pluginMessage : (List<String>) pcGetpluginMessageList(this))
            result += " : " + pluginMessage;
        result += "\n";

        result += super.toString();

        return result;
    }

    /**
     * Needs the exact same runtime class, so a subclass instance never equals a BESState. The
     * inherited JobState part is compared first, then each of the six fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BESState other = (BESState) obj;
        if (!super.equals(other)) {
            return false;
        }
        // Each field check passes when both references are identical, including both null.
        // Otherwise it fails if this side is null, and then compares contents; here Arrays.equals
        // compares the arrays element by element.
        if (pcGetremoteJobID(this) != pcGetremoteJobID(other) && (pcGetremoteJobID(this) == null || !Arrays.equals(pcGetremoteJobID(this), pcGetremoteJobID(other)))) {
            return false;
        }
        if (pcGetpluginActive(this) != pcGetpluginActive(other)) {
            return false;
        }
        // List equality is element-wise and ordered, so the same codes in a different sub-job
        // order are not equal.
        if (pcGetpluginStateList(this) != pcGetpluginStateList(other) && (pcGetpluginStateList(this) == null || !pcGetpluginStateList(this).equals(pcGetpluginStateList(other)))) {
            return false;
        }
        if (pcGetpluginMessageList(this) != pcGetpluginMessageList(other) && (pcGetpluginMessageList(this) == null || !pcGetpluginMessageList(this).equals(pcGetpluginMessageList(other)))) {
            return false;
        }
        if (pcGetstate(this) != pcGetstate(other)) {
            return false;
        }
        if (pcGetmessage(this) != pcGetmessage(other) && (pcGetmessage(this) == null || !pcGetmessage(this).equals(pcGetmessage(other)))) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same fields as equals, with the same null handling, so equal objects hash equally.
     * Each step multiplies the running hash by 53 before adding the next field's hash.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 53 * hash + (pcGetremoteJobID(this) != null ? Arrays.hashCode(pcGetremoteJobID(this)) : 0);
        hash = 53 * hash + (pcGetpluginActive(this) ? 1 : 0);
        hash = 53 * hash + (pcGetpluginStateList(this) != null ? pcGetpluginStateList(this).hashCode() : 0);
        hash = 53 * hash + (pcGetpluginMessageList(this) != null ? pcGetpluginMessageList(this).hashCode() : 0);
        hash = 53 * hash + pcGetstate(this);
        hash = 53 * hash + (pcGetmessage(this) != null ? pcGetmessage(this).hashCode() : 0);
        return hash;
    }

    // OpenJPA enhancement: persistent field access is routed through the state manager

    @Override
    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can be used inside the static field initialisers below.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets every managed field to its Java default, JobState's fields first. This leaves both
     * lists and the remote IDs null until the state manager supplies them.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        this.message = null;
        this.pluginActive = false;
        this.pluginMessageList = null;
        this.pluginStateList = null;
        this.remoteJobID = null;
        this.state = 0;
    }

    /**
     * Creates a fresh instance bound to the given state manager. It optionally clears the defaults
     * set by the field initialisers, then fills its key fields from the object id.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        BESState instance = new BESState();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(objectId);
        return instance;
    }

    /**
     * Same as the other pcNewInstance, but without an object id, so no key fields are copied.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        BESState instance = new BESState();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Adds this class's six fields to JobState's count, so any further subclass would start its
     * indexes after these.
     */
    protected static int pcGetManagedFieldCount() {
        return 6 + JobState.pcGetManagedFieldCount();
    }

    /**
     * The absolute index minus the inherited count gives 0..5 for this class's fields. For
     * example, with 4 inherited fields, index 6 maps to case 2, pluginMessageList. A negative
     * result belongs to JobState and is passed up.
     */
    public void pcReplaceField(int fieldIndex) {
        int relativeIndex = fieldIndex - BESState.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        // The case numbers follow the order of pcFieldNames, as do the offsets used in the pc
        // helpers; all three must stay in step.
        switch (relativeIndex) {
            case 0:
                this.message = this.pcStateManager.replaceStringField(this, fieldIndex);
                break;
            case 1:
                this.pluginActive = this.pcStateManager.replaceBooleanField(this, fieldIndex);
                break;
            case 2:
                this.pluginMessageList = (List) this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            case 3:
                this.pluginStateList = (List) this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            case 4:
                this.remoteJobID = (String[]) this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            case 5:
                this.state = this.pcStateManager.replaceIntField(this, fieldIndex);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces each listed field in array order. An index that belongs to neither class throws
     * partway through, leaving the earlier fields already replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: it gives the current value of one field to the state manager,
     * using the same index mapping.
     */
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - BESState.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedStringField(this, fieldIndex, this.message);
                break;
            case 1:
                this.pcStateManager.providedBooleanField(this, fieldIndex, this.pluginActive);
                break;
            case 2:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.pluginMessageList);
                break;
            case 3:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.pluginStateList);
                break;
            case 4:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.remoteJobID);
                break;
            case 5:
                this.pcStateManager.providedIntField(this, fieldIndex, this.state);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies the field by reference, so after copying a list both instances share the same List
     * object.
     */
    protected void pcCopyField(BESState source, int fieldIndex) {
        int relativeIndex = fieldIndex - BESState.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(source, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.message = source.message;
                break;
            case 1:
                this.pluginActive = source.pluginActive;
                break;
            case 2:
                this.pluginMessageList = source.pluginMessageList;
                break;
            case 3:
                this.pluginStateList = source.pluginStateList;
                break;
            case 4:
                this.remoteJobID = source.remoteJobID;
                break;
            case 5:
                this.state = source.state;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one state manager, which must not be null. Otherwise
     * IllegalArgumentException or IllegalStateException is thrown before anything is copied.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        BESState other = (BESState) source;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcCopyField(other, fieldIndices[i]);
        }
    }

    /**
     * With no state manager, the field is read directly. Otherwise the manager is told about the
     * access at absolute index pcInheritedFieldCount + 0 first, and then the field is read.
     */
    private static final String pcGetmessage(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.message;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 0);
        return instance.message;
    }

    /**
     * With a state manager attached, the field is not assigned here. The old and new values go to
     * settingStringField, and the state manager applies the write.
     */
    private static final void pcSetmessage(BESState instance, String value) {
        if (instance.pcStateManager == null) {
            instance.message = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, BESState.pcInheritedFieldCount + 0, instance.message, value, 0);
    }

    private static final boolean pcGetpluginActive(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.pluginActive;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 1);
        return instance.pluginActive;
    }

    private static final void pcSetpluginActive(BESState instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.pluginActive = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, BESState.pcInheritedFieldCount + 1, instance.pluginActive, value, 0);
    }

    private static final List pcGetpluginMessageList(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.pluginMessageList;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 2);
        return instance.pluginMessageList;
    }

    private static final void pcSetpluginMessageList(BESState instance, List value) {
        if (instance.pcStateManager == null) {
            instance.pluginMessageList = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, BESState.pcInheritedFieldCount + 2, instance.pluginMessageList, value, 0);
    }

    private static final List pcGetpluginStateList(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.pluginStateList;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 3);
        return instance.pluginStateList;
    }

    private static final void pcSetpluginStateList(BESState instance, List value) {
        if (instance.pcStateManager == null) {
            instance.pluginStateList = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, BESState.pcInheritedFieldCount + 3, instance.pluginStateList, value, 0);
    }

    private static final String[] pcGetremoteJobID(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.remoteJobID;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 4);
        return instance.remoteJobID;
    }

    private static final void pcSetremoteJobID(BESState instance, String[] value) {
        if (instance.pcStateManager == null) {
            instance.remoteJobID = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, BESState.pcInheritedFieldCount + 4, instance.remoteJobID, value, 0);
    }

    private static final int pcGetstate(BESState instance) {
        if (instance.pcStateManager == null) {
            return instance.state;
        }
        instance.pcStateManager.accessingField(BESState.pcInheritedFieldCount + 5);
        return instance.state;
    }

    private static final void pcSetstate(BESState instance, int value) {
        if (instance.pcStateManager == null) {
            instance.state = value;
            return;
        }
        instance.pcStateManager.settingIntField(instance, BESState.pcInheritedFieldCount + 5, instance.state, value, 0);
    }
    /**
     * Declared before the static block, so JobState's count is known by the time the class
     * registers itself and the helpers compute their indexes.
     */
    private static int pcInheritedFieldCount = JobState.pcGetManagedFieldCount();
    /**
     * Names for relative indexes 0 to 5, in the same order used by the switch statements and the
     * pc helpers.
     */
    private static String[] pcFieldNames = {"message", "pluginActive", "pluginMessageList", "pluginStateList", "remoteJobID", "state"};
    /**
     * One type per field, in pcFieldNames order. The Class objects are looked up once and cached
     * in the static fields below; both list fields share listClass.
     */
    private static Class[] pcFieldTypes = {
        BESState.stringClass == null ? (BESState.stringClass = BESState.classForName("java.lang.String")) : BESState.stringClass, Boolean.TYPE, BESState.listClass == null ? (BESState.listClass = BESState.classForName("java.util.List")) : BESState.listClass, BESState.listClass == null ? (BESState.listClass = BESState.classForName("java.util.List")) : BESState.listClass, BESState.stringArrayClass == null ? (BESState.stringArrayClass = BESState.classForName("[Ljava.lang.String;")) : BESState.stringArrayClass, Integer.TYPE
    };
    /**
     * One flag byte per field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = {26, 26, 10, 10, 26, 26};
    /**
     * Names JobState as the persistence-capable superclass, whose fields take the indexes below
     * this class's own.
     */
    private static Class pcPCSuperclass = BESState.jobStateClass != null ? BESState.jobStateClass : (BESState.jobStateClass = BESState.classForName("uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState"));
    static Class jobStateClass;
    static Class stringClass;
    static Class listClass;
    static Class stringArrayClass;
    static Class besStateClass;

    static {
        // Registers names, types, flags and superclass with OpenJPA, together with a prototype
        // instance. It runs after all the static fields above are set, so none of the arrays it
        // passes are still null.
        PCRegistry.register(BESState.besStateClass != null ? BESState.besStateClass : (BESState.besStateClass = classForName("uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState")), BESState.pcFieldNames, BESState.pcFieldTypes, BESState.pcFieldFlags, BESState.pcPCSuperclass, "BESState", new BESState());
    }
}
