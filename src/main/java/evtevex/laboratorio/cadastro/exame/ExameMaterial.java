/*
 * Holds an exam code paired with a material, together with its description, exameApoio, prazo,
 * valor, bloqueado, filial, labExterno and a selection flag. Identity is the pair codigo and
 * material: equals and hashCode use only those two. toObject supplies a table row whose first cell
 * is the object itself, and getValorString and toObject format the price through a replaceable
 * per-instance formatter.
 */
package evtevex.laboratorio.cadastro.exame;

import evtevex.laboratorio.cadastro.exame.preco.DecimalFormatter;

public class ExameMaterial{
    private Boolean bloqueado;
    private Double valor;
    private Integer prazo;
    private String exameApoio;
    private String exameDescricao;
    private Integer material;
    private String abreviaturaMaterial;
    private String codigo;
    /**
     * Selection state kept alongside the data; not part of equality.
     */
    private boolean selecionado = false;
    /**
     * Per-instance formatter used by toObject and getValorString, replaceable through setDecimal.
     */
    private DecimalFormatter decimal = new DecimalFormatter();
    private Integer filial;
    private Integer labExterno;

    public ExameMaterial(final Integer filial, final Integer labExterno, final String codigo, final Integer material, final String abreviaturaMaterial, final String exameDescricao, final String exameApoio, final Integer prazo, final Double valor, final Boolean bloqueado) {
        this.filial = filial;
        this.labExterno = labExterno;
        this.codigo = codigo;
        this.material = material;
        this.abreviaturaMaterial = abreviaturaMaterial;
        this.exameDescricao = exameDescricao;
        this.exameApoio = exameApoio;
        this.prazo = prazo;
        this.valor = valor;
        this.bloqueado = bloqueado;
    }

    /**
     * Row array whose first cell is this object, whose toString yields the code, followed by the
     * material abbreviation, description, exameApoio, prazo, formatted valor and bloqueado.
     */
    public Object[] toObject() {
        return new Object[]{this, abreviaturaMaterial, exameDescricao, exameApoio, prazo, decimal.format(valor),
                            bloqueado};
    }

    @Override
    public String toString() {
        return codigo.toString();
    }

    /**
     * An overload, not an override of equals(Object). It matches an array whose element 0 equals
     * codigo and element 1 equals material, and it is chosen only when the argument's static type
     * is Object[].
     */
    public boolean equals(final Object[] obj) {
        if (obj[0].equals(codigo) && obj[1].equals(material)) {
            return true;
        }
        return false;
    }

    /**
     * Combines codigo and material with the multiplier 31, counting null as 0, to match
     * equals(Object). For example, null codigo and null material give 31*(31*1+0)+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((codigo == null) ? 0 : codigo.hashCode());
        result = prime * result + ((material == null) ? 0 : material.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ExameMaterial other = (ExameMaterial) obj;
        if (codigo == null) {
            if (other.codigo != null) {
                return false;
            }
        } else if (!codigo.equals(other.codigo)) {
            return false;
        }
        if (material == null) {
            if (other.material != null) {
                return false;
            }
        } else if (!material.equals(other.material)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the primitive flag boxed, so the result is never null.
     */
    public Boolean isSelecionado() {
        return this.selecionado;
    }

    public void setSelecionado(final boolean selecionado) {
        this.selecionado = selecionado;
    }

    public Boolean getBloqueado() {
        return bloqueado;
    }

    public Double getValor() {
        return valor;
    }

    /**
     * Uses the current decimal formatter, giving the same text as the price cell of toObject.
     */
    public String getValorString() {
        return decimal.format(valor);
    }

    public Integer getPrazo() {
        return prazo;
    }

    public String getExameApoio() {
        return exameApoio;
    }

    public String getExameDescricao() {
        return exameDescricao;
    }

    public Integer getMaterial() {
        return material;
    }

    public String getCodigo() {
        return codigo;
    }

    public DecimalFormatter getDecimal() {
        return decimal;
    }

    public Integer getFilial() {
        return filial;
    }

    public Integer getLabExterno() {
        return labExterno;
    }

    public String getAbreviaturaMaterial() {
        return abreviaturaMaterial;
    }

    public void setAbreviaturaMaterial(final String abreviatura) {
        this.abreviaturaMaterial = abreviatura;
    }

    public void setFilial(final Integer filial) {
        this.filial = filial;
    }

    public void setLabExterno(final Integer labExterno) {
        this.labExterno = labExterno;
    }

    public void setBloqueado(final Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setValor(final Double valor) {
        this.valor = valor;
    }

    public void setPrazo(final Integer prazo) {
        this.prazo = prazo;
    }

    public void setExameApoio(final String exameApoio) {
        this.exameApoio = exameApoio;
    }

    public void setExameDescricao(final String exameDescricao) {
        this.exameDescricao = exameDescricao;
    }

    /**
     * Changing material or codigo changes hashCode, so neither should be set while the object is
     * held in a hash-based collection.
     */
    public void setMaterial(final Integer material) {
        this.material = material;
    }

    public void setCodigo(final String codigo) {
        this.codigo = codigo;
    }

    public void setDecimal(final DecimalFormatter decimal) {
        this.decimal = decimal;
    }
}
