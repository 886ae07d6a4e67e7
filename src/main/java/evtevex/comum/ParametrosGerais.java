/*
 * Keeps the settings of the parametros table in static fields, so any part of the program can read
 * them through static getters without querying the database again. carregaParametros reads the
 * first row with select * and copies each column into its field. On the way it replaces NULL
 * columns with fixed defaults, turns the numeric rounding codes into RoundingMode values and
 * splits the tube digit string into three widths. The no-argument overload opens and closes its
 * own Statement around that work. Getters return whatever the last load wrote, so their values
 * match the database only after a load has run. getModeloFaturaPadrao, getModeloResumoFaturaPadrao
 * and campoParametroExiste query the database on every call instead of reading a field.
 */
package evtevex.comum;

import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Every member is static, so the whole process shares one copy of each setting. A setter call or a
 * reload changes the value for all callers at once.
 */
public class ParametrosGerais {
    //Layout geral default
    private static int lay_codigo;
    private static int cid_codigo;

    private static boolean tuboPrimario;
    /**
     * Assigned straight from the column, so a NULL par_ufdefault leaves this null rather than
     * empty text.
     */
    private static String ufDefault;

    private static boolean upperCase;
    private static boolean buscaCPF;
    private static boolean buscaNomePaciente;
    private static boolean buscaPorNomeRG;
    private static boolean sexoVazio;
    private static boolean needConferencia;
    private static boolean mostraMedicamento;
    /**
     * 0 when par_seqimpressora is NULL, otherwise the stored sequence; the loading branch explains
     * the meaning of 0.
     */
    private static int sequenciaImpressora;
    private static int qtdeExamesCC;
    private static int colunasRodapeComprovante;
    /**
     * -1 marks a NULL cco_reduzido, so "no account" stays distinct from a real account code 0.
     */
    private static int contaCaixa;

    private static boolean filialDigitacao;
    private static boolean contraSenha;
    private static boolean ordenarSetor;
    
    private static boolean malaDireta;
    private static boolean webArquivo;
    private static int exportarInterface;
    private static int agruparInterface;
    //Quantidade de dias que a lista de coletas retrocede com relação à data atual.
    // 0 = Mesmo Dia, 1 = Um dia,...
    private static int retrocessoColeta;

    //Mascara do telefone
    private static String mascaraFone;
    private static String mascaraPlanoConta;
    private static String mascaraCentroCusto;
    
    private static String fontePadrao;
    /**
     * Copied as read, so it can be null after a load, unlike the mask and font strings, which fall
     * back to empty text.
     */
    private static String estacoes;
    private static String tipoAcesso;
    private static String tipoSoroteca;

    /**
     * Qtde de digitos da filial utilizada pelo tubo.
     */
    private static int digitosTuboFilial = 2;
    
    /**
     * Qtde de digitos da requisição do paciente, utilizada pelo tubo.
     */
    private static int digitosTuboRequisicao = 8;
    
    /**
     * Qtde de digitos do número do tubo.
     */
    private static int digitosTuboTubo = 2;
    
    /**
     * -1 when par_cliente is NULL or is not exactly 100 characters long. Otherwise it holds the
     * number StringUtil.desencriptar returns for that text.
     */
    private static long codigoCliente;
    private static boolean loginDuplicado;
    private static boolean pedirColetor;
    
    //Quantidade máxima de dias para agendamento de exames
    private static int qtdeMaxAgendamento = 0;
    
    private static boolean pesquisaCopia;
    private static boolean perguntaSaida;
    private static boolean obrigaDosagem;
    private static boolean remarcarDataFatura;
    private static boolean remarcarDataFaturaMaterialRecebido;
    
    private static boolean perguntarMotivo;
    private static int pendenciaPaciente;
    
    private static boolean obrigaSituacaoRequisicao;
    private static boolean obrigaDadosChequeCaixa;
    
    /**
     * Se os resultados anteriores usarão a data de coleta
     */
    private static boolean dataAnterioresUsandoColeta;
    /**
     * Se a impressao da capa usará ou não os materiais informados pelo setor que o exame vincula
     */
    private static boolean capaSemMaterial;
    
    /**
     * Verifica se ao passar para o setor o exame possui pendencia da coleta
     */
    private static boolean pendenciaColeta;
    private static boolean agruparImpressaoParcialPorData;
    
    /*
     * Indica se cada setor possui uma impressão individual
     */
    private static boolean agruparSetorImpressaoAutomatica;
    /**
     * Copy settings. Loading stores each one as empty text when its column is NULL. Most getters
     * below pass the value through tratarValor, which returns null unless the text and its filiais
     * value are both non-empty.
     */
    private static String copiaGrupo;
    private static String copiaSituacao;
    private static String copiaPrioridade;
    private static String copiaHistorico;
    private static String copiaLayout;
    private static String copiaFormaPagamento;
    private static String copiaMedico;
    private static String copiaExame;
    private static String copiaTabelaPreco;
    private static String copiaPlanoConta;
    private static String copiaContas;
    private static String copiaCentroCusto;
    private static String copiaPaciente;
    private static String copiaConvenio;
    private static String copiaEspecie;
    private static String copiaSeries;
    private static String copiaServico;
    private static String copiaEntidade;
    private static String copiaLabExterno;
    private static String copiaAgrupaSituacao;
    private static String copiaAgrupaRequisicao;
    private static String copiaAgrupaFatura;
    private static String copiaSetor;
    private static String copiaInterface;
    private static String copiaMaterialColeta;
    private static String copiaTipoMaterialColeta;
    private static String copiaMaterial;
    private static String copiaMedicamento;
    private static String copiaUnidadeMedida;
    private static String copiaMetodologia;
    private static String copiaEspecialidade;
    private static String copiaFeriado;
    private static String copiaTipoMaterial;
    private static String copiaPrincipioAtivo;
    private static String copiaColeta;
    private static String copiaGeladeiras;
    private static String copiaEstantes;
    private static String copiaHistoricoPadrao;
    private static String copiaBairro;
    private static String copiaCidade;
    private static String copiaPais;
    private static String copiaAgencia;
    private static String copiaBanco;
    private static String copiaPrazo;
    private static String copiaRecipiente;
    private static String copiaEmbalagemProduto;
    private static String copiaDestino;
    private static String copiaAla;
    private static String copiaTermoConsentimento;
    private static String copiaOrigemPlanoCusto;
    private static String copiaUnidadeSaude;
    private static String copiaCelulaEstoque;
    private static String copiaMotivoCancelamento;
    private static String copiaRota;
    private static String copiaSalaAtendimento;
    private static String copiaMotivoAlteracao;
    private static String copiaMotivoDeContato;
    private static String copiaMotivoRecoleta;
    private static String copiaIdentificadorLamina;
    private static String copiaAcaoNaoConformidade;
    private static String copiaProcedenciaNaoConformidade;
    private static String copiaBanhoMaria;
    private static String copiaTaxa;
    private static String copiaOrigemNaoConformidade;
    private static String copiaTipoNaoConformidade;
    private static String copiaCategoriaProdutoAlimentos;
    private static String copiaProdutoAlimentos;
    
    //Integração
    private static String tipoIntegracao = "N";
    /**
     * Starts empty and, after a load, falls back to empty text again when par_filiaisintegracao is
     * NULL, so it is non-null from the start.
     */
    private static String filiaisIntegracao = "";
    private static String ipIntegracao = "";
    
    private static boolean avisarAniversarioPaciente = false;
    private static String mensagemAniversarioPaciente = "";
        
    /**
     * Obriga a ter o cpf dos pagadores
     */
    private static boolean exigirDadosPagadorDmed;
    /**
     * Copied as read with no default, so a NULL column leaves this null.
     */
    private static String ordemComprovante;
    private static boolean exigirPaiMaeMenor;
    private static boolean exigirResponsavelPacienteIncapacitado;
    private static boolean exigirEmailMenor;
    private static boolean exigirCPFCNPJ;
    
    
    private static boolean pesquisarAnterioresAutoCopiaPaciente;
    /**
     * getInt turns a NULL par_idademinimacpf into 0, the same as the initializer.
     */
    private static int idadeMinimaCPFPaciente = 0;
    /**
     * Text setting copied without a default; null when the column is NULL.
     */
    private static String manterRastreabilidade;
    
    //Módulo tributário
    private static String bandeirasCartoes;
    private static String ipWsNfse;
    private static String portaWsNfse;
    
    /**
     * The "N" initializer lasts only until the first load, which assigns the column as read, so a
     * NULL par_tipoautorizacaocompra makes this null.
     */
    private static String tipoAutorizacaoCompra = "N";
    /**
     * Loading falls back to "C" when par_movimentarestoque is NULL, so this stays non-null after
     * any completed load.
     */
    private static String tipoMovimentarEstoque = "C";
    
