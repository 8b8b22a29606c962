/*
 * Runs the OpenJPA enhancer as a standalone entry point over a fixed list of value, job data and
 * job state classes, so that their compiled bytecode gets the persistence support JPA needs before
 * they are loaded.
 */
package uk.ac.talrefen.rapid.main;

import org.apache.openjpa.enhance.PCEnhancer;

public class Enhance
{
    /**
     * Any command-line arguments are ignored; the options go straight to PCEnhancer.main, where -p
     * names the configuration resource, -d the output directory, and each remaining argument is a
     * class to enhance.
     */
    public static void main(String[] args) throws Exception
    {
        /* Run the OpenJPA enhancer over the persistent classes, writing into target/classes */

        PCEnhancer.main(new String[] {
                        "-epr","true",
                        "-p","META-INF/profile.xml",
                        "-d","target/classes",
                        "uk.ac.talrefen.rapid.value.impl.BaseValue",
                        "uk.ac.talrefen.rapid.value.impl.SingleValue",
                        "uk.ac.talrefen.rapid.value.impl.ArrayValue",
                        "uk.ac.talrefen.rapid.value.impl.RangeValue",
                        "uk.ac.talrefen.rapid.value.impl.EmptyValue",
                        "uk.ac.talrefen.rapid.value.impl.JobIDValue",
                        "uk.ac.talrefen.rapid.value.impl.MapValue",
                        "uk.ac.talrefen.rapid.value.impl.UUIDValue",
                        "uk.ac.talrefen.rapid.jobdata.JobDataImpl",
                        "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobState",
                        "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState"
        });
    }
}
