/*
 * Holds the file browsers in a map keyed by each browser's path variable name and passes update
 * and clear on to all of them.
 */
package uk.ac.talrefen.rapid.data.browser.impl;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.browser.FileBrowser;
import uk.ac.talrefen.rapid.data.browser.FileBrowserTable;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**The file browsers, keyed by the name of their path variable.
 * Impl
 */
public class FileBrowserTableImpl implements FileBrowserTable
{
    private Map<String, FileBrowser> fileBrowserMap;

    public FileBrowserTableImpl()
    {
        fileBrowserMap = new HashMap<String,FileBrowser>();
    }

	public void addFileBrowser( FileBrowser fileBrowser ) throws RapidException
	{
        // The key is read once here; a browser with the same path variable name replaces the
        // earlier one, and renaming a browser later does not rekey it.
        fileBrowserMap.put( fileBrowser.getPathVariableName(), fileBrowser );
	}
	
	public int size() {return fileBrowserMap.size();}

	public void update( FileSystemTable fileSystems, JobData data ) throws RapidException
	{
		for ( FileBrowser browser : fileBrowserMap.values() )
		{
            try
            {
			    // The first failure stops the loop, so browsers visited later, in HashMap order,
			    // are not updated; the cause survives only as message text.
			    browser.update( fileSystems, data );
            }
            catch ( Exception ex )
            {
                throw new RapidException("Error updating browser: " + ex.getMessage() );
            }
		}
	}
	
	public void clear()
	{
		for ( FileBrowser browser : fileBrowserMap.values() )
		{
			// Entries stay in the map.
			browser.clear();
		}
	}

    public FileBrowser getFileBrowser( String name ) throws RapidException
    {
        FileBrowser result = fileBrowserMap.get( name );

        if ( result == null )
        {
            throw new RapidException( "Could not find file browser for variable " + name );
        }

        return result;
    }
}
