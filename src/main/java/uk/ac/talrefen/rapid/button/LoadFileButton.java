/*
 * Reads a whole file into the button's job variable as a one-item list.
 */
package uk.ac.talrefen.rapid.button;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**
 * Reads a file into the job variable.
 */
public class LoadFileButton extends FileButton {

    protected void transfer(FileObject file, JobData jobData) throws FileSystemException, RapidException {
        try {
            InputStream in = file.getContent().getInputStream();
            // The bytes are decoded with the platform's default charset.
            String content = new String(in.readAllBytes());
            in.close();
            jobData.getVariable(getVariable()).put(Collections.singletonList(content));
        } catch (IOException ex) {
            // Wrapping the IO error lets FileButton report it with the path and file system name.
            throw new FileSystemException(ex);
        }
    }
}
