package uk.ac.talrefen.rapid.main;

import org.apache.openjpa.enhance.PCEnhancer;

/**
 * Hands a fixed argument list to the OpenJPA enhancer. Only the fully qualified class names listed
 * here are enhanced, so a new persistent class must be added to this list.
 */
public class Enhance
{
    public static void main(String[] args) throws Exception
    {
        /* Run the OpenJPA enhancer over the persistent classes, writing into target/classes */

        PCEnhancer.main(new String[] {
                        "-epr","true",
                        "-p","META-INF/profile.xml",
                        "-d","target/classes",
                        "uk.ac.talrefen.rapid.data.impl.BaseValue",
                        "uk.ac.talrefen.rapid.data.impl.SingleValue",
                        "uk.ac.talrefen.rapid.data.impl.ArrayValue",
                        "uk.ac.talrefen.rapid.data.impl.EmptyValue",
                        "uk.ac.talrefen.rapid.data.impl.JobIDValue",
                        "uk.ac.talrefen.rapid.data.impl.UUIDValue",
                        "uk.ac.talrefen.rapid.data.job.impl.JobImpl",
                        "uk.ac.talrefen.rapid.data.Value",
                        "uk.ac.talrefen.rapid.data.job.Job"
        });
    }
}
