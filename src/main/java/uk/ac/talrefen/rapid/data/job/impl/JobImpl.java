/*
 * Collects everything needed to run a job: executable, standard streams, working directory,
 * submission server, indexed parameters and environment variables, named data stages, local
 * variables, upload paths and authentications. Each value may hold several entries, one per
 * sub-job. finalise takes the largest size as the sub-job count, then asks every value to finalise
 * against the job, and each value reads that count back through getNumberOfSubJobs. Only after
 * that does it replace the job ID and stamp the date that JobTableImpl sorts by.
 */
package uk.ac.talrefen.rapid.data.job.impl;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.filesystem.security.AuthIndex;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;
import uk.ac.talrefen.rapid.data.impl.ArrayValue;
import uk.ac.talrefen.rapid.data.impl.EmptyValue;
import uk.ac.talrefen.rapid.data.impl.JobIDValue;
import uk.ac.talrefen.rapid.data.job.DataStage;
import uk.ac.talrefen.rapid.data.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.StageType;

public class JobImpl implements Job {

  /**
   * Placeholder until finalise swaps in a JobIDValue built from the sub-job count.
   */
  private Value jobid = new ArrayValue();
  private Value executable = new EmptyValue();
  private Value stdin = new EmptyValue();
  private Value stdout = new EmptyValue();
  private Value stderr = new EmptyValue();
  private Value workingDir = new EmptyValue();
  private Value submissionServer = new EmptyValue();
  /**
   * Holds the construction time at first; finalise overwrites it with the finalisation time.
   */
  private Date date = new Date();

  private List<Value> parameterList = new Vector<Value>();
  /**
   * Keyed by index rather than held in a list, so indexes may be sparse and the name and value for
   * one index can arrive separately.
   */
  private Map<Integer, EnvironmentVariable> environmentMap = new HashMap<Integer, EnvironmentVariable>();
  private Map<String, DataStage> datastageMap = new HashMap<String, DataStage>();
  private Map<String, Value> localVariableMap = new HashMap<String, Value>();
  private Map<String, String> fileUploadMap = new HashMap<String, String>();

  /**
   * Each key carries either a file-system name or a data-stage name with its stage type; the
   * lookup methods build keys with the other part null.
   */
  private Map<AuthIndex, Authentication> authenticationMap = new HashMap<AuthIndex, Authentication>();

  /**
   * Zero until finalise, and it only grows, since each step keeps the larger of the old count and
   * a value's size.
   */
  private int numberOfSubJobs = 0;

  /**
   * Returns the value of the job variable or NULL if no variable is associated
   * with the name, case sensitive.
   *
   * @param name
   *            the case sensitive variable name
   * @return the value of the variable
   */
  public Value getVariable(String name) {
    return localVariableMap.get(name);
  }

  /**
   * Replaces any earlier value under the same case-sensitive name; a null value makes getVariable
   * return null, just as for a missing name.
   */
  public void setVariable(String name, Value value) {
    localVariableMap.put(name, value);
  }

  public Value getJobID() {
    return jobid;
  }

  public void setJobID(Value jobID) {
    this.jobid = jobID;
  }

  public Value getExecutable() {
    return executable;
  }

  public void setExecutable(Value executable) {
    this.executable = executable;
  }

  public Value getStdin() {
    return stdin;
  }

  public void setStdin(Value stdin) {
    this.stdin = stdin;
  }

  public Value getStdout() {
    return stdout;
  }

  public void setStdout(Value stdout) {
    this.stdout = stdout;
  }

  public Value getStderr() {
    return stderr;
  }

  public void setStderr(Value stderr) {
    this.stderr = stderr;
  }

  public Value getWorkingDir() {
    return workingDir;
  }

  public void setWorkingDir(Value workingdir) {
    this.workingDir = workingdir;
  }

  /**
   * Valid indexes run from 0 to size minus 1; with three parameters, index 3 throws and reports a
   * maximum of 3.
   */
  public Value getParameter(int index) throws RapidException {
    if ((index < 0) || (index >= parameterList.size())) {
      throw new RapidException("No parameter with index " + index
          + " maximum parameters: " + parameterList.size());
    }
    return parameterList.get(index);
  }

