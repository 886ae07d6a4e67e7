/*
 * Holds one exam's catalog and billing data as a single mutable object. It stores collection and
 * preparation texts, per-insurer lists, patient requirement flags, age and sex limits, price and
 * pass-through amounts, and links to a parent exam when exams are grouped. Most members are plain
 * get/set pairs. A few carry logic: getQuantidadeExame falls back to 1, the two add methods create
 * their list when it is null, and clone rebuilds the object through the full constructor. Identity
 * in equals, hashCode and compareTo is the code, compared case-insensitively, together with
 * codigoMaterialColetado.
 */
package evtevex.comum.dados;

import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Comparable is used raw, so compareTo receives Object and must check the type itself. Two exams
 * with the same code but different collected-material codes are distinct under equals, hashCode
 * and compareTo alike.
 */
public class DadosExames implements Cloneable, Comparable {

    private String terceirizado;
    private String coleta;
    private String preparo;
    private String prepAmostra;
    private String inadequada;
    private String referencia;
    private String procedimento;
    private String mensagem;
    private String descricao;
    private String codigo;
    private int codigoMaterialColetado;
    /**
     * These lists are raw ArrayLists stored by reference; this class never reads their elements,
     * so the element type is fixed only by whoever fills them.
     */
    private ArrayList tabelas;
    private ArrayList convenios;
    private ArrayList conveniosAutorizacao;
    private ArrayList conveniosPrazo;
    private ArrayList conveniosNaoFaturar;
    private ArrayList conveniosContrassenha;
    private ArrayList conveniosApenasFaturamento;
    private ArrayList conveniosUrgente;
    private String codPrazo;
    private String prazo;
    private boolean proibido;
    private String perguntas;
    private String respostaPergunta;
    private String instrucoesColeta;
    private String autorizacao;
    private ArrayList matUtilizado;
    private String codMetodo;
    private String descMetodo;
    private String sexo;
    private int idadeMin;
    private String tipoIdadeMin;
    private int idadeMax;
    private String tipoIdadeMax;
    private String conservacao;
    private String diasConservacao;
    private String temperaturaConservacaoInicial;
    private String temperaturaConservacaoFinal;
    private boolean solicitarJejum;
    private boolean obrigaMedicamento;
    private boolean obrigaDUM;
    private boolean marcarExterno;
    private boolean obrigaPeso;
    private boolean obrigaAltura;
    private boolean obrigaVolume;
    private boolean obrigaTempoDiurese;
    private boolean obrigaFotoPaciente;
    private boolean obrigaBiometriaPaciente;
    private boolean exigeProcedencia;
    private boolean exigirPeriodoGestacional;
    /**
     * Set through setMaterialProibido and separate from proibido; each flag has its own getter.
     */
    private boolean materialProibido;
    private boolean naoFaturar;
    private boolean apenasFaturamento;
    /**
     * Starts false; only the constructors that receive a value change it.
     */
    private boolean salvarParcial = false;
    private String codigoSetor;
    private String descricaoSetor;
    /**
     * The group code and description start null and stay null under the two-argument constructor.
     */
    private String codigoGrupo = null;
    private String descricaoGrupo = null;
    private String abreviaturaMaterialColetadoExame;
    private String materialColetadoExame;

    private String soa;
    private String coa;
    private String limiteQuantificacao;

    private int pagina;
    private int ordem;
    /**
     * A wrapper, so it can be null. The full constructor takes a primitive and never stores null,
     * but setInmetro and clone can.
     */
    private Boolean inmetro;

    //Campos referentes a tabela de preço
    private BigDecimal valor = new BigDecimal(0);
    /**
     * Every amount starts at zero rather than null, so callers can add or compare a fresh object's
     * prices without a null check. A setter can still store null.
     */
    private BigDecimal valorCH = new BigDecimal(0);
    /**
     * Starts as an empty string; the full constructor overwrites it with whatever it is given,
     * null included.
     */
    private String amb = "";
    private String cbhpm = "";
    private BigDecimal valorExame = new BigDecimal(0);
    private BigDecimal valorUnitarioExame = new BigDecimal(0);
    private BigDecimal valorMaterial = new BigDecimal(0);
    private BigDecimal valorMaterialBalcao = new BigDecimal(0);
    private String porte;
    private BigDecimal valorPorte = new BigDecimal(0);
    private BigDecimal percentual = new BigDecimal(0);
    private BigDecimal uco = new BigDecimal(0);
    private BigDecimal custo = new BigDecimal(0);
    private BigDecimal valorExameRepasse = new BigDecimal(0);
    private BigDecimal valorCHRepasse = new BigDecimal(0);
    private String porteRepasse;
    private BigDecimal valorPorteRepasse = new BigDecimal(0);
    private BigDecimal percentualRepasse = new BigDecimal(0);
    private BigDecimal ucoRepasse = new BigDecimal(0);
    private BigDecimal custoRepasse = new BigDecimal(0);
    private BigDecimal valorTotal = new BigDecimal(0);
    private BigDecimal percentualBalcaoExames = new BigDecimal(0);

