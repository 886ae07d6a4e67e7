/*
 * Maps one row of the interfaceexmreqsimples table onto a bean whose fields are tied to columns by
 * annotations. Six reference fields together form the composite primary key, and four text columns
 * hold the row's payload. Each setter assigns its field and then passes the field's name to
 * addCampoAlterado, which the AbstractThreadBean base class provides. toVO builds an
 * InterfaceExmReqSimplesVO that carries only the key references, so callers that need the text
 * columns must read them from the bean itself.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqSimplesVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

/**
 * A row is identified by all six annotated reference fields together: filial, interfaceamento,
 * exame, matColeta, requisicao and recipiente. Each is marked not-null and foreign key, so a row
 * with any of them left unset has no complete key.
 */
@DataBaseTable("interfaceexmreqsimples")
public class InterfaceExmReqSimplesBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;

    @DataBaseField("req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RequisicaoVO requisicao;

    @DataBaseField("rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;

    @DataBaseField("ers_resultado")
    private String resultado;

    @DataBaseField("ers_repeticao")
    private String repeticao;

    @DataBaseField("ers_qualitativo")
    private String qualitativo;

    /**
     * The value is held as a raw String, and nothing in this class parses it or checks that it is
     * XML.
     */
    @DataBaseField("ers_xmlvalores")
    private String xmlValores;

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Every setter follows this pattern. It passes the Java field name ("filial"), not the column
     * name ("fil_codigo"), so renaming a field means changing this string as well.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        this.addCampoAlterado("interfaceamento");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        this.addCampoAlterado("requisicao");
    }

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
        this.addCampoAlterado("recipiente");
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
        this.addCampoAlterado("resultado");
    }

    public String getRepeticao() {
        return repeticao;
    }

    public void setRepeticao(String repeticao) {
        this.repeticao = repeticao;
        this.addCampoAlterado("repeticao");
    }

    public String getQualitativo() {
        return qualitativo;
    }

    public void setQualitativo(String qualitativo) {
        this.qualitativo = qualitativo;
        this.addCampoAlterado("qualitativo");
    }

    public String getXmlValores() {
        return xmlValores;
    }

    public void setXmlValores(String xmlValores) {
        this.xmlValores = xmlValores;
        this.addCampoAlterado("xmlValores");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only the six key references are passed to the VO. For example, a bean with all ten
        // fields set yields a VO that gets six of them, and resultado, repeticao, qualitativo and
        // xmlValores are not set here.
        InterfaceExmReqSimplesVO ies = new InterfaceExmReqSimplesVO();
        ies.setExame(this.exame);
        ies.setFilial(this.filial);
        ies.setInterfaceamento(this.interfaceamento);
        ies.setMatColeta(this.matColeta);
        ies.setRecipiente(this.recipiente);
        ies.setRequisicao(this.requisicao);
        return ies;
    }
}
