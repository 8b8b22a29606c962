/*
 * Holds the string job ID that identifies a job manager state, and implements OpenJPA's
 * PersistenceCapable directly so that subclasses can be persisted with one table per concrete
 * class. Reads and writes of localJobID go through the static pcGet and pcSet helpers. These
 * notify an attached StateManager when there is one and use the field directly otherwise. A
 * StateManager is installed through pcReplaceStateManager, after which it drives pcReplaceField,
 * pcProvideField and pcCopyFields by absolute field index. Object IDs are StringId values built
 * from this class and localJobID.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;
import org.apache.openjpa.util.UserException;

/**
 * Class that is extended by the states of JobManagers.
 * Contains variables and generic accessors for getting/setting state of a job submitted via a JobManager.
 *
 */
@Entity
@MappedSuperclass
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class JobState implements PersistenceCapable {

    //***** Class variables *****
    @Id
    private String localJobID = null;

    /**
     * Number of managed fields declared by persistent superclasses. It is never assigned in this
     * class, so it stays 0 and absolute field index 0 means localJobID.
     */
    private static int pcInheritedFieldCount;
    /**
     * The names, types and flags arrays are parallel, with one entry per managed field, and are
     * handed to PCRegistry together.
     */
    private static String pcFieldNames[] = {"localJobID"};
    /**
     * The String class is looked up on first use and cached in stringClass, so later readers reuse
     * the same reference.
     */
    private static Class pcFieldTypes[] = {JobState.stringClass != null ? JobState.stringClass
            : (JobState.stringClass = lookupClass("java.lang.String"))};
    private static byte pcFieldFlags[] = {26};
    private static Class pcPCSuperclass;
    /**
     * Null while the object is unmanaged. In that case the pc query methods return a default of
     * false or null instead of failing.
     */
    protected transient StateManager pcStateManager;
    static Class stringClass;
    static Class jobStateClass;
    private transient Object pcDetachedState;

    static {
        // Registration runs when the class is initialised, so OpenJPA has the field metadata
        // before any instance is managed. pcPCSuperclass is passed as null because it is never
        // assigned.
        PCRegistry.register(jobStateClass != null ? jobStateClass : (jobStateClass = lookupClass("uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JobState", null);
    }

    /**
     * Going through pcGetlocalJobID lets an attached StateManager be told of the access before the
     * value is returned.
     */
    public String getLocalJobID() {
        return pcGetlocalJobID(this);
    }

    /**
     * With a StateManager attached, the write is handed to it along with the old and new values.
     * Otherwise the field is set directly.
     */
    public void setLocalJobID(String localJobID) {
        pcSetlocalJobID(this, localJobID);
    }

    public String toString() {
        return "Local ID " + pcGetlocalJobID(this) + "\n";
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof JobState)) {
            return false;
        }
        final JobState other = (JobState) obj;
        // Two states are equal when their IDs are the same reference or equal strings. Two null
        // IDs count as equal, but a null ID never equals a non-null one.
        if (pcGetlocalJobID(this) != pcGetlocalJobID(other) && (pcGetlocalJobID(this) == null || !pcGetlocalJobID(this).equals(pcGetlocalJobID(other)))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hash = 5;
        // A null ID gives 89 * 5 + 0 = 445. Otherwise the ID's hash is added to 445, so equal IDs
        // always give equal hashes, as equals requires.
        hash = 89 * hash + (pcGetlocalJobID(this) != null ? pcGetlocalJobID(this).hashCode() : 0);
        return hash;
    }


    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * A missing class becomes NoClassDefFoundError, so the static initialisers that call this need
     * no checked-exception handling.
     */
    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields() {
        localJobID = null;

    }

    /**
     * Both overloads always throw UserException; the class is abstract, so there is no instance of
     * it to create.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        throw new UserException();
    }

    protected static int pcGetManagedFieldCount() {
        return 1;
    }

    public void pcReplaceField(int i) {
        // Converts the absolute index to this class's local index. With no inherited fields, index
        // 0 loads localJobID from the StateManager, and any other index throws
        // IllegalArgumentException.
        int fieldIndex = i - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (fieldIndex) {
            case 0:
                localJobID = pcStateManager.replaceStringField(this, i);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int fieldIndices[]) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }

    }

    public void pcProvideField(int i) {
        int fieldIndex = i - pcInheritedFieldCount;

        if (fieldIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (fieldIndex) {
            case 0:
                pcStateManager.providedStringField(this, i, localJobID);
                return;
        }
        throw new IllegalArgumentException();

    }

    public void pcProvideFields(int fieldIndices[]) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }

    }

    protected void pcCopyField(JobState other, int i) {
        i -= pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                localJobID = other.localJobID;
                return;
        }
        throw new IllegalArgumentException();

    }

    public void pcCopyFields(Object obj, int fieldIndices[]) {
        JobState other = (JobState) obj;

        // Copying is allowed only between instances under the same StateManager, and that manager
        // must be non-null. Otherwise an exception is thrown before any field is copied.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }

    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();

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
        }
        return pcStateManager.isDeleted();

    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        RedefinitionHelper.dirtyCheck(pcStateManager);

        return pcStateManager.isDirty();

    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();

    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();

    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();

    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();

    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(fieldName);
            return;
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

    /**
     * An existing manager decides its replacement through replaceStateManager. Only an unmanaged
     * instance takes the new manager directly. The method is synchronized so that concurrent swaps
     * cannot interleave.
     */
    public synchronized void pcReplaceStateManager(StateManager stateManager)
            throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        } else {
            this.pcStateManager = stateManager;
        }

    }

    /**
     * Both overloads throw InternalException, so key fields cannot be copied into an ID here; IDs
     * come from pcNewObjectIdInstance instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * The ID string is stored at index 0 plus the inherited count, the same index used for
     * localJobID elsewhere.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj) {
        StringId oid = (StringId) obj;
        fieldconsumer.storeStringField(0 + pcInheritedFieldCount, oid.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        localJobID = ((StringId) obj).getId();
    }

    /**
     * The argument must be a String, or the cast fails. It is wrapped in a StringId tied to this
     * class, which is looked up once and then cached in jobStateClass.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new StringId(JobState.jobStateClass != null ? JobState.jobStateClass : (JobState.jobStateClass = lookupClass("uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState")), (String) obj);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(JobState.jobStateClass != null ? JobState.jobStateClass : (JobState.jobStateClass = lookupClass("uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState")), localJobID);
    }

    /**
     * Both branches return the raw field; the only difference is that accessingField is called
     * first when a StateManager is attached.
     */
    private static final String pcGetlocalJobID(JobState state) {
        if (state.pcStateManager == null) {
            return state.localJobID;
        } else {
            state.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return state.localJobID;
        }

    }

    private static final void pcSetlocalJobID(JobState state, String value) {
        if (state.pcStateManager == null) {
            state.localJobID = value;

        } else {
            state.pcStateManager.settingStringField(state, pcInheritedFieldCount + 0, state.localJobID, value, 0);
        }

    }

    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // Without a StateManager, any detached-state marker other than DESERIALIZED means the
        // object is detached. Otherwise the result is null, meaning unknown, because
        // pcisDetachedStateDefinitive returns false.
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;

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

}
