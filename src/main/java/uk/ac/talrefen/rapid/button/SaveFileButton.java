/*
 * Writes the button's job variable, read as one string, into a file.
 */
package uk.ac.talrefen.rapid.button;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**
 * Writes the job variable into a file.
 */
public class SaveFileButton extends FileButton {

    protected void transfer(FileObject file, JobData jobData) throws FileSystemException, RapidException {
        try {
            OutputStream out = file.getContent().getOutputStream();
            // The string is encoded with the platform's default charset and written in one go.
            out.write(jobData.getVariable(getVariable()).get().getBytes());
            out.close();
        } catch (IOException ex) {
            // Wrapping the IO error lets FileButton report it with the path and file system name.
            throw new FileSystemException(ex);
        }
    }
}
