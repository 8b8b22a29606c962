package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.DataStage;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.job.StageType;
import uk.ac.talrefen.rapid.job.impl.DataStageImpl;
import uk.ac.talrefen.rapid.job.impl.DataStageURLImpl;
import uk.ac.talrefen.rapid.job.impl.JobImpl;

/**
 * A class that reads a rapid template, and creates a Job object that is an
 * instantiation of that template
 */
public class JobReader {

    /**
     * Factory to create a DataStageURL object. The datastage name and the
     * stage type must be provided in the attributes. If the Job does not
     * already contain the dataStage or the dataStage has no URL of that type,
     * it will be created. Returns null if the stage type can't be parsed.
     */
    public static class DataStageURLFactory implements ObjectCreationFactory {

        Job job;

        public DataStageURLFactory (Job job) {
            this.job = job;
        }

        /**
         * An existing URL object is returned when the stage already has one of this type, so
         * several elements naming the same stage and type configure one object. A failure is passed
         * on, so the read stops with it instead of going on with no URL.
         */
        public Object createObject(Attributes attributes) throws RapidException {
            String dataStageName = attributes.getValue("datastage");
            String type = attributes.getValue("type");

            if (!this.job.existsDataStage(dataStageName) ) {
                this.job.addDataStage(dataStageName, new DataStageImpl());
            }

            DataStage dataStage = this.job.getDataStage(dataStageName);
            StageType stageType = StageType.parseString(type);
            if ( !dataStage.existsURL(stageType) ) {
                dataStage.setURL(new DataStageURLImpl(), StageType.parseString(type));
            }

            return dataStage.getURL(StageType.parseString(type));
        }

        public Digester getDigester() {
            return null;
        }

        public void setDigester(Digester d) {
        }

    }

    /**
     * Returns the DataStage appropriate to the Job. The datastage must be
     * provided in the attributes. If the Job does not already contain the
     * specified dataStage, it will be created.
     */
    public static class DataStageFactory implements ObjectCreationFactory {

        Job job;

        public DataStageFactory(Job job) {
            this.job = job;
        }

        /**
         * Several patterns share this factory, so deleteontermination, creationflag and filename
         * elements naming the same stage all configure one DataStage.
         */
        public Object createObject(Attributes attributes) {
            String dataStageName = attributes.getValue("datastage");
            if ( !this.job.existsDataStage(dataStageName) ) {
                this.job.addDataStage(dataStageName, new DataStageImpl());
            }
            DataStage dataStage = null;
            try {
                dataStage = this.job.getDataStage(dataStageName);
            } catch (RapidException ex) {
                // NOP - we've created it already
            }
            return dataStage;
        }

        public Digester getDigester() {
            return null;
        }

        public void setDigester(Digester d) {
        }
    }

