/*
 * Declares a named entry that reads and writes a Value kept in a JobData, tagged with a page, a
 * sub-job index and a read-only flag; SymbolImpl and GlobalVariableSymbol implement it.
 */
package uk.ac.talrefen.rapid.symbol;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.value.Value;

public interface Symbol {

    int getSubJob();

    void setSubJob(int subJob);

    String getSymbolName();

    void setSymbolName(String name);

    String getPage();

    void setPage(String page);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    Value get( JobData table ) throws RapidException;

    void put( JobData table, Value value ) throws RapidException;

    void put( JobData data, FileItem item ) throws RapidException;

    /**
     * In SymbolImpl, a sub-job index of -1 stores the whole list, otherwise only the first string
     * at that sub-job.
     */
    void put( JobData data, List<String> values ) throws RapidException;
}
