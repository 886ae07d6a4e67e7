/*
 * Models a non-conformity record keyed by branch and code: its provenance, origin and type, the
 * users and dates of registration, analysis and conclusion, the material and lot involved, and the
 * supplier. Persisted fields carry database annotations. Fields marked @FieldTransient hold
 * related data such as requisitions, lots, sectors and actions that travel with the record in
 * memory. Setters of persisted fields store the value and report the property name to
 * addCampoAlterado, while the list setters only swap the reference. toVO copies a subset of the
 * fields into a NaoConformidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable(value = "naoconformidade")
public class NaoConformidadeBean extends AbstractThreadBean {

    /**
     * First half of the composite key, also a foreign key; codigo below completes it, and both are
     * marked not null.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "nac_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * Provenance is the only reference field outside the key that is marked not null; every other
     * reference may stay null.
     */
    @DataBaseField(value = "pnc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ProcedenciaNaoConformidadeVO procedenciaNaoConformidade;
    /**
     * The column nac_descricaoprocedencia is held under the name adicional, and toVO does not
     * carry it over.
     */
    @DataBaseField(value = "nac_descricaoprocedencia")
    private String adicional;
    /**
     * Set to the time the bean is constructed, so a new bean already has a value for this not-null
     * column. Because no setter runs, this default is not reported to addCampoAlterado.
     */
    @DataBaseField(value = "nac_datahora")
    @FieldTimeStamp
    @DataBaseFieldNotNull
    private Date ncfDataHora = new Date();
    /**
     * Four separate user references follow: usuario, then the users for conclusion, analysis and
     * registration. Each has its own column and setter.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField(value = "usr_codconclusao")
    @DataBaseForeignKey
    private UsuarioVO usuarioConclusao;
    @DataBaseField(value = "usr_codanalise")
    @DataBaseForeignKey
    private UsuarioVO usuarioAnalise;
    @DataBaseField(value = "usr_codregistro")
    @DataBaseForeignKey
    private UsuarioVO usuarioRegistro;
    @DataBaseField(value = "nac_data")
    @FieldDate
    private Date ncfData;
    @DataBaseField(value = "mat_codigo")
    @DataBaseForeignKey
    private MaterialVO material;
    @DataBaseField(value = "mll_codigo")
    @DataBaseForeignKey
    private MaterialLoteVO materialLote;
    /**
     * The column nac_registro is held under the name descricao.
     */
    @DataBaseField(value = "nac_registro")
    private String descricao;
    @DataBaseField(value = "nac_analise")
    private String analise;
    @DataBaseField(value = "nac_conclusao")
    private String conclusao;
    @DataBaseField(value = "nac_dataconclusao")
    @FieldDate
    private Date dataConclusao;
    /**
     * Free text with no default; this class checks no particular values for it.
     */
    @DataBaseField(value = "nac_situacao")
    private String situacao;
    @DataBaseField(value = "nac_dataanalise")
    @FieldDate
    private Date ncfDataAnalise;
    @DataBaseField(value = "nac_datahoraconclusao")
    @FieldTimeStamp
    private Date ncfDataHoraConclusao;
    @DataBaseField(value = "nac_datahoraanalise")
    @FieldTimeStamp
    private Date ncfDataHoraAnalise;
    /**
     * Starts as the empty string rather than null. Like the other field defaults, it is not
     * reported as changed until its setter is called.
     */
    @DataBaseField(value = "nac_tipoconclusao")
    private String ncfTipoConclusao = "";
    /**
     * Has no default, unlike ncfTipoConclusao above, so it is null until set.
     */
    @DataBaseField(value = "nac_identificadorconclusao")
    private Integer ncfIdentificadorConclusao;
    /**
     * urgente and comprometimento both start as FALSE. setUrgente turns null into false, but
     * setComprometimento stores null as given.
     */
    @DataBaseField(value = "nac_urgente")
    private Boolean urgente = Boolean.FALSE;
    /**
     * Origin and type lack the not-null mark that provenance carries, so either may be left null.
     */
    @DataBaseField(value = "onc_codigo")
    @DataBaseForeignKey
    private OrigemNaoConformidadeVO origemNaoConformidade;
    @DataBaseField(value = "tcf_codigo")
    @DataBaseForeignKey
    private TipoNaoConformidadeVO tipoNaoConformidade;
    @DataBaseField(value = "nac_comprometimento")
    private Boolean comprometimento = Boolean.FALSE;
    @DataBaseField(value = "ent_codigo")
    @DataBaseForeignKey
    private EntidadeVO fornecedor;
    @FieldTransient
    private NotaFiscalVO notaFiscal;
    /**
     * The lists start empty rather than null, so callers can add to them at once. The getters hand
     * back these same list objects, not copies, so changes made through a getter's result show up
     * in the bean.
     */
    @FieldTransient
    private List<RequisicaoVO> requisicaoVos = new ArrayList<RequisicaoVO>();
    @FieldTransient
    private List<MaterialLoteVO> loteVos = new ArrayList<MaterialLoteVO>();
    @FieldTransient
    private List<RequisicaoNaoConformidadeVO> requisicaoNaoConformidadeVOs = new ArrayList<RequisicaoNaoConformidadeVO>();
    @FieldTransient
    private List<NaoConformidadeLoteVO> naoConformidadeLoteVOs = new ArrayList<NaoConformidadeLoteVO>();
    @FieldTransient
    private List<SetorNaoConformidadeVO> setorNaoConformidadeVOs = new ArrayList<SetorNaoConformidadeVO>();
    /**
     * The Temp variants are separate list objects from setorNaoConformidadeVOs and
     * acoesNaoConformidadeVOs, with their own getters and setters.
     */
    @FieldTransient
    private List<SetorNaoConformidadeVO> setorNaoConformidadeVOsTemp = new ArrayList<SetorNaoConformidadeVO>();
    @FieldTransient
    private List<AcoesNaoConformidadeVO> acoesNaoConformidadeVOs = new ArrayList<AcoesNaoConformidadeVO>();
    @FieldTransient
    private List<AcoesNaoConformidadeVO> acoesNaoConformidadeVOsTemp = new ArrayList<AcoesNaoConformidadeVO>();
    /**
     * Has a getter but no setter, so callers fill it through the list the getter returns.
     */
    @FieldTransient
    private List<AcoesNaoConformidadeBean> acoesNaoConformidadeBeans = new ArrayList<AcoesNaoConformidadeBean>();

    public OrigemNaoConformidadeVO getOrigemNaoConformidade() {
        return origemNaoConformidade;
    }

    /**
     * Here and in setTipoNaoConformidade the change is reported before the field is assigned; the
     * other setters assign first.
     */
    public void setOrigemNaoConformidade(OrigemNaoConformidadeVO origemNaoConformidade) {
        addCampoAlterado("origemNaoConformidade");
        this.origemNaoConformidade = origemNaoConformidade;
    }

    /**
     * Returns the Boolean wrapper, so after setComprometimento(null) it yields null instead of
     * false.
     */
    public Boolean isComprometimento() {
        return comprometimento;
    }

    public void setComprometimento(Boolean comprometimento) {
        this.comprometimento = comprometimento;
        addCampoAlterado("comprometimento");
    }

    public List<AcoesNaoConformidadeBean> getAcoesNaoConformidadeBeans() {
        return acoesNaoConformidadeBeans;
    }

    /**
     * The list setters replace the reference without calling addCampoAlterado, so swapping a list
     * is not recorded as a field change.
     */
    public void setAcoesNaoConformidadeVOsTemp(List<AcoesNaoConformidadeVO> acoesNaoConformidadeVOsTemp) {
        this.acoesNaoConformidadeVOsTemp = acoesNaoConformidadeVOsTemp;
    }

    public List<AcoesNaoConformidadeVO> getAcoesNaoConformidadeVOsTemp() {
        return acoesNaoConformidadeVOsTemp;
    }

    public List<SetorNaoConformidadeVO> getSetorNaoConformidadeVOsTemp() {
        return setorNaoConformidadeVOsTemp;
    }

    public void setSetorNaoConformidadeVOsTemp(List<SetorNaoConformidadeVO> setorNaoConformidadeVOsTemp) {
        this.setorNaoConformidadeVOsTemp = setorNaoConformidadeVOsTemp;
    }

    public List<AcoesNaoConformidadeVO> getAcoesNaoConformidadeVOs() {
        return acoesNaoConformidadeVOs;
    }

    public void setAcoesNaoConformidadeVOs(List<AcoesNaoConformidadeVO> acoesNaoConformidadeVOs) {
        this.acoesNaoConformidadeVOs = acoesNaoConformidadeVOs;
    }

    public List<NaoConformidadeLoteVO> getNaoConformidadeLoteVOs() {
        return naoConformidadeLoteVOs;
    }

    public void setNaoConformidadeLoteVOs(List<NaoConformidadeLoteVO> naoConformidadeLoteVOs) {
        this.naoConformidadeLoteVOs = naoConformidadeLoteVOs;
    }

    public List<SetorNaoConformidadeVO> getSetorNaoConformidadeVOs() {
        return setorNaoConformidadeVOs;
    }

    public void setSetorNaoConformidadeVOs(List<SetorNaoConformidadeVO> setorNaoConformidadeVOs) {
        this.setorNaoConformidadeVOs = setorNaoConformidadeVOs;
    }

    public List<RequisicaoNaoConformidadeVO> getRequisicaoNaoConformidadeVOs() {
        return requisicaoNaoConformidadeVOs;
    }

    public void setRequisicaoNaoConformidadeVOs(List<RequisicaoNaoConformidadeVO> requisicaoNaoConformidadeVOs) {
        this.requisicaoNaoConformidadeVOs = requisicaoNaoConformidadeVOs;
    }

    public List<RequisicaoVO> getRequisicaoVos() {
        return requisicaoVos;
    }

    public void setRequisicaoVos(List<RequisicaoVO> requisicaoVos) {
        this.requisicaoVos = requisicaoVos;
    }

    public List<MaterialLoteVO> getLoteVos() {
        return loteVos;
    }

    public void setLoteVos(List<MaterialLoteVO> loteVos) {
        this.loteVos = loteVos;
    }

    public Boolean getUrgente() {
        return urgente;
    }

    public void setUrgente(Boolean urgente) {
        // Null is stored as false. For example, setUrgente(null) leaves getUrgente() returning
        // FALSE, and the change is still reported.
        if (urgente == null) {
            this.urgente = false;
        } else {
            this.urgente = urgente;
        }
        addCampoAlterado("urgente");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public String getAdicional() {
        return adicional;
    }

    public void setAdicional(String adicional) {
        this.adicional = adicional;
        addCampoAlterado("adicional");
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

    public ProcedenciaNaoConformidadeVO getProcedenciaNaoConformidade() {
        return procedenciaNaoConformidade;
    }

    public void setProcedenciaNaoConformidade(ProcedenciaNaoConformidadeVO procedenciaNaoConformidade) {
        this.procedenciaNaoConformidade = procedenciaNaoConformidade;
        addCampoAlterado("procedenciaNaoConformidade");
    }

    public Date getNcfDataHora() {
        return ncfDataHora;
    }

    public void setNcfDataHora(Date ncfDataHora) {
        // Replaces the construction-time default and reports the change.
        this.ncfDataHora = ncfDataHora;
        addCampoAlterado("ncfDataHora");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public UsuarioVO getUsuarioConclusao() {
        return usuarioConclusao;
    }

    public void setUsuarioConclusao(UsuarioVO usuarioConclusao) {
        this.usuarioConclusao = usuarioConclusao;
        addCampoAlterado("usuarioConclusao");
    }

    public UsuarioVO getUsuarioAnalise() {
        return usuarioAnalise;
    }

    public void setUsuarioAnalise(UsuarioVO usuarioAnalise) {
        this.usuarioAnalise = usuarioAnalise;
        addCampoAlterado("usuarioAnalise");
    }

    public UsuarioVO getUsuarioRegistro() {
        return usuarioRegistro;
    }

    public void setUsuarioRegistro(UsuarioVO usuarioRegistro) {
        this.usuarioRegistro = usuarioRegistro;
        addCampoAlterado("usuarioRegistro");
    }

    public Date getNcfData() {
        return ncfData;
    }

    public void setNcfData(Date ncfData) {
        this.ncfData = ncfData;
        addCampoAlterado("ncfData");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public MaterialLoteVO getMaterialLote() {
        return materialLote;
    }

    public void setMaterialLote(MaterialLoteVO materialLote) {
        this.materialLote = materialLote;
        addCampoAlterado("materialLote");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public String getAnalise() {
        return analise;
    }

    public void setAnalise(String analise) {
        this.analise = analise;
        addCampoAlterado("analise");
    }

    public String getConclusao() {
        return conclusao;
    }

    public void setConclusao(String conclusao) {
        this.conclusao = conclusao;
        addCampoAlterado("conclusao");
    }

    public NotaFiscalVO getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO notaFiscal) {
        this.notaFiscal = notaFiscal;
        addCampoAlterado("notaFiscal");
    }

    public Date getDataConclusao() {
        return dataConclusao;
    }

    public void setDataConclusao(Date dataConclusao) {
        this.dataConclusao = dataConclusao;
        addCampoAlterado("dataConclusao");
    }

    public EntidadeVO getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(EntidadeVO fornecedor) {
        this.fornecedor = fornecedor;
        addCampoAlterado("fornecedor");
    }

    public Date getNcfDataAnalise() {
        return ncfDataAnalise;
    }

    public void setNcfDataAnalise(Date ncfDataAnalise) {
        this.ncfDataAnalise = ncfDataAnalise;
        addCampoAlterado("ncfDataAnalise");
    }

    public Date getNcfDataHoraConclusao() {
        return ncfDataHoraConclusao;
    }

    public void setNcfDataHoraConclusao(Date ncfDataHoraConclusao) {
        this.ncfDataHoraConclusao = ncfDataHoraConclusao;
        addCampoAlterado("ncfDataHoraConclusao");
    }

    public Date getNcfDataHoraAnalise() {
        return ncfDataHoraAnalise;
    }

    public void setNcfDataHoraAnalise(Date ncfDataHoraAnalise) {
        this.ncfDataHoraAnalise = ncfDataHoraAnalise;
        addCampoAlterado("ncfDataHoraAnalise");
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
        addCampoAlterado("situacao");
    }

    public String getNcfTipoConclusao() {
        return ncfTipoConclusao;
    }

    /**
     * Passing null replaces the empty-string default with null.
     */
    public void setNcfTipoConclusao(String ncfTipoConclusao) {
        this.ncfTipoConclusao = ncfTipoConclusao;
        addCampoAlterado("ncfTipoConclusao");
    }

    public Integer getNcfIdentificadorConclusao() {
        return ncfIdentificadorConclusao;
    }

    public void setNcfIdentificadorConclusao(Integer ncfIdentificadorConclusao) {
        this.ncfIdentificadorConclusao = ncfIdentificadorConclusao;
        addCampoAlterado("ncfIdentificadorConclusao");
    }

    public TipoNaoConformidadeVO getTipoNaoConformidade() {
        return tipoNaoConformidade;
    }

    public void setTipoNaoConformidade(TipoNaoConformidadeVO tipoNaoConformidade) {
        addCampoAlterado("tipoNaoConformidade");
        this.tipoNaoConformidade = tipoNaoConformidade;
    }

    @Override
    public AbstractThreadVO toVO() {

        // Copies the key, procedenciaNaoConformidade, the texts, situacao, every date, both
        // conclusion fields, the four users, material, lot, supplier and notaFiscal. adicional,
        // urgente, comprometimento, origemNaoConformidade, tipoNaoConformidade and the transient
        // lists are not set on the VO.
        NaoConformidadeVO naoConformidadeVO = new NaoConformidadeVO();
        naoConformidadeVO.setAnalise(analise);
        naoConformidadeVO.setCodigo(codigo);
        naoConformidadeVO.setConclusao(conclusao);
        naoConformidadeVO.setDataConclusao(dataConclusao);
        naoConformidadeVO.setDescricao(descricao);
        naoConformidadeVO.setFilial(filial);
        naoConformidadeVO.setFornecedor(fornecedor);
        naoConformidadeVO.setMaterial(material);
        naoConformidadeVO.setMaterialLote(materialLote);
        naoConformidadeVO.setNcfData(ncfData);
        naoConformidadeVO.setNcfDataAnalise(ncfDataAnalise);
        naoConformidadeVO.setNcfDataHora(ncfDataHora);
        naoConformidadeVO.setNcfDataHoraAnalise(ncfDataHoraAnalise);
        naoConformidadeVO.setNcfDataHoraConclusao(ncfDataHoraConclusao);
        naoConformidadeVO.setNcfIdentificadorConclusao(ncfIdentificadorConclusao);
        naoConformidadeVO.setNcfTipoConclusao(ncfTipoConclusao);
        naoConformidadeVO.setNotaFiscal(notaFiscal);
        naoConformidadeVO.setProcedenciaNaoConformidade(procedenciaNaoConformidade);
        naoConformidadeVO.setSituacao(situacao);
        naoConformidadeVO.setUsuario(usuario);
        naoConformidadeVO.setUsuarioAnalise(usuarioAnalise);
        naoConformidadeVO.setUsuarioConclusao(usuarioConclusao);
        naoConformidadeVO.setUsuarioRegistro(usuarioRegistro);

        return naoConformidadeVO;
    }
}
