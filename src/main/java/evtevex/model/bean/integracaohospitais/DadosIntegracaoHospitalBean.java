/*
 * Maps a dadosintegracaohospital row whose single key is the serial dih_codigo. Setters record
 * each written field in the inherited changed-field set, and no VO conversion is provided.
 */
package evtevex.model.bean.integracaohospitais;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;

/**
 * Associacoes da integracao com hospitais (tabela dadosintegracaohospital).
 * O codigo e serial; a configuracao guarda o xml da associacao.
 */
@DataBaseTable("dadosintegracaohospital")
public class DadosIntegracaoHospitalBean extends AbstractThreadBean {

	/**
	 * Until this is set it is null. isChavesPrimariasNaoPreenchidas then returns true, and
	 * gerarChavePrimaryKeys yields the text null through String.valueOf.
	 */
	@DataBaseField("dih_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldSerial
	private Integer codigo;

	@DataBaseField("dih_tipo")
	private String tipo;

	@DataBaseField("dih_descricao")
	private String descricao;

	@DataBaseField("dih_configuracao")
	private String configuracao;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.addCampoAlterado("tipo");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	public String getConfiguracao() {
		return configuracao;
	}

	public void setConfiguracao(String configuracao) {
		this.configuracao = configuracao;
		this.addCampoAlterado("configuracao");
	}

	/**
	 * Always returns null, so any caller that converts through toVO must handle a null result.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		// Nao existe VO para esta tabela
		return null;
	}
}
