/*
 * Holds one used material item: codigo, descricao, valor and qtde as BigDecimal, the utilizado
 * text, unidadeMedida and two flags. Both constructors route every value through the setters, so
 * the setters are where every field gets assigned. No value is checked, rounded or given a
 * default.
 */
package evtevex.comum.dados;

import java.math.BigDecimal;

public class DadosMaterialUtilizado {

    private int codigo;
    private String descricao;
    /**
     * valor and qtde are returned as stored, including null. Unlike DadosTabelaPreco.getValor,
     * getValor here does not turn null into BigDecimal.ZERO, so callers doing arithmetic on these
     * values must handle null themselves.
     */
    private BigDecimal valor;
    private BigDecimal qtde;
    private String utilizado;
    private boolean cobrarBalcao;
    private boolean solicitarQtde;
    private String unidadeMedida;

    /**
     * Leaves unidadeMedida null; the second constructor is the same but sets unidadeMedida last.
     */
    public DadosMaterialUtilizado(
            int codigo, String descricao, BigDecimal valor, BigDecimal qtde, String utilizado, boolean cobrarBalcao, boolean solicitarQtde) {
        setCodigo(codigo);
        setDescricao(descricao);
        setValor(valor);
        setQtde(qtde);
        setUtilizado(utilizado);
        setCobrarBalcao(cobrarBalcao);
        setSolicitarQtde(solicitarQtde);
    }
    
    public DadosMaterialUtilizado(
            int codigo, String descricao, BigDecimal valor, BigDecimal qtde, String utilizado, boolean cobrarBalcao, boolean solicitarQtde, String unidadeMedida) {
        setCodigo(codigo);
        setDescricao(descricao);
        setValor(valor);
        setQtde(qtde);
        setUtilizado(utilizado);
        setCobrarBalcao(cobrarBalcao);
        setSolicitarQtde(solicitarQtde);
        setUnidadeMedida(unidadeMedida);
    }    

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setQtde(BigDecimal qtde) {
        this.qtde = qtde;
    }

    public void setUtilizado(String utilizado) {
        this.utilizado = utilizado;
    }

    public void setCobrarBalcao(boolean b) {
        this.cobrarBalcao = b;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public BigDecimal getQtde() {
        return qtde;
    }

    public String getUtilizado() {
        return utilizado;
    }

    public boolean getCobrarBalcao() {
        return cobrarBalcao;
    }

    /**
     * solicitarQtde is only a stored flag; this class does not use it to decide whether qtde may
     * be null or zero.
     */
    public boolean isSolicitarQtde() {
        return solicitarQtde;
    }

    public void setSolicitarQtde(boolean solicitarQtde) {
        this.solicitarQtde = solicitarQtde;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }
}
