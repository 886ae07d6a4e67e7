/*
 * Holds a mutable pair of strings, valor and troca, both set by the constructor and each
 * replaceable through its setter.
 */
package evtevex.laboratorio.exportacao.texto;

public class CampoDetalhe
{
	private String valor;
	private String troca;

        public CampoDetalhe(String valor,String troca)
	{
            this.valor = valor;
            this.troca = troca;
        }
        public String getTroca()
	{
            return troca;
	}
	
        public void setTroca(String troca)
	{
            this.troca = troca;
	}

	public String getValor() 
	{
		return valor;
	}

        public void setValor(String valor) 
	{
		this.valor = valor;
	}

}
