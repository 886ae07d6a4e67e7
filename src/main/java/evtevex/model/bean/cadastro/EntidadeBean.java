/*
 * Holds one row of the entidade table as a mutable bean, keyed by filial plus an Integer codigo.
 * The city and neighbourhood columns are carried as CidadeVO and BairroVO foreign keys and must
 * not be null. Each setter stores its value and then passes the field's own name to
 * addCampoAlterado. Two fields get values when the bean is built: tipo and dataHoraCadastro. Those
 * initializers do not call addCampoAlterado, so they are not recorded as changes. toVO copies the
 * key, both names and the e-mail into an EntidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSkipUpdate;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable(value="entidade")
public class EntidadeBean extends AbstractThreadBean{
	/**
	 * First half of the composite key. It is also a foreign key, carried as a FilialVO object, and
	 * it must not be null.
	 */
	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	@DataBaseField(value="ent_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	/**
	 * Both the trade name and razaoSocial below must not be null, so a new bean needs them set
	 * before it is stored.
	 */
	@DataBaseField(value="ent_fantasia")
	@DataBaseFieldNotNull
	private String fantasia;
	@DataBaseField(value="ent_razaosocial")
	@DataBaseFieldNotNull
	private String razaoSocial;
	@DataBaseField(value="ent_cpfcnpj")
	private String cpfCnpj;
	@DataBaseField(value="ent_tipopessoa")
	private String tipoPessoa;
	@DataBaseField(value="ent_rgie")
	private String rgIE;
	/**
	 * Starts as "F" on every new bean, so this not-null column already has a value without setTipo
	 * being called. The field also carries the skip-update marker.
	 */
	@DataBaseField(value="ent_tipo")
	@DataBaseFieldNotNull
	@DataBaseFieldSkipUpdate
	private String tipo = "F";
	@DataBaseField(value="ent_endereco")
	private String endereco;
	@DataBaseField(value="ent_complemento")
	private String complemento;
	@DataBaseField(value="ent_cep")
	private String cep;
	@DataBaseField(value="ent_fone")
	private String fone;
	@DataBaseField(value="ent_fax")
	private String fax;
	@DataBaseField(value="ent_celular")
	private String celular;
	@DataBaseField(value="ent_email")
	private String email;
	@DataBaseField(value="ent_site")
	private String site;
	@DataBaseField(value="ent_nomecontato")
	private String nomeContato;
	@DataBaseField(value="ent_fonecontato")
	private String foneContato;
	@DataBaseField(value="ent_senhaweb")
	private String senhaWeb;
	@DataBaseField(value="ent_cargo")
	private String cargo;
	/**
	 * Maps to the ent_xmlintegracao column. Its setter takes a parameter named xml and stores it
	 * here as a String.
	 */
	@DataBaseField(value="ent_xmlintegracao")
	private String integracao;
	@DataBaseField(value="ent_numeroendereco")
	private String numeroEndereco;
	@DataBaseField(value="ent_tipologradouroendereco")
	private String tipoLogradouroEndereco;
	/**
	 * Set to the moment the bean is constructed, so the not-null timestamp column is filled even
	 * if setDataHoraCadastro is never called.
	 */
	@DataBaseField(value="ent_datahora")
	@DataBaseFieldNotNull
	@FieldTimeStamp
	private Date dataHoraCadastro = new Date();
	/**
	 * Carries the timestamp marker like dataHoraCadastro but has no default, so it stays null
	 * until it is set.
	 */
	@DataBaseField(value="ent_datanascimento")
	@FieldTimeStamp
	private Date dataNascimento;
	/**
	 * Not-null foreign keys. Unlike tipo and dataHoraCadastro, these have no default and must be
	 * set explicitly.
	 */
	@DataBaseField(value="cid_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private CidadeVO cidade;
	@DataBaseField(value="bai_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private BairroVO bairro;
	@DataBaseField(value="ent_inativo")
	private Boolean inativo;
	@DataBaseField(value="ent_tipofornecedor")
	private String tipoFornecedor;
	@DataBaseField(value = "ent_observacao")
	private String observacao;
		
	/**
	 * Builds a new EntidadeVO through this bean's own getters, copying filial, codigo, fantasia,
	 * razaoSocial and email only.
	 */
	@Override
	public AbstractThreadBean toVO() {
		EntidadeVO vo = new EntidadeVO();
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		vo.setFantasia(getFantasia());	
		vo.setRazaoSocial(getRazaoSocial());
		vo.setEmail(getEmail());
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
	public String getFantasia() {
		return fantasia;
	}
	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
		addCampoAlterado("fantasia");
	}
	public String getRazaoSocial() {
		return razaoSocial;
	}
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
		addCampoAlterado("razaoSocial");
	}
	public String getCpfCnpj() {
		return cpfCnpj;
	}
	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
		addCampoAlterado("cpfCnpj");
	}
	public String getTipoPessoa() {
		return tipoPessoa;
	}
	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
		addCampoAlterado("tipoPessoa");
	}
	public String getRgIE() {
		return rgIE;
	}
	public void setRgIE(String rgIE) {
		this.rgIE = rgIE;
		addCampoAlterado("rgIE");
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
		addCampoAlterado("endereco");
	}
	public String getNumeroEndereco() {
		return numeroEndereco;
	}
	public void setNumeroEndereco(String numeroEndereco) {
		this.numeroEndereco = numeroEndereco;
		addCampoAlterado("numeroEndereco");
	}
	/**
	 * Reads tipoLogradouroEndereco. The matching setter records that field name, not the
	 * accessor's spelling.
	 */
	public String getTipoLogradrouroEndereco() {
		return tipoLogradouroEndereco;
	}
	public void setTipoLogradrouroEndereco(String tipoLogradrouroEndereco) {
		this.tipoLogradouroEndereco = tipoLogradrouroEndereco;
		addCampoAlterado("tipoLogradouroEndereco");
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
		addCampoAlterado("complemento");
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
		addCampoAlterado("cep");
	}
	public String getFone() {
		return fone;
	}
	public void setFone(String fone) {
		this.fone = fone;
		addCampoAlterado("fone");
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
		addCampoAlterado("fax");
	}
	public String getCelular() {
		return celular;
	}
	public void setCelular(String celular) {
		this.celular = celular;
		addCampoAlterado("celular");
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
		addCampoAlterado("email");
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
		addCampoAlterado("site");
	}
	public String getNomeContato() {
		return nomeContato;
	}
	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
		addCampoAlterado("nomeContato");
	}
	public String getFoneContato() {
		return foneContato;
	}
	public void setFoneContato(String foneContato) {
		this.foneContato = foneContato;
		addCampoAlterado("foneContato");
	}
	public CidadeVO getCidade() {
		return cidade;
	}
	public void setCidade(CidadeVO cidade) {
		this.cidade = cidade;
		addCampoAlterado("cidade");
	}
	public BairroVO getBairro() {
		return bairro;
	}
	public void setBairro(BairroVO bairro) {
		this.bairro = bairro;
		addCampoAlterado("bairro");
	}
	public String getTipoFornecedor() {
		return tipoFornecedor;
	}
	public void setTipoFornecedor(String tipoFornecedor) {
		this.tipoFornecedor = tipoFornecedor;
		addCampoAlterado("tipoFornecedor");
	}
	/**
	 * Returns the stored Date object itself, so mutating it changes the bean without going through
	 * the setter or recording a change.
	 */
	public Date getDataHoraCadastro() {
		return dataHoraCadastro;
	}
	public void setDataHoraCadastro(Date dataHoraCadastro) {
		this.dataHoraCadastro = dataHoraCadastro;
		addCampoAlterado("dataHoraCadastro");
	}
	public Date getDataNascimento() {
		return dataNascimento;
	}
	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
		addCampoAlterado("dataNascimento");
	}
	public String getSenhaWeb() {
		return senhaWeb;
	}
	public void setSenhaWeb(String senhaWeb) {
		this.senhaWeb = senhaWeb;
		addCampoAlterado("senhaWeb");
	}
	public String getCargo() {
		return cargo;
	}
	public void setCargo(String cargo) {
		this.cargo = cargo;
		addCampoAlterado("cargo");
	}
	
	/**
	 * Wrapper type with no default, so callers can see null as well as true or false.
	 */
	public Boolean getInativo() {
		return inativo;
	}
	
	
	public void setInativo(Boolean inativo) {
		this.inativo = inativo;
		addCampoAlterado("inativo");
	}
	public String getIntegracao() {
		return integracao;
	}
	/**
	 * Stores the given string in integracao and records the change under that field name.
	 */
	public void setIntegracao(String xml) {
		this.integracao = xml;
		addCampoAlterado("integracao");
	}
}