    private String codigoUsuarioAlteracaoPreco;
    private Date dataAlteracaoPreco;
    private Date dataAutorizacao;

    /**
     * Stays null until setTabelaPreco is called; no constructor sets it.
     */
    private DadosTabelaPreco tabelaPreco = null;
    private HashMap<String, String> destinosPadrao = null;
    /**
     * Null until the full constructor or addMaterialFaturamento creates the list. Objects built
     * with the short constructors therefore report null from getMateriaisFaturamento at first.
     */
    private ArrayList<DadosMaterialFaturamento> materiaisFaturamento = null;
    /**
     * Raw storage. Reads go through getQuantidadeExame, which turns this initial 0 into 1.
     */
    private Integer quantidadeExame = 0;

    private BigDecimal percentualExameRelacaoLote = new BigDecimal(0);

    private BigDecimal valorOriginalAgrupamento = new BigDecimal(0);
    private String examePaiAgrupamento = null;
    private String materialExamePaiAgrupamento = null;
    private String desmembrarAgrupamento = null;
    /**
     * Defaults to false, but the full constructor stores whatever Boolean it receives, null
     * included.
     */
    private Boolean calcularPacoteAgrupamento = false;

    private String codigoAMBTabelaPreco = null;
    private String limiteDeDeteccao;

    private String notificacaoCabecalho;
    private String notificacaoCorpo;

    private String motivoPrepIncorreto;
    private int ordemUnimed;
    
    /**
     * Created empty with every instance and never replaced by a setter. Children are added one at
     * a time through addListaExamesFilhos.
     */
    private ArrayList<DadosExames> listaExamesFilhos = new ArrayList<DadosExames>();

    /**
     * Stores each argument through its setter, so behaviour added to a setter also applies here.
     * Many neighbouring parameters share a type, for example coa and soa, or the run of boolean
     * flags. Swapping two of them still compiles and silently stores values in the wrong fields,
     * so clone's argument list must stay in this exact order. Lists and the map are kept by
     * reference, not copied.
     */
    public DadosExames(String codigo, String descricao, String coleta,
            String preparo, String prepAmostra, String inadequada,
            String referencia, String procedimento, String mensagem,
            ArrayList tabelas, ArrayList convenios,
            ArrayList conveniosAutorizacao, ArrayList conveniosPrazo,
            ArrayList conveniosNaoFaturar, ArrayList conveniosApenasFaturamento, ArrayList conveniosUrgente, String codPrazo,
            String prazo, boolean proibido, String perguntas,
            String instrucoesColeta, String codMetodo, String descMetodo,
            ArrayList matUtilizado, String sexo, int idadeMin,
            String tipoIdadeMin, int idadeMax, String tipoIdadeMax, String conservacao, String diasConservacao,
            String temperaturaConservacaoInicial, String temperaturaConservacaoFinal, boolean solicitarJejum, String autorizacao,
            boolean obrigaMedicamento, boolean obrigaDUM, boolean marcarExterno, boolean salvarParcial,
            boolean obrigaPeso, boolean obrigaAltura, boolean obrigaVolume, boolean obrigaTempoDiurese, boolean materialProibido,
            boolean obrigaFotoPaciente, boolean obrigaBiometriaPaciente, boolean exigeProcedencia, String amb, String cbhpm,
            String descricaoSetor, ArrayList conveniosContrassenha, BigDecimal percentualBalcaoExames,
            HashMap<String, String> destinosPadrao, String codigoGrupo, String descricaoGrupo,
            String materialColetadoExame, String abreviaturaMaterialColetadoExame, String terceirizado, int codigoMaterialColetado,
            String coa, String soa, String limiteQuantificacao, String codigoSetor, int pagina, int ordem, final String examePaiAgrupamento,
            final String materialExamePaiAgrupamento, final String desmembrarAgrupamento, final Boolean calcularPacoteAgrupamento, String limiteDeDeteccao, boolean inmetro, boolean exigirPeriodoGestacional) {
        this.setTerceirizado(terceirizado);
        this.setCodigo(codigo);
        this.setDescricao(descricao);
        this.setColeta(coleta);
        this.setPreparo(preparo);
        this.setPrepAmostra(prepAmostra);
        this.setInadequada(inadequada);
        this.setReferencia(referencia);
        this.setProcedimento(procedimento);
        this.setMensagem(mensagem);
        this.setTabelas(tabelas);
        this.setConvenios(convenios);
        this.setConveniosAutorizacao(conveniosAutorizacao);
        this.setConveniosNaoFaturar(conveniosNaoFaturar);
        this.setConveniosContrassenha(conveniosContrassenha);
        this.setConveniosPrazo(conveniosPrazo);
        this.setConveniosApenasFaturamento(conveniosApenasFaturamento);
        this.setConveniosUrgente(conveniosUrgente);
        this.setCodPrazo(codPrazo);
        this.setPrazo(prazo);
        this.setProibido(proibido);
        this.setPerguntas(perguntas);
        this.setInstrucoesColeta(instrucoesColeta);
        this.setCodMetodo(codMetodo);
        this.setDescMetodo(descMetodo);
        this.setMatUtilizado(matUtilizado);
        this.setSexo(sexo);
        this.setIdadeMin(idadeMin);
        this.setTipoIdadeMin(tipoIdadeMin);
        this.setIdadeMax(idadeMax);
        this.setTipoIdadeMax(tipoIdadeMax);
        this.setConservacao(conservacao);
        this.setDiasConservacao(diasConservacao);
        this.setTemperaturaConservacaoInicial(temperaturaConservacaoInicial);
        this.setTemperaturaConservacaoFinal(temperaturaConservacaoFinal);
        // setJejum and setSolicitarJejum both write the same solicitarJejum field.
        this.setJejum(solicitarJejum);
        this.setAutorizacao(autorizacao);
        this.setObrigaMedicamento(obrigaMedicamento);
        this.setObrigaDUM(obrigaDUM);
        this.setObrigaPeso(obrigaPeso);
        this.setObrigaAltura(obrigaAltura);
        this.setObrigaVolume(obrigaVolume);
        this.setObrigaTempoDiurese(obrigaTempoDiurese);
        this.setExigeProcedencia(exigeProcedencia);
        // The marcarExterno argument is stored through setMarcarComoExterno and read back with
        // getMarcarComoExterno.
        this.setMarcarComoExterno(marcarExterno);
        this.setSalvarParcial(salvarParcial);
        this.setAMB(amb);
        this.setCBHPM(cbhpm);
        this.setDescricaoSetor(descricaoSetor);
        this.setMaterialProibido(materialProibido);
        this.setObrigaFotoPaciente(obrigaFotoPaciente);
        this.setObrigaBiometriaPaciente(obrigaBiometriaPaciente);
        this.setDestinosPadrao(destinosPadrao);
        this.setCodigoGrupo(codigoGrupo);
        this.setDescricaoGrupo(descricaoGrupo);
        this.setMaterialColetadoExame(materialColetadoExame);
        this.setAbreviaturaMaterialColetadoExame(abreviaturaMaterialColetadoExame);
        this.setCodigoMaterialColetado(codigoMaterialColetado);
        this.setSoa(soa);
        this.setCoa(coa);
        this.setLimiteQuantificacao(limiteQuantificacao);

        this.setCodigoSetor(codigoSetor);
        this.setPagina(pagina);
        this.setOrdem(ordem);

        this.setExamePaiAgrupamento(examePaiAgrupamento);
        this.setMaterialExamePaiAgrupamento(materialExamePaiAgrupamento);
        this.setDesmembrarAgrupamento(desmembrarAgrupamento);
        this.setCalcularPacoteAgrupamento(calcularPacoteAgrupamento);
        this.setLimiteDeDeteccao(limiteDeDeteccao);
        this.setInmetro(inmetro);
        this.setExigirPeriodoGestacional(exigirPeriodoGestacional);
        // Only this constructor starts the billing material list as empty; the shorter
        // constructors leave it null.
        materiaisFaturamento = new ArrayList<DadosMaterialFaturamento>();
    }

