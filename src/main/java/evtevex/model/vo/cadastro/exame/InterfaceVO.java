/*
 * Holds one row of the interface table as plain fields, each tied to its column by a
 * @DataBaseField annotation. Each field has a getter and a setter that only read or assign it. The
 * key is composite: filial (fil_codigo) plus codigo (int_codigo), and both are annotated as
 * primary key and not null. The class overrides no equals or hashCode, so two instances with the
 * same key are still different objects in collections.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * Mapeamento VO da tabela interface (mesmas colunas de InterfaceBean).
 */
@DataBaseTable(value = "interface")
public class InterfaceVO extends AbstractThreadVO {

    /**
     * Stored as the whole FilialVO rather than its code, and annotated as both part of the key and
     * a foreign key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Boxed Boolean, so it has three states: true, false and null.
     */
    @DataBaseField(value = "int_comodato")
    private Boolean comodato;

    @DataBaseField(value = "int_fabricante")
    private String fabricante;

    @DataBaseField(value = "int_dataaquisicao")
    @FieldDate
    private Date dateAquisicao;

    @DataBaseField(value = "int_descricao")
    private String descricao;

    @DataBaseField(value = "int_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    /**
     * Optional link to a SetorVO: it has the foreign-key annotation but no not-null annotation,
     * unlike the two key fields.
     */
    @DataBaseField(value = "set_codigo")
    @DataBaseForeignKey
    private SetorVO setor;

    @DataBaseField(value = "int_xml")
    private String xml;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Boolean getComodato() {
        return comodato;
    }

    public void setComodato(Boolean comodato) {
        this.comodato = comodato;
    }

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public Date getDateAquisicao() {
        return dateAquisicao;
    }

    public void setDateAquisicao(Date dateAquisicao) {
        this.dateAquisicao = dateAquisicao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

}
