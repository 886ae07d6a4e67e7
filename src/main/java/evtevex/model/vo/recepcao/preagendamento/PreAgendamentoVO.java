/*
 * Holds one row of the preagendamento table as a mutable value object, with each field bound to a
 * column by its annotation and the pair filial plus codigo marked as the primary key. Rows that
 * arrive as a Registro come in through the static registroToPreAgendamentoVO factory, which fills
 * the fields through the setters. Equality, hashing and the text form use only that key pair, so
 * two instances with the same branch and code are equal whatever their patient or schedule data.
 * The getters and setters only store and return values, with no checks.
 */
package evtevex.model.vo.recepcao.preagendamento;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.util.tabela.Registro;

import java.util.Date;

@DataBaseTable("preagendamento")
public class PreAgendamentoVO {

	/**
	 * First half of the composite key, held as a whole FilialVO although the fil_codigo column
	 * carries only its code; the factory below fills just that code.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Second half of the key, meaningful only together with filial, which is how equals and
	 * hashCode treat it.
	 */
	@DataBaseField("pre_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("pre_datahora")
	@FieldTimeStamp
	private Date dataHoraPreAgendamento;

	@DataBaseField("pre_codigopaciente")
	private Integer codigoPaciente;

	@DataBaseField("pre_nomepaciente")
	private String nomePaciente;

	@DataBaseField("pre_enderecopaciente")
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

	@DataBaseField("pre_situacao")
	private String situacao;

	@DataBaseField("pre_dataprevista")
	@FieldTimeStamp
	private Date dataPrevista;

	@DataBaseField("pre_horarioprevisto")
	private String horarioPrevisto;

	@DataBaseField("pre_unidadeSelecionada")
	private String unidadeSelecionada;

	@DataBaseField("pre_convenio")
	private String convenioInformado;

	@DataBaseField("pre_medico")
	private String medicoInformado;

	/**
	 * Kept beside convenioInformado with no link enforced between them, so the class accepts a
	 * text and this flag set at the same time; the same holds for medicoNaoInformado and
	 * medicoInformado.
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

	@DataBaseField("pre_codigofilialpaciente")
	private Integer codigoFilialPaciente;

	@DataBaseField("pre_alterardadospaciente")
	private Boolean alteraDadosPaciente;

	@DataBaseField("pre_tipoexamesinformados")
	private String tipoExamesInformados;

	@DataBaseField("pre_datacancelamento")
	@FieldTimeStamp
	private Date dataCancelamento;

	/**
	 * Stores the user code as a String and maps to a usr_ column rather than a pre_ one, as does
	 * usuarioCancelamento.
	 */
	@DataBaseField("usr_codagendou")
	private String usuarioAgendamento;

	@DataBaseField("usr_codcancelamento")
	private String usuarioCancelamento;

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

	public Date getDataHoraPreAgendamento() {
		return dataHoraPreAgendamento;
	}

	public void setDataHoraPreAgendamento(Date dataHoraPreAgendamento) {
		this.dataHoraPreAgendamento = dataHoraPreAgendamento;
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

	public String getUnidadeSelecionada() {
		return unidadeSelecionada;
	}

	public void setUnidadeSelecionada(String unidadeSelecionada) {
		this.unidadeSelecionada = unidadeSelecionada;
	}

	public String getConvenioInformado() {
		return convenioInformado;
	}

	public void setConvenioInformado(String convenioInformado) {
		this.convenioInformado = convenioInformado;
	}

	public String getMedicoInformado() {
		return medicoInformado;
	}

	public void setMedicoInformado(String medicoInformado) {
		this.medicoInformado = medicoInformado;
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

	public Boolean getAlteraDadosPaciente() {
		return alteraDadosPaciente;
	}

	public void setAlteraDadosPaciente(Boolean alteraDadosPaciente) {
		this.alteraDadosPaciente = alteraDadosPaciente;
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

	public String getUsuarioAgendamento() {
		return usuarioAgendamento;
	}

	public void setUsuarioAgendamento(String usuarioAgendamento) {
		this.usuarioAgendamento = usuarioAgendamento;
	}

	public String getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(String usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
	}

	/**
	 * Returns true when tipoExamesInformados is G or P in either case, so "g" also matches;
	 * equalsIgnoreCase is called on the field itself, so the field must be set before this is
	 * used.
	 */
	public boolean preAgendamentoComImagens(){
		return tipoExamesInformados.equalsIgnoreCase("G") || tipoExamesInformados.equalsIgnoreCase("P");
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier mix of the two key fields, with null counted as 0: both null
		// gives 31*31 = 961, and codigo 5 with a filial hash h gives 31*(31+5)+h = 1116+h.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
		result = prime * result + ((filial == null) ? 0 : filial.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Fast path for the same reference; the steps below then compare only the two key fields,
		// matching hashCode.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a plain
		// PreAgendamentoVO even with the same key.
		if (getClass() != obj.getClass())
			return false;
		PreAgendamentoVO other = (PreAgendamentoVO) obj;
		// Two null codes count as equal here, so two new instances with no key set compare equal
		// to each other.
		if (codigo == null) {
			if (other.codigo != null)
				return false;
		} else if (!codigo.equals(other.codigo))
			return false;
		if (filial == null) {
			if (other.filial != null)
				return false;
		} else if (!filial.equals(other.filial))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses filial's own toString plus the code; an unset field shows as the text null.
		return "Filial " + this.filial + " cod. Pre-agendamento " + this.codigo;
	}

	/**
	 * Builds a new instance from a Registro by column name. The column names are repeated as
	 * literals here, so renaming a column means changing both the annotation and this method.
	 */
	public static PreAgendamentoVO registroToPreAgendamentoVO(Registro reg) {
		PreAgendamentoVO vo = new PreAgendamentoVO();
		
		// A null reg is not an error: the method returns an instance with every field null.
		if(reg != null){
			vo.setAlteraDadosPaciente(reg.getBoolean("pre_alterardadospaciente"));
			vo.setBairroPaciente(reg.getString("pre_bairropaciente"));
			vo.setCelularPaciente(reg.getString("pre_celularpaciente"));
			vo.setCidadePaciente(reg.getString("pre_cidadepaciente"));
			vo.setCodigo(reg.getInt("pre_codigo"));
			vo.setCodigoFilialPaciente(reg.getInt("pre_codigofilialpaciente"));
			vo.setCodigoPaciente(reg.getInt("pre_codigopaciente"));
			vo.setConvenioInformado(reg.getString("pre_convenio"));
			vo.setConvenioNaoInformado(reg.getBoolean("pre_convenionaoinformado"));
			
			// The four dates are read in order inside one try, so an exception on one leaves it
			// and every later date in this block unset, while dates read before it keep their
			// values; for example, a failure on pre_datahoraagendou keeps the cancellation date
			// but leaves pre_datahora and pre_dataprevista null.
			try {
				vo.setDataCancelamento(reg.getDate("pre_datacancelamento"));
				vo.setDataHoraAgendou(reg.getDate("pre_datahoraagendou"));
				vo.setDataHoraPreAgendamento(reg.getDate("pre_datahora"));
				vo.setDataPrevista(reg.getDate("pre_dataprevista"));
			} catch (Exception e) {
				// datas que não puderem ser lidas são ignoradas
			}

			vo.setDescritivoExames(reg.getString("pre_descritivoexames"));
			vo.setEnderecoPaciente(reg.getString("pre_enderecopaciente"));
			vo.setEstadoPaciente(reg.getString("pre_estadopaciente"));
			
			// Only the branch code is copied, so the attached FilialVO has none of its other data
			// filled and serves as a key reference.
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(reg.getInt("fil_codigo"));
			vo.setFilial(filialVO);
			
			vo.setFonePaciente(reg.getString("pre_fonepaciente"));
			vo.setHorarioPrevisto(reg.getString("pre_horarioprevisto"));
			vo.setMedicoInformado(reg.getString("pre_medico"));
			vo.setMedicoNaoInformado(reg.getBoolean("pre_mediconaoinformado"));
			vo.setMotivoSituacao(reg.getString("pre_motivosituacao"));
			vo.setNomePaciente(reg.getString("pre_nomepaciente"));
			vo.setNumeroEnderecoPaciente(reg.getString("pre_numeroenderecopaciente"));
			vo.setSexoPaciente(reg.getString("pre_sexopaciente"));
			vo.setSituacao(reg.getString("pre_situacao"));
			// Fills the field that preAgendamentoComImagens compares against G and P.
			vo.setTipoExamesInformados(reg.getString("pre_tipoexamesinformados"));
			vo.setUnidadeSelecionada(reg.getString("pre_unidadeselecionada"));
			vo.setUsuarioAgendamento(reg.getString("usr_codagendou"));
			vo.setUsuarioCancelamento(reg.getString("usr_codcancelamento"));
		}
		// Returned even when reg was null, so callers get an object rather than null in every
		// case.
		return vo;
	}
}