    /**
     * Creates and configures a job.
     *
     * @param xmlFile the XML file containing the job configuration details.
     *
     * @return a newly created and configured job.
     *
     * @throws IOException Thrown if there is an error reading the XML file.
     * @throws SAXException Thrown if there is an error parsing the contents of
     * the XML file.
     */
    public static Job read(URL xmlFile) throws IOException, SAXException {

        Digester digester = new Digester();
        digester.setValidating(false);
        digester.setNamespaceAware(true);

        Job job = new JobImpl();
        digester.push(job);

        // Each pattern below is this prefix plus a suffix, and it matches however deeply
        // initialise is nested.
        String initialise = "*/initialise/";
        String path = "datastage/path";
        String dot = "datastage/deleteontermination";
        String cflag = "datastage/creationflag";
        String filesystem = "datastage/filesystem";
        String filename = "datastage/filename";
        String stdin = "posix/stdin";
        String stdout = "posix/stdout";
        String stderr = "posix/stderr";
        String workingdir = "posix/workingdir";
        String parameter = "posix/parameter";
        String executable = "posix/executable";
        String envname = "posix/environmentname";
        String envvalue = "posix/environmentvalue";
        String variable = "variable";
        String submitto = "submitto";

        // Path and filesystem are set per stage type on the URL object, while deleteontermination,
        // creationflag and filename are set on the stage itself.
        digester.addFactoryCreate(initialise+path, new DataStageURLFactory(job));
        // No CallParam is registered for argument 0; the Value comes from the nested array,
        // single, range or uuid element.
        digester.addCallMethod(initialise+path, "setPath", 1, new String[] {"uk.ac.talrefen.rapid.value.Value"});

        digester.addFactoryCreate(initialise+dot, new DataStageFactory(job));
        digester.addCallMethod(initialise+dot, "setDeleteOnTermination", 1, new String[] {"uk.ac.talrefen.rapid.value.Value"});
        digester.addFactoryCreate(initialise+cflag, new DataStageFactory(job));
        digester.addCallMethod(initialise+cflag, "setCreationFlag", 1, new String[]{"uk.ac.talrefen.rapid.value.Value"});
        // No object is created for this pattern, so the call goes to the job at the bottom of the
        // stack.
        digester.addCallMethod(initialise+submitto, "setSubmissionServer", 1, new String[]{"uk.ac.talrefen.rapid.value.Value"});
        digester.addCallMethod(initialise+stdin, "setStdin", 1, new String [] {"uk.ac.talrefen.rapid.value.Value"} );
        digester.addCallMethod(initialise+stdout, "setStdout", 1, new String [] {"uk.ac.talrefen.rapid.value.Value"} );
        digester.addCallMethod(initialise+stderr, "setStderr", 1, new String [] {"uk.ac.talrefen.rapid.value.Value"} );
        digester.addCallMethod(initialise+workingdir, "setWorkingDir", 1, new String[] {"uk.ac.talrefen.rapid.value.Value"});

        // The index attribute is converted to Integer for argument 0, and argument 1 is the nested
        // value.
        digester.addCallMethod(initialise+parameter, "addParameter", 2, new String[] {"java.lang.Integer", "uk.ac.talrefen.rapid.value.Value"});
        digester.addCallParam(initialise+parameter, 0, "index");

        digester.addFactoryCreate(initialise+filesystem, new DataStageURLFactory(job));
        digester.addCallMethod (initialise+filesystem, "setFileSystem", 1, new String [] { "uk.ac.talrefen.rapid.value.Value" });
        digester.addFactoryCreate(initialise+filename, new DataStageFactory(job));
        digester.addCallMethod (initialise+filename, "setFileName", 1, new String[] { "uk.ac.talrefen.rapid.value.Value" });

        digester.addCallMethod(initialise+executable, "setExecutable", 1, new String[] {"uk.ac.talrefen.rapid.value.Value"});

        // Values and names are added through separate calls, each keyed by its own index
        // attribute.
        digester.addCallMethod(initialise+envvalue, "addEnvironmentValue", 2, new String[] {"java.lang.Integer", "uk.ac.talrefen.rapid.value.Value"});
        digester.addCallParam(initialise+envvalue, 0, "index");
        digester.addCallMethod(initialise+envname, "addEnvironmentName", 2, new String[] {"java.lang.Integer", "uk.ac.talrefen.rapid.value.Value"});
        digester.addCallParam(initialise+envname, 0, "index");

        digester.addCallMethod(initialise+variable, "setVariable", 2, new String[] {"java.lang.String", "uk.ac.talrefen.rapid.value.Value"});
        digester.addCallParam(initialise+variable, 0, "name");

        // The value object is pushed over the stage, URL or job, so the value's child elements
        // call their setters on it.
        digester.addObjectCreate( "*/array", "uk.ac.talrefen.rapid.value.impl.ArrayValue" );
        digester.addObjectCreate( "*/single", "uk.ac.talrefen.rapid.value.impl.SingleValue" );
        digester.addObjectCreate( "*/range", "uk.ac.talrefen.rapid.value.impl.RangeValue" );
        digester.addObjectCreate( "*/uuid", "uk.ac.talrefen.rapid.value.impl.UUIDValue" );

        // This is registered after the object creation, so the new value is on top of the stack
        // when the rule runs.
        digester.addRule( "*/array", new StackToParamRule() );
        digester.addRule( "*/single", new StackToParamRule() );
        // Only single values map infile and outfile to inFile and outFile.
        digester.addSetProperties( "*/single", new String [] { "infile", "outfile" }, new String [] { "inFile", "outFile" } );
        digester.addRule( "*/range", new StackToParamRule() );
        digester.addRule( "*/uuid", new StackToParamRule() );

        // Each value element adds its body text, so an array may hold several entries.
        digester.addCallMethod("*/value", "put", 1);
        digester.addCallParam("*/value", 0);

        // The body text is converted to Double before setMin is called; max and step work the same
        // way.
        digester.addCallMethod("*/min", "setMin", 1, new String[] {"java.lang.Double"});
        digester.addCallParam("*/min", 0);
        digester.addCallMethod("*/max", "setMax", 1, new String[] {"java.lang.Double"});
        digester.addCallParam("*/max", 0);
        digester.addCallMethod("*/step", "setStep", 1, new String[] {"java.lang.Double"});
        digester.addCallParam("*/step", 0);

        digester.addCallMethod("*/regexp", "setRegExp", 1);
        digester.addCallParam("*/regexp", 0);

        digester.addCallMethod("*/errormessage", "setErrorMessage", 1);
        digester.addCallParam("*/errormessage", 0);

        digester.parse(xmlFile);

        return job;
    }
}
