/*
 * Carries a request record for the requisicaoweb table, keyed by filial plus an integer codigo. It
 * also holds patient, doctor and convenio references, clinical measurements and a requisicao
 * reference that carries no not-null marker. Scalar and reference fields carry column annotations,
 * while the exames list is marked transient and is filled by the caller through setExames. Each
 * setter assigns the value and reports its field name to addCampoAlterado. toVO converts the bean
 * into a RequisicaoWebVO, and getDadosIncompletos summarises the per-exam completeness flags, so
 * it needs exames set first.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.ExameRequisicaoWebVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoWebVO;

import java.util.Date;
import java.util.List;

@DataBaseTable(value = "requisicaoweb")
public class RequisicaoWebBean extends AbstractThreadBean {

    @Override
    public AbstractThreadBean toVO() {
	// Copies only the key, codigoApoiado, convenio, dataHora, the exam list, medico, paciente and
	// the requisicao link. data, hora, anoMes, idade, gestante, dataUltimaMenstruacao, altura,
	// peso, neonato, dadosClinicos and observacao are not transferred. Values are read through the
	// getters rather than the fields directly.
	RequisicaoWebVO vo = new RequisicaoWebVO();
	vo.setFilial(this.getFilial());
	vo.setCodigo(this.getCodigo());
	vo.setCodigoApoiado(this.getCodigoApoiado());
	vo.setConvenio(this.getConvenio());
	vo.setDataHora(this.getDataHora());
	vo.setExames(this.getExames());
	vo.setMedico(this.getMedico());
	vo.setPaciente(this.getPaciente());
	vo.setRequisicao(this.getRequisicao());
	return vo;
    }

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO filial) {
	this.filial = filial;
	addCampoAlterado("filial");
    }

    public Integer getCodigo() {
	return codigo;
    }

    public void setCodigo(Integer codigo) {
	this.codigo = codigo;
	addCampoAlterado("codigo");
    }

    public Date getData() {
	return data;
    }

    public void setData(Date data) {
	this.data = data;
	addCampoAlterado("data");
    }

    public Date getHora() {
	return hora;
    }

    public void setHora(Date hora) {
	this.hora = hora;
	addCampoAlterado("hora");
    }

    public ConvenioVO getConvenio() {
	return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
	this.convenio = convenio;
	addCampoAlterado("convenio");
    }

    public MedicoVO getMedico() {
	return medico;
    }

    public void setMedico(MedicoVO medico) {
	this.medico = medico;
	addCampoAlterado("medico");
    }

    public PacienteVO getPaciente() {
	return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
	this.paciente = paciente;
	addCampoAlterado("paciente");
    }

    public RequisicaoVO getRequisicao() {
	return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
	this.requisicao = requisicao;
	addCampoAlterado("requisicao");
    }

    public String getAnoMes() {
	return anoMes;
    }

    /**
     * Any string is accepted; no format is checked for anoMes.
     */
    public void setAnoMes(String anoMes) {
	this.anoMes = anoMes;
	addCampoAlterado("anoMes");
    }

    public Integer getIdade() {
	return idade;
    }

    /**
     * Stored as given; nothing in this bean ties idade to paciente or to any date.
     */
    public void setIdade(Integer idade) {
	this.idade = idade;
	addCampoAlterado("idade");
    }

    public Boolean getGestante() {
	return gestante;
    }

    public void setGestante(Boolean gestante) {
	this.gestante = gestante;
	addCampoAlterado("gestante");
    }

    public Date getDataUltimaMenstruacao() {
	return dataUltimaMenstruacao;
    }

    public void setDataUltimaMenstruacao(Date dataUltimaMenstruacao) {
	this.dataUltimaMenstruacao = dataUltimaMenstruacao;
	addCampoAlterado("dataUltimaMenstruacao");
    }

    public Double getAltura() {
	return altura;
    }

    /**
     * No unit or range is enforced on altura or peso, so any Double, including null or a negative
     * value, is kept.
     */
    public void setAltura(Double altura) {
	this.altura = altura;
	addCampoAlterado("altura");
    }

    public Double getPeso() {
	return peso;
    }

    public void setPeso(Double peso) {
	this.peso = peso;
	addCampoAlterado("peso");
    }

    public Boolean getNeonato() {
	return neonato;
    }

    public void setNeonato(Boolean neonato) {
	this.neonato = neonato;
	addCampoAlterado("neonato");
    }

    public String getDadosClinicos() {
	return dadosClinicos;
    }

    public void setDadosClinicos(String dadosClinicos) {
	this.dadosClinicos = dadosClinicos;
	addCampoAlterado("dadosClinicos");
    }

    public String getObservacao() {
	return observacao;
    }

    public void setObservacao(String observacao) {
	this.observacao = observacao;
	addCampoAlterado("observacao");
    }

    public Date getDataHora() {
	return dataHora;
    }

    public void setDataHora(Date dataHora) {
	this.dataHora = dataHora;
	addCampoAlterado("dataHora");
    }

    public String getCodigoApoiado() {
	return codigoApoiado;
    }

    public void setCodigoApoiado(String codigoApoiado) {
	this.codigoApoiado = codigoApoiado;
	addCampoAlterado("codigoApoiado");
    }

    public List<ExameRequisicaoWebVO> getExames() {
	return exames;
    }

    /**
     * Within this class this setter is the only writer of exames, and getDadosIncompletos reads
     * whatever list it stores.
     */
    public void setExames(List<ExameRequisicaoWebVO> exames) {
	this.exames = exames;
	addCampoAlterado("exames");
    }

    /**
     * Scans exames in order and returns true at the first exam whose own flag is set. It returns
     * false when no exam has the flag or the list is empty. For example, flags false, true, false
     * stop at the second exam and give true. A null exames list or a null entry throws
     * NullPointerException.
     */
    public boolean getDadosIncompletos() {
	for (ExameRequisicaoWebVO exm : exames) {
	    if (exm.getDadosIncompletos()) {
		return true;
	    }
	}
	return false;
    }
    /**
     * filial and codigo form the primary key; codigo is a plain Integer, not a reference to
     * another value object.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "rew_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * data and hora are separate columns, with hora marked as a timestamp rather than a time.
     */
    @DataBaseField(value = "rew_data")
    @FieldDate
    private Date data;
    @DataBaseField(value = "rew_hora")
    @FieldTimeStamp
    private Date hora;
    @DataBaseField(value = "con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
    /**
     * medico is the only field here marked DataBaseMultipleKey, mapped to the med_crm column.
     */
    @DataBaseField(value = "med_crm")
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private MedicoVO medico;
    @DataBaseField(value = "pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;
    @DataBaseField(value = "req_codigo")
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    @DataBaseField(value = "rew_anomes")
    private String anoMes;
    @DataBaseField(value = "rew_idade")
    private Integer idade;
    @DataBaseField(value = "rew_gestante")
    private Boolean gestante;
    /**
     * Date-only column, and nothing here requires gestante to be true when it is set.
     */
    @DataBaseField(value = "rew_dum")
    @FieldDate
    private Date dataUltimaMenstruacao;
    @DataBaseField(value = "rew_altura")
    private Double altura;
    @DataBaseField(value = "rew_peso")
    private Double peso;
    @DataBaseField(value = "rew_neonato")
    private Boolean neonato;
    @DataBaseField(value = "rew_dadosclinicos")
    private String dadosClinicos;
    @DataBaseField(value = "rew_obs")
    private String observacao;
    /**
     * A timestamp column of its own, separate from the data and hora pair; toVO transfers this one
     * and not those two.
     */
    @DataBaseField(value = "rew_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField(value = "rew_codigoapoiado")
    private String codigoApoiado;
    //TABELA ASSOCIADA
    @FieldTransient
    private List<ExameRequisicaoWebVO> exames;
}
