/*
 * Maps one stock cell of a branch to the "celulaestoque" table. Annotations give the column of
 * each field and mark the composite key (branch plus cell code), the not-null columns and the
 * foreign key to the branch. Equality and hashing use only the cell code.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;

@DataBaseTable("celulaestoque")
public class CelulaEstoqueVO extends AbstractThreadVO implements Serializable {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;

    @DataBaseField("cel_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    @DataBaseField("cel_padrao")
    @DataBaseFieldNotNull
    private Boolean padrao;

    @DataBaseField("cel_inativa")
    @DataBaseFieldNotNull
    private Boolean inativa;

    /**
     * The only column without DataBaseFieldNotNull, so it can stay null until it is set.
     */
    @DataBaseField("cel_baixarautomatico")
    private Boolean baixarAutomatico;

    public CelulaEstoqueVO() {
    }

    /**
     * The setter takes a primitive boolean and autoboxes it, so it can never store null here.
     */
    public void setBaixarAutomatico(boolean baixarAutomatico) {
        this.baixarAutomatico = baixarAutomatico;
    }

    public Boolean getBaixarAutomatico() {
        return baixarAutomatico;
    }

    /**
     * Returns the same field as getPadrao.
     */
    public Boolean isPadrao() {
        return padrao;
    }

    public void setPadrao(Boolean padrao) {
        this.padrao = padrao;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Shows the description, which is null until it is set.
     */
    @Override
    public String toString() {
        return descricao;
    }

    public Boolean getInativa() {
        return inativa;
    }

    public void setInativa(Boolean inativa) {
        this.inativa = inativa;
    }

    public Boolean getPadrao() {
        return padrao;
    }

    /**
     * Compares only codigo and ignores filial. Cells with the same code in different branches are
     * therefore equal. An object whose codigo is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object celulaVO) {
        if (celulaVO == null || !(celulaVO instanceof CelulaEstoqueVO) || ((CelulaEstoqueVO) celulaVO).getCodigo() == null) {
            return false;
        }
        return this.codigo != null && this.codigo.equals(((CelulaEstoqueVO) celulaVO).getCodigo());
    }

    @Override
    public int hashCode() {
        // Hashes codigo alone to stay consistent with equals. A null code hashes to 0.
        return codigo == null ? 0 : codigo.hashCode();
    }
}
