/*
 * Stores one job description: single Values for executable, standard streams, working directory
 * and submission server, plus maps of named variables, indexed parameters, indexed environment
 * variables, named data stages and named file uploads. Single Values start as EmptyValue and the
 * date as construction time, so reads before any set return objects. Lookups differ on absence:
 * parameters yield EmptyValue and file uploads an empty string, while environment variables, data
 * stages and variables throw RapidException. Parameters and environment entries are keyed by index
 * rather than held in lists, so they can be filled out of order and gaps are allowed.
 */
package uk.ac.talrefen.rapid.job.impl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.DataStage;
import uk.ac.talrefen.rapid.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.EmptyValue;

public class JobImpl implements Job
{
	
	private Value executable = new EmptyValue();  
	private Value stdin = new EmptyValue();
	private Value stdout = new EmptyValue();
	private Value stderr = new EmptyValue();
	private Value workingDir = new EmptyValue();
	private Value submissionServer = new EmptyValue();

	/**
	 * Construction time by default; setDate replaces it.
	 */
	private Date jobDate = new Date();
	
	private Map<String,Value> variableMap = new HashMap<String,Value>();
	
	/**
	 * Sparse index-to-entry maps; getParameterList turns the parameter map into a dense list.
	 */
	private Map<Integer, Value> parameterMap = new HashMap<Integer, Value>();
    private Map<Integer, EnvironmentVariable> environmentMap = new HashMap<Integer, EnvironmentVariable>();
	private Map<String,DataStage> datastageMap = new HashMap<String,DataStage>();
	
	private Map<String,String> fileUploadMap = new HashMap<String,String>();
        
	public JobImpl()
	{
	}

    @Override
	public Value getExecutable()
	{
		return executable;
	}

    /**
     * Setters store whatever is given, null included, so the matching getters may then return
     * null.
     */
    @Override
    public void setExecutable( Value executable )
    {
        this.executable = executable;
    }

    @Override
    public Value getStdin()
    {
        return stdin;
    }

    @Override
    public void setStdin( Value stdin )
    {
        this.stdin = stdin;
    }

    @Override
    public Value getStdout()
    {
        return stdout;
    }

    @Override
    public void setStdout( Value stdout )
    {
        this.stdout = stdout;
    }

    @Override
    public Value getStderr()
    {
        return stderr;
    }

    @Override
    public void setStderr( Value stderr )
    {
        this.stderr = stderr;
    }

    @Override
    public Value getWorkingDir()
    {
        return workingDir;
    }

    @Override
    public void setWorkingDir( Value workingdir )
    {
        this.workingDir = workingdir;
    }

    @Override
    public Value getParameter( int index )
    {
        // An index never set returns a fresh EmptyValue rather than throwing.
        Value result = parameterMap.get( index );

        if( result == null )
        {
            return new EmptyValue();
        }
        return result;
    }

    @Override
    public List<Value> getParameterList()
    {
        // Walks indexes upward from 0 until every key has been emitted, filling gaps with
        // EmptyValue. Example: keys {0, 2} give [p0, EmptyValue, p2], the loop stopping once the
        // count of remaining keys reaches zero.
        Set<Integer> indexSet = parameterMap.keySet();
        List<Value> parameterList = new Vector<Value>();
        int numberOfKeys = indexSet.size();
        Integer currentIndex = 0;

        while( numberOfKeys != 0 )
        {
            if( indexSet.contains( currentIndex ) )
            {
                parameterList.add( parameterMap.get( currentIndex ) );
                numberOfKeys--;
            }
            else
            {
                parameterList.add( new EmptyValue() );
            }
            currentIndex++;
        }
        return parameterList;
    }

    @Override
    public void addParameter( Value parameter )
    {
        // Appends after the highest existing index. Example: keys {0, 3} put the new parameter at
        // 4; an empty map puts it at 0.
        int max = -1;
        Set<Integer> indexSet = parameterMap.keySet();

        for( int index : indexSet )
        {
            if( index > max )
            {
                max = index;
            }
        }
        parameterMap.put( max + 1, parameter );
    }

    @Override
    public void addParameter( int index, Value parameter )
    {
        // Null parameters are dropped; an existing entry at the index is replaced.
        if( parameter == null )
        {
            return;
        }
        parameterMap.put( index, parameter );
    }

    /**
     * Throws when no entry is stored at the index, whether it was never set or lies in a gap.
     */
    @Override
    public EnvironmentVariable getEnvironmentVariable( int index ) throws RapidException
    {
        EnvironmentVariable result = environmentMap.get( index );

        if( result == null )
        {
            throw new RapidException( "Index out of range for environment variable. Index: " + index );
        }
        return result;
    }

