package uk.ac.talrefen.rapid.symbol.impl;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;

/**
 * A file uploaded from a page: it is saved under its own name in the destination folder, which
 * may hold $variables, and the variable is set to the saved file's path.
 */
public class FileUploadSymbol extends SymbolImpl {

    private String destination = "";

    public FileUploadSymbol() {
        // Uploads are written by the user
        setReadOnly( false );
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination( String destination ) {
        this.destination = destination == null ? "" : destination.trim();
    }

    public void put( JobData data, FileItem item ) throws RapidException {
        if ( isReadOnly() ) return;
        VariableAnalysis analysis = new VariableAnalysis( data );
        analysis.setInput( destination );
        File folder = new File( analysis.getOutput( 0 ) );
        File file = new File( folder, new File( item.getName() ).getName() );
        try {
            folder.mkdirs();
            item.write( file );
        } catch ( Exception ex ) {
            throw new RapidException( "Cannot save uploaded file " + file + " : " + ex.getMessage() );
        }
        get( data ).put( file.getPath() );
    }

    @Override
    public String toString() {
        return "\nFILE UPLOAD to " + destination + super.toString();
    }
}
