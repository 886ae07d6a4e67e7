package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Dialog for choosing an import field of the Rede lab. Its behaviour comes from the selectable
 * base dialog, and only the title is set here.
 */
public class DialogoCamposImportacaoRedeWS extends
											DialogoCamposImportacaoSelecionavel {

	/**
	 * Método estático responsável por retornar uma instância de {@link DialogoCamposImportacaoRedeWS}
	 * com base no objeto informado como parâmetro.
	 *
	 * @param pai - deve ser uma instância de {@link Dialog} ou {@link Frame}
	 * @return new DialogoCamposImportacaoRedeWS() caso pai seja uma instância de
	 * {@link Frame} ou {@link Dialog}, null caso contrário.
	 */
	public static	DialogoCamposImportacaoRedeWS
					novaInstancia(Object pai, Object camposImportacao,
									ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		// Takes Object so callers can pass either parent kind. Any other type, including null,
		// yields null rather than an exception.
		if (pai instanceof Frame)
			return new DialogoCamposImportacaoRedeWS((Frame) pai,
								camposImportacao, listaExamesDesmLabExterno);
		else if (pai instanceof Dialog)
			return new DialogoCamposImportacaoRedeWS((Dialog) pai,
								camposImportacao, listaExamesDesmLabExterno);
		else
			return null;
	}


	public DialogoCamposImportacaoRedeWS(Frame pai, Object camposImportacao,
									ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Rede",
				camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoRedeWS(Dialog pai, Object camposImportacao,
									ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Rede",
				camposImportacao, listaExamesDesmLabExterno);
	}
}
