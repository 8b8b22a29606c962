package uk.ac.talrefen.rapid.value.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.persistence.Basic;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Value object containing a map of user submitted values.
 */
@Entity
@DiscriminatorValue(value = "MAPVALUE")
@Table(name = "MAPVALUE")
public class MapValue extends BaseValue implements PersistenceCapable {

  /**
   * Map containing key index and values.
   */
  @Basic @Lob
  private java.util.Map<Integer, String> valueMap;

  //**************************************************************************************************************************
  // Constructors
  //**************************************************************************************************************************
  /**
   * Default constructor for persist.
   */
  public MapValue() {
    // Keys are positions and need not be contiguous. Gaps are allowed, and get() fills them in as
    // "".
    valueMap = new HashMap<>();
  }

  /**
   * Constructor for a MapValue object setting the default value.
   *
   * @param value Default value to be set
   */
  public MapValue(String value) {
    valueMap = new HashMap<>();
    valueMap.put(0, value);
  }

  /**
   * Constructor for a MapValue object copying the values in submitted array.
   *
   * @param values Default values to be set
   */
  public MapValue(String[] values) {
    valueMap = new HashMap<>();
    for (int i = 0; i < values.length; i++) {
      valueMap.put(i, values[i]);
    }
  }

  // ********************************************************************************************************************
  // Methods for ValueInterface
  // ********************************************************************************************************************
  /**
   * Return the value at the 0th index.
   *
   * @return String at index 0
   */
  @Override
  public String get() {
    // A missing key and a stored null both read as "", so this never returns null.
    return pcGetvalueMap(this).get(0) == null ? "" : pcGetvalueMap(this).get(0);
  }

  /**
   * Return the value at the submitted index.
   *
   * @param index Index to return value for.
   * @return String at index
   */
  @Override
  public String get(int index) {
    return pcGetvalueMap(this).get(index) == null ? "" : pcGetvalueMap(this).get(index);
  }

  /**
   * Put a value at the 0th index. Simple used for setting a value.
   *
   * @param value Value to be set
   */
  @Override
  public void put(String value) {
    pcGetvalueMap(this).put(0, value);
  }

  /**
   * Put a value at submitted position in list.
   *
   * @param index Index to be saved at.
   * @param value Value to be saved at
   */
  @Override
  public void put(int index, String value) {
    // Any int key is accepted, including negative ones. print() skips those.
    pcGetvalueMap(this).put(index, value);
  }

  /**
   * Put strings in array at start of list.
   *
   * @param values String values in array.
   */
  @Override
  public void put(String[] values) {
    // Overwrites only keys 0 to length-1. Higher keys already in the map stay, so the old tail
    // survives a shorter array.
    for (int i = 0; i < values.length; i++) {
      pcGetvalueMap(this).put(i, values[i]);
    }
  }

  /**
   * Put strings on list at the same positions in the map.
   *
   * @param values List of string values.
   */
  @Override
  public void put(List<String> values) {
    for (int i = 0; i < values.size(); i++) {
      pcGetvalueMap(this).put(i, values.get(i));
    }
  }

  /**
   * Prit this value object as a list to the submitted output.
   * @param output ValuePrinter to print to.
   * @return String representing the command to print this object as a list.
   * @throws RapidException Error executing print command.
   */
  @Override
  public String print(ValuePrinter output) throws RapidException {
    // Prints every position from 0 up to the largest key, with gaps shown as "". Example: keys {0,
    // 3} print four entries, the middle two empty. An empty map prints an empty list.
    Set<Integer> indices = pcGetvalueMap(this).keySet();
    int max = indices.isEmpty() ? -1 : Collections.max(indices);
    List<String> valueList = new Vector<String>();
    for (int i = 0; i <= max; i++) {
      valueList.add(get(i));
    }
    return output.print(new ArrayValue(valueList));
  }

  /**
   * Number of elements in the map.
   *
   * @return Size of map
   */
  @Override
  public int size() {
    // Counts the keys present, which can be fewer than the entries print() produces.
    return pcGetvalueMap(this).size();
  }

