/*
 * Maps pacientelabexterno, linking a patient to an external lab under a branch. Those three VOs
 * are tagged together as primary key, foreign keys and not null. Two more columns hold a numeric
 * code and an exported flag. Setters assign the value and then register the field name with
 * addCampoAlterado, and toVO builds a PacienteLabExternoVO from the three key fields.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.recepcao.PacienteLabExternoVO;

@DataBaseTable(value = "pacientelabexterno")
public class PacienteLabExternoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("pac_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PacienteVO paciente;

    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;

    /**
     * Stored as a Double and not part of the key, so it may be null, unlike the Integer codigo in
     * the contact bean.
     */
    @DataBaseField("ple_codigo")
    private Double codigo;

    @DataBaseField("ple_exportado")
    private Boolean exportado;

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO aFilial) {
	this.filial = aFilial;
	addCampoAlterado("filial");
    }

    public PacienteVO getPaciente() {
	return paciente;
    }

    public void setPaciente(PacienteVO aPaciente) {
	this.paciente = aPaciente;
	addCampoAlterado("paciente");
    }

    public LabExternoVO getLabExterno() {
	return labExterno;
    }

    public void setLabExterno(LabExternoVO aLabExterno) {
	this.labExterno = aLabExterno;
	addCampoAlterado("labExterno");
    }

    public Double getCodigo() {
	return codigo;
    }

    public void setCodigo(Double aCodigo) {
	this.codigo = aCodigo;
	addCampoAlterado("codigo");
    }

    /**
     * Uses the is prefix but returns a boxed Boolean, so the result may be null.
     */
    public Boolean isExportado() {
	return exportado;
    }

    public void setExportado(Boolean aExportado) {
	this.exportado = aExportado;
	addCampoAlterado("exportado");
    }

	/**
	 * The code and the exported flag are left out of the VO; only the key objects are transferred.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PacienteLabExternoVO ple = new PacienteLabExternoVO();
		ple.setFilial(filial);
		ple.setLabExterno(labExterno);
		ple.setPaciente(paciente);
		return ple;
	}
}
