/*
 * Value object for the reciptriagem table, keyed by the same four referenced objects as
 * RecipienteColetaVO: recipient, branch, exam and collection material. Apart from the table it
 * maps to, its fields, types and accessors match that class one for one. Accessors do nothing
 * beyond storing and returning the field.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.math.BigDecimal;

/**
 * The only mapping difference from RecipienteColetaVO is this table name, reciptriagem instead of
 * recipcoleta.
 */
@DataBaseTable("reciptriagem")
public class RecipienteTriagemVO extends AbstractThreadVO {

    /**
     * Composite key of four parts, each annotated not null, foreign key and primary key; every
     * part is a full value object, so callers set the object rather than a bare code.
     */
    @DataBaseField("rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    /**
     * These four fields have no DataBaseField annotation, so no column name is given for them;
     * volume is a BigDecimal, while quantidade is a whole number.
     */
    private Integer quantidade;

    private BigDecimal volume;

    private Boolean rco_interface;

    private String unidade;

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
    }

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

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getVolume() {
        return volume;
    }

    public void setVolume(BigDecimal volume) {
        this.volume = volume;
    }

    public Boolean getRco_interface() {
        return rco_interface;
    }

    public void setRco_interface(Boolean rco_interface) {
        this.rco_interface = rco_interface;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
}
