/*
 * A mutable holder for the settings of one exam and collection-material pairing, filled by setters
 * and read back by getters. It holds scalar settings, a dozen lists, three sets of fee beans and a
 * list of hospital integration records. Each list stays null until its first add call creates it,
 * and count, indexed-get, clear and clone helpers all handle that null state. clone() copies only
 * the top-level fields, so callers detach the lists afterwards through the clone helpers.
 * removerTaxa moves a fee bean out of the current and temporary sets into a set of excluded beans.
 */
package evtevex.laboratorio.cadastro;

import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Instances are built field by field and can be duplicated with clone(); the clone shares every
 * list and set with its source until the per-list clone helpers give it copies of its own.
 */
public class DadosModelo implements Cloneable {

    private String codExame;
    private int codMatCol;
    private String descMatCol;
    private String abrevMatCol;
    private int codPrazo;
    private String descPrazo;
    private int codMetodo;
    private String descMetodo;
    private boolean materialPadrao;
    private String pergunta;
    private String coleta;
    private String preparo;
    private String prepAmostra;
    private String inadequada;
    private String referencia;
    private String procedimento;
    private String mensagem;
    private int pagina;
    private int ordem;
    private String codigoAMB;
    private String codigoCBHPM;
    private String conservacao;
    private int diasConservacao;
    private String temperaturaConservacaoInicial;
    private String temperaturaConservacaoFinal;
    private String instrucoesColeta;
    private boolean jejum;
    private boolean obrigaMedicamento;
    private boolean marcarExterno;
    private boolean obrigaDUM;
    private boolean obrigaPeso;
    private boolean obrigaAltura;
    private boolean obrigaVolume;
    private boolean obrigaTempoDiurese;
    private boolean materialProibido;
    private boolean materialProibidoApoio;
    private boolean imprimirMapa;
    private int copiasEtiquetaLamina;
    /**
     * These flags start explicitly false, the same value a boolean field would get by default.
     */
    private boolean preparoEspecial = false;
    private boolean materialCongelado = false;
    private boolean duplaConferencia = false;
    private boolean exigirProcedencia = false;
    private boolean exigirPeriodoGestacional = false;
    private String limiteQuantificacao;
    private int diasSoroteca;
    /**
     * Starts as "D" rather than null, so getTipoDiasSoroteca returns that value until
     * setTipoDiasSoroteca is called.
     */
    private String tipoDiasSoroteca = "D";
    private String conservarSoroteca;
    private String xmlIntegracaoHospital;
    private String codigoIntegracaoHospital;
    private boolean obrigaFotoPaciente;
    private boolean obrigaBiometriaPaciente;
    /**
     * Each of the following lists stays null until its matching add method runs, so code that
     * reads them goes through getCount* or the index getters below.
     */
    private ArrayList<RecipienteColeta> recipColeta;
    private ArrayList<RecipienteTriagem> recipTriagem;
    private ArrayList<Precos> precos;
    private ArrayList<MaterialUtilizado> materialUtilizado;
    private ArrayList<Modelos> modelos;
    private ArrayList<Principio> principios;
    private ArrayList<Convenios> convenios;
    private ArrayList<Historicos> historicos;
    private ArrayList<Interfaces> interfaces;
    private ArrayList<LabExternos> labExternos;
    /**
     * Holds the position in labExternos of the most recently added entry flagged padrao, and stays
     * 0 while no such entry has been added; clearLabExternos does not reset it.
     */
    private int labExternoPadrao;
    private ArrayList<Prazos> prazos;
    private ArrayList<Grupos> grupos;
    private ArrayList<ItemPlanilha> itensPlanilha;
    //ITENS DA TAXA
    private Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeans = new HashSet<>();
    /**
     * The current and temporary fee sets start empty, so removerTaxa can iterate them even before
     * any setter runs; passing null to their setters removes that guarantee.
     */
    private Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeansTemp = new HashSet<>();
    /**
     * Collects beans that removerTaxa takes out of either of the two sets above, so the caller can
     * tell which fees were dropped.
     */
    private Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeansTempExcluidos = new HashSet<>();
    private double custoSimples;
    /**
     * Starts false and changes only through setAlterado; nothing in this class sets it on its own.
     */
    private boolean alterado = false;
    private ArrayList<ExameMatColetaHospitalVO> integracoesHospitais;

    /**
     * Uses Object.clone, a field-by-field shallow copy: primitives and strings are copied, but
     * every ArrayList and Set reference points to the same collection in both objects.
     */
    @Override
    public Object clone() {
        // The class implements Cloneable, so super.clone() succeeds; the catch only turns any
        // unexpected checked exception into an InternalError.
        try {
            return super.clone();
        } catch (Exception ex) {
            throw new InternalError();
        }
    }

