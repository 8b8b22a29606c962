/*
 * Keeps submission servers in a HashMap keyed by each server's name at add time, refusing a second
 * server under a name already held.
 */
package uk.ac.talrefen.rapid.jobsubmission.impl;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.jobsubmission.SubmissionServer;
import uk.ac.talrefen.rapid.jobsubmission.SubmissionServerTable;

public class SubmissionServerTableImpl implements SubmissionServerTable {

    private Map<String, SubmissionServer> submissionServerTable =
            new HashMap<String, SubmissionServer>();

    public SubmissionServer getSubmissionServer(String name) {
        return submissionServerTable.get(name);
    }


    public void addSubmissionServer(SubmissionServer submissionServer)throws RapidException {
        // A server with a null name is skipped without error and so is never counted or found.
        if( submissionServer.getName() != null )
        {
            if( submissionServerTable.get(submissionServer.getName()) != null)
            {
                throw new RapidException("Attempt to add dupicate submission server: '"+submissionServer.getName()+"'");
            }
            // A later setName on the server does not move it; it stays filed under this key.
            submissionServerTable.put(new String(submissionServer.getName()), submissionServer);
        }
    }

    public int size()
    {
        return submissionServerTable.size();
    }
}
