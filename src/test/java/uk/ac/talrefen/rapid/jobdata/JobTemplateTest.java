/*
 * Checks how the example document becomes a job template and job data. The reader keeps $variables
 * unresolved in the template, and JobDataImpl takes the initial values. finalise counts one
 * sub-job per element of an array variable. VariableAnalysis substitutes values per sub-job, and
 * validation uses the example's own rules and messages.
 */
package uk.ac.talrefen.rapid.jobdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.talrefen.rapid.TestDocuments;
import uk.ac.talrefen.rapid.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.job.StageType;
import uk.ac.talrefen.rapid.job.impl.JobImpl;
import uk.ac.talrefen.rapid.jsp.JSPValuePrinter;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;
import uk.ac.talrefen.rapid.value.impl.MapValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;
import uk.ac.talrefen.rapid.xml.JobReader;

public class JobTemplateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Job readExample() throws Exception {
        // The example's /tmp/rapid paths are rewritten to the temporary folder, which is why the
        // paths below are checked against dir.
        URL symbols = TestDocuments.symbolFile(folder.getRoot(), TestDocuments.example(folder.getRoot()));
        return JobReader.read(symbols);
    }

    @Test
    public void jobReaderReadsTheTemplateOfTheExample() throws Exception {
        Job job = readExample();
        String dir = folder.getRoot().getPath();
        assertEquals("wc", job.getExecutable().get());
        // The template keeps $mode as text; it is resolved against job data only per sub-job.
        assertEquals("--$mode", job.getParameter(0).get());
        assertEquals("input.txt", job.getParameter(1).get());
        assertEquals("out-$mode.txt", job.getStdout().get());
        assertEquals(dir + "/work/$run", job.getWorkingDir().get());
        assertEquals("$queue", job.getSubmissionServer().get());
        EnvironmentVariable title = job.getEnvironmentVariable(0);
        assertEquals("TITLE", title.getName().get());
        assertEquals("$title", title.getValue().get());
        assertEquals(4, job.getEnvironmentVariableCollection().size());
        assertEquals("$input", job.getDataStage("input").getURL(StageType.SOURCE).getPath().get());
        assertEquals("local", job.getDataStage("input").getSourceURL().getFileSystem().get());
        assertTrue(job.getDataStage("input").isDeleteOnTermination());
        assertEquals("OVERWRITE", job.getDataStage("input").getCreationFlag().get());
        assertEquals(dir + "/results/$run-$mode.txt", job.getDataStage("output").getTargetURL().getPath().get());
        // The output stage names only a target, with no source.
        assertFalse(job.getDataStage("output").existsSourceURL());
        assertEquals(3, job.getVariable("mode").size());
        assertEquals("My count", job.getVariable("title").get());
    }

    @Test
    public void jobDataFollowsTheTemplateAndFinaliseCountsTheSubJobs() throws Exception {
        Job job = readExample();
        JobData data = new JobDataImpl(new JobIDValue(), job);
        assertEquals("fork", data.getVariable("queue").get());
        // mode holds three values, so finalise gives three sub-jobs. Sub-job 1 resolves $mode to
        // words, and sub-job 2 resolves it to chars.
        data.finalise(job);
        assertEquals(3, data.getNumberOfSubJobs());
        assertEquals("out-words.txt", job.getStdout().resolve(data, 1));
        assertEquals("--chars", job.getParameter(0).resolve(data, 2));
        JobData single = new JobDataImpl(new JobIDValue(), job);
        // With mode cut to one value, there is one sub-job.
        single.setVariable("mode", new ArrayValue(new String[] { "words" }));
        single.finalise(job);
        assertEquals(1, single.getNumberOfSubJobs());
    }

    @Test
    public void aFirstAppendedParameterAndAnEmptyMapStartAtZero() throws Exception {
        Job job = new JobImpl();
        job.addParameter(new SingleValue("only"));
        assertEquals("only", job.getParameter(0).get());
        assertEquals(1, job.getParameterList().size());
        // An empty map prints nothing, not even the brackets it is given.
        assertEquals("", new MapValue().print(new JSPValuePrinter("(", ")", null)));
    }

    @Test
    public void variableAnalysisResolvesPerSubJob() throws Exception {
        JobData data = new JobDataImpl(new JobIDValue());
        data.setVariable("prog", new ArrayValue(new String[] { "a", "b", "c" }));
        data.setVariable("outer", new SingleValue("<$inner>"));
        data.setVariable("inner", new SingleValue("in"));
        VariableAnalysis analysis = new VariableAnalysis(data);
        analysis.setInput("run $prog on $$HOME with $missing");
        for (int subJob = 0; subJob < 3; subJob++) {
            // For sub-job 1, $prog takes b and $$HOME becomes $HOME. $missing is absent from the
            // data, so it stays as written.
            assertEquals("run " + "abc".charAt(subJob) + " on $HOME with $missing", analysis.getOutput(subJob));
        }
        // Names are listed in order of appearance, and the escaped HOME is not among them. Only
        // prog is found in the data.
        assertEquals(Arrays.asList("prog", "missing"), analysis.getVariableNames());
        assertEquals(1, analysis.getVariables().size());
        analysis.setInput("$outer/$$(x)$");
        // The value of outer is analysed again, so <$inner> becomes <in>. $$ gives one $, and a $
        // at the end stays.
        assertEquals("<in>/$(x)$", analysis.getOutput(0));

        // Without job data the names are still found, but nothing is replaced.
        VariableAnalysis names = new VariableAnalysis(null);
        names.setInput("$user:$pass");
        Collection<String> found = names.getVariableNames();
        found.add("more");
        // The returned collection accepts additions: the two names plus more make three.
        assertEquals(3, found.size());
        assertEquals("$user:$pass", names.getOutput(0));
        assertTrue(names.getVariables().isEmpty());
    }

    @Test
    public void validateUsesTheRulesAndMessagesOfTheExample() throws Exception {
        Job job = readExample();
        // Validation runs on copies of the template's values.
        Value title = job.getVariable("title").copy();
        assertTrue(title.validate());
        title.put("no!");
        assertFalse(title.validate());
        assertEquals("The title may hold letters, digits and spaces only", title.getErrorMessage());
        Value copies = job.getVariable("copies").copy();
        // 1 and 5 are the inclusive bounds. 0, 6 and a word all fail, with the same message.
        for (String good : new String[] { "1", "5" }) {
            copies.put(good);
            assertTrue(copies.validate());
        }
        for (String bad : new String[] { "0", "6", "two" }) {
            copies.put(bad);
            assertFalse(copies.validate());
        }
        assertEquals("Copies must be a number from 1 to 5", copies.getErrorMessage());
    }
}
