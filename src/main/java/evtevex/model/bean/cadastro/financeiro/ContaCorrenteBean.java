/*
 * Maps one row of the contacorrente table, keyed by branch plus the reduzido number. The row
 * refers to an agency, a bank and a standard history entry, plus optional debit and credit cost
 * centres and expense and revenue accounts. Each setter stores the value and passes the Java
 * property name to addCampoAlterado. toVO gives a small ContaCorrenteVO with branch, account
 * number and reduzido. As a BuscaBeanPreenchido, the bean answers buscaBeanPreenchido with itself.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

import java.util.Date;

@DataBaseTable(value = "contacorrente")
public class ContaCorrenteBean extends AbstractThreadBean implements BuscaBeanPreenchido{

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key part, cco_reduzido, alongside filial; both are required.
     */
    @DataBaseField("cco_reduzido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer reduzido;

    /**
     * Account number kept as free text in cco_conta, with no format check in its setter.
     */
    @DataBaseField("cco_conta")
    private String conta;

    @DataBaseField("cco_titular")
    private String titular;

    /**
     * A nullable Double, so an unset balance (null) stays distinct from a zero balance (0.0).
     */
    @DataBaseField("cco_sldinicial")
    private Double saldoInicial;

    @DataBaseField("cco_dtsldinicial")
    @FieldDate
    private Date dataSaldoInicial;

    /**
     * Free-form type code; setTipo accepts any String, including null.
     */
    @DataBaseField("cco_tipo")
    private String tipo;

    /**
     * Only age_codigo is mapped here. AgenciaBean keys an agency by age_codigo, bac_codigo and
     * fil_codigo, which are the same three columns this row carries through agencia, banco and
     * filial.
     */
    @DataBaseField("age_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private AgenciaVO agencia;

    @DataBaseField("bac_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private BancoVO banco;

    /**
     * No initializer, so it is null until setInativa runs; SituacaoBean's inativo field, by
     * contrast, starts at false.
     */
    @DataBaseField("cco_inativa")
    private Boolean inativa;

    @DataBaseMultipleKey
    @DataBaseForeignKey
    @DataBaseField("hpa_codigo")
    @DataBaseFieldNotNull
    private HistoricoPadraoVO historicoPadrao;

    /**
     * The debit and credit cost centres use separate columns but the same CentroCustoVO type, and
     * both are optional.
     */
    @DataBaseForeignKey
    @DataBaseField("ccu_reduzidodebito")
    private CentroCustoVO centroDebito;

    @DataBaseForeignKey
    @DataBaseField("ccu_reduzidocredito")
    private CentroCustoVO centroCredito;

    /**
     * The expense and revenue accounts map to two PlanoContaVO columns; neither is marked
     * required.
     */
    @DataBaseForeignKey
    @DataBaseField("plc_reduzidodespesa")
    private PlanoContaVO planoDespesa;

    @DataBaseForeignKey
    @DataBaseField("plc_reduzidoreceita")
    private PlanoContaVO planoReceita;

    /**
     * The result carries only filial, conta and reduzido, which are read through this bean's own
     * getters.
     */
    @Override
    public AbstractThreadBean toVO() {

        ContaCorrenteVO cc = new ContaCorrenteVO();
        cc.setFilial(getFilial());
        cc.setConta(getConta());
        cc.setReduzido(getReduzido());

        return cc;
    }

    public PlanoContaVO getPlanoDespesa() {
        return planoDespesa;
    }

    public PlanoContaVO getPlanoReceita() {
        return planoReceita;
    }

    public CentroCustoVO getCentroDebito() {
        return centroDebito;
    }

    public CentroCustoVO getCentroCredito() {
        return centroCredito;
    }

    /**
     * Like the other setters, it passes the property name ("planoDespesa"), not the column
     * plc_reduzidodespesa, to addCampoAlterado.
     */
    public void setPlanoDespesa(PlanoContaVO planoDespesa) {
        this.planoDespesa = planoDespesa;
        addCampoAlterado("planoDespesa");
    }

    public void setPlanoReceita(PlanoContaVO planoReceita) {
        this.planoReceita = planoReceita;
        addCampoAlterado("planoReceita");
    }

    public void setCentroDebito(CentroCustoVO centroDebito) {
        this.centroDebito = centroDebito;
        addCampoAlterado("centroDebito");
    }

    public void setCentroCredito(CentroCustoVO centroCredito) {
        this.centroCredito = centroCredito;
        addCampoAlterado("centroCredito");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getReduzido() {
        return reduzido;
    }

    public void setReduzido(Integer reduzido) {
        this.reduzido = reduzido;
        addCampoAlterado("reduzido");
    }

    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
        addCampoAlterado("conta");
    }

    public String getTitular() {
        return titular;
    }

    public void setTitular(String titular) {
        this.titular = titular;
        addCampoAlterado("titular");
    }

    public Double getSaldoInicial() {
        return saldoInicial;
    }

    public void setSaldoInicial(Double saldoInicial) {
        this.saldoInicial = saldoInicial;
        addCampoAlterado("saldoInicial");
    }

    public Date getDataSaldoInicial() {
        return dataSaldoInicial;
    }

    public void setDataSaldoInicial(Date dataSaldoInicial) {
        this.dataSaldoInicial = dataSaldoInicial;
        addCampoAlterado("dataSaldoInicial");
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
        addCampoAlterado("tipo");
    }

    public AgenciaVO getAgencia() {
        return agencia;
    }

    public void setAgencia(AgenciaVO agencia) {
        this.agencia = agencia;
        addCampoAlterado("agencia");
    }

    public BancoVO getBanco() {
        return banco;
    }

    public void setBanco(BancoVO banco) {
        this.banco = banco;
        addCampoAlterado("banco");
    }

    public Boolean getInativa() {
        return inativa;
    }

    public void setInativa(Boolean inativa) {
        this.inativa = inativa;
        addCampoAlterado("inativa");
    }

    public HistoricoPadraoVO getHistoricoPadrao() {
        return historicoPadrao;
    }

    public void setHistoricoPadrao(HistoricoPadraoVO historicoPadrao) {
        this.historicoPadrao = historicoPadrao;
        addCampoAlterado("historicoPadrao");
    }

    /**
     * Ignores source and returns this bean as it stands. The argument is never read, so a null
     * source causes no error here.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        return this;
    }
    
    
}
