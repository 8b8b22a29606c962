package uk.ac.talrefen.rapid.persistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataImpl;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;
import uk.ac.talrefen.rapid.jobdata.JobDataTableImpl;
import uk.ac.talrefen.rapid.jobsubmission.JobQueueTable;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

/**
 * Provides functionality for storing Job values in an external Database.
 * These are two interrelated functions:
 *
 * <ul>
 * <li>Managing the database</li>
 * <li>Managing the JobData Table</li>
 * </ul>
 *
 * <p>
 * Database management consists mainly of the configuration of database parameters and the initialisation
 * and destruction of database sessions.
 * </p>
 *
 * <p>
 * JobData Table Management consists of managing the table of JobData stored in the database. This
 * table contains a row for each JobData value that is held in the database.
 * </p>
 *
 * Implementation Note:
 *
 * The functionality contained within this class is currently implemented using the JPA EntityManager
 * class, configured for openJPA.
 *
 * <ul>
 * <li>A EntityManager is created through a EntityManagerFactory which is configured
 * programatically. This means that many of the parameters such as driver names
 * are hardcoded here as constants.</li>
 * </ul>
 */
public class JobPersistence
{
    /*
     * Constants defining database.
     */

    public final static String POSTGRES = "postgres";
    public final static String MYSQL = "mysql";
    public final static String H2 = "h2";
    public final static String HSQLDB = "hsqldb";
    public final static String FILE = "file";

    /**
     * factory is null while the database is stopped. The setters and most operations test it to
     * tell open from closed.
     */
    private static EntityManagerFactory factory = null;
    /**
     * Rebuilt from the current settings on each start.
     */
    private static Map<String, String> properties = null;
    
    private static String username = null;
    private static String password = null;
    private static String database = null;
    private static String dbms = null;
    private static String host = null;

    /*
     * Start Accessor methods.
     */
    
    public synchronized static String getDatabase()
    {
        return database;
    }
    /**
     * Unlike the other setters, a change made while the database is open is silently ignored
     * rather than rejected.
     */
    public synchronized static void setDatabase(String db)
    {
        /* Currently can only change database when I know it is shutdown */

        if (factory == null)
            database = db;
    }

    public synchronized static String getDbms()
    {
        return dbms;
    }
    public synchronized static void setDbms(String dbms) throws RapidException
    {
        /* Currently can only change database when I know it is shutdown */

        if (factory == null)
            JobPersistence.dbms = dbms;
        else
            throw new RapidException ("Database is open while attempting to set DBMS");
    }

    public synchronized static String getHost()
    {
        return host;
    }
    public synchronized static void setHost(String host) throws RapidException
    {
        /* Currently can only change database when I know it is shutdown */

        if (factory == null)
            JobPersistence.host = host;
        else
            throw new RapidException ("Database is open while attempting to set Host");
    }

    public synchronized static String getPassword()
    {
        return password;
    }
    public synchronized static void setPassword(String pwd) throws RapidException
    {
        /* Currently can only change database when I know it is shutdown */

        if (factory == null)
            password = pwd;
        else
           throw new RapidException ("Database is open while attempting to set Password");
    }

    public synchronized static String getUsername()
    {
        return username;
    }
    public synchronized static void setUsername(String usr) throws RapidException
    {
        /* Currently can only change database when I know it is shutdown */

        if (factory == null)
            username = usr;
        else
           throw new RapidException ("Database is open while attempting to set username");
    }


    /*
     * End Accessor methods.
     */

    /*
     * Start Database Management.
     */

    /**
     * Synchronized stop database to avoid multiple threads from calling it.
     */
    public synchronized static void stopDatabase()
    {
        // Flush runs first because it needs the factory, which is closed and cleared just after.
        // Only call this after a successful startDatabase(): flush tolerates a null factory, but
        // the close does not.
        flush();

        factory.close();
        factory = null;
    }