    /**
     * Perguntar se deseja retificar / liberar laudo
     */
    private static boolean perguntarRetificarLaudo;
    private static boolean perguntarDesmarcarLancado;
    private static boolean perguntarManterResultadoDigitadoTroca;
    private static String perguntarValorEstoque; 
    /**
     * Like tipoAutorizacaoCompra, the "P" initializer is replaced by the column as read, so a NULL
     * column makes it null after loading.
     */
    private static String tipoExportacaoInterface = "P";
    
    
    /**
     * 0 both before loading and when par_menoridade is NULL, since getInt maps NULL to 0.
     */
    private static int menorIdade = 0;
    /**
     * Se a liberação irá gerar previa de faturamento
     */
    private static boolean gerarPreviasFaturamento;    
    private static boolean exigeRegistroGeral;
    
    private static boolean exigirEndereco;
    private static boolean exigirBairro;
    private static boolean exigirCEP;
    private static boolean exigirCidade;
    private static boolean exigirTelefone;
    private static boolean exigirCPFPagador;
    private static String ordenarExamesAnteriores;
    private static boolean mostrarMetodoRequisicao;
    
    private static boolean proibirPoliticaDesconto;
    private static boolean exigirMotivoAlteracao;
    private static boolean agruparEtqQtde;
    private static boolean utilizarCapacidadeTuboPrimario;
    private static boolean agruparGuiasInterface;
    private static boolean exigirEmpresaPaciente;
    private static boolean exigirIndicacaoPaciente;
    private static boolean exigirDataNascimentoPaciente;
    private static boolean exigirEmailPaciente;
    
    private static boolean exibirTelaErroParada;
    private static boolean exigirConferenciaTransferencia;
    private static boolean precoMetodologia;
    private static boolean mostrarPesquisaFornecedor;
    private static boolean utilizaMetodoParaBuscarResultadoAnterior;
    private static boolean solicitaAnaliseCriticaMovimentarMateriaisEstoque;
    private static boolean calcularDataEntregaDoRecebimento;
    /**
     * 0 before loading and when par_validadeorcamento is NULL.
     */
    private static int diasValidadeOrcamento = 0;
    //Integração hospitalar
    private static String tipoEventoGeradorIntegracaoHospital = "M";
    /**
     * Decimal places for exam prices. The value is 2 before loading and also when
     * par_casasprecoexame is NULL, so an unset column is never read as 0 places.
     */
    private static int casasPrecoExame = 2;
    /**
     * Replaced only when par_tipoarredondamentopreco is not NULL. A NULL column keeps the mode
     * from the previous load, which starts as HALF_UP.
     */
    private static RoundingMode arredondamentoPrecoExame = RoundingMode.HALF_UP;
    private static boolean exigirAberturaLote = false;
    private static boolean agruparImpressãoMapaMultiguia;
    private static boolean agruparImpressaoTermo;
    private static String configuracaoIntegracaoIDS;
    
    //Configuração da senha de acesso
    private static int prazoValidadeSenha;
    private static int qtdeCaracteresSenha;
    private static int validarSenhasRepitidas;
    /**
     * Boxed so that a NULL par_qtdeitensconsulta survives as null.
     * getQuantidadeMaximoFiltroAvancado then falls back to 300.
     */
    private static Integer quantidadeMaximoFiltroAvancado;
    
    //Impressão etiqueta
    private static boolean etiquetaComoTriado;
    private static boolean imprimirMapaPorMetodo;
    private static boolean ocultarApenasFaturamento;
    private static boolean AvisarTermoConsentimento;
    private static boolean atualizaDadosPacienteDepoisDias;
    /**
     * null until the first load, then 0 when par_diasatualizapaciente is NULL, so after loading it
     * always holds a number.
     */
    private static Integer qtdeDiasAtualizarPaciente;
    //Integração hospitalar
    private static ProtocoloIntegracaoHospital protocoloIntegracaoHospital = null;
    /**
     * Decimal places for tax values: 2 before loading and when par_casasimpostonota is NULL.
     */
    private static int casasPrecoImposto = 2;
    /**
     * Uses the same code table as arredondamentoPrecoExame and keeps its previous mode when
     * par_tipoarredondamentoimposto is NULL.
     */
    private static RoundingMode arredondamentoPrecoImposto = RoundingMode.HALF_UP;
    private static String filiaisIntegracaoHospital;
    
    /**
     * Gets a Statement from Conexao.getStatementTratandoShutdown, hands it to the overload below
     * and then closes it. The overload catches its own exceptions, so the close runs whether the
     * load succeeds or fails. The boolean result is passed through unchanged: true when the query
     * and every read finished, false after any exception.
     */
    public static boolean carregaParametros() {
        Statement st = Conexao.getStatementTratandoShutdown();
        boolean retorno = carregaParametros(st);
        Conexao.fecharStatement(st);
        return retorno;
    }
    