    public void setXmlIntegracaoHospital(String xmlIntegracaoHospital) {
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
    }

    public void setCodigoIntegracaoHospital(String codigoIntegracaoHospital) {
        this.codigoIntegracaoHospital = codigoIntegracaoHospital;
    }

    public void setCodExame(String codExame) {
        this.codExame = codExame;
    }

    /**
     * Stores code, description and abbreviation together so that the three material fields always
     * come from the same call.
     */
    public void setMatCol(int codigo, String descricao, String abreviatura) {
        this.codMatCol = codigo;
        this.descMatCol = descricao;
        this.abrevMatCol = abreviatura;
    }

    public void setPrazo(int codigo, String descricao) {
        this.codPrazo = codigo;
        this.descPrazo = descricao;
    }

    public void setMetodo(int codigo, String descricao) {
        this.codMetodo = codigo;
        this.descMetodo = descricao;
    }

    public void setMaterialPadrao(boolean padrao) {
        this.materialPadrao = padrao;
    }

    public void setMarcarComoExterno(boolean externo) {
        this.marcarExterno = externo;
    }

    public void setPergunta(String pergunta) {
        this.pergunta = pergunta;
    }

    public void setColeta(String coleta) {
        this.coleta = coleta;
    }

    public void setPreparo(String preparo) {
        this.preparo = preparo;
    }

    public void setPrepAmostra(String preparo) {
        this.prepAmostra = preparo;
    }

