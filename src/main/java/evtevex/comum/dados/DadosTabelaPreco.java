/*
 * Holds one price table entry in one of two shapes, chosen by the constructor used. The plain
 * shape has codigo, amb, proibido and valor. The fuller shape also fills custo, codigoPorte,
 * valorPorte and uco. tipoCBHPM records which constructor built the object: false for the first,
 * true for the second. The setters do not change it.
 */
package evtevex.comum.dados;

import java.math.BigDecimal;

public class DadosTabelaPreco
{
    private int codigo;
    private String amb;
    private boolean proibido;
    private BigDecimal valor;
    private BigDecimal custo;
    private String codigoPorte;
    private BigDecimal valorPorte;
    private BigDecimal uco;
    private boolean tipoCBHPM = false;

    public DadosTabelaPreco(int codigo, String amb, boolean proibido, BigDecimal valor)
    {
        setCodigo(codigo);
        setAMB(amb);
        setProibido(proibido);
        setValor(valor);
        setTipoCBHPM(false);
    }

    /**
     * The percentual argument is stored in valor and custoValor is stored in custo. getValor
     * therefore returns what was passed as percentual here, but the plain valor from the first
     * constructor; isTipoCBHPM tells the two apart.
     */
    public DadosTabelaPreco(int codigo, String amb, boolean proibido, BigDecimal percentual, BigDecimal custoValor, String codigoPorte, BigDecimal valorPorte, BigDecimal uco) {
        setCodigo(codigo);
        setAMB(amb);
        setProibido(proibido);
        setValor(percentual);
        setCusto(custoValor);
        setValorPorte(valorPorte);
        setUco(uco);
        setCodigoPorte(codigoPorte);
        setTipoCBHPM(true);
    }

    public String getCodigoPorte() {
        return codigoPorte;
    }

    public void setCodigoPorte(String codigoPorte) {
        this.codigoPorte = codigoPorte;
    }
    
    public void setCodigo(int codigo)
    {
        this.codigo = codigo;
    }

    public void setAMB(String amb)
    {
        this.amb = amb;
    }

    public void setProibido(boolean proibido)
    {
        this.proibido = proibido;
    }

    public void setValor(BigDecimal valor)
    {
        this.valor = valor;
    }

    public int getCodigo()
    {
        return codigo;
    }

    public String getAMB()
    {
        return amb;
    }

    public boolean getProibido()
    {
        return proibido;
    }

    /**
     * Never returns null, because a null valor (and likewise a null custo in getCusto) becomes
     * BigDecimal.ZERO. For example, new DadosTabelaPreco(1, "x", false, null).getValor() gives 0,
     * and getCusto on any object from the first constructor gives 0.
     */
    public BigDecimal getValor()
    {
        return valor == null ? BigDecimal.ZERO : valor;
    }

    public BigDecimal getCusto()
    {
        return custo == null ? BigDecimal.ZERO : custo;
    }

    public void setCusto(BigDecimal custo)
    {
        this.custo = custo;
    }

    public boolean isTipoCBHPM()
    {
        return tipoCBHPM;
    }

    public void setTipoCBHPM(boolean tipoCBHPM)
    {
        this.tipoCBHPM = tipoCBHPM;
    }

    /**
     * uco and valorPorte are returned as stored, with no default, and are null for objects from
     * the first constructor.
     */
    public BigDecimal getUco()
    {
        return uco;
    }
    
    public void setUco(BigDecimal uco)
    {
        this.uco = uco;
    }

    public BigDecimal getValorPorte() {
        return valorPorte;
    }

    public void setValorPorte(BigDecimal valorPorte) {
        this.valorPorte = valorPorte;
    }
    
    
}
