/*
 * Value object for table naoconformidade, keyed by filial and an integer code. Besides the key it
 * holds several users, texts and dates for analysis and conclusion, plus status, type, origin,
 * material, lot, supplier and invoice links. Some columns are declared twice, once as a raw
 * Integer and once as an object reference, and nothing here keeps the two in step. Three
 * @FieldTransient lists carry related requisitions, lots and sectors beside the persisted fields.
 * Only the setters for origem, comprometimento and urgente report the change through the inherited
 * addCampoAlterado; every other setter only assigns.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable("naoconformidade")
public class NaoConformidadeVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("nac_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * Flagged not null but, unlike filial and codigo, not part of the key.
     */
    @DataBaseField("pnc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ProcedenciaNaoConformidadeVO procedenciaNaoConformidade;

    /**
     * The field name differs from its column nac_descricaoprocedencia; it is read and written
     * through getAdicional and setAdicional.
     */
    @DataBaseField("nac_descricaoprocedencia")
    private String adicional;

    @DataBaseField("nac_datahora")
    @FieldTimeStamp
    @DataBaseFieldNotNull
    private Date ncfDataHora = new Date();

    /**
     * Four separate user references follow, each on its own column: the general usr_codigo plus
     * the ones for conclusion, analysis and registration.
     */
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField("usr_codconclusao")
    @DataBaseForeignKey
    private UsuarioVO usuarioConclusao;

    @DataBaseField("usr_codanalise")
    @DataBaseForeignKey
    private UsuarioVO usuarioAnalise;

    @DataBaseField("usr_codregistro")
    @DataBaseForeignKey
    private UsuarioVO usuarioRegistro;

    @DataBaseField("nac_data")
    @FieldDate
    private Date ncfData;

    @DataBaseField("mat_codigo")
    @DataBaseForeignKey
    private MaterialVO material;

    @DataBaseField("mll_codigo")
    @DataBaseForeignKey
    private MaterialLoteVO materialLote;

    /**
     * descricao (column nac_registro), analise, situacao and ncfTipoConclusao start as empty
     * strings, while conclusao and adicional start as null, so checks for blank text have to
     * handle both.
     */
    @DataBaseField("nac_registro")
    private String descricao = "";

    @DataBaseField("nac_analise")
    private String analise = "";

    @DataBaseField("nac_conclusao")
    private String conclusao;

    @DataBaseField("nac_notafiscal")
    @DataBaseForeignKey
    private Integer notaFiscalCod;

    @FieldTransient
    private NotaFiscalVO notaFiscal;

    @DataBaseField("nac_dataconclusao")
    @FieldDate
    private Date dataConclusao;

    @DataBaseField("nac_situacao")
    private String situacao = "";

    /**
     * ent_codigo is declared again on fornecedor below; this Integer and that EntidadeVO are set
     * independently.
     */
    @DataBaseField("ent_codigo")
    @DataBaseForeignKey
    private Integer fornecedorCod;

    @DataBaseField("nac_dataanalise")
    @FieldDate
    private Date ncfDataAnalise;

    @DataBaseField("nac_datahoraconclusao")
    @FieldDate
    private Date ncfDataHoraConclusao;

    @DataBaseField("nac_datahoraanalise")
    @FieldDate
    private Date ncfDataHoraAnalise;

    @DataBaseField("nac_tipoconclusao")
    private String ncfTipoConclusao = "";

    @DataBaseField("nac_identificadorconclusao")
    private Integer ncfIdentificadorConclusao;

    /**
     * Boxed and without a default, so urgente is null until set, unlike comprometimento, which
     * starts as FALSE.
     */
    @DataBaseField("nac_urgente")
    private Boolean urgente;

    /**
     * Shares column onc_codigo with origemNaoConformidadeVO. This Integer is the form the
     * accessors expose and the one setOrigem tracks.
     */
    @DataBaseField("onc_codigo")
    private Integer origem;

    @DataBaseField("nac_comprometimento")
    private Boolean comprometimento = Boolean.FALSE;

    @DataBaseField("onc_codigo")
    @DataBaseForeignKey
    private OrigemNaoConformidadeVO origemNaoConformidadeVO;

    @DataBaseField("tcf_codigo")
    @DataBaseForeignKey
    private TipoNaoConformidadeVO tipoNaoConformidade;

    /**
     * Object form of ent_codigo, paired with fornecedorCod; setFornecedor does not change
     * fornecedorCod, and setFornecedorCod does not change this field.
     */
    @DataBaseField("ent_codigo")
    @DataBaseForeignKey
    private EntidadeVO fornecedor;

    /**
     * Each transient list starts empty, so its getter returns null only if its setter was given
     * null. The getters hand out the same list object, so a caller that adds to it changes this
     * instance.
     */
    @FieldTransient
    private List<RequisicaoVO> requisicaoVos = new ArrayList<>();

    @FieldTransient
    private List<MaterialLoteVO> loteVos = new ArrayList<>();

    @FieldTransient
    private List<SetorVO> setorVos = new ArrayList<>();

    public Integer getOrigem() {
        return origem;
    }

    /**
     * Stores the code and records "origem" through addCampoAlterado, a step the setters without
     * this call skip.
     */
    public void setOrigem(Integer origem) {
        this.origem = origem;
        addCampoAlterado("origem");
    }

    /**
     * Returns the boxed field, which starts as FALSE but becomes null if setComprometimento(null)
     * is called.
     */
    public Boolean isComprometimento() {
        return comprometimento;
    }

    /**
     * Also records the field name, so a change here is tracked the same way as in setOrigem.
     */
    public void setComprometimento(Boolean comprometimento) {
        this.comprometimento = comprometimento;
        addCampoAlterado("comprometimento");
    }

    /**
     * The third and last setter in this class that calls addCampoAlterado.
     */
    public void setUrgente(Boolean urgente) {
        this.urgente = urgente;
        addCampoAlterado("urgente");
    }

    public Boolean getUrgente() {
        return urgente;
    }

    public List<RequisicaoVO> getRequisicaoVos() {
        return requisicaoVos;
    }

    /**
     * Replaces the list reference without copying its elements, so later changes to the passed
     * list show up here.
     */
    public void setRequisicaoVos(List<RequisicaoVO> requisicaoVos) {
        this.requisicaoVos = requisicaoVos;
    }

    public List<MaterialLoteVO> getLoteVos() {
        return loteVos;
    }

    public void setLoteVos(List<MaterialLoteVO> loteVos) {
        this.loteVos = loteVos;
    }

    public List<SetorVO> getSetorVos() {
        return setorVos;
    }

    public void setSetorVos(List<SetorVO> setorVos) {
        this.setorVos = setorVos;
    }

    public Integer getFornecedorCod() {
        return fornecedorCod;
    }

    public void setFornecedorCod(Integer fornecedorCod) {
        this.fornecedorCod = fornecedorCod;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public String getAdicional() {
        return adicional;
    }

    public void setAdicional(String adicional) {
        this.adicional = adicional;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public ProcedenciaNaoConformidadeVO getProcedenciaNaoConformidade() {
        return procedenciaNaoConformidade;
    }

    public void setProcedenciaNaoConformidade(ProcedenciaNaoConformidadeVO procedenciaNaoConformidade) {
        this.procedenciaNaoConformidade = procedenciaNaoConformidade;
    }

    public Date getNcfDataHora() {
        return ncfDataHora;
    }

    /**
     * Overwrites the construction-time default; passing null removes the value that satisfied the
     * not-null flag.
     */
    public void setNcfDataHora(Date ncfDataHora) {
        this.ncfDataHora = ncfDataHora;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public UsuarioVO getUsuarioConclusao() {
        return usuarioConclusao;
    }

    public void setUsuarioConclusao(UsuarioVO usuarioConclusao) {
        this.usuarioConclusao = usuarioConclusao;
    }

    public UsuarioVO getUsuarioAnalise() {
        return usuarioAnalise;
    }

    public void setUsuarioAnalise(UsuarioVO usuarioAnalise) {
        this.usuarioAnalise = usuarioAnalise;
    }

    public UsuarioVO getUsuarioRegistro() {
        return usuarioRegistro;
    }

    public void setUsuarioRegistro(UsuarioVO usuarioRegistro) {
        this.usuarioRegistro = usuarioRegistro;
    }

    public Date getNcfData() {
        return ncfData;
    }

    public void setNcfData(Date ncfData) {
        this.ncfData = ncfData;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public MaterialLoteVO getMaterialLote() {
        return materialLote;
    }

    public void setMaterialLote(MaterialLoteVO materialLote) {
        this.materialLote = materialLote;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAnalise() {
        return analise;
    }

    public void setAnalise(String analise) {
        this.analise = analise;
    }

    public String getConclusao() {
        return conclusao;
    }

    public void setConclusao(String conclusao) {
        this.conclusao = conclusao;
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public Integer getNotaFiscalCod() {
        return notaFiscalCod;
    }

    public void setNotaFiscalCod(Integer notaFiscalCod) {
        this.notaFiscalCod = notaFiscalCod;
    }

    public Date getDataConclusao() {
        return dataConclusao;
    }

    public void setDataConclusao(Date dataConclusao) {
        this.dataConclusao = dataConclusao;
    }

    public EntidadeVO getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(EntidadeVO fornecedor) {
        this.fornecedor = fornecedor;
    }

    public Date getNcfDataAnalise() {
        return ncfDataAnalise;
    }

    public void setNcfDataAnalise(Date ncfDataAnalise) {
        this.ncfDataAnalise = ncfDataAnalise;
    }

    public Date getNcfDataHoraConclusao() {
        return ncfDataHoraConclusao;
    }

    public void setNcfDataHoraConclusao(Date ncfDataHoraConclusao) {
        this.ncfDataHoraConclusao = ncfDataHoraConclusao;
    }

    public Date getNcfDataHoraAnalise() {
        return ncfDataHoraAnalise;
    }

    public void setNcfDataHoraAnalise(Date ncfDataHoraAnalise) {
        this.ncfDataHoraAnalise = ncfDataHoraAnalise;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getNcfTipoConclusao() {
        return ncfTipoConclusao;
    }

    public void setNcfTipoConclusao(String ncfTipoConclusao) {
        this.ncfTipoConclusao = ncfTipoConclusao;
    }

    public Integer getNcfIdentificadorConclusao() {
        return ncfIdentificadorConclusao;
    }

    public void setNcfIdentificadorConclusao(Integer ncfIdentificadorConclusao) {
        this.ncfIdentificadorConclusao = ncfIdentificadorConclusao;
    }

    public TipoNaoConformidadeVO getTipoNaoConformidade() {
        return tipoNaoConformidade;
    }

    public void setTipoNaoConformidade(TipoNaoConformidadeVO tipoNaoConformidade) {
        this.tipoNaoConformidade = tipoNaoConformidade;
    }
}
