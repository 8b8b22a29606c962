/*
 * Declares a lookup of AbstractFileSystem objects by name, with adding, listing of names and a
 * count.
 */
package uk.ac.talrefen.rapid.data.filesystem;

import java.util.Collection;

import uk.ac.talrefen.rapid.exception.RapidException;

public interface FileSystemTable
{
	public AbstractFileSystem getFileSystem( String key ) throws RapidException;

	public void addFileSystem( AbstractFileSystem fileSystem ) throws RapidException;

	public Collection<String> getFileSystemNames();

	public int size();

}
