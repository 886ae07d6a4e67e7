/*
 * Lists the import fields of one external-lab exam for selection, keyed by field code, and passes
 * the parent exam code and material through the CamposImportacao interface.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.laboratorio.util.parsers.CamposImportacao;

import java.util.LinkedHashMap;

class CamposImportacaoBalague implements CamposImportacao {
	
	/**
	 * Insertion order is display order: the empty key labeled Nenhum, then Metodologia, then each
	 * field and its unit entry; a repeated field code overwrites the label but keeps its first
	 * position.
	 */
	LinkedHashMap<String,String> linhas = new  LinkedHashMap<String,String>();
	private String codigoExamePai;
	private Integer codigoMaterialPaiDesm;

	public CamposImportacaoBalague(ExameBalague exame, String codigoExamePai, Integer codigoMaterialPaiDesm) {
		
		this.codigoExamePai = codigoExamePai;
		this.codigoMaterialPaiDesm =codigoMaterialPaiDesm;
		
		linhas.put("", "Nenhum");
		linhas.put("Metodologia", "Metodologia utilizada no exame");

		for (CampoBalague campo : exame.getCampos()) {
			linhas.put(campo.getCodigo(), campo.getComentario());
			// A field coded GLI adds the keys GLI and GLIUN, the second labeled with the unit
			// prefix before the same comment.
			linhas.put(campo.getCodigo() +"UN", "Unidade de Medida - "+campo.getComentario());
		}
	}

	@Override
	public Object getCamposImportacao() {
		return linhas;
	}

	@Override
	public String getCodigoExameLabExterno() {
		return null;
	}

	@Override
	public String getVersao() {
		return null;
	}

	@Override
	public Object getCodigoExame() {
		return codigoExamePai;
	}

	@Override
	public Integer getMaterialPaiDesm() {
		return codigoMaterialPaiDesm;
	}

}
