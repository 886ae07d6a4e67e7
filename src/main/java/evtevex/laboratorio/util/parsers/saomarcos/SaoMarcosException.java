/*
 * Checked exception for this lab integration, with message constants for a requisition not found,
 * missing or inverted dates, a period over 31 days, a missing branch or requisition and no filter
 * chosen; the no-argument constructor leaves the message null.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

public class SaoMarcosException extends Exception {

	public static final String REQUISICAONAOENCONTRADO = "Código da requisição não encontrado no sistema";
	public static final String DATAINICIALNAOINFORMADO = "Data inicial deve ser informada.";
	public static final String DATAFINALNAOINFORMADO = "Data final deve ser informada.";
	public static final String DATAFINALMENOR = "A data final não pode ser menor que a data inicial.";
	public static final String PERIODOEXCEDIDO = "O período informado, excede a quantidade máxima de dias permitida pelo Laboratório São Marcos (31 dias).";
	public static final String FILIALNAOINFORMADO = "Filial deve ser informada.";
	public static final String REQUISICAONAOINFORMADO = "Requisicao deve ser informada.";
	public static final String NENHUMFILTRO = "Nenhum filtro selecionado.";

	public SaoMarcosException(String mensagem) {
		super(mensagem);
	}

	public SaoMarcosException() {
	}

}
