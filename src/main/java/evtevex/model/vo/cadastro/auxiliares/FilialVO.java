/*
 * Maps the filiais_postocoleta row that other records reference through their filial field.
 * Identity rests on codigo alone: toString prints it, hashCode hashes it, and equals compares it.
 * This lets FilialVO instances with the same code act as the same key in hash-based collections
 * even when their other fields differ. The class is Serializable with a fixed serialVersionUID.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;

import java.io.Serializable;

/**
 * Filial (posto de coleta) como chave estrangeira dos outros cadastros. Os dados completos da
 * filial ficam em FilialVOAux.
 */
@DataBaseTable(value = "filiais_postocoleta")
public class FilialVO extends AbstractThreadVO implements Serializable {

    @FieldTransient
    private static final long serialVersionUID = 1L;

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "fil_descricao")
    private String descricao;

    @DataBaseField(value = "fil_cnpj")
    private String cnpj;

    @DataBaseField(value = "fil_cnes")
    private String cnes;

    @DataBaseField(value = "fil_simplesnacional")
    private Boolean simplesNacional;

    @DataBaseField(value = "fil_confignfse")
    private String configNfse;

    public FilialVO() {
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

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCnes() {
        return cnes;
    }

    public void setCnes(String cnes) {
        this.cnes = cnes;
    }

    public Boolean getSimplesNacional() {
        return simplesNacional;
    }

    public void setSimplesNacional(Boolean simplesNacional) {
        this.simplesNacional = simplesNacional;
    }

    public String getConfigNfse() {
        return configNfse;
    }

    public void setConfigNfse(String configNfse) {
        this.configNfse = configNfse;
    }

    @Override
    public String toString() {
        // Prints only the code. For codigo 3 the result is "3", and for a null codigo
        // String.valueOf gives "null".
        return String.valueOf(this.codigo);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null codigo so it stays consistent with equals. If codigo changes while
        // the object sits in a HashSet or HashMap key, the entry can no longer be found.
        return (this.codigo == null) ? 0 : this.codigo.hashCode();
    }

    /**
     * Duas filiais sao iguais quando tem o mesmo codigo.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // FilialVO even with the same codigo.
        if (obj == null || getClass() != obj.getClass())
            return false;
        FilialVO other = (FilialVO) obj;
        // Two filiais with null codigo compare equal, and a null codigo never equals a non-null
        // one.
        if (this.codigo == null)
            return other.codigo == null;
        return this.codigo.equals(other.codigo);
    }
}
