/*
 * Maps a unit-of-measure row keyed by filial and code, with a description and a list of
 * ConversaoUnidadeVO entries held only on the bean. Setters of the annotated fields pass their
 * field name to addCampoAlterado. toVO copies the annotated values into a UnidadeMedidaVO, and the
 * BuscaBeanPreenchido hook hands back the bean itself.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.material.ConversaoUnidadeVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;

import java.util.List;

@DataBaseTable("unidademedida")
public class UnidadeMedidaBean extends AbstractThreadBean implements BuscaBeanPreenchido{
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("unm_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField("unm_descricao")
    private String descricao;

    @FieldTransient
    private List <ConversaoUnidadeVO> conversao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public List <ConversaoUnidadeVO> getConversao() {
        return conversao;
    }

    public void setConversao(List <ConversaoUnidadeVO> conversao) {
        this.conversao = conversao;
    }

    /**
     * Builds a fresh UnidadeMedidaVO from codigo, descricao and filial only, leaving conversao
     * behind.
     */
    @Override
    public AbstractThreadBean toVO() {
        UnidadeMedidaVO unm = new UnidadeMedidaVO();

        unm.setCodigo(codigo);
        unm.setDescricao(descricao);
        unm.setFilial(filial);

        return unm;
    }

    /**
     * Ignores the panel passed in and returns this same instance as it stands, so no lookup takes
     * place.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        return this;
    }
}
