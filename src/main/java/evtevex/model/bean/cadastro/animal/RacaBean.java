/*
 * Maps a raca row keyed by fil_codigo, epc_codigo and rac_codigo, with the branch and species
 * parts held as VO objects. Mapped setters add their field to the inherited changed-field set,
 * while the three FieldTransient flags carry only in-memory state. toVO hands branch, species,
 * code and description to a RacaVO.
 */
package evtevex.model.bean.cadastro.animal;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.model.vo.cadastro.animal.RacaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Raca de uma especie. Chave: filial, especie e codigo.
 */
@DataBaseTable("raca")
public class RacaBean extends AbstractThreadBean {

    /**
     * Both foreign-key parts are also primary keys, so getCampoChavePrincipal skips them and picks
     * codigo. getFieldPrimaryKey therefore answers rac_codigo, even though a row is identified by
     * all three columns.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("epc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EspecieVO especie;

    /**
     * gerarChavePrimaryKeys joins every primary key value with semicolons, so this code identifies
     * a race only together with its branch and species. A null here makes
     * isChavesPrimariasNaoPreenchidas return true.
     */
    @DataBaseField("rac_codigo")
    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    private Integer codigo;

    @DataBaseField("rac_descricao")
    private String descricao;

    @DataBaseField("rac_cientifico")
    private String cientifico;

    // Situacao da raca no cadastro de especies (gravada pelo EspecieService)
    @FieldTransient
    private boolean inserir;

    @FieldTransient
    private boolean alterar;

    @FieldTransient
    private boolean remover;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public EspecieVO getEspecie() {
        return especie;
    }

    public void setEspecie(EspecieVO especie) {
        this.especie = especie;
        this.addCampoAlterado("especie");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    public String getCientifico() {
        return cientifico;
    }

    public void setCientifico(String cientifico) {
        this.cientifico = cientifico;
        this.addCampoAlterado("cientifico");
    }

    public boolean isInserir() {
        return inserir;
    }

    public void setInserir(boolean inserir) {
        // The setters of the transient flags skip addCampoAlterado, so toggling them never adds to
        // the changed-field set. Being primitives, the flags start as false.
        this.inserir = inserir;
    }

    public boolean isAlterar() {
        return alterar;
    }

    public void setAlterar(boolean alterar) {
        this.alterar = alterar;
    }

    public boolean isRemover() {
        return remover;
    }

    public void setRemover(boolean remover) {
        this.remover = remover;
    }

    @Override
    public AbstractThreadBean toVO() {
        RacaVO vo = new RacaVO();
        vo.setFilial(filial);
        vo.setEspecie(especie);
        vo.setCodigo(codigo);
        // cientifico and the three flags are not copied into the VO.
        vo.setDescricao(descricao);
        return vo;
    }
}
