/*
 * Lists four service types, each with the one-letter code that is stored on the requisition and
 * written to the export. getDescricao gives the display text used by the dialog's combo box, and
 * setCodigo and setDescricao are the reverse lookups from a letter and from a description.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

public enum TipoAtendimentoSave {

	INTERNACAO("I"), AMBULATORIAL("A"), URGENCIA("U"), EXTERNOS("E");

	private String tipoAtendimentoSave;

	TipoAtendimentoSave(String tipoAtendimentoSave) {

		this.tipoAtendimentoSave = tipoAtendimentoSave;

	}

	public String getTipoAtendimentoSave() {

		return tipoAtendimentoSave;

	}

	/**
	 * EXTERNOS displays as Externo, and that exact text is what setDescricao matches.
	 */
	public String getDescricao() {
		switch ( this.getTipoAtendimentoSave() ) {
			case "I":
				return "Internação";
			case "A":
				return "Ambulatorial";
			case "U":
				return "Urgência";
			case "E":
				return "Externo";
			default:
				return "Selecione";

		}

	}

	/**
	 * Matches the getDescricao texts ignoring case. Anything else, including the placeholder
	 * Selecione, gives null, and a null argument throws NullPointerException.
	 */
	public static TipoAtendimentoSave setDescricao(String tipoAtendimentoSave) {
		if ( tipoAtendimentoSave.equalsIgnoreCase("Internação") ) {
			return TipoAtendimentoSave.INTERNACAO;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("Ambulatorial") ) {
			return TipoAtendimentoSave.AMBULATORIAL;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("Urgência") ) {
			return TipoAtendimentoSave.URGENCIA;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("Externo") ) {
			return TipoAtendimentoSave.EXTERNOS;
		}
		else {
			return null;
		}

	}

	/**
	 * Also accepts lower-case letters; an unknown letter gives null, and a null argument throws
	 * NullPointerException.
	 */
	public static TipoAtendimentoSave setCodigo(String tipoAtendimentoSave) {
		if ( tipoAtendimentoSave.equalsIgnoreCase("I") ) {
			return TipoAtendimentoSave.INTERNACAO;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("A") ) {
			return TipoAtendimentoSave.AMBULATORIAL;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("U") ) {
			return TipoAtendimentoSave.URGENCIA;
		}
		else if ( tipoAtendimentoSave.equalsIgnoreCase("E") ) {
			return TipoAtendimentoSave.EXTERNOS;
		}
		else {
			return null;
		}

	}

}
