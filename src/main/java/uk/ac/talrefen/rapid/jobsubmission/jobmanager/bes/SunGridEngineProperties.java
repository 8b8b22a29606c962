package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.util.List;
import java.util.Vector;

/**
 * A set of properties for the Sun Grid Engine plugin.
 *
 */
public class SunGridEngineProperties extends BESProperties
{
    private String submitFileName = ".submit-";
    private String SGERoot = "/home/sge/sge";
    private Vector<String> options = new Vector<String>();
    private Vector<String> qsubOptions = new Vector<String>();

    /**
     * Adds a global option to add to the submit script
     * @param option the option to add
     */
    public void addOption(String option)
    {
        getOptions().add(option);
    }

    public void addQsubOption(String option)
    {
        getQsubOptions().add(option);
    }

    /**
     * Gets the file name to use when creating the submit file.
     */
    public String getSubmitFileName()
    {
        return submitFileName;
    }

    public void setSubmitFileName(String submitFileName)
    {
        this.submitFileName = submitFileName;
    }

    public String getSGERoot()
    {
        return SGERoot;
    }

    public void setSGERoot(String SGERoot)
    {
        this.SGERoot = SGERoot;
    }

    public List<String> getOptions()
    {
        return options;
    }

    public List<String> getQsubOptions()
    {
        return qsubOptions;
    }
}
