/*
 * Stores the raw result data of one exam in a requisition, mapped to examerequisicaodadosbrutos.
 * Branch, exam, material and requisition are each marked not-null, foreign key and primary key,
 * forming a four-column key held as referenced VOs. The user and timestamp record who saved the
 * data and when. Getters and setters read and write the fields directly, so the order of the
 * accessor declarations has no effect.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.Date;

@DataBaseTable("examerequisicaodadosbrutos")
public class ExameRequisicaoDadosBrutosVO extends AbstractThreadVO{

	@DataBaseField(value="fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exame;
	
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColeta;

	/**
	 * Completes the four-column key, so one raw-data row exists per branch, exam, material and
	 * requisition.
	 */
	@DataBaseField(value="req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;
	
	/**
	 * The only field with neither a not-null nor a key marker, besides the timestamp, so raw data
	 * may be null.
	 */
	@DataBaseField(value="eda_dadosbrutos")
	private String dadosBrutos;
	
	/**
	 * Required and a foreign key but not part of the key, so saving the same exam row under
	 * another user keeps the same key.
	 */
	@DataBaseField(value="usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;
	
	@DataBaseField(value="eda_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	//////// GETTERS & SETTERS ///////

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	
	public Date getDataHora() {
		return dataHora;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public ExameVO getExame() {
		return exame;
	}

	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public String getDadosBrutos() {
		return dadosBrutos;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		this.materialColeta = materialColeta;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public void setDadosBrutos(String dadosBrutos) {
		this.dadosBrutos = dadosBrutos;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
	
}
