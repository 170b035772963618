package xpath;

import api.ErrorHandler;
import api.Locator;
import api.XPathException;
import parser.LRParser;
import parser.Symbol;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

public class XPathParser extends LRParser {

	/**
	 * This table contains the possible shifts.
	 */
	protected static final short[][] actionTable = 
		unpackFromStrings(new String[] {
""
			});
	
	/**
	 * This table contains the possible gotos.
	 */
	protected static final short[][] gotoTable =
		unpackFromStrings(new String[] {
""
			});
	
	/**
	 * This table contains the possible reduces.
	 */
	protected static final short[][] reduceTable =
		unpackFromStrings(new String[] {
""
			});

    protected XPathActions actions;
    
    XPathLexer lexer;
    
    Locator locator;

    public Hashtable functions;
    
    public Hashtable variables = null;
    
    ErrorHandler errorHandler;

    public XPathParser(Reader charStream)
	{ super(new XPathCharStream(charStream)); }
    
    @Override
    public int getStartState() {
		return 1;
	}
    
    @Override
    public int getErrorState() {
		return 0;
	}
    
    @Override
	public void discardValue(Symbol val) {
		
	}
    
    // Override a base implementation of this method.
	@Override
	public void reportSyntaxError(Symbol info) throws XPathException {

    XPathCharStream stream = (XPathCharStream) getInput();
    throw new XPathException("XPath Syntax error: " + info,stream.getLocator());
    
  }

	@Override
	public int getEofToken() {
		return 0;
	}

	@Override
	public short[][] getGotoTable() {
		return gotoTable;
	}

	@Override
	public Symbol doAction(int action_number,
			LRParser s, Stack stack, int nt_val) throws Exception {
		return actions.perform(action_number, s, stack, nt_val);
	}

	@Override
	public int getAcceptState() {
		return 1;
	}

	@Override
	protected void initActions() {
		actions = new XPathActions(this);
	}
	
	@Override
	public short[][] getActionTable() {
		return actionTable;
	}
	
	@Override
	public short[][] getReduceTable() {
		
		return reduceTable;
	}

	@Override
    public void onParseError(String msg, Object info) throws XPathException {
    	throw new XPathException("Syntax error during parsing: " + msg);
    }
}
