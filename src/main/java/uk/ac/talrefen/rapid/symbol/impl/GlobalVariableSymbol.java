/*
 * A symbol whose value lives in the shared GlobalVariables store under its variable name rather
 * than in the JobData passed in, so every job reads and writes the same value.
 */
package uk.ac.talrefen.rapid.symbol.impl;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.GlobalVariables;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;

public class GlobalVariableSymbol extends SymbolImpl {

    public GlobalVariableSymbol() {
        // Force globals to be writeable
        setReadOnly( false );
    }

    public void setVariableName( String name ) {
        // Naming the symbol also resets that global to a new ArrayValue, replacing anything
        // already stored under the name.
        GlobalVariables.setGlobalVariable(name, new ArrayValue() );
        super.setVariableName(name);
    }

    public Value get(JobData table) throws RapidException {
        return GlobalVariables.getGlobalVariable( getVariableName() );
    }

    public void put( JobData table, Value value ) throws RapidException {
        GlobalVariables.setGlobalVariable( getVariableName(), value );
    }

    @Override
    public String toString() {
        return "\nGLOBAL VARIABLE\n"+super.toString();
    }



}
