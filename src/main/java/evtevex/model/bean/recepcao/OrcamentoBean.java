/*
 * Represents an orcamento table row whose columns are mapped by annotations, and most mapped
 * setters record the changed property through addCampoAlterado. The bean can also be turned into
 * an array of Integer byte values and back. serializar drives writeExternal through an
 * ObjectOutputStream, and desserializar rebuilds the bytes and passes them to readExternal.
 * writeExternal and readExternal share a fixed field order headed by a version marker, so the two
 * must change together. equals and hashCode compare field values rather than identity, and toVO
 * reduces the bean to its key and timestamp.
 */
package evtevex.model.bean.recepcao;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("orcamento")
public class OrcamentoBean extends AbstractThreadBean implements Serializable, Cloneable {
	
	/**
	 * Kept fixed because readExternal still accepts a stream holding a whole OrcamentoBean written
	 * by default serialization, and that stream can only be read while this value matches.
	 */
	@FieldTransient
	private static final long serialVersionUID = -763670869018476059L;

	/**
	 * filial and codigo together form the composite primary key.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "orc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField(value = "orc_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField(value = "orc_observacao")
	private String observacao;

	/**
	 * Discount and surcharge each have a percentage and a value column. The bean stores the four
	 * independently and computes none of them from another.
	 */
	@DataBaseField(value = "orc_percentualdesconto")
	private Double percentualDesconto;

	@DataBaseField(value = "orc_valordesconto")
	private Double valorDesconto;
	
	@DataBaseField(value = "orc_percentualacrescimo")
	private Double percentualAcrescimo;

	@DataBaseField(value = "orc_valoracrescimo")
	private Double valorAcrescimo;

	@DataBaseField(value = "orc_validade")
	private String validade;

	@DataBaseField(value = "orc_solicitante")
	private String solicitante;

	@DataBaseField(value = "orc_contato")
	private String contato;

	@DataBaseField(value = "orc_fone")
	private String fone;

	@DataBaseField(value = "orc_email")
	private String email;

	@DataBaseField(value = "orc_fonecontato")
	private String foneContato;
	
	@DataBaseField(value = "orc_proprietario")
	private String proprietario;
	