    /**
     * The Boolean is unboxed when passed to setSalvarParcial(boolean), so a null argument throws
     * NullPointerException. All other fields keep their declared initial values.
     */
    public DadosExames(final String codigo, final String descricao, Boolean salvarParcial) {
        this.setCodigo(codigo);
        this.setDescricao(descricao);
        this.setSalvarParcial(salvarParcial);
    }

    /**
     * Sets only the identity code and description. salvarParcial stays false and
     * materiaisFaturamento stays null.
     */
    public DadosExames(final String codigo, final String descricao) {
        this.setCodigo(codigo);
        this.setDescricao(descricao);
    }

    public void setOrdemUnimed(int ordemUnimed) {
        this.ordemUnimed = ordemUnimed;
    }

    public int getOrdemUnimed() {
        return this.ordemUnimed;
    }

    public String getDesmembrarAgrupamento() {
        return desmembrarAgrupamento;
    }

    public void setDesmembrarAgrupamento(String desmembrarAgrupamento) {
        this.desmembrarAgrupamento = desmembrarAgrupamento;
    }

    public Boolean getCalcularPacoteAgrupamento() {
        return calcularPacoteAgrupamento;
    }

    public void setCalcularPacoteAgrupamento(Boolean calcularPacoteAgrupamento) {
        this.calcularPacoteAgrupamento = calcularPacoteAgrupamento;
    }

    public String getRespostaPergunta() {
        return respostaPergunta;
    }

