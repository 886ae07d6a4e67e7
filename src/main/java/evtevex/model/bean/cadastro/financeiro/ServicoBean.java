/*
 * Holds one row of the servico table as a mutable bean. Each annotated field maps to a column, and
 * the composite key is filial plus codigo. Every setter for a column-backed field passes that
 * field's Java name to addCampoAlterado, which is inherited from AbstractThreadBean. The impostos
 * list travels with the bean but is marked FieldTransient and set without that call. toVO reduces
 * the bean to a ServicoVO holding only the key and the description, while toString,
 * getDescricaoCadastro and getDescricaoTabela supply display text.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.util.Funcoes;

import java.util.ArrayList;

/**
 * The annotations tie this table name and each field's column name to the bean, but the Java field
 * names differ from the columns, and each setter passes the Java name, not the column, to
 * addCampoAlterado.
 */
@DataBaseTable("servico")
public class ServicoBean extends AbstractThreadBean implements DadosEspeciaisNFSe {

    /**
     * First half of the composite key; it is marked as both primary key and foreign key, and is
     * held as a FilialVO rather than a bare code.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second half of the key, and the only field also marked DataBaseMostImportantKey.
     */
    @DataBaseField("svc_codigo")
    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("svc_descricao")
    private String descricao;

    @DataBaseField("svc_naturezaoperacao")
    private String naturezaOperacao;

    @DataBaseField("svc_tipotributacao")
    private String tipoTributacao;

    @DataBaseField("svc_tributacaomunicipal")
    private String codigoTributacaoMunicipio;

    @DataBaseField("svc_tributavel")
    private String tributavel;

    @DataBaseField("svc_itemlista")
    private String itemLista;

    @DataBaseField("svc_tipocalculodeducao")
    private String tipoCalculoDeducao;

    @DataBaseField("svc_tipodeducao")
    private String tipoDeducao;

    @DataBaseField("svc_percentualdeduzir")
    private Double percentualDeduzir;

    @DataBaseField("svc_exigibilidade")
    private Integer exigibilidadeIss;

    @DataBaseField("svc_enviardeducaonfse")
    private Boolean enviaDeducaoNfe;

    @DataBaseField("svc_percentualibpt")
    private Double percentualIbpt;

    @DataBaseField("svc_tipo")
    private String tipoServico;

    /**
     * Package-private and starts null, so getImpostos returns null until setImpostos is called;
     * the FieldTransient mark sets it apart from every column-backed field above.
     */
    @FieldTransient
    ArrayList<ServicoImpostoBean> impostos = null;

    public Double getPercentualIbpt() {
        return percentualIbpt;
    }

    public void setPercentualIbpt(Double percentualIbpt) {
        this.percentualIbpt = percentualIbpt;
        addCampoAlterado("percentualIbpt");
    }

    public void setExigibilidadeIss(Integer exigibilidadeIss) {
        this.exigibilidadeIss = exigibilidadeIss;
        addCampoAlterado("exigibilidadeIss");
    }

    public Boolean getEnviaDeducaoNfe() {
        return enviaDeducaoNfe;
    }

    public void setEnviaDeducaoNfe(Boolean enviaDeducaoNfe) {
        addCampoAlterado("enviaDeducaoNfe");
        this.enviaDeducaoNfe = enviaDeducaoNfe;
    }

    public Integer getExigibilidadeIss() {
        return exigibilidadeIss;
    }

    public Double getPercentualDeduzir() {
        return percentualDeduzir;
    }

    public void setPercentualDeduzir(Double percentualDeduzir) {
        addCampoAlterado("percentualDeduzir");
        this.percentualDeduzir = percentualDeduzir;
    }

    public String getTipoCalculoDeducao() {
        return tipoCalculoDeducao;
    }

    public void setTipoCalculoDeducao(String tipoCalculoDeducao) {
        addCampoAlterado("tipoCalculoDeducao");
        this.tipoCalculoDeducao = tipoCalculoDeducao;
    }

    public String getTipoDeducao() {
        return tipoDeducao;
    }

    public void setTipoDeducao(String tipoDeducao) {
        addCampoAlterado("tipoDeducao");
        this.tipoDeducao = tipoDeducao;
    }

    public String getItemLista() {
        return itemLista;
    }

    public void setItemLista(String itemLista) {
        addCampoAlterado("itemLista");
        this.itemLista = itemLista;
    }

    /**
     * Stores the caller's list reference as given and, unlike the column setters, passes nothing
     * to addCampoAlterado.
     */
    public void setImpostos(ArrayList<ServicoImpostoBean> impostos) {
        this.impostos = impostos;
    }

    public ArrayList<ServicoImpostoBean> getImpostos() {
        return impostos;
    }

    public String getTributavel() {
        return tributavel;
    }

    public void setTributavel(String tributavel) {
        addCampoAlterado("tributavel");
        this.tributavel = tributavel;
    }

    public String getNaturezaOperacao() {
        return naturezaOperacao;
    }

    public void setNaturezaOperacao(String naturezaOperacao) {
        addCampoAlterado("naturezaOperacao");
        this.naturezaOperacao = naturezaOperacao;
    }

    public String getTipoTributacao() {
        // When Funcoes.textoVazio reports the stored value as empty, an empty string is returned
        // in its place; any other value comes back unchanged, so this getter can return something
        // other than what setTipoTributacao stored.
        return Funcoes.textoVazio(tipoTributacao) ? "" : tipoTributacao;
    }

    public void setTipoTributacao(String tipoTributacao) {
        addCampoAlterado("tipoTributacao");
        this.tipoTributacao = tipoTributacao;
    }

    public String getCodigoTributacaoMunicipio() {
        return codigoTributacaoMunicipio;
    }

    public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio) {
        addCampoAlterado("codigoTributacaoMunicipio");
        this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(String tipoServico) {
        addCampoAlterado("tipoServico");
        this.tipoServico = tipoServico;
    }
    
    /**
     * Returns descricao, the same text as getDescricaoCadastro, so it yields null when no
     * description has been set.
     */
    @Override
    public String toString() {
        return descricao;
    }

    /**
     * Copies only filial, codigo and descricao into a new ServicoVO; the tax settings, the
     * deduction fields and the impostos list are left out of the returned object.
     */
    @Override
    public AbstractThreadBean toVO() {
        ServicoVO servico = new ServicoVO();
        servico.setFilial(getFilial());
        servico.setCodigo(getCodigo());
        servico.setDescricao(getDescricao());
        return servico;
    }

    @Override
    public String getDescricaoCadastro() {
        return descricao;
    }

    /**
     * Fixed label for this kind of record, independent of any field value.
     */
    @Override
    public String getDescricaoTabela() {
        return "Serviço";
    }
    
}
