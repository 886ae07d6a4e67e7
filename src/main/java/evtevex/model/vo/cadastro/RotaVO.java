/*
 * Holds one row of the rota table as a plain bean with a two-part key: the FilialVO filial and the
 * integer codigo. Both are marked primary key and not-null. The remaining fields are free text and
 * the accessors apply no validation.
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
 * Mapeamento VO da tabela rota (mesmas colunas de RotaBean).
 */
@DataBaseTable(value = "rota")
public class RotaVO extends AbstractThreadVO {

    /**
     * A FilialVO stored whole but tagged with only the column fil_codigo. FilialVO equality
     * depends on codigo alone, so two routes with equal filial codes share that key part.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField(value = "rot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "rot_descricao")
    private String descricao;

    /**
     * Plain text with no not-null marker, so it may be null or empty.
     */
    @DataBaseField(value = "rot_responsavel")
    private String responsavel;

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

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

}