	@DataBaseField(value = "pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;
	
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField(value = "usr_codaprovado")
	@DataBaseForeignKey
	private UsuarioVO usuarioAprovacao;
	
	@DataBaseField(value = "orc_dataaprovado")
	@FieldTimeStamp
	private Date dataHoraAprovacao;
	
	@DataBaseField(value = "orc_aprovadopor")
	private String aprovadorPor;
	
	/**
	 * utilizado has no column. It travels only through writeExternal and readExternal, and its
	 * setter records no change.
	 */
	@FieldTransient
	private boolean utilizado;
	
	@DataBaseField(value = "fpg_codigo")
	@DataBaseForeignKey
	private FormaPagamentoVO formaPagamento;
	
	@DataBaseField(value = "sit_codigo")
	@DataBaseForeignKey
	private SituacaoVO situacao;
	
	public void setAprovadorPor(String aprovadorPor) {
		this.aprovadorPor = aprovadorPor;
		addCampoAlterado("aprovadorPor");
	}

	public String getAprovadorPor() {
		return aprovadorPor;
	}

	public void setUsuarioAprovacao(UsuarioVO usuarioAprovacao) {
		addCampoAlterado("usuarioAprovacao");
		this.usuarioAprovacao = usuarioAprovacao;
	}
	public UsuarioVO getUsuarioAprovacao() {
		return usuarioAprovacao;
	}

	public void setDataHoraAprovacao(Date dataHoraAprovacao) {
		addCampoAlterado("dataHoraAprovacao");
		this.dataHoraAprovacao = dataHoraAprovacao;
	}
	public Date getDataHoraAprovacao() {
		return dataHoraAprovacao;
	}
	public boolean getUtilizado() {
		return utilizado;
	}
	public void setUtilizado(boolean utilizado) {
		this.utilizado = utilizado;
	}

	/**
	 * convenios starts as an empty list, while taxas stays null until setTaxas is called. Neither
	 * has a column and neither setter records a change. Only convenios is written by
	 * writeExternal.
	 */
	@FieldTransient
	private ArrayList<OrcamentoConvenioBean> convenios = new ArrayList<OrcamentoConvenioBean>();

	@FieldTransient
	private ArrayList<OrcamentoTaxaBean> taxas;

	/**
	 * The three medico fields, situacao and taxas are not written by writeExternal, so they come
	 * back unset after a serializar and desserializar round trip.
	 */
	@DataBaseField(value = "med_conselho")
	private String medicoConselho;
	
	@DataBaseField(value = "med_crm")
	private String medicoCRM;

	@DataBaseField(value = "med_uf")
	private String medicoUF;
	
	/**
	 * Marker written first by writeExternal. readExternal uses it to tell this field-by-field
	 * format apart from a stream that holds a whole OrcamentoBean object.
	 */
	@FieldTransient
	private static final String VERSAO_OBJETO_SERIALIZAVEL_2 = "versao2";

	@Override
	public AbstractThreadBean toVO() {
		OrcamentoVO vo = new OrcamentoVO();
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		vo.setDataHora(getDataHora());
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
		// The text goes through StringUtil.trataCaracteresEspeciais before being stored, so the
		// getter may not return the exact string given. readExternal also passes observacao
		// through this setter.
		this.observacao = StringUtil.trataCaracteresEspeciais(observacao);
		addCampoAlterado("observacao");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}
	

	public String getValidade() {
		return validade;
	}

	public void setValidade(String validade) {
		this.validade = validade;
		addCampoAlterado("validade");
	}

	public String getSolicitante() {
		return solicitante;
	}

	public void setSolicitante(String solicitante) {
		this.solicitante = solicitante;
		addCampoAlterado("solicitante");
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
		addCampoAlterado("contato");
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
		addCampoAlterado("fone");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		addCampoAlterado("email");
	}

	public String getFoneContato() {
		return foneContato;
	}

	public void setFoneContato(String foneContato) {
		this.foneContato = foneContato;
		addCampoAlterado("foneContato");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}
	

	public ArrayList<OrcamentoConvenioBean> getConvenios() {
		return convenios;
	}

	public void setConvenios(ArrayList<OrcamentoConvenioBean> convenios) {
		this.convenios = convenios;
	}

	public ArrayList<OrcamentoTaxaBean> getTaxas() {
		return taxas;
	}

	public void setTaxas(ArrayList<OrcamentoTaxaBean> taxas) {
		this.taxas = taxas;
	}

	public String getProprietario() {
		return proprietario;
	}

	public void setProprietario(String proprietario) {
		this.proprietario = proprietario;
		addCampoAlterado("proprietario");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		addCampoAlterado("paciente");
	}

	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		addCampoAlterado("percentualAcrescimo");
	}

	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		addCampoAlterado("valorAcrescimo");
	}
	
	public FormaPagamentoVO getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamento = formaPagamento;
		addCampoAlterado("formaPagamento");
	}
	
	public String getMedicoConselho() {
		return medicoConselho;
	}

	public void setMedicoConselho(String medicoConselho) {
		this.medicoConselho = medicoConselho;
		addCampoAlterado("medicoConselho");
	}

	public String getMedicoCRM() {
		return medicoCRM;
	}

	public void setMedicoCRM(String medicoCRM) {
		this.medicoCRM = medicoCRM;
		addCampoAlterado("medicoCRM");
	}

	public String getMedicoUF() {
		return medicoUF;
	}

	public void setMedicoUF(String medicoUF) {
		this.medicoUF = medicoUF;
		addCampoAlterado("medicoUF");
	}

	/**
	 * Returns the serialized form as one Integer per byte, or null after reporting through
	 * ErrorLogger if writing fails. Every byte the ObjectOutputStream emits, including its stream
	 * header, reaches the anonymous stream's write(int).
	 */
	public Integer[] serializar(){
		try {
			final ArrayList<Integer> lista = new ArrayList<Integer>();
			
			// Collects each byte into lista. OutputStream's default array write passes each byte
			// sign-extended to int, so for bytes arriving that way the stored values lie in
			// -128..127. For example, the byte 0xF0 is stored as -16.
			OutputStream os =  new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					lista.add(b);
				}
				public ArrayList<Integer> getLista(){
					return lista;
				}
			};
			
			ObjectOutputStream oos = new ObjectOutputStream(os);
			writeExternal(oos);
			// Closing flushes the ObjectOutputStream's internal buffer into lista. Copying the
			// list before this point could miss the trailing bytes.
			oos.close();
			
			Integer[] retorno = new Integer[lista.size()];
			for (int i = 0; i < lista.size(); i++) {
				retorno[i] = lista.get(i);
			}
			return retorno;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(
						Laboratorio.getInstancia(),
						"Não foi possivel serializar o orçamento.\n"+e.getMessage(),
						e.getStackTrace());
		}
		return null;
	}
	
	/**
	 * Rebuilds each byte by parsing the Integer's decimal text as a Byte, which accepts only
	 * -128..127, the range serializar produces. This loop runs before the try, so a null array or
	 * a value outside that range throws instead of being reported and returning null.
	 */
	public static OrcamentoBean desserializar(Integer[] dados){
		byte[] auxByte = new byte[dados.length];
		for (int i = 0; i < dados.length; i++) {
			auxByte[i] = (new Byte(dados[i].toString()));
		}
		InputStream is = new ByteArrayInputStream(auxByte);
		
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			if(ois == null){
				return null;
			}
			
			// Read and cast failures inside the try are reported through ErrorLogger, and the
			// method then returns null.
			OrcamentoBean bean = readExternal(ois);
			ois.close();
			return bean;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(
					Laboratorio.getInstancia(),
					"Não foi possivel desserializar o orçamento.\n"+e.getMessage(),
					e.getStackTrace());
		}
		return null;
	}
	
	
	/**
	 * The first object decides the format. Anything other than the version marker is cast and
	 * returned as the bean itself, and the freshly created bean is discarded. Otherwise fields are
	 * read in exactly the order writeExternal writes them. A mismatch shifts every later read,
	 * ending in ClassCastException or values landing in the wrong fields.
	 */
	public static OrcamentoBean readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		OrcamentoBean bean = new OrcamentoBean();
		Object obj = in.readObject();
		boolean isVersao2 = VERSAO_OBJETO_SERIALIZAVEL_2.equals(obj);
		if(!isVersao2){
			return (OrcamentoBean) obj;
		}
		// Each value goes through its setter, so every property read here is also recorded through
		// addCampoAlterado, except utilizado and convenios, whose setters record nothing.
		bean.setFilial((FilialVO)in.readObject());
		bean.setCodigo((Integer)in.readObject());
		bean.setDataHora((Date)in.readObject());
		bean.setObservacao((String)in.readObject());
		bean.setPercentualDesconto((Double)in.readObject());
		bean.setValorDesconto((Double)in.readObject());
		bean.setPercentualAcrescimo((Double)in.readObject());
		bean.setValorAcrescimo((Double)in.readObject());
		bean.setValidade((String)in.readObject());
		bean.setSolicitante((String)in.readObject());
		bean.setContato((String)in.readObject());
		bean.setFone((String)in.readObject());
		bean.setEmail((String)in.readObject());
		bean.setFoneContato((String)in.readObject());
		bean.setProprietario((String)in.readObject());
		bean.setPaciente((PacienteVO)in.readObject());
		bean.setUsuario((UsuarioVO)in.readObject());
		bean.setUsuarioAprovacao((UsuarioVO)in.readObject());
		bean.setDataHoraAprovacao((Date)in.readObject());
		bean.setAprovadorPor((String)in.readObject());
		// writeExternal autoboxes the primitive utilizado, so for streams it produced the Boolean
		// read here is never null and unboxing cannot fail.
		bean.setUtilizado((Boolean)in.readObject());
		bean.setConvenios((ArrayList)in.readObject());
		if(isVersao2){
			bean.setFormaPagamento((FormaPagamentoVO)in.readObject());
		}
		return bean;
	}
	
	/**
	 * Writes the marker and then the fields in the order readExternal expects. A new field has to
	 * be added at the same position in both methods.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(VERSAO_OBJETO_SERIALIZAVEL_2);
		out.writeObject(filial);
		out.writeObject(codigo);
		out.writeObject(dataHora);
		out.writeObject(observacao);
		out.writeObject(percentualDesconto);
		out.writeObject(valorDesconto);
		out.writeObject(percentualAcrescimo);
		out.writeObject(valorAcrescimo);
		out.writeObject(validade);
		out.writeObject(solicitante);
		out.writeObject(contato);
		out.writeObject(fone);
		out.writeObject(email);
		out.writeObject(foneContato);
		out.writeObject(proprietario);
		out.writeObject(paciente);
		out.writeObject(usuario);
		out.writeObject(usuarioAprovacao);
		out.writeObject(dataHoraAprovacao);
		out.writeObject(aprovadorPor);
		out.writeObject(utilizado);
		out.writeObject(convenios);
		out.writeObject(formaPagamento);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aprovadorPor == null) ? 0 : aprovadorPor.hashCode());
		result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
		result = prime * result + ((contato == null) ? 0 : contato.hashCode());
		result = prime * result + ((dataHora == null) ? 0 : dataHora.hashCode());
		result = prime * result + ((dataHoraAprovacao == null) ? 0 : dataHoraAprovacao.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((filial == null) ? 0 : filial.hashCode());
		result = prime * result + ((fone == null) ? 0 : fone.hashCode());
		result = prime * result + ((foneContato == null) ? 0 : foneContato.hashCode());
		result = prime * result + ((formaPagamento == null) ? 0 : formaPagamento.hashCode());
		result = prime * result + ((observacao == null) ? 0 : observacao.hashCode());
		result = prime * result + ((paciente == null) ? 0 : paciente.hashCode());
		result = prime * result + ((percentualAcrescimo == null) ? 0 : percentualAcrescimo.hashCode());
		result = prime * result + ((percentualDesconto == null) ? 0 : percentualDesconto.hashCode());
		result = prime * result + ((proprietario == null) ? 0 : proprietario.hashCode());
		result = prime * result + ((solicitante == null) ? 0 : solicitante.hashCode());
		result = prime * result + ((usuario == null) ? 0 : usuario.hashCode());
		result = prime * result + ((usuarioAprovacao == null) ? 0 : usuarioAprovacao.hashCode());
		result = prime * result + (utilizado ? 1231 : 1237);
		result = prime * result + ((validade == null) ? 0 : validade.hashCode());
		result = prime * result + ((valorAcrescimo == null) ? 0 : valorAcrescimo.hashCode());
		result = prime * result + ((valorDesconto == null) ? 0 : valorDesconto.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrcamentoBean other = (OrcamentoBean) obj;
		if (aprovadorPor == null) {
			if (other.aprovadorPor != null)
				return false;
		} else if (!aprovadorPor.equals(other.aprovadorPor))
			return false;
		if (codigo == null) {
			if (other.codigo != null)
				return false;
		} else if (!codigo.equals(other.codigo))
			return false;
		if (contato == null) {
			if (other.contato != null)
				return false;
		} else if (!contato.equals(other.contato))
			return false;
		else if (convenios == null) {
			if (other.convenios != null)
				return false;
		} else if (!convenios.containsAll(other.convenios))
			return false;
		if (dataHora == null) {
			if (other.dataHora != null)
				return false;
		} else if (!dataHora.equals(other.dataHora))
			return false;
		if (dataHoraAprovacao == null) {
			if (other.dataHoraAprovacao != null)
				return false;
		} else if (!dataHoraAprovacao.equals(other.dataHoraAprovacao))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (filial == null) {
			if (other.filial != null)
				return false;
		} else if (!filial.equals(other.filial))
			return false;
		if (fone == null) {
			if (other.fone != null)
				return false;
		} else if (!fone.equals(other.fone))
			return false;
		if (foneContato == null) {
			if (other.foneContato != null)
				return false;
		} else if (!foneContato.equals(other.foneContato))
			return false;
		if (formaPagamento == null) {
			if (other.formaPagamento != null)
				return false;
		} else if (!formaPagamento.equals(other.formaPagamento))
			return false;
		if (observacao == null) {
			if (other.observacao != null)
				return false;
		} else if (!observacao.equals(other.observacao))
			return false;
		if (paciente == null) {
			if (other.paciente != null)
				return false;
		} else if (!paciente.equals(other.paciente))
			return false;
		if (percentualAcrescimo == null) {
			if (other.percentualAcrescimo != null)
				return false;
		} else if (!percentualAcrescimo.equals(other.percentualAcrescimo))
			return false;
		if (percentualDesconto == null) {
			if (other.percentualDesconto != null)
				return false;
		} else if (!percentualDesconto.equals(other.percentualDesconto))
			return false;
		if (proprietario == null) {
			if (other.proprietario != null)
				return false;
		} else if (!proprietario.equals(other.proprietario))
			return false;
		if (solicitante == null) {
			if (other.solicitante != null)
				return false;
		} else if (!solicitante.equals(other.solicitante))
			return false;
		if (usuario == null) {
			if (other.usuario != null)
				return false;
		} else if (!usuario.equals(other.usuario))
			return false;
		if (usuarioAprovacao == null) {
			if (other.usuarioAprovacao != null)
				return false;
		} else if (!usuarioAprovacao.equals(other.usuarioAprovacao))
			return false;
		if (utilizado != other.utilizado)
			return false;
		if (validade == null) {
			if (other.validade != null)
				return false;
		} else if (!validade.equals(other.validade))
			return false;
		if (valorAcrescimo == null) {
			if (other.valorAcrescimo != null)
				return false;
		} else if (!valorAcrescimo.equals(other.valorAcrescimo))
			return false;
		if (valorDesconto == null) {
			if (other.valorDesconto != null)
				return false;
		} else if (!valorDesconto.equals(other.valorDesconto))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
	}

}