    /**
     * Carrega todos os campos da tabela parametros, criando todas as variaveis
     * de parametros e atribuindo a elas o valor correspondente
     */
    public static boolean carregaParametros(Statement st) {
        // Becomes true only after the row has been read and the ResultSet closed. An exception
        // before that point, including one thrown by close, leaves it false.
        boolean retorno = false;
        
        try {
            ResultSet rs = null;
            try{
                // select * returns every column, and only the first row is read. If the table has
                // no rows, rs.next() is false, no field changes, and the method still returns true
                // with the previous values kept.
                rs = st.executeQuery("select * from parametros");
                if (rs.next()) {
                    // Fields are assigned one at a time in this order. An exception partway
                    // through, such as a missing column name, leaves earlier fields with new
                    // values and later ones with those of the previous load. getBoolean and getInt
                    // return false and 0 for SQL NULL, so columns that need another default are
                    // first read as strings and tested with DBUtil.campoNull.
                    exigeRegistroGeral = rs.getBoolean("par_exigirrg");
                    menorIdade = rs.getInt("par_menoridade");
                    lay_codigo = rs.getInt("lay_codigo");
                    cid_codigo = rs.getInt("cid_codigo");

                    tuboPrimario = rs.getBoolean("par_tuboprimario");

                    ufDefault = rs.getString("par_ufdefault");

                    upperCase = rs.getBoolean("par_uppercase");
                    buscaCPF = rs.getBoolean("par_buscacpf");
                    buscaNomePaciente = rs.getBoolean("par_listarpacientepornome");
                    buscaPorNomeRG = rs.getBoolean("par_pesquisarnomerg");
                    sexoVazio = rs.getBoolean("par_sexovazio");
                    needConferencia = rs.getBoolean("par_needconferencia");
                    mostraMedicamento = rs.getBoolean("par_mostramedicamento");

                    filialDigitacao = rs.getBoolean("par_showfilialdigitacao");
                    contraSenha = rs.getBoolean("par_contrasenha");
                    ordenarSetor = rs.getBoolean("par_ordenarsetor");
                    malaDireta = rs.getBoolean("par_maladireta");
                    webArquivo = rs.getBoolean("par_webarquivo");
                    
                    retrocessoColeta = rs.getInt("par_voltacoleta");
                    
                    loginDuplicado = rs.getBoolean("par_loginduplicado");
                    pedirColetor = rs.getBoolean("par_pedircoletor");
                    pesquisaCopia = rs.getBoolean("par_pesquisacopia");
                    perguntaSaida = rs.getBoolean("par_perguntasaida");
                    obrigaDosagem = rs.getBoolean("par_obrigadosagem");
                    // Copied without a default, so a NULL par_ordemcomprovante becomes null.
                    ordemComprovante = rs.getString("par_ordemcomprovante");
                    manterRastreabilidade = rs.getString("par_manterrastreabilidade");
                    remarcarDataFatura = rs.getBoolean("par_remarcardatafatura");
                    remarcarDataFaturaMaterialRecebido = rs.getBoolean("par_remarcarfaturarecoleta");
                    perguntarMotivo  = rs.getBoolean("par_perguntaexclusao");
                    pendenciaPaciente = rs.getInt("par_pendenciapaciente");
                    obrigaSituacaoRequisicao = rs.getBoolean("par_obrigasituacao");
                    obrigaDadosChequeCaixa = rs.getBoolean("par_obrigadadoscheque");
                    dataAnterioresUsandoColeta = rs.getBoolean("par_dataanteriorcoleta");
                    capaSemMaterial = rs.getBoolean("par_capasemmaterial");

                    pendenciaColeta = rs.getBoolean("par_pendenciacoleta");
                    agruparImpressaoParcialPorData = rs.getBoolean("par_agruparexamesparcial");
                    
                    //Impressão automática separada por setor
                    agruparSetorImpressaoAutomatica = rs.getBoolean("par_imprimirprontossetor");
                    
                    bandeirasCartoes = rs.getString("par_bandeiracartao");
                    
                    perguntarValorEstoque = rs.getString("par_perguntarvalorestoque");
                    
                    //Obriga ter o cpf dos pagadores
                    exigirDadosPagadorDmed = rs.getBoolean("par_exigircpfpagador");
                    
                    exigirPaiMaeMenor = rs.getBoolean("par_exigirpaimaemenor");
                    exigirResponsavelPacienteIncapacitado = rs.getBoolean("par_exigirresponsavelincapaz");
                    exigirEmailMenor = rs.getBoolean("par_exigiremailmenor");
                    exigirEmailPaciente = rs.getBoolean("par_exigiremailpaciente");
                    exigirCPFCNPJ = rs.getBoolean("par_exigircpfcnpj");
   
                    exigirEndereco = rs.getBoolean("par_exigirendereco");
                    exigirBairro = rs.getBoolean("par_exigirbairro");
                    exigirCEP = rs.getBoolean("par_exigircep");
                    exigirCidade = rs.getBoolean("par_exigircidade");
                    exigirTelefone = rs.getBoolean("par_exigirtelefone");
                    // Reads par_exigircpfpagador, the same column as exigirDadosPagadorDmed, so
                    // after each load the two flags hold the same value.
                    exigirCPFPagador = rs.getBoolean("par_exigircpfpagador");

                    proibirPoliticaDesconto = rs.getBoolean("par_proibirpoliticadesconto");
                    mostrarMetodoRequisicao = rs.getBoolean("par_mostrarmetodorequisicao");
                    exigirMotivoAlteracao = rs.getBoolean("par_exigealteracaorequisicao");
                    exigirIndicacaoPaciente = rs.getBoolean("par_exigirindicacaopaciente");
                    exigirEmpresaPaciente = rs.getBoolean("par_exigirempresapaciente");
                    exigirDataNascimentoPaciente = rs.getBoolean("par_exigirdatanascimentopaciente");                    
                    gerarPreviasFaturamento = rs.getBoolean("par_gerarpreviafaturamento");
                    utilizaMetodoParaBuscarResultadoAnterior = rs.getBoolean("par_metodorstanterior");

                    solicitaAnaliseCriticaMovimentarMateriaisEstoque = rs.getBoolean("par_analisecriticaestoque");
                    calcularDataEntregaDoRecebimento = rs.getBoolean("par_dataentregarecebimento");
                    agruparImpressãoMapaMultiguia = rs.getBoolean("par_agruparmapa");
                    mostrarPesquisaFornecedor = rs.getBoolean("par_pesquisafornecedor");
                    diasValidadeOrcamento = rs.getInt("par_validadeorcamento");
                    idadeMinimaCPFPaciente = rs.getInt("par_idademinimacpf");
                    
                    pesquisarAnterioresAutoCopiaPaciente = rs.getBoolean("par_anterioresautocopia");  
                    // No NULL check here, so the "N" initializer is lost when the column is NULL.
                    tipoAutorizacaoCompra = rs.getString("par_tipoautorizacaocompra");
                    perguntarRetificarLaudo = rs.getBoolean("par_perguntarretificarlaudo");
                    perguntarDesmarcarLancado = rs.getBoolean("par_perguntardesmarcarlancado");
                    perguntarManterResultadoDigitadoTroca = rs.getBoolean("par_perguntamanterlayout");
                    tipoExportacaoInterface = rs.getString("par_tipoexportarinterface") ;
                    
                    //Avisar aniversário do paciente
                    avisarAniversarioPaciente = rs.getBoolean("par_avisaraniversario");
                    mensagemAniversarioPaciente = rs.getString("par_mensagemaniversario");
                    //Versão de integração
                    tipoIntegracao = (!DBUtil.campoNull(rs.getString("par_tipointegracao")) ? rs.getString("par_tipointegracao") : "N");
                    ipIntegracao = (!DBUtil.campoNull(rs.getString("par_ipintegracao")) ?  rs.getString("par_ipintegracao") : "");
                    filiaisIntegracao = (!DBUtil.campoNull(rs.getString("par_filiaisintegracao")) ?  rs.getString("par_filiaisintegracao") : "");
                    
                    // Access type, soroteca label type and stock movement type fall back to "U",
                    // "C" and "C" when their columns are NULL.
                    tipoAcesso = (!DBUtil.campoNull(rs.getString("par_tipoacesso")) ?  rs.getString("par_tipoacesso") : "U");
                    tipoSoroteca = (!DBUtil.campoNull(rs.getString("par_tiposoroteca")) ?  rs.getString("par_tiposoroteca") : "C");
                    tipoMovimentarEstoque = (!DBUtil.campoNull(rs.getString("par_movimentarestoque")) ?  rs.getString("par_movimentarestoque") : "C");
                    
                    exibirTelaErroParada = (rs.getBoolean("par_apresentarerroparada"));
                    exigirConferenciaTransferencia = (rs.getBoolean("par_exigirconferirtransferencia"));
                    exigirAberturaLote = (rs.getBoolean("par_exigiraberturalote"));
                    precoMetodologia = (rs.getBoolean("par_precometodologia"));
                    agruparImpressaoTermo = rs.getBoolean("par_agruparimpressaotermo");
                    
                    // The column is tested as a string first because getInt alone would turn NULL
                    // into 0 decimal places. Example: par_casasprecoexame = 4 gives 4, and NULL
                    // gives 2.
                    casasPrecoExame = (!DBUtil.campoNull(rs.getString("par_casasprecoexame")) ?  rs.getInt("par_casasprecoexame") : 2);
                    // Code 2 selects HALF_DOWN, code 3 selects DOWN, and any other number,
                    // including 0 or 1, selects HALF_UP. A NULL column skips the switch entirely.
                    // Example with 2 places: 10.125 becomes 10.12 under code 2 and 10.13 under
                    // code 1; 10.129 becomes 10.12 under code 3 and 10.13 under codes 1 and 2.
                    if (!DBUtil.campoNull(rs.getString("par_tipoarredondamentopreco"))) {
                        switch (rs.getInt("par_tipoarredondamentopreco")) {
                        case 2:
                            arredondamentoPrecoExame = RoundingMode.HALF_DOWN;
                            break;
                        case 3:
                            arredondamentoPrecoExame = RoundingMode.DOWN;
                            break;
                        default:
                            arredondamentoPrecoExame = RoundingMode.HALF_UP;
                            break;
                        }
                    }
                   
                    // A NULL column maps to ProtocoloIntegracaoHospital.NENHUM. Otherwise
                    // getProtocoloCodigo turns the stored code into a protocol value. After a load
                    // with NULL the field holds NENHUM, not the null it starts with.
                    protocoloIntegracaoHospital = (!DBUtil.campoNull(rs.getString("par_integracaohospital")) ?  ProtocoloIntegracaoHospital.getProtocoloCodigo(rs.getString("par_integracaohospital")) : ProtocoloIntegracaoHospital.NENHUM);
                    // Falls back to "M" when par_tipointegracaosigh is NULL.
                    tipoEventoGeradorIntegracaoHospital = (!DBUtil.campoNull(rs.getString("par_tipointegracaosigh")) ?  rs.getString("par_tipointegracaosigh") : "M");
                    
                    // testaCampoNull stores each copy column as empty text instead of null. The
                    // getters decide later, through tratarValor, whether that text counts as a
                    // setting.
                    copiaBairro = testaCampoNull(rs.getString("par_copiabairro"));
                    copiaCidade = testaCampoNull(rs.getString("par_copiacidade"));
                    copiaPais = testaCampoNull(rs.getString("par_copiapais"));
                    copiaAgencia = testaCampoNull(rs.getString("par_copiaagencia"));
                    copiaAgrupaFatura = testaCampoNull(rs.getString("par_copiaagrupafatura"));
                    copiaAgrupaRequisicao = testaCampoNull(rs.getString("par_copiaagruparequisicao"));
                    copiaAgrupaSituacao = testaCampoNull(rs.getString("par_copiaagrupasituacao"));
                    copiaBanco = testaCampoNull(rs.getString("par_copiabanco"));
                    copiaContas = testaCampoNull(rs.getString("par_copiacontas"));
                    copiaColeta = testaCampoNull(rs.getString("par_copiacoleta"));
                    copiaConvenio = testaCampoNull(rs.getString("par_copiaconvenio"));
                    copiaDestino = testaCampoNull(rs.getString("par_copiadestino"));
                    copiaAla = testaCampoNull(rs.getString("par_copiaala"));
                    copiaEspecialidade = testaCampoNull(rs.getString("par_copiaespecialidade"));
                    copiaExame = testaCampoNull(rs.getString("par_copiaexame"));
                    copiaFeriado = testaCampoNull(rs.getString("par_copiaferiado"));
                    copiaGrupo = testaCampoNull(rs.getString("par_copiagrupo"));
                    copiaHistorico = testaCampoNull(rs.getString("par_copiahistorico"));
                    copiaHistoricoPadrao = testaCampoNull(rs.getString("par_copiahistoricopadrao"));
                    copiaInterface = testaCampoNull(rs.getString("par_copiainterface"));
                    copiaTipoMaterial = testaCampoNull(rs.getString("par_copiatipomaterial"));
                    copiaUnidadeMedida = testaCampoNull(rs.getString("par_copiaunidademedida"));
                    copiaMaterial = testaCampoNull(rs.getString("par_copiamaterial"));
                    copiaMaterialColeta = testaCampoNull(rs.getString("par_copiamaterialcoleta"));
                    copiaMedicamento = testaCampoNull(rs.getString("par_copiamedicamento"));
                    copiaMetodologia = testaCampoNull(rs.getString("par_copiametodologia"));
                    copiaMedico = testaCampoNull(rs.getString("par_copiamedico"));
                    copiaLayout = testaCampoNull(rs.getString("par_copialayout"));
                    copiaPaciente = testaCampoNull(rs.getString("par_copiapaciente"));
                    copiaPlanoConta = testaCampoNull(rs.getString("par_copiaplanoconta"));
                    copiaPrazo = testaCampoNull(rs.getString("par_copiaprazo"));
                    copiaPrincipioAtivo = testaCampoNull(rs.getString("par_copiaprincipioativo"));
                    copiaPrioridade = testaCampoNull(rs.getString("par_copiaprioridade"));
                    copiaRecipiente = testaCampoNull(rs.getString("par_copiarecipiente"));
                    copiaSituacao = testaCampoNull(rs.getString("par_copiasituacao"));
                    copiaSetor = testaCampoNull(rs.getString("par_copiasetor"));
                    copiaTabelaPreco = testaCampoNull(rs.getString("par_copiatabelapreco"));
                    copiaLabExterno = testaCampoNull(rs.getString("par_copialabexterno"));
                    copiaGeladeiras = testaCampoNull(rs.getString("par_copiageladeira"));
                    copiaEstantes = testaCampoNull(rs.getString("par_copiaestante"));
                    copiaFormaPagamento = testaCampoNull(rs.getString("par_copiaformapagto"));
                    copiaSeries = testaCampoNull(rs.getString("par_copiaseries"));
                    copiaEspecie = testaCampoNull(rs.getString("par_copiaespecie"));
                    copiaCentroCusto = testaCampoNull(rs.getString("par_copiacentrocusto"));
                    copiaMotivoCancelamento = testaCampoNull(rs.getString("par_copiamotivoscancelamentos"));
                    copiaEntidade = testaCampoNull(rs.getString("par_copiaentidade"));
                    copiaServico = testaCampoNull(rs.getString("par_copiaservico"));
                    copiaEmbalagemProduto = testaCampoNull(rs.getString("par_copiaembalagemproduto"));
                    copiaOrigemPlanoCusto = testaCampoNull(rs.getString("par_copiaorigemplanocusto"));
                    copiaUnidadeSaude = testaCampoNull(rs.getString("par_copiaunidadesaude"));
                    copiaCelulaEstoque = testaCampoNull(rs.getString("par_copiacelulaestoque"));
                    copiaRota = testaCampoNull(rs.getString("par_copiarota"));
                    copiaSalaAtendimento = testaCampoNull(rs.getString("par_copiasalaatendimento"));
                    copiaTipoMaterialColeta = testaCampoNull(rs.getString("par_copiatipomaterialcoleta"));
                    copiaMotivoAlteracao = testaCampoNull(rs.getString("par_copiamotivoalteracao"));
                    copiaMotivoDeContato = testaCampoNull(rs.getString("par_copiamotivocontato"));
                    copiaIdentificadorLamina = testaCampoNull(rs.getString("par_copiaidentificadorlamina"));
                    copiaAcaoNaoConformidade = testaCampoNull(rs.getString("par_copiaacaonaoconformidade"));
                    copiaCategoriaProdutoAlimentos = testaCampoNull(rs.getString("par_copiacategoriaprodutoalimentos"));
                    copiaProdutoAlimentos = testaCampoNull(rs.getString("par_copiaprodutoalimentos"));
                    copiaProcedenciaNaoConformidade = testaCampoNull(rs.getString("par_copiaprocedencianaoconform"));
                    copiaBanhoMaria = testaCampoNull(rs.getString("par_copiabanhomaria"));
                    copiaTaxa = testaCampoNull(rs.getString("par_copiataxa"));
                    copiaOrigemNaoConformidade = testaCampoNull(rs.getString("par_copiaorigemnaoconformidade"));
                    copiaTipoNaoConformidade = testaCampoNull(rs.getString("par_copiatiponaoconformidade"));
                    // An unset par_integracaoids is stored as empty text, which makes
                    // isIntegracaoIds return false.
                    configuracaoIntegracaoIDS = testaCampoNull(rs.getString("par_integracaoids"));
                    agruparGuiasInterface = rs.getBoolean("par_agruparinterfaceguias");
                    agruparEtqQtde = rs.getBoolean("par_agruparetiquetaqtde");
                    utilizarCapacidadeTuboPrimario = rs.getBoolean("par_usarcapacidadetuboprimario");
                    // 0 when par_diasmaxagenda is NULL.
                    qtdeMaxAgendamento = rs.getInt("par_diasmaxagenda");
                    copiaMotivoRecoleta = testaCampoNull(rs.getString("par_copiamotivorecoleta"));
                    copiaTermoConsentimento = testaCampoNull(rs.getString("par_copiatermoconsentimento"));
                    
                    prazoValidadeSenha = rs.getInt("par_prazovalidadesenha");
                    qtdeCaracteresSenha = rs.getInt("par_qtdecaracteressenha");
                    validarSenhasRepitidas = rs.getInt("par_qtdesenhaanterior");
                    // getObject keeps SQL NULL as null, unlike getInt, so the getter can tell an
                    // unset limit from 0. The cast expects the driver to return an Integer for
                    // this column.
                    quantidadeMaximoFiltroAvancado = (Integer)rs.getObject("par_qtdeitensconsulta");
                    etiquetaComoTriado = rs.getBoolean("par_etiquetacomotriado");
                    // A NULL par_digitostubo is replaced by "2;8;2", which matches the field
                    // initializers. The tube digit widths are therefore 2, 8 and 2 both when the
                    // column is unset and when nothing has been loaded.
                    parseDigitosTubo((DBUtil.campoNull(rs.getString("par_digitostubo")) ? "2;8;2" : rs.getString("par_digitostubo")));
                    //Se NULL = 0, a impressora default da estação; se maior que zero, a impressora informada no sistema
                    if (DBUtil.campoNull(rs.getString("par_seqimpressora"))) {
                        sequenciaImpressora = 0;
                    } else {
                        sequenciaImpressora = rs.getInt("par_seqimpressora");
                    }
                    if (DBUtil.campoNull(rs.getString("par_exportarinterface"))) {
                        exportarInterface = 0;
                    } else {
                        exportarInterface = rs.getInt("par_exportarinterface");
                    }
                    //0 = Todos, 1 = 1 guia por interface, N = N guias por interface
                    if (DBUtil.campoNull(rs.getString("par_agruparinterface"))) {
                        // Falls back to 1 rather than the 0 that getInt would give, because 0
                        // means all guias in one interface.
                        agruparInterface = 1;
                    } else {
                        agruparInterface = rs.getInt("par_agruparinterface");
                    }
                    //Indica a quantidade de exames por linha na impressão do comprovante
                    if (DBUtil.campoNull(rs.getString("par_qtdeexamescc"))) {
                        // NULL gives 1 exam per line rather than 0.
                        qtdeExamesCC = 1;
                    } else {
                        qtdeExamesCC = rs.getInt("par_qtdeexamescc");
                    }
                    //Indica a quantidade de colunas no rodapé do comprovante
                    if (DBUtil.campoNull(rs.getString("par_colunasrodapecomprovante"))) {
                        // NULL gives 1 footer column rather than 0.
                        colunasRodapeComprovante = 1;
                    } else {
                        colunasRodapeComprovante = rs.getInt("par_colunasrodapecomprovante");
                    }
                    // This column has no par_ prefix. NULL becomes -1 so a real account code 0
                    // stays distinguishable from no account.
                    if (DBUtil.campoNull(rs.getString("cco_reduzido"))) {
                        contaCaixa = -1;
                    } else {
                        contaCaixa = rs.getInt("cco_reduzido");
                    }
                    
                    // NULL falls back to "D"; any stored value is copied as it is.
                    if (DBUtil.campoNull(rs.getString("par_ordenaranterior"))) {
                        ordenarExamesAnteriores = "D";
                    } else {
                        ordenarExamesAnteriores = rs.getString("par_ordenaranterior");
                    }
                    //O código do cliente só é válido quando criptografado com 100 caracteres
                    if (!DBUtil.campoNull(rs.getString("par_cliente"))){
                        // The length must match exactly. A 99- or 101-character value is not
                        // decrypted and gives -1, the same as NULL.
                        if(rs.getString("par_cliente").length() == 100){
                            codigoCliente = StringUtil.desencriptar(rs.getString("par_cliente"));
                        } else {
                            codigoCliente = -1;
                        }
                    } else {
                        codigoCliente = -1;
                    }
                    // Copied as read, so NULL stays null, while the three masks and the font below
                    // fall back to empty text.
                    estacoes = rs.getString("par_estacoes");
                    mascaraFone = (DBUtil.campoNull(rs.getString("par_mascarafone")) ? "" : rs.getString("par_mascarafone"));
                    fontePadrao = (DBUtil.campoNull(rs.getString("par_fontepadrao")) ? "" : rs.getString("par_fontepadrao"));
                    mascaraPlanoConta = (DBUtil.campoNull(rs.getString("par_mascaraplanoconta")) ? "" : rs.getString("par_mascaraplanoconta"));
                    mascaraCentroCusto = (DBUtil.campoNull(rs.getString("par_mascaracentrocusto")) ? "" : rs.getString("par_mascaracentrocusto"));
                    
                    // Web service IP and port fall back to empty text when NULL.
                    ipWsNfse = (!DBUtil.campoNull(rs.getString("par_ipwsnfse")) ?  rs.getString("par_ipwsnfse") : "");
                    portaWsNfse = (!DBUtil.campoNull(rs.getString("par_portawsnfse")) ?  rs.getString("par_portawsnfse") : "");
                    // Read as a string first for the same reason as casasPrecoExame: NULL gives 2
                    // places, not 0.
                    casasPrecoImposto = (!DBUtil.campoNull(rs.getString("par_casasimpostonota")) ?  rs.getInt("par_casasimpostonota") : 2);
                    imprimirMapaPorMetodo = rs.getBoolean("par_mapapormetodo");
                    AvisarTermoConsentimento = (rs.getBoolean("par_avisartermoimpresso"));
                    ocultarApenasFaturamento = (rs.getBoolean("par_ocultarapenasfaturamento"));
                    atualizaDadosPacienteDepoisDias = (rs.getBoolean("par_atualizarpaciente"));
                    // NULL gives 0, and the int is boxed, so this Integer is non-null after every
                    // completed load.
                    qtdeDiasAtualizarPaciente = (!DBUtil.campoNull(rs.getString("par_diasatualizapaciente")) ?  rs.getInt("par_diasatualizapaciente") : 0);
                    filiaisIntegracaoHospital = (!DBUtil.campoNull(rs.getString("par_filiaisintegracaohospital")) ?  rs.getString("par_filiaisintegracaohospital") : "");
                    
                    // Same table as the exam rounding: 2 gives HALF_DOWN, 3 gives DOWN and any
                    // other code gives HALF_UP. NULL keeps the previous mode.
                    if (!DBUtil.campoNull(rs.getString("par_tipoarredondamentoimposto"))) {
                        switch (rs.getInt("par_tipoarredondamentoimposto")) {
                        case 2:
                            arredondamentoPrecoImposto = RoundingMode.HALF_DOWN;
                            break;
                        case 3:
                            arredondamentoPrecoImposto = RoundingMode.DOWN;
                            break;
                        default:
                            arredondamentoPrecoImposto = RoundingMode.HALF_UP;
                            break;
                        }
                    }
                }
            } finally {
                // Closed in finally so the ResultSet is released even when a column read throws.
                // An exception from close itself goes to the catch below and makes the result
                // false.
                if (rs != null) {
                    rs.close();
                }
            }

            retorno = true;
        } catch (Exception ex){
            // The error is only printed to standard error and not rethrown, so the returned
            // boolean is the caller's only sign of failure.
            ex.printStackTrace();
            retorno = false;
        }
        return retorno;
    }

