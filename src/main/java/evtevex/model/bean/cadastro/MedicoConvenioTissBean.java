/*
 * Maps a row of medicoconveniotiss. For a given filial, medico and convenio, which are all
 * not-null foreign keys and together form the key, the row stores one extra column,
 * codigoOperadora. Each setter assigns its field and reports the property name through
 * addCampoAlterado. toVO builds a MedicoConvenioTissVO that carries all four fields, including the
 * non-key code.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoConvenioTissVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medicoconveniotiss")
public class MedicoConvenioTissBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("med_crm")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseMultipleKey
    private MedicoVO medico;
    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ConvenioVO convenio;
    @DataBaseField("mec_codigooperadora")
    private String codigoOperadora;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public MedicoVO getMedico() {
        return medico;
    }

    public void setMedico(MedicoVO medico) {
        this.medico = medico;
        addCampoAlterado("medico");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    public String getCodigoOperadora() {
        return codigoOperadora;
    }

    public void setCodigoOperadora(String codigoOperadora) {
        this.codigoOperadora = codigoOperadora;
        addCampoAlterado("codigoOperadora");
    }

    /**
     * Copies the non-key codigoOperadora along with the three key references. MedicoDestinoBean
     * and MedicoExameWebBean differ here: their toVO leaves their extra field out.
     */
    @Override
    public AbstractThreadBean toVO() {
        MedicoConvenioTissVO mct = new MedicoConvenioTissVO();
        mct.setCodigoOperadora(codigoOperadora);
        mct.setConvenio(convenio);
        mct.setFilial(filial);
        mct.setMedico(medico);
        return mct;
    }

}
