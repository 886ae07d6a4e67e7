/*
 * Builds the import-field map for a single exam from its stored JSON. The map always holds a ""
 * entry labelled "Nenhum". When the parsed description is not empty, it also holds the exam's code
 * mapped to its description, and the code and material are recorded. Otherwise the code and
 * material stay null.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.util.Funcoes;

import java.util.HashMap;
import java.util.Map;

public class CamposImportacaoSoftLab implements CamposImportacao {
	
	/**
	 * Code-to-description rows, returned as-is by `getCamposImportacao` for the dialog table.
	 */
	Map<String, String> linhas = new HashMap<>();
	private Integer codMaterial;
	private String codExameLabExterno;
	
	public CamposImportacaoSoftLab() {
	}
	
	public CamposImportacaoSoftLab(String json, Integer codMaterial) {
		linhas.put("", "Nenhum");
		TipoDeExameDTO tipoDeExame = TipoDeExameDTO.fromJson(json);
		// An unparseable JSON yields a default DTO whose description is presumably empty, so that
		// case adds no row and sets no code.
		if (!Funcoes.textoVazio(tipoDeExame.getDescricao())) {
			this.codExameLabExterno = tipoDeExame.getCodigo();
			this.codMaterial = codMaterial;
			linhas.put(tipoDeExame.getCodigo(), tipoDeExame.getDescricao());
		}
	}

	@Override
	public String getVersao() {
		return "";
	}

	@Override
	public String getCodigoExameLabExterno() {
		return codExameLabExterno;
	}

	@Override
	public Object getCamposImportacao() {
		return linhas;
	}

	@Override
	public Object getCodigoExame() {
		return codExameLabExterno;
	}

	@Override
	public Integer getMaterialPaiDesm() {
		return codMaterial;
	}

	@Override
	public String toString() {
		return getVersao();
	}
}
