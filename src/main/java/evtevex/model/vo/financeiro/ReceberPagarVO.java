package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * The key is filial plus codigo. Only the entidade, convenio and paciente setters call
 * addCampoAlterado; every other setter just assigns.
 */
@DataBaseTable("receberpagar")
public class ReceberPagarVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("rpg_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("rpg_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("rpg_vencimento")
    @FieldTimeStamp
    private Date vencimento;
    /**
     * valorTotal and valor are separate columns, and no setter here derives one from the other.
     */
    @DataBaseField("rpg_valortotal")
    private Double valorTotal;
    @DataBaseField("rpg_valor")
    private Double valor;
    @DataBaseField("rpg_numerodocumento")
    private String numeroDocumento;
    @DataBaseField("rpg_parcela")
    private Integer parcela;
    @DataBaseField("ent_codigo")
    @DataBaseForeignKey
    private EntidadeVO entidade;
    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
    @DataBaseField("pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;
    @DataBaseField("rpg_tipo")
    private String tipo;
    @DataBaseField("rpg_situacao")
    private String situacao;
    @DataBaseField("rpg_datacancelado")
    @FieldTimeStamp
    private Date dataCancelado;
    /**
     * razaoSocial has no column. It is filled as a side effect of setEntidade, setConvenio and
     * setPaciente, and it can also be set directly.
     */
    @FieldTransient
    private String razaoSocial;
        
    public ReceberPagarVO() {
    }

    /**
     * @return the dataCancelado
     */
    public Date getDataCancelado() {
        return dataCancelado;
    }

    /**
     * @param dataCancelado the dataCancelado to set
     */
    public void setDataCancelado(Date dataCancelado) {
        this.dataCancelado = dataCancelado;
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
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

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
    }

    /**
     * @return the vencimento
     */
    public Date getVencimento() {
        return vencimento;
    }

    /**
     * @param vencimento the vencimento to set
     */
    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    /**
     * @return the valor
     */
    public Double getValor() {
        return valor;
    }

    /**
     * @param valor the valor to set
     */
    public void setValor(Double valor) {
        this.valor = valor;
    }

    /**
     * @return the numeroDocumento
     */
    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    /**
     * @param numeroDocumento the numeroDocumento to set
     */
    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    public Integer getParcela() {
        return parcela;
    }

    /**
     * @return the entidade
     */
    public EntidadeVO getEntidade() {
        return entidade;
    }

    /**
     * @param entidade the entidade to set
     */
    public void setEntidade(EntidadeVO entidade) {
        this.entidade = entidade;
        // razaoSocial is overwritten only for a non-null entidade whose getRazaoSocial()
        // Funcoes.textoVazio does not report empty. Passing null leaves the old name in place.
        if(entidade != null && !Funcoes.textoVazio(entidade.getRazaoSocial())){
            setRazaoSocial(entidade.getRazaoSocial());
        }
        // The string is this field's own name; the convenio and paciente setters follow the same
        // pattern.
        addCampoAlterado("entidade");
    }

    /**
     * @return the convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio the convenio to set
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        // This takes the convenio's fantasia. Each of the three setters overwrites razaoSocial, so
        // the last one called with a non-empty name wins: setEntidade with "A" and then
        // setConvenio with fantasia "B" leaves "B".
        if(convenio != null && !Funcoes.textoVazio(convenio.getFantasia())){
            setRazaoSocial(convenio.getFantasia());
        }
        addCampoAlterado("convenio");
    }

    /**
     * @return the paciente
     */
    public PacienteVO getPaciente() {
        return paciente;
    }

    /**
     * @param paciente the paciente to set
     */
    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
        // The same rule applies with the paciente's nome. A paciente without a name keeps whatever
        // entidade or convenio put there.
        if(paciente != null && !Funcoes.textoVazio(paciente.getNome())){
            setRazaoSocial(paciente.getNome());
        }
        addCampoAlterado("paciente");
    }

    /**
     * @param razaoSocial the razaoSocial to set
     */
    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    /**
     * @return the razaoSocial
     */
    public String getRazaoSocial() {
        return razaoSocial;
    }

    /**
     * @param valorTotal the valorTotal to set
     */
    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * @return the valorTotal
     */
    public Double getValorTotal() {
        return valorTotal;
    }
}
