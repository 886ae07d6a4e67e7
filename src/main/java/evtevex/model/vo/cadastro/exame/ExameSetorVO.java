/*
 * Assigns an ExameVO to a SetorVO within a FilialVO in the examesetor table. Those three fields
 * are not-null foreign keys that form the primary key. Four Boolean flags follow as ordinary
 * nullable columns. The accessors store and return the values as given, with no defaulting.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examesetor")
public class ExameSetorVO extends AbstractThreadVO {

    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    @DataBaseField("set_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private SetorVO setor;
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    /**
     * The flags carry no DataBaseFieldNotNull marking and use the Boolean wrapper, so they may be
     * null. Unboxing a null flag, as in if (vo.getImprimirMapa()), throws NullPointerException;
     * test against Boolean.TRUE instead.
     */
    @DataBaseField("ese_printmapa")
    private Boolean imprimirMapa;
    /**
     * padrao is a per-row flag on a key that includes the setor. Nothing in this class stops
     * several setor rows for the same exam and filial from all being marked true.
     */
    @DataBaseField("ese_default")
    private Boolean padrao;
    @DataBaseField("ese_printetqcoleta")
    private Boolean imprimirEtqColeta;
    @DataBaseField("ese_printetqtriagem")
    private Boolean imprimirEtqTriagem;

    public Boolean getPadrao() {
        return padrao;
    }

    public void setPadrao(Boolean padrao) {
        this.padrao = padrao;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Boolean getImprimirMapa() {
        return imprimirMapa;
    }

    public void setImprimirMapa(Boolean imprimirMapa) {
        this.imprimirMapa = imprimirMapa;
    }

    public Boolean getImprimirEtqColeta() {
        return imprimirEtqColeta;
    }

    public void setImprimirEtqColeta(Boolean imprimirEtqColeta) {
        this.imprimirEtqColeta = imprimirEtqColeta;
    }

    public Boolean getImprimirEtqTriagem() {
        return imprimirEtqTriagem;
    }

    public void setImprimirEtqTriagem(Boolean imprimirEtqTriagem) {
        this.imprimirEtqTriagem = imprimirEtqTriagem;
    }
}
