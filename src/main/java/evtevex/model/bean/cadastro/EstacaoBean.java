/*
 * Maps a row of table estacoes onto a bean whose columns are bound by @DataBaseField annotations
 * and keyed by the single integer codigo. Every setter stores its value and then calls
 * addCampoAlterado with the Java field name, so the inherited change tracking hears of each
 * assignment, even one that repeats the current value. toVO builds a much lighter EstacaoVO that
 * carries only the code and description.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("estacoes")
public class EstacaoBean extends AbstractThreadBean {

	/**
	 * Sole primary-key column of the table and declared not null, so a bean meant for persistence
	 * needs a code before it is written.
	 */
	@DataBaseField("est_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("est_descricao")
	private String descricao;
	
	@DataBaseField("est_web")
	private Boolean web;
	
	@DataBaseField("est_expfiliais")
	private Boolean exportaFilial;
	
	@DataBaseField("est_backup")
	private String backup;
	
	@DataBaseField("est_integrar")
	private Boolean integrar;
	
	/**
	 * Bound to column est_pathintegracao, while its accessors and the name passed to
	 * addCampoAlterado use timeoutIntegracao.
	 */
	@DataBaseField("est_pathintegracao")
	private String timeoutIntegracao;
	
	@DataBaseField("est_tempointegrar")
	private Integer tempoIntegracao;
	
	/**
	 * Holds a whole FilialVO for the single column fil_codigo; unlike the branch fields in the
	 * other beans, it is not marked as a foreign key or not null here.
	 */
	@DataBaseField("fil_codigo")
	private FilialVO filial;
	
	@DataBaseField("est_integracaohospital")
	private Boolean integracaoHospital;
	
	@DataBaseField("est_xmlhospital")
	private String xmlHospital;
	
	@DataBaseField("est_tamanhointegracao")
	private Integer tamanhoIntegracao;
	
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		// The literal is the field name, not the column name est_codigo; every setter in this bean
		// follows the same pattern.
		addCampoAlterado("codigo");
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}
	public Boolean getWeb() {
		return web;
	}
	public void setWeb(Boolean web) {
		this.web = web;
		addCampoAlterado("web");
	}
	public Boolean getExportaFilial() {
		return exportaFilial;
	}
	public void setExportaFilial(Boolean exportaFilial) {
		this.exportaFilial = exportaFilial;
		addCampoAlterado("exportaFilial");
	}
	public String getBackup() {
		return backup;
	}
	public void setBackup(String backup) {
		this.backup = backup;
		addCampoAlterado("backup");
	}
	public Boolean getIntegrar() {
		return integrar;
	}
	public void setIntegrar(Boolean integrar) {
		this.integrar = integrar;
		addCampoAlterado("integrar");
	}
	public String getTimeoutIntegracao() {
		return timeoutIntegracao;
	}
	public void setTimeoutIntegracao(String timeoutIntegracao) {
		this.timeoutIntegracao = timeoutIntegracao;
		addCampoAlterado("timeoutIntegracao");
	}
	public Integer getTempoIntegracao() {
		return tempoIntegracao;
	}
	public void setTempoIntegracao(Integer tempoIntegracao) {
		this.tempoIntegracao = tempoIntegracao;
		addCampoAlterado("tempoIntegracao");
	}

	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}
	public Boolean getIntegracaoHospital() {
		return integracaoHospital;
	}
	public void setIntegracaoHospital(Boolean integracaoHospital) {
		this.integracaoHospital = integracaoHospital;
		addCampoAlterado("integracaoHospital");
	}

	public String getXmlHospital() {
		return xmlHospital;
	}
	public void setXmlHospital(String xmlHospital) {
		this.xmlHospital = xmlHospital;
		addCampoAlterado("xmlHospital");
	}
	
	public Integer getTamanhoIntegracao() {
		return tamanhoIntegracao;
	}
	public void setTamanhoIntegracao(Integer tamanhoIntegracao) {
		this.tamanhoIntegracao = tamanhoIntegracao;
		addCampoAlterado("tamanhoIntegracao");
	}
	@Override
	public AbstractThreadBean toVO() {
		// Only codigo and descricao are copied. Web, branch, backup, the integration settings and
		// the hospital fields stay unset on the returned EstacaoVO, so code that needs them must
		// read this bean instead.
		EstacaoVO est = new EstacaoVO();
		est.setCodigo(codigo);
		est.setDescricao(descricao);
		return est;
	}
}
