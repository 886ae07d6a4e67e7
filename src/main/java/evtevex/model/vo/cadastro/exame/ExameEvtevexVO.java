/*
 * Holds one row of examesjalis, keyed by branch, external lab and exam, each held as a related VO
 * object. The remaining fields are optional attributes: descriptive texts, entry and exit times
 * kept as Strings, an age window of two bounds each with its own type column, a sample count and a
 * prohibited flag. None of the non-key fields has a non-null annotation, so any of them may be
 * null. Accessors only assign and return, applying no checks or defaults.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela examesjalis (mesmas colunas de ExameEvtevexBean).
 */
@DataBaseTable(value = "examesjalis")
public class ExameEvtevexVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;

    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField(value = "exa_sexo")
    private String sexo;

    @DataBaseField(value = "exa_descricao")
    private String descricao;

    /**
     * Entry and exit times are Strings, not Dates, so this class enforces no time format.
     */
    @DataBaseField(value = "exa_horaentrada")
    private String horaEntrada;

    @DataBaseField(value = "exa_horasaida")
    private String horaSaida;

    @DataBaseField(value = "exa_filtro")
    private String filtro;

    @DataBaseField(value = "exa_dianostico")
    private String diagnostico;

    @DataBaseField(value = "exa_interferencia")
    private String interferencia;

    @DataBaseField(value = "exa_sinonimo")
    private String sinonimo;

    /**
     * The age bounds are Integer wrappers, so null is distinct from 0; nothing here checks that
     * the minimum does not exceed the maximum.
     */
    @DataBaseField(value = "exa_idademax")
    private Integer idadeMaximo;

    @DataBaseField(value = "exa_idademin")
    private Integer idadeMinimo;

    /**
     * Each age bound has a separate type column; these two column names lack the exa_ prefix that
     * the other columns of this table use.
     */
    @DataBaseField(value = "idademaxtipo")
    private String idadeMaximoTipo;

    @DataBaseField(value = "idademintipo")
    private String idadeMinimoTipo;

    /**
     * The sample count is a nullable Integer with no range check, so zero or negative values are
     * accepted here.
     */
    @DataBaseField(value = "exa_qtdeamostras")
    private Integer quantidadeAmostras;

    /**
     * A Boolean wrapper, so the flag has three states: true, false or null.
     */
    @DataBaseField(value = "exa_proibido")
    private Boolean proibido;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(String horaSaida) {
        this.horaSaida = horaSaida;
    }

    public String getFiltro() {
        return filtro;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public String getDiagnostico() {
        return diagnostico;
    }

    public void setDiagnostico(String diagnostico) {
        this.diagnostico = diagnostico;
    }

    public String getInterferencia() {
        return interferencia;
    }

    public void setInterferencia(String interferencia) {
        this.interferencia = interferencia;
    }

    public String getSinonimo() {
        return sinonimo;
    }

    public void setSinonimo(String sinonimo) {
        this.sinonimo = sinonimo;
    }

    public Integer getIdadeMaximo() {
        return idadeMaximo;
    }

    public void setIdadeMaximo(Integer idadeMaximo) {
        this.idadeMaximo = idadeMaximo;
    }

    public Integer getIdadeMinimo() {
        return idadeMinimo;
    }

    public void setIdadeMinimo(Integer idadeMinimo) {
        this.idadeMinimo = idadeMinimo;
    }

    public String getIdadeMaximoTipo() {
        return idadeMaximoTipo;
    }

    public void setIdadeMaximoTipo(String idadeMaximoTipo) {
        this.idadeMaximoTipo = idadeMaximoTipo;
    }

    public String getIdadeMinimoTipo() {
        return idadeMinimoTipo;
    }

    public void setIdadeMinimoTipo(String idadeMinimoTipo) {
        this.idadeMinimoTipo = idadeMinimoTipo;
    }

    public Integer getQuantidadeAmostras() {
        return quantidadeAmostras;
    }

    public void setQuantidadeAmostras(Integer quantidadeAmostras) {
        this.quantidadeAmostras = quantidadeAmostras;
    }

    /**
     * Returns the wrapper; unboxing it into a boolean throws a NullPointerException when the value
     * is null.
     */
    public Boolean getProibido() {
        return proibido;
    }

    public void setProibido(Boolean proibido) {
        this.proibido = proibido;
    }

}