    public void setInadequada(String inadequada) {
        this.inadequada = inadequada;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setProcedimento(String procedimento) {
        this.procedimento = procedimento;
    }

    public boolean isExigirProcedencia() {
        return exigirProcedencia;
    }

    public void setExigirProcedencia(boolean exigirProcedencia) {
        this.exigirProcedencia = exigirProcedencia;
    }

    public boolean isExigirPeriodoGestacional() {
        return exigirPeriodoGestacional;
    }

    public void setExigirPeriodoGestacional(boolean exigirPeriodoGestacional) {
        this.exigirPeriodoGestacional = exigirPeriodoGestacional;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public void setCodigoAMB(String codigoAMB) {
        this.codigoAMB = codigoAMB;
    }

    public void setCodigoCBHPM(String codigoCBHPM) {
        this.codigoCBHPM = codigoCBHPM;
    }

    public void setConservacao(String conservacao) {
        this.conservacao = conservacao;
    }

    public void setDiasConservacao(int diasConservacao) {
        this.diasConservacao = diasConservacao;
    }

    public void setTemperaturaConservacaoInicial(String temperaturaConservacaoInicial) {
        this.temperaturaConservacaoInicial = temperaturaConservacaoInicial;
    }

    public void setTemperaturaConservacaoFinal(String temperaturaConservacaoFinal) {
        this.temperaturaConservacaoFinal = temperaturaConservacaoFinal;
    }

    public void setInstrucoesColeta(String instrucoesColeta) {
        this.instrucoesColeta = instrucoesColeta;
    }

    public void setJejum(boolean jejum) {
        this.jejum = jejum;
    }

    public void setObrigaMedicamento(boolean obrigaMedicamento) {
        this.obrigaMedicamento = obrigaMedicamento;
    }

    public void setObrigaDUM(boolean DUM) {
        this.obrigaDUM = DUM;
    }

    public void setObrigaPeso(boolean obrigaPeso) {
        this.obrigaPeso = obrigaPeso;
    }

    public void setObrigaAltura(boolean obrigaAltura) {
        this.obrigaAltura = obrigaAltura;
    }

    public void setObrigaVolume(boolean obrigaVolume) {
        this.obrigaVolume = obrigaVolume;
    }

    public void setObrigaTempoDiurese(boolean obrigaTempoDiurese) {
        this.obrigaTempoDiurese = obrigaTempoDiurese;
    }

    /**
     * The parameter name differs from the field; the value is stored unchanged in
     * materialProibido.
     */
    public void setMaterialProibido(boolean materialNaoMarcado) {
        this.materialProibido = materialNaoMarcado;
    }

    public void setImprimirMapa(boolean b) {
        this.imprimirMapa = b;
    }

    /**
     * The Integer argument is unboxed into the int field, so a null quantity throws
     * NullPointerException.
     */
    public void setCopiasEtiquetaLamina(Integer quantidade) {
        this.copiasEtiquetaLamina = quantidade;
    }

    public boolean isPreparoEspecial() {
        return preparoEspecial;
    }

    public void setPreparoEspecial(boolean preparoEspecial) {
        this.preparoEspecial = preparoEspecial;
    }

    public boolean isMaterialCongelado() {
        return materialCongelado;
    }

    public void setMaterialCongelado(boolean materialCongelado) {
        this.materialCongelado = materialCongelado;
    }

    public boolean isDuplaConferencia() {
        return duplaConferencia;
    }

    public void setDuplaConferencia(boolean duplaConferencia) {
        this.duplaConferencia = duplaConferencia;
    }

    /**
     * The list is created on the first add call. Each call appends one RecipienteColeta built from
     * the arguments, keeping insertion order, and duplicate entries are not checked.
     */
    public void addRecipColeta(int codigo, String descricao, int quantidade, String volume, String capacidade, boolean interfaciar) {
        if (recipColeta == null) {
            recipColeta = new ArrayList<>();
        }
        recipColeta.add(new RecipienteColeta(codigo, descricao, quantidade, volume, capacidade, interfaciar));
    }

    public void addRecipTriagem(int codigo, String descricao, int quantidade, String volume, String capacidade, boolean interfaciar) {
        if (recipTriagem == null) {
            recipTriagem = new ArrayList<>();
        }
        recipTriagem.add(new RecipienteTriagem(codigo, descricao, quantidade, volume, capacidade, interfaciar));
    }

    /**
     * Appends one price row built from all fourteen arguments in the order given, creating the
     * list on first use; the rows keep the order in which they are added.
     */
    public void addPrecos(int codigo, String descricao, String reduzido, BigDecimal valor, String oidDicionario, boolean imprimir, BigDecimal uc, String porte, BigDecimal ucos, boolean imprimirConveniar, Integer metodologia, String metodologiaDescricao, BigDecimal uco, boolean isAlterado) {
        if (precos == null) {
            precos = new ArrayList<>();
        }
        precos.add(new Precos(codigo, descricao, reduzido, valor, oidDicionario, imprimir, uc, porte, ucos, imprimirConveniar, metodologia, metodologiaDescricao, uco, isAlterado));
    }

    public void addMaterialUtilizado(int codigo, String descricao, float peso, String tranport, boolean somenteBalcao, boolean gerenciaParte) {
        if (materialUtilizado == null) {
            materialUtilizado = new ArrayList<MaterialUtilizado>();
        }
        materialUtilizado.add(new MaterialUtilizado(codigo, descricao, peso, tranport, somenteBalcao, gerenciaParte));
    }

    /**
     * metodoModelo is a raw ArrayList passed to the Modelos constructor as is; cloneModelos later
     * rebuilds it as a list of MetodoModelo.
     */
    public void addModelos(int codigo, String descricao, int idadeMinima, String tipoIdadeMinima, int idadeMaxima, String tipoIdadeMaxima, boolean padrao, ArrayList metodoModelo) {
        if (modelos == null) {
            modelos = new ArrayList<>();
        }
        modelos.add(new Modelos(codigo, descricao, idadeMinima, tipoIdadeMinima, idadeMaxima, tipoIdadeMaxima, padrao, metodoModelo));
    }

    public void addPrincipios(int codigo, String codAlternativo, String descricao, boolean considerarPrincipal, boolean ehAlternativa, boolean apresentarSomentePrincipal, boolean apresentarSomenteAlternativa) {
        if (principios == null) {
            principios = new ArrayList<Principio>();
        }
        principios.add(new Principio(codigo, codAlternativo, descricao, considerarPrincipal, ehAlternativa, apresentarSomentePrincipal, apresentarSomenteAlternativa));
    }

    public void addConvenio(int codigo, String nomeReduzido, String tipoAutorizacao, int prazoAutorizacao) {
        if (convenios == null) {
            convenios = new ArrayList<Convenios>();
        }
        convenios.add(new Convenios(codigo, nomeReduzido, tipoAutorizacao, prazoAutorizacao));
    }

    public void addHistoricos(int codigo, String mnemonico, String descricao) {
        if (historicos == null) {
            historicos = new ArrayList<Historicos>();
        }
        historicos.add(new Historicos(codigo, mnemonico, descricao));
    }

    /**
     * The method code and description are applied only when codigoMetodologia is zero or more. For
     * example, 5 sets both values on the new interface, while -1 leaves them as the Interfaces
     * constructor set them.
     */
    public void addInterfaces(int codigo, String sigla, String siglaAlternativa, String nomeInterface, int prioridade, boolean desmembrarResultado, int codigoMetodologia, String descricaoMetodologia, boolean incluir, boolean inferir, boolean naoPermitirResultado, ArrayList interfaceDesmembrar) {
        if (interfaces == null) {
            interfaces = new ArrayList<Interfaces>();
        }
        // The constructor receives neither codigoMetodologia nor descricaoMetodologia; they are
        // attached afterwards by the setters below.
        Interfaces i = new Interfaces(codigo, sigla, siglaAlternativa, nomeInterface, prioridade, desmembrarResultado, incluir, inferir, naoPermitirResultado, interfaceDesmembrar);
        if (codigoMetodologia > -1) {
            i.setCodigoMetodo(codigoMetodologia);
            i.setDescricaoMetodo(descricaoMetodologia);
        }
        interfaces.add(i);
    }

    /**
     * Appends one external-lab entry and, when padrao is true, records its position as the
     * default. codigoMetodo is unboxed with intValue(), so it must not be null.
     */
    public void addLabExternos(int laboratorio, String descricao, String exame, String xmllabexterno, String protocolo,
            boolean padrao, int prazo, BigDecimal valor, Integer codigoMetodo, String descricaoMetodo,
            boolean bloqueado, boolean exigirCondicaoAmostra, ArrayList interfaceDesmembrar) {
        if (labExternos == null) {
            labExternos = new ArrayList<>();
        }
        labExternos.add(new LabExternos(laboratorio, descricao, exame, xmllabexterno, protocolo, padrao, prazo, valor, codigoMetodo.intValue(), descricaoMetodo, bloqueado, exigirCondicaoAmostra, interfaceDesmembrar));
        // Because size() - 1 is the index just added, a later padrao entry replaces an earlier
        // one. For example, adding three entries with padrao true on the first and third leaves
        // labExternoPadrao at 2.
        if (padrao) {
            labExternoPadrao = labExternos.size() - 1;
        }
    }

    /**
     * Does the same as the overload above, but without the exigirCondicaoAmostra flag. It uses the
     * other LabExternos constructor and the same unboxing and default-index rules.
     */
    public void addLabExternos(int laboratorio, String descricao, String exame, String xmllabexterno, String protocolo,
            boolean padrao, int prazo, BigDecimal valor, Integer codigoMetodo, String descricaoMetodo,
            boolean bloqueado, ArrayList interfaceDesmembrar) {
        if (labExternos == null) {
            labExternos = new ArrayList<>();
        }
        labExternos.add(new LabExternos(laboratorio, descricao, exame, xmllabexterno, protocolo, padrao, prazo, valor, codigoMetodo.intValue(), descricaoMetodo, bloqueado, interfaceDesmembrar));
        if (padrao) {
            labExternoPadrao = labExternos.size() - 1;
        }
    }

    /**
     * Appends one deadline entry per convenio call, with no check for a convenio that is already
     * present.
     */
    public void addPrazos(int convenio, String nomeConvenio, int prazo, String horaFixa) {
        if (prazos == null) {
            prazos = new ArrayList<>();
        }
        prazos.add(new Prazos(convenio, nomeConvenio, prazo, horaFixa));
    }

    public void addGrupos(String convenio, String oidGrupo) {
        if (grupos == null) {
            grupos = new ArrayList<>();
        }
        grupos.add(new Grupos(convenio, oidGrupo));
    }

    public void addItensPlanilha(int codigo, String sigla) {
        if (itensPlanilha == null) {
            itensPlanilha = new ArrayList<ItemPlanilha>();
        }
        itensPlanilha.add(new ItemPlanilha(codigo, sigla));
    }

    /**
     * Each clear method empties its list but keeps the list object, so afterwards getCount returns
     * 0 and the index getters throw instead of failing on null. A list that was never created is
     * left null.
     */
    public void clearRecipColeta() {
        if (recipColeta != null) {
            recipColeta.clear();
        }
    }

    public void clearRecipTriagem() {
        if (recipTriagem != null) {
            recipTriagem.clear();
        }
    }

    public void clearPrecos() {
        if (precos != null) {
            precos.clear();
        }
    }

    public void clearMaterialUtilizado() {
        if (materialUtilizado != null) {
            materialUtilizado.clear();
        }
    }

    public void clearModelos() {
        if (modelos != null) {
            modelos.clear();
        }
    }

    public void clearPrincipio() {
        if (principios != null) {
            principios.clear();
        }
    }

    public void clearConvenios() {
        if (convenios != null) {
            convenios.clear();
        }
    }

    public void clearHistoricos() {
        if (historicos != null) {
            historicos.clear();
        }
    }

    public void clearInterfaces() {
        if (interfaces != null) {
            interfaces.clear();
        }
    }

    /**
     * Empties the list but leaves labExternoPadrao at its old value, which may then point past the
     * end of the list until a new padrao entry is added.
     */
    public void clearLabExternos() {
        if (labExternos != null) {
            labExternos.clear();
        }
    }

    public void clearPrazos() {
        if (prazos != null) {
            prazos.clear();
        }
    }

    public void clearGrupos() {
        if (grupos != null) {
            grupos.clear();
        }
    }

    public void clearItensPlanilha() {
        if (itensPlanilha != null) {
            itensPlanilha.clear();
        }
    }

    /**
     * Each getCount method returns 0 for a list that was never created, so a caller can loop from
     * 0 to the count without a null check.
     */
    public int getCountModelos() {
        if (modelos != null) {
            return (modelos.size());
        }
        return (0);
    }

    public String getXmlIntegracaoHospital() {
        return (this.xmlIntegracaoHospital);
    }

    public String getCodigoIntegracaoHospital() {
        return (this.codigoIntegracaoHospital);
    }

    public int getCountMaterialUtilizado() {
        if (materialUtilizado != null) {
            return (materialUtilizado.size());
        }
        return (0);
    }

    public int getCountPrecos() {
        if (precos != null) {
            return (precos.size());
        }
        return (0);
    }

    public int getCountRecipienteColeta() {
        if (recipColeta != null) {
            return (recipColeta.size());
        }
        return (0);
    }

    public int getCountRecipienteTriagem() {
        if (recipTriagem != null) {
            return (recipTriagem.size());
        }
        return (0);
    }

    public int getCountPrincipio() {
        if (principios != null) {
            return (principios.size());
        }
        return (0);
    }

    public int getCountConvenios() {
        if (convenios != null) {
            return (convenios.size());
        }
        return (0);
    }

    public int getCountHistoricos() {
        if (historicos != null) {
            return (historicos.size());
        }
        return (0);
    }

    public int getCountInterfaces() {
        if (interfaces != null) {
            return (interfaces.size());
        }
        return (0);
    }

    public int getCountLabExternos() {
        if (labExternos != null) {
            return (labExternos.size());
        }
        return (0);
    }

    public int getCountPrazos() {
        if (prazos != null) {
            return (prazos.size());
        }
        return (0);
    }

    public int getCountGrupos() {
        if (grupos != null) {
            return (grupos.size());
        }
        return (0);
    }

    public int getCountItensPlanilha() {
        if (itensPlanilha != null) {
            return (itensPlanilha.size());
        }
        return (0);
    }

    public String getCodExame() {
        return (codExame);
    }

    /**
     * The int field is autoboxed into an Integer on return, so the result is never null and
     * defaults to 0.
     */
    public Integer getCodMatCol() {
        return (codMatCol);
    }

    public String getDescMatCol() {
        return (descMatCol);
    }

    public String getAbrevMatCol() {
        return (abrevMatCol);
    }

    public int getCodPrazo() {
        return (codPrazo);
    }

    public String getDescPrazo() {
        return (descPrazo);
    }

    public int getCodMetodo() {
        return (codMetodo);
    }

    public String getDescMetodo() {
        return (descMetodo);
    }

    /**
     * Returns the value stored by setPergunta.
     */
    public String getPerguntas() {
        return (pergunta);
    }

    public boolean getMaterialPadrao() {
        return (materialPadrao);
    }

    public String getColeta() {
        return (coleta);
    }

    public String getPreparo() {
        return (preparo);
    }

    public String getPrepAmostra() {
        return (prepAmostra);
    }

    public String getInadequada() {
        return (inadequada);
    }

    public String getReferencia() {
        return (referencia);
    }

    public String getProcedimento() {
        return (procedimento);
    }

    public String getMensagem() {
        return (mensagem);
    }

    public int getPagina() {
        return (pagina);
    }

    public int getOrdem() {
        return (ordem);
    }

    public String getCodigoAMB() {
        return (codigoAMB);
    }

    public String getCodigoCBHPM() {
        return (codigoCBHPM);
    }

    public boolean getMarcarComoExterno() {
        return (marcarExterno);
    }

    public String getConservacao() {
        return (conservacao);
    }

    public int getDiasConservacao() {
        return (diasConservacao);
    }

    public String getTemperaturaConservacaoInicial() {
        return (temperaturaConservacaoInicial);
    }

    public String getTemperaturaConservacaoFinal() {
        return (temperaturaConservacaoFinal);
    }

    public String getInstrucoesColeta() {
        return (instrucoesColeta);
    }

    public boolean getJejum() {
        return (jejum);
    }

    public boolean getObrigaMedicamento() {
        return (obrigaMedicamento);
    }

    public boolean getObrigaDUM() {
        return (obrigaDUM);
    }

    public boolean getObrigaPeso() {
        return (obrigaPeso);
    }

    public boolean getObrigaAltura() {
        return (obrigaAltura);
    }

    public boolean getObrigaVolume() {
        return (obrigaVolume);
    }

    public boolean getObrigaTempoDiurese() {
        return (obrigaTempoDiurese);
    }

    public boolean getMaterialProibido() {
        return (materialProibido);
    }

    public int getCopiasEtiquetaLamina() {
        return (copiasEtiquetaLamina);
    }

    public boolean getImprimirMapa() {
        return (imprimirMapa);
    }

    /**
     * There is no null or range check here: a list that was never created throws
     * NullPointerException, and a bad index throws IndexOutOfBoundsException.
     */
    public Modelos getModelos(int linha) {
        return (modelos.get(linha));
    }

    public Principio getPrincipios(int linha) {
        return (principios.get(linha));
    }

    public MaterialUtilizado getMaterialUtilizado(int linha) {
        return (materialUtilizado.get(linha));
    }

    public Precos getPrecos(int linha) {
        return (precos.get(linha));
    }

    public RecipienteColeta getRecipienteColeta(int linha) {
        return (recipColeta.get(linha));
    }

    public RecipienteTriagem getRecipienteTriagem(int linha) {
        return (recipTriagem.get(linha));
    }

    public Convenios getConvenios(int linha) {
        return (convenios.get(linha));
    }

    public Historicos getHistoricos(int linha) {
        return (historicos.get(linha));
    }

    /**
     * Returns null when the list is missing or empty. An index outside a non-empty list still
     * throws IndexOutOfBoundsException.
     */
    public Interfaces getInterfaces(int linha) {
        return interfaces != null && !interfaces.isEmpty() ? (interfaces.get(linha)) : null;
    }

    /**
     * Follows the same rule as getInterfaces: null for a missing or empty list, and an exception
     * for an out-of-range index.
     */
    public LabExternos getLabExternos(int linha) {
        return labExternos != null && !labExternos.isEmpty() ? labExternos.get(linha) : null;
    }

    public int getLabExternoPadrao() {
        return labExternoPadrao;
    }

    /**
     * This getter and the next two return null only when the list was never created; an empty list
     * with any index throws IndexOutOfBoundsException.
     */
    public Prazos getPrazos(int linha) {
        return prazos != null ? prazos.get(linha) : null;
    }

    public Grupos getGrupos(int linha) {
        return grupos != null ? grupos.get(linha) : null;
    }

    public ItemPlanilha getItensPlanilha(int linha) {
        return itensPlanilha != null ? itensPlanilha.get(linha) : null;
    }

    /**
     * Gives destino its own copy of the list via ArrayList.clone, a shallow copy. Adding or
     * removing elements on one side no longer affects the other, but both lists hold the same
     * RecipienteColeta objects.
     */
    public void cloneRecipColeta(DadosModelo destino) {
        if (recipColeta == null) {
            destino.recipColeta = null;
        } else {
            // The unchecked cast is needed because ArrayList.clone returns Object.
            destino.recipColeta = (ArrayList<RecipienteColeta>) recipColeta.clone();
        }
    }

    public void cloneRecipTriagem(DadosModelo destino) {
        if (recipTriagem == null) {
            destino.recipTriagem = null;
        } else {
            destino.recipTriagem = (ArrayList<RecipienteTriagem>) recipTriagem.clone();
        }
    }

    public void clonePrecos(DadosModelo destino) {
        if (precos == null) {
            destino.precos = null;
        } else {
            destino.precos = (ArrayList<Precos>) precos.clone();
        }
    }

    public void cloneMaterialUtilizado(DadosModelo destino) {
        if (materialUtilizado == null) {
            destino.materialUtilizado = null;
        } else {
            destino.materialUtilizado = (ArrayList<MaterialUtilizado>) materialUtilizado.clone();
        }
    }

    /**
     * Unlike the other list clones, this one rebuilds each Modelos and each MetodoModelo, so
     * destino gets new objects for both levels rather than shared references.
     */
    public void cloneModelos(DadosModelo destino) {
        if (modelos == null) {
            destino.modelos = null;
        } else {
            // A new list replaces destino.modelos outright, so anything destino held before is
            // dropped, not merged.
            ArrayList<Modelos> temp = new ArrayList<>();
            for (int i = 0; i < modelos.size(); i++) {
                Modelos m = modelos.get(i);
                ArrayList<MetodoModelo> metodos = new ArrayList<>();
                // Walks indexes 0 to getCountMetodoModelo() - 1 of each model and copies every
                // non-null method. For example, if three methods hold [a, null, c], the new model
                // gets two methods.
                for (int j = 0; j < m.getCountMetodoModelo(); j++) {
                    MetodoModelo mm = m.getMetodoModelo(j);
                    if (mm != null) {
                        // Passes the eight getter values from the source into a new MetodoModelo.
                        // Any object values among them are shared, not copied.
                        MetodoModelo metodoModelo = new MetodoModelo(mm.getCodigoMetodo(), mm.getDescricaoMetodo(),
                                mm.getModelo(), mm.getMapa(), mm.getNormal(), mm.getXmlExportarTexto(), mm.getDadosBrutos(), mm.getIncerteza());
                        metodos.add(metodoModelo);
                    }
                }
                // Copies the model's scalar attributes and attaches the freshly built method list
                // in place of the source list.
                temp.add(new Modelos(m.getCodigo(), m.getDescricao(), m.getIdadeMin(), m.getTipoIdadeMin(),
                        m.getIdadeMax(), m.getTipoIdadeMax(), m.getPadrao(), metodos));
            }
            destino.modelos = temp;
        }
    }

    /**
     * Builds a new ExameMatColetaHospitalVO for each source entry and copies six properties, so
     * changes made through destino's list do not reach the source VOs.
     */
    public void cloneIntegracoesHospitais(DadosModelo destino) {
        if (integracoesHospitais == null) {
            destino.integracoesHospitais = null;
        } else {
            ArrayList<ExameMatColetaHospitalVO> temp = new ArrayList<>();
            for (ExameMatColetaHospitalVO emch : integracoesHospitais) {
                // Only exame, matColeta, sistema, xmlConfiguracao, filial and excluido are copied.
                // Any other property of the VO keeps whatever the no-argument constructor sets.
                ExameMatColetaHospitalVO vo = new ExameMatColetaHospitalVO();
                vo.setExame(emch.getExame());
                vo.setMatColeta(emch.getMatColeta());
                vo.setSistema(emch.getSistema());
                vo.setXmlConfiguracao(emch.getXmlConfiguracao());
                vo.setFilial(emch.getFilial());
                vo.setExcluido(emch.isExcluido());
                temp.add(vo);
            }
            destino.integracoesHospitais = temp;
        }
    }

    /**
     * Each of the remaining clone helpers follows the same pattern: null stays null, and otherwise
     * destino gets a shallow ArrayList copy whose elements are shared with the source.
     */
    public void clonePrincipios(DadosModelo destino) {
        if (principios == null) {
            destino.principios = null;
        } else {
            destino.principios = (ArrayList<Principio>) principios.clone();
        }
    }

    public void cloneConvenios(DadosModelo destino) {
        if (convenios == null) {
            destino.convenios = null;
        } else {
            destino.convenios = (ArrayList<Convenios>) convenios.clone();
        }
    }

    public void cloneHistoricos(DadosModelo destino) {
        if (historicos == null) {
            destino.historicos = null;
        } else {
            destino.historicos = (ArrayList<Historicos>) historicos.clone();
        }
    }

    public void cloneInterfaces(DadosModelo destino) {
        if (interfaces == null) {
            destino.interfaces = null;
        } else {
            destino.interfaces = (ArrayList<Interfaces>) interfaces.clone();
        }
    }

    /**
     * Copies only the list. destino's labExternoPadrao comes from whatever clone() or a setter
     * gave it, so after clone() it keeps the source's index, which still matches the copied order.
     */
    public void cloneLabExternos(DadosModelo destino) {
        if (labExternos == null) {
            destino.labExternos = null;
        } else {
            destino.labExternos = (ArrayList<LabExternos>) labExternos.clone();
        }
    }

    public void clonePrazos(DadosModelo destino) {
        if (prazos == null) {
            destino.prazos = null;
        } else {
            destino.prazos = (ArrayList<Prazos>) prazos.clone();
        }
    }

    public void cloneGrupos(DadosModelo destino) {
        if (grupos == null) {
            destino.grupos = null;
        } else {
            destino.grupos = (ArrayList<Grupos>) grupos.clone();
        }
    }

    public void cloneItensPlanilha(DadosModelo destino) {
        if (itensPlanilha == null) {
            destino.itensPlanilha = null;
        } else {
            destino.itensPlanilha = (ArrayList<ItemPlanilha>) itensPlanilha.clone();
        }
    }

    public boolean isMaterialProibidoApoio() {
        return materialProibidoApoio;
    }

    public void setMaterialProibidoApoio(boolean materialProibidoApoio) {
        this.materialProibidoApoio = materialProibidoApoio;
    }

    public int getDiasSoroteca() {
        return diasSoroteca;
    }

    public void setDiasSoroteca(int diasSoroteca) {
        this.diasSoroteca = diasSoroteca;
    }

    public String getTipoDiasSoroteca() {
        return tipoDiasSoroteca;
    }

    public void setTipoDiasSoroteca(String tipoDiasSoroteca) {
        this.tipoDiasSoroteca = tipoDiasSoroteca;
    }

    public String getConservarSoroteca() {
        return conservarSoroteca;
    }

    public void setConservarSoroteca(String conservarSoroteca) {
        this.conservarSoroteca = conservarSoroteca;
    }

    public boolean getObrigaFotoPaciente() {
        return obrigaFotoPaciente;
    }

    public void setObrigaFotoPaciente(boolean obrigaFotoPaciente) {
        this.obrigaFotoPaciente = obrigaFotoPaciente;
    }

    public boolean getObrigaBiometriaPaciente() {
        return obrigaBiometriaPaciente;
    }

    public void setObrigaBiometriaPaciente(boolean obrigaBiometriaPaciente) {
        this.obrigaBiometriaPaciente = obrigaBiometriaPaciente;
    }

    /**
     * Stores the caller's set itself rather than a copy, so later changes on either side are
     * visible to both, and removerTaxa will remove from this same set.
     */
    public void setExameMaterialColetaTaxaBeans(Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeanVOsModelo) {
        this.exameMaterialColetaTaxaBeans = exameMaterialColetaTaxaBeanVOsModelo;
    }

    public Set<ExameMaterialColetaTaxaBean> getExameMaterialColetaTaxaBeans() {
        return exameMaterialColetaTaxaBeans;
    }

    /**
     * Also stores the given reference. removerTaxa searches this set after the current one, so a
     * null here makes removerTaxa fail.
     */
    public void setExameMaterialColetaTaxaBeansTemp(Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeans) {
        this.exameMaterialColetaTaxaBeansTemp = exameMaterialColetaTaxaBeans;
    }

    public Set<ExameMaterialColetaTaxaBean> getExameMaterialColetaTaxaBeansTemp() {
        return exameMaterialColetaTaxaBeansTemp;
    }

    /**
     * Returns the live set, which removerTaxa keeps adding to; a caller that persists the removals
     * needs to clear or replace it itself.
     */
    public Set<ExameMaterialColetaTaxaBean> getExameMaterialColetaTaxaBeansTempExcluidos() {
        return exameMaterialColetaTaxaBeansTempExcluidos;
    }

    public void setExameMaterialColetaTaxaBeansTempExcluidos(Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeansTempExcluidos) {
        this.exameMaterialColetaTaxaBeansTempExcluidos = exameMaterialColetaTaxaBeansTempExcluidos;
    }

    public void setCustoSimples(double custoSimples) {
        this.custoSimples = custoSimples;
    }

    public double getCustoSimples() {
        return custoSimples;
    }

    public void setAlterado(boolean alterado) {
        this.alterado = alterado;
    }

    public boolean isAlterado() {
        return alterado;
    }

    public ArrayList<ExameMatColetaHospitalVO> getIntegracoesHospitais() {
        return integracoesHospitais;
    }

    public void setIntegracoesHospitais(ArrayList<ExameMatColetaHospitalVO> integracoesHospitais) {
        this.integracoesHospitais = integracoesHospitais;
    }

    /**
     * Moves the fee whose code equals taxa's code from the current set, then from the temporary
     * set, into the excluded set. At most one bean per set is moved, so with two beans for fee
     * code 7 in the current set and one in the temporary set, one of the current pair and the
     * temporary one end up excluded.
     */
    public void removerTaxa(TaxaVO taxa) {
        // The sets returned by the getters are the fields themselves, so the removal below changes
        // this object's state directly.
        for (ExameMaterialColetaTaxaBean bean : getExameMaterialColetaTaxaBeans()) {
            // Codes are compared with equals, so bean.getTaxa().getCodigo() must not be null for
            // any bean visited before a match.
            if (bean.getTaxa().getCodigo().equals(taxa.getCodigo())) {
                getExameMaterialColetaTaxaBeans().remove(bean);
                // Since the excluded set is a HashSet, adding a bean equal to one already there
                // leaves a single entry.
                this.exameMaterialColetaTaxaBeansTempExcluidos.add(bean);
                // Leaving the loop right after remove keeps the iterator from being advanced over
                // a modified set, which would throw ConcurrentModificationException; it also
                // limits removal to the first match.
                break;
            }
        }
        // The temporary set is searched even when the current set already had a match, so the same
        // fee can be moved out of both sets in one call.
        for (ExameMaterialColetaTaxaBean bean : getExameMaterialColetaTaxaBeansTemp()) {
            if (bean.getTaxa().getCodigo().equals(taxa.getCodigo())) {
                getExameMaterialColetaTaxaBeansTemp().remove(bean);
                this.exameMaterialColetaTaxaBeansTempExcluidos.add(bean);
                break;
            }
        }
    }

    /**
     * Held as a String, with no parsing or range check in this class.
     */
    public String getLimiteQuantificacao() {
        return limiteQuantificacao;
    }

    public void setLimiteQuantificacao(String limiteQuantificacao) {
        this.limiteQuantificacao = limiteQuantificacao;
    }
}