    public static int getCasasPrecoExame(){
        return casasPrecoExame;
    }
    
    /**
     * Replaces the loaded copy setting in memory only; the next carregaParametros restores the
     * column value.
     */
    public static void setCopiaSeries(String copiaSeries) {
        ParametrosGerais.copiaSeries = copiaSeries;
    }
        
    /**
     * CARREGA OS NUMERO DE DIGITOS UTILIZADOS PELO TUBO
     * @param digitos String contendo os digitos separados por ;
     * @example 2;8;2 Filial (2), Requisicao (8), Tubo (2)
     */
    private static void parseDigitosTubo(String digitos){
        // Splitting "2;8;2" on ";" yields three parts, parsed as filial 2, requisição 8 and tubo
        // 2. Parts after the third are ignored, so "3;9;2;5" loads 3, 9 and 2. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException. Either one reaches carregaParametros, which returns false.
        // Because the fields are assigned in turn, "3;x;2" has already set the filial width to 3
        // when the exception is thrown.
        String[] dig = digitos.split(";");
        digitosTuboFilial = Integer.parseInt(dig[0]);
        digitosTuboRequisicao = Integer.parseInt(dig[1]);
        digitosTuboTubo = Integer.parseInt(dig[2]);
    }
    /**
     * Returns empty text when DBUtil.campoNull reports the value as null and the value itself
     * otherwise, so every copy field is non-null after a load.
     */
    private static String testaCampoNull(String valor) {
        return DBUtil.campoNull(valor) ? "" : valor;
    }    
    
