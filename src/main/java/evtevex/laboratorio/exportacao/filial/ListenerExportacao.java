/*
 * Callback contract for following an export: the whole run, each table's start and end, and error
 * messages.
 */
package evtevex.laboratorio.exportacao.filial;

interface ListenerExportacao {
	
	void inicioExportacaoTabela(TabelaExportacao tabela);
	
	void terminoExportacaoTabela(TabelaExportacao tabela);
	
	void erroExportacao(String mensagem);
	
	void inicioExportacao();
	
	void terminoExportacao();
	
}
