/*
 * A single string value with optional checks, stored as a persistent entity. The string is set
 * through the put overloads, or by reading a whole file in setInFile. validate checks it against
 * an optional regular expression and then against optional numeric bounds. resolve passes the
 * string through VariableAnalysis for a given JobData and returns the result. Every put overload
 * and the no-argument constructor turn null or empty input into "", so `value` is not set to null
 * by any of them.
 */
package uk.ac.talrefen.rapid.value.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;
import uk.ac.talrefen.rapid.value.Value;

@Entity
@DiscriminatorValue(value="SINGLEVALUE")
@Table(name = "SINGLEVALUE")
public class SingleValue extends BaseValue {

    private String value = null;



    @Column(name="MINVALUE")
    private Double min = null;

    @Column(name="MAXVALUE")
    private Double max = null;

    @Column(name="REGULAREXP")
    private String regExp = null;

    /**
     * Transient, so the path is not persisted; setInFile uses it to load the contents into value.
     */
    @Transient
    private String inFile = null;

    @Transient
    private String outFile = null;

    //Constructors
    public SingleValue(String value)
    {
         // Goes through put so that a null argument becomes "" rather than null.
         this.put(value);
    }
    
    public SingleValue()
    {
        this.value = "";
    }

    
    // Methods to get a value from the SingleValue
    public String get() {
        return this.value;
    }

    /**
     * The index is ignored because there is only one element, matching size() returning 1.
     */
    public String get(int number) {
        return this.value;
    }
    // Methods to put a value in to the SingleValue

    @Override
    public void put(int number, String inputValue)
    {
        this.put(inputValue);
    }

    public void put(String inputValue)
    {
            if(inputValue == null)
                this.value = "";
            else
                this.value = inputValue;
    }

    /**
     * Keeps only the first element and discards the rest; a null or zero-length array gives "".
     */
    public void put(String[] values)
    {
        if(values == null)
            this.value = "";
        else if (values.length > 0)
            this.value = values[0];
        else
            this.value  = "";
    }

    public void put(List<String> values)
    {
        if(values == null)
            this.value = "";
        else if (values.size() > 0)
            this.value = values.get(0);
        else
            this.value  = "";
    }

    //Returns the size of this object
    public int size()
    {
        return 1;
    }

    //a print function - visitor pattern
    public String print(ValuePrinter visitor) throws RapidException {
        return visitor.print(this);
    }

    //Return a copy of this object
    public Value copy()
    {
        // The constructor copies the string, and the limits, pattern and error message are set on
        // the copy afterwards.
        SingleValue value = new SingleValue(this.value);
        value.setMax(this.max);
        value.setMin(this.min);
        value.setRegExp(this.regExp);
        value.setErrorMessage(this.getErrorMessage());

        return value;
    }

    //Validate the input
    @Override
    public boolean validate()
    {
        // A null value passes every check; the regex is checked before the bounds, so a mismatch
        // returns false without parsing a number.
        if(this.value == null)
            return true;
        else if(this.getRegExp() != null)
            try
            {
                // String.matches needs the whole string to match, so pattern "[0-9]+" rejects
                // "12a"; a malformed pattern makes validate return false instead of throwing.
                if(!this.value.matches(this.regExp))
                    return false;
            }
            catch( PatternSyntaxException ex)
            {
                return false;
            }

        // With no bounds set, any string that passed the regex step is valid, including
        // non-numeric text.
        if(this.getMin() == null && this.getMax() == null)
            return true;
        else
        {
            double doubleValue = 0;

            try
            {
                doubleValue = Double.parseDouble(this.value);
                
            }
            catch(NumberFormatException ex)
            {
                // Once a bound is set, text that cannot be parsed as a double, such as "abc",
                // fails.
                return false;
            }

            boolean result = true;
            // Both bounds are inclusive and a null bound is skipped; for example min 1 and max 10
            // accept "10" and reject "10.5".
            result &= this.getMax()==null? true : (this.getMax() >= doubleValue);
            result &= this.getMin()==null? true : (this.getMin() <= doubleValue);
            return result;
        }
    }

