/*
 * Maps a row of loteexternoexamerequisicao, linking an exam and collection material of a
 * requisicao to an external lote and lab within a filial. Six annotated fields make the key:
 * filial, loteExterno, labExterno, requisicao, exame and matColeta, all value objects marked not
 * null and foreign key. Three more columns, filKodigo, custo and prazo, carry no not-null mark.
 * Setters assign and then record the field name with addCampoAlterado; toVO copies the seven
 * reference fields into a LoteExternoExameRequisicaoVO.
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
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoExameRequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoVO;

import java.math.BigDecimal;

@DataBaseTable(value = "loteexternoexamerequisicao")
public class LoteExternoExameRequisicaoBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    /**
     * Holds a LoteExternoVO, the type LoteExternoBean.toVO produces, on column lex_codigo;
     * together with fil_codigo and lae_codigo it repeats the three key columns of loteexterno.
     */
    @DataBaseField(value = "lex_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LoteExternoVO loteExterno;
    @DataBaseField(value = "lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;
    @DataBaseField(value = "req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;
    /**
     * Example of the key: two rows for the same requisicao and exam in the same lote and lab are
     * distinct only if their matColeta differs, since mco_codigo is the sixth key column.
     */
    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    /**
     * A second FilialVO on its own column fil_kodigo, marked foreign key but neither key nor
     * required, so it may differ from filial or be null.
     */
    @DataBaseField(value = "fil_kodigo")
    @DataBaseForeignKey
    private FilialVO filKodigo;
    /**
     * Kept as BigDecimal, so decimal amounts are held without binary rounding; prazo below is a
     * plain Integer, and neither is required.
     */
    @DataBaseField(value = "ler_custo")
    private BigDecimal custo;
    @DataBaseField(value = "ler_prazo")
    private Integer prazo;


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
     * Obtem loteExterno
     *
     * @return LoteExternoVO
     */
    public LoteExternoVO getLoteExterno() {
        return loteExterno;
    }

    /**
     * Altera loteExterno
     *
     * @param loteExterno
     */
    public void setLoteExterno(LoteExternoVO loteExterno) {
        this.loteExterno = loteExterno;
        addCampoAlterado("loteExterno");
    }

    /**
     * Obtem labExterno
     *
     * @return LabExternoVO
     */
    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    /**
     * Altera labExterno
     *
     * @param labExterno
     */
    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
        addCampoAlterado("labExterno");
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
     * Obtem matColeta
     *
     * @return MaterialColetaVO
     */
    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    /**
     * Altera matColeta
     *
     * @param matColeta
     */
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    /**
     * Obtem filKodigo
     *
     * @return FilialVO
     */
    public FilialVO getFilKodigo() {
        return filKodigo;
    }

    /**
     * Altera filKodigo
     *
     * @param filKodigo
     */
    public void setFilKodigo(FilialVO filKodigo) {
        this.filKodigo = filKodigo;
        addCampoAlterado("filKodigo");
    }

    /**
     * Obtem custo
     *
     * @return BigDecimal
     */
    public BigDecimal getCusto() {
        return custo;
    }

    /**
     * Altera custo
     *
     * @param custo
     */
    public void setCusto(BigDecimal custo) {
        this.custo = custo;
        addCampoAlterado("custo");
    }

    /**
     * Obtem prazo
     *
     * @return Integer
     */
    public Integer getPrazo() {
        return prazo;
    }

    /**
     * Altera prazo
     *
     * @param prazo
     */
    public void setPrazo(Integer prazo) {
        this.prazo = prazo;
        addCampoAlterado("prazo");
    }

    /**
     * Copies the six key references and filKodigo into a new LoteExternoExameRequisicaoVO; custo
     * and prazo are not set on it. The result is typed as AbstractThreadBean.
     */
    public AbstractThreadBean toVO() {
        LoteExternoExameRequisicaoVO lex = new LoteExternoExameRequisicaoVO();
        lex.setExame(this.exame);
        lex.setFilial(this.filial);
        lex.setFilKodigo(this.filKodigo);
        lex.setLabExterno(this.labExterno);
        lex.setLoteExterno(this.loteExterno);
        lex.setMatColeta(this.matColeta);
        lex.setRequisicao(this.requisicao);
        return lex;
    }
}
