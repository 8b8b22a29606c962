package uk.ac.talrefen.rapid.element.impl;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;
import uk.ac.talrefen.rapid.util.StringUtil;

/**
 * Implements the get and put functions for processing file upload elements.
 *
 */
public class FileUploadElement extends Element {

    // Attributes
    /**
     * The length of the value field.
     */
    private int size = 10;
    /**
     * The file name attached to the upload file.
     */
    private String destination = null;
    /**
     * The name associated with the uploaded file.
     */
    private String fileUploadName = "";

    // Methods
    /**
     * Construction. File upload elements are writable by default.
     */
    public FileUploadElement() {
        // Must be writable by default. Otherwise put would return at the read-only check, so no
        // upload would ever be stored, and getElementsByPage would leave the element out.
        setReadOnly(false); // Important.
    }

    /**
     * Returns the current filename of the uploaded file if one exists.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // Returns the recorded client file name stored under fileUploadName, not the destination
        // path.
        return new SingleValue(job.getFileUpload(fileUploadName));
    }

    /**
     * Stores an uploaded file object on the disk.
     */
    @Override
    public void put(Job job, FileItem uploadFile)
            throws RapidException {

        // A read-only upload, set by the "output" action, ignores the file.
        if (isReadOnly()) {
            return;
        }

        // Throw an exception if the FileItem is something other than a file.
        if (uploadFile.isFormField()) {
            // A plain form field sent under this element is an error, not ignored.
            throw new RapidException("Item " + uploadFile.getFieldName()
                    + " is not a File at element " + getName());
        }

        // Save the uploaded file into the destination file.  First check to see
        // if anything has been uploaded.
        if (!"".equals(uploadFile.getName())) {
            // The client file name is recorded before the write, so it stays set even if the write
            // below fails.
            job.setFileUpload(fileUploadName, uploadFile.getName());

            // The destination template is resolved against this job each time, so one element can
            // write to a different path for each job.
            String resolvedDestination = StringUtil.insertVariables(destination, 0, job);
            File uploadedFile = new File(resolvedDestination);

            try {
                uploadFile.write(uploadedFile);
            } catch (Exception ex) {
                // Any write failure becomes a RapidException. The message shows the unresolved
                // destination template, not the resolved path.
                throw new RapidException("Unable to write file to "
                        + getDestination() + " : " + ex.getMessage());
            }
        }
    }

    /**
     * Plain values are ignored without error, unlike the base class, which throws.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {
        // No action
    }

    /**
     * Returns the expected size of the value field.
     *
     * @return The size of the value field.
     */
    public int getSize() {
        // Defaults to 10 until set.
        return size;
    }

    /**
     * Set the size of the value field.
     *
     * @param value The expected size of the value field.
     */
    public void setSize(int value) {
        size = value;
    }

    /**
     * Get the file name attached to the uploaded file.
     *
     * @return The destination file name.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Set the file name associated with the uploaded file.
     *
     * @param value The file name to set for the destination file.
     */
    public void setDestination(String value) {
        destination = value;
    }

    /**
     * Get the name associated with the uploaded file.
     *
     * @return The file upload name.
     */
    public String getFileUploadName() {
        return fileUploadName;
    }

    /**
     * Set the name associated with the uploaded file.
     *
     * @param name The file upload name to set.
     */
    public void setFileUploadName(String name) {
        fileUploadName = name;
    }

    /**
     * Set the action value.
     *
     * @param action The action value, e.g. Input/Output.
     */
    public void setAction(String action) {

        // Only "output", in any case, makes the element read-only. Any other action, including
        // null, leaves it writable.
        setReadOnly("output".equalsIgnoreCase(action));
    }

    /**
     * Returns a string representation of a FileUploadElement.
     *
     * @return A string representation of the file upload element.
     */
    @Override
    public String toString() {

        String result = "";

        result += "File upload\n";
        result += super.toString();
        result += " size: " + getSize() + "\n";
        result += " destination " + getDestination() + "\n";
        result += " file upload " + getFileUploadName() + "\n";

        return result;
    }
}