    /**
     * Boolean settings like this one read false both before the first load and when their column
     * is NULL, since getBoolean maps NULL to false.
     */
    public static boolean getApresentarErroParada(){
        return exibirTelaErroParada;
    }
       
    public static boolean getPrecoMetodologia(){
        return precoMetodologia;
    }
    /**
     * Se deve abrir uma nova tela para a conferencia da transferencia na montagem do envio
     * @return boolean se deve ou não conferir a transferencia
     */
    public static boolean isExigirConferenciaTransferencia(){
        return exigirConferenciaTransferencia;
    }

    public static boolean getAgruparImpressaoTermo() {
        return agruparImpressaoTermo;
    }
    
    /**
     * @return Layout geral default
     */
    public static int getLayCodigo() {
        return lay_codigo;
    }
   
    public static int getCidCodigo() {
        return cid_codigo;
    }

    public static boolean getTuboPrimario() {
        return tuboPrimario;
    }
    
    public static boolean getUpperCase() {
        return upperCase;
    }

    /**
     * @return UF padrão a ser informada no cadastro do paciente
     */
    public static String getUfDefault() {
        return ufDefault;
    }

    public static boolean getBuscaCPF() {
        return buscaCPF;
    }

    public static boolean getBuscaNomePaciente() {
        return buscaNomePaciente;
    }

    public static boolean getBuscaPorNomeRG() {
        return buscaPorNomeRG;
    }

    public static boolean isSexoVazio() {
        return sexoVazio;
    }

    public static boolean getConferencia(){
        return ParametrosGerais.needConferencia;
    }

    public static boolean getMostraMedicamento(){
        return ParametrosGerais.mostraMedicamento;
    }

    public static int getSequenciaImpressora() {
        return sequenciaImpressora;
    }

    public static int getQtdeExamesCC(){
        return qtdeExamesCC;
    }

    public static int getColunasRodapeComprovante(){
        return colunasRodapeComprovante;
    }

    /**
     * -1 means cco_reduzido was NULL at the last load.
     */
    public static int getContaCaixa(){
        return contaCaixa;
    }

    /**
     * @return se ao pesquisar na requisição o sistema mostrará uma mensagem de aviso informando que esta foi digitada em outra filial
     */
    public static boolean getMostrarFilialDigitacao() {
        return filialDigitacao;
    }

    /**
     * @return se a entrada no sistema terá uma senha paralela a impressao de um comprovante com senha
     */
    public static boolean getContraSenha(){
        return contraSenha;
    }

    public static boolean getOrdenarSetor(){
        return ordenarSetor;
    }
    
    public static boolean getMalaDireta() {
        return malaDireta;
    }
    
    public static boolean getWebArquivo() {
        return webArquivo;
    }
    
    public static int getExportarInterface() {
        return exportarInterface;
    }
    
    public static int getAgruparInterface() {
        return agruparInterface;
    }
    
    public static int getRetrocessoColeta(){
        return retrocessoColeta;
    }

