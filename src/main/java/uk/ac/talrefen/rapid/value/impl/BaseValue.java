package uk.ac.talrefen.rapid.value.impl;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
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
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.UserException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Base class for all values. Not used directly.
 */
@Entity
@MappedSuperclass
@Inheritance(strategy=InheritanceType.JOINED)
public abstract class BaseValue implements Value, PersistenceCapable {

    /**
     * Database ID.
     */
    @Id @GeneratedValue
    private int id = 0;

    /**
     * Error message associated with this value.
     */
    @Basic
    private String message = null;

    /**
     * Default implementation does nothing.
     *
     * @return true
     */
    public boolean validate() {
        return true;
    }

    /**
     * Reads through pcGetmessage so a managed instance tells its state manager about the access
     * first. Reading the field directly would skip that notification.
     */
    public final String getErrorMessage() {
        return pcGetmessage(this);
    }

    /**
     * Writes through pcSetmessage so the state manager sees the change. Assigning the field
     * directly would bypass change tracking.
     */
    public final void setErrorMessage(String message) {
        pcSetmessage(this, message);
    }

    /**
     * Default implementation does nothing.
     */
    public void put(int n, String val) {
    }

    /**
     * Default implementation does nothing.
     */
    public void finalise(Job job) throws RapidException {
    }

    public int hashCode() {
        int hash = 7;
        // Only the message takes part in the hash, matching equals. The id is ignored, so a stored
        // value and an unsaved one with the same message hash alike. With a null message the
        // result is 83 * 7 = 581.
        hash = 83 * hash + (pcGetmessage(this) != null ? pcGetmessage(this).hashCode() : 0);
        return hash;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, not by instanceof. Values of different subclasses are
        // never equal, even with the same message.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BaseValue other = (BaseValue) obj;
        // Two null messages count as equal. Otherwise String equality decides.
        if ((pcGetmessage(this) == null) ? (pcGetmessage(other) != null) : !pcGetmessage(this).equals(pcGetmessage(other))) {
            return false;
        }
        return true;
    }


    // ---------------------------------------------------------------------- //

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     *  Utility method for loading a class.
     *
     * @param name Name of the class to load.
     * @throws NoClassDefFoundError Thrown if class not found.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Zero because BaseValue has no persistent superclass, so its field indices start at 0.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * This order fixes the indices used by every switch below: id is 0 and message is 1.
     * Reordering means changing each switch and pcGetManagedFieldCount.
     */
    private static String[] pcFieldNames =
        new String[] { "id", "message", };

    /**
     * The String class is looked up once and cached in stringClass.
     */
    private static Class[] pcFieldTypes =
        new Class[] { int.class,
            (BaseValue.stringClass != null) ? BaseValue.stringClass : (BaseValue.stringClass = classForName("java.lang.String")), };

    private static byte[] pcFieldFlags =
        new byte[] { 26, 26, };

    private static Class pcPCSuperclass = null;

    static {
        // Runs when the class is initialised. No instance is registered, which fits pcNewInstance
        // refusing to build an abstract BaseValue.
        PCRegistry.register(((BaseValue.baseValueClass != null) ? BaseValue.baseValueClass : (BaseValue.baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BaseValue", null);
    }

    /**
     * This is the state manager used to track instance state.
     */
    protected transient StateManager pcStateManager;

    /**
     * Clear the fields of this class, called from pcNewInstance.
     */
    protected void pcClearFields() {
        // Resets both fields to their declared defaults. Subclasses reach this through super
        // before clearing their own fields.
        this.id = 0;
        this.message = null;
    }

    /**
     * Generic constructor.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // BaseValue is abstract, so only concrete subclasses can create instances. This always
        // throws.
        throw new UserException();
    }

    /**
     * Generic constructor.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Get the number of managed fields in this class.
     */
    protected static int pcGetManagedFieldCount () {
        // Must equal the length of pcFieldNames. Subclasses add their own count to this one.
        return 2;
    }

    /**
     * Replace field in this instance.
     */
    public void pcReplaceField(int index) {
        // Subtracting the inherited count turns the absolute index into a local slot. Any slot
        // other than 0 or 1 throws.
        switch (index - pcInheritedFieldCount) {
            case 0:
                this.id = pcStateManager.replaceIntField(this, index);
                return;
            case 1:
                this.message = pcStateManager.replaceStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replace fields in this instance.
     */
    public void pcReplaceFields(int[] indices) {
        // Indices are applied in array order. An empty array changes nothing.
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Provide fields in this instance.
     */
    public void pcProvideField(int index) {
        // Hands the current value to the state manager without an access notification.
        switch (index - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedIntField(this, index, this.id);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, this.message);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Provide fields in this instance.
     */
    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copy a field from another BaseValue instance.
     */
    protected void pcCopyField(BaseValue other, int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                this.id = other.id;
                return;
            case 1:
                this.message = other.message;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Copy field from another BaseValue instance.
     */
    public void pcCopyFields(Object other, int[] indices) {
        BaseValue o = (BaseValue) other;
        // Both instances must share one non-null state manager. Otherwise the call fails before
        // any field is copied.
        if ((o.pcStateManager != this.pcStateManager))
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(o, indices[i]);
        }
    }

    /**
     * Get generic context for state manager.
     */
    public Object pcGetGenericContext() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getGenericContext();
    }

    /**
     * Fetch object ID for state manager.
     */
    public Object pcFetchObjectId() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.fetchObjectId();
    }

    /**
     * Check if instance has been deleted.
     */
    public boolean pcIsDeleted() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isDeleted();
    }

    /**
     * Check if instance has been dirtied.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null)
            return false;
        // Lets the state manager detect changes made without the setters before it reports
        // dirtiness.
        RedefinitionHelper.dirtyCheck(this.pcStateManager);
        return this.pcStateManager.isDirty();
    }

    /**
     * Check if instance is new.
     */
    public boolean pcIsNew() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isNew();
    }

    /**
     * Check if instance is persistent.
     */
    public boolean pcIsPersistent() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isPersistent();
    }

    /**
     * Check if instance is transactional.
     */
    public boolean pcIsTransactional() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isTransactional();
    }

    /**
     * Check if instance is being serialized.
     */
    public boolean pcSerializing() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.serializing();
    }

