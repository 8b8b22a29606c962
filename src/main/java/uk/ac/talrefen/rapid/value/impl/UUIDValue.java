/*
 * Holds one UUID string as a persistent entity and creates a random one the first time it is read
 * while empty. put overloads parse input through UUID.fromString and store its canonical string
 * form. print and resolve both present the value as plain text: print wraps it in a SingleValue
 * for the ValuePrinter, and resolve returns get(). size and resolveSize are always 1, so indexed
 * get and put ignore the index.
 */
package uk.ac.talrefen.rapid.value.impl;

import java.util.List;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

@Entity
@DiscriminatorValue(value="UUIDVALUE")
@Table(name = "UUIDVALUE")
public class UUIDValue extends BaseValue {
    /**
     * Attributes
     */
    @Basic
    private String uuid = null;


    /**
     * Methods to get the UUID
     *
     */
    public String get() {
        // A UUID is generated lazily on first access, so toString and resolve also cause one to be
        // assigned.
        if (this.uuid == null){
            this.uuid = UUID.randomUUID().toString();
        }
        return this.uuid;
    }
    public String get(int index) {
        return this.get();
    }

    /**
     * Methods to put the UUID
     *
     */
    public void put(String inuuid)
    {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, leaving the
        // stored value unchanged.
        this.uuid = UUID.fromString(inuuid).toString();
    }

    @Override
    public void put(int number, String inuuid)
    {
        this.put(inuuid);
    }
    /**
     * An empty array or list leaves the current UUID as it is, rather than clearing it.
     */
    public void put(String[] values)
    {
        if(values.length > 0)
            this.put(values[0]);
    }
    public void put(List<String> values)
    {
        if(values.size() > 0)
            this.put(values.get(0));
    }
    public int size()
    {
        return 1;
    }

    public String print(ValuePrinter output) throws RapidException
    {
        // Reads the field directly rather than calling get, so printing before any get passes
        // null, which SingleValue stores as "".
        SingleValue value = new SingleValue(this.uuid);
        return output.print(value);
    }
    
    public Value copy()
    {
        // The copy starts with no UUID, so it is assigned its own random one when first read
        // rather than sharing this one.
        Value newValue = new UUIDValue();
        return newValue;
    }

    @Override
    public String toString()
    {
        return "UUIDValue " + this.get() + "\n";
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * super.hashCode();
        hash = 89 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UUIDValue other = (UUIDValue) obj;
        if (!super.equals(other)) {
            return false;
        }
        // Compares the fields directly without generating, so two instances that have not yet been
        // read compare equal.
        if (this.uuid != other.uuid && (this.uuid == null || !this.uuid.equals(other.uuid))) {
            return false;
        }
        return true;
    }

    public String resolve(JobData table, int subJob) throws RapidException
    {
        return this.get();
    }

    public int resolveSize(JobData table) throws RapidException
    {
        return 1;
    }
}