    public static String getMascaraFone() {
        return mascaraFone;
    }
    
    public static String getMascaraPlanoConta() {
        return ParametrosGerais.mascaraPlanoConta;
    } 
    
    public static String getMascaraCentroCusto() {
        return ParametrosGerais.mascaraCentroCusto;
    } 
    
    public static String getFontePadrao() {
        return fontePadrao;
    }
    
    /**
     * Valor das estações gravado na tabela parametros
     */
    public static String getEstacoes() {
        return estacoes;
    }
    
    /**
     * -1 means par_cliente was NULL or not exactly 100 characters at the last load; any other
     * value came from StringUtil.desencriptar.
     */
    public static long getCodigoCliente() {
        return codigoCliente;
    }
    
    public static boolean getAvisarLoginDuplicado() {
        return loginDuplicado;
    }
    
    public static boolean getPedirColetor() {
        return pedirColetor;
    }
    
    /**
     * @return Quantidade máxima de agendamento para exames.
     */
    public static int getQtdeMaxAgendamento() {
        return qtdeMaxAgendamento;
    }

    public static boolean getPesquisaCopia() {
        return pesquisaCopia;
    }

    /**
     * Together with the next two getters, these give the widths of the filial, requisição and tubo
     * parts. The defaults 2, 8 and 2 add up to 12 digits.
     */
    public static int getDigitosTuboFilial(){
        return digitosTuboFilial;
    }

    public static int getDigitosTuboRequisicao(){
        return digitosTuboRequisicao;
    }
    
    public static int getDigitosTuboTubo(){
        return digitosTuboTubo;
    }

    public static boolean getPerguntaSaida() {
        return perguntaSaida;
    }

    public static boolean getObrigaDosagem() {
        return obrigaDosagem;
    }

    public static boolean getRemarcarDataFatura() {
        return remarcarDataFatura;
    }
    
    public static boolean getRemarcarDataFaturaMaterialRecebido() {
        return remarcarDataFaturaMaterialRecebido;
    }
    
    /**
     * Returns null instead of the stored text when the text is empty or its filiais value is
     * empty. Each getter here that calls tratarValor follows the same rule.
     */
    public static String getCopiaBairro() {
        return tratarValor(copiaBairro);
    }

    public static String getCopiaCidade() {
        return tratarValor(copiaCidade);
    }

    public static String getCopiaPais() {
        return tratarValor(copiaPais);
    }
    
    /**
     * 0 when par_menoridade is NULL or nothing has been loaded.
     */
    public static int getMenorIdadePaciente() {
        return menorIdade;
    }    

    public static String getCopiaAgencia() {
        return tratarValor(copiaAgencia);
    }    
    
    public static String getCopiaAgrupaFatura() {
        return tratarValor(copiaAgrupaFatura);
    }
    
    public static String getCopiaAgrupaRequisicao() {
        return tratarValor(copiaAgrupaRequisicao);
    }

    public static String getCopiaAgrupaSituacao() {
        return tratarValor(copiaAgrupaSituacao);
    }
    
    public static String getCopiaBanco() {
        return tratarValor(copiaBanco);
    }
    
    public static String getCopiaContas() {
        return tratarValor(copiaContas);
    }    
    
    public static String getCopiaColeta() {
        return tratarValor(copiaColeta);
    }
    
    public static String getCopiaConvenio() {
        return tratarValor(copiaConvenio);
    }
    
    public static String getCopiaDestino() {
        return tratarValor(copiaDestino);
    }
    
    public static String getCopiaAla() {
        return tratarValor(copiaAla);
    }
    
    public static String getCopiaEspecialidade() {
        return tratarValor(copiaEspecialidade);
    }
    
    public static String getCopiaExame() {
        return tratarValor(copiaExame);
    }
    
    public static String getCopiaFeriado() {
        return tratarValor(copiaFeriado);
    }
    
    public static String getCopiaGrupo() {
        return tratarValor(copiaGrupo);
    }

    public static String getCopiaHistorico() {
        return tratarValor(copiaHistorico);
    }
    
    public static String getCopiaHistoricoPadrao() {
        return tratarValor(copiaHistoricoPadrao);
    }
    
    public static String getCopiaInterface() {
        return tratarValor(copiaInterface);
    }
    
    public static String getCopiaTipoMaterial() {
        return tratarValor(copiaTipoMaterial);
    }
    
    public static String getCopiaUnidadeMedida() {
        return tratarValor(copiaUnidadeMedida);
    }
    
    public static String getCopiaMaterial() {
        return tratarValor(copiaMaterial);
    }
    
    public static String getCopiaMaterialColeta() {
        return tratarValor(copiaMaterialColeta);
    }
    
    public static String getCopiaMedicamento() {
        return tratarValor(copiaMedicamento);
    }
    
    public static String getCopiaMetodologia() {
        return tratarValor(copiaMetodologia);
    }
    
    public static String getCopiaMedico() {
        return tratarValor(copiaMedico);
    }
    
    public static String getBandeirasCartoes(){
        return bandeirasCartoes;
    }
    
    public static String getCopiaLayout() {
        return tratarValor(copiaLayout);
    }

    public static String getCopiaPaciente() {
        return tratarValor(copiaPaciente);
    }
    
    public static String getCopiaPlanoConta() {
        return tratarValor(copiaPlanoConta);
    }
    
    public static String getCopiaPrazo() {
        return tratarValor(copiaPrazo);
    }
    
    public static String getCopiaPrincipioAtivo() {
        return tratarValor(copiaPrincipioAtivo);
    }
    
    public static String getCopiaPrioridade() {
        return tratarValor(copiaPrioridade);
    }
    
    public static String getCopiaRecipiente() {
        return tratarValor(copiaRecipiente);
    }
    
    public static String getCopiaSituacao() {
        return tratarValor(copiaSituacao);
    }
    
    public static String getCopiaSetor() {
        return tratarValor(copiaSetor);
    }
    
    public static String getCopiaTabelaPreco() {
        return tratarValor(copiaTabelaPreco);
    }
    
    public static String getCopiaLabExterno() {
        return tratarValor(copiaLabExterno);
    }
    
    public static String getCopiaGeladeira(){
        return tratarValor(copiaGeladeiras);
    }
    
    public static String getCopiaEstante(){
        return tratarValor(copiaEstantes);
    }

    
    public static String getCopiaFormaPagamento() {
        return tratarValor(copiaFormaPagamento);
    }

    public static String getCopiaSeries() {
        return tratarValor(copiaSeries);
    }

    public static String getCopiaEspecie() {
        return tratarValor(copiaEspecie);
    }

    public static String getCopiaCentroCusto() {
        return tratarValor(copiaCentroCusto);
    }
    
    public static String getCopiaMotivoCancelamento() {
        return tratarValor(copiaMotivoCancelamento);
    }
    
    public static String getCopiaIdentificadorLamina(){
        return tratarValor(copiaIdentificadorLamina);
    }

    public static String getCopiaAcaoNaoConformidade(){
        return tratarValor(copiaAcaoNaoConformidade);
    }
    
    public static String getCopiaProcedenciaNaoConformidade(){
        return tratarValor(copiaProcedenciaNaoConformidade);
    }
    
    public static String getCopiaBanhoMaria(){
        return tratarValor(copiaBanhoMaria);
    }

    public static String getCopiaTaxa(){
        return tratarValor(copiaTaxa);
    }
    
    public static String getCopiaOrigemNaoConformidade(){
        return tratarValor(copiaOrigemNaoConformidade);
    }
    
    public static String getCopiaTipoNaoConformidade(){
        return tratarValor(copiaTipoNaoConformidade);
    }


    /**
     * Returned without tratarValor. After a load it is empty text rather than null when unset,
     * which isIntegracaoIds relies on.
     */
    public static String getConfiguracaoIntegracaoIDS(){
        return configuracaoIntegracaoIDS;
    }
    
    public static String getCopiaEntidade(){
        return tratarValor(copiaEntidade);
    }

    
    public static String getCopiaServico(){
        return tratarValor(copiaServico);
    }

    public static String getCopiaEmbalagemProduto() {
        return tratarValor(copiaEmbalagemProduto);
    }

    public static String getCopiaOrigemPlanoCusto() {
        return tratarValor(copiaOrigemPlanoCusto);
    }
    
    public static String getCopiaUnidadeSaude() {
        return tratarValor(copiaUnidadeSaude);
    }

    public static String getCopiaCelulaEstoque() {
        return tratarValor(copiaCelulaEstoque);
    }    

    public static String getCopiaRota() {
        return tratarValor(copiaRota);
    }

    public static String getCopiaSalaAtendimento() {
        return tratarValor(copiaSalaAtendimento);
    }

