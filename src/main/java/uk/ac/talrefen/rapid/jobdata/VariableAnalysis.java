package uk.ac.talrefen.rapid.jobdata;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Finds the $name references in a text and replaces them by the values that a job data holds
 * for a sub-job. $$ stands for a literal $, and a name that the job data does not hold stays as
 * written.
 */
public class VariableAnalysis {

    private JobData jobData;

    /** The text cut into literal pieces and references: even indices are text, odd are names. */
    private List<String> parts = new Vector<String>();

    /**
     * @param jobData the job data that the names are resolved against; null keeps every
     *                reference as written
     */
    public VariableAnalysis(JobData jobData) {
        this.jobData = jobData;
        setInput(null);
    }

    public void setInput(String input) {
        parts.clear();
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (input != null && i < input.length()) {
            char c = input.charAt(i++);
            if (c == '$' && i < input.length() && input.charAt(i) == '$') {
                text.append('$');
                i++;
                continue;
            }
            int end = i;
            while (c == '$' && end < input.length()
                   && (Character.isLetterOrDigit(input.charAt(end)) || input.charAt(end) == '_')) {
                end++;
            }
            if (end == i) {
                text.append(c);
                continue;
            }
            parts.add(text.toString());
            parts.add(input.substring(i, end));
            text.setLength(0);
            i = end;
        }
        parts.add(text.toString());
    }

    /**
     * @return a new collection of the names referenced, in order of appearance
     */
    public Collection<String> getVariableNames() {
        Collection<String> names = new Vector<String>();
        for (int i = 1; i < parts.size(); i += 2) {
            names.add(parts.get(i));
        }
        return names;
    }

    /**
     * @return the values of the referenced variables that the job data holds
     */
    public List<Value> getVariables() throws RapidException {
        List<Value> values = new Vector<Value>();
        for (String name : getVariableNames()) {
            Value value = lookup(name);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * @return the input with every reference replaced by its value for the sub-job
     */
    public String getOutput(int subJob) throws RapidException {
        StringBuilder output = new StringBuilder(parts.get(0));
        for (int i = 1; i < parts.size(); i += 2) {
            Value value = lookup(parts.get(i));
            output.append(value == null ? "$" + parts.get(i) : value.resolve(jobData, subJob));
            output.append(parts.get(i + 1));
        }
        return output.toString();
    }

    private Value lookup(String name) {
        if (jobData == null) {
            return null;
        }
        try {
            return jobData.getVariable(name);
        } catch (RapidException ex) {
            return null;
        }
    }
}
