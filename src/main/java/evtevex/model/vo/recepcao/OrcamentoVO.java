/*
 * Maps one orcamento row keyed by filial and codigo. It holds discount and surcharge both as
 * percentual and as valor, contact fields, the patient, the creating and approving users, the
 * payment form, the situacao and doctor council data. Setters store the value and report the Java
 * field name to addCampoAlterado. Unlike the other VOs here, it is Serializable and overrides
 * equals and hashCode over the same 21 fields. Those leave out situacao and the three medico
 * fields, so two objects that differ only in those four still count as equal.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Orcamento; mesmas colunas do OrcamentoBean, com a mesma igualdade (equals/hashCode).
 */
@DataBaseTable("orcamento")
public class OrcamentoVO extends AbstractThreadVO implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail with InvalidClassException.
	 * Default serialization also writes the referenced VO fields, which must be Serializable
	 * themselves, or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("orc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("orc_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("orc_observacao")
	private String observacao;

	/**
	 * Percent and amount are separate columns, and no setter derives one from the other: setting
	 * percentualDesconto to 10 leaves valorDesconto as it was.
	 */
	@DataBaseField("orc_percentualdesconto")
	private Double percentualDesconto;

	@DataBaseField("orc_valordesconto")
	private Double valorDesconto;

	@DataBaseField("orc_percentualacrescimo")
	private Double percentualAcrescimo;

	@DataBaseField("orc_valoracrescimo")
	private Double valorAcrescimo;

	/**
	 * Text, not a Date, so no date check applies.
	 */
	@DataBaseField("orc_validade")
	private String validade;

	@DataBaseField("orc_solicitante")
	private String solicitante;

	@DataBaseField("orc_contato")
	private String contato;

	@DataBaseField("orc_fone")
	private String fone;

	@DataBaseField("orc_email")
	private String email;

	@DataBaseField("orc_fonecontato")
	private String foneContato;

	@DataBaseField("orc_proprietario")
	private String proprietario;

	/**
	 * A foreign key without a not-null mark, so an orcamento may have no patient.
	 */
	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	/**
	 * Approval is spread over three fields, each set on its own: usuarioAprovacao
	 * (usr_codaprovado), dataHoraAprovacao and the free-text aprovadorPor.
	 */
	@DataBaseField("usr_codaprovado")
	@DataBaseForeignKey
	private UsuarioVO usuarioAprovacao;

	@DataBaseField("orc_dataaprovado")
	@FieldTimeStamp
	private Date dataHoraAprovacao;

	@DataBaseField("orc_aprovadopor")
	private String aprovadorPor;

	@DataBaseField("fpg_codigo")
	@DataBaseForeignKey
	private FormaPagamentoVO formaPagamento;

	/**
	 * Takes part in neither equals nor hashCode.
	 */
	@DataBaseField("sit_codigo")
	@DataBaseForeignKey
	private SituacaoVO situacao;

	/**
	 * The medico fields are plain Strings, not a link to any other VO, and they also stay outside
	 * equals and hashCode.
	 */
	@DataBaseField("med_conselho")
	private String medicoConselho;

	@DataBaseField("med_crm")
	private String medicoCRM;

	@DataBaseField("med_uf")
	private String medicoUF;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		this.addCampoAlterado("percentualDesconto");
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		this.addCampoAlterado("valorDesconto");
	}

	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		this.addCampoAlterado("percentualAcrescimo");
	}

	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		this.addCampoAlterado("valorAcrescimo");
	}

	public String getValidade() {
		return validade;
	}

	public void setValidade(String validade) {
		this.validade = validade;
		this.addCampoAlterado("validade");
	}

	public String getSolicitante() {
		return solicitante;
	}

	public void setSolicitante(String solicitante) {
		this.solicitante = solicitante;
		this.addCampoAlterado("solicitante");
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
		this.addCampoAlterado("contato");
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
		this.addCampoAlterado("fone");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		this.addCampoAlterado("email");
	}

	public String getFoneContato() {
		return foneContato;
	}

	public void setFoneContato(String foneContato) {
		this.foneContato = foneContato;
		this.addCampoAlterado("foneContato");
	}

	public String getProprietario() {
		return proprietario;
	}

	public void setProprietario(String proprietario) {
		this.proprietario = proprietario;
		this.addCampoAlterado("proprietario");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		this.addCampoAlterado("paciente");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioAprovacao() {
		return usuarioAprovacao;
	}

	public void setUsuarioAprovacao(UsuarioVO usuarioAprovacao) {
		this.usuarioAprovacao = usuarioAprovacao;
		this.addCampoAlterado("usuarioAprovacao");
	}

	public Date getDataHoraAprovacao() {
		return dataHoraAprovacao;
	}

	public void setDataHoraAprovacao(Date dataHoraAprovacao) {
		this.dataHoraAprovacao = dataHoraAprovacao;
		this.addCampoAlterado("dataHoraAprovacao");
	}

	public String getAprovadorPor() {
		return aprovadorPor;
	}

	public void setAprovadorPor(String aprovadorPor) {
		this.aprovadorPor = aprovadorPor;
		this.addCampoAlterado("aprovadorPor");
	}

	public FormaPagamentoVO getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamento = formaPagamento;
		this.addCampoAlterado("formaPagamento");
	}

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
		this.addCampoAlterado("situacao");
	}

	public String getMedicoConselho() {
		return medicoConselho;
	}

	public void setMedicoConselho(String medicoConselho) {
		this.medicoConselho = medicoConselho;
		this.addCampoAlterado("medicoConselho");
	}

	public String getMedicoCRM() {
		return medicoCRM;
	}

	public void setMedicoCRM(String medicoCRM) {
		this.medicoCRM = medicoCRM;
		this.addCampoAlterado("medicoCRM");
	}

	public String getMedicoUF() {
		return medicoUF;
	}

	public void setMedicoUF(String medicoUF) {
		this.medicoUF = medicoUF;
		this.addCampoAlterado("medicoUF");
	}

	// Mesmos campos comparados pelo OrcamentoBean
	@Override
	public int hashCode() {
		// Objects.hash puts the fields into an array and combines them, counting a null field as
		// 0, so it does not throw on a partly filled object. The result changes whenever one of
		// these fields is set. An instance should therefore not be altered while it is a HashMap
		// key or sits in a HashSet, or it will no longer be found.
		return Objects.hash(aprovadorPor, codigo, contato, dataHora, dataHoraAprovacao, email, filial, fone, foneContato, formaPagamento, observacao, paciente, percentualAcrescimo, percentualDesconto, proprietario, solicitante, usuario, usuarioAprovacao, validade, valorAcrescimo, valorDesconto);
	}

	/**
	 * Must compare the same fields that hashCode hashes, so that equal objects hash alike; adding
	 * a field to one without the other breaks hash-based lookups.
	 */
	@Override
	public boolean equals(Object obj) {
		// The same reference returns true before any field is compared.
		if (this == obj)
			return true;
		// Uses getClass() rather than instanceof, so a subclass instance is never equal to a plain
		// OrcamentoVO, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		OrcamentoVO other = (OrcamentoVO) obj;
		// Compares field by field with Objects.equals, which treats two nulls as equal. Doubles
		// compare through Double.equals, so NaN equals NaN but 0.0 and -0.0 differ, and Dates
		// compare by millisecond. Example: two objects with the same filial and codigo but with
		// observacao "a" and "b" are not equal, while two that differ only in medicoCRM are equal.
		// Referenced VOs such as filial and paciente compare through their own equals.
		return Objects.equals(aprovadorPor, other.aprovadorPor)
				&& Objects.equals(codigo, other.codigo)
				&& Objects.equals(contato, other.contato)
				&& Objects.equals(dataHora, other.dataHora)
				&& Objects.equals(dataHoraAprovacao, other.dataHoraAprovacao)
				&& Objects.equals(email, other.email)
				&& Objects.equals(filial, other.filial)
				&& Objects.equals(fone, other.fone)
				&& Objects.equals(foneContato, other.foneContato)
				&& Objects.equals(formaPagamento, other.formaPagamento)
				&& Objects.equals(observacao, other.observacao)
				&& Objects.equals(paciente, other.paciente)
				&& Objects.equals(percentualAcrescimo, other.percentualAcrescimo)
				&& Objects.equals(percentualDesconto, other.percentualDesconto)
				&& Objects.equals(proprietario, other.proprietario)
				&& Objects.equals(solicitante, other.solicitante)
				&& Objects.equals(usuario, other.usuario)
				&& Objects.equals(usuarioAprovacao, other.usuarioAprovacao)
				&& Objects.equals(validade, other.validade)
				&& Objects.equals(valorAcrescimo, other.valorAcrescimo)
				&& Objects.equals(valorDesconto, other.valorDesconto);
	}
}
