/*
 * Maps the table examematcoletataxa, where each row links a branch, an exam, a collected material
 * and a fee. All four references together form the primary key, and each is also a foreign key.
 * Unlike the other beans here, its setters do not call addCampoAlterado, so assignments are not
 * recorded as changed fields. Two transient sets of beans of the same type travel with the object
 * outside persistence, and toVO copies only the four key references into an
 * ExameMaterialColetaTaxaVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ExameMaterialColetaTaxaVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.HashSet;
import java.util.Set;

@DataBaseTable("examematcoletataxa")
public class ExameMaterialColetaTaxaBean extends AbstractThreadBean {
	
	/**
	 * First of four key parts; a row is identified only by branch, exam, material and fee
	 * together, so two beans that differ in any one of them stand for different rows.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exameVO;
	
	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColetado;

	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private TaxaVO taxa;
	
	//Auxiliares
	@FieldTransient
	private Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxas = new HashSet<ExameMaterialColetaTaxaBean>(); 
	/**
	 * Both sets start empty rather than null; their setters accept any set, including null, which
	 * replaces that default. Neither set is copied by toVO.
	 */
	@FieldTransient
	private Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxasTemp = new HashSet<ExameMaterialColetaTaxaBean>(); 

	public Set<ExameMaterialColetaTaxaBean> getExameMaterialColetaTaxas() {
		return exameMaterialColetaTaxas;
	}

	/**
	 * Stores the given reference rather than copying its entries, so the caller and this bean
	 * share one set afterwards.
	 */
	public void setExameMaterialColetaTaxas(Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxas) {
		this.exameMaterialColetaTaxas = exameMaterialColetaTaxas;
	}

	public Set<ExameMaterialColetaTaxaBean> getExameMaterialColetaTaxasTemp() {
		return exameMaterialColetaTaxasTemp;
	}

	public void setExameMaterialColetaTaxasTemp(Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxasTemp) {
		this.exameMaterialColetaTaxasTemp = exameMaterialColetaTaxasTemp;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExameVO() {
		return exameVO;
	}

	public void setExameVO(ExameVO exameVO) {
		this.exameVO = exameVO;
	}

	public MaterialColetaVO getMaterialColetado() {
		return materialColetado;
	}

	public void setMaterialColetado(MaterialColetaVO materialColetado) {
		this.materialColetado = materialColetado;
	}

	public TaxaVO getTaxa() {
		return taxa;
	}

	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	@Override
	public AbstractThreadBean toVO() {
		// The four key references are read through their getters; the transient sets are left out
		// of the value object.
		ExameMaterialColetaTaxaVO exameMaterialColetaTaxaVO = new ExameMaterialColetaTaxaVO();
		
		exameMaterialColetaTaxaVO.setExameVO(getExameVO());
		exameMaterialColetaTaxaVO.setFilial(getFilial());
		exameMaterialColetaTaxaVO.setMaterialColetado(getMaterialColetado());
		exameMaterialColetaTaxaVO.setTaxa(getTaxa());
		
		return exameMaterialColetaTaxaVO;
	}

}
