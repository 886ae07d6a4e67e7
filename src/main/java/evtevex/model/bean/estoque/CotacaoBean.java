/*
 * Holds a cotacao header for one filial, keyed by filial and codigo. It carries usuario, a
 * situacao string, three FieldTimeStamp dates and observacao, plus three in-memory sets of
 * CotacaoMaterialBean, CotacaoEntidadeBean and CotacaoMaterialEntidadeBean. Every setter,
 * including those of the FieldTransient sets, assigns and then passes the Java field name to
 * addCampoAlterado. toVO builds a CotacaoVO from a subset of the fields. buscaBeanPreenchido,
 * required by BuscaBeanPreenchido, hands back this same instance.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CotacaoVO;

import java.util.Date;
import java.util.Set;

@DataBaseTable("cotacao")
public class CotacaoBean extends AbstractThreadBean implements BuscaBeanPreenchido{

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("cot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("cot_datahora")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * situacao is a free String, and nothing in this class limits the values it may take.
     */
    @DataBaseField("cot_situacao")
    private String situacao;
    @DataBaseField("cot_datafechamento")
    @FieldTimeStamp
    private Date dataFechamento;
    @DataBaseField("cot_observacao")
    private String observacao;
    @DataBaseField("cot_dataabertura")
    @FieldTimeStamp
    private Date dataAbertura;

    /**
     * These three sets are FieldTransient, yet their setters still call addCampoAlterado, unlike
     * the transient list setters in the conferencia beans. Each set is null until its setter runs.
     */
    @FieldTransient
    private Set<CotacaoMaterialBean> materiaisCotacao;
    @FieldTransient
    private Set<CotacaoEntidadeBean> entidadesCotacao;
    @FieldTransient
    private Set<CotacaoMaterialEntidadeBean> materialEntidadeCotacao;

    public Date getDataAbertura() {
        return dataAbertura;
    }

    public void setDataAbertura(Date dataAbertura) {
        this.dataAbertura = dataAbertura;
	this.addCampoAlterado( "dataAbertura" );
    }

    public Set<CotacaoMaterialEntidadeBean> getMaterialEntidadeCotacao() {
        return materialEntidadeCotacao;
    }

    public void setMaterialEntidadeCotacao(Set<CotacaoMaterialEntidadeBean> materialEntidadeCotacao) {
        this.materialEntidadeCotacao = materialEntidadeCotacao;
	this.addCampoAlterado( "materialEntidadeCotacao" );
    }


    public Set<CotacaoEntidadeBean> getEntidadesCotacao() {
        return entidadesCotacao;
    }

    public void setEntidadesCotacao(Set<CotacaoEntidadeBean> entidadesCotacao) {
        this.entidadesCotacao = entidadesCotacao;
	this.addCampoAlterado( "entidadesCotacao" );
    }
    
    public Set<CotacaoMaterialBean> getMateriaisCotacao() {
        return materiaisCotacao;
    }

    public void setMateriaisCotacao(Set<CotacaoMaterialBean> materiaisCotacao) {
        this.materiaisCotacao = materiaisCotacao;
	this.addCampoAlterado( "materiaisCotacao" );
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
	this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
	this.addCampoAlterado("codigo");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
	this.addCampoAlterado( "dataHora" );
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
	this.addCampoAlterado( "situacao" );
    }
    
    public Date getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(Date dataFechamento) {
        this.dataFechamento = dataFechamento;
	this.addCampoAlterado( "dataFechamento" );
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
	this.addCampoAlterado( "observacao" );
    }

    /**
     * Only filial, codigo, dataHora, situacao and usuario are copied. dataAbertura,
     * dataFechamento, observacao and the three sets are not carried over, so the returned
     * CotacaoVO holds for them only what its constructor leaves there.
     */
    @Override
    public AbstractThreadBean toVO() {
        CotacaoVO cotacaoVo = new CotacaoVO();
        cotacaoVo.setFilial( this.filial );
        cotacaoVo.setCodigo( this.codigo );
        cotacaoVo.setDataHora( this.dataHora );
        cotacaoVo.setSituacao( this.situacao );
        cotacaoVo.setUsuario( this.usuario );
        return cotacaoVo;
    }

    /**
     * The result is always this instance, whatever panel is passed, so the caller gets the bean in
     * its current state with nothing taken from source.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
	return this;
    }
}