    //Set and Get functions for parameters
    public void setMin(double min)
    {
        this.min = min;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public void setMin(Double min)
    {
        this.min = min;
    }

    public void setMax(Double max)
    {
        this.max = max;
    }

    public void setRegExp(String regExp)
    {
        this.regExp = regExp;
    }

    public Double getMin()
    {
        return this.min;
    }

    public Double getMax()
    {
        return this.max;
    }

    public String getRegExp()
    {
        return this.regExp;
    }

    public String getInFile() {
        return this.inFile;
    }

    /**
     * Records the path, then replaces value with the file's text, with lines joined by "\n".
     */
    public void setInFile(String inFile) {
        this.inFile = inFile;
        File file = new File(inFile);
        try 
        {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuffer stringBuffer = new StringBuffer();
            try
            {
                String line = bufferedReader.readLine();
            
                while(line != null)
                {
                        stringBuffer.append(line+"\n");
                        line = bufferedReader.readLine();
                }
                // Drops the last "\n" appended in the loop; lines "a" and "b" give "a\nb". For an
                // empty file the end index would be -1, the substring call throws, and the catch
                // below leaves value unchanged.
                this.value = stringBuffer.substring(0, stringBuffer.length()-1);
            }
            finally
            {
                // Closing the BufferedReader here also closes the FileReader it wraps, even when
                // reading fails.
                bufferedReader.close();
            }
        }
        catch(Exception E) 
        {
        }
    }

    public String getOutFile() {
        return this.outFile;
    }

    public void setOutFile(String outFile) {
        this.outFile = outFile;
    }

    /**
     * Returns this value having resolved any Rapid variables.
     * @return the resolved value
     */
    public Value resolve(JobData table) throws RapidException
    {
        //We need to check the variable list, if there is any resolve them
        VariableAnalysis analysis = new VariableAnalysis(table);
        analysis.setInput(this.value);
        // The returned SingleValue holds only the resolved text; min, max, regExp and the error
        // message are not carried over.
        SingleValue newValue = new SingleValue(analysis.getOutput(0));
        return newValue;

    }

    public String resolve(JobData data, int subJob) throws RapidException
    {
        //We need to check the variable list, if there is any resolve them
        VariableAnalysis analysis = new VariableAnalysis(data);
        analysis.setInput(this.value);
        // The subJob argument is unused; output 0 is returned, as in resolve(JobData).
        return analysis.getOutput(0);
    }

    public int resolveSize(JobData table) throws RapidException
    {
        return 1;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // The starting value 3 is overwritten here, so the hash starts from the superclass hash,
        // then folds in value only; min, max and regExp are left out, which is allowed because
        // equals still compares them.
        hash = 53 * super.hashCode();
        hash = 29 * hash + (this.value != null ? this.value.hashCode() : 0);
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
        final SingleValue other = (SingleValue) obj;
        if (!super.equals(other)) {
            return false;
        }
        // Each field is equal when it is the same reference, or when it is non-null and equals the
        // other's field; this handles null on either side.
        if (this.value != other.value && (this.value == null || !this.value.equals(other.value))) {
            return false;
        }
        if (this.min != other.min && (this.min == null || !this.min.equals(other.min))) {
            return false;
        }
        if (this.max != other.max && (this.max == null || !this.max.equals(other.max))) {
            return false;
        }
        if (this.regExp != other.regExp && (this.regExp == null || !this.regExp.equals(other.regExp))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String returnStr = "";
        returnStr += "SingleValue\n";
        returnStr += "regexp: "+ this.getRegExp()+"\n";
        returnStr += "error message: "+ this.getErrorMessage()+"\n";
        returnStr += "min "+ this.getMin()+"\n";
        returnStr += "max "+ this.getMax()+"\n";
        returnStr += "Contents: "+ this.get()+"\n";
        return returnStr;
    }
}