    public void setRespostaPergunta(String respostaPergunta) {
        this.respostaPergunta = respostaPergunta;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this exam's children
     * directly.
     */
    public ArrayList<DadosExames> getListaExamesFilhos() {
        return listaExamesFilhos;
    }

    /**
     * The null check makes the method safe to call on any instance. Children are appended in call
     * order, and a repeated child is added again.
     */
    public void addListaExamesFilhos(DadosExames exameFilho) {
        if (listaExamesFilhos == null) {
            listaExamesFilhos = new ArrayList<DadosExames>();
        }
        listaExamesFilhos.add(exameFilho);
    }

    public BigDecimal getPercentualExameRelacaoLote() {
        return percentualExameRelacaoLote;
    }

    public void setPercentualExameRelacaoLote(BigDecimal percentualExameRelacaoLote) {
        this.percentualExameRelacaoLote = percentualExameRelacaoLote;
    }

    public BigDecimal getValorOriginalAgrupamento() {
        return valorOriginalAgrupamento;
    }

    public void setValorOriginalAgrupamento(BigDecimal valorOriginalAgrupamento) {
        this.valorOriginalAgrupamento = valorOriginalAgrupamento;
    }

    public String getExamePaiAgrupamento() {
        return examePaiAgrupamento;
    }

    public void setExamePaiAgrupamento(String examePaiAgrupamento) {
        this.examePaiAgrupamento = examePaiAgrupamento;
    }

    public String getMaterialExamePaiAgrupamento() {
        return materialExamePaiAgrupamento;
    }

    public void setMaterialExamePaiAgrupamento(String materialExamePaiAgrupamento) {
        this.materialExamePaiAgrupamento = materialExamePaiAgrupamento;
    }

    public void setCodigoSetor(String codigoSetor) {
        this.codigoSetor = codigoSetor;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public void setLimiteQuantificacao(String limiteQuantificacao) {
        this.limiteQuantificacao = limiteQuantificacao;
    }

    public String getLimiteQuantificacao() {
        return limiteQuantificacao;
    }

    public void setCoa(String coa) {
        this.coa = coa;
    }

    public void setSoa(String soa) {
        this.soa = soa;
    }

    public String getCoa() {
        return coa;
    }

    public String getSoa() {
        return soa;
    }

    public int getCodigoMaterialColetado() {
        return codigoMaterialColetado;
    }

    public void setCodigoMaterialColetado(int codigoMaterialColetado) {
        this.codigoMaterialColetado = codigoMaterialColetado;
    }

    /**
     * Stores the value as given, including null, zero or a negative number. The getter normalises
     * on read.
     */
    public void setQuantidadeExame(Integer quantidadeExame) {
        this.quantidadeExame = quantidadeExame;
    }

    /**
     * Returns the stored count only when it is non-null and positive. Null, 0 and negatives all
     * read as 1. For example, after setQuantidadeExame(-2) this returns 1, while after
     * setQuantidadeExame(3) it returns 3.
     */
    public Integer getQuantidadeExame() {
        if (quantidadeExame != null && quantidadeExame > 0) {
            return quantidadeExame;
        }
        return 1;
    }

    public String getTerceirizado() {
        return terceirizado;
    }

    public void setTerceirizado(String terceirizado) {
        this.terceirizado = terceirizado;
    }

    public String getCodigoGrupo() {
        return codigoGrupo;
    }

    public void setCodigoGrupo(String codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public String getDescricaoGrupo() {
        return descricaoGrupo;
    }

    public void setDescricaoGrupo(String descricaoGrupo) {
        this.descricaoGrupo = descricaoGrupo;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * Returns the stored reference, so it may be null for objects built with the short
     * constructors until addMaterialFaturamento runs.
     */
    public ArrayList<DadosMaterialFaturamento> getMateriaisFaturamento() {
        return materiaisFaturamento;
    }

    /**
     * Replaces the list reference, null included. A later addMaterialFaturamento recreates an
     * empty list before appending.
     */
    public void setMateriaisFaturamento(ArrayList<DadosMaterialFaturamento> materiaisFaturamento) {
        this.materiaisFaturamento = materiaisFaturamento;
    }

    /**
     * Returns the same map passed to the constructor or setter. A clone shares it, so changes
     * through either object show in both.
     */
    public HashMap<String, String> getDestinosPadrao() {
        return destinosPadrao;
    }

    public void setDestinosPadrao(HashMap<String, String> destinosPadrao) {
        this.destinosPadrao = destinosPadrao;
    }

    /**
     * Creates the list when it is null and then appends. Like the list getter, the order of
     * entries is the order of calls.
     */
    public void addMaterialFaturamento(DadosMaterialFaturamento material) {
        if (materiaisFaturamento == null) {
            materiaisFaturamento = new ArrayList<DadosMaterialFaturamento>();
        }
        materiaisFaturamento.add(material);
    }

    public void setNaoFaturar(boolean naoFaturar) {
        this.naoFaturar = naoFaturar;
    }

    public boolean getNaoFaturar() {
        return naoFaturar;
    }

    public void setApenasFaturamento(boolean apenasFaturamento) {
        this.apenasFaturamento = apenasFaturamento;
    }

    public boolean getApenasFaturamento() {
        return apenasFaturamento;
    }

    public void setTabelaPreco(DadosTabelaPreco tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setColeta(String coleta) {
        this.coleta = coleta;
    }

    public void setPreparo(String preparo) {
        this.preparo = preparo;
    }

    public void setPrepAmostra(String prepAmostra) {
        this.prepAmostra = prepAmostra;
    }

    public void setInadequada(String inadequada) {
        this.inadequada = inadequada;
    }

    public BigDecimal getPercentual() {
        return this.percentual;
    }

    public void setPercentual(BigDecimal percentual) {
        this.percentual = percentual;
    }

    public String getPorte() {
        return this.porte;
    }

    public void setPorte(String porte) {
        this.porte = porte;
    }

    /**
     * Reads the same field as getJejum.
     */
    public boolean isSolicitarJejum() {
        return solicitarJejum;
    }

    /**
     * Writes the same field as setJejum; either setter may be used.
     */
    public void setSolicitarJejum(boolean solicitarJejum) {
        this.solicitarJejum = solicitarJejum;
    }

    public BigDecimal getUco() {
        return this.uco;
    }

    public void setUco(BigDecimal uco) {
        this.uco = uco;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setProcedimento(String procedimento) {
        this.procedimento = procedimento;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setTabelas(ArrayList tabelas) {
        this.tabelas = tabelas;
    }

    public void setConvenios(ArrayList convenios) {
        this.convenios = convenios;
    }

    public void setConveniosAutorizacao(ArrayList conveniosAutorizacao) {
        this.conveniosAutorizacao = conveniosAutorizacao;
    }

    public void setConveniosNaoFaturar(ArrayList conveniosNaoFaturar) {
        this.conveniosNaoFaturar = conveniosNaoFaturar;
    }

    public void setConveniosContrassenha(ArrayList conveniosContrassenha) {
        this.conveniosContrassenha = conveniosContrassenha;
    }

    public void setConveniosPrazo(ArrayList conveniosPrazo) {
        this.conveniosPrazo = conveniosPrazo;
    }

    public void setConveniosApenasFaturamento(ArrayList conveniosApenasFaturamento) {
        this.conveniosApenasFaturamento = conveniosApenasFaturamento;
    }

    public void setConveniosUrgente(ArrayList conveniosUrgente) {
        this.conveniosUrgente = conveniosUrgente;
    }

    public void setCodPrazo(String codPrazo) {
        this.codPrazo = codPrazo;
    }

    public void setPrazo(String prazo) {
        this.prazo = prazo;
    }

    public void setProibido(boolean proibido) {
        this.proibido = proibido;
    }

    /**
     * The parameter is named proibido but sets materialProibido, not the proibido field that
     * setProibido writes.
     */
    public void setMaterialProibido(boolean proibido) {
        this.materialProibido = proibido;
    }

    public void setPerguntas(String perguntas) {
        this.perguntas = perguntas;
    }

    public void setInstrucoesColeta(String instrucoesColeta) {
        this.instrucoesColeta = instrucoesColeta;
    }

    public void setCodMetodo(String codMetodo) {
        this.codMetodo = codMetodo;
    }

    public void setDescMetodo(String descMetodo) {
        this.descMetodo = descMetodo;
    }

    public void setMatUtilizado(ArrayList matUtilizado) {
        this.matUtilizado = matUtilizado;
    }

    public void setConservacao(String conservacao) {
        this.conservacao = conservacao;
    }

    public void setDiasConservacao(String diasConservacao) {
        this.diasConservacao = diasConservacao;
    }

    public void setTemperaturaConservacaoInicial(String temperaturaConservacaoInicial) {
        this.temperaturaConservacaoInicial = temperaturaConservacaoInicial;
    }

    public void setTemperaturaConservacaoFinal(String temperaturaConservacaoFinal) {
        this.temperaturaConservacaoFinal = temperaturaConservacaoFinal;
    }

    public void setAutorizacao(String autorizacao) {
        this.autorizacao = autorizacao;
    }

    /**
     * The requirement flags below each write a single boolean. The constructor calls every one of
     * them, and the short constructors leave all of them false.
     */
    public void setObrigaMedicamento(boolean obriga) {
        obrigaMedicamento = obriga;
    }

    public void setObrigaDUM(boolean obriga) {
        obrigaDUM = obriga;
    }

    public void setObrigaPeso(boolean obriga) {
        obrigaPeso = obriga;
    }

    public void setObrigaAltura(boolean obriga) {
        obrigaAltura = obriga;
    }

    public void setObrigaVolume(boolean obriga) {
        obrigaVolume = obriga;
    }

    public void setObrigaTempoDiurese(boolean obriga) {
        obrigaTempoDiurese = obriga;
    }

    public void setExigeProcedencia(boolean obriga) {
        exigeProcedencia = obriga;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setValorCH(BigDecimal valorCH) {
        this.valorCH = valorCH;
    }

    public void setAMB(String amb) {
        this.amb = amb;
    }

    public void setCBHPM(String cbhpm) {
        this.cbhpm = cbhpm;
    }

    public void setValorExame(BigDecimal valorExame) {
        this.valorExame = valorExame;
    }

    public void setValorUnitarioExame(BigDecimal valorUnitarioExame) {
        this.valorUnitarioExame = valorUnitarioExame;
    }

    public void setValorMaterial(BigDecimal valorMaterial) {
        this.valorMaterial = valorMaterial;
    }

    public void setValorMaterialBalcao(BigDecimal valorMaterialBalcao) {
        this.valorMaterialBalcao = valorMaterialBalcao;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setIdadeMin(int idadeMin) {
        this.idadeMin = idadeMin;
    }

    public void setTipoIdadeMin(String tipo) {
        tipoIdadeMin = tipo;
    }

    public void setIdadeMax(int idadeMax) {
        this.idadeMax = idadeMax;
    }

    public void setTipoIdadeMax(String tipo) {
        tipoIdadeMax = tipo;
    }

    /**
     * Alias of setSolicitarJejum used by the full constructor.
     */
    public void setJejum(boolean solicitarJejum) {
        this.solicitarJejum = solicitarJejum;
    }

    public void setMarcarComoExterno(boolean marcarExterno) {
        this.marcarExterno = marcarExterno;
    }

    public void setSalvarParcial(boolean salvarParcial) {
        this.salvarParcial = salvarParcial;
    }

    public void setDescricaoSetor(String descricao) {
        this.descricaoSetor = descricao;
    }

    public DadosTabelaPreco getTabelaPreco() {
        return tabelaPreco;
    }

    public String getCodigo() {
        return this.codigo;
    }

    public String getDescricao() {
        return this.descricao;
    }

    public String getColeta() {
        return this.coleta;
    }

    public String getPreparo() {
        return this.preparo;
    }

    public String getPrepAmostra() {
        return this.prepAmostra;
    }

    public String getInadequada() {
        return this.inadequada;
    }

    public String getReferencia() {
        return this.referencia;
    }

    public String getProcedimento() {
        return this.procedimento;
    }

    public String getMensagem() {
        return this.mensagem;
    }

    /**
     * Returns the stored list reference, so changes made by the caller affect this object and any
     * clone that shares the list.
     */
    public ArrayList getTabelas() {
        return this.tabelas;
    }

    public ArrayList getConvenios() {
        return this.convenios;
    }

    public ArrayList getConveniosAutorizacao() {
        return this.conveniosAutorizacao;
    }

    public ArrayList getConveniosNaoFaturar() {
        return this.conveniosNaoFaturar;
    }

    public ArrayList getConveniosContrassenha() {
        return this.conveniosContrassenha;
    }

    public ArrayList getConveniosPrazo() {
        return this.conveniosPrazo;
    }

    public ArrayList getConveniosApenasFaturamento() {
        return this.conveniosApenasFaturamento;
    }

    public ArrayList getConveniosUrgente() {
        return this.conveniosUrgente;
    }

    public String getCodPrazo() {
        return this.codPrazo;
    }

    public String getPrazo() {
        return this.prazo;
    }

    public String getConservacao() {
        return this.conservacao;
    }

    public String getDiasConservacao() {
        return this.diasConservacao;
    }

    public String getTemperaturaConservacaoInicial() {
        return this.temperaturaConservacaoInicial;
    }

    public String getTemperaturaConservacaoFinal() {
        return this.temperaturaConservacaoFinal;
    }

    /**
     * Reports the exam-level prohibition only; the material-level one is getMaterialProibido.
     */
    public boolean getProibido() {
        return this.proibido;
    }

    public boolean getMaterialProibido() {
        return this.materialProibido;
    }

    public String getPerguntas() {
        return this.perguntas;
    }

    public String getInstrucoesColeta() {
        return this.instrucoesColeta;
    }

    public String getCodMetodo() {
        return this.codMetodo;
    }

    public String getDescMetodo() {
        return this.descMetodo;
    }

    public ArrayList getMatUtilizado() {
        return this.matUtilizado;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public BigDecimal getValorCH() {
        return valorCH;
    }

    public String getAMB() {
        return amb;
    }

    public String getCBHPM() {
        return cbhpm;
    }

    public BigDecimal getValorExame() {
        return valorExame;
    }

    public BigDecimal getValorUnitarioExame() {
        return valorUnitarioExame;
    }

    public BigDecimal getValorMaterial() {
        return valorMaterial;
    }

    public BigDecimal getValorMaterialBalcao() {
        return valorMaterialBalcao;
    }

    public String getSexo() {
        return sexo;
    }

    public int getIdadeMin() {
        return idadeMin;
    }

    public String getTipoIdadeMin() {
        return tipoIdadeMin;
    }

    public int getIdadeMax() {
        return idadeMax;
    }

    public String getTipoIdadeMax() {
        return tipoIdadeMax;
    }

    /**
     * Alias of isSolicitarJejum.
     */
    public boolean getJejum() {
        return solicitarJejum;
    }

    public boolean getMarcarComoExterno() {
        return marcarExterno;
    }

    public String getAutorizacao() {
        return autorizacao;
    }

    public boolean getObrigaMedicamento() {
        return obrigaMedicamento;
    }

    public boolean getObrigaDUM() {
        return obrigaDUM;
    }

    public boolean getObrigaPeso() {
        return obrigaPeso;
    }

    public boolean getObrigaAltura() {
        return obrigaAltura;
    }

    public boolean getObrigaVolume() {
        return obrigaVolume;
    }

    public boolean getObrigaTempoDiurese() {
        return obrigaTempoDiurese;
    }

    public boolean isExigeProcedencia() {
        return exigeProcedencia;
    }

    /**
     * False unless one of the constructors or setSalvarParcial set it.
     */
    public boolean getSalvarParcial() {
        return salvarParcial;
    }

    public String getDescricaoSetor() {
        return this.descricaoSetor;
    }

    public BigDecimal getValorPorte() {
        return valorPorte;
    }

    public void setValorPorte(BigDecimal valorPorte) {
        this.valorPorte = valorPorte;
    }

    public BigDecimal getCusto() {
        return custo;
    }

    public void setCusto(BigDecimal custo) {
        this.custo = custo;
    }

    public boolean isObrigaFotoPaciente() {
        return obrigaFotoPaciente;
    }

    public void setObrigaFotoPaciente(boolean obrigaFotoPaciente) {
        this.obrigaFotoPaciente = obrigaFotoPaciente;
    }

    public boolean isObrigaBiometriaPaciente() {
        return obrigaBiometriaPaciente;
    }

    public void setObrigaBiometriaPaciente(boolean obrigaBiometriaPaciente) {
        this.obrigaBiometriaPaciente = obrigaBiometriaPaciente;
    }

    public BigDecimal getValorExameRepasse() {
        return this.valorExameRepasse;
    }

    public void setValorExameRepasse(BigDecimal valorRepasse) {
        this.valorExameRepasse = valorRepasse;
    }

    public BigDecimal getValorCHRepasse() {
        return valorCHRepasse;
    }

    public void setValorCHRepasse(BigDecimal valorCHRepasse) {
        this.valorCHRepasse = valorCHRepasse;
    }

    public String getPorteRepasse() {
        return porteRepasse;
    }

    public void setPorteRepasse(String porteRepasse) {
        this.porteRepasse = porteRepasse;
    }

    public BigDecimal getValorPorteRepasse() {
        return valorPorteRepasse;
    }

    public void setValorPorteRepasse(BigDecimal valorPorteRepasse) {
        this.valorPorteRepasse = valorPorteRepasse;
    }

    public BigDecimal getPercentualRepasse() {
        return percentualRepasse;
    }

    public void setPercentualRepasse(BigDecimal percentualRepasse) {
        this.percentualRepasse = percentualRepasse;
    }

    public BigDecimal getUcoRepasse() {
        return ucoRepasse;
    }

    public void setUcoRepasse(BigDecimal ucoRepasse) {
        this.ucoRepasse = ucoRepasse;
    }

    public BigDecimal getCustoRepasse() {
        return custoRepasse;
    }

    public void setCustoRepasse(BigDecimal custoRepasse) {
        this.custoRepasse = custoRepasse;
    }

    public String getCodigoUsuarioAlteracaoPreco() {
        return codigoUsuarioAlteracaoPreco;
    }

    public void setCodigoUsuarioAlteracaoPreco(String codigoUsuarioAlteracaoPreco) {
        this.codigoUsuarioAlteracaoPreco = codigoUsuarioAlteracaoPreco;
    }

    public Date getDataAlteracaoPreco() {
        return dataAlteracaoPreco;
    }

    public void setDataAlteracaoPreco(Date dataAlteracaoPreco) {
        this.dataAlteracaoPreco = dataAlteracaoPreco;
    }

    public BigDecimal getPercentualBalcaoExames() {
        return percentualBalcaoExames;
    }

    public void setPercentualBalcaoExames(BigDecimal percentualBalcaoExames) {
        this.percentualBalcaoExames = percentualBalcaoExames;
    }

    public void setMaterialColetadoExame(String materialColetadoExame) {
        this.materialColetadoExame = materialColetadoExame;
    }

    public String getMaterialColetadoExame() {
        return materialColetadoExame;
    }

    public void setAbreviaturaMaterialColetadoExame(String abreviaturaMaterialColetadoExame) {
        this.abreviaturaMaterialColetadoExame = abreviaturaMaterialColetadoExame;
    }

    public String getAbreviaturaMaterialColetadoExame() {
        return abreviaturaMaterialColetadoExame;
    }

    public String getCodigoSetor() {
        return codigoSetor;
    }

    public int getPagina() {
        return pagina;
    }

    public int getOrdem() {
        return ordem;
    }

    public String getCodigoAMBTabelaPreco() {
        return codigoAMBTabelaPreco;
    }

    public void setCodigoAMBTabelaPreco(String codigoAMBTabelaPreco) {
        this.codigoAMBTabelaPreco = codigoAMBTabelaPreco;
    }

    public String getLimiteDeDeteccao() {
        return limiteDeDeteccao;
    }

    public void setLimiteDeDeteccao(String limiteDeDeteccao) {
        this.limiteDeDeteccao = limiteDeDeteccao;
    }

    /**
     * Returns the wrapper, so callers that unbox it must handle null, which clone can copy from
     * the source.
     */
    public Boolean isInmetro() {
        return inmetro;
    }

    /**
     * Accepts null, unlike the full constructor's primitive parameter.
     */
    public void setInmetro(Boolean inmetro) {
        this.inmetro = inmetro;
    }

    public String getNotificacaoCabecalho() {
        return notificacaoCabecalho;
    }

    public void setNotificacaoCabecalho(String notificacaoCabecalho) {
        this.notificacaoCabecalho = notificacaoCabecalho;
    }

    public String getNotificacaoCorpo() {
        return notificacaoCorpo;
    }

    public void setNotificacaoCorpo(String notificacaoCorpo) {
        this.notificacaoCorpo = notificacaoCorpo;
    }

    public Date getDataAutorizacao() {
        return dataAutorizacao;
    }

    public void setDataAutorizacao(Date dataAutorizacao) {
        this.dataAutorizacao = dataAutorizacao;
    }

    /**
     * The copy shares the source's lists and map, because the constructor keeps references. Fields
     * the constructor never sets start at their initial values in the copy. These include valor
     * and the other price fields, tabelaPreco, respostaPergunta, quantidadeExame and
     * listaExamesFilhos, which begins empty.
     */
    @Override
    public DadosExames clone() {
        // Arguments follow the full constructor's parameter order position by position. The
        // constructor's inmetro is a primitive, so Boolean.TRUE.equals(inmetro) turns null into
        // false just to satisfy the call.
        DadosExames copia = new DadosExames(codigo, descricao, coleta, preparo, prepAmostra, inadequada, referencia, procedimento, mensagem,
                tabelas, convenios, conveniosAutorizacao, conveniosPrazo, conveniosNaoFaturar, conveniosApenasFaturamento, conveniosUrgente,
                codPrazo, prazo, proibido, perguntas, instrucoesColeta, codMetodo, descMetodo, matUtilizado, sexo, idadeMin, tipoIdadeMin,
                idadeMax, tipoIdadeMax, conservacao, diasConservacao, temperaturaConservacaoInicial, temperaturaConservacaoFinal, solicitarJejum,
                autorizacao, obrigaMedicamento, obrigaDUM, marcarExterno, salvarParcial, obrigaPeso, obrigaAltura, obrigaVolume, obrigaTempoDiurese,
                materialProibido, obrigaFotoPaciente, obrigaBiometriaPaciente, exigeProcedencia, amb, cbhpm, descricaoSetor, conveniosContrassenha,
                percentualBalcaoExames, destinosPadrao, codigoGrupo, descricaoGrupo, materialColetadoExame, abreviaturaMaterialColetadoExame,
                terceirizado, codigoMaterialColetado, coa, soa, limiteQuantificacao, codigoSetor, pagina, ordem, examePaiAgrupamento,
                materialExamePaiAgrupamento, desmembrarAgrupamento, calcularPacoteAgrupamento, limiteDeDeteccao, Boolean.TRUE.equals(inmetro), exigirPeriodoGestacional);
        // Restores the exact wrapper value after construction, so a source with inmetro null
        // yields a copy with null rather than false.
        copia.setInmetro(inmetro);
        return copia;
    }

    /**
     * Set only through the full constructor or this class's setter; the short constructors leave
     * it false.
     */
    public boolean isExigirPeriodoGestacional() {
        return exigirPeriodoGestacional;
    }

    public void setExigirPeriodoGestacional(boolean exigirPeriodoGestacional) {
        this.exigirPeriodoGestacional = exigirPeriodoGestacional;
    }

    /**
     * Orders by code, ignoring case, then by collected-material code. For example, "GLI" with
     * material 1 and "gli" with material 3 compare equal on code, and Integer.compare(1, 3) gives
     * a negative result, so the first sorts before the second.
     */
    @Override
    public int compareTo(Object o) {
        // A non-DadosExames argument is always ranked as greater than this object.
        if (!(o instanceof DadosExames)) {
            return -1;
        }
        DadosExames aux = (DadosExames) o;
        // Case-insensitive, so codes differing only in letter case fall through to the material
        // comparison.
        int resultado = codigo.compareToIgnoreCase(aux.getCodigo());
        if (resultado != 0) {
            return resultado;
        }
        // Integer.compare avoids the overflow that subtracting two large ints could cause.
        return Integer.compare(codigoMaterialColetado, aux.getCodigoMaterialColetado());
    }

    /**
     * Uses the same two keys as compareTo: the code ignoring case, and the collected-material
     * code. Prices, descriptions and flags do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DadosExames)) {
            return false;
        }
        DadosExames aux = (DadosExames) o;
        // Reads the other object's code through its getter and compares it ignoring case against
        // this code.
        return aux.getCodigo().equalsIgnoreCase(codigo) && aux.getCodigoMaterialColetado() == codigoMaterialColetado;
    }

    /**
     * Built to agree with equals. Characters are case-folded the same way for every code, so codes
     * equal under equalsIgnoreCase give the same hash. A null code contributes 0.
     */
    @Override
    public int hashCode() {
        int h = 0;
        if (codigo != null) {
            for (char c : codigo.toCharArray()) {
                // Uppercasing and then lowercasing each character puts both cases of a letter on
                // the same value. For example, "Ab" and "aB" both fold to 'a','b', giving h =
                // 31*97 + 98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        // Mixes in the material code the same way. Continuing the example with
        // codigoMaterialColetado 2, the hash is 31*3105 + 2 = 96257.
        return 31 * h + codigoMaterialColetado;
    }

}
