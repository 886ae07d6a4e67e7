/*
 * Fixed set of result data types, DECIMAL and ALFANUMERICO, each registered under its string in a
 * shared map so saved text turns back into the same instance. ConfiguradorResultadoUpy shows these
 * objects in its combo and stores their toString value in its XML.
 */
package evtevex.integracaooperadoras.sistemas.upy;

public class TipoDadoResultado implements java.io.Serializable 
{
	private String _value_;
	/**
	 * Declared before the instances so the map exists when their constructors register them.
	 */
	private static java.util.HashMap _table_ = new java.util.HashMap();

	public static final String _DECIMAL = "DECIMAL";
	public static final String _ALFANUMERICO = "ALFANUMERICO";
    
	protected TipoDadoResultado(String value) 
	{
		_value_ = value;
		_table_.put(_value_,this);
	}
	
	public static final TipoDadoResultado DECIMAL = new TipoDadoResultado(_DECIMAL);
	public static final TipoDadoResultado ALFANUMERICO = new TipoDadoResultado(_ALFANUMERICO);
	
	public String getValue() 
	{
		return _value_;
	}
    
	/**
	 * Exact, case-sensitive match; any other value, null included, throws
	 * IllegalArgumentException.
	 */
	public static TipoDadoResultado fromValue( String value ) throws IllegalArgumentException 
	{
		TipoDadoResultado enumeration = (TipoDadoResultado)
		_table_.get(value);
		if (enumeration==null) throw new IllegalArgumentException();
		return enumeration;
	}
    
	public static TipoDadoResultado fromString( String value ) throws IllegalArgumentException 
	{
		return fromValue(value);
	}

	public String toString() 
	{
		return _value_;
	}
}
