/*
 * Reads a cancellation reply through StringUtil.getValor and keeps whether the cancellation was
 * refused, along with the text to show.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.util.StringUtil;

public class RetornoCancelamentoBaixaMogianaDTO {

	private boolean isNegativa;
	private String motivoNegativa;
	private String mensagem;
	
	public RetornoCancelamentoBaixaMogianaDTO(String retorno) {
		
		// Any statusCancelamento other than "1", compared ignoring case, counts as refused. For
		// status "3", motivoNegativa becomes "Código Status Cancelamento: 3" followed by a line
		// with the observacao value, and mensagem stays null. Status "1" sets only mensagem.
		isNegativa = !StringUtil.getValor(retorno, "ans:statusCancelamento").equalsIgnoreCase("1");
		
		String status = StringUtil.getValor(retorno, "ans:statusCancelamento");
		
		if (isNegativa) {
			motivoNegativa = "Código Status Cancelamento: " + status;
			motivoNegativa = motivoNegativa.concat("\n").concat(StringUtil.getValor(retorno, "ans:observacao"));
		} else {
			StringBuilder bui = new StringBuilder("<html><b>Cancelamento Autorizado!</b></html>");
			bui.append("\nCódigo Status Cancelamento: ").append(status);
			mensagem = bui.toString();
		}
	}

	public String getMotivoNegativa() {
		return motivoNegativa;
	}

	public boolean isNegativa() {
		return isNegativa;
	}

	public String getMensagem() {
		return mensagem;
	}	
	
}
