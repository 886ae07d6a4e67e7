package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/**
 * Maps to interfaceexamerequisicao. Six required references make up the key: branch, interface,
 * exam, collection material, requisition and container. Changing any one of them addresses a
 * different row.
 */
@DataBaseTable("interfaceexamerequisicao")
public class InterfaceExameRequisicaoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	/**
	 * Named interfaceamento because interface is a reserved word in Java. The setter records this
	 * name, not int_codigo.
	 */
	@DataBaseField("int_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private InterfaceVO interfaceamento;

	@DataBaseField("exa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;

	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;
	
	@DataBaseField("rec_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private RecipienteVO recipiente;

	/**
	 * This is a boxed Integer with no not-null mark, so it may be null. Its codes are not defined
	 * in this class.
	 */
	@DataBaseField("ier_situacao")
	private Integer situacao;

	/**
	 * The only optional foreign key here. The user is not part of the key.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	/**
	 * Free-text columns. Neither xmlValores nor rackPos is required.
	 */
	@DataBaseField("ier_xmlvalores")
	private String xmlValores;

	@DataBaseField("ier_rackpos")
	private String rackPos;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the interfaceamento
	 */
	public InterfaceVO getInterfaceamento() {
		return interfaceamento;
	}

	/**
	 * @param interfaceamento
	 *            the interfaceamento to set
	 */
	public void setInterfaceamento(InterfaceVO interfaceamento) {
		this.interfaceamento = interfaceamento;
		this.addCampoAlterado("interfaceamento");
	}

	/**
	 * @return the exame
	 */
	public ExameVO getExame() {
		return exame;
	}

	/**
	 * @param exame
	 *            the exame to set
	 */
	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	/**
	 * @return the matColeta
	 */
	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	/**
	 * @param matColeta
	 *            the matColeta to set
	 */
	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		this.addCampoAlterado("matColeta");
	}

	/**
	 * @return the requisicao
	 */
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao
	 *            the requisicao to set
	 */
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		this.addCampoAlterado("requisicao");
	}

	/**
	 * @return the recipiente
	 */
	public RecipienteVO getRecipiente() {
		return recipiente;
	}

	/**
	 * @param recipiente the recipiente to set
	 */
	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
		this.addCampoAlterado("recipiente");
	}

	/**
	 * @return the situacao
	 */
	public Integer getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao
	 *            the situacao to set
	 */
	public void setSituacao(Integer situacao) {
		this.situacao = situacao;
		this.addCampoAlterado("situacao");
	}

	/**
	 * @return the usuario
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario
	 *            the usuario to set
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}
	
	/**
	 * @return the xmlValores
	 */
	public String getXmlValores() {
		return xmlValores;
	}
	
	/**
	 * @param xmlValores the xmlValores to set
	 */
	public void setXmlValores(String xmlValores) {
		this.xmlValores = xmlValores;
		this.addCampoAlterado("xmlValores");
	}
	
	/**
	 * @return the rackPos
	 */
	public String getRackPos() {
		return rackPos;
	}
	
	/**
	 * @param rackPos the rackPos to set
	 */
	public void setRackPos(String rackPos) {
		this.rackPos = rackPos;
		this.addCampoAlterado("rackPos");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// The VO gets the six key references plus the user. situacao, xmlValores and rackPos stay
		// only in the bean.
		InterfaceExameRequisicaoVO ier = new InterfaceExameRequisicaoVO();
		ier.setExame(this.exame);
		ier.setFilial(this.filial);
		ier.setInterfaceamento(this.interfaceamento);
		ier.setMatColeta(this.matColeta);
		ier.setRecipiente(this.recipiente);
		ier.setRequisicao(this.requisicao);
		ier.setUsuario(this.usuario);
		return ier;
	}
}
