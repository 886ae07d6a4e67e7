/*
 * Represents one row of medicoconvenioproibido, which links a medico to a convenio within a
 * filial. All three fields are foreign keys and marked not null, and together they form the key,
 * so the row holds no other data. Setters store the value and pass the property name to
 * addCampoAlterado. toVO copies all three references into a MedicoConvenioProibidoVO.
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
import evtevex.model.vo.cadastro.MedicoConvenioProibidoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medicoconvenioproibido")
public class MedicoConvenioProibidoBean extends AbstractThreadBean {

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
    @DataBaseField("med_crm")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseMultipleKey
    private MedicoVO medico;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    public MedicoVO getMedico() {
        return medico;
    }

    public void setMedico(MedicoVO medico) {
        this.medico = medico;
        addCampoAlterado("medico");
    }

    @Override
    public AbstractThreadBean toVO() {
        MedicoConvenioProibidoVO mcp = new MedicoConvenioProibidoVO();
        mcp.setConvenio(convenio);
        mcp.setFilial(filial);
        mcp.setMedico(medico);
        return mcp;
    }

}
