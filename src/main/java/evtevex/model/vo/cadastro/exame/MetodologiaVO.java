/*
 * Maps a metodologia row and defines two separate notions of sameness. equals and hashCode use the
 * key (filial and codigo), while compareTo orders by description for display. toString also
 * returns the description, so a sorted list shows its entries in the same order as their printed
 * text.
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
import java.util.Comparator;
import java.util.Objects;

/**
 * Mapeamento VO da tabela metodologia (mesmas colunas de MetodologiaBean).
 */
@DataBaseTable(value = "metodologia")
public class MetodologiaVO extends AbstractThreadVO implements Serializable, Comparable<MetodologiaVO> {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "met_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "met_descricao")
    private String descricao;

    @DataBaseField(value = "met_referencia")
    private String referencia;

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

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; mutating them while the object sits in
        // a hash-based collection leaves it unreachable there.
        return Objects.hash(filial, codigo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MetodologiaVO))
            return false;
        MetodologiaVO other = (MetodologiaVO) obj;
        return Objects.equals(filial, other.filial) && Objects.equals(codigo, other.codigo);
    }

    /**
     * Ordem alfabetica da descricao (a da combo de metodologias); sem descricao vai para o fim.
     */
    @Override
    public int compareTo(MetodologiaVO o) {
        // Compares descricao only, and case-sensitively through String.compareTo, so "Zeta" sorts
        // before "alfa". Two entries with different keys but the same description compare as 0
        // even though equals says they differ, so a TreeSet would keep only one of them. A null o
        // throws NullPointerException on o.descricao.
        return Comparator.nullsLast(String::compareTo).compare(descricao, o.descricao);
    }

}
