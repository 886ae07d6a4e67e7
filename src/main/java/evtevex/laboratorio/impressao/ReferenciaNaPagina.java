package evtevex.laboratorio.impressao;

/**
 * Pairs an integer identifier with a reference string; both are set by the constructor and never
 * changed.
 */
class ReferenciaNaPagina
{
	private int identificador = 1;
	private String referencia;

	public ReferenciaNaPagina(int identificador, String referencia)
	{
		this.identificador = identificador;
		this.referencia = referencia;
	}

	public int getIdentificador()
	{
		return identificador;
	}

	public String getReferencia()
	{
		return referencia;
	}
}
