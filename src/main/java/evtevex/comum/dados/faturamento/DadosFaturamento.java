/*
 * Holds the billing data of one requisition: branch, payer, doctor, patient and address, totals,
 * export settings, a list of per-exam records and a list of problems found. The setters for the
 * two guide numbers, the repasse guide validity and the four totals pass the old and new values
 * through isValorAlterado into a sticky change flag. That flag then reports whether any of those
 * values changed since it was last cleared. The exam list is created on first use, and the problem
 * list silently drops null and duplicate entries. clone rebuilds an instance through the setters
 * and clones each exam, and toString gives a one-line label.
 */
package evtevex.comum.dados.faturamento;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.TabelaANS;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;

public class DadosFaturamento implements Cloneable {

    //<editor-fold defaultstate="collapsed" desc="Variaveis">
    private int                         requisicao;
    /**
     * Starts true, so a new instance counts as billable until setFaturar(false) is called; clone
     * carries the source's value over instead of the default.
     */
    private boolean                     faturar                   = true;
    /**
     * Starts true on every new instance; only setRequisicaoExpandida changes it.
     */
    private boolean                     requisicaoExpandida       = true;
    private int                         codigoFilial;
    private String                      cnpjFilial;
    private String                      razaoSocialFilial;
    private String                      cid10;
    //Pagador
    private int                         codigoConvenio;
    private String                      convenioRazao;
    private String                      convenioFantasia;
    private int                         codigoConvenioPrincipal;
    private String                      razaoConvenioPrincipal;
    private String                      fantasiaConvenioPrincipal;
    //Medico
    private String                      nomeMedico;
    private String                      crmMedico;
    private String                      conselhoMedico;
    private String                      ufMedico;
    /**
     * May remain null; getValorBalcao hides that by returning zero, while the field itself, and
     * what clone copies, stays null.
     */
    private BigDecimal                  valorBalcao;
    //Dados gerais
    private String                      nomePaciente;
    private String                      racaCorPaciente;
    private String                      etniaPaciente;
    private String                      nacionalidadePaciente;
    private String                      nacionalidadeDescricao;
    private String                      etniaDescricao;
    private Date                        dataRequisicao;
    private Date                        dataFaturaRequisicao;
    private Time                        horaRequisicao;
    private Time                        horaFaturaRequisicao;
    private String                      codigoColeta;
    private String                      codigoDestino;
    private int                         codigoSituacao;
    private String                      codigoAla;
    private String                      descricaoAla;
    private String                      descricaoSituacao;
    private String                      descricaoColeta;
    private String                      descricaoDestino;
    //Outros dados
    private String                      quarto;
    private String                      leito;
    private String                      nomeTitular;
    private boolean                     faturarFaltaMaterial;
    private boolean                     faturarRecoleta;
    private BigDecimal                  valorMulta;
    private BigDecimal                  valorMora;
    private BigDecimal                  valorBonus;
    private BigDecimal                  valorAcrescimo;
    private String                      tipoCalculoFatura;
    private String                      tipoCalculoCH;
    private boolean                     cobrarMaterial;
    private BigDecimal                  percentualBalcaoMaterial;
    private BigDecimal                  valorCHConvenio;
    private String                      ordemFatura;
    private String                      titularDependente;
    private boolean                     faturarFiliais;
    private String                      matricula;
    private String                      nomePlano;
    private Date                        validadeCarteira;
    private BigDecimal                  valorTotal;
    private BigDecimal                  valorTotalCH;
    private BigDecimal                  valorTotalExames;
    private BigDecimal                  valorTotalMateriais;
    /**
     * Starts false; only setDeveGuia turns it on.
     */
    private boolean                     deveGuia                            = false;
    /**
     * Starts as an empty string rather than null, unlike most String fields here, so reading it
     * before any setter call gives "" and not null.
     */
    private String                      protocoloEletronico                 = "";
    private boolean                     tabelaTipoCBHPM                     = false;
    private BigDecimal                  valorUCO;
    /**
     * Starts true, so an instance counts as conferred until setGuiaConferida(false) is called.
     */
    private boolean                     guiaConferida                       = true;
    private String                      guiaPrincipal;
    private String                      guia;
    //Variaveis de exportação
    private int                         codigoConvenioRepasse;
    private boolean                     isAgruparAmb                        = false;
    private int                         codigoPaciente;
    private int                         codigoTabelaPreco;
    /**
     * Null until setTipoTabela runs; readers must handle a missing table type.
     */
    private TabelaANS.TiposTabela       tipoTabela                          = null;
    private String                      guiaRepasse;
    private Date                        validadeGuiaRepasse;
    private boolean                     isConvenioRepasse;
    private String                      codigoMedicoOperadora;
    private String                      faturaEletronica;
    private String                      nomeProtocolo;
    private String                      cpfMedico;
    /**
     * Empty string by default; getXmlCbo and setXmlCbo read and write this field under a
     * differently cased name.
     */
    private String                      xmlCBO                              = "";
    private String                      codigoCnesExecutante                = null;
    private String                      configuracaoRegistroAns             = null;
    private String                      configuracaoCodigoPrestador         = null;
    private String                      configuracaoCbos                    = null;
    private Date                        dataInicioFatura                    = null;
    private Date                        dataFinalFatura                     = null;
    private String                      cidadeConvenio                      = null;
    private String                      ufConvenio                          = null;
    private String                      cnpjCpf                             = null;
    /**
     * Stored by reference; setDadosTotalGeral and clone both keep the same object, so a change
     * made through one holder is seen by every holder sharing it.
     */
    private DadosTotalGeral             dadosTotalGeral                     = null;
    private String                      enderecoPaciente                    = null;
    private String                      logradouroPaciente                  = null;
    private String                      numeroEndereco                      = null;
    private String                      cepPaciente                         = null;
    private String                      cidadePaciente                      = null;
    private String                      cidadePacienteNome                  = null;
    private String                      bairroPaciente                      = null;
    private String                      bairroPacienteDescricao             = null;
    private String                      codigoCNES                          = null;
    private String                      cnsPaciente                         = null;
    private String                      complementoEndereco                 = null;
    private String                      codigoIbge                          = null;
    /**
     * Change flag fed by the tracked setters through the two-argument setDadosAlterados. Once true
     * it stays true until setDadosAlterados(boolean), or the two-argument form with forcarTroca
     * true, writes false.
     */
    private boolean                     isDadosAlterados                    = false;
    private String                      tipoRateio;
    private boolean                     rateio;
    /**
     * The initializer reads ParametrosGerais once, each time an instance is constructed, so the
     * instance keeps that number of places afterwards unless setCasasDecimais replaces it.
     */
    private int                         casasDecimais                       = ParametrosGerais.getCasasPrecoExame();
    /**
     * Read from ParametrosGerais when the object is built, in the same way as casasDecimais; clone
     * overwrites it with the source's value.
     */
    private RoundingMode                tipoArredondamento                  = ParametrosGerais.getArredondamentoPrecoExame();
    /**
     * Null until the first adicionaExame call or a setExames call; getExame and getExamesCount
     * treat null as an empty list.
     */
    private ArrayList<DadosExameFaturamento> exames;
    /**
     * Anonymous ArrayList subclass whose single-argument add filters entries. Other insertion
     * methods, such as add(int, obj) or addAll, are inherited unchanged and do not filter.
     */
    private ArrayList<DetalhamentoErroFaturamento> listaProblemas           = new ArrayList<DetalhamentoErroFaturamento>() {

        @Override
        public boolean add(DetalhamentoErroFaturamento obj) {
            // contains scans the list with equals, so an entry counts as a duplicate when
            // DetalhamentoErroFaturamento.equals says so, not only when it is the same object.
            if (obj != null && !contains(obj)) {
                return super.add(obj);
            }
            // Reports true even when the entry was skipped as null or duplicate, so a caller
            // cannot tell from the result whether the list grew.
            return true;
        }
    };

