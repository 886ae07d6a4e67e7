/*
 * Holds the result of one web service call: an error flag, the ComandoLog it concerns and an error
 * message, all set once in the constructor and only read afterwards.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.util.Funcoes;

class MensagemRetornoWs
{
	private boolean isErro = false;
	private ComandoLog comando = null;	
	private String mensagemErro = null;
	
	
	public MensagemRetornoWs(boolean isErro, ComandoLog comando, String mensagemErro)
	{
		this.isErro = isErro;
		this.comando = comando;
		this.mensagemErro = mensagemErro;
	}
	
	public boolean isErro()
	{
		return isErro;
	}
	

	public ComandoLog getComandoLog()
	{
		return comando;
	}
	
	public String getMensagemErro()
	{
		return mensagemErro;
	}
	
	public String toString()
	{
		String retorno = "";

		// Each part is added only when its text passes Funcoes.textoVazio, and a newline goes in
		// only after earlier text, so the result is empty or has one to three lines. A null
		// comando leaves only the message part.
		if (!Funcoes.textoVazio(mensagemErro))	retorno += "Mensagem de erro: \"" + mensagemErro + "\".";

		if (comando != null && !Funcoes.textoVazio(comando.getCodigoFilial()) && !Funcoes.textoVazio(comando.getCodigoLog()))
		{
			if (!Funcoes.textoVazio(retorno)) retorno += "\n";
			retorno += "Filial: \"" + comando.getCodigoFilial() + "\", código: \"" + comando.getCodigoLog() + "\".";
		}

		if (comando != null && !Funcoes.textoVazio(comando.getOperacao()))
		{
			if (!Funcoes.textoVazio(retorno)) retorno += "\n";
			retorno += "Operação: \"" + comando.getOperacao() + "\".";
		}
		
		return retorno;
	}
}