  /**
   * Returns the live list, so changes made by the caller alter the job's parameters.
   */
  public List<Value> getParameterList() {
    return parameterList;
  }

  public void addParameter(Value parameter) {
    parameterList.add(parameter);
  }

  // pads the list with empty values up to index, then replaces the entry there
  public void addParameter(int index, Value parameter) {
    if (parameter == null)
      return;
    while (index >= parameterList.size()) {
      parameterList.add(new EmptyValue());
    }
    parameterList.remove(index);
    parameterList.add(index, parameter);
  }

  public EnvironmentVariable getEnvironmentVariable(int index)
      throws RapidException {
    // A missing index throws instead of returning null, unlike getVariable.
    EnvironmentVariable result = (EnvironmentVariable) environmentMap.get(index);
    if (result == null)
      throw new RapidException(
          "Index out of range for environment variable. Index: " + index);
    return result;
  }

  public Collection<EnvironmentVariable> getEnvironmentVariableCollection() {
    return environmentMap.values();
  }

  /**
   * Creates the entry on first use so the name and value for one index can be added in either
   * order; a null name is ignored.
   */
  public void addEnvironmentName(int index, Value name) {
    if (name == null)
      return;
    EnvironmentVariable env = (EnvironmentVariable) environmentMap.get(index);
    if (env == null) {
      env = new EnvironmentVariable();
    }
    env.setName(name);
    addEnvironmentVariable(index, env);
  }

  public void addEnvironmentValue(int index, Value value) {
    if (value == null)
      return;
    EnvironmentVariable env = (EnvironmentVariable) environmentMap.get(index);
    if (env == null) {
      env = new EnvironmentVariable();
    }
    env.setValue(value);
    addEnvironmentVariable(index, env);
  }

  public void addEnvironmentVariable(int index, EnvironmentVariable environment) {
    environmentMap.put(index, environment);
  }

  public void addDataStage(String name, DataStage datastage) {
    datastageMap.put(name, datastage);
  }

  public boolean existsDataStage(String name) {
    return null != datastageMap.get(name);
  }

  public DataStage getDataStage(String name) throws RapidException {
    DataStage result = datastageMap.get(name);
    if (result == null)
      throw new RapidException("No DataStage found with name '" + name + "'");
    return result;
  }

  public Set<String> getDataStages() {
    return datastageMap.keySet();
  }

  public Value getSubmissionServer() {
    return submissionServer;
  }

