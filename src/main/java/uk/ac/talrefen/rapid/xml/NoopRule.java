package uk.ac.talrefen.rapid.xml;

import org.apache.commons.digester.Rule;

/**
 * Digester rule that does nothing.
 */
public class NoopRule extends Rule {
}
