/*
 * Maps the bairro table, keyed by filial and a text codigo. It also serves the DadosEspeciaisNFSe
 * interface by exposing a display name and a fixed table label. toString and getDescricaoCadastro
 * both return descricao, so plain text display and that interface show the same value.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

import java.io.Serializable;

@DataBaseTable(value = "bairro")
public class BairroVO extends AbstractThreadVO implements DadosEspeciaisNFSe, Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The codigo is held as a String and is marked as the most important key field.
     */
    @DataBaseField(value = "bai_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private String codigo;
    @DataBaseField(value = "bai_descricao")
    private String descricao;

    public BairroVO() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public String getDescricaoCadastro() {
        return descricao;
    }

    /**
     * Returns the constant label "Bairro" regardless of the record's contents.
     */
    @Override
    public String getDescricaoTabela() {
        return "Bairro";
    }
}
