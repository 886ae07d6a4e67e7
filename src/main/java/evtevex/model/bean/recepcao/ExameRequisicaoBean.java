/*
 * Bean that @DataBaseTable binds to "examerequisicao". Four key fields (filial, requisicao, exame,
 * materialColeta) sit beside many timestamps, UsuarioVO references, Double amounts, Boolean flags
 * and text fields, each tagged with a @DataBaseField name plus markers for key, not-null, foreign
 * key and date kind. Each setter of an annotated field stores the value and then passes that
 * field's Java name to the inherited addCampoAlterado. Code that bypasses the setters therefore
 * leaves no such record. Three @FieldTransient fields hold related sector and slide lists, and a
 * slide count, outside that scheme. toVO reduces the bean to its four key values,
 * getListaIdentificadoresLamina joins slide identifiers into text, and compareTo orders beans by
 * exam code.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTime;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;

import java.util.ArrayList;
import java.util.Date;

import org.postgresql.util.PGInterval;

@DataBaseTable("examerequisicao")
public class ExameRequisicaoBean extends AbstractThreadBean implements Comparable {

    /*
     * ATRIBUTOS RELACIONADOS DIRETAMENTE AO BANCO DE DADOS
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private Integer requisicao;
    /**
     * Key field that also drives compareTo, which reads exame.getCodigo(). Sorting therefore needs
     * this field and its code to be non-null on every bean being compared.
     */
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ExameVO exame;
    /**
     * Last key field; toVO passes it to the VO's setMaterial. Keys appear here in the order
     * filial, requisicao, exame, materialColeta, the same order toVO copies them.
     */
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private MaterialColetaVO materialColeta;
    /**
     * Free text; nothing in this class limits which situacao values are allowed or checks them
     * against the dates set elsewhere.
     */
    @DataBaseField("exr_situacao")
    private String situacao;
    @DataBaseField("exr_entrpara")
    private String entreguePara;
    /**
     * dataAssinatura has a counterpart user in assinatura (usr_codassina) further down. The two
     * are set through separate setters and nothing links them, so updating one leaves the other as
     * it was; the same holds for the other timestamp and usr_ pairs.
     */
    @DataBaseField("exr_dataassina")
    @FieldTimeStamp
    private Date dataAssinatura;
    @DataBaseField("exr_datadigita")
    @FieldTimeStamp
    private Date dataDigitacao;
    @DataBaseField("exr_datamaterial")
    @FieldTimeStamp
    private Date dataMaterial;
    @DataBaseField("exr_dataentreguerst")
    @FieldTimeStamp
    private Date dataEntregueResultado;
    @DataBaseField("exr_dataimpresso")
    @FieldTimeStamp
    private Date dataImpresso;
    @DataBaseField("exr_datafatura")
    @FieldTimeStamp
    private Date dataFatura;
    /**
     * Amounts are Double, so they carry binary floating-point rounding; for example 0.1 + 0.2
     * gives 0.30000000000000004, which shows up when totals are summed from these fields.
     */
    @DataBaseField("exr_vlrexame")
    private Double valorExame;
    @DataBaseField("exr_vlrchexame")
    private Double valorChExame;
    /**
     * Boolean wrappers, not primitives: an unset flag stays null, and code that unboxes it, as in
     * if (getMaterialExterno()), throws NullPointerException instead of reading false.
     */
    @DataBaseField("exr_matexterno")
    private Boolean materialExterno;
    @DataBaseField("exr_dataentregaprev")
    @FieldTimeStamp
    private Date dataEntregaPrevista;
    @DataBaseField("exr_interfaciado")
    private Boolean interfaceado;
    @DataBaseField("exr_lotereag")
    private String loteReagente;
    @DataBaseField("exr_quantreag")
    private Integer qtdeReagente;
    @DataBaseField("exr_resultado")
    private String resultado;
    @DataBaseField("exr_resposta")
    private String resposta;
    @DataBaseField("exr_vlrch")
    private Double valorCh;
    /**
     * Foreign-key fields hold the whole referenced VO while the annotation names a single key such
     * as "met_codigo".
     */
    @DataBaseField("met_codigo")
    @DataBaseForeignKey
    private MetodologiaVO metodologia;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("usr_codassina")
    @DataBaseForeignKey
    private UsuarioVO assinatura;
    @DataBaseField("usr_coddigitador")
    @DataBaseForeignKey
    private UsuarioVO digitador;
    @DataBaseField("usr_codmaterial")
    @DataBaseForeignKey
    private UsuarioVO usuarioMaterial;
    @DataBaseField("usr_codfatura")
    @DataBaseForeignKey
    private UsuarioVO usuarioFatura;
    @DataBaseField("usr_codentrega")
    @DataBaseForeignKey
    private UsuarioVO usuarioEntrega;
    @DataBaseField("usr_codimpressao")
    @DataBaseForeignKey
    private UsuarioVO usuarioImpressao;
    @DataBaseField("exr_descricaomaterial")
    private String descricaoMaterial;
    @DataBaseField("exr_vlrmaterial")
    private Double valorMaterial;
    @DataBaseField("exr_vlrbalcaoconvenio")
    private Double percentualBalcao;
    @DataBaseField("exr_datamapa")
    @FieldTimeStamp
    private Date dataMapa;
    /**
     * Holds a UsuarioVO, like the other usr_ fields, not a code value; its matching timestamp is
     * dataMapa just above.
     */
    @DataBaseField("usr_codmapa")
    @DataBaseForeignKey
    private UsuarioVO codigoMapa;
    @DataBaseField("exr_codautorizacao")
    private String codigoAutorizacao;
    @DataBaseField("exr_obs")
    private String observacao;
    @DataBaseField("exr_datacortesia")
    @FieldTimeStamp
    private Date dataCortesia;
    @DataBaseField("usr_codcortesia")
    @DataBaseForeignKey
    private UsuarioVO usuarioCortesia;
    /**
     * The plain field named data, separate from the many dataX timestamps; it carries "exr_data".
     */
    @DataBaseField("exr_data")
    @FieldTimeStamp
    private Date data;
    @DataBaseField("exr_serialreag")
    private String serialReagente;
    @DataBaseField("exr_autorizar")
    private Boolean autorizar;
    @DataBaseField("exr_tempojejum")
    @FieldTime
    private Date tempoJejum;
    @DataBaseField("exr_motivoprazo")
    private String motivoPrazo;
    @DataBaseField("exr_naofaturar")
    private Boolean naoFaturar;
    @DataBaseField("usr_codnaofaturar")
    @DataBaseForeignKey
    private UsuarioVO usrNaoFaturar;
    @DataBaseField("exr_datatriagem")
    @FieldTimeStamp
    private Date dataTriagem;
    @DataBaseField("usr_codtriagem")
    @DataBaseForeignKey
    private UsuarioVO triagem;
    @DataBaseField("exr_dataetqcoleta")
    @FieldTimeStamp
    private Date dataEtiquetaColeta;
    @DataBaseField("usr_codetqcoleta")
    @DataBaseForeignKey
    private UsuarioVO etiquetaColeta;
    /**
     * Stored as given; compareTo sorts by exam code and never reads ordem, so sorting these beans
     * does not follow this value.
     */
    @DataBaseField("exr_ordem")
    private Integer ordem;
    @DataBaseField("exr_volumediurese")
    private Double volumeDiurese;
    @DataBaseField("usr_codetqtriagem")
    @DataBaseForeignKey
    private UsuarioVO etiquetaTriagem;
    @DataBaseField("exr_dataetqtriagem")
    @FieldTimeStamp
    private Date dataEtiquetaTriagem;
    /**
     * The one field typed with the PostgreSQL driver's PGInterval, which keeps years, months,
     * days, hours, minutes and seconds as separate parts rather than one instant; 2 hours 30
     * minutes stays hours=2, minutes=30.
     */
    @DataBaseField("exr_tempodiurese")
    private PGInterval tempoDiurese;
    @DataBaseField("usr_codloteexterno")
    @DataBaseForeignKey
    private UsuarioVO usrLoteExterno;
    @DataBaseField("exr_dataloteexterno")
    @FieldTimeStamp
    private Date dataLoteExterno;
    @DataBaseField("exr_codexameorigem")
    private String codigoExameOrigem;
    @DataBaseField("exr_codmatorigem")
    private Integer codigoMaterialOrigem;
    @DataBaseField("exr_datamaterialsetor")
    @FieldTimeStamp
    private Date dataMaterialSetor;
    @DataBaseField("usr_codmaterialsetor")
    @DataBaseForeignKey
    private UsuarioVO usuarioMaterialSetor;
    @DataBaseField("exr_valorcusto")
    private Double valorCusto;
    @DataBaseField("exr_valoruco")
    private Double valorUCO;
    @DataBaseField("exr_valorporte")
    private Double valorPorte;
    @DataBaseField("exr_porte")
    private String porte;
    @DataBaseField("exr_datarecoleta")
    @FieldTimeStamp
    private Date dataRecoleta;
    @DataBaseField("usr_codrecoleta")
    @DataBaseForeignKey
    private UsuarioVO usuarioRecoleta;
    @DataBaseField("usr_codexcluido")
    @DataBaseForeignKey
    private UsuarioVO usuarioExcluido;
    /**
     * Exclusion is a flag plus user and date; nothing in this class filters beans whose excluido
     * is true, and compareTo and toVO ignore it.
     */
    @DataBaseField("exr_excluido")
    private Boolean excluido;
    @DataBaseField("exr_dataexcluido")
    @FieldTimeStamp
    private Date dataExcluido;
    @DataBaseField("usr_codguia")
    @DataBaseForeignKey
    private UsuarioVO usuarioGuia;
    @DataBaseField("exr_deveguia")
    private Boolean deveGuia;
    @DataBaseField("exr_dataguia")
    @FieldDate
    private Date dataGuia;
    @DataBaseField("exr_guia")
    private String guia;
    @DataBaseField("exr_validadeguia")
    @FieldDate
    private Date validadeGuia;
    @DataBaseField("usr_codrepeticao")
    @DataBaseForeignKey
    private UsuarioVO usuarioRepeticao;
    @DataBaseField("exr_datarepeticao")
    @FieldTimeStamp
    private Date dataRepeticao;
    @DataBaseField("exr_motivorecoleta")
    private String motivoRecoleta;
    @DataBaseField("exr_urgente")
    private Boolean urgente;
    @DataBaseField("usr_codfaturarepasse")
    @DataBaseForeignKey
    private UsuarioVO usuarioFaturaRepasse;
    @DataBaseField("exr_datafaturarepasse")
    @FieldTimeStamp
    private Date dataFaturaRepasse;
    //Valores de Repasse
    @DataBaseField("exr_valorchexamerepasse")
    private Double valorChExameRepasse;
    /**
     * Field name is all lower case, so its accessors are getValorchrepasse and setValorchrepasse
     * and the setter records "valorchrepasse". Renaming the field means changing all three
     * together.
     */
    @DataBaseField("exr_valorchrepasse")
    private Double valorchrepasse;
    @DataBaseField("exr_valorcustorepasse")
    private Double valorCustoRepasse;
    @DataBaseField("exr_valorucorepasse")
    private Double valorUcoRepasse;
    @DataBaseField("exr_valorporterepasse")
    private Double valorPorteRepasse;
    @DataBaseField("exr_porterepasse")
    private String porteRepasse;
    @DataBaseField("exr_codetiquetaoffline")
    private String etiquetaOffline;
    @DataBaseField("exr_avisarentrega")
    private Boolean avisarEntrega;
    @DataBaseField("usr_codalteracaopreco")
    @DataBaseForeignKey
    private UsuarioVO usuarioAlteracaoPreco;
    @DataBaseField("exr_dataalteracaopreco")
    @FieldTimeStamp
    private Date alteracaoPreco;
    @DataBaseField("exr_datavalidadeautorizacao")
    @FieldDate
    private Date validadeAutorizacao;
    @DataBaseField("exr_dataautorizacao")
    @FieldDate
    private Date dataAutorizacao;
    @DataBaseField("exr_integracaohospital")
    private String integracaoHospital;
    @DataBaseField("usr_codtrocalayout")
    @DataBaseForeignKey
    private UsuarioVO usuarioTrocaLayout;
    @DataBaseField("exr_datatrocalayout")
    @FieldTimeStamp
    private Date trocaLayout;
    /*
     * ATRIBUTOS NÃO RELACIONADOS AO BANCO DE DADOS
     */
    @FieldTransient
    private ArrayList<ExameSetorVO> setores = null;
    @FieldTransient
    private ArrayList<ExameRequisicaoLaminasBean> identificadores = null;
    /**
     * Kept apart from identificadores: nothing here derives it from identificadores.size(), so the
     * two can disagree unless callers set both.
     */
    @FieldTransient
    private Integer quantidadeLaminas;
    @DataBaseField("exr_intervalojejum")
    @FieldTime
    private Date intervalojejum;

    /**
     * Returns the stored list itself; edits made through it change what
     * getListaIdentificadoresLamina later joins.
     */
    public ArrayList<ExameRequisicaoLaminasBean> getIdentificadores() {
        return identificadores;
    }

    public void setIdentificadores(ArrayList<ExameRequisicaoLaminasBean> identificadores) {
        this.identificadores = identificadores;
    }

    /**
     * Returns null until setSetores has been called, because the field starts as null.
     */
    public ArrayList<ExameSetorVO> getSetores() {
        return setores;
    }

    public void setSetores(ArrayList<ExameSetorVO> setores) {
        this.setores = setores;
    }

    public Integer getQuantidadeLaminas() {
        return quantidadeLaminas;
    }

    public void setQuantidadeLaminas(Integer quantidadeLaminas) {
        this.quantidadeLaminas = quantidadeLaminas;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getRequisicao() {
        return requisicao;
    }

    /**
     * Changing a key field is recorded like any other field; the bean keeps no separate copy of
     * its earlier key values.
     */
    public void setRequisicao(Integer requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMaterialColeta() {
        return materialColeta;
    }

    public void setMaterialColeta(MaterialColetaVO materialColeta) {
        this.materialColeta = materialColeta;
        addCampoAlterado("materialColeta");
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
        addCampoAlterado("situacao");
    }

    public String getEntreguePara() {
        return entreguePara;
    }

    public void setEntreguePara(String entreguePara) {
        this.entreguePara = entreguePara;
        addCampoAlterado("entreguePara");
    }

    /**
     * Date getters return the stored Date object itself. Changing it with setTime alters the bean
     * without going through the setter, so no name reaches addCampoAlterado.
     */
    public Date getDataAssinatura() {
        return dataAssinatura;
    }

    public void setDataAssinatura(Date dataAssinatura) {
        this.dataAssinatura = dataAssinatura;
        addCampoAlterado("dataAssinatura");
    }

    public Date getDataDigitacao() {
        return dataDigitacao;
    }

    public void setDataDigitacao(Date dataDigitacao) {
        this.dataDigitacao = dataDigitacao;
        addCampoAlterado("dataDigitacao");
    }

    public Date getDataMaterial() {
        return dataMaterial;
    }

    public void setDataMaterial(Date dataMaterial) {
        this.dataMaterial = dataMaterial;
        addCampoAlterado("dataMaterial");
    }

    public Date getDataEntregueResultado() {
        return dataEntregueResultado;
    }

    public void setDataEntregueResultado(Date dataEntregueResultado) {
        this.dataEntregueResultado = dataEntregueResultado;
        addCampoAlterado("dataEntregueResultado");
    }

    public Date getDataImpresso() {
        return dataImpresso;
    }

    public void setDataImpresso(Date dataImpresso) {
        this.dataImpresso = dataImpresso;
        addCampoAlterado("dataImpresso");
    }

    public Date getDataFatura() {
        return dataFatura;
    }

    public void setDataFatura(Date dataFatura) {
        this.dataFatura = dataFatura;
        addCampoAlterado("dataFatura");
    }

    public Double getValorExame() {
        return valorExame;
    }

    /**
     * Stores the Double as given; no rounding, sign or range check happens here, so negative or
     * null amounts pass through unchanged.
     */
    public void setValorExame(Double valorExame) {
        this.valorExame = valorExame;
        addCampoAlterado("valorExame");
    }

    public Double getValorChExame() {
        return valorChExame;
    }

    public void setValorChExame(Double valorChExame) {
        this.valorChExame = valorChExame;
        addCampoAlterado("valorChExame");
    }

    public Boolean getMaterialExterno() {
        return materialExterno;
    }

    public void setMaterialExterno(Boolean materialExterno) {
        this.materialExterno = materialExterno;
        addCampoAlterado("materialExterno");
    }

    public Date getDataEntregaPrevista() {
        return dataEntregaPrevista;
    }

    public void setDataEntregaPrevista(Date dataEntregaPrevista) {
        this.dataEntregaPrevista = dataEntregaPrevista;
        addCampoAlterado("dataEntregaPrevista");
    }

    /**
     * Named with the is prefix although the field is a Boolean wrapper; code that looks up this
     * accessor by name must use isInterfaceado, not getInterfaceado.
     */
    public Boolean isInterfaceado() {
        return interfaceado;
    }

    public void setInterfaceado(Boolean interfaceado) {
        this.interfaceado = interfaceado;
        addCampoAlterado("interfaceado");
    }

    public String getLoteReagente() {
        return loteReagente;
    }

    public void setLoteReagente(String loteReagente) {
        this.loteReagente = loteReagente;
        addCampoAlterado("loteReagente");
    }

    public Integer getQtdeReagente() {
        return qtdeReagente;
    }

    public void setQtdeReagente(Integer qtdeReagente) {
        this.qtdeReagente = qtdeReagente;
        addCampoAlterado("qtdeReagente");
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
        addCampoAlterado("resultado");
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
        addCampoAlterado("resposta");
    }

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
        addCampoAlterado("valorCh");
    }

    public MetodologiaVO getMetodologia() {
        return metodologia;
    }

    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
        addCampoAlterado("metodologia");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * Stores the reference passed in, so one UsuarioVO instance may be shared by several user
     * fields at once, for example usuario and digitador.
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public UsuarioVO getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(UsuarioVO assinatura) {
        this.assinatura = assinatura;
        addCampoAlterado("assinatura");
    }

    public UsuarioVO getDigitador() {
        return digitador;
    }

    public void setDigitador(UsuarioVO digitador) {
        this.digitador = digitador;
        addCampoAlterado("digitador");
    }

    public UsuarioVO getUsuarioMaterial() {
        return usuarioMaterial;
    }

    public void setUsuarioMaterial(UsuarioVO usuarioMaterial) {
        this.usuarioMaterial = usuarioMaterial;
        addCampoAlterado("usuarioMaterial");
    }

    public UsuarioVO getUsuarioFatura() {
        return usuarioFatura;
    }

    public void setUsuarioFatura(UsuarioVO usuarioFatura) {
        this.usuarioFatura = usuarioFatura;
        addCampoAlterado("usuarioFatura");
    }

    public UsuarioVO getUsuarioEntrega() {
        return usuarioEntrega;
    }

    public void setUsuarioEntrega(UsuarioVO usuarioEntrega) {
        this.usuarioEntrega = usuarioEntrega;
        addCampoAlterado("usuarioEntrega");
    }

    public UsuarioVO getUsuarioImpressao() {
        return usuarioImpressao;
    }

    public void setUsuarioImpressao(UsuarioVO usuarioImpressao) {
        this.usuarioImpressao = usuarioImpressao;
        addCampoAlterado("usuarioImpressao");
    }

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial = descricaoMaterial;
        addCampoAlterado("descricaoMaterial");
    }

    public Double getValorMaterial() {
        return valorMaterial;
    }

    public void setValorMaterial(Double valorMaterial) {
        this.valorMaterial = valorMaterial;
        addCampoAlterado("valorMaterial");
    }

    public Double getPercentualBalcao() {
        return percentualBalcao;
    }

    public void setPercentualBalcao(Double percentualBalcao) {
        this.percentualBalcao = percentualBalcao;
        addCampoAlterado("percentualBalcao");
    }

    public Date getDataMapa() {
        return dataMapa;
    }

    public void setDataMapa(Date dataMapa) {
        this.dataMapa = dataMapa;
        addCampoAlterado("dataMapa");
    }

    public UsuarioVO getCodigoMapa() {
        return codigoMapa;
    }

    public void setCodigoMapa(UsuarioVO codigoMapa) {
        this.codigoMapa = codigoMapa;
        addCampoAlterado("codigoMapa");
    }

    public String getCodigoAutorizacao() {
        return codigoAutorizacao;
    }

    public void setCodigoAutorizacao(String codigoAutorizacao) {
        this.codigoAutorizacao = codigoAutorizacao;
        addCampoAlterado("codigoAutorizacao");
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        addCampoAlterado("observacao");
    }

    public Date getDataCortesia() {
        return dataCortesia;
    }

    public void setDataCortesia(Date dataCortesia) {
        this.dataCortesia = dataCortesia;
        addCampoAlterado("dataCortesia");
    }

    public UsuarioVO getUsuarioCortesia() {
        return usuarioCortesia;
    }

    public void setUsuarioCortesia(UsuarioVO usuarioCortesia) {
        this.usuarioCortesia = usuarioCortesia;
        addCampoAlterado("usuarioCortesia");
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
        addCampoAlterado("data");
    }

    public String getSerialReagente() {
        return serialReagente;
    }

    public void setSerialReagente(String serialReagente) {
        this.serialReagente = serialReagente;
        addCampoAlterado("serialReagente");
    }

    public Boolean getAutorizar() {
        return autorizar;
    }

    public void setAutorizar(Boolean autorizar) {
        this.autorizar = autorizar;
        addCampoAlterado("autorizar");
    }

    public Date getTempoJejum() {
        return tempoJejum;
    }

    public void setTempoJejum(Date tempoJejum) {
        this.tempoJejum = tempoJejum;
        addCampoAlterado("tempoJejum");
    }

    public String getMotivoPrazo() {
        return motivoPrazo;
    }

    public void setMotivoPrazo(String motivoPrazo) {
        this.motivoPrazo = motivoPrazo;
        addCampoAlterado("motivoPrazo");
    }

    public Boolean getNaoFaturar() {
        return naoFaturar;
    }

    public void setNaoFaturar(Boolean naoFaturar) {
        this.naoFaturar = naoFaturar;
        addCampoAlterado("naoFaturar");
    }

    public UsuarioVO getUsrNaoFaturar() {
        return usrNaoFaturar;
    }

    public void setUsrNaoFaturar(UsuarioVO usrNaoFaturar) {
        this.usrNaoFaturar = usrNaoFaturar;
        addCampoAlterado("usrNaoFaturar");
    }

    public Date getDataTriagem() {
        return dataTriagem;
    }

    public void setDataTriagem(Date dataTriagem) {
        this.dataTriagem = dataTriagem;
        addCampoAlterado("dataTriagem");
    }

    public UsuarioVO getTriagem() {
        return triagem;
    }

    public void setTriagem(UsuarioVO triagem) {
        this.triagem = triagem;
        addCampoAlterado("triagem");
    }

    public Date getDataEtiquetaColeta() {
        return dataEtiquetaColeta;
    }

    public void setDataEtiquetaColeta(Date dataEtiquetaColeta) {
        this.dataEtiquetaColeta = dataEtiquetaColeta;
        addCampoAlterado("dataEtiquetaColeta");
    }

    public UsuarioVO getEtiquetaColeta() {
        return etiquetaColeta;
    }

    public void setEtiquetaColeta(UsuarioVO etiquetaColeta) {
        this.etiquetaColeta = etiquetaColeta;
        addCampoAlterado("etiquetaColeta");
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
        addCampoAlterado("ordem");
    }

    public Double getVolumeDiurese() {
        return volumeDiurese;
    }

    public void setVolumeDiurese(Double volumeDiurese) {
        this.volumeDiurese = volumeDiurese;
        addCampoAlterado("volumeDiurese");
    }

    public UsuarioVO getEtiquetaTriagem() {
        return etiquetaTriagem;
    }

    public void setEtiquetaTriagem(UsuarioVO etiquetaTriagem) {
        this.etiquetaTriagem = etiquetaTriagem;
        addCampoAlterado("etiquetaTriagem");
    }

    public Date getDataEtiquetaTriagem() {
        return dataEtiquetaTriagem;
    }

    public void setDataEtiquetaTriagem(Date dataEtiquetaTriagem) {
        this.dataEtiquetaTriagem = dataEtiquetaTriagem;
        addCampoAlterado("dataEtiquetaTriagem");
    }

    public PGInterval getTempoDiurese() {
        return tempoDiurese;
    }

    /**
     * Takes a PGInterval directly, so any caller building one needs the PostgreSQL driver class on
     * its classpath.
     */
    public void setTempoDiurese(PGInterval tempoDiurese) {
        this.tempoDiurese = tempoDiurese;
        addCampoAlterado("tempoDiurese");
    }

    public UsuarioVO getUsrLoteExterno() {
        return usrLoteExterno;
    }

    public void setUsrLoteExterno(UsuarioVO usrLoteExterno) {
        this.usrLoteExterno = usrLoteExterno;
        addCampoAlterado("usrLoteExterno");
    }

    public Date getDataLoteExterno() {
        return dataLoteExterno;
    }

    public void setDataLoteExterno(Date dataLoteExterno) {
        this.dataLoteExterno = dataLoteExterno;
        addCampoAlterado("dataLoteExterno");
    }

    public String getCodigoExameOrigem() {
        return codigoExameOrigem;
    }

    public void setCodigoExameOrigem(String codigoExameOrigem) {
        this.codigoExameOrigem = codigoExameOrigem;
        addCampoAlterado("codigoExameOrigem");
    }

    public Integer getCodigoMaterialOrigem() {
        return codigoMaterialOrigem;
    }

    public void setCodigoMaterialOrigem(Integer codigoMaterialOrigem) {
        this.codigoMaterialOrigem = codigoMaterialOrigem;
        addCampoAlterado("codigoMaterialOrigem");
    }

    public Date getDataMaterialSetor() {
        return dataMaterialSetor;
    }

    public void setDataMaterialSetor(Date dataMaterialSetor) {
        this.dataMaterialSetor = dataMaterialSetor;
        addCampoAlterado("dataMaterialSetor");
    }

    public UsuarioVO getUsuarioMaterialSetor() {
        return usuarioMaterialSetor;
    }

    public void setUsuarioMaterialSetor(UsuarioVO usuarioMaterialSetor) {
        this.usuarioMaterialSetor = usuarioMaterialSetor;
        addCampoAlterado("usuarioMaterialSetor");
    }

    public Double getValorCusto() {
        return valorCusto;
    }

    public void setValorCusto(Double valorCusto) {
        this.valorCusto = valorCusto;
        addCampoAlterado("valorCusto");
    }

    public Double getValorUCO() {
        return valorUCO;
    }

    public void setValorUCO(Double valorUCO) {
        this.valorUCO = valorUCO;
        addCampoAlterado("valorUCO");
    }

    public Double getValorPorte() {
        return valorPorte;
    }

    public void setValorPorte(Double valorPorte) {
        this.valorPorte = valorPorte;
        addCampoAlterado("valorPorte");
    }

    public String getPorte() {
        return porte;
    }

    public void setPorte(String porte) {
        this.porte = porte;
        addCampoAlterado("porte");
    }

    public Date getDataRecoleta() {
        return dataRecoleta;
    }

    public void setDataRecoleta(Date dataRecoleta) {
        this.dataRecoleta = dataRecoleta;
        addCampoAlterado("dataRecoleta");
    }

    public UsuarioVO getUsuarioRecoleta() {
        return usuarioRecoleta;
    }

    public void setUsuarioRecoleta(UsuarioVO usuarioRecoleta) {
        this.usuarioRecoleta = usuarioRecoleta;
        addCampoAlterado("usuarioRecoleta");
    }

    public UsuarioVO getUsuarioExcluido() {
        return usuarioExcluido;
    }

    public void setUsuarioExcluido(UsuarioVO usuarioExcluido) {
        this.usuarioExcluido = usuarioExcluido;
        addCampoAlterado("usuarioExcluido");
    }

    public Boolean getExcluido() {
        return excluido;
    }

    /**
     * Setting excluido does not fill usuarioExcluido or dataExcluido; callers set each of the
     * three through its own setter, and each call records only its own name.
     */
    public void setExcluido(Boolean excluido) {
        this.excluido = excluido;
        addCampoAlterado("excluido");
    }

    public Date getDataExcluido() {
        return dataExcluido;
    }

    public void setDataExcluido(Date dataExcluido) {
        this.dataExcluido = dataExcluido;
        addCampoAlterado("dataExcluido");
    }

    public UsuarioVO getUsuarioGuia() {
        return usuarioGuia;
    }

    public void setUsuarioGuia(UsuarioVO usuarioGuia) {
        this.usuarioGuia = usuarioGuia;
        addCampoAlterado("usuarioGuia");
    }

    public Boolean getDeveGuia() {
        return deveGuia;
    }

    public void setDeveGuia(Boolean deveGuia) {
        this.deveGuia = deveGuia;
        addCampoAlterado("deveGuia");
    }

    public Date getDataGuia() {
        return dataGuia;
    }

    public void setDataGuia(Date dataGuia) {
        this.dataGuia = dataGuia;
        addCampoAlterado("dataGuia");
    }

    public String getGuia() {
        return guia;
    }

    public void setGuia(String guia) {
        this.guia = guia;
        addCampoAlterado("guia");
    }

    public Date getValidadeGuia() {
        return validadeGuia;
    }

    public void setValidadeGuia(Date validadeGuia) {
        this.validadeGuia = validadeGuia;
        addCampoAlterado("validadeGuia");
    }

    public UsuarioVO getUsuarioRepeticao() {
        return usuarioRepeticao;
    }

    public void setUsuarioRepeticao(UsuarioVO usuarioRepeticao) {
        this.usuarioRepeticao = usuarioRepeticao;
        addCampoAlterado("usuarioRepeticao");
    }

    public Date getDataRepeticao() {
        return dataRepeticao;
    }

    public void setDataRepeticao(Date dataRepeticao) {
        this.dataRepeticao = dataRepeticao;
        addCampoAlterado("dataRepeticao");
    }

    public String getMotivoRecoleta() {
        return motivoRecoleta;
    }

    public void setMotivoRecoleta(String motivoRecoleta) {
        this.motivoRecoleta = motivoRecoleta;
        addCampoAlterado("motivoRecoleta");
    }

    public Boolean getUrgente() {
        return urgente;
    }

    public void setUrgente(Boolean urgente) {
        this.urgente = urgente;
        addCampoAlterado("urgente");
    }

    public UsuarioVO getUsuarioFaturaRepasse() {
        return usuarioFaturaRepasse;
    }

    public void setUsuarioFaturaRepasse(UsuarioVO usuarioFaturaRepasse) {
        this.usuarioFaturaRepasse = usuarioFaturaRepasse;
        addCampoAlterado("usuarioFaturaRepasse");
    }

    public Date getDataFaturaRepasse() {
        return dataFaturaRepasse;
    }

    public void setDataFaturaRepasse(Date dataFaturaRepasse) {
        this.dataFaturaRepasse = dataFaturaRepasse;
        addCampoAlterado("dataFaturaRepasse");
    }

    public Double getValorChExameRepasse() {
        return valorChExameRepasse;
    }

    public void setValorChExameRepasse(Double valorChExameRepasse) {
        this.valorChExameRepasse = valorChExameRepasse;
        addCampoAlterado("valorChExameRepasse");
    }

    public Double getValorchrepasse() {
        return valorchrepasse;
    }

    public void setValorchrepasse(Double valorchrepasse) {
        this.valorchrepasse = valorchrepasse;
        addCampoAlterado("valorchrepasse");
    }

    public Double getValorCustoRepasse() {
        return valorCustoRepasse;
    }

    public void setValorCustoRepasse(Double valorCustoRepasse) {
        this.valorCustoRepasse = valorCustoRepasse;
        addCampoAlterado("valorCustoRepasse");
    }

    public Double getValorUcoRepasse() {
        return valorUcoRepasse;
    }

    public void setValorUcoRepasse(Double valorUcoRepasse) {
        this.valorUcoRepasse = valorUcoRepasse;
        addCampoAlterado("valorUcoRepasse");
    }

    public Double getValorPorteRepasse() {
        return valorPorteRepasse;
    }

    public void setValorPorteRepasse(Double valorPorteRepasse) {
        this.valorPorteRepasse = valorPorteRepasse;
        addCampoAlterado("valorPorteRepasse");
    }

    public String getPorteRepasse() {
        return porteRepasse;
    }

    public void setPorteRepasse(String porteRepasse) {
        this.porteRepasse = porteRepasse;
        addCampoAlterado("porteRepasse");
    }

    public String getEtiquetaOffline() {
        return etiquetaOffline;
    }

    public void setEtiquetaOffline(String etiquetaOffline) {
        this.etiquetaOffline = etiquetaOffline;
        addCampoAlterado("etiquetaOffline");
    }

    public Boolean getAvisarEntrega() {
        return avisarEntrega;
    }

    public void setAvisarEntrega(Boolean avisarEntrega) {
        this.avisarEntrega = avisarEntrega;
        addCampoAlterado("avisarEntrega");
    }

    public UsuarioVO getUsuarioAlteracaoPreco() {
        return usuarioAlteracaoPreco;
    }

    public void setUsuarioAlteracaoPreco(UsuarioVO usuarioAlteracaoPreco) {
        this.usuarioAlteracaoPreco = usuarioAlteracaoPreco;
        addCampoAlterado("usuarioAlteracaoPreco");
    }

    public Date getAlteracaoPreco() {
        return alteracaoPreco;
    }

    /**
     * This timestamp is named alteracaoPreco without a data prefix, so its accessors break the
     * dataX pattern used by most other timestamps; trocaLayout below does the same.
     */
    public void setAlteracaoPreco(Date alteracaoPreco) {
        this.alteracaoPreco = alteracaoPreco;
        addCampoAlterado("alteracaoPreco");
    }

    public Date getValidadeAutorizacao() {
        return validadeAutorizacao;
    }

    public void setValidadeAutorizacao(Date validadeAutorizacao) {
        this.validadeAutorizacao = validadeAutorizacao;
        addCampoAlterado("validadeAutorizacao");
    }

    public Date getDataAutorizacao() {
        return dataAutorizacao;
    }

    public void setDataAutorizacao(Date dataAutorizacao) {
        this.dataAutorizacao = dataAutorizacao;
        addCampoAlterado("dataAutorizacao");
    }

    public String getIntegracaoHospital() {
        return integracaoHospital;
    }

    public void setIntegracaoHospital(String integracaoHospital) {
        this.integracaoHospital = integracaoHospital;
        addCampoAlterado("integracaoHospital");
    }

    public UsuarioVO getUsuarioTrocaLayout() {
        return usuarioTrocaLayout;
    }

    public void setUsuarioTrocaLayout(UsuarioVO usuarioTrocaLayout) {
        this.usuarioTrocaLayout = usuarioTrocaLayout;
        addCampoAlterado("usuarioTrocaLayout");
    }

    public Date getTrocaLayout() {
        return trocaLayout;
    }

    public void setTrocaLayout(Date trocaLayout) {
        this.trocaLayout = trocaLayout;
        addCampoAlterado("trocaLayout");
    }

    /**
     * Copies only the four key fields into a new ExameRequisicaoVO; every other value and the
     * transient lists stay behind. filial, exame and materialColeta are passed as references, so
     * the VO and this bean share those objects. The return type is AbstractThreadBean, which
     * compiles because ExameRequisicaoVO is one.
     */
    @Override
    public AbstractThreadBean toVO() {
        // The fully qualified name is the same class as the imported ExameRequisicaoVO.
        ExameRequisicaoVO exr = new evtevex.model.vo.recepcao.ExameRequisicaoVO();
        exr.setFilial(filial);
        // requisicao maps to the VO's codigo and, on the next line, materialColeta to its
        // material, so property names differ between the two types.
        exr.setCodigo(requisicao);
        exr.setExame(exame);
        exr.setMaterial(materialColeta);

        return exr;
    }

    /**
     * Joins slide identifiers with separador between items and skips null entries. Example:
     * entries printing as 12, null and 15 with separador "," give "12,15", and with separador null
     * they give "1215".
     */
    public String getListaIdentificadoresLamina(String separador) {
        if (identificadores != null) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < identificadores.size(); i++) {
                ExameRequisicaoLaminasBean id = identificadores.get(i);
                // Null entries are skipped before the separator check, so they add neither text
                // nor an extra separator.
                if (id != null) {
                    // The test is on the buffer, not the index, so the first kept entry never gets
                    // a leading separator. If that entry prints as empty text, buf stays empty and
                    // the next identifier gets no separator before it either.
                    if (buf.length() > 0 && separador != null) {
                        buf.append(separador);
                    }
                    // The value goes through StringBuilder.append, so it is written in its string
                    // form.
                    buf.append(id.getIdentificador());
                }
            }
            return buf.toString();
        }
        // A null list and an empty list both end as "", so callers cannot tell them apart from the
        // result.
        return "";
    }

    /**
     * Orders by exam code only, ignoring filial, requisition and material, so two beans for the
     * same exam compare as 0. A TreeSet or TreeMap built on this order keeps only one of them.
     */
    @Override
    public int compareTo(Object o) {
        // instanceof is false for null, so compareTo(null), like any argument of another type,
        // returns 0 here.
        if (!(o instanceof ExameRequisicaoBean)) {
            return 0;
        }
        // Needs this.exame, the other bean's exame and this bean's exam code to be non-null, or
        // this line throws NullPointerException. The sign comes from the code type's own
        // compareTo, negative when this bean's code sorts first.
        return this.exame.getCodigo().compareTo(((ExameRequisicaoBean) o).getExame().getCodigo());
    }

}
