/*
 * Keeps one lote row for a filial and labExterno: send and return timestamps, a previsaoRetorno
 * held as text and a count of exams sent, annotated for the labexternolotepardini table. filial,
 * labExterno and lote are flagged together as the primary key. Each setter stores its value and
 * then passes the Java field name to the inherited addCampoAlterado. toVO copies all seven fields
 * into a new LabExternoLotePardiniVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoLotePardiniVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

import java.util.Date;

@DataBaseTable("labexternolotepardini")
public class LabExternoLotePardiniBean extends AbstractThreadBean{

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LabExternoVO labExterno;
	
	@DataBaseField("let_lote")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String lote;
	
	@DataBaseField("let_datahoraenvio")
	@FieldTimeStamp
	private Date dataHoraEnvio;
	
	@DataBaseField("let_datahoraretornou")
	@FieldTimeStamp
	private Date dataHoraRetornou;
	
	/**
	 * Unlike the two Date fields above, this is a String with no FieldTimeStamp annotation, so
	 * whatever text the caller sets is kept unchanged.
	 */
	@DataBaseField("let_dataprevisaoretorno")
	private String previsaoRetorno;
	
	/**
	 * This is an Integer, so it stays null until setQuantidadeExamesEnviados is called, and toVO
	 * then passes null on.
	 */
	@DataBaseField("let_qtdeexamesenviados")
	private Integer quantidadeExamesEnviados;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The name passed is the Java field name ("filial"), not the column name fil_codigo. Every
		// setter below follows the same rule, so a renamed field needs its string changed too.
		addCampoAlterado("filial");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		addCampoAlterado("labExterno");
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
		addCampoAlterado("lote");
	}

	public Date getDataHoraEnvio() {
		return dataHoraEnvio;
	}

	public void setDataHoraEnvio(Date dataHoraEnvio) {
		this.dataHoraEnvio = dataHoraEnvio;
		addCampoAlterado("dataHoraEnvio");
	}
	
	public Date getDataHoraRetornou() {
		return dataHoraRetornou;
	}

	public void setDataHoraRetornou(Date dataHoraRetornou) {
		this.dataHoraRetornou = dataHoraRetornou;
		addCampoAlterado("dataHoraRetornou");
	}

	public String getPrevisaoRetorno() {
		return previsaoRetorno;
	}

	public void setPrevisaoRetorno(String previsaoRetorno) {
		this.previsaoRetorno = previsaoRetorno;
		addCampoAlterado("previsaoRetorno");
	}

	public Integer getQuantidadeExamesEnviados() {
		return quantidadeExamesEnviados;
	}

	public void setQuantidadeExamesEnviados(Integer quantidadeExamesEnviados) {
		this.quantidadeExamesEnviados = quantidadeExamesEnviados;
		addCampoAlterado("quantidadeExamesEnviados");
	}

	/**
	 * This copies the three key fields and the four data fields into a new VO on each call. Any
	 * field never set reaches the VO as null.
	 */
	@Override
	public AbstractThreadBean toVO() {
		LabExternoLotePardiniVO vo = new LabExternoLotePardiniVO();
		vo.setLote(this.lote);
		vo.setDataHoraEnvio(this.dataHoraEnvio);
		vo.setDataHoraRetornou(this.dataHoraRetornou);
		vo.setFilial(this.filial);
		vo.setLabExterno(this.labExterno);
		vo.setPrevisaoRetorno(this.previsaoRetorno);
		vo.setQuantidadeExamesEnviados(this.quantidadeExamesEnviados);
		return vo;
	}
	
}