    public static String getCopiaTipoMaterialColeta() {
        return ParametrosGerais.tratarValor(copiaTipoMaterialColeta);
    }
    
    public static String getCopiaMotivoAlteracao(){
        return ParametrosGerais.tratarValor(copiaMotivoAlteracao);
    }
    public static String getCopiaMotivoDeContato(){
        return ParametrosGerais.tratarValor(copiaMotivoDeContato);
    }

    public static String getCopiaMotivoRecoleta(){
        return ParametrosGerais.tratarValor(copiaMotivoRecoleta);
    }
    
    /**
     * Unlike most copy getters, this returns the field as stored, without tratarValor. After
     * loading, an unset value comes back as empty text rather than null, and a value given to the
     * setter comes back unchanged.
     */
    public static String getCopiaCategoriaProdutoAlimentos(){
        return copiaCategoriaProdutoAlimentos;
    }
    
    public static String getCopiaTermoConsentimento(){
        return ParametrosGerais.tratarValor(copiaTermoConsentimento);
    }
    
    /**
     * Overwritten by par_copiacategoriaprodutoalimentos on the next load.
     */
    public static void setCopiaCategoriaProdutoAlimentos(String aCopiaCategoriaProdutoAlimentos){
        copiaCategoriaProdutoAlimentos = aCopiaCategoriaProdutoAlimentos;
    }
            
    /**
     * Also returns the raw field without tratarValor, so an unset value after loading is empty
     * text.
     */
    public static String getCopiaProdutoAlimentos(){
        return copiaProdutoAlimentos;
    }
    
    public static void setCopiaProdutoAlimentos(String aCopiaProdutoAlimentos){
        copiaProdutoAlimentos = aCopiaProdutoAlimentos;
    }

    public static int getPrazoValidadeSenha(){
        return prazoValidadeSenha;
    }
    
    public static int getQtdeCaracteresSenha(){
        return qtdeCaracteresSenha;
    }
    
    public static int getValidarSenhasRepitidas(){
        return validarSenhasRepitidas;
    }
    
    /**
     * Falls back to 300 when the column was NULL, when nothing has been loaded, or when the stored
     * value is negative; 0 and positive values are returned as they are. Example: stored -1 gives
     * 300, stored 0 gives 0, and stored 50 gives 50.
     */
    public static int getQuantidadeMaximoFiltroAvancado(){
        Integer quantidadeMaxima = 300;
        if(quantidadeMaximoFiltroAvancado != null && quantidadeMaximoFiltroAvancado >= 0){
            quantidadeMaxima = quantidadeMaximoFiltroAvancado; 
        }
        return quantidadeMaxima;
    }
    
    /**
     * The argument is boxed and kept as given. A negative value is stored, but the getter still
     * reports 300 for it, and the next load overwrites it.
     */
    public static void setQuantidadeMaximoFiltroAvancado(int quantidadeMaximoFiltroAvancado){
        ParametrosGerais.quantidadeMaximoFiltroAvancado = quantidadeMaximoFiltroAvancado;    
    }
    
    public static boolean isEtiquetaComoTriado(){
        return etiquetaComoTriado;
    }
    
    /**
     * Overrides the loaded flag until the next carregaParametros re-reads par_etiquetacomotriado.
     */
    public static void setEtiquetaComoTriado(boolean etiquetaComoTriado){
        ParametrosGerais.etiquetaComoTriado = etiquetaComoTriado;
    }

    public static boolean isImprimirMapaPorMetodo(){
        return imprimirMapaPorMetodo;
    }
    
    public static boolean isAvisarTermoConsentimento(){
        return AvisarTermoConsentimento;
    }
    
    public static boolean isOcultarApenasFaturamento(){
        return ocultarApenasFaturamento;
    }
    
    public static boolean isAtualizaDadosPacienteDepoisDias(){
        return atualizaDadosPacienteDepoisDias;
    }
    
    /**
     * Boxed result: null before any load, and a number after every completed load, since loading
     * always assigns one.
     */
    public static Integer getQtdeDiasAtualizarPaciente(){
        return qtdeDiasAtualizarPaciente;
    }
    
    public static String getOrdemComprovante(){
        return ordemComprovante;
    }
    
    /**
     * Backed by par_perguntaexclusao.
     */
    public static boolean getPerguntarMotivoExclusao(){
        return perguntarMotivo;
    }

    /**
     * 0 when par_pendenciapaciente is NULL.
     */
    public static int getPendenciaPaciente(){
        return pendenciaPaciente;
    }
    
    public static boolean getObrigaSituacaoRequisicao(){
        return obrigaSituacaoRequisicao;
    }
    
    public static boolean getObrigaDadosChequeCaixa(){
        return obrigaDadosChequeCaixa;
    }
    
    public static boolean getDataAnterioresUsandoColeta(){
        return dataAnterioresUsandoColeta;
    }
    
    public static boolean getCapaSemMaterial(){
        return capaSemMaterial;
    }

    /**
     * @return the tipoIntegracao
     */
    public static String getTipoIntegracao() {
        // "N" before loading and when par_tipointegracao is NULL.
        return tipoIntegracao;
    }

    /**
     * @return the filiaisIntegracao
     */
    public static String getFiliaisIntegracao() {
        return filiaisIntegracao;
    }

    /**
     * @return the ipIntegracao
     */
    public static String getIpIntegracao() {
        return ipIntegracao;
    }   

    /**
     * Validar a impressao automatica dos exames até que todos os exames
     * tenham sido coletados
     */
    public static boolean getPendenciaColeta(){
        return pendenciaColeta;
    }    

    /**
     * @return se a impressão parcial dos exames é agrupada por data
     */
    public static boolean isAgruparImpressaoParcialPorData(){
        return agruparImpressaoParcialPorData;
    }

    /**
     * "U" when par_tipoacesso is NULL; null before any load.
     */
    public static String getTipoControleAcesso() {
        return ParametrosGerais.tipoAcesso;
    }
    
    /**
     * "C" when par_tiposoroteca is NULL; null before any load.
     */
    public static String getTipoEtiquetaSoroteca() {
        return ParametrosGerais.tipoSoroteca;
    }
    
    public static boolean isAgruparSetorImpressaoAutomatica() {
        return ParametrosGerais.agruparSetorImpressaoAutomatica;
    }
    
    /**
     * @return the ordenarExamesAnteriores
     */
    public static String getOrdenarExamesAnteriores() {
        // "D" when par_ordenaranterior is NULL.
        return ordenarExamesAnteriores;
    }

    /**
     * Copied without a default, so it is null when par_perguntarvalorestoque is NULL.
     */
    public static String getPerguntarValorEstoque(){
        return perguntarValorEstoque;
    }
    
    /**
     * Reads the same column as isExigirCPFPagador, so both return the same value after a load.
     */
    public static boolean getExigirDadosPagadorDmed() {
        return exigirDadosPagadorDmed;
    }    
    
    /**
     * IP do WebService de NFS-e
     * @return String contendo o ip
     */
    public static String getIpWsNfse() {
        // Empty text when par_ipwsnfse is NULL; the port below behaves the same way.
        return ipWsNfse;
    }

    /**
     * Porta WebService de NFS-e
     * @return String contendo a porta
     */
    public static String getPortaWsNfse() {
        return portaWsNfse;
    }

    /**
     * HALF_UP until a load with a non-NULL par_tipoarredondamentoimposto selects another mode.
     */
    public static RoundingMode getArredondamentoPrecoImposto(){
        return arredondamentoPrecoImposto;
    }
    
    /**
     * 2 before loading and when par_casasimpostonota is NULL.
     */
    public static int getCasasPrecoImposto(){
        return casasPrecoImposto;
    }
    
