/*
 * NFSe issuing systems, each with a display name returned by toString and an integer code that get
 * maps back to its constant.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

public enum SistemaEmissaoNFSe
{
	NEOGRID("Neogrid", 0)
	,TECNOSPEED("Tecnospeed", 1)
	,ENOTAS("ENotas", 2);

	private String nome    = null;
	private int    codigo  = -1;
	
	public int getCodigo()
	{
		return codigo;
	}

	private SistemaEmissaoNFSe(String nome, int codigo)
	{
		this.nome  	 = nome;
		this.codigo = codigo;
	}

	@Override
	public String toString()
	{
		return nome;
	}
	
	/**
	 * Linear search on the code: 1 returns TECNOSPEED, and a code that matches no constant, such
	 * as 5, returns null.
	 */
	public static SistemaEmissaoNFSe get(int codigo)
	{
		for(SistemaEmissaoNFSe aux : SistemaEmissaoNFSe.values())
			if(aux.codigo == codigo)
				return aux;
		
		return null;
	}
}
