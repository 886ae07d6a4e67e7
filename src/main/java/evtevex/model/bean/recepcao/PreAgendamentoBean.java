/*
 * Holds one row of the preagendamento table as a mutable bean: a composite key of filial and
 * codigo, a copy of the patient's contact data, the expected date, unit, insurance and doctor, a
 * status with its reason, and cancellation data. The string in each @DataBaseField, not the Java
 * name, is what the mapping uses, so renaming a Java field leaves the mapping alone while changing
 * the string does not. The accessors only read and assign. Unlike the other recepcao beans here,
 * the setters never call addCampoAlterado, so changes made through them are not recorded in that
 * list.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Estrutura da tabela preAgendamento.
 * 
 */
@DataBaseTable("preagendamento")
public class PreAgendamentoBean extends AbstractThreadBean{
	/**
	 * First half of the composite key, held as a FilialVO object rather than a bare code, and
	 * marked as key, not-null and foreign key.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * Second half of the key: a pre-booking is identified by the pair of filial and codigo, not by
	 * codigo alone.
	 */
	@DataBaseField("pre_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	@DataBaseField("pre_datahora")
	@FieldTimeStamp
	private Date dataHora;
	/**
	 * A plain Integer, not a patient object. The name, address and phone fields that follow are
	 * stored as text on this row itself, so they can hold values that differ from any patient this
	 * code refers to.
	 */
	@DataBaseField("pre_codigopaciente")
	private Integer codigoPaciente;
	@DataBaseField("pre_nomepaciente")
	private String nomePaciente;
	@DataBaseField("pre_enderepaciente")
	private String enderecoPaciente;
	@DataBaseField("pre_numeroenderecopaciente")
	private String numeroEnderecoPaciente;
	@DataBaseField("pre_bairropaciente")
	private String bairroPaciente;
	@DataBaseField("pre_cidadepaciente")
	private String cidadePaciente;
	@DataBaseField("pre_estadopaciente")
	private String estadoPaciente;
	@DataBaseField("pre_fonepaciente")
	private String fonePaciente;
	@DataBaseField("pre_celularpaciente")
	private String celularPaciente;
	@DataBaseField("pre_sexopaciente")
	private String sexoPaciente;
	/**
	 * Free status text; this class fixes no set of allowed values. motivoSituacao holds the reason
	 * text that goes with it.
	 */
	@DataBaseField("pre_situacao")
	private String situacao;
	/**
	 * The expected day is a Date, while the expected time is kept separately as a String in
	 * horarioPrevisto, so the two are read apart.
	 */
	@DataBaseField("pre_dataprevista")
	private Date dataPrevista;
	@DataBaseField("pre_horarioprevisto")
	private String horarioPrevisto;
	@DataBaseField("pre_unidadeselecionada")
	private String unidade;
	@DataBaseField("pre_convenio")
	private String convenio;
	@DataBaseField("pre_medico")
	private String medico;
	/**
	 * Boolean wrappers such as this one and medicoNaoInformado can hold null as well as true and
	 * false. Unboxing a null one into a boolean throws NullPointerException.
	 */
	@DataBaseField("pre_convenionaoinformado")
	private Boolean convenioNaoInformado;
	@DataBaseField("pre_mediconaoinformado")
	private Boolean medicoNaoInformado;
	@DataBaseField("pre_descritivoexames")
	private String descritivoExames;
	@DataBaseField("pre_motivosituacao")
	private String motivoSituacao;
	@DataBaseField("pre_datahoraagendou")
	@FieldTimeStamp
	private Date dataHoraAgendou;
	/**
	 * The patient's branch, stored as a plain Integer, unlike filial, which is a FilialVO foreign
	 * key.
	 */
	@DataBaseField("pre_codigofilialpaciente")
	private Integer codigoFilialPaciente;
	@DataBaseField("pre_alterardadospaciente")
	private Boolean alterarDadosPaciente;
	@DataBaseField("pre_tipoexamesinformados")
	private String tipoExamesInformados;
	@DataBaseField("pre_datacancelamento")
	@FieldTimeStamp
	private Date dataCancelamento;
	/**
	 * A foreign key object stored through the usr_codcancelamento column and paired with
	 * dataCancelamento.
	 */
	@DataBaseField("usr_codcancelamento")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelamento;
	
	/**
	 * Each accessor below returns the stored reference or assigns the argument as given, with no
	 * null check, so a Date passed in stays shared with the caller.
	 */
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
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	public Integer getCodigoPaciente() {
		return codigoPaciente;
	}
	public void setCodigoPaciente(Integer codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}
	public String getNomePaciente() {
		return nomePaciente;
	}
	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}
	public String getEnderecoPaciente() {
		return enderecoPaciente;
	}
	public void setEnderecoPaciente(String enderecoPaciente) {
		this.enderecoPaciente = enderecoPaciente;
	}
	public String getNumeroEnderecoPaciente() {
		return numeroEnderecoPaciente;
	}
	public void setNumeroEnderecoPaciente(String numeroEnderecoPaciente) {
		this.numeroEnderecoPaciente = numeroEnderecoPaciente;
	}
	public String getBairroPaciente() {
		return bairroPaciente;
	}
	public void setBairroPaciente(String bairroPaciente) {
		this.bairroPaciente = bairroPaciente;
	}
	public String getCidadePaciente() {
		return cidadePaciente;
	}
	public void setCidadePaciente(String cidadePaciente) {
		this.cidadePaciente = cidadePaciente;
	}
	public String getEstadoPaciente() {
		return estadoPaciente;
	}
	public void setEstadoPaciente(String estadoPaciente) {
		this.estadoPaciente = estadoPaciente;
	}
	public String getFonePaciente() {
		return fonePaciente;
	}
	public void setFonePaciente(String fonePaciente) {
		this.fonePaciente = fonePaciente;
	}
	public String getCelularPaciente() {
		return celularPaciente;
	}
	public void setCelularPaciente(String celularPaciente) {
		this.celularPaciente = celularPaciente;
	}
	public String getSexoPaciente() {
		return sexoPaciente;
	}
	public void setSexoPaciente(String sexoPaciente) {
		this.sexoPaciente = sexoPaciente;
	}
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	public Date getDataPrevista() {
		return dataPrevista;
	}
	public void setDataPrevista(Date dataPrevista) {
		this.dataPrevista = dataPrevista;
	}
	public String getHorarioPrevisto() {
		return horarioPrevisto;
	}
	public void setHorarioPrevisto(String horarioPrevisto) {
		this.horarioPrevisto = horarioPrevisto;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	public String getConvenio() {
		return convenio;
	}
	public void setConvenio(String convenio) {
		this.convenio = convenio;
	}
	public String getMedico() {
		return medico;
	}
	public void setMedico(String medico) {
		this.medico = medico;
	}
	public Boolean getConvenioNaoInformado() {
		return convenioNaoInformado;
	}
	public void setConvenioNaoInformado(Boolean convenioNaoInformado) {
		this.convenioNaoInformado = convenioNaoInformado;
	}
	public Boolean getMedicoNaoInformado() {
		return medicoNaoInformado;
	}
	public void setMedicoNaoInformado(Boolean medicoNaoInformado) {
		this.medicoNaoInformado = medicoNaoInformado;
	}
	public String getDescritivoExames() {
		return descritivoExames;
	}
	public void setDescritivoExames(String descritivoExames) {
		this.descritivoExames = descritivoExames;
	}
	public String getMotivoSituacao() {
		return motivoSituacao;
	}
	public void setMotivoSituacao(String motivoSituacao) {
		this.motivoSituacao = motivoSituacao;
	}
	public Date getDataHoraAgendou() {
		return dataHoraAgendou;
	}
	public void setDataHoraAgendou(Date dataHoraAgendou) {
		this.dataHoraAgendou = dataHoraAgendou;
	}
	public Integer getCodigoFilialPaciente() {
		return codigoFilialPaciente;
	}
	public void setCodigoFilialPaciente(Integer codigoFilialPaciente) {
		this.codigoFilialPaciente = codigoFilialPaciente;
	}
	public Boolean getAlterarDadosPaciente() {
		return alterarDadosPaciente;
	}
	public void setAlterarDadosPaciente(Boolean alterarDadosPaciente) {
		this.alterarDadosPaciente = alterarDadosPaciente;
	}
	public String getTipoExamesInformados() {
		return tipoExamesInformados;
	}
	public void setTipoExamesInformados(String tipoExamesInformados) {
		this.tipoExamesInformados = tipoExamesInformados;
	}
	public Date getDataCancelamento() {
		return dataCancelamento;
	}
	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}
	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
	}
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
	
}
