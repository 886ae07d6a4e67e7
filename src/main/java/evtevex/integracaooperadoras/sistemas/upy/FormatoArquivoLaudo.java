/*
 * Fixed set of report file formats, with PDF as its one value; each instance registers itself
 * under its string in a shared map, so fromValue and fromString turn stored text back into that
 * same instance.
 */
package evtevex.integracaooperadoras.sistemas.upy;

public class FormatoArquivoLaudo implements java.io.Serializable 
{
	private String _value_;
	/**
	 * Declared before the instances: static fields initialize in order, so the constructor needs
	 * this map to exist first.
	 */
	private static java.util.HashMap _table_ = new java.util.HashMap();

	public static final String _PDF = "PDF";
    
	protected FormatoArquivoLaudo(String value) 
	{
		_value_ = value;
		_table_.put(_value_,this);
	}
	
	public static final FormatoArquivoLaudo PDF = new FormatoArquivoLaudo(_PDF);
	
	public String getValue() 
	{
		return _value_;
	}
    
	/**
	 * Exact, case-sensitive lookup; an unknown or null value throws IllegalArgumentException.
	 */
	public static FormatoArquivoLaudo fromValue( String value ) throws IllegalArgumentException 
	{
		FormatoArquivoLaudo enumeration = (FormatoArquivoLaudo)
		_table_.get(value);
		if (enumeration==null) throw new IllegalArgumentException();
		return enumeration;
	}
    
	public static FormatoArquivoLaudo fromString( String value ) throws IllegalArgumentException 
	{
		return fromValue(value);
	}

	public String toString() 
	{
		return _value_;
	}
}
