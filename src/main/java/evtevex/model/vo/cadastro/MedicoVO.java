/*
 * Holds one row of the medico table as a value object. Fields map to columns through annotations,
 * and linked rows (filial, bairro, cid, stock cell) are held as whole VO objects, not bare codes.
 * Identity rests on four fields together: filial, crm, uf and conselho, the fields annotated as
 * primary key. equals and hashCode compare only these four, so two objects with the same four
 * values count as the same doctor whatever their other fields hold.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.util.Date;
import java.util.Objects;

/**
 * Mapeamento VO da tabela medico (mesmas colunas de MedicoBean).
 */
@DataBaseTable(value = "medico")
public class MedicoVO extends AbstractThreadVO {

    /**
     * First of the four key parts and the only one held as an object. equals compares it through
     * FilialVO's own equals, so two distinct FilialVO instances match only when that class says
     * they do.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * CRM number as text. It forms the key together with filial, uf and conselho, so the same
     * number under another state or council is a different record. Example: crm 1234 with uf SP
     * and crm 1234 with uf RJ give unequal objects.
     */
    @DataBaseField(value = "med_crm")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String crm;

    /**
     * Link to a Cid10VO through the cid_codigo column; it plays no part in equality.
     */
    @DataBaseField(value = "cid_codigo")
    @DataBaseForeignKey
    private Cid10VO cid;

    /**
     * Annotated not null but outside the key. equals ignores it, so renaming a doctor leaves the
     * object equal to an older copy.
     */
    @DataBaseField(value = "med_nome")
    @DataBaseFieldNotNull
    private String nome;

    @DataBaseField(value = "med_abrev")
    private String abreviacao;

    @DataBaseField(value = "med_observ")
    private String observacao;

    @DataBaseField(value = "med_tipo")
    private String tipo;

    /**
     * Boxed Double, so null stays apart from 0.0. Code that unboxes it to double must check for
     * null first.
     */
    @DataBaseField(value = "med_comissao")
    private Double comissao;

    @DataBaseField(value = "med_cep")
    private String cep;

    @DataBaseField(value = "med_complemento")
    private String complemento;

    @DataBaseField(value = "med_endereco")
    private String endereco;

    @DataBaseField(value = "med_numeroendereco")
    private String numeroEndereco;

    @DataBaseField(value = "med_tipologradouroendereco")
    private String tipoLogradouroEndereco;

    @DataBaseField(value = "med_celular")
    private String celular;

    @DataBaseField(value = "med_fax")
    private String fax;

    @DataBaseField(value = "med_fone")
    private String fone;

    @DataBaseField(value = "bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;

    /**
     * State part of the key. Together with conselho, it is what tells apart equal CRM numbers
     * registered in different states or councils.
     */
    @DataBasePrimaryKey
    @DataBaseField(value = "med_uf")
    @DataBaseFieldNotNull
    private String uf;

    @DataBaseField(value = "med_email")
    private String email;

    @DataBaseField(value = "med_site")
    private String site;

    @DataBaseField(value = "med_senhaweb")
    private String senhaWeb;

    @DataBaseField(value = "med_cpf")
    private String cpf;

    /**
     * Fourth key part. PacienteVO keeps its own copies of this value and of uf in plain string
     * fields beside its medico link.
     */
    @DataBaseField(value = "med_conselho")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String conselho;

    @DataBaseField(value = "med_cbo")
    private String cbo;

    /**
     * Annotated FieldDate. The getter and setter hand over the same Date object, so changing that
     * Date in place changes this VO.
     */
    @DataBaseField(value = "med_datanascimento")
    @FieldDate
    private Date dataNascimento;

    @DataBaseField(value = "med_mensagem")
    private String mensagem;

    @DataBaseField(value = "cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celula;

    /**
     * The four SMS and e-mail flags are Boolean wrappers, so each can be null. Reading one as a
     * primitive boolean needs a null check.
     */
    @DataBaseField(value = "med_bloquearsmsexamepronto")
    private Boolean bloquearSMSExamePronto;

    @DataBaseField(value = "med_bloquearsmsrecoleta")
    private Boolean bloquearSMSRecoleta;

    @DataBaseField(value = "med_bloquearemailexamepronto")
    private Boolean bloquearEmailExamePronto;

    @DataBaseField(value = "med_bloquearemailrecoleta")
    private Boolean bloquearEmailRecoleta;

    /**
     * Returns the stored FilialVO itself, not a copy. Changing it in place alters a key part of
     * this doctor and therefore its hash.
     */
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
    }

    public Cid10VO getCid() {
        return cid;
    }

    public void setCid(Cid10VO cid) {
        this.cid = cid;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getAbreviacao() {
        return abreviacao;
    }

    public void setAbreviacao(String abreviacao) {
        this.abreviacao = abreviacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Double getComissao() {
        return comissao;
    }

    public void setComissao(Double comissao) {
        this.comissao = comissao;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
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

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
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

    public String getSenhaWeb() {
        return senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getConselho() {
        return conselho;
    }

    public void setConselho(String conselho) {
        this.conselho = conselho;
    }

    public String getCbo() {
        return cbo;
    }

    public void setCbo(String cbo) {
        this.cbo = cbo;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public CelulaEstoqueVO getCelula() {
        return celula;
    }

    public void setCelula(CelulaEstoqueVO celula) {
        this.celula = celula;
    }

    public Boolean getBloquearSMSExamePronto() {
        return bloquearSMSExamePronto;
    }

    public void setBloquearSMSExamePronto(Boolean bloquearSMSExamePronto) {
        this.bloquearSMSExamePronto = bloquearSMSExamePronto;
    }

    public Boolean getBloquearSMSRecoleta() {
        return bloquearSMSRecoleta;
    }

    public void setBloquearSMSRecoleta(Boolean bloquearSMSRecoleta) {
        this.bloquearSMSRecoleta = bloquearSMSRecoleta;
    }

    public Boolean getBloquearEmailExamePronto() {
        return bloquearEmailExamePronto;
    }

    public void setBloquearEmailExamePronto(Boolean bloquearEmailExamePronto) {
        this.bloquearEmailExamePronto = bloquearEmailExamePronto;
    }

    public Boolean getBloquearEmailRecoleta() {
        return bloquearEmailRecoleta;
    }

    public void setBloquearEmailRecoleta(Boolean bloquearEmailRecoleta) {
        this.bloquearEmailRecoleta = bloquearEmailRecoleta;
    }

    /**
     * Hashes exactly the fields equals compares, so equal doctors share a hash, and a null part
     * adds zero through Objects.hash. If any of the four changes while the object is in a HashSet
     * or is a HashMap key, it stays under its old hash and can no longer be found.
     */
    @Override
    public int hashCode() {
        return Objects.hash(filial, crm, uf, conselho);
    }

    /**
     * Compares the key field by field, and null key parts match each other, so two fresh objects
     * with no key set are equal. The instanceof test lets a subclass instance with the same key
     * compare equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MedicoVO))
            return false;
        MedicoVO other = (MedicoVO) obj;
        return Objects.equals(filial, other.filial) && Objects.equals(crm, other.crm) && Objects.equals(uf, other.uf) && Objects.equals(conselho, other.conselho);
    }

}