  /**
   * Copy this MapValue object.
   *
   * @return Copy of this MapValue object.
   */
  @Override
  public Value copy() {
    // The copy gets its own HashMap. Stored nulls become "" because the values are read through
    // get(index).
    MapValue result = new MapValue();
    Set<Integer> indices = pcGetvalueMap(this).keySet();
    for (Integer index : indices) {
      result.put(index, get(index));
    }
    return result;
  }


  /**
   * Generate String representation of a MapValue object.
   */
  @Override
  public String toString() {
    String result = "Map Value\n";
    // Unlike get(), this prints the raw value, so a stored null shows as "null".
    for (Integer index : pcGetvalueMap(this).keySet()) result
          += "  Index: " + index + " " + pcGetvalueMap(this).get(index) + "\n";
    return result;
  }

  /**
   * Resolve for a MapValue will consist of applying the VariableAnalysis object
   * to the current map entry.
   *
   * @param data Access static job data
   * @param index Index for resolved value
   * @return Resolved value
   * @throws RapidException
   */
  @Override
  public String resolve(JobData data, int index) throws RapidException {
    // A new VariableAnalysis is built on every call. The same index selects the map entry and is
    // passed to getOutput.
    VariableAnalysis analysis = new VariableAnalysis(data);
    analysis.setInput(get(index));
    return analysis.getOutput(index);
  }

  /**
   * A MapValue object represents a single Value and therefore the size od
   * resolve value will just be 1.
   *
   * @param data
   * @return 1
   * @throws RapidException
   */
  @Override
  public int resolveSize(JobData data) throws RapidException {
    return 1;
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

  static Class baseValueClass;

  static Class mapClass;

  static Class mapValueClass;

  private static Class pcPCSuperclass = baseValueClass != null
      ? baseValueClass
      : (baseValueClass = classForName("uk.ac.talrefen.rapid.value.impl.BaseValue"));

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected void pcClearFields() {
    super.pcClearFields();
    valueMap = null;
  }

  public PersistenceCapable pcNewInstance(StateManager pcStateManager,
      Object oid, boolean clear) {
    MapValue result = new MapValue();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = pcStateManager;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  public PersistenceCapable pcNewInstance(StateManager pcStateManager,
      boolean clear) {
    MapValue result = new MapValue();
    if (clear) {
      result.pcClearFields();
    }
    result.pcStateManager = pcStateManager;
    return result;
  }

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
        this.valueMap = (Map<Integer, String>) pcStateManager.replaceObjectField(this, index);
        return;
    }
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
        pcStateManager.providedObjectField(this, index, this.valueMap);
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fields) {
    for (int i = 0; i < fields.length; i++) {
      pcProvideField(fields[i]);
    }
  }

  protected void pcCopyField(MapValue from, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
      super.pcCopyField(from, index);
      return;
    }
    switch (i) {
      case 0:
        // Shares the map reference; the entries are not copied.
        this.valueMap = from.valueMap;
        return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object from, int[] fields) {
    MapValue source = (MapValue) from;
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

  /**
   * Returns the live map, so the put methods change it in place.
   */
  private static final Map<Integer, String> pcGetvalueMap(MapValue self) {
    if (self.pcStateManager == null) {
      return self.valueMap;
    }
    self.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return self.valueMap;
  }

  private static final void pcSetvalueMap(MapValue self, Map<Integer, String> value) {
    if (self.pcStateManager == null) {
      self.valueMap = value;
      return;
    }
    self.pcStateManager.settingObjectField(self, pcInheritedFieldCount + 0, self.valueMap, value, 0);
  }

  private static String[] pcFieldNames = {
    "valueMap"
  };

  private static Class[] pcFieldTypes = {
    mapClass != null ? mapClass : (mapClass = classForName("java.util.Map"))
  };

  private static byte[] pcFieldFlags = {
    10
  };

  static {
    // As in the other value classes, the metadata arrays and pcPCSuperclass are declared above so
    // they are initialized before registration.
    PCRegistry.register(mapValueClass != null ? mapValueClass : (mapValueClass = classForName("uk.ac.talrefen.rapid.value.impl.MapValue")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "MapValue", new MapValue());
  }
}
