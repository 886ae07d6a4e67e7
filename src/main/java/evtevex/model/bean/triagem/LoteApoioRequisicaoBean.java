/*
 * Maps one row of the loteapoiorequisicao table, whose key is made of three annotated fields: the
 * filial, the requisicao and an integer lot_id. Each setter stores its value and then passes the
 * Java field name to the inherited addCampoAlterado, so the bean keeps a record of which
 * properties were set.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable(value = "loteapoiorequisicao")
public class LoteApoioRequisicaoBean extends AbstractThreadBean {

    /**
     * Filial and requisicao are typed as value objects but mapped to the single columns fil_codigo
     * and req_codigo, and both are marked as foreign keys as well as key parts.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "req_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    @DataBaseField(value = "lot_id")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;


    /**
     * Obtem filial
     *
     * @return FilialVO
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Altera filial
     *
     * @param filial
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The name passed is the field name "filial", not the column name fil_codigo; every setter
        // below follows the same rule.
        addCampoAlterado("filial");
    }

    /**
     * Obtem requisicao
     *
     * @return RequisicaoVO
     */
    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    /**
     * Altera requisicao
     *
     * @param requisicao
     */
    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    /**
     * Obtem codigo
     *
     * @return Integer
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Altera codigo
     *
     * @param codigo
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    /**
     * Returns null, so this bean yields no value object.
     */
    public AbstractThreadBean toVO() {
        return null;
    }
}
