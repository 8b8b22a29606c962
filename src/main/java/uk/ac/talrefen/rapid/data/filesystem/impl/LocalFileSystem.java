package uk.ac.talrefen.rapid.data.filesystem.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/** The file system of this machine, where commands run in a local bash. */
public class LocalFileSystem extends AbstractFileSystem
{
    /**
     * Runs the command with bash -c and waits for it; its standard output is returned whatever
     * its exit status.
     */
    public String execute( String command, JobData table, int subJob ) throws RapidException
    {
        try
        {
            Process process = new ProcessBuilder( "bash", "-c", command ).redirectError( Redirect.INHERIT ).start();
            process.getOutputStream().close();
            InputStream output = process.getInputStream();
            String result = new String( output.readAllBytes() );
            process.waitFor();
            return result;
        }
        catch ( IOException ex )
        {
            throw new RapidException( "Cannot run command on file system " + getName() + " : " + ex.getMessage() );
        }
        catch ( InterruptedException ex )
        {
            throw new RapidException( "Interrupted while running command on file system " + getName() );
        }
    }

    public String toString()
    {
        return "LOCAL FILESYSTEM\ndescription " + getName() + "\nURL: " + getURL() + "\n";
    }
}
