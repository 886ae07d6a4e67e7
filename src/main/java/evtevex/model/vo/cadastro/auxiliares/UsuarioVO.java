/*
 * Holds one row of the usuario table as a value object: annotated fields name their columns, and
 * the branch (filial) together with the user code forms the composite primary key. Fields without
 * a DataBaseField annotation carry extra user data alongside the mapped columns, such as login
 * time, inactivity state and certificate details. Two string getters turn the inactivity date and
 * the certificate expiry date into text for database use, and return null when the date is unset.
 * Equality and hash code depend only on codigo and filial, the same two fields that make up the
 * primary key.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

@DataBaseTable("usuario")
public class UsuarioVO extends AbstractThreadVO implements Serializable {

	@FieldTransient()
	private static final long serialVersionUID = -2340173854437329108L;
	
	/**
	 * First half of the composite key: a reference to the branch row, stored through its
	 * fil_codigo column and never null.
	 */
	@DataBasePrimaryKey()
	@DataBaseForeignKey()
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull()
	private FilialVO filial;
	
	/**
	 * Second half of the key. It is the only field here marked DataBaseMostImportantKey, and
	 * toString, equals and hashCode all rely on it.
	 */
	@DataBasePrimaryKey()
	@DataBaseField("usr_codigo")
	@DataBaseMostImportantKey()
	@DataBaseFieldNotNull()
	private String codigo;
	
	@DataBaseField("usr_nome")
	private String nome;
	
	@DataBaseField("usr_assinatura")
	private String assinatura;
	
	@DataBaseField("usr_senha")
	private String senha;
	
	@DataBaseField("usr_codcoletor")
	private String codColetor;
	
	@DataBaseField("usr_textoassinaturadigital")
	private String textoAssinaturaDigital;	
	
	/**
	 * From here on no field has a DataBaseField annotation, so none of them has a column name
	 * declared in this class.
	 */
	private String descricao;
	
	private int tpuCodigo;
	
	private String foto;
	
	private Time lastTimeLogin;
	
	private Date lastDtLogin;
	
	private boolean alteraSenha;
	
	private boolean inativo;
	
	private Date dataInativo;
	
	private String assinaturaWeb;
	
	private String digital;
	
	private boolean mensagemWeb;
	
	private Date validadeCertificado;
	
	private String senhaCertificado;
	
	private String certificado;
	
	private Timestamp dataUltimaSenha;

	public String getSenha()
	{
		return this.senha;
	}

	public void setSenha(final String senha)
	{
		this.senha = senha;
	}

	public int getTpuCodigo() {
		return tpuCodigo;
	}

	public void setTpuCodigo(int tpuCodigo) {
		this.tpuCodigo = tpuCodigo;
	}
	
	/**
	 * Parses text into the int code with Integer.parseInt, so "12" stores 12. Null, empty or
	 * non-numeric text throws NumberFormatException and leaves the old value in place.
	 */
	public void setTpuCodigo(String tpuCodigo) {
		this.tpuCodigo = Integer.parseInt(tpuCodigo);
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public Time getLastTimeLogin() {
		return lastTimeLogin;
	}

	public void setLastTimeLogin(Time lastTimeLogin) {
		this.lastTimeLogin = lastTimeLogin;
	}

	public Date getLastDtLogin() {
		return lastDtLogin;
	}

	public void setLastDtLogin(Date lastDtLogin) {
		this.lastDtLogin = lastDtLogin;
	}

	public String getCodColetor() {
		return codColetor;
	}

	public void setCodColetor(String codColetor) {
		this.codColetor = codColetor;
	}

	public boolean isAlteraSenha() {
		return alteraSenha;
	}

	public void setAlteraSenha(boolean alteraSenha) {
		this.alteraSenha = alteraSenha;
	}

	public boolean isInativo() {
		return inativo;
	}

	public void setInativo(boolean inativo) {
		this.inativo = inativo;
	}

	public Date getDataInativo() {
		return dataInativo;
	}
	
	/**
	 * Formats dataInativo month-first as MM/dd/yyyy through Funcoes.formataData, or returns null
	 * when the date is unset, so callers can write a SQL null.
	 */
	public String getDataInativoDB() {
		if(!dataInativoNulo()) {
			return Funcoes.formataData("MM/dd/yyyy", dataInativo);
		}
		else {
			return null;
		}
	}
	
	private boolean dataInativoNulo() {

		if (dataInativo == null) {

			return true;
		} else {

			return false;
		}
	}

	public void setDataInativo(Date dataInativo) {
		this.dataInativo = dataInativo;
	}

	public String getAssinaturaWeb() {
		return assinaturaWeb;
	}

	public void setAssinaturaWeb(String assinaturaWeb) {
		this.assinaturaWeb = assinaturaWeb;
	}

	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public boolean isMensagemWeb() {
		return mensagemWeb;
	}

	public void setMensagemWeb(boolean mensagemWeb) {
		this.mensagemWeb = mensagemWeb;
	}

	public Date getValidadeCertificado() {
		return validadeCertificado;
	}
	
	/**
	 * Unlike getDataInativoDB, this formats as yyyy-MM-dd and also passes the text through
	 * StringUtil.textoDBEscape. It returns null, with no escaping, when the expiry date is unset.
	 */
	public String getValidadeCertificadoDB() {
		if(!validadeCertificadoNulo()) {
			return StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", validadeCertificado));
		}
		else {
			return null;
		}
	}
	
	/**
	 * Public, unlike dataInativoNulo, so other classes can test for a missing expiry date before
	 * asking for the formatted value.
	 */
	public boolean validadeCertificadoNulo() {
		
		if(validadeCertificado == null)
		{
			
			return true;
		}
		else
		{
			
			return false;
		}	
	}


	public void setValidadeCertificado(Date validadeCertificado) {
		this.validadeCertificado = validadeCertificado;
	}

	public String getSenhaCertificado() {
		return senhaCertificado;
	}

	public void setSenhaCertificado(String senhaCertificado) {
		this.senhaCertificado = senhaCertificado;
	}

	public String getCertificado() {
		return certificado;
	}

	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}

	public Timestamp getDataUltimaSenha() {
		return dataUltimaSenha;
	}

	public void setDataUltimaSenha(Timestamp dataUltimaSenha) {
		this.dataUltimaSenha = dataUltimaSenha;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getAssinatura() {
		return assinatura;
	}

	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}
	
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTextoAssinaturaDigital() {
		return textoAssinaturaDigital;
	}

	public void setTextoAssinaturaDigital(String textoAssinaturaDigital) {
		this.textoAssinaturaDigital = textoAssinaturaDigital;
	}

	@Override
	public String toString() {

		// Requires codigo to be set: a null codigo makes this throw NullPointerException instead
		// of returning text.
		return codigo.toString();
	}

	/**
	 * Combines only codigo and filial, the key fields, with the usual prime 31; a null field
	 * counts as 0. This keeps the hash consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
		result = prime * result + ((filial == null) ? 0 : filial.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class comparison, so an instance of a subclass never equals a UsuarioVO, even
		// with the same key.
		if (getClass() != obj.getClass())
			return false;
		UsuarioVO other = (UsuarioVO) obj;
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

}
