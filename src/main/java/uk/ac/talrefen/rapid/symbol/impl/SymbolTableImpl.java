/*
 * Keeps each added symbol in two maps filled together by addSymbol, one keyed by symbol name and
 * one listing symbols per page. A later symbol with the same name replaces the earlier one in the
 * name map, but both stay in their page lists.
 */
package uk.ac.talrefen.rapid.symbol.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.symbol.Symbol;
import uk.ac.talrefen.rapid.symbol.SymbolTable;

public class SymbolTableImpl implements SymbolTable {

    private Map<String,Symbol> symbolMap = new HashMap<String,Symbol>();

    /**
     * Page lists are created on the first symbol added for that page.
     */
    private Map<String,Collection<Symbol>> symbolPageMap = new HashMap<String,Collection<Symbol>>();


    public Symbol getSymbol( String name ) throws RapidException {
        Symbol result = symbolMap.get( name );
        if ( result == null ) throw new RapidException( "Could not find symbol "+name+" in the symbol table" );
        return result;
    }

    public void addSymbol(Symbol symbol) {
        symbolMap.put( symbol.getSymbolName(), symbol );

        String page = symbol.getPage();

        Collection<Symbol> symbolPageCollection = symbolPageMap.get( page );
        if ( symbolPageCollection == null ) {
            symbolPageCollection = new Vector<Symbol>();
            symbolPageMap.put( page, symbolPageCollection );
        }
        symbolPageCollection.add( symbol );
    }

    public int size() {
        return symbolMap.size();
    }

    public Collection<Symbol> getSymbolsByPage(String page) {
        Collection<Symbol> result = symbolPageMap.get( page );
        // An unknown page gives a fresh empty Vector rather than null; adding to it leaves the
        // table unchanged, while a stored list is returned live.
        if ( result == null ) return new Vector<Symbol>();
        return result;
    }

    public boolean exists(String name, String page) {
        Symbol symbol = symbolMap.get( name );
        // True only when the name is found and its page matches; a null page argument throws
        // NullPointerException once the name is found.
        if ( symbol != null && page.equals( symbol.getPage() ) ) {
            return true;
        }
        return false;
    }
}