    /**
     * @return o modelo padrão de faturas gravado nos parâmetros, ou vazio
     */
    public static String getModeloFaturaPadrao() {
        // Reads par_faturapadrao from the database on every call instead of from a loaded field,
        // so a change in the table is seen without a reload. The value is returned only when it
        // passes all three emptiness checks, from DBUtil, Funcoes and Gerador. An empty table, an
        // empty value or an error gives empty text.
        String retorno = "";
        
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, "select par_faturapadrao from parametros");
            if (rs.next()) {
                retorno = (!DBUtil.campoNull(rs.getString("par_faturapadrao")) &&
                        !Funcoes.textoVazio(rs.getString("par_faturapadrao")) &&
                        !Gerador.vazio(rs.getString("par_faturapadrao"))) ? rs.getString("par_faturapadrao") : "";
            }
        } catch (Exception e) {
            // The error goes to ErrorLogger instead of being thrown. The finally block still
            // closes the Statement before the empty result is returned.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }
    
    /**
     * @return o modelo padrão do resumo de faturas gravado nos parâmetros, ou vazio
     */
    public static String getModeloResumoFaturaPadrao() {
        // Same pattern as getModeloFaturaPadrao, applied to par_resumofaturapadrao: read fresh on
        // each call, with empty text when the value is unset or the query fails.
        String retorno = "";
        
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, "select par_resumofaturapadrao from parametros");
            if (rs.next()) {
                retorno = (!DBUtil.campoNull(rs.getString("par_resumofaturapadrao")) &&
                        !Funcoes.textoVazio(rs.getString("par_resumofaturapadrao")) &&
                        !Gerador.vazio(rs.getString("par_resumofaturapadrao"))) ? rs.getString("par_resumofaturapadrao") : "";
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    public static boolean isMostrarPesquisaFornecedor(){
        return mostrarPesquisaFornecedor;
    }
    
    /**
     * 0 when par_validadeorcamento is NULL.
     */
    public static int getDiasValidadeOrcamento(){
        return diasValidadeOrcamento;
    }
    
    public static boolean isGerarPreviasFaturamento(){
        return gerarPreviasFaturamento;
    }
    
    /**
     * HALF_UP until a load with a non-NULL par_tipoarredondamentopreco selects HALF_DOWN (code 2)
     * or DOWN (code 3).
     */
    public static RoundingMode getArredondamentoPrecoExame(){
        return arredondamentoPrecoExame;
    }
    
    public static boolean isExigirPaiMaeMenor(){
        return exigirPaiMaeMenor;
    }
    
    public static boolean isExigirResponsavelPacienteIncapacitado(){
        return exigirResponsavelPacienteIncapacitado;
    }
    
    public static boolean isExigirEmailMenor(){
        return exigirEmailMenor;
    }

    public static boolean isExigirCPFCNPJ(){
        return exigirCPFCNPJ;
    }
    
    public static boolean isPesquisarAnterioresAutocopiaPaciente(){
        return pesquisarAnterioresAutoCopiaPaciente;
    }

    public static boolean isExigirEndereco() {
        return exigirEndereco;
    }

    public static boolean isExigirBairro() {
        return exigirBairro;
    }

    public static boolean isExigirCEP() {
        return exigirCEP;
    }

    public static boolean isExigirCidade() {
        return exigirCidade;
    }

    public static boolean isExigirTelefone() {
        return exigirTelefone;
    }    
    
    /**
     * Same column as getExigirDadosPagadorDmed.
     */
    public static boolean isExigirCPFPagador(){
        return exigirCPFPagador;
    }
    
    public static boolean isPerguntarRetificarLaudo(){
        return perguntarRetificarLaudo;
    }
    
    
    /**
     * Can be null after a load, because par_tipoautorizacaocompra is copied without a default.
     */
    public static String getTipoAutorizacaoCompra(){
        return tipoAutorizacaoCompra;
    }
    
    public static String getTipoMovimentarEstoque(){
        return tipoMovimentarEstoque;
    }
    
    public static boolean isAvisarAniversarioPaciente(){
        return avisarAniversarioPaciente;
    }
    
    public static String getMensagemAniversarioPaciente(){
        return mensagemAniversarioPaciente;
    }
    
    public static boolean isPerguntarDesmarcarLancado(){
        return perguntarDesmarcarLancado;
    }

    public static boolean isPerguntarManterResultadoDigitadoTroca(){
        return perguntarManterResultadoDigitadoTroca;
    }
    
    /**
     * Can be null after a load when par_tipoexportarinterface is NULL; "P" holds only until the
     * first load.
     */
    public static String getTipoExportacaoInterface(){
        return tipoExportacaoInterface;
    }

    public static boolean isMostrarMetodoRequisicao() {
        return mostrarMetodoRequisicao;
    }

    public static boolean isProibirPoliticaDesconto(){
        return proibirPoliticaDesconto;
    }

    public static boolean isExigirMotivoAlteracao() {
        return exigirMotivoAlteracao;
    }
    
    public static boolean isAgruparGuiasInterface(){
        return agruparGuiasInterface;
    }
    
    public static boolean isAgruparEtiquetaPorQtde(){
        return agruparEtqQtde;
    }
    
    public static boolean isUtilizarCapacidadeTuboPrimario(){
        return utilizarCapacidadeTuboPrimario;
    }
    
    public static boolean isExigirIndicacaoPaciente(){
        return exigirIndicacaoPaciente;
    }
    
    public static boolean isExigirEmpresaPaciente(){
        return exigirEmpresaPaciente;
    }

    public static boolean isExigirDataNascimentoPaciente(){
        return exigirDataNascimentoPaciente;
    }
    
    public static int getIdadeMinimaCPFPaciente(){
        return idadeMinimaCPFPaciente;
    }

    public static boolean isExigirEmailPaciente(){
        return exigirEmailPaciente;
    }
    
    /**
     * "M" before loading and when par_tipointegracaosigh is NULL.
     */
    public static String getEventoGeradorIntegracaoHospital(){
        return tipoEventoGeradorIntegracaoHospital;
    }
    
    public static boolean isUtilizaMetodoParaBuscarResultadoAnterior() {
        return utilizaMetodoParaBuscarResultadoAnterior;
    }
    
    public static boolean isSolicitaAnaliseCriticaMovimentarMateriaisEstoque(){
        return solicitaAnaliseCriticaMovimentarMateriaisEstoque;
    }
    
    public static boolean isExigirAberturaLote(){
        return exigirAberturaLote;
    }
    
    public static boolean isCalcularDataEntregaDoRecebimento() {
        return calcularDataEntregaDoRecebimento;
    }

    /**
     * Overrides the loaded flag until the next load re-reads par_dataentregarecebimento.
     */
    public static void setCalcularDataEntregaDoRecebimento(boolean calcularDataEntregaDoRecebimento) {
        ParametrosGerais.calcularDataEntregaDoRecebimento = calcularDataEntregaDoRecebimento;
    }

    public static boolean isAgruparImpressãoMapaMultiguia() {
        return agruparImpressãoMapaMultiguia;
    }

    /**
     * null before any load. After a load it is NENHUM when par_integracaohospital is NULL.
     */
    public static ProtocoloIntegracaoHospital getProtocoloIntegracaoHospital() {
        return protocoloIntegracaoHospital;
    }
    
    public static boolean isExigeRegistroGeral() {
        return exigeRegistroGeral;
    }

    /**
     * Overrides par_exigirrg in memory until the next carregaParametros.
     */
    public static void setExigeRegistroGeral(boolean exigeRegistroGeral) {
        ParametrosGerais.exigeRegistroGeral = exigeRegistroGeral;
    }
    
    /**
     * Verifica se determinado campo existe na tabela parametros
     */
    public static boolean campoParametroExiste(String campo){
        // Starts false, so a missing column, a null argument (whose toUpperCase throws inside the
        // try) and any database error all give false.
        boolean retorno = false;
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try{
                // The column name is bound as a parameter and compared in upper case on both
                // sides, so "PAR_CLIENTE", "par_cliente" and "Par_Cliente" all match. The table
                // name is compared with the literal 'parametros' as written.
                ps = st.getConnection().prepareStatement("SELECT column_name FROM information_schema.columns WHERE table_name='parametros' and upper(column_name)=?");
                ps.setString(1, campo.toUpperCase());
                rs = ps.executeQuery();
                // One matching row is enough; matches are not counted.
                if (rs.next()) {
                    retorno = true;
                }
            } finally {
                // The inner finally closes the ResultSet and then the PreparedStatement, and the
                // outer finally closes the Statement, so all three are released on success and on
                // failure.
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
        } catch (Exception e){
            retorno = false;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Returns the copy text itself only when both the text and StringUtil.getValor(campoCopia,
     * "filiais") are non-empty according to Funcoes.textoVazio, and null otherwise. Loading stores
     * NULL columns as empty text, so an unset copy setting reaches callers as null. So does a
     * setting whose filiais value is empty.
     */
    public static String tratarValor(String campoCopia) {
        return !Funcoes.textoVazio(campoCopia) && !Funcoes.textoVazio(StringUtil.getValor(campoCopia, "filiais")) ? campoCopia : null;
    }

    /**
     * True when the IDS configuration text is non-empty. A NULL par_integracaoids is loaded as
     * empty text and so gives false.
     */
    public static boolean isIntegracaoIds() {
        return !Funcoes.textoVazio(getConfiguracaoIntegracaoIDS());
    }    
    
    /**
     * Copied without a default, so it is null when par_manterrastreabilidade is NULL.
     */
    public static String getManterRastreabilidade() {
        return manterRastreabilidade;
    }

    /**
     * Empty text when par_filiaisintegracaohospital is NULL; null before any load.
     */
    public static String getFiliaisIntegracaoHospital() {
        return filiaisIntegracaoHospital;
    }    
    
}