    @Override
    public Collection<EnvironmentVariable> getEnvironmentVariableCollection()
    {
        // Returns the map's live values view, in hash order rather than index order.
        return environmentMap.values();
    }

    @Override
    public void addEnvironmentName( int index, Value name )
    {
        // A null name is ignored and creates no entry.
        if( name == null )
        {
            return;
        }
        // Reuses any entry already at the index, so a name and value added by separate calls, in
        // either order, end up in one EnvironmentVariable.
        EnvironmentVariable env = environmentMap.get( index );

        if( env == null )
        {
            env = new EnvironmentVariable();
        }

        env.setName( name );
        addEnvironmentVariable( index, env );
    }

    @Override
    public void addEnvironmentValue( int index, Value value )
    {
        if( value == null )
        {
            return;
        }
        EnvironmentVariable env = environmentMap.get( index );

        if( env == null )
        {
            env = new EnvironmentVariable();
        }

        env.setValue( value );
        addEnvironmentVariable( index, env );
    }

    @Override
    public void addEnvironmentVariable( int index, EnvironmentVariable environment )
    {
        // Replaces any entry at the index, including one built by addEnvironmentName or
        // addEnvironmentValue.
        environmentMap.put( index, environment );
    }

    @Override
    public void addDataStage( String name, DataStage datastage )
    {
        datastageMap.put( name, datastage );
    }

    @Override
    public boolean existsDataStage( String name )
    {
        // Tests for a non-null mapping, so a name mapped to null counts as absent.
        return null != datastageMap.get( name );
    }

    @Override
    public DataStage getDataStage( String name ) throws RapidException
    {
        DataStage result = datastageMap.get( name );

        if( result == null )
        {
            throw new RapidException( "No DataStage found with name '" + name + "'" );
        }

        return result;
    }

    public Set<String> getDataStages()
    {
        // Live key view of the map, so later addDataStage calls show up in it.
        return datastageMap.keySet();
    }

        @Override
	public Value getSubmissionServer()
	{
		return submissionServer;
	}
        
        @Override
	public void setSubmissionServer( Value submissionServer )
	{
		this.submissionServer = submissionServer;
	}

    @Override
	public Date getDate() {
		return jobDate;
	}
	
        @Override
	public void setDate( Date date )
	{
		this.jobDate = date;
	}
	
        @Override
        public void setFileUpload( String name, String fileName )
        {
            // Replaces any earlier file path under the same tag.
            this.fileUploadMap.put( name, fileName );
        }
        
        public String getFileUpload( String name )
        {
            // Missing tags yield an empty string instead of null.
            String result = this.fileUploadMap.get( name );
            if( result == null )
            {
                result = "";
            }
            return result;
        }

    @Override
	public String toString()
	{

            // Builds the report by repeated concatenation, one labelled line per single field.
            String result = "JOB REPOSITORY:\n=====================\n";
            result += "EXEC: " + executable + "\n";
            result += "STDIN: " + stdin + "\n";
            result += "STDOUT: " + stdout + "\n";
            result += "STDERR: " + stderr + "\n";
            result += "WDIR: " + workingDir + "\n";

            result += "Submision Server " + getSubmissionServer() + "\n";
            result += "Local variables\n";

            result += "Parameters: ";
            if( parameterMap != null )
            {
		// Parameters print in index order with gaps as EmptyValue; environment variables and data
		// stages below follow hash-map order.
		for( Value parameter : getParameterList() )
		{
                    result += parameter + " : ";
		}
            }
            else
            {
                result += "Error in Parameter List\n";
            }
            result += "\n";

            result += "Environment Vars: ";
            for( EnvironmentVariable environment : environmentMap.values() )
            {
                result += environment;
            }
            result += "\n";
            
            result += "DataStage:\n";
            Set<String> keyset = datastageMap.keySet();
            for( Iterator<String> it = keyset.iterator(); it.hasNext(); )
            {
                String key = it.next();
                DataStage ds = datastageMap.get( key );
                result += "----------------------------\n";
                result += "DataStage: " + key + "\n";
                result += ds.toString();
            }
            result += "----------------------------\n";
            return result;
	}

        @Override
	public Value getVariable( String name ) throws RapidException
	{
		// A missing name, or one stored with null, throws.
		Value result = variableMap.get( name );
		if( result == null )
		{
			throw new RapidException( "No variable with name " + name + " found while getting a variable from a job template" );
		}
		return result;
	}
	
        @Override
	public void setVariable( String name, Value value )
	{
		// Overwrites any earlier variable of the same name.
		variableMap.put( name, value );
	}

        @Override
        public Set<String> getVariables()
        {
            // Live key view of the variable map.
            return variableMap.keySet();
        }
}
