/*
 * Holds one entry of the filialacessorol table: a person registered for a branch, keyed by branch
 * plus mobile number. It stores the person's name, CPF, web password, a block flag and the date of
 * blocking. One more field, situacaoRegistro, has no column annotation and starts at 1.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * Utilizado para gerenciar o acesso aos resultados online.
 */
@DataBaseTable("filialacessorol")
public class FilialAcessoROLVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	/**
	 * Part of the key together with filial, so a mobile number can appear once per branch and
	 * again under another branch.
	 */
	@DataBaseField("far_celular")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String celular;

	@DataBaseField("far_nome")
	private String nome;

	@DataBaseField("far_cpf")
	private String cpf;

	/**
	 * Stored and returned exactly as given; nothing in this class transforms it.
	 */
	@DataBaseField("far_senhaweb")
	private String senhaWeb;

	/**
	 * Primitive boolean set to false at creation, so it is never null and its getter is named
	 * isBloqueado.
	 */
	@DataBaseField("far_bloqueado")
	private boolean bloqueado = false;
	
	/**
	 * Independent of bloqueado: no setter links the two, so changing bloqueado leaves this date as
	 * it was.
	 */
	@DataBaseField("far_databloqueado")
	private Date dataBloqueado;

	/**
	 * Has no DataBaseField annotation, so it is not tied to any column. It starts at 1 for each
	 * new instance and changes only through its setter.
	 */
	private int situacaoRegistro = 1;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getSenhaWeb() {
		return senhaWeb;
	}

	public void setSenhaWeb(String senhaWeb) {
		this.senhaWeb = senhaWeb;
	}

	public boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public Date getDataBloqueado() {
		return dataBloqueado;
	}

	public void setDataBloqueado(Date dataBloqueado) {
		this.dataBloqueado = dataBloqueado;
	}

	public int getSituacaoRegistro() {
		return situacaoRegistro;
	}

	public void setSituacaoRegistro(int situacaoRegistro) {
		this.situacaoRegistro = situacaoRegistro;
	}

}
