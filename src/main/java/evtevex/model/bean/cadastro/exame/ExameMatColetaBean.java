/*
 * Maps one row of the table examematcoleta onto a bean, with annotations tying each field to a
 * column and a composite key built from the branch, exam, material, delivery term and methodology
 * references. Each setter stores its value and then passes the field's name to addCampoAlterado,
 * inherited from AbstractThreadBean, so the bean accumulates the names of the fields set since it
 * was built. Getters only return the stored field, with no defaults or conversion. toVO copies the
 * key fields plus padrao into a new ExameMatColetaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameItemPlanilhaVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameMatGrupoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;

import java.util.List;

/**
 * Five fields carry DataBasePrimaryKey: filial, exame, material, prazoEntrega and metodologia. All
 * five are also DataBaseFieldNotNull, but only filial and exame are marked DataBaseForeignKey.
 */
@DataBaseTable(value = "examematcoleta")
public class ExameMatColetaBean extends AbstractThreadBean {

	/**
	 * The column holds a code, while the field holds the whole FilialVO; the same pattern applies
	 * to every VO-typed field below.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exame;

	/**
	 * Part of the key and required, yet unlike filial and exame it has no DataBaseForeignKey
	 * annotation.
	 */
	@DataBaseField(value = "mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO material;

	/**
	 * Mapped to emc_default and read through isPadrao, which returns the Boolean wrapper; a null
	 * value unboxed in a plain boolean condition throws NullPointerException.
	 */
	@DataBaseField(value = "emc_default")
	private Boolean padrao;

	@DataBaseField(value = "emc_pergunta")
	private String pergunta;

	@DataBaseField(value = "emc_preparo")
	private String preparo;

	@DataBaseField(value = "emc_prepamostra")
	private String prepamostra;

	@DataBaseField(value = "emc_inadequada")
	private String inadequada;

	/**
	 * Because prazoEntrega and metodologia are key columns, two rows may share branch, exam and
	 * material and differ only in delivery term or methodology.
	 */
	@DataBaseField(value = "prz_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private PrazoEntregaVO prazoEntrega;

	@DataBaseField(value = "met_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MetodologiaVO metodologia;

	@DataBaseField(value = "emc_ordem")
	private Integer ordem;

	@DataBaseField(value = "emc_pagina")
	private Integer pagina;

	@DataBaseField(value = "emc_codigocbhpm")
	private String codigoCbhpm;

	@DataBaseField(value = "emc_codigoAmb")
	private String codigoAmb;

	@DataBaseField(value = "emc_conservacao")
	private String conservacao;

	/**
	 * The field name differs from its column emc_diasconserva; setConserva records the field name
	 * "conserva", not the column name.
	 */
	@DataBaseField(value = "emc_diasconserva")
	private Integer conserva;

	@DataBaseField(value = "emc_temperaturainicial")
	private String temperaturaInicial;

	@DataBaseField(value = "emc_temperaturafinal")
	private String temperaturaFinal;

	@DataBaseField(value = "emc_referencia")
	private String referencia;

	@DataBaseField(value = "emc_procedimento")
	private String procedimento;

	/**
	 * instrucaoColeta (emc_instrucaocoleta) and instrColeta (emc_instrcoleta) are separate
	 * columns; setting one never changes the other.
	 */
	@DataBaseField(value = "emc_instrucaocoleta")
	private String instrucaoColeta;

	@DataBaseField(value = "emc_solicitarJejum")
	private Boolean solicitarJejum;

	@DataBaseField(value = "emc_obrigamedicamento")
	private Boolean obrigaMedicamento;

	@DataBaseField(value = "emc_instrcoleta")
	private String instrColeta;

	@DataBaseField(value = "emc_marcarexterno")
	private Boolean marcarExterno;

	@DataBaseField(value = "emc_obrigadum")
	private Boolean obrigaDum;

	@DataBaseField(value = "emc_mensagem")
	private String mensagem;

	@DataBaseField(value = "emc_obrigapeso")
	private Boolean obrigaPeso;

	@DataBaseField(value = "emc_obrigaaltura")
	private Boolean obrigaAltura;

	@DataBaseField(value = "emc_obrigavolume")
	private Boolean obrigaVolume;

	@DataBaseField(value = "emc_proibido")
	private Boolean proibido;

	/**
	 * Kept as raw text; nothing in this class parses or validates the XML.
	 */
	@DataBaseField(value = "emc_xmllabexterno")
	private String xmlLabExterno;

	@DataBaseField(value = "emc_obrigatempodiurese")
	private Boolean obrigaTempoDiurese;

	@DataBaseField(value = "emc_imprimirMapa")
	private Boolean imprimirMapa;

	/**
	 * Not a key and not marked not-null, so this reference may be null, unlike the five key
	 * references.
	 */
	@DataBaseField(value = "lae_codigo")
	private LabExternoVO labExterno;

	@DataBaseField(value = "emc_proibidoapoio")
	private Boolean proibidoApoio;

	/**
	 * tempoSoroteca and tipoTempoSoroteca are stored independently; nothing here requires both to
	 * be set together.
	 */
	@DataBaseField(value = "emc_temposoroteca")
	private Integer tempoSoroteca;

	@DataBaseField(value = "emc_tipotemposoroteca")
	private String tipoTempoSoroteca;

	@DataBaseField(value = "emc_obrigafotopaciente")
	private Boolean obrigaFotoPaciente;

	@DataBaseField(value = "emc_conservarsoroteca")
	private String conservarSoroteca;

	@DataBaseField(value = "emc_xmlintegrahospital")
	private String xmlIntegraHospital;

	/**
	 * The field name starts with a capital letter, and the setter records exactly
	 * "ObrigaBiometriaPaciente", so the recorded name matches the field as declared.
	 */
	@DataBaseField(value = "emc_obrigabiometriapaciente")
	private Boolean ObrigaBiometriaPaciente;

	@DataBaseField(value = "emc_quantidadelaminas")
	private Integer quantidadeLaminas;
	
	/**
	 * Boxed Double, so the value can be null when the column is empty.
	 */
	@DataBaseField(value = "emc_custosimples")
	private Double custoSimples;
	
	@DataBaseField(value = "emc_limitequantificacao")
	private String limiteQuantificacao;

	/**
	 * The three lists are FieldTransient, so they are not mapped to columns. This class declares
	 * no accessors for them, and toVO does not copy them.
	 */
	@FieldTransient
	private List<ExameLayoutVO> layouts;

	@FieldTransient
	private List<ExameItemPlanilhaVO> itensPlanilha;
	
	@FieldTransient
	private List<ExameMatGrupoVO> grupos;

	public Double getCustoSimples() {
		return custoSimples;
	}

	/**
	 * Setter pattern used throughout: assign the field, then register the change. The name passed
	 * to addCampoAlterado is a literal string, so renaming a field means updating the string by
	 * hand.
	 */
	public void setCustoSimples(Double custoSimples) {
		this.custoSimples = custoSimples;
		addCampoAlterado("custoSimples");
	}

	public Integer getQuantidadeLaminas() {
		return quantidadeLaminas;
	}

	public void setQuantidadeLaminas(Integer quantidadeLaminas) {
		this.quantidadeLaminas = quantidadeLaminas;
		addCampoAlterado("quantidadeLaminas");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	/**
	 * Only the "is" form exists for padrao; there is no getPadrao.
	 */
	public Boolean isPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
		addCampoAlterado("padrao");
	}

	public String getPergunta() {
		return pergunta;
	}

	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
		addCampoAlterado("pergunta");
	}

	public String getPreparo() {
		return preparo;
	}

	public void setPreparo(String preparo) {
		this.preparo = preparo;
		addCampoAlterado("preparo");
	}

	public String getPrepamostra() {
		return prepamostra;
	}

	public void setPrepamostra(String prepamostra) {
		this.prepamostra = prepamostra;
		addCampoAlterado("prepamostra");
	}

	public String getInadequada() {
		return inadequada;
	}

	public void setInadequada(String inadequada) {
		this.inadequada = inadequada;
		addCampoAlterado("inadequada");
	}

	public PrazoEntregaVO getPrazoEntrega() {
		return prazoEntrega;
	}

	public void setPrazoEntrega(PrazoEntregaVO prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
		addCampoAlterado("prazoEntrega");
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
		addCampoAlterado("metodologia");
	}

	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
		addCampoAlterado("ordem");
	}

	public Integer getPagina() {
		return pagina;
	}

	public void setPagina(Integer pagina) {
		this.pagina = pagina;
		addCampoAlterado("pagina");
	}

	public String getCodigoCbhpm() {
		return codigoCbhpm;
	}

	public void setCodigoCbhpm(String codigoCbhpm) {
		this.codigoCbhpm = codigoCbhpm;
		addCampoAlterado("codigoCbhpm");
	}

	public String getCodigoAmb() {
		return codigoAmb;
	}

	public void setCodigoAmb(String codigoAmb) {
		this.codigoAmb = codigoAmb;
		addCampoAlterado("codigoAmb");
	}

	public String getConservacao() {
		return conservacao;
	}

	public void setConservacao(String conservacao) {
		this.conservacao = conservacao;
		addCampoAlterado("conservacao");
	}

	public Integer getConserva() {
		return conserva;
	}

	public void setConserva(Integer conserva) {
		this.conserva = conserva;
		addCampoAlterado("conserva");
	}

	public String getTemperaturaInicial() {
		return temperaturaInicial;
	}

	public void setTemperaturaInicial(String temperaturaInicial) {
		this.temperaturaInicial = temperaturaInicial;
		addCampoAlterado("temperaturaInicial");
	}

	public String getTemperaturaFinal() {
		return temperaturaFinal;
	}

	public void setTemperaturaFinal(String temperaturaFinal) {
		this.temperaturaFinal = temperaturaFinal;
		addCampoAlterado("temperaturaFinal");
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
		addCampoAlterado("referencia");
	}

	public String getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(String procedimento) {
		this.procedimento = procedimento;
		addCampoAlterado("procedimento");
	}

	public String getInstrucaoColeta() {
		return instrucaoColeta;
	}

	public void setInstrucaoColeta(String instrucaoColeta) {
		this.instrucaoColeta = instrucaoColeta;
		addCampoAlterado("instrucaoColeta");
	}

	/**
	 * For solicitarJejum, obrigaMedicamento, obrigaDum, obrigaPeso, obrigaAltura, obrigaVolume and
	 * obrigaTempoDiurese, both the get and the is accessor return the same field.
	 */
	public Boolean getSolicitarJejum() {
		return solicitarJejum;
	}

	public Boolean isSolicitarJejum() {
		return solicitarJejum;
	}

	/**
	 * Passing null stores null and still records the field as changed; no setter here checks its
	 * argument.
	 */
	public void setSolicitarJejum(Boolean solicitarJejum) {
		this.solicitarJejum = solicitarJejum;
		addCampoAlterado("solicitarJejum");
	}

	public Boolean getObrigaMedicamento() {
		return obrigaMedicamento;
	}

	public Boolean isObrigaMedicamento() {
		return obrigaMedicamento;
	}

	public void setObrigaMedicamento(Boolean obrigaMedicamento) {
		this.obrigaMedicamento = obrigaMedicamento;
		addCampoAlterado("obrigaMedicamento");
	}

	public String getInstrColeta() {
		return instrColeta;
	}

	public void setInstrColeta(String instrColeta) {
		this.instrColeta = instrColeta;
		addCampoAlterado("instrColeta");
	}

	/**
	 * marcarExterno, proibido, imprimirMapa, proibidoApoio, obrigaFotoPaciente and
	 * ObrigaBiometriaPaciente have only the "is" accessor, which returns a Boolean that may be
	 * null.
	 */
	public Boolean isMarcarExterno() {
		return marcarExterno;
	}

	public void setMarcarExterno(Boolean marcarExterno) {
		this.marcarExterno = marcarExterno;
		addCampoAlterado("marcarExterno");
	}

	public Boolean getObrigaDum() {
		return obrigaDum;
	}

	public Boolean isObrigaDum() {
		return obrigaDum;
	}

	public void setObrigaDum(Boolean obrigaDum) {
		this.obrigaDum = obrigaDum;
		addCampoAlterado("obrigaDum");
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
		addCampoAlterado("mensagem");
	}

	public Boolean getObrigaPeso() {
		return obrigaPeso;
	}

	public Boolean isObrigaPeso() {
		return obrigaPeso;
	}

	public void setObrigaPeso(Boolean obrigaPeso) {
		this.obrigaPeso = obrigaPeso;
		addCampoAlterado("obrigaPeso");
	}

	public Boolean getObrigaAltura() {
		return obrigaAltura;
	}

	public Boolean isObrigaAltura() {
		return obrigaAltura;
	}

	public void setObrigaAltura(Boolean obrigaAltura) {
		this.obrigaAltura = obrigaAltura;
		addCampoAlterado("obrigaAltura");
	}

	public Boolean getObrigaVolume() {
		return obrigaVolume;
	}

	public Boolean isObrigaVolume() {
		return obrigaVolume;
	}

	public void setObrigaVolume(Boolean obrigaVolume) {
		this.obrigaVolume = obrigaVolume;
		addCampoAlterado("obrigaVolume");
	}

	public Boolean isProibido() {
		return proibido;
	}

	public void setProibido(Boolean proibido) {
		this.proibido = proibido;
		addCampoAlterado("proibido");
	}

	public String getXmlLabExterno() {
		return xmlLabExterno;
	}

	public void setXmlLabExterno(String xmlLabExterno) {
		this.xmlLabExterno = xmlLabExterno;
		addCampoAlterado("xmlLabExterno");
	}

	public Boolean getObrigaTempoDiurese() {
		return obrigaTempoDiurese;
	}

	public Boolean isObrigaTempoDiurese() {
		return obrigaTempoDiurese;
	}

	/**
	 * The parameter is spelled obrigadTempoDiurese, but the value goes into obrigaTempoDiurese and
	 * the recorded name is "obrigaTempoDiurese".
	 */
	public void setObrigaTempoDiurese(Boolean obrigadTempoDiurese) {
		this.obrigaTempoDiurese = obrigadTempoDiurese;
		addCampoAlterado("obrigaTempoDiurese");
	}

	public Boolean isImprimirMapa() {
		return imprimirMapa;
	}

	public void setImprimirMapa(Boolean imprimirMapa) {
		this.imprimirMapa = imprimirMapa;
		addCampoAlterado("imprimirMapa");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		addCampoAlterado("labExterno");
	}

	public Boolean isProibidoApoio() {
		return proibidoApoio;
	}

	public void setProibidoApoio(Boolean proibidoApoio) {
		this.proibidoApoio = proibidoApoio;
		addCampoAlterado("proibidoApoio");
	}

	public Integer getTempoSoroteca() {
		return tempoSoroteca;
	}

	public void setTempoSoroteca(Integer tempoSoroteca) {
		this.tempoSoroteca = tempoSoroteca;
		addCampoAlterado("tempoSoroteca");
	}

	public String getTipoTempoSoroteca() {
		return tipoTempoSoroteca;
	}

	public void setTipoTempoSoroteca(String tipoTempoSoroteca) {
		this.tipoTempoSoroteca = tipoTempoSoroteca;
		addCampoAlterado("tipoTempoSoroteca");
	}

	public Boolean isObrigaFotoPaciente() {
		return obrigaFotoPaciente;
	}

	public void setObrigaFotoPaciente(Boolean obrigaFotoPaciente) {
		this.obrigaFotoPaciente = obrigaFotoPaciente;
		addCampoAlterado("obrigaFotoPaciente");
	}

	public String getConservarSoroteca() {
		return conservarSoroteca;
	}

	public void setConservarSoroteca(String conservarSoroteca) {
		this.conservarSoroteca = conservarSoroteca;
		addCampoAlterado("conservarSoroteca");
	}

	public String getXmlIntegraHospital() {
		return xmlIntegraHospital;
	}

	public void setXmlIntegraHospital(String xmlIntegraHospital) {
		this.xmlIntegraHospital = xmlIntegraHospital;
		addCampoAlterado("xmlIntegraHospital");
	}

	public Boolean isObrigaBiometriaPaciente() {
		return ObrigaBiometriaPaciente;
	}

	public void setObrigaBiometriaPaciente(Boolean obrigaBiometriaPaciente) {
		// No this. qualifier is needed because the parameter differs from the field in the case of
		// its first letter.
		ObrigaBiometriaPaciente = obrigaBiometriaPaciente;
		// Registered with the capitalised name so it matches the field declaration above.
		addCampoAlterado("ObrigaBiometriaPaciente");
	}

	/**
	 * Builds a new ExameMatColetaVO from six fields: exame, filial, material, metodologia, padrao
	 * and prazoEntrega, which are the five key fields plus padrao. The same object references are
	 * handed to the VO setters. Every descriptive field, the transient lists and this bean's
	 * record of changed fields are left out. The declared return type is AbstractThreadBean, so
	 * callers must cast to reach ExameMatColetaVO methods.
	 */
	@Override
	public AbstractThreadBean toVO() {
		// Each emc.set call runs through the VO's own setters, whatever they record there.
		ExameMatColetaVO emc = new ExameMatColetaVO();
		emc.setExame(exame);
		emc.setFilial(filial);
		emc.setMaterial(material);
		emc.setMetodologia(metodologia);
		emc.setPadrao(padrao);
		emc.setPrazoEntrega(prazoEntrega);
		return emc;
	}

	/**
	 * Declared after toVO, but it follows the same get and set-then-register pattern;
	 * limiteQuantificacao is not copied by toVO.
	 */
	public String getLimiteQuantificacao() {
		return limiteQuantificacao;
	}

	/**
	 * Records "limiteQuantificacao", the field name, not the column name emc_limitequantificacao.
	 */
	public void setLimiteQuantificacao(String limiteQuantificacao) {
		this.limiteQuantificacao = limiteQuantificacao;
		addCampoAlterado("limiteQuantificacao");
	}	

}
