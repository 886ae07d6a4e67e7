/*
 * Holds the erw_ columns of an examerequisicao row, as entered for a web requisition: collection
 * time, fasting, diuresis, supported-lab codes and notes. The key is the four fields filial,
 * requisicao, exame and materialColeta. Every setter of an annotated column records the Java field
 * name through addCampoAlterado. The three @FieldTransient fields, and areaSelecionada, are
 * assigned without that call. Those fields carry validation state and a price alongside the row.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTime;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.math.BigDecimal;
import java.util.Date;

@DataBaseTable("examerequisicao")
public class ExameRequisicaoWebVO extends AbstractThreadVO {


	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;


	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private Integer requisicao;


	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exame;


	/**
	 * This field is named materialColeta, whereas ExameRequisicaoVO names the same mco_codigo
	 * field material.
	 */
	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColeta;

	@DataBaseField("erw_datacoleta")
	@FieldTimeStamp
	private Date dataHoraColeta;

	@DataBaseField("erw_jejum")
	@FieldTime
	private Date jejum;

	@DataBaseField("erw_volumediurese")
	private Double volumeDiurese;

	@DataBaseField("erw_tempodiurese")
	@FieldTime
	private Date tempoDiurese;

	/**
	 * The Java name says tube but the column is erw_codigoapoiado, so searches by column will not
	 * find this name.
	 */
	@DataBaseField("erw_codigoapoiado")
	private String codigoTuboApoiado;

	@DataBaseField("erw_codigoexameapoiado")
	private String codigoExameApoiado;

	@DataBaseField("erw_descricaomaterial")
	private String descricaoMaterial;

	@DataBaseField("erw_observacao")
	private String observacao;

	/**
	 * These start as false and an empty string, so a fresh object reports complete data with no
	 * message until a caller sets them.
	 */
	@FieldTransient
	private Boolean dadosIncompletos = false;

	@FieldTransient
	private String mensagemDadosIncompletos = "";

	/**
	 * This starts at BigDecimal.ZERO rather than null, so an unpriced exam sums as zero. It is a
	 * BigDecimal, unlike the Double valorExame in ExameRequisicaoVO.
	 */
	@FieldTransient
	private BigDecimal valorExame = BigDecimal.ZERO;


	public FilialVO getFilial() {
		return filial;
	}
	/**
	 * Each setter of a mapped column follows this pattern: assign, then pass the Java field name
	 * (here "filial") to addCampoAlterado. A new mapped field needs the same call with its own
	 * name.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}
	public Integer getRequisicao() {
		return requisicao;
	}
	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
		this.addCampoAlterado("requisicao");
	}
	public ExameVO getExame() {
		return exame;
	}
	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}
	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}
	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		this.materialColeta = materialColeta;
		this.addCampoAlterado("materialColeta");
	}
	public Date getDataHoraColeta() {
		return dataHoraColeta;
	}
	public void setDataHoraColeta(Date dataHoraColeta) {
		this.dataHoraColeta = dataHoraColeta;
		this.addCampoAlterado("dataHoraColeta");
	}
	public Date getJejum() {
		return jejum;
	}
	public void setJejum(Date jejum) {
		this.jejum = jejum;
		this.addCampoAlterado("jejum");
	}
	public Double getVolumeDiurese() {
		return volumeDiurese;
	}
	public void setVolumeDiurese(Double volumeDiurese) {
		this.volumeDiurese = volumeDiurese;
		this.addCampoAlterado("volumeDiurese");
	}
	public Date getTempoDiurese() {
		return tempoDiurese;
	}
	public void setTempoDiurese(Date tempoDiurese) {
		this.tempoDiurese = tempoDiurese;
		this.addCampoAlterado("tempoDiurese");
	}
	public String getCodigoTuboApoiado() {
		return codigoTuboApoiado;
	}
	public void setCodigoTuboApoiado(String codigoTuboApoiado) {
		this.codigoTuboApoiado = codigoTuboApoiado;
		this.addCampoAlterado("codigoTuboApoiado");
	}
	public String getCodigoExameApoiado() {
		return codigoExameApoiado;
	}
	public void setCodigoExameApoiado(String codigoExameApoiado) {
		this.codigoExameApoiado = codigoExameApoiado;
		this.addCampoAlterado("codigoExameApoiado");
	}
	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}
	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
		this.addCampoAlterado("descricaoMaterial");
	}
	public Boolean getDadosIncompletos() {
		return dadosIncompletos;
	}
	public void setDadosIncompletos(Boolean dadosIncompletos) {
		this.dadosIncompletos = dadosIncompletos;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}
	public String getMensagemDadosIncompletos() {
		return mensagemDadosIncompletos;
	}
	public void setMensagemDadosIncompletos(String mensagemDadosIncompletos) {
		this.mensagemDadosIncompletos = mensagemDadosIncompletos;
	}
	public BigDecimal getValorExame() {
		return valorExame;
	}
	public void setValorExame(BigDecimal valorExame) {
		this.valorExame = valorExame;
	}

	private String areaSelecionada;

	public String getAreaSelecionada() {
		return areaSelecionada;
	}
	public void setAreaSelecionada(String areaSelecionada) {
		this.areaSelecionada = areaSelecionada;
	}



}