  public void setSubmissionServer(Value submissionServer) {
    this.submissionServer = submissionServer;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setFileUpload(String variable, String fullPath) {
    fileUploadMap.put(variable, fullPath);
  }

  /**
   * An unknown variable yields the empty string instead of null.
   */
  public String getFileUpload(String variable) {
    String result = fileUploadMap.get(variable);
    if (result == null) {
      result = "";
    }
    return result;
  }

  /**
   * The key is built from the three arguments as given; the lookups below use keys whose unused
   * parts are null.
   */
  public void addAuthentication(String fileSystemName, String dataStageName,
      StageType targetVsSource, Authentication auth) {
    authenticationMap.put(new AuthIndex(fileSystemName, dataStageName,
        targetVsSource), auth);
  }

  // a data stage specific authentication wins over the filesystem one
  public Authentication getAuthentication(String fileSystemName,
      String dataStageName, StageType targetVsSource) {
    Authentication result = getAuthentication(dataStageName, targetVsSource);
    if (result == null)
      result = getAuthentication(fileSystemName);
    return result;
  }

  public Authentication getAuthentication(String fileSystemName) {
    return (fileSystemName == null) ? null
        : authenticationMap.get(new AuthIndex(fileSystemName,
            null, null));
  }

  public Authentication getAuthentication(String dataStageName,
      StageType targetVsSource) {
    return ((dataStageName == null) || (targetVsSource == null)) ? null
        : authenticationMap.get(new AuthIndex(null, dataStageName,
            targetVsSource));
  }

  public String toString() {
    String result = "JOB REPOSITORY:\n=====================\n";
    result += "ID: " + jobid.toString() + "\n";
    result += "EXEC: " + executable + "\n";
    result += "STDIN: " + stdin + "\n";
    result += "STDOUT: " + stdout + "\n";
    result += "STDERR: " + stderr + "\n";
    result += "WDIR: " + workingDir + "\n";
    result += "Submision Server " + getSubmissionServer() + "\n";

    result += "Parameters: ";
    for (int i = 0; i < parameterList.size(); i++)
      result += parameterList.get(i) + " : ";
    result += "\n";

    result += "Environment Vars: ";
    for (EnvironmentVariable environment : environmentMap.values())
      result += environment;
    result += "\n";

    result += "DataStage:\n";
    Set<String> keyset = datastageMap.keySet();
    Iterator<String> it = keyset.iterator();
    while (it.hasNext()) {
      String key = it.next();
      DataStage ds = datastageMap.get(key);
      result += "----------------------------\n";
      result += "DataStage: " + key + "\n";
      result += ds.toString();
    }
    result += "----------------------------\n";
    return result;
  }

  @Override
  public int getNumberOfSubJobs() {
    return numberOfSubJobs;
  }

  public void finalise() throws RapidException {
    // the number of sub-jobs is the largest size of any value of the job
    numberOfSubJobs = Math.max(getStderr().size(), numberOfSubJobs);
    numberOfSubJobs = Math.max(getStdin().size(), numberOfSubJobs);
    numberOfSubJobs = Math.max(getStdout().size(), numberOfSubJobs);
    numberOfSubJobs = Math.max(getExecutable().size(), numberOfSubJobs);
    numberOfSubJobs = Math.max(getWorkingDir().size(), numberOfSubJobs);
    numberOfSubJobs = Math.max(getSubmissionServer().size(), numberOfSubJobs);

    // Environment names and values count too; for example, stdout of size 3 and a parameter of
    // size 5 give five sub-jobs.
    for (EnvironmentVariable env : getEnvironmentVariableCollection()) {
      numberOfSubJobs = Math.max(env.getName().size(), numberOfSubJobs);
      numberOfSubJobs = Math.max(env.getValue().size(), numberOfSubJobs);
    }

    for (Value parameter : getParameterList()) {
      numberOfSubJobs = Math.max(parameter.size(), numberOfSubJobs);
    }

    // Runs only after the count is final, because values such as UUIDValue read getNumberOfSubJobs
    // to pad themselves to it.
    getStderr().finalise(this);
    getStdin().finalise(this);
    getStdout().finalise(this);
    getExecutable().finalise(this);
    getWorkingDir().finalise(this);
    getSubmissionServer().finalise(this);

    for (EnvironmentVariable env : getEnvironmentVariableCollection()) {
      env.getName().finalise(this);
      env.getValue().finalise(this);
    }
    for (Value parameter : getParameterList()) {
      parameter.finalise(this);
    }

    // Data-stage values are finalised against the count but never raise it; each URL is touched
    // only if present, since its getter throws when it is unset.
    for (DataStage dataStage : datastageMap.values()) {
      dataStage.getFileName().finalise(this);
      if (dataStage.existsSourceURL()) {
        dataStage.getSourceURL().getFileSystem().finalise(this);
        dataStage.getSourceURL().getPath().finalise(this);
      }
      if (dataStage.existsTargetURL()) {
        dataStage.getTargetURL().getFileSystem().finalise(this);
        dataStage.getTargetURL().getPath().finalise(this);
      }
    }

    // The ID is rebuilt from the sub-job count, replacing any earlier ID.
    setJobID(new JobIDValue(numberOfSubJobs));

    // Marks when the job was finalised; JobTableImpl orders its job list newest first by this
    // date.
    setDate(Calendar.getInstance().getTime());
  }
}
