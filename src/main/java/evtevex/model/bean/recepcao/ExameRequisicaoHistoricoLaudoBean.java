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
import evtevex.model.vo.recepcao.ExameRequisicaoHistoricoLaudoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

/**
 * Maps one row of examerequisicaohistoricolaudo. The key is only filial plus ehl_codigo, so exame,
 * matColeta and requisicao are optional references outside the key. Many history rows may point to
 * the same exam of the same request.
 */
@DataBaseTable("examerequisicaohistoricolaudo")
public class ExameRequisicaoHistoricoLaudoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	/**
	 * A plain Integer rather than a reference. It only has to be unique together with filial, so
	 * the same value may appear in another filial.
	 */
	@DataBaseField("ehl_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("ehl_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	/**
	 * situacao is free text; no set of allowed values is enforced here.
	 */
	@DataBaseField("ehl_situacao")
	private String situacao;
	
	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	private ExameVO exame;
	
	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	private MaterialColetaVO matColeta;
	
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField("ehl_motivo")
	private String motivo;
	
	@DataBaseField("ehl_resultado")
	private String resultado;
	
	/**
	 * usr_codsituacao holds a user but has no foreign-key mark, unlike usr_codigo.
	 */
	@DataBaseField("usr_codsituacao")
	private UsuarioVO codigoSituacao;

	/**
	 * Marked as a timestamp like dataHora, and also null until set.
	 */
	@DataBaseField("ehl_datasituacao")
	@FieldTimeStamp
	private Date dataSituacao;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// Each setter records the changed field by its own name. If a field is renamed, this
		// string must be renamed with it.
		addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * @param dataHora the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	/**
	 * @return the exame
	 */
	public ExameVO getExame() {
		return exame;
	}

	/**
	 * @param exame the exame to set
	 */
	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	/**
	 * @return the matColeta
	 */
	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	/**
	 * @param matColeta the matColeta to set
	 */
	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	/**
	 * @return the requisicao
	 */
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao the requisicao to set
	 */
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}

	/**
	 * @return the usuario
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	/**
	 * @return the motivo
	 */
	public String getMotivo() {
		return motivo;
	}

	/**
	 * @param motivo the motivo to set
	 */
	public void setMotivo(String motivo) {
		this.motivo = motivo;
		addCampoAlterado("motivo");
	}

	/**
	 * @return the resultado
	 */
	public String getResultado() {
		return resultado;
	}

	/**
	 * @param resultado the resultado to set
	 */
	public void setResultado(String resultado) {
		this.resultado = resultado;
		addCampoAlterado("resultado");
	}

	/**
	 * @return the codigoSituacao
	 */
	public UsuarioVO getCodigoSituacao() {
		return codigoSituacao;
	}

	/**
	 * @param codigoSituacao the codigoSituacao to set
	 */
	public void setCodigoSituacao(UsuarioVO codigoSituacao) {
		this.codigoSituacao = codigoSituacao;
		addCampoAlterado("codigoSituacao");
	}

	/**
	 * @return the dataSituacao
	 */
	public Date getDataSituacao() {
		return dataSituacao;
	}

	/**
	 * @param dataSituacao the dataSituacao to set
	 */
	public void setDataSituacao(Date dataSituacao) {
		this.dataSituacao = dataSituacao;
		addCampoAlterado("dataSituacao");
	}

	@Override
	public AbstractThreadBean toVO() {
		ExameRequisicaoHistoricoLaudoVO erh = new ExameRequisicaoHistoricoLaudoVO();
		
		erh.setCodigo(this.codigo);
		erh.setExame(this.exame);
		erh.setFilial(this.filial);
		erh.setMatColeta(this.matColeta);
		erh.setRequisicao(this.requisicao);
		erh.setUsuario(this.usuario);
		
		return erh;
	}
}
