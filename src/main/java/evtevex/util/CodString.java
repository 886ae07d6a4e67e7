/*
 * Holds an optional Integer code together with an optional text. toString returns only the text,
 * so the code never appears when the object is shown. equals and hashCode are both computed from
 * the pair through null-safe Objects calls, which keeps them consistent for use in sets and maps.
 */
package evtevex.util;

import java.util.Objects;

public class CodString
{
  protected Integer codigo = null;
  protected String string = null;

  public CodString() {}

  public CodString(int codigo)
  {
    this.codigo = new Integer(codigo);
  }

  public CodString(Integer codigo)
  {
    this.codigo = codigo;
  }

  public CodString(String string)
  {
    this.string = string;
  }

  public CodString(int codigo, String string)
  {
    this.codigo = new Integer(codigo);
    this.string = string;
  }

  public CodString(Integer codigo, String string)
  {
    this.codigo = codigo;
    this.string = string;
  }

  public String toString()
  {
    // Returns null when no text was set.
    return string;
  }
	
  public boolean equals(Object object) {
  	// Any object that is not a CodString, including null, is unequal. Two objects with both fields
  	// null are equal.
  	if ( object instanceof CodString) {
  		CodString codstring = (CodString)object;
  		Integer cod = codstring.getCodigo();
  		String str = codstring.getString();
  		if (Objects.equals(cod, this.getCodigo()) && Objects.equals(str, this.getString())) {
  			return true;
  		}
  		else {
  			return false;
  		}
  	}
  	else {
  		return false;
  	}
  }

  public int hashCode() {
    return Objects.hash(this.getCodigo(), this.getString());
  }

  public void setCodigo(int codigo)
  {
    this.codigo = new Integer(codigo);
  }

  public void setCodigo(Integer codigo)
  {
    this.codigo = codigo;
  }

  public void setString(String string)
  {
    this.string = string;
  }

  public void setCodigoAndString(int codigo, String string)
  {
    this.codigo = new Integer(codigo);
    setString(string);
  }

  public void setCodigoAndString(Integer codigo, String string)
  {
    this.codigo = codigo;
    this.string = string;
  }

  public Integer getCodigo()
  {
    return codigo;
  }

  public String getString()
  {
    return string;
  }
}
