/*
 * Holds the outcome of an integration import: a success flag, messages, and the imported exam and
 * material records, each set and read through plain accessors.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;

public class RetornoIntegracaoDePara {
	
	/**
	 * Starts false, so the result reports failure until setSucesso(true) is called; the arrays
	 * stay null until set, and setters keep the references given.
	 */
	private boolean sucesso = false;
	private String[] mensagens;
	private ExameMatColetaVO[] importados;
	
	public boolean isSucesso() {
		return sucesso;
	}
	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}
	public String[] getMensagens() {
		return mensagens;
	}
	public void setMensagens(String[] mensagens) {
		this.mensagens = mensagens;
	}
	public ExameMatColetaVO[] getImportados() {
		return importados;
	}
	public void setImportados(ExameMatColetaVO[] importados) {
		this.importados = importados;
	}
	

}
