/*
 * Describes a persisted numeric range from min to max in increments of step, whose members are
 * min, min + step, min + 2·step and so on up to max. The put overloads fill the three bounds from
 * strings by position, resolve and resolveSize hand out members through get(i) and size(), and
 * exists checks whether a string is on the grid. get(i) and size() both use the current min, max
 * and step fields, so changing any bound changes the index mapping.
 */
package uk.ac.talrefen.rapid.value.impl;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

@Entity
@DiscriminatorValue("RANGEVALUE")
@Table(name="RANGEVALUE")
public class RangeValue  extends BaseValue {
    
    @Column(name="MINVALUE")
    @Basic
    private double min;
    @Column(name="MAXVALUE")
    @Basic
    private double max;
    @Basic
    private double step;   
    
    /**
     * Defaults to members 0.0 and 1.0, so size() is 2.
     */
    public RangeValue(){
        this.min = 0;
        this.max = 1;
        this.step = 1;
    }    
    public RangeValue(double min, double max, double step){
        this.min = min;
        this.max = max;
        this.step = step;
    }
    /**
     * Index 0, 1 or 2 sets min, max or step; any other index is ignored. A failed parse resets all
     * three fields to 0, 0 and 1, which also discards bounds set by earlier calls.
     */
    @Override
    public void put(int i, String value){
        try{
            if (i == 0){
                this.min = Double.parseDouble(value);
            }
            if (i == 1){
                this.max = Double.parseDouble(value);
            }
            if (i == 2){
                this.step = Double.parseDouble(value);
            }  
         }catch(NumberFormatException e){
        	 this.min = 0;
             this.max = 0;
             this.step = 1;
        }   
    }
    public double getMax(){
        return max;
    }
    public void setMax(double max){
        this.max = max;
    }
    public double getMin(){
        return min;
    }
    public void setMin(double min){
        this.min = min;
    }
    public double getStep(){
        return step;
    }
    /**
     * Zero or negative steps are replaced by 1, so size() divides by a positive step.
     */
    public void setStep(double step){
        if (step > 0){
            this.step = step;
        }else{
            this.step = 1;
        }
    }
    public String get(){
        return Double.toString(this.min);
    }    
    /**
     * Indexes past the end are clamped to the last member. With min 0, max 10 and step 3, get(5)
     * computes 15, which exceeds max, so it returns 0 + 3·(4 − 1) = 9.0.
     */
    public String get(int i) {
        double value = min + (step * i);
        if (value <= max) {
            return Double.toString(value);
        } else {
            return Double.toString(min + (step * (size() - 1)));
        }
    }
    public boolean exists(String value){
        try{
        	// A member lies within the bounds on the step grid. With min 0, max 10, step 2, "2.0"
        	// exists but "3" does not.
        	double number = Double.parseDouble(value);
        	double steps = (number - min) / step;
        	return (number >= min && number <= max && Math.abs(steps - Math.rint(steps)) < 1e-9);
        }catch(NumberFormatException e){
            return false;
        }
    }
    /**
     * Makes a single-point range with min equal to max, so size() gives 1 for a nonzero step.
     */
    public void put(String value) {
        try {
            this.min = Double.parseDouble(value);
            this.max = min;
        } catch (NumberFormatException e) {
            this.min = 0;
            this.max = 0;
        }
    }
    /**
     * Parsing stops at the first bad element and keeps the fields already set; step is left as it
     * was.
     */
    public void put(String[] values) {
        try {
            if (values.length > 0) {
                this.min = Double.parseDouble(values[0]);
            }
            if (values.length > 1) {
                this.max = Double.parseDouble(values[1]);
            }
            if (values.length > 2) {
                this.step = Double.parseDouble(values[2]);
            }
        } catch (NumberFormatException e) {
        }
    }
    /**
     * The cast truncates the number of whole steps. With min 0, max 10 and step 3, this is (int)
     * 3.33 + 1 = 4.
     */
    public int size(){
        return (int) ((max - min) / step) + 1;
    }
    public void put(List<String> values) {
        try {
            if (values.size() > 0) {
                this.min = Double.parseDouble(values.get(0));
            }
            if (values.size() > 1) {
                this.max = Double.parseDouble(values.get(1));
            }
            if (values.size() > 2) {
                this.step = Double.parseDouble(values.get(2));
            }
        } catch (NumberFormatException e) {
        }   
    }

    public String print(ValuePrinter printer) throws RapidException{
        return printer.print(this);
    }
    
    public Value copy(){
        return new RangeValue(min, max, step);
    }

    @Override
    public String toString(){
        String retval = "";
        retval += "RangeValue\n";
        retval += "min "+this.min+"\n";
        retval += "max "+this.max+"\n";
        retval += "stepsize "+this.step+"\n";
        return retval;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Each double's 64 bits are folded into an int by XOR-ing the high and low halves.
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.min) ^ (Double.doubleToLongBits(this.min) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.max) ^ (Double.doubleToLongBits(this.max) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.step) ^ (Double.doubleToLongBits(this.step) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a RangeValue.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RangeValue other = (RangeValue) obj;
        if (this.min != other.min) {
            return false;
        }
        if (this.max != other.max) {
            return false;
        }
        if (this.step != other.step) {
            return false;
        }
        return true;
    }

    /**
     * The job data is not used; the member depends only on the index.
     */
    public String resolve(JobData data, int i) throws RapidException {
        return get(i);
    }

    public int resolveSize(JobData data) throws RapidException {
        return size();
    }
}
