/*
 * Holds one row of the notafiscal table: a note identified by filial plus codigo, with a series,
 * emission date, numbers, status strings, monetary totals and optional links to an entidade,
 * paciente or convenio. Field annotations give each column name and mark keys, required columns
 * and foreign references. The class adds no logic, and every accessor reads or stores exactly one
 * field. NotaFiscalServicoVO and RequisicaoNotaFiscalVO refer back to it by reference through
 * their nfi_codigo columns.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.JoinPermited;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;

import java.util.Date;

@DataBaseTable("notafiscal")
public class NotaFiscalVO extends AbstractThreadVO {

    /**
     * filial and codigo are the only two fields marked as primary key, so a codigo is identified
     * only together with its filial.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * serie is required but is not part of the key.
     */
    @DataBaseField("ser_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private SeriesVO serie;
    @DataBaseField("nfi_dataemissao")
    @FieldDate
    private Date dataEmissao;
    @DataBaseField("nfi_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    /**
     * numero is a required Long kept apart from the key field codigo; numeroRps further down is a
     * second Long number with no not-null marker.
     */
    @DataBaseField("nfi_numero")
    @DataBaseFieldNotNull
    private Long numero;
    @DataBaseField("nfi_situacao")
    private String situacao;
    /**
     * The Java name valor maps to column nfi_valortotal, while subTotal maps to nfi_subtotal; the
     * amounts in this class are all Double, whereas RequisicaoNotaFiscalVO keeps its amount as
     * BigDecimal.
     */
    @DataBaseField("nfi_valortotal")
    private Double valor;
    @DataBaseField("nfi_subtotal")
    private Double subTotal;
    @DataBaseField("nfi_tipo")
    private String tipo;
    @DataBaseField("nfi_impostoacumulado")
    private Double impostoAcumulado;
    @DataBaseField("nfi_tipocadastro")
    private String tipoCadastro;
    @DataBaseField("ent_codigo")
    @DataBaseForeignKey
    @JoinPermited
    private EntidadeVO entidade;
    @DataBaseField("pac_codigo")
    @DataBaseForeignKey
    @JoinPermited
    private PacienteVO paciente;
    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    @JoinPermited
    private ConvenioVO convenio;
    @DataBaseField("nfi_numerorps")
    private Long numeroRps;

    /**
     * @return the numeroRps
     */
    public Long getNumeroRps() {
        return numeroRps;
    }

    /**
     * @param numeroRps the numeroRps to set
     */
    public void setNumeroRps(Long numeroRps) {
        this.numeroRps = numeroRps;
    }

    /**
     * @return the tipoCadastro
     */
    public String getTipoCadastro() {
        return tipoCadastro;
    }

    /**
     * @param tipoCadastro the tipoCadastro to set
     */
    public void setTipoCadastro(String tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    /**
     * @return the impostoAcumulado
     */
    public Double getImpostoAcumulado() {
        return impostoAcumulado;
    }

    /**
     * @param impostoAcumulado the impostoAcumulado to set
     */
    public void setImpostoAcumulado(Double impostoAcumulado) {
        this.impostoAcumulado = impostoAcumulado;
    }

    /**
     * These setters store their value directly and, unlike those of RequisicaoNotaFiscalVO, never
     * call addCampoAlterado.
     */
    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public SeriesVO getSerie() {
        return serie;
    }

    public void setSerie(SeriesVO serie) {
        this.serie = serie;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public EntidadeVO getEntidade() {
        return entidade;
    }

    public void setEntidade(EntidadeVO entidade) {
        this.entidade = entidade;
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }
}
