/*
 * Holds one row of the medico table as a mutable bean, with annotations giving the table name and
 * one column name for each stored field. Every setter except setEspecialidades stores the value
 * and then passes the property's name to the inherited addCampoAlterado, so the base class hears
 * which properties were touched. The key is made of four fields, filial, crm, uf and conselho, and
 * each of them is marked not null. The four blocking flags are kept as nullable Boolean but are
 * read through primitive getters that turn null into false. toVO hands back a MedicoVO that
 * carries only the four key fields and nome.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.EspecialidadeVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.util.Date;
import java.util.List;

/**
 *
 * Bean do Medico
 *
 */
@DataBaseTable("medico")
public class MedicoBean extends AbstractThreadBean {

    /**
     * filial is both a foreign key and a part of the composite key, so a medico row is identified
     * within one filial. The other key parts are crm, uf and conselho.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * crm is one of the four key columns and must not be null. toVO copies it so that the reduced
     * object still names the row.
     */
    @DataBaseField("med_crm")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String crm;
    @DataBaseField("cid_codigo")
    @DataBaseForeignKey
    private Cid10VO cid;
    @DataBaseField("med_nome")
    @DataBaseFieldNotNull
    private String nome;
    @DataBaseField("med_abrev")
    private String abreviacao;
    @DataBaseField("med_observ")
    private String observacao;
    @DataBaseField("med_tipo")
    private String tipo;
    @DataBaseField("med_comissao")
    private Double comissao;
    @DataBaseField("med_cep")
    private String cep;
    @DataBaseField("med_complemento")
    private String complemento;
    @DataBaseField("med_endereco")
    private String endereco;
    @DataBaseField("med_numeroendereco")
    private String numeroEndereco;
    @DataBaseField("med_tipologradouroendereco")
    private String tipoLogradouroEndereco;
    @DataBaseField("med_celular")
    private String celular;
    @DataBaseField("med_fax")
    private String fax;
    @DataBaseField("med_fone")
    private String fone;
    @DataBaseField("bai_codigo")
    @DataBaseForeignKey
    private BairroVO bairro;
    /**
     * uf joins filial, crm and conselho in the key. Two rows with filial 1 and crm 1234 but uf
     * values SP and RJ are therefore distinct records.
     */
    @DataBasePrimaryKey
    @DataBaseField("med_uf")
    @DataBaseFieldNotNull
    private String uf;
    @DataBaseField("med_email")
    private String email;
    @DataBaseField("med_site")
    private String site;
    @DataBaseField("med_senhaweb")
    private String senhaWeb;
    @DataBaseField("med_cpf")
    private String cpf;
    /**
     * conselho is the last key column. Like the other three key fields it is marked not null.
     */
    @DataBaseField("med_conselho")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String conselho;

