/*
 * A value with no content: getters and resolvers return empty strings, sizes are zero, puts
 * discard their input, and copy yields a fresh instance. The only state is the id and error
 * message inherited from BaseValue, so equality and hashing come down to the message. The rest
 * fulfils OpenJPA's PersistenceCapable contract: the class registers itself with PCRegistry when
 * loaded, declares no managed fields of its own, and sends every field index on to BaseValue.
 * pcNewInstance binds new instances to a state manager.
 */
package uk.ac.talrefen.rapid.value.impl;

import java.util.List;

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
 * Value with no content; every accessor returns an empty result.
 */
@Entity
@DiscriminatorValue("EMPTYVALUE")
@Table(name="EMPTYVALUE")
public class EmptyValue extends BaseValue implements PersistenceCapable {

    // ---------------------------------------------------------------------- //

    public String get() {
        return "";
    }

    public String get(int n) {
        return "";
    }

    public void put(String val) {
        // empty
    }

    public void put(String[] val) {
        // empty
    }

    public void put(List<String> val) {
        // empty
    }

    public String print(ValuePrinter tag) {
        return "";
    }

    public int size() {
        return 0;
    }

    /**
     * The copy starts with a null message and id 0, so an error message set on this value is not
     * carried over.
     */
    public Value copy() {
        return new EmptyValue();
    }

    public String resolve(JobData data, int n) throws RapidException {
        return "";
    }

    public int resolveSize(JobData data) throws RapidException {
        return 0;
    }

    // ---------------------------------------------------------------------- //

    public String toString() {
        String s = "";
        s += "EmptyValue" + "\n";
        return s;
    }

    public int hashCode() {
        int hash = 7;
        // Only the superclass hash counts here; with a null message, BaseValue gives 83 * 7 = 581,
        // so this returns 53 * 581 = 30793.
        hash = 53 * super.hashCode();
        return hash;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EmptyValue other = (EmptyValue) obj;
        // Once the classes match, two instances are equal exactly when their error messages are
        // equal, both null included.
        if (!super.equals(other)) {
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
     * This is 2, for id and message, so indices 0 and 1 belong to BaseValue and this class owns
     * none.
     */
    private static int pcInheritedFieldCount = BaseValue.pcGetManagedFieldCount();

    /**
     * The metadata arrays are empty because this class adds no persistent fields.
     */
    private static String[] pcFieldNames =
        new String[] {  };

    private static Class[] pcFieldTypes =
        new Class[] {  };

    private static byte[] pcFieldFlags =
        new byte[] {  };

    static Class baseValueClass;

    static Class emptyValueClass;

    /**
     * The superclass is handed to the registry so that BaseValue's field metadata comes before
     * this class's.
     */
    private static Class pcPCSuperclass = (baseValueClass != null) ? baseValueClass : (baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue"));

    static {
        // The new instance kept by the registry acts as a template whose pcNewInstance builds
        // managed instances.
        PCRegistry.register(((emptyValueClass != null) ? emptyValueClass : (emptyValueClass = classForName("uk.ac.talrefen.rapid.value.impl.EmptyValue"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "EmptyValue", new EmptyValue());
    }

    /**
     * Clear the fields of this class, called from pcNewInstance.
     */
    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * Generic constructor.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        EmptyValue result = new EmptyValue();
        // With clear set, id becomes 0 and message null before the key is copied in.
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        // The oid must be an IntId, or the cast inside throws ClassCastException; its value
        // becomes the id.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Generic constructor.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // No key is copied here, so the id stays at its default of 0.
        EmptyValue result = new EmptyValue();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Get the number of managed fields in this class.
     */
    protected static int pcGetManagedFieldCount () {
        // 0 + 2 gives 2, which a subclass would read as its inherited field count.
        return 0 + BaseValue.pcGetManagedFieldCount();
    }

    /**
     * Replace field in this instance.
     */
    public void pcReplaceField(int index) {
        // Every index goes to BaseValue, which throws IllegalArgumentException for anything but 0
        // or 1.
        switch (index - pcInheritedFieldCount) {
            default:
                super.pcReplaceField(index);
        }
    }

    /**
     * Replace fields in this instance.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Provide fields in this instance.
     */
    public void pcProvideField(int index) {
        switch (index - pcInheritedFieldCount) {
            default:
                super.pcProvideField(index);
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
     * Copy a field from another EmptyValue instance.
     */
    protected void pcCopyField(EmptyValue other, int index) {
        switch (index - pcInheritedFieldCount) {
            default:
                // Passing an EmptyValue selects BaseValue's pcCopyField overload.
                super.pcCopyField(other, index);
        }
    }

    /**
     * Copy field from another EmptyValue instance.
     */
    public void pcCopyFields(Object other, int[] indices) {
        EmptyValue o = (EmptyValue) other;
        // A differing state manager fails first; if both are null this check passes and the next
        // one throws IllegalStateException.
        if ((o.pcStateManager != this.pcStateManager))
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(o, indices[i]);
        }
    }

}
