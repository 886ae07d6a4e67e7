package evtevex.laboratorio.impressao;

import evtevex.laboratorio.digitacao.TabelaSimbolos;

/**
 * Bundles one page's result XML with its symbol table and a flag telling whether it is the exam's
 * last page; all three are set once in the constructor.
 */
public class ResultadoNaPagina
{
	private String resultado;
	private TabelaSimbolos tabela;
	private boolean ultimaPaginaExame  = true;
	
	public ResultadoNaPagina(String resultado, TabelaSimbolos tabela, boolean ultimaPaginaExame)
	{
		this.resultado = resultado;
		this.tabela = tabela;
		this.ultimaPaginaExame = ultimaPaginaExame;
	}
	
	public String getResultado()
	{
		return resultado;
	}

	public TabelaSimbolos getTabelaSimbolos()
	{
		return tabela;
	}
	
	public boolean isUltimaPaginaExame()
	{
		return ultimaPaginaExame;
	}
}
