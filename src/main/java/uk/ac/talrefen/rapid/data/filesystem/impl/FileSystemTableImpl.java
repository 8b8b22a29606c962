/*
 * Stores file systems in a HashMap keyed by their name, refusing null and duplicate names and
 * throwing RapidException for unknown keys.
 */
package uk.ac.talrefen.rapid.data.filesystem.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;

public class FileSystemTableImpl implements FileSystemTable
{
	private Map<String,AbstractFileSystem> fileSystemTable;
	
	public FileSystemTableImpl()
	{
		fileSystemTable = new HashMap<String,AbstractFileSystem>();
	}

	public AbstractFileSystem getFileSystem( String key ) throws RapidException
	{
		AbstractFileSystem result = null;

		result = fileSystemTable.get( key );

		if ( result == null )
		{
			throw new RapidException("No FileSystem named " + key + " in table!");
		}

		return result;
	}

	public void addFileSystem( AbstractFileSystem fileSystem ) throws RapidException
	{
		if ( fileSystem.getName() == null )
		{
			throw new RapidException( "Trying to add a FileSystem with <null> name" );
		}

		// The name is read at add time; renaming the file system afterwards leaves it under its
		// old key.
		if ( fileSystemTable.get( fileSystem.getName() ) != null )
		{
			throw new RapidException( "Adding duplicate filesystem name: '" + fileSystem.getName() + "'");
		}

		fileSystemTable.put( fileSystem.getName(), fileSystem );
	}

	public Collection<String> getFileSystemNames()
	{
		// The live key-set view: it shows later additions, and removing a name from it removes
		// that file system from the table.
		return fileSystemTable.keySet();
	}

	public int size() { return fileSystemTable.size(); }
}
