/*
 * Holds one row of examelayoutmetodo, which ties an exam, collection material and layout within a
 * branch to a method for a given age range. Nine fields form the key: branch, exam, layout,
 * material, the two age bounds, their two type columns and the method. The five remaining String
 * fields hold per-row settings and have no non-null annotation, so any of them may be null.
 * Accessors assign and return without checks or conversion.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela examelayoutmetodo (mesmas colunas de ExameLayoutMetodoBean).
 */
@DataBaseTable(value = "examelayoutmetodo")
public class ExameLayoutMetodoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField(value = "exa_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private ExameVO exame;

    @DataBaseField(value = "lay_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private LayoutVO layout;

    @DataBaseField(value = "mco_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;

    /**
     * These age columns are the same ela_ columns as in examelayout, where they are required but
     * outside the key; here they join the key, so one layout can carry different methods for
     * different age ranges.
     */
    @DataBaseField(value = "ela_idadeini")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private Integer idadeInicial;

    @DataBaseField(value = "ela_idadefim")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private Integer idadeFim;

    @DataBaseField(value = "ela_idadeinitipo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private String idadeInicioTipo;

    @DataBaseField(value = "ela_idadefimtipo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private String idadeFimTipo;

    /**
     * The method completes the key, so one age range of a layout may have several rows, one per
     * method.
     */
    @DataBaseField(value = "met_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private MetodologiaVO metodologia;

    /**
     * The settings are free Strings; even exportarTexto and dadosBrutos are not Booleans, so their
     * allowed values are not restricted here.
     */
    @DataBaseField(value = "elm_formato")
    private String formato;

    @DataBaseField(value = "elm_normal")
    private String normal;

    @DataBaseField(value = "elm_exportartexto")
    private String exportarTexto;

    @DataBaseField(value = "elm_dadosbrutos")
    private String dadosBrutos;

    @DataBaseField(value = "elm_mapa")
    private String mapa;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public LayoutVO getLayout() {
        return layout;
    }

    public void setLayout(LayoutVO layout) {
        this.layout = layout;
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    public Integer getIdadeInicial() {
        return idadeInicial;
    }

    public void setIdadeInicial(Integer idadeInicial) {
        this.idadeInicial = idadeInicial;
    }

    public Integer getIdadeFim() {
        return idadeFim;
    }

    public void setIdadeFim(Integer idadeFim) {
        this.idadeFim = idadeFim;
    }

    public String getIdadeInicioTipo() {
        return idadeInicioTipo;
    }

    public void setIdadeInicioTipo(String idadeInicioTipo) {
        this.idadeInicioTipo = idadeInicioTipo;
    }

    public String getIdadeFimTipo() {
        return idadeFimTipo;
    }

    public void setIdadeFimTipo(String idadeFimTipo) {
        this.idadeFimTipo = idadeFimTipo;
    }

    public MetodologiaVO getMetodologia() {
        return metodologia;
    }

    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getExportarTexto() {
        return exportarTexto;
    }

    public void setExportarTexto(String exportarTexto) {
        this.exportarTexto = exportarTexto;
    }

    public String getDadosBrutos() {
        return dadosBrutos;
    }

    public void setDadosBrutos(String dadosBrutos) {
        this.dadosBrutos = dadosBrutos;
    }

    public String getMapa() {
        return mapa;
    }

    public void setMapa(String mapa) {
        this.mapa = mapa;
    }

}
