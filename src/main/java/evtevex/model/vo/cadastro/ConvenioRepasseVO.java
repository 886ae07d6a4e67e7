package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Entidade ConvenioRepasseVO.java<BR>
 * <B>Objetivo :</B><BR>Representa uma entidade de Convênios Repasse<BR>
 */
@DataBaseTable("conveniosrepasse")
public class ConvenioRepasseVO extends AbstractThreadVO {

    /**
     * The key is filial, convenio and codigo, all three not-null.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ConvenioVO convenio;

    /**
     * The column keeps the con_ prefix, while this table's other own column uses cre_. codigo is
     * not serial, so the caller has to supply it.
     */
    @DataBaseField("con_codrepasse")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    /**
     * Optional, and the only non-key column in this class.
     */
    @DataBaseField("cre_tipocalculo")
    private String tipoCalculo;

    /**
     * Retorna filial
     * @return filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Preenche filial
     * @param filial Filial para set.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * Retorna convenio
     * @return convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * Preenche convenio
     * @param convenio Convenio para set.
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    /**
     * Retorna codigo
     * @return codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Preenche codigo
     * @param codigo Codigo para set.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    /**
     * Retorna tipoCalculo
     * @return tipoCalculo
     */
    public String getTipoCalculo() {
        return tipoCalculo;
    }

    /**
     * Preenche tipoCalculo
     * @param tipoCalculo Tipo Calculo para set.
     */
    public void setTipoCalculo(String tipoCalculo) {
        this.tipoCalculo = tipoCalculo;
    }

}
