/*
 * Holds one service row for the servico table. The annotations mark filial and codigo as the
 * non-null composite primary key, with filial also flagged as a foreign key, and map every other
 * field to its svc_ column. The class adds only fields and plain accessors, with no checks or
 * derived values.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "servico")
public class ServicoVO extends AbstractThreadVO {

	/**
	 * Stored as a whole FilialVO object even though the mapped column fil_codigo is a single key
	 * value. It does not identify a service alone, because codigo sits beside it in the primary
	 * key.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Wrapper type, so it stays null until set even though the annotation marks the column not
	 * null; nothing in this class fills it in.
	 */
	@DataBaseField(value = "svc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "svc_descricao")
	private String descricao;
	
	@DataBaseField(value = "svc_naturezaoperacao")
	private String naturezaOperacao;
	
	@DataBaseField(value = "svc_tipotributacao")
	private String tipoTributacao;
	
	@DataBaseField(value = "svc_tributacaomunicipal")
	private String tributacaoMunicipal;
	
	@DataBaseField(value = "svc_tributavel")
	private String tributavel;
	
	@DataBaseField(value = "svc_itemlista")
	private String itemLista;
	
	/**
	 * Field and accessors say Nfe while the mapped column is svc_enviardeducaonfse, so trace it by
	 * column name. Being a Boolean, it has three states, with null distinct from false.
	 */
	@DataBaseField(value = "svc_enviardeducaonfse")
	private Boolean enviaDeducaoNfe;
	
	/**
	 * Both percentage fields are nullable Double values kept exactly as set; no range is checked
	 * here, so negative values or null pass through unchanged.
	 */
	@DataBaseField(value = "svc_percentualdeduzir")
	private Double percentualDeduzir;
	
	@DataBaseField(value = "svc_percentualibpt")
	private Double percentualIbpt;
	
	@DataBaseField(value="svc_tipo")
	private String tipoServico;
	
	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	public String getTipoTributacao() {
		return tipoTributacao;
	}

	public void setTipoTributacao(String tipoTributacao) {
		this.tipoTributacao = tipoTributacao;
	}

	public String getTributacaoMunicipal() {
		return tributacaoMunicipal;
	}

	public void setTributacaoMunicipal(String tributacaoMunicipal) {
		this.tributacaoMunicipal = tributacaoMunicipal;
	}

	public String getTributavel() {
		return tributavel;
	}

	public void setTributavel(String tributavel) {
		this.tributavel = tributavel;
	}

	public String getItemLista() {
		return itemLista;
	}

	public void setItemLista(String itemLista) {
		this.itemLista = itemLista;
	}

	public Double getPercentualIbpt() {
		return percentualIbpt;
	}

	public void setPercentualIbpt(Double percentualIbpt) {
		this.percentualIbpt = percentualIbpt;
	}

	public Double getPercentualDeduzir() {
		return percentualDeduzir;
	}

	public void setPercentualDeduzir(Double percentualDeduzir) {
		this.percentualDeduzir = percentualDeduzir;
	}

	public Boolean getEnviaDeducaoNfe() {
		return enviaDeducaoNfe;
	}

	public void setEnviaDeducaoNfe(Boolean enviaDeducaoNfe) {
		this.enviaDeducaoNfe = enviaDeducaoNfe;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}
}
