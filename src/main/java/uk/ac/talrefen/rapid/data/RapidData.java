/*
 * Holds one user's state for the portal: the constructor reads each part of the Rapid XML document
 * from the same URL, then starts an empty job data from the job template. Buttons and the portlet
 * read and replace that state: the job data being filled in, the table of submitted jobs, the
 * current page and the user name.
 */
package uk.ac.talrefen.rapid.data;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.button.ButtonTable;
import uk.ac.talrefen.rapid.data.browser.FileBrowserTable;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataImpl;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;
import uk.ac.talrefen.rapid.jobdata.JobDataTableImpl;
import uk.ac.talrefen.rapid.jobsubmission.JobQueueTable;
import uk.ac.talrefen.rapid.symbol.SymbolTable;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;
import uk.ac.talrefen.rapid.xml.ButtonTableReader;
import uk.ac.talrefen.rapid.xml.FileBrowserReader;
import uk.ac.talrefen.rapid.xml.FileSystemReader;
import uk.ac.talrefen.rapid.xml.JobQueueReader;
import uk.ac.talrefen.rapid.xml.JobReader;
import uk.ac.talrefen.rapid.xml.PersistenceReader;
import uk.ac.talrefen.rapid.xml.RapidConfigurationReader;
import uk.ac.talrefen.rapid.xml.SymbolTableReader;

/**
 * Everything one user works with, read from the Rapid symbol file: the job template, the file
 * systems, queues, symbols, file browsers, buttons and pages, the jobs submitted so far and the
 * job data being filled in now.
 */
public class RapidData {

    private Job job;
    private FileSystemTable fileSystemTable;
    private JobQueueTable jobQueueTable;
    private SymbolTable symbolTable;
    private FileBrowserTable fileBrowserTable;
    private ButtonTable buttonTable;
    private RapidConfiguration configuration;
    /**
     * Starts empty on each load; submitted jobs are added by SubmitButton, and the whole table can
     * be swapped through setJobDataTable.
     */
    private JobDataTable jobDataTable = new JobDataTableImpl();
    private JobData jobData;
    /**
     * Null means the first page of the configuration.
     */
    private String currentPage = null;
    private String userName = null;

    public RapidData(URL xmlFile) throws IOException, SAXException, ParserConfigurationException {
        job = JobReader.read(xmlFile);
        fileSystemTable = FileSystemReader.read(xmlFile);
        // Must follow the job and file system reads, since each queue is built with both.
        jobQueueTable = JobQueueReader.read(xmlFile, job, fileSystemTable);
        symbolTable = SymbolTableReader.read(xmlFile);
        fileBrowserTable = FileBrowserReader.read(xmlFile);
        buttonTable = ButtonTableReader.read(xmlFile);
        PersistenceReader.read(xmlFile);
        configuration = RapidConfigurationReader.read(xmlFile);
        // Comes last because the new job data is built from the job read above.
        newJobData();
    }

    /**
     * Starts a fresh job data from the job template, with a new job ID.
     */
    public void newJobData() {
        // Replaces the current job data without adding the old one to the job data table; callers
        // that keep it must store it first, as SubmitButton does.
        jobData = new JobDataImpl(new JobIDValue(), job);
    }

    public Job getJob() {
        return job;
    }

    public JobData getJobData() {
        return jobData;
    }

    /**
     * Reads the plain ID string from the current job data's JobIDValue, so it changes after
     * newJobData.
     */
    public String getJobID() {
        return jobData.getJobID().getJobID();
    }

    public JobDataTable getJobDataTable() {
        return jobDataTable;
    }

    public void setJobDataTable(JobDataTable jobDataTable) {
        this.jobDataTable = jobDataTable;
    }

    public FileSystemTable getFileSystemTable() {
        return fileSystemTable;
    }

    public JobQueueTable getJobQueueTable() {
        return jobQueueTable;
    }

    public SymbolTable getSymbolTable() {
        return symbolTable;
    }

    public FileBrowserTable getFileBrowserTable() {
        return fileBrowserTable;
    }

    public ButtonTable getButtonTable() {
        return buttonTable;
    }

    /**
     * The page being shown; the first page of the document until a button moves on.
     */
    public String getCurrentPage() {
        // If the configuration holds no pages and no page is set, the list lookup throws an
        // IndexOutOfBoundsException.
        return currentPage == null ? configuration.getPage(0) : currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
