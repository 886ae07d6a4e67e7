/*
 * Holds one row of the prioridade table: a priority identified by branch and numeric code, with a
 * description, a printer name and a separar flag. Unlike the other beans in this package, its
 * setters only assign the field and make no addCampoAlterado call. toVO copies branch, code,
 * description and printer into a PrioridadeVO.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("prioridade")
public class PrioridadeBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("pri_codigo")
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField("pri_descricao")
    private String descricao;

    @DataBaseField("pri_impressora")
    private String impressora;

    @DataBaseField("pri_separar")
    private Boolean separar;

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

    public String getImpressora() {
        return impressora;
    }

    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }

    /**
     * Uses the "is" prefix with a Boolean wrapper, so it can return null when the flag was never
     * set.
     */
    public Boolean isSeparar() {
        return separar;
    }

    public void setSeparar(Boolean separar) {
        this.separar = separar;
    }

    /**
     * Builds a PrioridadeVO from filial, codigo, descricao and impressora. separar is not passed
     * to it.
     */
    @Override
    public AbstractThreadBean toVO() {
        PrioridadeVO pri = new PrioridadeVO();
        pri.setFilial(this.filial);
        pri.setCodigo(this.codigo);
        pri.setDescricao(this.descricao);
        pri.setImpressora(this.impressora);
        return pri;
    }
}
