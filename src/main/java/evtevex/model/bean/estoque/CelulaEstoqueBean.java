/*
 * Represents a celulaestoque row of a branch, keyed by filial and codigo, with a descricao and the
 * inativa, padrao and baixarAutomatico flags. Setters report field names through addCampoAlterado,
 * and toVO copies all six fields into a CelulaEstoqueVO. The BuscaBeanPreenchido hook returns the
 * bean itself, and toString shows its description.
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
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;



@DataBaseTable("celulaestoque")
public class CelulaEstoqueBean extends AbstractThreadBean implements BuscaBeanPreenchido {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("cel_descricao")
    private String descricao;
    @DataBaseField("cel_inativa")
    private Boolean inativa;
    @DataBaseField("cel_padrao")
    private Boolean padrao;
    @DataBaseField("cel_baixarautomatico")
    private Boolean baixarAutomatico;


    /**
     * Takes a primitive boolean that is autoboxed into the Boolean field, so this setter cannot
     * store null; the getter still returns null until a value is set.
     */
    public void setBaixarAutomatico(boolean baixarAutomatico) {
        this.baixarAutomatico = baixarAutomatico;
        this.addCampoAlterado("baixarAutomatico");
    }

    public Boolean getBaixarAutomatico() {
        return baixarAutomatico;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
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

    public Boolean getInativa() {
        return inativa;
    }

    public void setInativa(Boolean inativa) {
        this.inativa = inativa;
        this.addCampoAlterado("inativa");
    }

    /**
     * Every field of the bean is copied, including padrao and baixarAutomatico, which have no
     * not-null marker and pass null when never set.
     */
    @Override
    public AbstractThreadBean toVO() {
        CelulaEstoqueVO celulaVo = new CelulaEstoqueVO();
        celulaVo.setFilial(this.filial);
        celulaVo.setCodigo(this.codigo);
        celulaVo.setPadrao(this.padrao);
        celulaVo.setInativa(this.inativa);
        celulaVo.setDescricao(this.descricao);
        celulaVo.setBaixarAutomatico(this.baixarAutomatico);
        return celulaVo;
    }

    /**
     * Returns this same instance and ignores source, so no lookup or copy takes place.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        return this;
    }

    public Boolean getPadrao() {
        return padrao;
    }

    public void setPadrao(Boolean padrao) {
        this.padrao = padrao;
        addCampoAlterado("padrao");
    }

    /**
     * Returns descricao as is, which is null when no description was set.
     */
    @Override
    public String toString() {
        return this.descricao;
    }
}
