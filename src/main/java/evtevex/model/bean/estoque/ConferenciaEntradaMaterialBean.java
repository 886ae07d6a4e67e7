/*
 * Holds one material line with requested and received quantities and a stock cell, under a key
 * made of the three fields marked DataBasePrimaryKey: filial, conferenciaEntrada and material.
 * Each setter of a DataBaseField property assigns the value and then passes the Java field name to
 * addCampoAlterado. The two FieldTransient properties, valorUnitario and podeEstornar, have plain
 * setters that skip that call.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("conferenciaentradamaterial")
public class ConferenciaEntradaMaterialBean extends AbstractThreadBean {
    /**
     * filial, conferenciaEntrada and material are the three fields marked DataBasePrimaryKey and
     * DataBaseForeignKey, and all three also carry DataBaseFieldNotNull.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("cen_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEntradaVO conferenciaEntrada;
    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    @DataBaseField("cem_qtdesolicitada")
    private Double quantidadeSolicitada;
    @DataBaseField("cem_qtderecebida")
    private Double quantidadeRecebida;
    /**
     * This field is marked DataBaseForeignKey and DataBaseFieldNotNull but not DataBasePrimaryKey,
     * so it is outside the three-field key above.
     */
    @DataBaseField("cel_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private CelulaEstoqueVO celulaEstoque;
    /**
     * Starts at 0D, so getValorUnitario returns 0.0 on a fresh bean until setValorUnitario is
     * called. Passing null to the setter makes the getter return null.
     */
    @FieldTransient
    private Double valorUnitario = 0D;
    @FieldTransient
    private boolean podeEstornar = false;

    /**
     * Like setValorUnitario, this setter does not call addCampoAlterado, in line with the
     * FieldTransient marking of its field.
     */
    public void setPodeEstornar(boolean podeEstornar) {
        this.podeEstornar = podeEstornar;
    }

    public boolean getPodeEstornar() {
        return podeEstornar;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The literal is the Java field name, not the column name fil_codigo, and every tracked
        // setter in this class follows that pattern.
        this.addCampoAlterado( "filial" );
    }

    public ConferenciaEntradaVO getConferenciaEntrada() {
        return conferenciaEntrada;
    }

    public void setConferenciaEntrada(ConferenciaEntradaVO conferenciaEntrada) {
        this.conferenciaEntrada = conferenciaEntrada;
        this.addCampoAlterado( "conferenciaEntrada" );
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        this.addCampoAlterado( "material" );
    }

    public Double getQuantidadeSolicitada() {
        return quantidadeSolicitada;
    }

    public void setQuantidadeSolicitada(Double quantidadeSolicitada) {
        this.quantidadeSolicitada = quantidadeSolicitada;
        this.addCampoAlterado( "quantidadeSolicitada" );
    }

    public Double getQuantidadeRecebida() {
        return quantidadeRecebida;
    }

    /**
     * Both quantities are boxed Double with no initializer, so either may be null until set. Code
     * that compares or subtracts them must check for null before unboxing.
     */
    public void setQuantidadeRecebida(Double quantidadeRecebida) {
        this.quantidadeRecebida = quantidadeRecebida;
        this.addCampoAlterado( "quantidadeRecebida" );
    }

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
        this.addCampoAlterado( "celulaEstoque" );
    }

    @Override
    public AbstractThreadBean toVO() {
	return null;
    }
}
