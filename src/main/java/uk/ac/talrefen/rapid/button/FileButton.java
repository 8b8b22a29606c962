/*
 * Moves a job variable between the current job data and a file: press expands $references in the
 * path for sub-job 0, looks up the named file system, connects to it with the job data, resolves
 * the path there and hands the file to the subclass's transfer, which reads or writes it.
 * File-system and MyProxy failures come back as a RapidException that names the path or the file
 * system.
 */
package uk.ac.talrefen.rapid.button;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemConnector;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;

/**
 * A button that moves a job variable to or from a file: the path, which may hold $variables, on
 * the named file system.
 */
public abstract class FileButton extends Button {

    private String variable = null;
    private String path = null;
    private String fileSystem = null;

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(String fileSystem) {
        this.fileSystem = fileSystem;
    }

    public void press(RapidData rapidData) throws RapidException {
        JobData jobData = rapidData.getJobData();
        VariableAnalysis analysis = new VariableAnalysis(jobData);
        analysis.setInput(path);
        // For example path $dir/out.txt with dir holding results gives results/out.txt; a name the
        // job data does not hold stays as $name.
        String resolvedPath = analysis.getOutput(0);
        try {
            AbstractFileSystem system = rapidData.getFileSystemTable().getFileSystem(fileSystem);
            FileObject file = FileSystemConnector.getInstance().connect(system, jobData, 0).resolveFile(resolvedPath);
            transfer(file, jobData);
            file.close();
        } catch (FileSystemException ex) {
            // A FileSystemException raised inside transfer, including wrapped IO errors, is
            // reported here with the resolved path.
            throw new RapidException("Error accessing " + resolvedPath + " on file system " + fileSystem + " : " + ex.getMessage());
        } catch (MyProxyException ex) {
            throw new RapidException("Error obtaining MyProxy credentials for file system " + fileSystem + " : " + ex.getMessage());
        }
    }

    protected abstract void transfer(FileObject file, JobData jobData) throws FileSystemException, RapidException;
}