    /**
     * Dirty the given field.
     */
    public void pcDirty(String fieldName) {
        // Without a state manager the call is silently ignored.
        if (this.pcStateManager == null)
            return;
        this.pcStateManager.dirty(fieldName);
    }

    /**
     * Get the state manager.
     */
    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    /**
     * Get version from state manager.
     */
    public Object pcGetVersion() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getVersion();
    }

    private static final int pcGetid(BaseValue inst) {
        // An unmanaged instance reads the field directly.
        if (inst.pcStateManager == null)
            return inst.id;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    private static final void pcSetid(BaseValue inst, int val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        // Passes the old and new values to the state manager rather than assigning the field here.
        inst.pcStateManager.settingIntField(inst, pcInheritedFieldCount + 0, inst.id, val, 0);
    }

    private static final String pcGetmessage(BaseValue inst) {
        if (inst.pcStateManager == null)
            return inst.message;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.message;
    }

    private static final void pcSetmessage(BaseValue inst, String val) {
        if (inst.pcStateManager == null) {
            inst.message = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.message, val, 0);
    }

    /**
     * Replace the state manager. If a state manager exists already then
     * replaceStateManager is called on it, otherwise the state manager is
     * replaced directly.
     */
    public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An existing manager chooses its own replacement. Only when none is set is the new one
        // stored directly.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        }
        else {
            this.pcStateManager = sm;
        }
    }

    /**
     * Default implementation throws InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    /**
     * Default implementation throws InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Copy key fields for object built by field manager.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        IntId o = (IntId) oid;
        // The key is always local field 0 (id), offset by the inherited count.
        fm.storeIntField(0 + pcInheritedFieldCount, o.getId());
    }

    /**
     * Copy key fields for object built by field manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        // oid must be an IntId; any other id type fails the cast.
        IntId o = (IntId) oid;
        this.id = o.getId();
    }

    /**
     * Create object ID from given object.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new IntId((baseValueClass != null) ? baseValueClass : (baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue")), (String) obj);
    }

    /**
     * Create object ID.
     */
    public Object pcNewObjectIdInstance() {
        // The id is always built against BaseValue, even for subclass instances, using the current
        // id.
        return new IntId((baseValueClass != null) ? baseValueClass : (baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue")), this.id);
    }

    static Class stringClass;

    static Class baseValueClass;

    /**
     * Utility function that checks if we are in detached state
     */
    public Boolean pcIsDetached() {
        // ask the state manager if there is one
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached())
               return Boolean.TRUE;
            return Boolean.FALSE;
        }
        // no state manager: a stored detached state other than DESERIALIZED means detached
        if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
           return Boolean.TRUE;
        // an assigned id means detached
        if (this.id != 0)
           return Boolean.TRUE;
        // otherwise the state cannot be inferred from the fields
        if (!pcisDetachedStateDefinitive())
           return null;
        return Boolean.FALSE;
    }

    /**
     * Detached state is never definitive for this class.
     */
    private boolean pcisDetachedStateDefinitive() {
        // Because this is always false, pcIsDetached answers null rather than false when neither
        // the detached state nor the id decides.
        return false;
    }

    /**
     * The detached state of this instance
     */
    private transient Object pcDetachedState;

    /**
     * Returns the detached state of this instance.
     */
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /**
     * Sets the detached state of this instance
     */
    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

}
