/*
 * Holds one row of requisicaolabexterno, which links a requisition to a LabExternoVO under a
 * filial, plus a separate numeric codigo. Each setter assigns the value and then records the Java
 * field name through addCampoAlterado. toVO builds a RequisicaoLabExternoVO from the fields.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoLabExternoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

/**
 * DATA ABSTRACION OBJECT DA TABELA [requisicaolabexterno]!
 * */
@DataBaseTable("requisicaolabexterno")
public class RequisicaoLabExternoBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LabExternoVO labExterno;
	
	/**
	 * Not part of the key and not marked not-null. It is a Double, not an Integer.
	 */
	@DataBaseField("rle_codigo")
	private Double codigo;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull	
	private RequisicaoVO requisicao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {		
		this.filial = filial;
		addCampoAlterado("filial");
	}
	
	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {		
		this.labExterno = labExterno;
		addCampoAlterado("labExterno");
	}

	public Double getCodigo() {
		return codigo;
	}

	public void setCodigo(Double codigo) {		
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {		
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}

	@Override
	public AbstractThreadBean toVO() {
		// Copies all four fields, key and non-key, into the new VO.
		RequisicaoLabExternoVO rle = new RequisicaoLabExternoVO();		
		rle.setFilial(filial);
		rle.setCodigo(codigo);
		rle.setLabExterno(labExterno);
		rle.setRequisicao(requisicao);
		return rle;
	}	

}