    public DadosTotalGeral getDadosTotalGeral() {
        return dadosTotalGeral;
    }

    public void setDadosTotalGeral(DadosTotalGeral dadosTotalGeral) {
        this.dadosTotalGeral = dadosTotalGeral;
    }

    public boolean isDadosAlterados() {
        return isDadosAlterados;
    }

    public void setDadosAlterados(boolean isDadosAlterados) {
        this.isDadosAlterados = isDadosAlterados;
    }

    /**
     * Gives the change test used by the tracked setters: both null means unchanged, exactly one
     * null means changed, otherwise the two toString texts are compared.
     */
    public boolean isValorAlterado(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return false;
        } else if ((obj1 != null && obj2 == null)
                || (obj1 == null && obj2 != null)) {
            return true;
        } else {
            if (obj1 != null) {
                // Comparing text makes representation count. new BigDecimal("10.0") against new
                // BigDecimal("10.00") gives "10.0" versus "10.00", so it reports a change even
                // though the amounts are equal, and two Dates compare by their formatted text.
                return !obj1.toString().equals(obj2.toString());
            } else {
                return false;
            }
        }

    }

    /**
     * With forcarTroca true the flag is overwritten; with false it can only be raised, never
     * lowered.
     */
    public void setDadosAlterados(boolean isDadosAlterados, boolean forcarTroca) {
        if (forcarTroca) {
            this.isDadosAlterados = isDadosAlterados;
        } else {
            // Logical OR keeps an earlier change. Example: flag true and a call with (false,
            // false) leaves it true; flag false and a call with (true, false) sets it true.
            this.isDadosAlterados = this.isDadosAlterados || isDadosAlterados;
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="CNES do Executante">

    public String getCodigoCnesExecutante() {
        return codigoCnesExecutante;
    }

    public void setCodigoCnesExecutante(String codigoCnesExecutante) {
        this.codigoCnesExecutante = codigoCnesExecutante;
    }
    //</editor-fold>

    public void setConvenioRepasse(boolean isConvenioRepasse) {
        this.isConvenioRepasse = isConvenioRepasse;
    }

    public boolean getConvenioRepasse() {
        return isConvenioRepasse;
    }

    public void setGuiaRepasse(String guiaRepasse) {
        // The comparison must run before the assignment. Reversed, it would compare the new value
        // with itself and never mark a change.
        this.setDadosAlterados(isValorAlterado(this.guiaRepasse, guiaRepasse), false);
        this.guiaRepasse = guiaRepasse;
    }

    public void setGuia(String guia) {
        // Unlike setGuiaPrincipal and setGuiaRepasse, this setter leaves the change flag
        // untouched.
        this.guia = guia;
    }

    public String getGuia() {
        return guia;
    }

    public String getGuiaRepasse() {
        return guiaRepasse;
    }

    public void setValidadeGuiaRepasse(Date validadeGuiaRepasse) {
        // Dates are compared through isValorAlterado's toString text, so two Date objects showing
        // the same second count as unchanged even if their milliseconds differ.
        this.setDadosAlterados(isValorAlterado(this.validadeGuiaRepasse, validadeGuiaRepasse), false);
        this.validadeGuiaRepasse = validadeGuiaRepasse;
    }

    public Date getValidadeGuiaRepasse() {
        return validadeGuiaRepasse;
    }

    public TabelaANS.TiposTabela getTipoTabela() {
        return tipoTabela;
    }

    public void setTipoTabela(TabelaANS.TiposTabela tipoTabela) {
        this.tipoTabela = tipoTabela;
    }

    public void setCodigoTabelaPreco(int codigoTabelaPreco) {
        this.codigoTabelaPreco = codigoTabelaPreco;
    }

    public int getCodigoTabelaPreco() {
        return codigoTabelaPreco;
    }

    public int getCodigoPaciente() {
        return codigoPaciente;
    }

    public void setCodigoPaciente(int codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }
    //Parte dos erros

    public ArrayList<DetalhamentoErroFaturamento> getListaProblemas() {
        // Returns the live list, not a copy. Adding through it still goes through the filtering
        // add, and clearing it empties this object's problems.
        return listaProblemas;
    }

    public void addProblema(DetalhamentoErroFaturamento problema) {
        // Null or duplicate problems are dropped by the list itself, so calling this twice with
        // equal problems stores one entry.
        listaProblemas.add(problema);
    }

    public void clearProblemas() {
        // Removes the problems only; the change flag and the exam data are left as they are.
        listaProblemas.clear();
    }

    public boolean haProblemas() {
        // True as soon as one problem is stored. Because nulls are never stored, adding null
        // leaves this false on an empty list.
        return !listaProblemas.isEmpty();
    }

    //Fim da parte dos erros
    public void setXmlCbo(String xmlCbo) {
        this.xmlCBO = xmlCbo;
    }

    public String getXmlCbo() {
        return xmlCBO;
    }

    public void setCodigoMedicoOperadora(String codigoMedicoOperadora) {
        this.codigoMedicoOperadora = codigoMedicoOperadora;
    }

    public String getCodigoMedicoOperadora() {
        return codigoMedicoOperadora;
    }

    public void setFaturaEletronica(String faturaEletronica) {
        this.faturaEletronica = faturaEletronica;
    }

    public String getFaturaEletronica() {
        return faturaEletronica;
    }

    public void setNomeProtocolo(String nomeProtocolo) {
        this.nomeProtocolo = nomeProtocolo;
    }

    public String getNomeProtocolo() {
        return nomeProtocolo;
    }

    public void setCpfMedico(String cpfMedico) {
        this.cpfMedico = cpfMedico;
    }

    public String getCpfMedico() {
        return cpfMedico;
    }

    public void setCRMMedico(String crmMedico) {
        this.crmMedico = crmMedico;
    }

    public void setUFMedico(String ufMedico) {
        this.ufMedico = ufMedico;
    }

    public void setConselhoMedico(String conselhoMedico) {
        this.conselhoMedico = conselhoMedico;
    }

    public String getCRMMedico() {
        return crmMedico;
    }

    public String getConselhoMedico() {
        return conselhoMedico;
    }

    public String getUFMedico() {
        return ufMedico;
    }

    public void setCodigoConvenioPrincipal(int codigoConvenioPrincipal) {
        this.codigoConvenioPrincipal = codigoConvenioPrincipal;
    }

    public void setRazaoConvenioPrincipal(String razaoConvenioPrincipal) {
        this.razaoConvenioPrincipal = razaoConvenioPrincipal;
    }

    public void setFantasiaConvenioPrincipal(String fantasiaConvenioPrincipal) {
        this.fantasiaConvenioPrincipal = fantasiaConvenioPrincipal;
    }

    public int getCodigoConvenioPrincipal() {
        return codigoConvenioPrincipal;
    }

    public String getRazaoConvenioPrincipal() {
        return razaoConvenioPrincipal;
    }

    public String getFantasiaConvenioPrincipal() {
        return fantasiaConvenioPrincipal;
    }

    //<editor-fold defaultstate="collapsed" desc="Gets e Sets">
    public boolean getAgruparAmb() {
        return isAgruparAmb;
    }

    public void setAgruparAmb(boolean isAgruparAmb) {
        this.isAgruparAmb = isAgruparAmb;
    }

    public Date getDataInicioFatura() {
        return dataInicioFatura;
    }

    public void setDataInicioFatura(Date dataInicioFatura) {
        this.dataInicioFatura = dataInicioFatura;
    }

    public Date getDataFinalFatura() {
        return dataFinalFatura;
    }

    public void setDataFinalFatura(Date dataFinalFatura) {
        this.dataFinalFatura = dataFinalFatura;
    }

    public String getCidadeConvenio() {
        return cidadeConvenio;
    }

    public void setCidadeConvenio(String cidadeConvenio) {
        this.cidadeConvenio = cidadeConvenio;
    }

    public String getUfConvenio() {
        return ufConvenio;
    }

    public void setUfConvenio(String ufConvenio) {
        this.ufConvenio = ufConvenio;
    }

    public String getCnpjCpf() {
        return cnpjCpf;
    }

    public void setCnpjCpf(String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
    }

    public String getEnderecoPaciente() {
        return enderecoPaciente;
    }

    public void setEnderecoPaciente(String enderecoPaciente) {
        this.enderecoPaciente = enderecoPaciente;
    }

    public String getNumeroEndereco() {
        return numeroEndereco;
    }

    public void setNumeroEndereco(String numeroEndereco) {
        this.numeroEndereco = numeroEndereco;
    }

    public String getCepPaciente() {
        return cepPaciente;
    }

    public void setCepPaciente(String cepPaciente) {
        this.cepPaciente = cepPaciente;
    }

    public String getCidadePaciente() {
        return cidadePaciente;
    }

    public void setCidadePaciente(String cidadePaciente) {
        this.cidadePaciente = cidadePaciente;
    }

    public String getCidadePacienteNome() {
        return cidadePacienteNome;
    }

    public void setCidadePacienteNome(String cidadePacienteNome) {
        this.cidadePacienteNome = cidadePacienteNome;
    }

    public String getBairroPaciente() {
        return bairroPaciente;
    }

    public void setBairroPaciente(String bairroPaciente) {
        this.bairroPaciente = bairroPaciente;
    }

    public String getBairroPacienteDescricao() {
        return bairroPacienteDescricao;
    }

    public void setBairroPacienteDescricao(String bairroPacienteDescricao) {
        this.bairroPacienteDescricao = bairroPacienteDescricao;
    }

    public String getCodigoCNES() {
        return codigoCNES;
    }

    public void setCodigoCNES(String codigoCNES) {
        this.codigoCNES = codigoCNES;
    }

    public String getCnsPaciente() {
        return cnsPaciente;
    }

    public void setCnsPaciente(String cnsPaciente) {
        this.cnsPaciente = cnsPaciente;
    }

    public String getLogradouroPaciente() {
        return logradouroPaciente;
    }

    public void setLogradouroPaciente(String logradouroPaciente) {
        this.logradouroPaciente = logradouroPaciente;
    }

    public String getCodigoIbge() {
        return codigoIbge;
    }

    public void setCodigoIbge(String codigoIbge) {
        this.codigoIbge = codigoIbge;
    }

    //</editor-fold>
    public void adicionaExame(DadosExameFaturamento d) {
        // A null exam is ignored, and the list is created on first use, so an instance that never
        // receives an exam keeps exames null.
        if (d != null) {
            if (exames == null) {
                exames = new ArrayList<DadosExameFaturamento>();
            }

            exames.add(d);
        }
    }

    public DadosExameFaturamento getExame(int i) {
        if (exames != null) {
            // Delegates to ArrayList.get, so an index outside 0 to size minus 1 throws
            // IndexOutOfBoundsException.
            return exames.get(i);
        }

        // Returned for any index when no exam list exists yet.
        return null;
    }

    public int getExamesCount() {
        // Gives 0 for a null list, which lets loops such as the one in clone run without a null
        // check.
        return exames != null ? exames.size() : 0;
    }

    public ArrayList<DadosExameFaturamento> getExames() {
        // Returns the stored reference, which may be null, and changes made through it affect this
        // object.
        return exames;
    }

    public void setExames(ArrayList<DadosExameFaturamento> exames) {
        // Stores the caller's list itself, so later changes to that list show here; passing null
        // makes getExamesCount 0 again.
        this.exames = exames;
    }

    public boolean requisicaoApenasSelecionada() {
        // Iterates the list directly; it stops at the first exam whose getFaturar is false.
        for (DadosExameFaturamento dadosExameFaturamento : exames) {
            if (!dadosExameFaturamento.getFaturar()) {
                return false;
            }
        }

        // Reached when every exam is marked for billing, and also for an empty list, which has
        // nothing to reject.
        return true;
    }

    public void setCodigoFilial(int filial) {
        codigoFilial = filial;
    }

    public void setCnpjFilial(String cnpjFilial) {
        this.cnpjFilial = cnpjFilial;
    }

    public void setRazaoSocialFilial(String razaoSocialFilial) {
        this.razaoSocialFilial = razaoSocialFilial;
    }

    public void setCid10(String cid10) {
        this.cid10 = cid10;
    }

    public void setGuiaPrincipal(String guiaPrincipal) {
        // Tracked like the totals. Example: old value null and new value "123" marks a change;
        // "123" replaced by "123" leaves the flag as it was.
        this.setDadosAlterados(isValorAlterado(this.guiaPrincipal, guiaPrincipal), false);
        this.guiaPrincipal = guiaPrincipal;
    }

    public void setRequisicao(int requisicao) {
        this.requisicao = requisicao;
    }

    public void setRequisicaoExpandida(boolean b) {
        requisicaoExpandida = b;
    }

    public void setFaturar(boolean b) {
        faturar = b;
    }

    public void setCodigoConvenio(int codigo) {
        codigoConvenio = codigo;
    }

    public void setCodigoConvenioRepasse(int codigo) {
        codigoConvenioRepasse = codigo;
    }

    public void setConvenioRazao(String razao) {
        convenioRazao = razao;
    }

    public void setConvenioFantasia(String fantasia) {
        convenioFantasia = fantasia;
    }

    public void setNomeMedico(String nome) {
        nomeMedico = nome;
    }

    public void setValorBalcao(BigDecimal valor) {
        valorBalcao = valor;
    }

    public void setNomePaciente(String nome) {
        nomePaciente = nome;
    }

    public void setDataRequisicao(Date data) {
        dataRequisicao = data;
    }

    public void setDataFaturaRequisicao(Date data) {
        dataFaturaRequisicao = data;
    }

    public void setHoraRequisicao(Time hora) {
        horaRequisicao = hora;
    }

    public void setHoraFaturaRequisicao(Time hora) {
        horaFaturaRequisicao = hora;
    }

    public void setCodigoColeta(String codigo) {
        codigoColeta = codigo;
    }

    public void setCodigoDestino(String codigo) {
        codigoDestino = codigo;
    }

    public void setCodigoAla(String codigo) {
        codigoAla = codigo;
    }

    public void setCodigoSituacao(int codigo) {
        codigoSituacao = codigo;
    }

    public void setDescricaoSituacao(String descricao) {
        descricaoSituacao = descricao;
    }

    public void setDescricaoColeta(String descricao) {
        descricaoColeta = descricao;
    }

    public void setDescricaoDestino(String descricao) {
        descricaoDestino = descricao;
    }

    public void setDescricaoAla(String descricao) {
        descricaoAla = descricao;
    }

    public void setQuarto(String quarto) {
        this.quarto = quarto;
    }

    public void setLeito(String leito) {
        this.leito = leito;
    }

    public void setNomeTitular(String nome) {
        nomeTitular = nome;
    }

    public void setFaturarFaltaMaterial(boolean b) {
        faturarFaltaMaterial = b;
    }

    public void setFaturarRecoleta(boolean b) {
        faturarRecoleta = b;
    }

    public void setValorMulta(BigDecimal valor) {
        valorMulta = valor;
    }

    public void setValorMora(BigDecimal valor) {
        valorMora = valor;
    }

    public void setValorBonus(BigDecimal valor) {
        valorBonus = valor;
    }

    public void setValorAcrescimo(BigDecimal valor) {
        valorAcrescimo = valor;
    }

    public void setTipoCalculoFatura(String tipo) {
        tipoCalculoFatura = tipo;
    }

    public void setTipoCalculoCH(String tipo) {
        tipoCalculoCH = tipo;
    }

    public void setCobrarMaterial(boolean b) {
        cobrarMaterial = b;
    }

    public void setPercentualBalcaoMaterial(BigDecimal d) {
        percentualBalcaoMaterial = d;
    }

    public void setValorCHConvenio(BigDecimal valor) {
        valorCHConvenio = valor;
    }

    public void setOrdemFatura(String ordem) {
        ordemFatura = ordem;
    }

    public void setTitularDependente(String tipo) {
        titularDependente = tipo;
    }

    public void setFaturarFiliais(boolean b) {
        faturarFiliais = b;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setNomePlano(String nomePlano) {
        this.nomePlano = nomePlano;
    }

    public void setValidadeCarteira(Date validadeCarteira) {
        this.validadeCarteira = validadeCarteira;
    }

    public void setValorTotal(BigDecimal valor) {
        // Tracked total. Example: old null and new 0 counts as a change, and old 100.00 and new
        // 100.00 does not; the flag then stays raised whatever later values arrive.
        this.setDadosAlterados(isValorAlterado(valorTotal, valor), false);
        valorTotal = valor;
    }

    public void setValorTotalCH(BigDecimal valor) {
        // Same tracking as setValorTotal, applied to the CH total.
        this.setDadosAlterados(isValorAlterado(valorTotalCH, valor), false);
        valorTotalCH = valor;
    }

    public void setValorTotalMateriais(BigDecimal valor) {
        // Same tracking as setValorTotal, applied to the materials total.
        this.setDadosAlterados(isValorAlterado(valorTotalMateriais, valor), false);
        valorTotalMateriais = valor;
    }

    public void setValorTotalExames(BigDecimal valor) {
        // Same tracking as setValorTotal, applied to the exams total.
        this.setDadosAlterados(isValorAlterado(valorTotalExames, valor), false);
        valorTotalExames = valor;
    }

    public void setDeveGuia(boolean deveGuia) {
        this.deveGuia = deveGuia;
    }

    public int getCodigoFilial() {
        return codigoFilial;
    }

    public String getCnpjFilial() {
        return cnpjFilial;
    }

    public String getRazaoSocialFilial() {
        return razaoSocialFilial;
    }

    public String getCid10() {
        return cid10;
    }

    public int getRequisicao() {
        return requisicao;
    }

    public String getGuiaPrincipal() {
        return guiaPrincipal;
    }

    public boolean getRequisicaoExpandida() {
        return requisicaoExpandida;
    }

    public boolean getFaturar() {
        return faturar;
    }

    public int getCodigoConvenio() {
        return codigoConvenio;
    }

    public int getCodigoConvenioRepasse() {
        return codigoConvenioRepasse;
    }

    public String getConvenioRazao() {
        return convenioRazao;
    }

    public String getConvenioFantasia() {
        return convenioFantasia;
    }

    public String getNomeMedico() {
        return nomeMedico;
    }

    public BigDecimal getValorBalcao() {
        // A null field yields a fresh zero with scale 0 on each call, so callers can add to it
        // without a null check, but the field stays null.
        return valorBalcao == null ? new BigDecimal(0) : valorBalcao;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public Date getDataRequisicao() {
        return dataRequisicao;
    }

    public Date getDataFaturaRequisicao() {
        return dataFaturaRequisicao;
    }

    public Time getHoraRequisicao() {
        return horaRequisicao;
    }

    public Time getHoraFaturaRequisicao() {
        return horaFaturaRequisicao;
    }

    public String getCodigoColeta() {
        return codigoColeta;
    }

    public String getCodigoDestino() {
        return codigoDestino;
    }

    public String getCodigoAla() {
        return codigoAla;
    }

    public int getCodigoSituacao() {
        return codigoSituacao;
    }

    public String getDescricaoSituacao() {
        return descricaoSituacao;
    }

    public String getDescricaoColeta() {
        return descricaoColeta;
    }

    public String getDescricaoAla() {
        return descricaoAla;
    }

    public String getDescricaoDestino() {
        return descricaoDestino;
    }

    public String getQuarto() {
        return quarto;
    }

    public String getLeito() {
        return leito;
    }

    public String getNomeTitular() {
        return nomeTitular;
    }

    public boolean getFaturarFaltaMaterial() {
        return faturarFaltaMaterial;
    }

    public boolean getFaturarRecoleta() {
        return faturarRecoleta;
    }

    public BigDecimal getValorMulta() {
        return valorMulta;
    }

    public BigDecimal getValorMora() {
        return valorMora;
    }

    public BigDecimal getValorBonus() {
        return valorBonus;
    }

    public BigDecimal getValorAcrescimo() {
        return valorAcrescimo;
    }

    public String getTipoCalculoFatura() {
        return tipoCalculoFatura;
    }

    public String getTipoCalculoCH() {
        return tipoCalculoCH;
    }

    public boolean getCobrarMaterial() {
        return cobrarMaterial;
    }

    public BigDecimal getPercentualBalcaoMaterial() {
        return percentualBalcaoMaterial;
    }

    public BigDecimal getValorCHConvenio() {
        return valorCHConvenio;
    }

    public String getOrdemFatura() {
        return ordemFatura;
    }

    public String getTitularDependente() {
        return titularDependente;
    }

    public boolean getFaturarFilais() {
        return faturarFiliais;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public Date getValidadeCarteira() {
        return validadeCarteira;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public BigDecimal getValorTotalCH() {
        return valorTotalCH;
    }

    public BigDecimal getValorTotalMateriais() {
        return valorTotalMateriais;
    }

    public BigDecimal getValorTotalExames() {
        return valorTotalExames;
    }

    public boolean getDeveGuia() {
        return deveGuia;
    }

    public String getProtocoloEletronico() {
        return protocoloEletronico;
    }

    public void setProtocoloEletronico(String protocoloEletronico) {
        this.protocoloEletronico = protocoloEletronico;
    }

    public boolean isTabelaTipoCBHPM() {
        return tabelaTipoCBHPM;
    }

    public void setTabelaTipoCBHPM(boolean tabelaTipoCBHPM) {
        this.tabelaTipoCBHPM = tabelaTipoCBHPM;
    }

    public BigDecimal getValorUCO() {
        return valorUCO;
    }

    public void setValorUCO(BigDecimal valorUCO) {
        this.valorUCO = valorUCO;
    }

    public boolean isGuiaConferida() {
        return guiaConferida;
    }

    public void setGuiaConferida(boolean guiaConferida) {
        this.guiaConferida = guiaConferida;
    }

    public String getConfiguracaoRegistroAns() {
        return configuracaoRegistroAns;
    }

    /**
     * Define o registro ANS da configuração do convênio
     *
     * @param conf registro ANS
     */
    public void setConfiguracaoRegistroAns(String conf) {
        configuracaoRegistroAns = conf;
    }

    public String getConfiguracaoCodigoPrestador() {
        return configuracaoCodigoPrestador;
    }

    public void setConfiguracaoCodigoPrestador(String conf) {
        configuracaoCodigoPrestador = conf;
    }

    public void setConfiguracaoCbos(String cbos) {
        configuracaoCbos = cbos;
    }

    public String getConfiguracaoCbos() {
        return configuracaoCbos;
    }

    public String getComplementoEndereco() {
        return complementoEndereco;
    }

    public void setComplementoEndereco(String complementoEndereco) {
        this.complementoEndereco = complementoEndereco;
    }

    public String getTipoRateio() {
        return tipoRateio;
    }

    public void setTipoRateio(String tipoRateio) {
        this.tipoRateio = tipoRateio;
    }

    public boolean isRateio() {
        return rateio;
    }

    public void setRateio(boolean rateio) {
        this.rateio = rateio;
    }

    public int getCasasDecimais() {
        return casasDecimais;
    }

    public void setCasasDecimais(int casasDecimais) {
        // Replaces the per-instance value read from ParametrosGerais at construction; clone uses
        // this to carry the source's setting.
        this.casasDecimais = casasDecimais;
    }

    public RoundingMode getTipoArredondamento() {
        return tipoArredondamento;
    }

    public void setTipoArredondamento(RoundingMode tipoArredondamento) {
        // Replaces the per-instance rounding mode in the same way as setCasasDecimais.
        this.tipoArredondamento = tipoArredondamento;
    }

    public String getRacaCorPaciente() {
        return racaCorPaciente;
    }

    public void setRacaCorPaciente(String racaCorPaciente) {
        this.racaCorPaciente = racaCorPaciente;
    }

    public String getEtniaPaciente() {
        return etniaPaciente;
    }

    public void setEtniaPaciente(String etniaPaciente) {
        this.etniaPaciente = etniaPaciente;
    }

    public String getNacionalidadePaciente() {
        return nacionalidadePaciente;
    }

    public void setNacionalidadePaciente(String nacionalidadePaciente) {
        this.nacionalidadePaciente = nacionalidadePaciente;
    }

    public String getNacionalidadeDescricao() {
        return nacionalidadeDescricao;
    }

    public void setNacionalidadeDescricao(String nacionalidadeDescricao) {
        this.nacionalidadeDescricao = nacionalidadeDescricao;
    }

    public String getEtniaDescricao() {
        return etniaDescricao;
    }

    public void setEtniaDescricao(String etniaDescricao) {
        this.etniaDescricao = etniaDescricao;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Sobrescrita do clone">
    @Override
    public DadosFaturamento clone() {
        // Built through the constructor and setters rather than super.clone(). Each of
        // setGuiaPrincipal, setGuiaRepasse, setValidadeGuiaRepasse and the four setValorTotal*
        // setters compares against the new object's nulls. So the copy's isDadosAlterados becomes
        // true whenever any of those fields is non-null, whatever the source's flag. Example: a
        // source with valorTotal 10 and the flag false yields a copy with the flag true. The copy
        // starts with an empty problem list. Date, Time and BigDecimal references are shared with
        // the source, not copied.
        DadosFaturamento novo = new DadosFaturamento();
        novo.setCobrarMaterial(cobrarMaterial);
        novo.setCodigoAla(codigoAla);
        novo.setCodigoColeta(codigoColeta);
        novo.setCodigoConvenio(codigoConvenio);
        novo.setCodigoConvenioPrincipal(codigoConvenioPrincipal);
        novo.setCodigoConvenioRepasse(codigoConvenioRepasse);
        novo.setCodigoDestino(codigoDestino);
        novo.setCodigoFilial(codigoFilial);
        novo.setCnpjFilial(cnpjFilial);
        novo.setRazaoSocialFilial(razaoSocialFilial);
        novo.setCodigoMedicoOperadora(codigoMedicoOperadora);
        novo.setCodigoSituacao(codigoSituacao);
        novo.setConvenioFantasia(convenioFantasia);
        novo.setConvenioRazao(convenioRazao);
        novo.setCpfMedico(cpfMedico);
        novo.setCRMMedico(crmMedico);
        novo.setUFMedico(ufMedico);
        novo.setConselhoMedico(conselhoMedico);
        novo.setDataFaturaRequisicao(dataFaturaRequisicao);
        novo.setDataRequisicao(dataRequisicao);
        novo.setDescricaoAla(descricaoAla);
        novo.setDescricaoColeta(descricaoColeta);
        novo.setDescricaoDestino(descricaoDestino);
        novo.setDescricaoSituacao(descricaoSituacao);
        novo.setDeveGuia(deveGuia);
        novo.setFantasiaConvenioPrincipal(fantasiaConvenioPrincipal);
        novo.setFaturaEletronica(faturaEletronica);
        novo.setFaturar(faturar);
        novo.setFaturarFaltaMaterial(faturarFaltaMaterial);
        novo.setFaturarFiliais(faturarFiliais);
        novo.setFaturarRecoleta(faturarRecoleta);
        novo.setGuiaConferida(guiaConferida);
        novo.setGuiaPrincipal(guiaPrincipal);
        novo.setGuia(guia);
        novo.setHoraFaturaRequisicao(horaFaturaRequisicao);
        novo.setHoraRequisicao(horaRequisicao);
        novo.setLeito(leito);
        novo.setMatricula(matricula);
        novo.setNomePlano(nomePlano);
        novo.setNomeMedico(nomeMedico);
        novo.setNomePaciente(nomePaciente);
        novo.setRacaCorPaciente(racaCorPaciente);
        novo.setEtniaPaciente(etniaPaciente);
        novo.setNacionalidadePaciente(nacionalidadePaciente);
        novo.setNacionalidadeDescricao(nacionalidadeDescricao);
        novo.setEtniaDescricao(etniaDescricao);
        novo.setNomeProtocolo(nomeProtocolo);
        novo.setNomeTitular(nomeTitular);
        novo.setOrdemFatura(ordemFatura);
        novo.setPercentualBalcaoMaterial(percentualBalcaoMaterial);
        novo.setProtocoloEletronico(protocoloEletronico);
        novo.setQuarto(quarto);
        novo.setRazaoConvenioPrincipal(razaoConvenioPrincipal);
        novo.setRequisicao(requisicao);
        novo.setRequisicaoExpandida(requisicaoExpandida);
        novo.setTabelaTipoCBHPM(tabelaTipoCBHPM);
        novo.setTipoCalculoCH(tipoCalculoCH);
        novo.setTipoCalculoFatura(tipoCalculoFatura);
        novo.setTitularDependente(titularDependente);
        novo.setValorAcrescimo(valorAcrescimo);
        // Passes the raw field, so a null valorBalcao stays null in the copy even though
        // getValorBalcao on either object returns zero.
        novo.setValorBalcao(valorBalcao);
        novo.setValorBonus(valorBonus);
        novo.setValorCHConvenio(valorCHConvenio);
        novo.setValorMora(valorMora);
        novo.setValorMulta(valorMulta);
        novo.setValorTotal(valorTotal);
        novo.setValorTotalCH(valorTotalCH);
        novo.setValorTotalExames(valorTotalExames);
        novo.setValorTotalMateriais(valorTotalMateriais);
        novo.setValorUCO(valorUCO);
        novo.setAgruparAmb(isAgruparAmb);
        novo.setXmlCbo(xmlCBO);
        novo.setCid10(cid10);
        novo.setValidadeCarteira(validadeCarteira);
        novo.setConfiguracaoRegistroAns(configuracaoRegistroAns);
        novo.setConfiguracaoCodigoPrestador(configuracaoCodigoPrestador);
        novo.setConfiguracaoCbos(configuracaoCbos);
        novo.setCodigoPaciente(codigoPaciente);
        novo.setCodigoTabelaPreco(codigoTabelaPreco);
        novo.setTipoTabela(tipoTabela);
        novo.setGuiaRepasse(guiaRepasse);
        novo.setValidadeGuiaRepasse(validadeGuiaRepasse);
        novo.setConvenioRepasse(isConvenioRepasse);
        novo.setCodigoCnesExecutante(codigoCnesExecutante);
        novo.setEnderecoPaciente(enderecoPaciente);
        novo.setLogradouroPaciente(logradouroPaciente);
        novo.setBairroPaciente(bairroPaciente);
        novo.setBairroPacienteDescricao(bairroPacienteDescricao);
        novo.setCepPaciente(cepPaciente);
        novo.setNumeroEndereco(numeroEndereco);
        novo.setComplementoEndereco(complementoEndereco);
        novo.setCidadePaciente(cidadePaciente);
        novo.setCidadePacienteNome(cidadePacienteNome);
        novo.setCodigoIbge(codigoIbge);
        novo.setCnsPaciente(cnsPaciente);
        // The copy gets the same DadosTotalGeral object, not a new one, so both instances see
        // later changes to it.
        novo.setDadosTotalGeral(dadosTotalGeral);
        novo.setDataInicioFatura(dataInicioFatura);
        novo.setDataFinalFatura(dataFinalFatura);
        novo.setCidadeConvenio(cidadeConvenio);
        novo.setUfConvenio(ufConvenio);
        novo.setCnpjCpf(cnpjCpf);
        novo.setCodigoCNES(codigoCNES);
        novo.setTipoRateio(tipoRateio);
        novo.setRateio(rateio);
        // Overwrites the values the new object read from ParametrosGerais in its own field
        // initializers. The copy therefore keeps the source's precision and rounding even if the
        // global settings have since changed.
        novo.setCasasDecimais(casasDecimais);
        novo.setTipoArredondamento(tipoArredondamento);
        // Uses getExamesCount, so a source whose list is null or empty leaves the copy's exames
        // null rather than an empty list.
        for (int i = 0; i < getExamesCount(); i++) {
            // The copy's list holds what each exam's own clone() returns, added through
            // adicionaExame. A null from that clone is skipped and would shorten the copy's list.
            novo.adicionaExame(getExame(i).clone());
        }
        return novo;
    }

    /**
     * Gera a descrição da requisição como:
     * Filial / Requisição / Paciente
     *
     * @return Descrição da requisição
     */
    @Override
    public String toString() {
        // Example: filial 3, requisição 120 and a null patient name give "Filial: 3 - Requisição:
        // 120 - Paciente: null", since string concatenation prints null as text.
        return "Filial: " + getCodigoFilial() + " - Requisição: " + getRequisicao() + " - Paciente: " + getNomePaciente();
    }
    //</editor-fold>
}
