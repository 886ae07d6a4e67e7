/*
 * Represents one row of the examematintdesmembrar table. It has six object-valued fields, and each
 * is annotated as a not-null foreign key and as part of the primary key, so a row is identified
 * only by all six together. There are two ExameVO references and two MaterialColetaVO references.
 * The getters and setters just store and return the references, with no checks or copies.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * The DataBaseTable annotation names the table. Every field below carries the same four key
 * annotations, so none of them is an optional column.
 */
@DataBaseTable("examematintdesmembrar")
public class ExameMatIntDesmembrarVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exaCodigo;
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matCodigo;
    /**
     * The InterfaceVO reference sits in the key between the two exam and material pairs. Leaving
     * it or any other key field null conflicts with its DataBaseFieldNotNull marking.
     */
    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;
    /**
     * This second ExameVO maps to column exa_kodigo, not exa_codigo, and matKodigo likewise maps
     * to mco_kodigo. Swapping the setters of the two pairs silently writes values into the wrong
     * columns.
     */
    @DataBaseField("exa_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exaKodigo;
    @DataBaseField("mco_kodigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matKodigo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ExameVO getExaCodigo() {
        return exaCodigo;
    }

    public void setExaCodigo(ExameVO exaCodigo) {
        this.exaCodigo = exaCodigo;
    }

    public MaterialColetaVO getMatCodigo() {
        return matCodigo;
    }

    public void setMatCodigo(MaterialColetaVO matCodigo) {
        this.matCodigo = matCodigo;
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
    }

    public ExameVO getExaKodigo() {
        return exaKodigo;
    }

    public void setExaKodigo(ExameVO exaKodigo) {
        this.exaKodigo = exaKodigo;
    }

    public MaterialColetaVO getMatKodigo() {
        return matKodigo;
    }

    public void setMatKodigo(MaterialColetaVO matKodigo) {
        this.matKodigo = matKodigo;
    }
}
