/*
 * Holds one logged command: filial and log codes, operation, select and update text, a table name,
 * an optional operation type and a raw list of final fields. Two instances are equal when their
 * filial and log codes match, ignoring case. camposComandoLog copies the raw list into a String
 * array.
 */
package evtevex.laboratorio.exportacao.thread;

import java.util.ArrayList;

public class ComandoLog
{
	private String codigoFilial = null;
	private String codigoLog = null;
	private String select = null;
	private String operacao = null;
	private ArrayList operacaoFinal = null;
	private String update = null;
	private String tabela = null;
	
	/**
	 * Stays null when the seven-argument constructor is used.
	 */
	private String tipoOperacao = null;

	public ComandoLog(String codigoFilial, String codigoLog, String operacao, String select, String update, ArrayList operacaoFinal, String tabela)
	{
		this.codigoFilial = codigoFilial;
		this.codigoLog = codigoLog;
		this.operacao = operacao;
		this.select = select;
		this.update = update;
		this.operacaoFinal = operacaoFinal;
		this.tabela = tabela;		
	}
	
	public ComandoLog(String codigoFilial, String codigoLog, String operacao, String select, String update, ArrayList operacaoFinal, String tabela, String tipoOperacao)
	{
		this.codigoFilial = codigoFilial;
		this.codigoLog = codigoLog;
		this.operacao = operacao;
		this.select = select;
		this.update = update;
		this.operacaoFinal = operacaoFinal;
		this.tabela = tabela;
		this.tipoOperacao = tipoOperacao;		
	}

	public String getTipoOperacao()
	{
		return this.tipoOperacao;
	}
	public String getSelect()
	{
		return this.select;
	}
	public String getOperacao()
	{
		return this.operacao;
	}

	public String getUpdate()
	{
		return this.update;
	}
	
	public String getCodigoFilial()
	{
		return this.codigoFilial;
	}

	public String getCodigoLog()
	{
		return codigoLog;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ComandoLog))
		{
			return false;
		}

		ComandoLog aux = (ComandoLog)o;

		// Calls equalsIgnoreCase on the argument's codes, so those must be non-null. A null code
		// on this side just yields false.
		return aux.getCodigoFilial().equalsIgnoreCase(this.codigoFilial) && aux.getCodigoLog().equalsIgnoreCase(this.codigoLog);
	}
	
	public String[] camposComandoLog()
	{
		// Every element must be a String or the cast below throws ClassCastException. An empty
		// list gives an empty array, and a null list throws when size is called.
		String[] retorno = new String[operacaoFinal.size()];
		int pos = 0;
		for (Object valor : operacaoFinal)
		{
			retorno[pos] = (String) valor;
			pos++;
		}
		return retorno;
	}
	
	public String getTabela()
	{
		return tabela;
	}


}
