/*
 * Carries one row of the entidade table, pairing each private field with the column name in its
 * annotation and exposing it through a getter and setter. A row is keyed by branch plus an integer
 * code. Two fields start with values on construction: tipo is "F" and dataHoraCadastro is the
 * moment the object was created. Every other field starts null, including cidade and bairro, even
 * though they are tagged not-null. One extra getter, getInscricaoEstadual, reads the same field as
 * getRgIE.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSkipUpdate;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela entidade (mesmas colunas de EntidadeBean).
 */
@DataBaseTable(value = "entidade")
public class EntidadeVO extends AbstractThreadVO {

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
     * fantasia and razaoSocial are both tagged not-null yet start null, and no check here makes
     * either non-empty.
     */
    @DataBaseField(value="ent_fantasia")
    @DataBaseFieldNotNull
    private String fantasia;

    @DataBaseField(value="ent_razaosocial")
    @DataBaseFieldNotNull
    private String razaoSocial;

    /**
     * cpfCnpj and tipoPessoa are independent Strings. Nothing here checks that a document number
     * matches the person type or strips its punctuation.
     */
    @DataBaseField(value="ent_cpfcnpj")
    private String cpfCnpj;

    @DataBaseField(value="ent_tipopessoa")
    private String tipoPessoa;

    /**
     * Shared by getRgIE and getInscricaoEstadual, so setRgIE is the one setter that changes what
     * either returns.
     */
    @DataBaseField(value="ent_rgie")
    private String rgIE;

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
     * The accessors use the name integracao for the ent_xmlintegracao column, so searching by
     * column name will not find them.
     */
    @DataBaseField(value="ent_xmlintegracao")
    private String integracao;

    @DataBaseField(value="ent_numeroendereco")
    private String numeroEndereco;

    @DataBaseField(value="ent_tipologradouroendereco")
    private String tipoLogradouroEndereco;

    @DataBaseField(value="ent_datahora")
    @DataBaseFieldNotNull
    @FieldTimeStamp
    private Date dataHoraCadastro = new Date();

    @DataBaseField(value="ent_datanascimento")
    @FieldTimeStamp
    private Date dataNascimento;

    /**
     * Tagged not-null but given no initial value, so a freshly built entity holds null here and in
     * bairro until both are set.
     */
    @DataBaseField(value="cid_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private CidadeVO cidade;

    @DataBaseField(value="bai_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private BairroVO bairro;

    /**
     * Boolean wrapper with no default, so null, false and true are three distinct values. Unboxing
     * null throws NullPointerException.
     */
    @DataBaseField(value="ent_inativo")
    private Boolean inativo;

    @DataBaseField(value="ent_tipofornecedor")
    private String tipoFornecedor;

    @DataBaseField(value = "ent_observacao")
    private String observacao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * Returns the Integer wrapper, so an entity whose code was never set gives null rather than 0.
     */
    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getRgIE() {
        return rgIE;
    }

    public void setRgIE(String rgIE) {
        this.rgIE = rgIE;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Overwrites the "F" default. Passing null leaves the field null despite its not-null tag.
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public String getFoneContato() {
        return foneContato;
    }

    public void setFoneContato(String foneContato) {
        this.foneContato = foneContato;
    }

    public String getSenhaWeb() {
        return senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getIntegracao() {
        return integracao;
    }

    public void setIntegracao(String integracao) {
        this.integracao = integracao;
    }

    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
    }

    public String getTipoLogradouroEndereco() {
        return tipoLogradouroEndereco;
    }

    public void setTipoLogradouroEndereco(String tipoLogradouroEndereco) {
        this.tipoLogradouroEndereco = tipoLogradouroEndereco;
    }

    public Date getDataHoraCadastro() {
        return dataHoraCadastro;
    }

    /**
     * Keeps the Date reference given, so if the caller later mutates that object, this entity's
     * registration time changes too.
     */
    public void setDataHoraCadastro(Date dataHoraCadastro) {
        this.dataHoraCadastro = dataHoraCadastro;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public CidadeVO getCidade() {
        return cidade;
    }

    public void setCidade(CidadeVO cidade) {
        this.cidade = cidade;
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public String getTipoFornecedor() {
        return tipoFornecedor;
    }

    public void setTipoFornecedor(String tipoFornecedor) {
        this.tipoFornecedor = tipoFornecedor;
    }

    public String getObservacao() {
        return observacao;
    }

    /**
     * Free-text note; like most fields here it has no length limit in this class.
     */
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * Inscricao estadual, a mesma coluna de getRgIE.
     */
    public String getInscricaoEstadual() {
        // Returns the rgIE field directly, so a value set through setRgIE, such as "123.456",
        // comes back identical here.
        return rgIE;
    }

}
