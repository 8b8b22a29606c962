package uk.ac.talrefen.rapid.data.job;

import uk.ac.talrefen.rapid.data.Value;

/**
 * Represents characteristics of a DataStageURL, which include a FileSystem
 * and path. Under normal conditions this will be owned by a DataStage. 
 *
 */
public interface DataStageURL {
  Value getPath();
  void setPath(Value path);
	
  Value getFileSystem();
  void setFileSystem(Value fileSystem);
  /**
   * A modified flag is raised by its setter and stays raised until it is cleared explicitly.
   */
  boolean isPathModified();
  void clearPathModified();
  boolean isFileSystemModified();
  void clearFileSystemModified();
}
