/*
 * Converts a textual exam result such as "reagente" into a fixed short code such as "REAGENTE",
 * using the constant list below.
 */
package evtevex.laboratorio.exportacao;

import evtevex.util.StringUtil;

public enum MarcadoresNephrosys {
	Negativo("negativo", "NEGATIVO"),
	Positivo("positivo", "POSITIVO"),
	Indeterminado("indeterminado", "INDETERMIN"),
	Inconclusivo("inconclusivo", "INCONCLUSI"),
    Reagente("reagente", "REAGENTE"),
    NaoReagente("nao reagente", "NAOREAGENT");
	
	String descricao = null;
	String conversao = null;

	MarcadoresNephrosys(String descricao, String conversao) {
		this.descricao = descricao;
		this.conversao = conversao;
	}

	public static String getConversao(String codigoExame, String descricao) {
		boolean exameLocalizado = false;
		for (String aux : ExportarResultadoNephrosys.EXAMES_MARCADORES) {
			if (aux.equalsIgnoreCase(codigoExame)) {
				exameLocalizado = true;
				break;
			}
		}
		descricao = StringUtil.removerAcentos(descricao);
		// Matching ignores case, so "Nao Reagente" finds NaoReagente and yields "NAOREAGENT".
		for (MarcadoresNephrosys aux : values()) {
			if (aux.descricao.equalsIgnoreCase(descricao)) {
				return aux.conversao;
			}
		}

		// Returns null when no description matches, for example for an empty string.
		return null;
	}
}
