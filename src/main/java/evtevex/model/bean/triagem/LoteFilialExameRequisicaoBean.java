/*
 * Maps a row of lotefilialexamerequisicao, in which all five fields are part of the key and none
 * is optional: filial, the integer lote code lfi_codigo, requisicao, exame and material. Setters
 * assign and then record the Java field name with addCampoAlterado, and toVO returns null.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable(value = "lotefilialexamerequisicao")
public class LoteFilialExameRequisicaoBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Shares the fil_codigo and lfi_codigo columns with LoteFilialBean, but here codigo is a plain
     * Integer without a foreign-key mark.
     */
    @DataBaseField(value = "lfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField(value = "req_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    @DataBaseField(value = "exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ExameVO exame;
    /**
     * Called material here but mapped to the same mco_codigo column that
     * LoteExternoExameRequisicaoBean calls matColeta; its setter passes "material". Example of the
     * key: exam 1 with material 2 and exam 1 with material 3 for one requisicao in one lote are
     * separate rows.
     */
    @DataBaseField(value = "mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialColetaVO material;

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
     * Obtem exame
     *
     * @return ExameVO
     */
    public ExameVO getExame() {
        return exame;
    }

    /**
     * Altera exame
     *
     * @param exame
     */
    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    /**
     * Obtem material
     *
     * @return MaterialColetaVO
     */
    public MaterialColetaVO getMaterial() {
        return material;
    }

    /**
     * Altera material
     *
     * @param material
     */
    public void setMaterial(MaterialColetaVO material) {
        this.material = material;
        addCampoAlterado("material");
    }


    /**
     * Returns null; no value object is built from these five key fields.
     */
    public AbstractThreadBean toVO() {
        return null;
    }
}
