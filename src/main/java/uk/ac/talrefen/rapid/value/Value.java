/*
 * Declares a string holder that may hold one value per sub-job, with bulk puts, validation with an
 * error message, copying, printing through a ValuePrinter and resolution against a JobData.
 */
package uk.ac.talrefen.rapid.value;

import java.util.List;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jsp.ValuePrinter;

public interface Value {

    String get();

    String get( int subJob );

    void put( String value );

    void put( int subJob, String value );

    void put( String values[] );

    void put( List<String> values );

    String print(ValuePrinter printer) throws RapidException;

    int size();

    Value copy();

    boolean validate();

    String getErrorMessage();

    String resolve( JobData current, int subJob ) throws RapidException;

    int resolveSize( JobData current ) throws RapidException;
}
