/*
 * Links a filial, a stock material, an exam and a collection material in one row of materialexame,
 * with the four reference fields annotated as not-null foreign keys that together form the primary
 * key. Other columns hold a quantity, a usage text and two Boolean flags. Each setter stores its
 * argument and then passes the Java property name to the inherited addCampoAlterado, so the
 * recorded names follow the field names and not the column names.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialExameVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("materialexame")
public class MaterialExameBean extends AbstractThreadBean {

    /**
     * One of four fields annotated as primary key; the key is composite, so no single field here
     * names a row on its own.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("mat_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialVO material;
    @DataBaseField("mex_utilizado")
    private String utilizado;
    /**
     * Boxed Double, so an unset quantity is null rather than 0.0, and unboxing it without a null
     * check throws NullPointerException.
     */
    @DataBaseField("mex_qtde")
    private Double quantidade;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    /**
     * The field is called matColeta while its column is mco_codigo; setMatColeta records
     * "matColeta".
     */
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    @DataBaseField("mex_cobrarbalcao")
    private Boolean cobrarBalcao;
    @DataBaseField("mex_perguntarquantidade")
    private Boolean perguntaQuantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;

        // Runs after the assignment and with no null check, so a null filial is stored and
        // recorded just like any other value.
        addCampoAlterado("filial");

    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;

        addCampoAlterado("material");

    }

    public String getUtilizado() {
        return utilizado;
    }

    public void setUtilizado(String utilizado) {
        this.utilizado = utilizado;

        addCampoAlterado("utilizado");

    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;

        addCampoAlterado("quantidade");

    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;

        addCampoAlterado("exame");

    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;

        addCampoAlterado("matColeta");

    }

    public Boolean getCobrarBalcao() {
        return cobrarBalcao;
    }

    public void setCobrarBalcao(Boolean cobrarBalcao) {
        this.cobrarBalcao = cobrarBalcao;

        addCampoAlterado("cobrarBalcao");

    }

    public Boolean getPerguntaQuantidade() {
        return perguntaQuantidade;
    }

    /**
     * null, TRUE and FALSE are three separate states here, and the change is recorded on each call
     * even if the value did not change.
     */
    public void setPerguntaQuantidade(Boolean perguntaQuantidade) {
        this.perguntaQuantidade = perguntaQuantidade;

        addCampoAlterado("perguntaQuantidade");

    }

    @Override
    public AbstractThreadBean toVO() {
        final MaterialExameVO mex = new MaterialExameVO();

        // TODO: Implementar
        return mex;
    }

}
