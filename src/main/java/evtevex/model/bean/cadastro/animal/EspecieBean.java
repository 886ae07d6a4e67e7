/*
 * Maps a species row of table "especie" to a bean whose key is the branch (fil_codigo) plus
 * epc_codigo, and converts it into an EspecieVO. The bean also holds its races in a set that is
 * never stored as a column. Callers read that set through a read-only view and change it only
 * through addRaca and removeRaca. Unlike the convenio beans, its setters only assign and never
 * call addCampoAlterado.
 */
package evtevex.model.bean.cadastro.animal;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@DataBaseTable("especie")
public class EspecieBean extends AbstractThreadBean {

    /**
     * First of two primary-key columns: a row is identified by filial together with codigo.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField("epc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    
    @DataBaseField("epc_descricao")
    @DataBaseFieldNotNull
    private String descricao;
    
    @DataBaseField("epc_cientifico")
    private String cientifico;
    
    @FieldTransient
    private Set racas = new HashSet();

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filialVO) {
        this.filial = filialVO;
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

    public String getCientifico() {
        return cientifico;
    }

    public void setCientifico(String cientifico) {
        this.cientifico = cientifico;
    }

    /**
     * Copies only codigo and descricao; filial, cientifico and racas are left unset on the
     * returned EspecieVO.
     */
    @Override
    public AbstractThreadBean toVO() {
        EspecieVO vo = new EspecieVO();
        vo.setCodigo(getCodigo());
        vo.setDescricao(getDescricao());
        return vo;
    }

    /**
     * @return the racas
     */
    public Set getRacas() {
        // Returns a live read-only view, so later addRaca and removeRaca calls show through it,
        // while add or remove on the view throws UnsupportedOperationException.
        return Collections.unmodifiableSet(this.racas);
    }

    /**
     * @param racas the racas to set
     */
    public void setRacas(Set racas) {
        // Replaces the held set with the caller's own set, so addRaca and removeRaca then change
        // that set, and a null argument makes getRacas, addRaca and removeRaca throw
        // NullPointerException.
        this.racas = racas;
    }
    
    public void addRaca(RacaBean raca){
        this.racas.add(raca);
    }

    public void removeRaca(RacaBean raca) {
        this.racas.remove(raca);
    }

}
