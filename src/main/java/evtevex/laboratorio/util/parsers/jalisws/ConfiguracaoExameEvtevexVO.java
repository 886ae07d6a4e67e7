/*
 * Mutable value object of six strings, codigoFilial, codigoRequisicao, codigoExame,
 * codigoMaterial, codPedApoio and configExameEvtevexWs, all null until set. fromRegistro fills
 * every field from one Registro row by column name, calling each setter once, and returns a new
 * instance per call.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.util.tabela.Registro;

public class ConfiguracaoExameEvtevexVO {

	/**
	 * Codes are kept as String here, unlike the int material code in ExameRequisicaoId.
	 */
	private String codigoFilial;
	private String codigoRequisicao;
	private String configExameEvtevexWs;
	private String codigoExame;
	private String codigoMaterial;
	private String codPedApoio;

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public String getConfigExameEvtevexWs() {
		return configExameEvtevexWs;
	}

	/**
	 * The parameter name differs, but this sets configExameEvtevexWs.
	 */
	public void setConfigExameEvtevexWs(String configExameRede) {
		this.configExameEvtevexWs = configExameRede;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public String getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public String getCodPedApoio() {
		return codPedApoio;
	}

	public void setCodPedApoio(String codPedApoio) {
		this.codPedApoio = codPedApoio;
	}

	/**
	 * Copies columns by name, so every listed column must exist in the source query.
	 * ele_xmllabexterno fills configExameEvtevexWs and leq_codigoreqapoio fills codPedApoio.
	 */
	public static ConfiguracaoExameEvtevexVO fromRegistro(Registro reg) {
		// The remaining columns map one to one: exa_codigo to codigoExame, fil_codigo to
		// codigoFilial, mco_codigo to codigoMaterial and req_codigo to codigoRequisicao; values
		// stay strings, with no parsing or trimming here.
		ConfiguracaoExameEvtevexVO confExame = new ConfiguracaoExameEvtevexVO();
		confExame.setCodigoExame(reg.getString("exa_codigo"));
		confExame.setCodigoFilial(reg.getString("fil_codigo"));
		confExame.setCodigoMaterial(reg.getString("mco_codigo"));
		confExame.setCodigoRequisicao(reg.getString("req_codigo"));
		confExame.setCodPedApoio(reg.getString("leq_codigoreqapoio"));
		confExame.setConfigExameEvtevexWs(reg.getString("ele_xmllabexterno"));

		return confExame;
	}

}
