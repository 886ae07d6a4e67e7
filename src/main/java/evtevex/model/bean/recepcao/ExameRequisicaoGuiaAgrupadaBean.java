/*
 * Maps a row of examerequisicaoguiaagrupada, which links a parent exam and collection material of
 * a requisition to a child exam and material at one branch. The row also holds a guide number, a
 * validity date, a flag and a guide date. All six reference fields are marked primary key and not
 * null, while the four guide fields are plain columns. Every setter stores its value and then
 * passes the Java field name to the inherited addCampoAlterado.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaoguiaagrupada")
public class ExameRequisicaoGuiaAgrupadaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exame;
	
	/**
	 * exa_codfilho and mco_codfilho together form the child side of the link. When one parent pair
	 * groups two children in the same requisition, the two rows share filial, exame, matColeta and
	 * requisicao and differ only in these two columns.
	 */
	@DataBaseField("exa_codfilho")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exameFilho;
	
	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;
	
	@DataBaseField("mco_codfilho")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColetaFilho;
	
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;
	
	@DataBaseField("exg_guia")
	private String exameGuia;
	
	/**
	 * Marked FieldDate, unlike the FieldTimeStamp used on the date-time columns of the other beans
	 * in this package.
	 */
	@DataBaseField("exg_validadeguia")
	@FieldDate
	private Date validadeGuia;
	
	/**
	 * This is a Boolean wrapper, so besides true and false it can hold null, which callers of
	 * getDeveGuia must handle before unboxing.
	 */
	@DataBaseField("exg_deveguia")
	private Boolean deveGuia;
	
	@DataBaseField("exg_dataguia")
	private Date dataGuia;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public ExameVO getExameFilho() {
		return exameFilho;
	}

	public void setExameFilho(ExameVO exameFilho) {
		this.exameFilho = exameFilho;
		addCampoAlterado("exameFilho");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	public MaterialColetaVO getMatColetaFilho() {
		return matColetaFilho;
	}

	public void setMatColetaFilho(MaterialColetaVO matColetaFilho) {
		this.matColetaFilho = matColetaFilho;
		addCampoAlterado("matColetaFilho");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}

	public String getExameGuia() {
		return exameGuia;
	}

	public void setExameGuia(String exameGuia) {
		this.exameGuia = exameGuia;
		addCampoAlterado("exameGuia");
	}

	public Date getValidadeGuia() {
		return validadeGuia;
	}

	public void setValidadeGuia(Date validadeGuia) {
		this.validadeGuia = validadeGuia;
		addCampoAlterado("validadeGuia");
	}

	public Boolean getDeveGuia() {
		return deveGuia;
	}

	public void setDeveGuia(Boolean deveGuia) {
		this.deveGuia = deveGuia;
		addCampoAlterado("deveGuia");
	}

	public Date getDataGuia() {
		return dataGuia;
	}

	public void setDataGuia(Date dataGuia) {
		this.dataGuia = dataGuia;
		addCampoAlterado("dataGuia");
	}

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
}
