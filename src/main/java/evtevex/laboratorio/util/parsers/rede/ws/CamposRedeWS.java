/*
 * Bean pairing a field alias with its description.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

public class CamposRedeWS
{
	private String apelido;
	private String descricaoApelido;
	
	public String getApelido()
	{
		return apelido;
	}
	public void setApelido(String apelido)
	{
		this.apelido = apelido;
	}
	public String getDescricaoApelido()
	{
		// Strips every '#' on each read; throws NullPointerException if the description was never
		// set.
		return descricaoApelido.replace("#", "");
	}
	public void setDescricaoApelido(String descricaoApelido)
	{
		this.descricaoApelido = descricaoApelido;
	}
}
