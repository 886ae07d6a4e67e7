/*
 * Maps a row of the agendamentoexamerequisicao table, which links an appointment to a requisition,
 * an exam and a material. Like AgendamentoBean, it is keyed by the filial and agd_codigo pair. Its
 * setters only assign the value and record no change. toVO copies just the key pair, and equals
 * uses the same pair.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.AgendamentoExameRequisicaoVO;

@DataBaseTable("agendamentoexamerequisicao")
public class AgendamentoExameRequisicaoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;	
	
	/**
	 * Uses the same agd_codigo column as the key in AgendamentoBean.
	 */
	@DataBaseField("agd_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * Here the requisition is a bare Integer code, while AgendamentoBean holds a RequisicaoVO for
	 * the same column.
	 */
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private Integer requisicao;

	@DataBaseField("exa_codigo")
	private String exame;	

	@DataBaseField("mco_codigo ")
	private Integer material;		
	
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
	
	public String getExame() {
		return exame;
	}

	public void setExame(String exame) {
		this.exame = exame;
	}

	public Integer getMaterial() {
		return material;
	}

	public void setMaterial(Integer material) {
		this.material = material;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}
	

	@Override
	public AbstractThreadBean toVO() {
		
		// Exam, material and requisition are not copied, so the VO carries only filial and codigo.
		AgendamentoExameRequisicaoVO vo = new AgendamentoExameRequisicaoVO();
		
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		
		return vo;
	}
	
	/**
	 * Compares only filial code and codigo, so two rows for the same appointment with different
	 * exams are equal. It returns false when either side lacks a filial, a filial code or a
	 * codigo.
	 */
	@Override
	public boolean equals(Object o) {		
		if(o != null && o instanceof AgendamentoExameRequisicaoBean) {
			
			AgendamentoExameRequisicaoBean aux = (AgendamentoExameRequisicaoBean)o;
			if(this.filial != null && this.filial.getCodigo() != null && 
					aux.getFilial() != null && aux.getFilial().getCodigo() != null && 
					this.filial.getCodigo().equals(aux.getFilial().getCodigo()) && 
					this.codigo != null && aux.getCodigo() != null && this.codigo.intValue() == aux.getCodigo().intValue()) {
				
				return true;			
			}
		}
		return false;
	}	
}