    /**
     * Synchronized start database to avoid multiple threads from calling it.
     *
     * Uses the userid, password, DBMS, host and database set through the accessor methods.
     *
     * This parameters are created in a Properties Map which is then used to initialise the factory
     * for the "rapid" persistence unit.
     */
    public synchronized static void startDatabase() throws RapidException
    {
        try
        {
            String driver = null;
            String scheme = null;

            // A second start while open keeps the existing factory, so settings are not reapplied.
            if (factory != null)
                return;

            properties = new HashMap<>();
            properties.put("openjpa.ConnectionUserName", JobPersistence.username);
            properties.put("openjpa.ConnectionPassword", JobPersistence.password);

            // dbms is matched case-insensitively. FILE has no branch here and is handled below.
            if (JobPersistence.POSTGRES.equalsIgnoreCase(dbms))
            {
                driver = "org.postgresql.Driver";
                scheme = "postgresql";
            }
            else if (JobPersistence.MYSQL.equalsIgnoreCase(dbms))
            {
                driver = "com.mysql.jdbc.Driver";
                scheme = "mysql";
            }
            else if (JobPersistence.H2.equalsIgnoreCase(dbms))
            {
                driver = "org.h2.Driver";
                scheme = "h2";
            }
            else if (JobPersistence.HSQLDB.equalsIgnoreCase(dbms))
            {
                driver = "org.hsqldb.jdbcDriver";
                scheme = "hsqldb";
            }

            // FILE uses an embedded HSQLDB file and ignores host. For example, database
            // "data/rapid" gives "jdbc:hsqldb:file:data/rapid;shutdown=true".
            if (JobPersistence.FILE.equalsIgnoreCase(dbms))
            {
                driver = "org.hsqldb.jdbcDriver";
                properties.put ("openjpa.ConnectionURL", "jdbc:hsqldb:file:" + JobPersistence.database + ";shutdown=true");
            }
            else
                properties.put ("openjpa.ConnectionURL",  "jdbc:" + scheme + "://" + JobPersistence.host + "/" + JobPersistence.database);

            properties.put ("openjpa.ConnectionDriverName", driver);

            factory = Persistence.createEntityManagerFactory("rapid", properties);
        }
        catch (javax.persistence.PersistenceException ex)
        {
            // Every persistence failure surfaces as a RapidException carrying the whole cause
            // chain.
            throw new RapidException ("Error initialising Database " +  getError (ex));
        }
    }
    /**
     * Not synchronized itself. Stop and start each take the class lock separately, so another
     * thread may run between them and see a null factory.
     */
    public static void reload() throws RapidException
    {
        stopDatabase();

        startDatabase();
    }

    public synchronized static void dropDatabase()
    {
        // These are JPQL entity names, not table names. Each entity's rows are all deleted in a
        // transaction of its own.
        String [] entities = {"JobDataImpl"};
        EntityManager em = factory.createEntityManager();
        Query query;

        try
        {
            for (String entity: entities)
            {
                em.getTransaction().begin();
                query = em.createQuery("delete from " + entity);
                query.executeUpdate();
                em.getTransaction().commit();
            }

            em.close();
        }
        finally
        {
            release(em);
        }
    }

    /*
     * End Databse Management.
     */

    /*
     * Start JobDataTable Management.
     */

    /**
     * Flush the database, and checkpoint if necessary.
     */
    private static void flush()
    {
        if (factory == null)
            return; // stopDatabase() called already.

        EntityManager em = factory.createEntityManager();

        try
        {
            em.getTransaction().begin();
            if (FILE.equalsIgnoreCase(dbms))
                em.createNativeQuery("CHECKPOINT").executeUpdate();
            em.flush();
            em.getTransaction().commit();
            em.close();
        }
        finally
        {
            release(em);
        }
    }

    /**
     * Rolls back the transaction that a failure left open and closes the entity manager.
     */
    private static void release(EntityManager em)
    {
        if (em != null && em.isOpen())
        {
            if (em.getTransaction().isActive())
                em.getTransaction().rollback();
            em.close();
        }
    }

