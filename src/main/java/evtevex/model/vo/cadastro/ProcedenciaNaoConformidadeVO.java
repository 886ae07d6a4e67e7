/*
 * Holds one row of the procedencianaoconformidade table as a plain bean. The key is the pair
 * filial plus integer codigo, and both parts are marked primary key and not-null. The accessors
 * only copy values in and out, so any rule on the fields is left to whatever code reads these
 * annotations.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela procedencianaoconformidade (mesmas colunas de ProcedenciaNaoConformidadeBean).
 */
@DataBaseTable(value = "procedencianaoconformidade")
public class ProcedenciaNaoConformidadeVO extends AbstractThreadVO {

    /**
     * Mapped to the column fil_codigo even though the field holds a full FilialVO. The foreign-key
     * marker ties it to the filiais_postocoleta mapping in FilialVO.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Identifies the record only together with filial, so the same codigo can appear under
     * different filiais.
     */
    @DataBaseField(value = "pnc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "pnc_descricao")
    private String descricao;

    /**
     * A wrapper Boolean, so it may be null as well as true or false. Code that unboxes it must
     * handle the null case.
     */
    @DataBaseField(value = "pnc_solicitardescricao")
    private Boolean solicitarDescricao;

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

    public Boolean getSolicitarDescricao() {
        return solicitarDescricao;
    }

    public void setSolicitarDescricao(Boolean solicitarDescricao) {
        this.solicitarDescricao = solicitarDescricao;
    }

}
