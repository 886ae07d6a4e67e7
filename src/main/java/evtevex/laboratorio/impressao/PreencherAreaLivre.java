/*
 * Holds how a free page area is filled: tipo selects whether valor is read as text ("texto") or as
 * a color ("cor"), with an optional font for the message.
 */
package evtevex.laboratorio.impressao;

import java.awt.Color;
import java.awt.Font;

class PreencherAreaLivre
{
	public boolean preencher = false;
	public String tipo, valor;
	public Font fonteMensagem = null;
	
	public PreencherAreaLivre(boolean preencher, String tipo, String valor)
	{
		this.preencher = preencher;
		this.tipo = tipo;
		this.valor = valor;
	}
	
	public void setFonteMensagem(Font fonte)
	{
		// A null font is ignored, keeping the previous one.
		if(fonte != null)
			fonteMensagem = fonte;
	}
	
	public String getTipo()
	{
		return tipo;
	}
	
	public String getTexto()
	{
		// Any other tipo gives an empty string; tipo must not be null.
		if(tipo.equals("texto"))
			return valor;
		else
			return "";
	}
	
	public Color getCor()
	{
		if(tipo.equals("cor"))
		{
			Color cor = Color.white;
			
			try
			{
				// Color.decode accepts forms such as "#00FF00" for green; anything it cannot parse
				// leaves white.
				cor = Color.decode(valor);
			}
			catch (Exception e){}
			
			return cor;
		}
		else
			return Color.WHITE;
	}
	
	public Font getFonteMensagem()
	{
		return fonteMensagem;
	}
}
