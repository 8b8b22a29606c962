/*
 * Holds a positional list of random UUID strings, one per sub-job, and grows it on demand. Apart
 * from put(String), every constructor and put variant uses its input only as a count and fills
 * each slot with a fresh UUID. finalise pads the list up to the job's sub-job count, and print
 * exposes the list as an ArrayValue.
 */
package uk.ac.talrefen.rapid.data.impl;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

public class UUIDValue extends BaseValue {

	// don't use a map as the position/index is important!
	List<String> uuidList = new Vector<String>();

	public UUIDValue() {
		uuidList = new Vector<String>();
		uuidList.add(UUID.randomUUID().toString());
	}

	public UUIDValue(int size) {
		uuidList = new Vector<String>();
		for (int i=0; i<size; i++) {
			uuidList.add(UUID.randomUUID().toString());
		}
	}

	/**
	 * Reads slot 0 without growing the list, so it throws if the list is empty, as after
	 * UUIDValue(0) or putting an empty array.
	 */
	public String get() {
		return uuidList.get(0);
	}

	// indexes beyond the current size are filled with fresh UUIDs
	public String get(int index) {
		if (uuidList.size() <= index) {
			for (int i=uuidList.size(); i <=index; i++) {
				uuidList.add(UUID.randomUUID().toString());
			}
		}
		return uuidList.get(index);
	}

	/**
	 * The only mutator that keeps caller data: the string replaces the whole list as its single
	 * entry.
	 */
	public void put(String value) {
		uuidList = new Vector<String>();
		uuidList.add(value);
	}

	// only the number of values is used, each entry gets a fresh UUID
	public void put(String[] value) {
		 uuidList = new Vector<String>();
		 for (int i=0; i < value.length; i++) {
			 uuidList.add(UUID.randomUUID().toString());
		 }
	}

	public void put(List<String> value) {
		uuidList = new Vector<String>();
		for (int i=0; i < value.size(); i++) {
			uuidList.add(UUID.randomUUID().toString());
		}
	}

	public String print(ValuePrinter output) {
		ArrayValue value = new ArrayValue(uuidList.toArray(new String[0]));
		return output.print(value);
	}

	  /**
	   * The copy has the same number of entries but new UUIDs, since put(String[]) discards the
	   * strings it is given.
	   */
	  public Value copy() {
		  Value value = new UUIDValue();
		  value.put(uuidList.toArray(new String[0]));
		  return value;
	  }

	  public int size() {
		  return uuidList.size();
	  }

	  public String toString() {
		    return "UUIDValue " + get() + "\n";
	  }

	  @Override
	public void finalise(Job job) throws RapidException {
		  int numberOfSubJobs = job.getNumberOfSubJobs();
		  while (uuidList.size() < numberOfSubJobs) {
			  uuidList.add(UUID.randomUUID().toString());
		  }
	  }
}
