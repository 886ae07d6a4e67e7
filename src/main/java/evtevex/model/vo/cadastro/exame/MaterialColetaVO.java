/*
 * Represents a materialcoleta row keyed by filial and codigo, and gives it value semantics. equals
 * and hashCode both read only those two fields, so instances with the same key act as one entry in
 * sets and maps. toString returns the description, which is what a list or combo shows. The
 * remaining fields are plain data with getter and setter pairs.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.io.Serializable;
import java.util.Objects;

/**
 * Material de coleta, chave filial mais codigo.
 */
@DataBaseTable(value = "materialcoleta")
public class MaterialColetaVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "mco_descricao")
    private String descricao;

    @DataBaseField(value = "mco_abreviatura")
    private String abreviatura;

    @DataBaseField(value = "mco_solicitarmat")
    private Boolean solicitarMaterial;

    @DataBaseField(value = "mco_solicitararea")
    private Boolean solicitarArea;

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

    public String getAbreviatura() {
        return abreviatura;
    }

    public void setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
    }

    public Boolean getSolicitarMaterial() {
        return solicitarMaterial;
    }

    public void setSolicitarMaterial(Boolean solicitarMaterial) {
        this.solicitarMaterial = solicitarMaterial;
    }

    public Boolean getSolicitarArea() {
        return solicitarArea;
    }

    public void setSolicitarArea(Boolean solicitarArea) {
        this.solicitarArea = solicitarArea;
    }

    /**
     * Returns descricao unchanged, so an instance with no description prints as null.
     */
    @Override
    public String toString() {
        return descricao;
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent. Changing
     * filial or codigo after the object is put in a HashSet or HashMap changes its hash, and the
     * entry can then no longer be found.
     */
    @Override
    public int hashCode() {
        return Objects.hash(filial, codigo);
    }

    /**
     * Igual pela chave (filial e codigo); vale tambem para as subclasses anonimas que so trocam o
     * toString.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Worked case: two instances with the same filial and codigo 3, one with descricao "A" and
        // one with none, are equal, because description and flags play no part.
        if (!(obj instanceof MaterialColetaVO))
            return false;
        MaterialColetaVO other = (MaterialColetaVO) obj;
        // Objects.equals counts two null codigos as equal, so unsaved instances on the same filial
        // that have no codigo yet compare equal.
        return Objects.equals(filial, other.filial) && Objects.equals(codigo, other.codigo);
    }

}
