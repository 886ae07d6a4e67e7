/*
 * Callbacks for interfacing events: progress of sent messages, errors found, table refreshes with
 * or without an action code, and each patient sent or exported.
 */
package evtevex.laboratorio.interfaceamento;

public interface InterfaceamentoRecebimentoListener {
	
	public void mensagemEnviada(String mensagem, int sequencia, int quantidade);
	
	public void execaoEncontrada(String exception);
	
	public void atualizarTabela(int acao);
	
        public void atualizarTabela();
        
	public void pacienteEnviado(String identificador, String nome, String exames, String data, String hora, String situacao, String loteNumeroInterno);
		
	public void pacienteExportado(String identificador, String nome, String exames, String data, String hora, String situacao, String loteNumeroInterno);

}
