/*
 * Holds one row of the alahospital table as a mutable bean. The branch reference and the code
 * carry primary key markers, and the getters and setters pass values through unchanged.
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
 * Mapeamento VO da tabela alahospital (mesmas colunas de AlaBean).
 */
@DataBaseTable(value = "alahospital")
public class AlaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField(value = "ala_descricao")
    private String descricao;

    /**
     * Unlike the Integer codigo of AcaoNaoConformidadeVO, this codigo is a String. Values such as
     * "01" and "1" therefore compare as different strings.
     */
    @DataBaseField(value = "ala_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

}
