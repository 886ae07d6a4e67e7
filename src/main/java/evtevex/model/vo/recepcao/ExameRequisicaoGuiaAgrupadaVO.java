/*
 * Holds one row of the examerequisicaoguiaagrupada table, tying a requisition's exam and
 * collection material to a child exam and child material in one guide record, along with the
 * guide's number, validity, date and a flag. Six reference fields together carry the primary-key
 * mark, and the four guide fields carry no not-null mark. Callers fill the object through its
 * plain getters and setters, which do no checks or conversions.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.Date;

@DataBaseTable("examerequisicaoguiaagrupada")
public class ExameRequisicaoGuiaAgrupadaVO extends AbstractThreadVO{

	/**
	 * The key is composite: filial, exame, exameFilho, matColeta, matColetaFilho and requisicao
	 * are all marked primary key and not null. Two rows with the same parent exam and material
	 * differ only if a child exam, child material, branch or requisition differs.
	 */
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
	
	/**
	 * Free-text guide number; it has no not-null mark, so it may stay null when no guide has been
	 * issued.
	 */
	@DataBaseField("exg_guia")
	private String exameGuia;
	
	@DataBaseField("exg_validadeguia")
	@FieldDate
	private Date validadeGuia;
	
	/**
	 * Boolean wrapper rather than boolean, so it has three states: true, false, and null when
	 * never set.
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
	}
	
	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public ExameVO getExameFilho() {
		return exameFilho;
	}

	public void setExameFilho(ExameVO exameFilho) {
		this.exameFilho = exameFilho;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

	public MaterialColetaVO getMatColetaFilho() {
		return matColetaFilho;
	}

	public void setMatColetaFilho(MaterialColetaVO matColetaFilho) {
		this.matColetaFilho = matColetaFilho;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public String getExameGuia() {
		return exameGuia;
	}

	public void setExameGuia(String exameGuia) {
		this.exameGuia = exameGuia;
	}

	public Date getValidadeGuia() {
		return validadeGuia;
	}

	public void setValidadeGuia(Date validadeGuia) {
		this.validadeGuia = validadeGuia;
	}

	public Boolean getDeveGuia() {
		return deveGuia;
	}

	public void setDeveGuia(Boolean deveGuia) {
		this.deveGuia = deveGuia;
	}

	public Date getDataGuia() {
		return dataGuia;
	}

	public void setDataGuia(Date dataGuia) {
		this.dataGuia = dataGuia;
	}
	
}
