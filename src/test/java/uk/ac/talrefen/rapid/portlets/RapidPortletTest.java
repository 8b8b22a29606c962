/*
 * Drives RapidPortlet through Spring's portlet mocks over the example document, as a portal would.
 * render returns the JSP the portlet chose to include. post builds a multipart body from name and
 * value pairs, adds the pressed button and calls processAction. Every request shares one session
 * and user, so SessionManager returns the RapidData the portlet is using, and the tests inspect
 * its JobData after each post. Field and button names are the symbols read from the example's
 * symbol file by regex. The tests cover validation and navigation, submitting and deleting a job,
 * and saving, loading and uploading files under /tmp/rapid.
 */
package uk.ac.talrefen.rapid.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState;
import uk.ac.talrefen.rapid.persistence.JobPersistence;
import uk.ac.talrefen.rapid.xml.RapidXML;

/**
 * The portlet on the example, driven as the portal drives it: a render, then multipart posts of
 * the page's form.
 */
public class RapidPortletTest {

    /**
     * One user for every request, so session state and stored jobs are found under the same name.
     */
    private static final String USER = "tester";

    private MockPortletContext context = new MockPortletContext();
    /**
     * Shared by every request, which is what carries the portlet's RapidData from one post to the
     * next.
     */
    private MockPortletSession session = new MockPortletSession(context);
    private RapidPortlet portlet = new RapidPortlet();
    private String symbols;

