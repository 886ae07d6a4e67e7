/*
 * Holds one record linking a filial, a list of medicamento entries and a requisicao, plus a dosage
 * text and a dose date and time, for the requisicaomedicamento table. Each setter assigns its
 * field and passes that field's own Java name to the inherited addCampoAlterado. The names passed
 * are the field names, not the column names. toVO turns the bean into a RequisicaoMedicamentoVO
 * for callers that need the value-object form.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTime;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.model.vo.recepcao.RequisicaoMedicamentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;
import java.util.List;

@DataBaseTable(value = "requisicaomedicamento")
public class RequisicaoMedicamentoBean extends AbstractThreadBean {

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO filial) {
	this.filial = filial;
	addCampoAlterado("filial");
    }

    public List<MedicamentoVO> getMedicamento() {
	return medicamento;
    }

    /**
     * The list reference is stored as given, and null is accepted without a check, which is also
     * the field's starting value.
     */
    public void setMedicamento(List<MedicamentoVO> medicamento) {
	this.medicamento = medicamento;
	addCampoAlterado("medicamento");
    }

    public RequisicaoVO getRequisicao() {
	return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
	this.requisicao = requisicao;
	addCampoAlterado("requisicao");
    }

    public String getDosagem() {
	return dosagem;
    }

    public void setDosagem(String dosagem) {
	this.dosagem = dosagem;
	addCampoAlterado("dosagem");
    }

    public Date getHoraDose() {
	return horaDose;
    }

    public void setHoraDose(Date horaDose) {
	this.horaDose = horaDose;
	addCampoAlterado("horaDose");
    }

    public Date getDataDose() {
	return dataDose;
    }

    public void setDataDose(Date dataDose) {
	this.dataDose = dataDose;
	addCampoAlterado("dataDose");
    }

    @Override
    public AbstractThreadBean toVO() {
	// Only the three key fields are carried over; dosagem, horaDose and dataDose are left as the
	// new VO starts them.
	RequisicaoMedicamentoVO rem = new RequisicaoMedicamentoVO();
	rem.setFilial(filial);
	rem.setMedicamento(medicamento);
	rem.setRequisicao(requisicao);
	return rem;
    }
    /**
     * filial, medicamento and requisicao are all annotated as primary-key, not-null foreign-key
     * fields, so together they make up the key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField(value = "mto_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private List<MedicamentoVO> medicamento = null;
    @DataBaseField(value = "req_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private RequisicaoVO requisicao;
    @DataBaseField(value = "rem_dosagem")
    private String dosagem;
    /**
     * horaDose and dataDose are both java.util.Date; only the FieldTime and FieldDate markers tell
     * them apart.
     */
    @FieldTime
    @DataBaseField(value = "rem_horadose")
    private Date horaDose;
    @FieldDate
    @DataBaseField(value = "rem_datadose")
    private Date dataDose;
}
