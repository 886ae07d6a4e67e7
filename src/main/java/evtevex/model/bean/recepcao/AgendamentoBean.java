/*
 * Maps a row of the agendamento table. The key is the filial and codigo pair, and most other
 * columns are users and timestamps for each change in the appointment: cancelled, in collection,
 * finished, rescheduled, blocked and attached. Each setter of a mapped field records the field's
 * name through addCampoAlterado before or after assigning it. The list of exam beans is not mapped
 * to a column. toVO copies only the key and the scheduled time, and equals compares by the same
 * key.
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
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.AgendamentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("agendamento")
public class AgendamentoBean extends AbstractThreadBean {

	/**
	 * First half of the key; equals needs this filial's code to match.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Second half of the key, the same value that equals compares.
	 */
	@DataBaseField("agd_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * dataHoraAgendamento (agd_datahoraagenda) and dataHora (agd_datahora) are separate columns;
	 * only dataHoraAgendamento is copied by toVO.
	 */
	@DataBaseField("agd_datahoraagenda")
	@FieldTimeStamp
	private Date dataHoraAgendamento;
	
	@DataBaseField("agd_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("usr_codcancelamento")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelamento;
	
	@DataBaseField("sal_codigo")
	@DataBaseForeignKey
	private SalaAtendimentoVO salaAtendimento;

	@DataBaseField("agd_situacao")
	private String situacao;
	
	@DataBaseField("agd_datahoracancelamento")
	@FieldTimeStamp
	private Date dataHoraCancelamento;
	
	@DataBaseField("agd_observacao")
	private String observacao;
	
	/**
	 * The requisition is a foreign key marked as multiple key, not as primary key, so it takes no
	 * part in equals.
	 */
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private RequisicaoVO requisicao; 
	
	@DataBaseField("usr_codfinalizado")
	@DataBaseForeignKey
	private UsuarioVO usuarioFinalizado; 
	
	@DataBaseField("usr_codemcoleta")
	@DataBaseForeignKey
	private UsuarioVO usuarioEmColeta;
	
	@DataBaseField("usr_codremarcado")
	@DataBaseForeignKey
	private UsuarioVO usuarioRemarcado;
	
	@DataBaseField("agd_datahoraremarcado")
	@FieldTimeStamp
	private Date dataHoraRemarcado;
	
	@DataBaseField("agd_datahoraemcoleta")
	@FieldTimeStamp
	private Date dataHoraEmColeta;
	
	@DataBaseField("agd_datahorafinalizado")
	@FieldTimeStamp
	private Date dataHoraFinalizado;
	
	/**
	 * A plain Integer without a foreign-key annotation, unlike the user and room references.
	 */
	@DataBaseField("agd_codigoorigem")
	private Integer agendamentoOrigem;
	
	@DataBaseField("usr_codhorarioanexado")
	@DataBaseForeignKey
	private UsuarioVO usuarioHorarioAnexado;
	
	@DataBaseField("usr_codbloqueado")
	@DataBaseForeignKey
	private UsuarioVO usuarioBloqueado;

	/**
	 * Boolean wrappers can also be null, so readers must handle three states, not two.
	 */
	@DataBaseField("agd_bloqueado")
	private Boolean bloqueado;
	
	@DataBaseField("agd_horarioaberto")
	private Boolean horarioAberto;
	
	/**
	 * The only column here marked FieldDate; the other dates are marked FieldTimeStamp.
	 */
	@DataBaseField("agd_databloqueado")
	@FieldDate
	private Date dataBloqueado;

	@DataBaseField("agd_datahorarioanexado")
	@FieldTimeStamp
	private Date dataHorarioAnexado;
	
	/**
	 * Has no DataBaseField annotation, so it is not one of the mapped columns. It starts as an
	 * empty list, so the getter returns non-null until a caller sets null.
	 */
	private ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicaoBean = new ArrayList<AgendamentoExameRequisicaoBean>();
	

	/**
	 * Returns the bean's own list, so adding to the result changes the bean. The setter below
	 * replaces the list without calling addCampoAlterado.
	 */
	public ArrayList<AgendamentoExameRequisicaoBean> getAgendamentoExameRequisicaoBean() {
		return agendamentoExameRequisicaoBean;
	}

	
	public void setAgendamentoExameRequisicaoBean(
			ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicaoBean) {
		this.agendamentoExameRequisicaoBean = agendamentoExameRequisicaoBean;
	}


	public UsuarioVO getUsuarioHorarioAnexado() {
		return usuarioHorarioAnexado;
	}


	/**
	 * The string given to addCampoAlterado is the Java field name, not the column name, as in
	 * every setter of this class; keep the two the same when renaming a field.
	 */
	public void setUsuarioHorarioAnexado(UsuarioVO usuarioHorarioAnexado) {
		addCampoAlterado("usuarioHorarioAnexado");
		this.usuarioHorarioAnexado = usuarioHorarioAnexado;
	}


	public UsuarioVO getUsuarioBloqueado() {
		return usuarioBloqueado;
	}


	/**
	 * The block state is kept in three fields, usuarioBloqueado, bloqueado and dataBloqueado. Each
	 * has its own setter, and nothing sets them together.
	 */
	public void setUsuarioBloqueado(UsuarioVO usuarioBloqueado) {
		addCampoAlterado("usuarioBloqueado");
		this.usuarioBloqueado = usuarioBloqueado;
	}


	public Boolean getBloqueado() {
		return bloqueado;
	}


	public void setBloqueado(Boolean bloqueado) {
		addCampoAlterado("bloqueado");
		this.bloqueado = bloqueado;
	}


	public Boolean getHorarioAberto() {
		return horarioAberto;
	}


	public void setHorarioAberto(Boolean horarioAberto) {
		addCampoAlterado("horarioAberto");
		this.horarioAberto = horarioAberto;
	}


	public Date getDataBloqueado() {
		return dataBloqueado;
	}


	public void setDataBloqueado(Date dataBloqueado) {
		addCampoAlterado("dataBloqueado");
		this.dataBloqueado = dataBloqueado;
	}


	public Date getDataHorarioAnexado() {
		return dataHorarioAnexado;
	}


	public void setDataHorarioAnexado(Date dataHorarioAnexado) {
		addCampoAlterado("dataHorarioAnexado");
		this.dataHorarioAnexado = dataHorarioAnexado;
	}


	public UsuarioVO getUsuarioFinalizado() {
		return usuarioFinalizado;
	}


	public void setUsuarioFinalizado(UsuarioVO usuarioFinalizado) {
		addCampoAlterado("usuarioFinalizado");
		this.usuarioFinalizado = usuarioFinalizado;
	}


	public UsuarioVO getUsuarioEmColeta() {
		return usuarioEmColeta;
	}


	public void setUsuarioEmColeta(UsuarioVO usuarioEmColeta) {
		addCampoAlterado("usuarioEmColeta");
		this.usuarioEmColeta = usuarioEmColeta;
	}


	public UsuarioVO getUsuarioRemarcado() {
		return usuarioRemarcado;
	}


	public void setUsuarioRemarcado(UsuarioVO usuarioRemarcado) {
		addCampoAlterado("usuarioRemarcado");
		this.usuarioRemarcado = usuarioRemarcado;
	}


	public Date getDataHoraRemarcado() {
		return dataHoraRemarcado;
	}


	public void setDataHoraRemarcado(Date dataHoraRemarcado) {
		addCampoAlterado("dataHoraRemarcado");
		this.dataHoraRemarcado = dataHoraRemarcado;
	}


	public Date getDataHoraEmColeta() {
		return dataHoraEmColeta;
	}


	public void setDataHoraEmColeta(Date dataHoraEmColeta) {
		addCampoAlterado("dataHoraEmColeta");
		this.dataHoraEmColeta = dataHoraEmColeta;
	}


	public Date getDataHoraFinalizado() {
		return dataHoraFinalizado;
	}


	public void setDataHoraFinalizado(Date dataHoraFinalizado) {
		addCampoAlterado("dataHoraFinalizado");
		this.dataHoraFinalizado = dataHoraFinalizado;
	}


	public Integer getAgendamentoOrigem() {
		return agendamentoOrigem;
	}


	public void setAgendamentoOrigem(Integer agendamentoOrigem) {
		addCampoAlterado("agendamentoOrigem");
		this.agendamentoOrigem = agendamentoOrigem;
	}


	public FilialVO getFilial() {
		return filial;
	}


	/**
	 * From here on the setters assign first and record the name after, while the ones above record
	 * first; in both cases the field and its name are both set by the time the setter returns.
	 */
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


	public Date getDataHora() {
		return dataHora;
	}


	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}


	public String getObservacao() {
		return observacao;
	}


	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}


	public Date getDataHoraAgendamento() {
		return dataHoraAgendamento;
	}


	public void setDataHoraAgendamento(Date dataHoraAgendamento) {
		this.dataHoraAgendamento = dataHoraAgendamento;
		addCampoAlterado("dataHoraAgendamento");
	}


	public String getSituacao() {
		return situacao;
	}


	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}


	public Date getDataHoraCancelamento() {
		return dataHoraCancelamento;
	}


	public void setDataHoraCancelamento(Date dataHoraCancelamento) {
		this.dataHoraCancelamento = dataHoraCancelamento;
		addCampoAlterado("dataHoraCancelamento");
	}	
	

	public UsuarioVO getUsuario() {
		return usuario;
	}


	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}
	

	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}


	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
		addCampoAlterado("usuarioCancelamento");
	}	
	
	
	public SalaAtendimentoVO getSalaAtendimento() {
		return salaAtendimento;
	}


	public void setSalaAtendimento(SalaAtendimentoVO salaAtendimento) {
		this.salaAtendimento = salaAtendimento;
		addCampoAlterado("salaAtendimento");
	}


	public RequisicaoVO getRequisicao() {
		return requisicao;
	}


	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}
	
	
	@Override
	public AbstractThreadBean toVO() {
		// Fields other than filial, codigo and dataHoraAgendamento stay at the VO's defaults, so a
		// VO made here carries no status, users or exam list.
		AgendamentoVO vo = new AgendamentoVO();
		
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		vo.setDataHoraAgendamento(dataHoraAgendamento);
		return vo;
	}
	
	
	/**
	 * True only when both sides have a filial with an equal non-null code and equal non-null codigo. A
	 * bean lacking any of these equals nothing, itself included. Comparing by intValue avoids
	 * Integer identity.
	 */
	@Override
	public boolean equals(Object o) {		
		if(o != null && o instanceof AgendamentoBean) {
			
			AgendamentoBean aux = (AgendamentoBean)o;
			// Example: two beans whose filial codes are both 1 and whose codigo values are both
			// 200 are equal. If either codigo is null, or either filial is null, the result is
			// false.
			if(this.filial != null && this.filial.getCodigo() != null && 
					aux.getFilial() != null && aux.getFilial().getCodigo() != null && 
					this.filial.getCodigo().equals(aux.getFilial().getCodigo()) && 
					this.codigo != null && aux.getCodigo() != null && this.codigo.intValue() == aux.getCodigo().intValue()) {
				
				return true;			
			}
		}
		return false;
	}	
	
	
}
