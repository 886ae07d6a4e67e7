/*
 * Links a stock material to an exam and a collection material within a branch, mapped onto table
 * materialexame, together with how much is used and two per-link flags. Branch, material, exam and
 * collection material all carry the key, not-null and foreign-key annotations, so a row is
 * identified by the combination of the four. utilizado is kept as a String and quantidade as a
 * nullable Double, leaving any parsing or arithmetic to callers.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable(value = "materialexame")
public class MaterialExameVO extends AbstractThreadVO {

    /**
     * Filial
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Material utilizado
     */
    @DataBaseField(value = "mat_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialVO material;

    /**
     * Percentual que deve ser debitado do estoque
     */
    @DataBaseField(value = "mex_utilizado")
    private String utilizado;

    /**
     * Quantidade
     */
    @DataBaseField(value = "mex_qtde")
    private Double quantidade;

    /**
     * Exame
     */
    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    /**
     * Material de coleta necessário para a realização do exame.
     */
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    /**
     * A nullable Boolean: besides true and false the value can be absent, and it starts as null
     * until set.
     */
    @DataBaseField(value = "mex_cobrarbalcao")
    private Boolean cobrarBalcao;

    @DataBaseField(value = "mex_perguntarquantidade")
    private Boolean perguntaQuantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public String getUtilizado() {
        return utilizado;
    }

    public void setUtilizado(String utilizado) {
        this.utilizado = utilizado;
    }

    /**
     * May return null when no quantity has been set, since the field is a Double wrapper rather
     * than a primitive.
     */
    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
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

    /**
     * Returns the wrapper Boolean, possibly null; using it directly as a condition, as in if
     * (vo.isCobrarBalcao()), throws NullPointerException when unset, and isPerguntaQuantidade
     * behaves the same way.
     */
    public Boolean isCobrarBalcao() {
        return cobrarBalcao;
    }

    public void setCobrarBalcao(Boolean cobrarBalcao) {
        this.cobrarBalcao = cobrarBalcao;
    }

    public Boolean isPerguntaQuantidade() {
        return perguntaQuantidade;
    }

    public void setPerguntaQuantidade(Boolean perguntaQuantidade) {
        this.perguntaQuantidade = perguntaQuantidade;
    }

}