    @DataBaseField("med_cbo")
    private String cbo;
    @DataBaseField("med_datanascimento")
    @FieldDate
    private Date dataNascimento;
    @DataBaseField("med_mensagem")
    private String mensagem;
    @DataBaseField("cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celula;
    @FieldTransient
    private List<EspecialidadeVO> especialidades;
    /**
     * The four blocking flags are boxed and stay null until they are set. Readers go through the
     * is... getters, which fold null into false.
     */
    @DataBaseField("med_bloquearsmsexamepronto")
    private Boolean bloquearSMSExamePronto;
    @DataBaseField("med_bloquearsmsrecoleta")
    private Boolean bloquearSMSRecoleta;
    @DataBaseField("med_bloquearemailexamepronto")
    private Boolean bloquearEmailExamePronto;
    @DataBaseField("med_bloquearemailrecoleta")
    private Boolean bloquearEmailRecoleta;
    
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Each setter here except setEspecialidades follows the same steps: assign the field, then
     * report the property name. That name matches the field name rather than the column name, for
     * example filial and not fil_codigo.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public String getCrm() {
        return crm;
    }

    public void setCrm(String crm) {
        this.crm = crm;
        addCampoAlterado("crm");
    }

    public Cid10VO getCid() {
        return cid;
    }

    public void setCid(Cid10VO cid) {
        this.cid = cid;
        addCampoAlterado("cid");
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
        addCampoAlterado("nome");
    }

    public String getAbreviacao() {
        return abreviacao;
    }

    public void setAbreviacao(String abreviacao) {
        this.abreviacao = abreviacao;
        addCampoAlterado("abreviacao");
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        addCampoAlterado("observacao");
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
        addCampoAlterado("tipo");
    }

    public Double getComissao() {
        return comissao;
    }

    public void setComissao(Double comissao) {
        this.comissao = comissao;
        addCampoAlterado("comissao");
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
        addCampoAlterado("cep");
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
        addCampoAlterado("complemento");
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

    public String getTipoLogradouroEndereco() {
        return tipoLogradouroEndereco;
    }

    public void setTipoLogradouroEndereco(String tipoLogradouroEndereco) {
        this.tipoLogradouroEndereco = tipoLogradouroEndereco;
        addCampoAlterado("tipoLogradouroEndereco");
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
        addCampoAlterado("celular");
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
        addCampoAlterado("fax");
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
        addCampoAlterado("fone");
    }

    public BairroVO getBairro() {
        return bairro;
    }

    public void setBairro(BairroVO bairro) {
        this.bairro = bairro;
        addCampoAlterado("bairro");
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
        addCampoAlterado("uf");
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

    public String getSenhaWeb() {
        return senhaWeb;
    }

    public void setSenhaWeb(String senhaWeb) {
        this.senhaWeb = senhaWeb;
        addCampoAlterado("senhaWeb");
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
        addCampoAlterado("cpf");
    }

    public String getConselho() {
        return conselho;
    }

    public void setConselho(String conselho) {
        this.conselho = conselho;
        addCampoAlterado("conselho");
    }

    public String getCbo() {
        return cbo;
    }

    public void setCbo(String cbo) {
        this.cbo = cbo;
        addCampoAlterado("cbo");
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
        addCampoAlterado("dataNascimento");
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
        addCampoAlterado("mensagem");
    }

    public CelulaEstoqueVO getCelula() {
        return celula;
    }

    public void setCelula(CelulaEstoqueVO celula) {
        this.celula = celula;
        addCampoAlterado("celula");
    }

    public List<EspecialidadeVO> getEspecialidades() {
        return especialidades;
    }

    /**
     * Stores the list reference as given. Later changes to that list are not tracked, because
     * nothing here reports them.
     */
    public void setEspecialidades(List<EspecialidadeVO> especialidades) {
        this.especialidades = especialidades;
    }

    /**
     * Returns true only when the flag holds true. A flag that was never set, or that holds null,
     * reads as false, so no unboxing NullPointerException can come from this getter.
     */
    public boolean isBloquearSMSExamePronto() {
        return bloquearSMSExamePronto != null && bloquearSMSExamePronto;
    }

    /**
     * Takes a primitive, so a flag set through this method can never go back to null. The value is
     * autoboxed into the Boolean field.
     */
    public void setBloquearSMSExamePronto(boolean bloquearSMSExamePronto) {
        this.bloquearSMSExamePronto = bloquearSMSExamePronto;
        addCampoAlterado("bloquearSMSExamePronto");
    }

    public boolean isBloquearSMSRecoleta() {
        return bloquearSMSRecoleta != null && bloquearSMSRecoleta;
    }

    public void setBloquearSMSRecoleta(boolean bloquearSMSRecoleta) {
        this.bloquearSMSRecoleta = bloquearSMSRecoleta;
        addCampoAlterado("bloquearSMSRecoleta");
    }

    public boolean isBloquearEmailExamePronto() {
        return bloquearEmailExamePronto != null && bloquearEmailExamePronto;
    }

    public void setBloquearEmailExamePronto(boolean bloquearEmailExamePronto) {
        this.bloquearEmailExamePronto = bloquearEmailExamePronto;
        addCampoAlterado("bloquearEmailExamePronto");
    }

    public boolean isBloquearEmailRecoleta() {
        return bloquearEmailRecoleta != null && bloquearEmailRecoleta;
    }

    public void setBloquearEmailRecoleta(boolean bloquearEmailRecoleta) {
        this.bloquearEmailRecoleta = bloquearEmailRecoleta;
        addCampoAlterado("bloquearEmailRecoleta");
    }

    /**
     * Builds a reduced MedicoVO that receives only the four key fields and nome. Address, contact,
     * flags, especialidades and the other fields stay on the bean. The declared return type is the
     * shared base class, so a caller must cast the result to use MedicoVO methods.
     */
    @Override
    public AbstractThreadBean toVO() {
        MedicoVO med = new MedicoVO();
        med.setConselho(conselho);
        med.setFilial(filial);
        med.setCrm(crm);
        med.setUf(uf);
        med.setNome(nome);
        return med;
    }

}
