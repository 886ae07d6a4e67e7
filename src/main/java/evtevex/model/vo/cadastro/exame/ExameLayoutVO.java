/*
 * Holds one row of examelayout, assigning a layout to an exam and collection material within a
 * branch. The key is those four related objects only; the age range and its two type columns are
 * required but outside the key, so each branch, exam, material and layout combination has exactly
 * one age range. A padrao flag completes the row, and accessors only assign and return.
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
 * Mapeamento VO da tabela examelayout (mesmas colunas de ExameLayoutBean).
 */
@DataBaseTable(value = "examelayout")
public class ExameLayoutVO extends AbstractThreadVO {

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

    @DataBaseField(value = "mco_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;

    @DataBaseField(value = "lay_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private LayoutVO layout;

    /**
     * These are the same ela_ age columns that the layout-method classes hold as key fields named
     * idadeInicial and idadeInicioTipo; here the fields are named idadeIni and idadeIniTipo.
     */
    @DataBaseField(value = "ela_idadefim")
    @DataBaseFieldNotNull
    private Integer idadeFim;

    @DataBaseField(value = "ela_idadeini")
    @DataBaseFieldNotNull
    private Integer idadeIni;

    @DataBaseField(value = "ela_idadefimtipo")
    @DataBaseFieldNotNull
    private String idadeFimTipo;

    @DataBaseField(value = "ela_idadeinitipo")
    @DataBaseFieldNotNull
    private String idadeIniTipo;

    /**
     * A Boolean wrapper, so padrao may be null as well as true or false; nothing here limits how
     * many rows set it to true.
     */
    @DataBaseField(value = "ela_padrao")
    private Boolean padrao;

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

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    public LayoutVO getLayout() {
        return layout;
    }

    public void setLayout(LayoutVO layout) {
        this.layout = layout;
    }

    public Integer getIdadeFim() {
        return idadeFim;
    }

    public void setIdadeFim(Integer idadeFim) {
        this.idadeFim = idadeFim;
    }

    public Integer getIdadeIni() {
        return idadeIni;
    }

    public void setIdadeIni(Integer idadeIni) {
        this.idadeIni = idadeIni;
    }

    public String getIdadeFimTipo() {
        return idadeFimTipo;
    }

    public void setIdadeFimTipo(String idadeFimTipo) {
        this.idadeFimTipo = idadeFimTipo;
    }

    public String getIdadeIniTipo() {
        return idadeIniTipo;
    }

    public void setIdadeIniTipo(String idadeIniTipo) {
        this.idadeIniTipo = idadeIniTipo;
    }

    /**
     * Unboxing this result into a boolean throws a NullPointerException when the value is null.
     */
    public Boolean getPadrao() {
        return padrao;
    }

    public void setPadrao(Boolean padrao) {
        this.padrao = padrao;
    }

}
