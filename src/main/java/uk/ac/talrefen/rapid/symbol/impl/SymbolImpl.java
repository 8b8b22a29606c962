/*
 * Default Symbol that keeps its value in the given JobData under a variable name separate from the
 * symbol name. Writes are silently dropped while the symbol is read-only, which is its initial
 * state, so callers must clear the flag before any put has an effect; get works either way.
 */
package uk.ac.talrefen.rapid.symbol.impl;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.symbol.Symbol;
import uk.ac.talrefen.rapid.value.Value;

public class SymbolImpl implements Symbol {

    private String variableName = "";
    private String symbolName = "";
    private String page = "";
    private boolean readonly = true;
    /**
     * -1 means no sub-job, so a list put replaces the whole value.
     */
    private int subJob = -1;

    public void setVariableName( String name ) {
        this.variableName = name;
    }

    public String getVariableName() {
        return this.variableName;
    }

    public Value get(JobData table) throws RapidException {
        return table.getVariable( variableName );
    }

    public void put( JobData table, Value value ) throws RapidException {
        if ( !isReadOnly() ) table.setVariable( variableName, value );
    }

    public void put( JobData data, FileItem item) throws RapidException {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public void put( JobData table, List<String> values ) throws RapidException {
        if ( !isReadOnly() ) {
            // The list is written into the Value that get returns from the JobData rather than a
            // new Value being stored.
            Value value = get(table);
            // With a sub-job set only the first string is kept: subJob 2 with ["a","b"] puts "a"
            // at sub-job 2. An empty list falls through to put(values) with nothing in it.
            if ( this.getSubJob() > -1 && values.size() > 0 ) {
                value.put( this.getSubJob(), values.get(0) );
            } else {
                value.put( values );
            }
        }
    }

    public String getPage() {
        return page;
    }

    public void setPage( String page ) {
        this.page = page;
    }

    public boolean isReadOnly() {
        return readonly;
    }

    public void setReadOnly( boolean readonly ) {
        this.readonly = readonly;
    }

    public int getSubJob() {
        return this.subJob;
    }

    public void setSubJob( int subJob ) {
        this.subJob = subJob;
    }

    public String getSymbolName() {
        return this.symbolName;
    }

    public void setSymbolName( String name ) {
        this.symbolName = name;
    }


    @Override
   public String toString() {
        String result = "\nxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n";
        result += "Symbol "+symbolName+"\n";
        result += "variable "+variableName+"\n";
        result += "page "+page+"\n";
        result += "subjob "+subJob+"\n";
        result += "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        return result;
   }

}
