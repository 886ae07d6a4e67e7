/*
 * Maps one row of the labexterno table, keyed by filial and an integer code. The other fields hold
 * contact text, configuration flags and optional links to a user, sector, methodology and delivery
 * period. Each setter assigns its field and records the field name through addCampoAlterado. toVO
 * produces a LabExternoVO with only filial, codigo and descricao, so every other field is
 * available only on the bean.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

@DataBaseTable("labexterno")
public class LabExternoBean extends AbstractThreadBean {

    /**
     * The key is the pair filial and codigo, and filial is the only part of the key that is also a
     * foreign key.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * codigo is an Integer with no foreign-key marker, so the value is supplied directly rather
     * than taken from another table's row.
     */
    @DataBaseField("lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * This and the following String columns, down to responsavel, have no not-null marker and may
     * be null.
     */
    @DataBaseField("lae_configuracao")
    private String configuracao;

    @DataBaseField("lae_protocolo")
    private String protocolo;

    @DataBaseField("lae_contato")
    private String contato;

    @DataBaseField("lae_email")
    private String email;

    @DataBaseField("lae_site")
    private String site;

    @DataBaseField("lae_fone")
    private String fone;

    @DataBaseField("lae_descricao")
    private String descricao;

    @DataBaseField("lae_responsavel")
    private String responsavel;

    /**
     * As a Boolean wrapper this field has three states: true, false, and null when the column was
     * never set.
     */
    @DataBaseField("lae_conferirautomatico")
    private Boolean conferirAutomatico;

    @DataBaseField("usr_codconferir")
    @DataBaseForeignKey
    private UsuarioVO usuarioConferencia;

    @DataBaseField("set_codigo")
    @DataBaseForeignKey
    private SetorVO setor;

    @DataBaseField("met_codigo")
    @DataBaseForeignKey
    private MetodologiaVO metodologia;

    @DataBaseField("prz_codigo")
    @DataBaseForeignKey
    private PrazoEntregaVO prazoEntrega;

    @DataBaseField("lae_ultimaimportacaoexames")
    @FieldTimeStamp
    private Date ultimaImportacaoExames;

    /**
     * This value and its accessors sit apart from the other fields, after toVO, but follow the
     * same setter pattern.
     */
    @DataBaseField("lae_codigomodeloweb")
    private Integer codigoModeloWeb;

    /**
     * agruparMultiguias is another Boolean wrapper, so null is possible alongside true and false.
     */
    @DataBaseField("lae_agruparmultiguias")
    private Boolean agruparMultiguias;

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

    /**
     * The recorded name is "codigo", not "lae_codigo". Renaming the field requires changing this
     * string too.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(String configuracao) {
        this.configuracao = configuracao;
        this.addCampoAlterado("configuracao");
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
        this.addCampoAlterado("protocolo");
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
        this.addCampoAlterado("contato");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        this.addCampoAlterado("email");
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
        this.addCampoAlterado("site");
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
        this.addCampoAlterado("fone");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
        this.addCampoAlterado("responsavel");
    }

    public Boolean getConferirAutomatico() {
        return conferirAutomatico;
    }

    public void setConferirAutomatico(Boolean conferirAutomatico) {
        this.conferirAutomatico = conferirAutomatico;
        this.addCampoAlterado("conferirAutomatico");
    }

    public UsuarioVO getUsuarioConferencia() {
        return usuarioConferencia;
    }

    public void setUsuarioConferencia(UsuarioVO usuarioConferencia) {
        this.usuarioConferencia = usuarioConferencia;
        this.addCampoAlterado("usuarioConferencia");
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
        this.addCampoAlterado("setor");
    }

    public MetodologiaVO getMetodologia() {
        return metodologia;
    }

    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
        this.addCampoAlterado("metodologia");
    }

    public PrazoEntregaVO getPrazoEntrega() {
        return prazoEntrega;
    }

    public void setPrazoEntrega(PrazoEntregaVO prazoEntrega) {
        this.prazoEntrega = prazoEntrega;
        this.addCampoAlterado("prazoEntrega");
    }

    public Date getUltimaImportacaoExames() {
        return ultimaImportacaoExames;
    }

    public void setUltimaImportacaoExames(Date ultimaImportacaoExames) {
        this.ultimaImportacaoExames = ultimaImportacaoExames;
        this.addCampoAlterado("ultimaImportacaoExames");
    }

    public Boolean getAgruparMultiguias() {
        return agruparMultiguias;
    }

    public void setAgruparMultiguias(Boolean agruparMultiguias) {
        this.agruparMultiguias = agruparMultiguias;
        this.addCampoAlterado("agruparMultiguias");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only three of the eighteen fields are passed to the VO. For example, a bean with email,
        // setor and protocolo set yields a VO whose copies of those fields are not set here.
        LabExternoVO lae = new LabExternoVO();
        lae.setFilial(filial);
        lae.setCodigo(codigo);
        lae.setDescricao(descricao);
        return lae;
    }

    /**
     * These accessors are declared after toVO, and toVO does not pass this value to the VO.
     */
    public Integer getCodigoModeloWeb() {
        return codigoModeloWeb;
    }

    public void setCodigoModeloWeb(Integer codigoModeloWeb) {
        this.codigoModeloWeb = codigoModeloWeb;
        this.addCampoAlterado("codigoModeloWeb");
    }
}