    @Before
    public void start() throws Exception {
        MockPortletConfig config = new MockPortletConfig(context);
        // The config gets an English bundle holding the portlet title before init runs.
        config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] { { "javax.portlet.title", "Rapid" } };
            }
        });
        portlet.init(config);
        symbols = new String(Files.readAllBytes(Paths.get(RapidXML.getXMLSymbolFile().toURI())), "UTF-8");
        // Cut to start at the first page, so symbol lookups match only elements from the pages
        // onward.
        symbols = symbols.substring(symbols.indexOf("<page"));
        new File("/tmp/rapid").mkdirs();
        // The input file sits at a fixed path outside the temporary folder, so it is rewritten
        // before every test; the file test overwrites it.
        Files.write(Paths.get("/tmp/rapid/input.txt"), "a b\nc\n".getBytes());
    }

    @After
    public void stop() {
        portlet.destroy();
    }

    /** The symbol that the transform gave the first element of the pages matching the pattern. */
    private String symbol(String element) {
        // For example, "variable name=\"title\"" matches the first <variable name="title" ...
        // symbol="X"> tag; the pattern needs a space before symbol.
        Matcher matcher = Pattern.compile("<" + element + "[^>]* symbol=\"(\\w+)\"").matcher(symbols);
        assertTrue(element, matcher.find());
        return matcher.group(1);
    }

    private RapidData rapidData() throws Exception {
        // The same session and user give back the RapidData that the portlet itself works on.
        return SessionManager.getRapidData(session, USER);
    }

    private String render() throws Exception {
        MockRenderRequest request = new MockRenderRequest(context);
        request.setSession(session);
        request.setRemoteUser(USER);
        MockRenderResponse response = new MockRenderResponse();
        portlet.render(request, response);
        // The included URL is the page the render chose, such as /jsp/job.jsp.
        return response.getIncludedUrl();
    }

    /**
     * Posts the fields (name, value, name, value...) with the button, and a valid title and copies
     * unless given; a field named "file:x" is an upload.
     */
    private MockActionResponse post(String button, String... fields) throws Exception {
        String boundary = "rapidboundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Copied because Arrays.asList has a fixed size and defaults are appended below.
        List<String> all = new ArrayList<String>(Arrays.asList(fields));
        for (String[] field : new String[][] { { symbol("variable name=\"title\""), "Title" }, { symbol("variable name=\"copies\""), "1" } }) {
            // A default is added only when its field name is not already in the list, so a test
            // can override title or copies.
            if (!all.contains(field[0])) all.addAll(Arrays.asList(field));
        }
        all.addAll(Arrays.asList("button", button));
        for (int i = 0; i < all.size(); i += 2) {
            String name = all.get(i);
            // A name "file:x" becomes the field x with filename upload.txt and a text/plain part.
            String disposition = name.startsWith("file:")
                ? "form-data; name=\"" + name.substring(5) + "\"; filename=\"upload.txt\"\r\nContent-Type: text/plain"
                : "form-data; name=\"" + name + "\"";
            // Each part is a boundary line, its headers, a blank line, then the value followed by
            // CRLF.
            body.write(("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n\r\n" + all.get(i + 1) + "\r\n").getBytes("UTF-8"));
        }
        // The closing boundary ends with "--", which marks the end of the body.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        MockActionRequest request = new MockActionRequest(context);
        request.setSession(session);
        request.setRemoteUser(USER);
        request.setMethod("POST");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        MockActionResponse response = new MockActionResponse();
        portlet.processAction(request, response);
        return response;
    }

    @Test
    public void fieldsAreStoredAndValidatedAndNavigateMovesOn() throws Exception {
        assertEquals("/jsp/job.jsp", render());
        String title = symbol("variable name=\"title\"");
        String mode = symbol("variable name=\"mode\"");
        // A title with "!" is refused with this message, and the next render stays on job.jsp.
        MockActionResponse refused = post(symbol("navigate"), title, "bad!", mode, "lines");
        assertEquals("The title may hold letters, digits and spaces only", refused.getRenderParameter("errormessage"));
        assertEquals("/jsp/job.jsp", render());
        // Copies of 9 lie outside 1 to 5 and are refused.
        MockActionResponse tooMany = post(symbol("navigate"), title, "ok", symbol("variable name=\"copies\""), "9");
        assertEquals("Copies must be a number from 1 to 5", tooMany.getRenderParameter("errormessage"));

        JobData jobData = rapidData().getJobData();
        // Sending mode twice gives the variable two values, and a valid navigate moves on to
        // jobs.jsp.
        assertNull(post(symbol("navigate"), title, "Good title", mode, "lines", mode, "chars").getRenderParameter("errormessage"));
        assertEquals("Good title", jobData.getVariable("title").get());
        assertEquals(2, jobData.getVariable("mode").size());
        assertEquals("/jsp/jobs.jsp", render());

        // The navigate button displayed as "New job" leads back to job.jsp.
        post(symbol("navigate display=\"New job\""));
        assertEquals("/jsp/job.jsp", render());
        // This post carries no mode field at all.
        post("");
        assertEquals("unticked boxes clear their variable", 0, jobData.getVariable("mode").size());
    }

    @Test
    public void submitRunsTheJobAndDeleteRemovesIt() throws Exception {
        render();
        RapidData rapidData = rapidData();
        JobData jobData = rapidData.getJobData();
        // Submits on the fork queue, after which the page moves to jobs.jsp.
        post(symbol("submit"), symbol("variable name=\"queue\""), "fork", symbol("variable name=\"mode\""), "words");
        assertEquals("/jsp/jobs.jsp", render());
        String jobID = jobData.getJobID().getJobID();
        assertTrue(rapidData.getJobDataTable().exists(jobID));
        // After submitting, the session's RapidData has moved on to a new job ID.
        assertFalse(jobID.equals(rapidData.getJobID()));
        // Waits up to 300 polls of 100 ms, about 30 seconds, for the job to reach FINISHED or
        // beyond.
        for (int i = 0; i < 300 && (jobData.getState() == null || ((BESState) jobData.getState()).getState() < BESState.FINISHED); i++) {
            Thread.sleep(100);
        }
        assertEquals("The job has completed successfully", rapidData.getJobQueueTable().getJobManager(jobData).monitor().get(0));
        // The finished job is also in the store under the test user.
        assertTrue(JobPersistence.loadJobDataTable(USER).exists(jobID));

        // a new session of the same user finds the job again
        MockPortletSession second = new MockPortletSession(context);
        assertTrue(SessionManager.getRapidData(second, USER).getJobDataTable().exists(jobID));

        // Deleting the selected job removes it both from the session's table and from the store.
        post(symbol("deletejob"), symbol("selection name=\"selected\""), jobID);
        assertFalse(rapidData.getJobDataTable().exists(jobID));
        assertFalse(JobPersistence.loadJobDataTable(USER).exists(jobID));
    }

    @Test
    public void filesAreSavedLoadedAndUploaded() throws Exception {
        render();
        JobData jobData = rapidData().getJobData();
        String notes = symbol("variable name=\"notes\"");
        // savefile writes the notes field over the input file written in start.
        post(symbol("savefile"), notes, "saved notes");
        assertEquals("saved notes", new String(Files.readAllBytes(Paths.get("/tmp/rapid/input.txt"))));
        // loadfile with empty notes fills the variable back from that file.
        post(symbol("loadfile"), notes, "");
        assertEquals("saved notes", jobData.getVariable("notes").get());

        // An upload with no button pressed is saved under /tmp/rapid/uploads, and its path becomes
        // the input variable.
        post("", "file:" + symbol("fileupload"), "uploaded text");
        assertEquals("/tmp/rapid/uploads/upload.txt", jobData.getVariable("input").get());
        assertEquals("uploaded text", new String(Files.readAllBytes(Paths.get("/tmp/rapid/uploads/upload.txt"))));
    }
}
