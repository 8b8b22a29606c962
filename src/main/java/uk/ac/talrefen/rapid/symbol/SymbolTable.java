/*
 * Looks up symbols by name and groups them by page; SymbolTableImpl throws RapidException for an
 * unknown name.
 */
package uk.ac.talrefen.rapid.symbol;

import java.util.Collection;

import uk.ac.talrefen.rapid.exception.RapidException;

public interface SymbolTable {

    public Symbol getSymbol(String name) throws RapidException;

    public void addSymbol(Symbol symbol);

    Collection<Symbol> getSymbolsByPage(String page);

    public boolean exists(String name, String page);

    int size();
}
