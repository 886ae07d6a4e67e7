/*
 * Maps a row of examerequisicaodadosbrutos, which stores a text value in eda_dadosbrutos for one
 * exam and collection material of one requisition at one branch. The four fields filial, exame,
 * materialColeta and requisicao are marked primary key and not null, and together they identify a
 * row. The accessors only read and write the fields. toVO copies every field into an
 * ExameRequisicaoDadosBrutosVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoDadosBrutosVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaodadosbrutos")
public class ExameRequisicaoDadosBrutosBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exame;
	
	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColeta;
	
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;
	
	/**
	 * This is the only column in the bean without a not-null mark, and nothing in this class
	 * requires a value, so it can stay null through toVO.
	 */
	@DataBaseField("eda_dadosbrutos")
	private String dadosBrutos;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;
	
	/**
	 * Defaults to the moment the bean is constructed, so the not-null timestamp has a value even
	 * if setDataHora is never called. A bean built at 10:15 and saved later still carries 10:15
	 * unless that value is replaced.
	 */
	@DataBaseField("eda_datahora")
	@DataBaseFieldNotNull
	@FieldTimeStamp
	private Date dataHora = new Date();
	
	/**
	 * Overwrites the construction-time default with whatever is passed, null included.
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public Date getDataHora() {
		return dataHora;
	}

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

	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}

	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		this.materialColeta = materialColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public String getDadosBrutos() {
		return dadosBrutos;
	}

	public void setDadosBrutos(String dadosBrutos) {
		this.dadosBrutos = dadosBrutos;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	/**
	 * The VO receives the same dataHora the bean holds, including the construction default when no
	 * other value was set.
	 */
	@Override
	public AbstractThreadBean toVO() {
		
		ExameRequisicaoDadosBrutosVO vo = new ExameRequisicaoDadosBrutosVO();
		vo.setDadosBrutos(this.dadosBrutos);
		vo.setDataHora(this.dataHora);
		vo.setExame(this.exame);
		vo.setFilial(this.filial);
		vo.setMaterialColeta(this.materialColeta);
		vo.setRequisicao(this.requisicao);
		vo.setUsuario(this.usuario);
		
		return vo;
	}
}
