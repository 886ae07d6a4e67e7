/*
 * Pairs a CampoResultado with the value held for it.
 */
package evtevex.laboratorio.exportacao;

class Dados
{
	public CampoResultado campo = null;
	public Object valor = null;
	
	public Dados(CampoResultado campo, Object valor)
	{
		this.campo = campo;
		this.valor = valor;
	}
}