    /**
     * An error occured during a database transaction
     * Create the best error possible out of this via whatever context I have,
     * by appending the messages of the whole cause chain.
     */
    private static String getError(javax.persistence.PersistenceException ex)
    {
        // For example, with two nested causes this gives "outer CAUSE: mid : root : ". With no
        // cause it ends with " CAUSE: ".
        String message = ex.getMessage() + " CAUSE: ";

        Throwable t = ex.getCause();
        while (t != null)
        {
            message += t.getMessage() + " : ";
            t = t.getCause();
        }
        return message;
    }

    public synchronized static void newJobData(JobData jobData) throws RapidException
    {
        EntityManager em = null;
        try
        {
            if (factory == null)
                return; // Stopped

            em = factory.createEntityManager();

            em.getTransaction().begin();
            em.persist(jobData);
            em.getTransaction().commit();

            em.close();

            flush();
        }
        catch (javax.persistence.PersistenceException ex)
        {
            throw new RapidException ("Error creating new Job Data in database " +  getError (ex));
        }
        finally
        {
            release(em);
        }
    }

    public synchronized static void updateJobData(JobData jobData) throws RapidException
    {
        EntityManager em = null;
        try
        {
            if (factory == null)
                return; // Stopping with Job running asynchronously.

            em = factory.createEntityManager();

            em.getTransaction().begin();
            // merge rather than persist, because jobData may come from an earlier, closed
            // EntityManager. JPA copies its state onto a managed instance.
            em.merge(jobData);
            em.getTransaction().commit();

            em.close();
        }
        catch (javax.persistence.PersistenceException ex)
        {
            throw new RapidException ("Error updating Job Data in Database: " +  getError (ex));
        }
        finally
        {
            release(em);
        }
    }

    public synchronized static int deleteJobData(JobData jobData) throws RapidException
    {
        EntityManager em = null;
        try
        {
            // Unlike insert and update, there is no stopped check here, so the database must be
            // started.
            em = factory.createEntityManager();

            em.getTransaction().begin();
            // Because the match uses LIKE, any % or _ in a serial acts as a wildcard. The return
            // value is the number of rows removed, 0 when none match.
            Query query = em.createQuery("delete from JobDataImpl j where j.serial like :id");
            query.setParameter("id", jobData.getSerial());
            int deleted = query.executeUpdate();
            em.getTransaction().commit();
            em.close();

            return deleted;
        }
        catch (javax.persistence.PersistenceException ex)
        {
            throw new RapidException ("Error deleting Job Data in Database: " +  getError (ex));
         }
        finally
        {
            release(em);
        }
    }

    /**
     * Get all the JobData under this userName.
     */
    public synchronized static JobDataTable loadJobDataTable(String userName)
    throws RapidException
    {
        EntityManager em = null;
        try {
            // When stopped, this returns null rather than an empty table, so callers must check
            // for it.
            if (factory == null)
                return null; // Stopping with Job running asynchronously.

            em = factory.createEntityManager();

            em.getTransaction().begin();
            Query query = em.createQuery("select j from JobDataImpl j where j.userName = :userName");
            query.setParameter("userName", userName);
            List<JobDataImpl> jobDataList = query.getResultList();
            em.getTransaction().commit();
            em.close();

            JobDataTable jobDataTable = new JobDataTableImpl();

            for (JobData jobData: jobDataList)
            {
                jobDataTable.addJobData(jobData);
            }
            return jobDataTable;
        }
        catch (javax.persistence.PersistenceException ex)
        {
            throw new RapidException ("Error loading Job Data Table in Database: " +  getError (ex));
        }
        finally
        {
            release(em);
        }
    }

    /**
     * Each stored job gets a new manager and is run again, in the order of getJobIDSet(). The
     * class lock is held for the whole loop, so other persistence calls wait until every job has
     * been started.
     */
    public synchronized static void restartJobSubmissions(JobQueueTable jobQueueTable, JobDataTable jobDataTable)
    throws RapidException
    {
        /* Restart all Jobs. */

        for (String jobID: jobDataTable.getJobIDSet())
        {
            JobData jobData = jobDataTable.getJobData(jobID);
            JobManager manager = jobQueueTable.addJobManager(jobData);
            manager.runJob();
        }

    }
}
