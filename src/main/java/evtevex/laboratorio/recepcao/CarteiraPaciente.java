/*
 * A label that holds who printed a patient card and when. mostrar returns "user em dd/MM/yyyy
 * HH:mm", or null when no user is set.
 */
package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;

import java.util.Date;

import javax.swing.JLabel;

class CarteiraPaciente extends JLabel
{
	
	private String impressa = "";
	
	private String usuarioImp = "";
	
	public CarteiraPaciente(){
		
	}
	
	public void setImpressa( Date data )
	{
		if( data != null )
			impressa = Funcoes.formataData( "dd/MM/yyyy HH:mm", data );
		else
			impressa = "";
	}
	
	public void setUsuarioImp( String usuario )
	{
		usuarioImp = usuario;
	}
	
	public String mostrar()
	{
		// A blank user yields null even when a print date is set.
		if( usuarioImp.trim().length() != 0 )
		{
			return usuarioImp + " em " + impressa;
		}
		else
		{
			return null;
		}
	}
	
}
