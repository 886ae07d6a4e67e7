/*
 * Maps a row of lotefilialrequisicao, whose three key fields tie a requisicao to a lote given by
 * the fil_codigo and lfi_codigo pair. Setters assign and then record the Java field name with
 * addCampoAlterado; toVO returns null.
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

@DataBaseTable(value = "lotefilialrequisicao")
public class LoteFilialRequisicaoBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * A plain Integer that is marked foreign key, unlike the same lfi_codigo column in
     * LoteFilialExameRequisicaoBean, which carries no such mark.
     */
    @DataBaseField(value = "lfi_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private Integer codigo;
    /**
     * With fil_codigo and lfi_codigo fixed, req_codigo completes the key, so each requisicao gives
     * one key per lote.
     */
    @DataBaseField(value = "req_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private RequisicaoVO requisicao;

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
        addCampoAlterado("filial");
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
     * Returns null, as in the other lote-and-requisicao beans.
     */
    public AbstractThreadBean toVO() {
        return null;
    }
}
