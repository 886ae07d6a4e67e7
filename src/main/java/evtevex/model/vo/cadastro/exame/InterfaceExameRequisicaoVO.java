/*
 * Maps one row of interfaceexamerequisicao. Six not-null references (filial, interface, exame,
 * material, requisicao and recipiente) form the composite primary key, and each is also a foreign
 * key. Beyond the key, the row carries an optional usuario reference and four plain columns: an
 * Integer situacao, an XML values string, a rack position string and an Integer resultadoAlterado.
 * Accessors only store and return values, so no status change or XML parsing happens in this
 * class.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

@DataBaseTable("interfaceexamerequisicao")
public class InterfaceExameRequisicaoVO extends AbstractThreadVO{

	
    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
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
     * A foreign key, but outside the primary key and without the not-null marker, so it may be
     * left null.
     */
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    
    /**
     * A status kept as a nullable Integer. This class attaches no meaning to particular values.
     */
    @DataBaseField("ier_situacao")
    private Integer situacao;
    
    /**
     * Kept as raw text. Nothing here parses or validates the XML.
     */
    @DataBaseField("ier_xmlvalores")
    private String xmlValores;
    
    @DataBaseField("ier_rackpos")
    private String rackPos;
    
    /**
     * An Integer rather than a Boolean, passed through unchanged by its accessors.
     */
    @DataBaseField("ier_resultadoalterado")
    private Integer resultadoAlterado;

    // getters and setters
    
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public InterfaceVO getInterfaceamento() {
		return interfaceamento;
	}

	public void setInterfaceamento(InterfaceVO interfaceamento) {
		this.interfaceamento = interfaceamento;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public RecipienteVO getRecipiente() {
		return recipiente;
	}

	public void setRecipiente(RecipienteVO recipiente) {
		this.recipiente = recipiente;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public Integer getSituacao() {
		return situacao;
	}

	public void setSituacao(Integer situacao) {
		this.situacao = situacao;
	}

	public String getXmlValores() {
		return xmlValores;
	}

	public void setXmlValores(String xmlValores) {
		this.xmlValores = xmlValores;
	}

	public String getRackPos() {
		return rackPos;
	}

	public void setRackPos(String rackPos) {
		this.rackPos = rackPos;
	}

	public Integer getResultadoAlterado() {
		return resultadoAlterado;
	}

	public void setResultadoAlterado(Integer resultadoAlterado) {
		this.resultadoAlterado = resultadoAlterado;
	}

}
