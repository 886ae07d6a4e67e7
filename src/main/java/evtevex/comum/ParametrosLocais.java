/*
 * Keeps the workstation's local settings in one static Properties table, which is loaded from a
 * properties file in the user's home folder (or in the folder named by
 * Variaveis.caminhoProperties) when the class is first used. Callers read and change entries
 * through getParametro, setParametro, isTrue, existeParametro and removerParametro. They write the
 * whole table back to disk with salvaParametros, and changes stay in memory only until then. The
 * table can also be exported to a flat XML string under a parametros root and merged back from
 * one. On import, a small character scanner finds the tag names, and the xml_interfaceamento block
 * is kept as one value.
 */
package evtevex.comum;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class ParametrosLocais {

    /**
     * The constants below are the exact key strings stored in the properties file and used as XML
     * tag names by getXML. Changing one of these strings makes settings already saved under the
     * old string invisible to the code.
     */
    public static final String CODIGO_ESTACAO = "codigoEstacao";
    public static final String CHAVE_ESTACAO = "chaveConexaoEstacao";
    public static final String CAMINHO_BANCO = "caminhoBanco";
    public static final String ULTIMO_USUARIO = "ultimoUsuario";
    public static final String FILIAL_PADRAO = "filialPadrao";
    public static final String IMPRESSORA_LAUDO = "impressoraLaudo";
    public static final String IMPRESSORA_MAPA = "impressoraMapa";
    public static final String IMPRESSORA_COMPROVANTE = "impressoraComprovante";
    public static final String IMPRESSORA_CARTEIRA = "impressoraCarteira";
    public static final String IMPRESSORA_RECIBO = "impressoraRecibo";
    public static final String IMPRESSORA_ORCAMENTO = "impressoraOrcamento";
    public static final String IMPRESSORA_ETQTRI = "impressoraEtqTriagem";
    public static final String IMPRESSORA_ETQCOL = "impressoraEtqColeta";
    public static final String IMPRESSORA_CAPA = "impressoraCapa";
    public static final String IMPRESSORA_CAPA_LAUDO = "impressoraCapaLaudo";
    public static final String IMPRESSORA_ANEXO = "impressoraAnexo";
    public static final String IMPRESSORA_ANEXO_COBRANCA = "impressoraAnexoCobranca";
    public static final String IMPRESSORA_RECEPCAO_AMOSTRA = "impressoraRecepcaoAmostra";
    public static final String IMPRESSORA_GUIA = "impressoraGuia";
    public static final String IMPRESSORA_ATESTADO = "impressoraAtestado";
    public static final String IMPRESSORA_RELATORIO = "impressoraRelatorio";
    public static final String IMPRESSORA_FATURA = "impressoraFatura";
    public static final String IMPRESSORA_NOTA_FISCAL = "impressoraNotaFiscal";
    public static final String IMPRESSORA_MATERIAL_ENVIADO = "impressoraMaterialEnviado";
    public static final String IMPRESSORA_IDENTIFICACAO_ESTANTE = "impressoraIdentificacaoEstante";
    public static final String IMPRESSORA_IDENTIFICACAO_TUBO_SOROTECA = "impressoraIdentificacaoTuboSoroteca";
    public static final String IMPRESSORA_ETIQUETA_LAMINA = "impressoraEtiquetaLamina";
    public static final String IMPRESSORA_ETIQUETA_ESTOQUE = "impressoraEtiquetaEstoque";
    public static final String IMPRESSORA_DADOS_BRUTOS = "impressoraDadosBrutos";
    public static final String IMPRESSORA_INCERTEZA = "impressoraIncerteza";
    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_HP = "impressoraWebServiceHp";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_DB = "impressoraWebServiceDb";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_SM = "impressoraWebServiceSm";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_ALVARO = "impressoraWebServiceAlvaro";

    public static final String IMPRESSORA_ETIQUETA_EVTEVEX_WS = "impressoraEvtevexWs";

    public static final String IMPRESSORA_NOTIFICACAO_EXAMES = "impressoraNotificacaoExames";

    public static final String IMPRESSORA_TERMO_CONSENTIMENTO = "impressoraTermoConsentimento";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_REDE = "impressoraWebServiceRede";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_MERCOLAB = "impressoraWebServiceMercolab";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_SHIFT = "impressoraWebServiceShift";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_SOFTLAB = "impressoraWebServiceSoftLab";

    public static final String IMPRESSORA_ETIQUETA_WEBSERVICE_MARICONDI = "impressoraWebServiceMaricondi";

    /**
     * Marca a impressora como a utilizada na impressao de instrucoes de coleta de material ao paciente
     */
    public static final String IMPRESSORA_INSTRUCAO_COLETA = "impressoraInstrucaoColeta";

    /**
     * From here the keys hold behaviour options and paths rather than printer names. Any option
     * tested with isTrue counts as on only when its stored text is 1.
     */
    public static final String ACAO_PACIENTE = "acaoPaciente";
    public static final String IMPRIMIR_MAPA = "imprimirMapa";
    public static final String IMPRIMIR_MAPA_COLETA = "imprimirMapaColeta";
    public static final String IMPRIMIR_COMPROVANTE = "imprimirComprovante";
    public static final String IMPRIMIR_CARTEIRA = "imprimirCarteira";
    public static final String IMPRIMIR_RECIBO = "imprimirRecibo";
    public static final String IMPRIMIR_ANEXO = "imprimirAnexo";
    public static final String IMPRIMIR_ANEXO_COBRANCA = "imprimirAnexoCobranca";
    public static final String IMPRIMIR_GUIA = "imprimirGuia";
    public static final String IMPRIMIR_RECEPCAO_AMOSTRA = "imprimirRecepcaoAmostra";
    public static final String IMPRIMIR_ETQTRI = "imprimirEtqTriagem";
    public static final String IMPRIMIR_ETQCOL = "imprimirEtqColeta";
    public static final String IMPRIMIR_CAPA = "imprimirCapa";
    public static final String CONTA_CAIXA = "contaCaixa";
    public static final String MOSTRAR_PERGUNTAS = "mostrarPerguntas";
    public static final String MOSTRAR_INSTRUCOES = "mostrarInstrucoes";
    public static final String IMPRIMIR_INSTRUCOES = "imprimirInstrucoes";
    public static final String IMPRIMIR_PROTOCOLO_DESTINO = "imprimirProtocoloDestino";
    public static final String TEMPO_LOGOUT = "tempoLogout";
    public static final String CAMERA_CAPTURA = "cameraCaptura";
    public static final String SCANNER_CAPTURA = "scannerCaptura";
    public static final String BIOMETRIA_CAPTURA = "biometriaCaptura";
    public static final String MODEM_SMS = "modemSms";
    public static final String API_SMS = "apiSms";
    public static final String CODIFICAO_INTEGRACAO_OFFLINE = "codificacaoIntegracaoOffline";
    public static final String XML_MODEM_SMS = "xmlModemSms";
    public static final String XML_API_SMS = "xmlApiSms";
    public static final String PEDIR_LAYOUT = "pedirLayout";
    public static final String MARCAR_A_COLETAR = "marcarAColetar";
    public static final String MARCAR_FALTA_MATERIAL = "marcarFaltaMaterial";
    public static final String HORARIO_VERAO = "horarioVerao";
    public static final String FINALIZAR_SISTEMA_TEMPO_INATIVO = "finalizarQuantoTempoInativo";
    public static final String EXECUTANDO_SISTEMA = "executandoSistema";

    public static final String CAMINHO_ARQUIVO_WEB = "webArquivo";
    public static final String CAMINHO_EXPORTACAO_EXAME = "xmlExameExportacao";

    public static final String CAMINHO_IMPORTACAO_EXAME_ARQUIVO = "xmlExameImportacaoArquivo";
    public static final String CAMINHO_IMPORTACAO_EXAME_INTERNET = "xmlExameImportacaoInternet";
    public static final String CAMINHO_INTERFACEAMENTOS = "caminhoInterfaceamentos";
    
    public static final String FILTRO_ESTACOES = "filtroEstacoes";
    public static final String FILTRO_COLETA = "filtroColeta";
    public static final String FILTRO_CONVENIOS = "filtroConvenio";
    public static final String FILTRO_SITUACOES_CONSIDERAR_URGENTE = "filtroSituacoesConsiderarUrgente";
    public static final String FILTRO_IGNORAR_BOX = "ignorarBoxColetarMaterial";
    public static final String MOSTRAR_UNIDADE_SAUDE = "mostrarUnidadeSaude";
    public static final String DATA_INICIAL = "mostraDataInicial";
    public static final String HORA_INICIAL = "mostrarHoraInicial";
    public static final String PERIODO_IMPORTACAO_DB = "filtroImportacaoDBWS";
    public static final String PERIODO_IMPORTACAO_MARICONDI = "filtroImportacaoMaricondiWS";
    public static final String PERIODO_IMPORTACAO_REDEWS = "filtroImportacaoRedeWS";
    public static final String PERIODO_IMPORTACAO_JALISWS = "filtroImportacaoEvtevexWS";
    public static final String DADOS_CONSTANTES = "dadosConstantes";
    public static final String GRAFICO = "grafico";
    public static final String UNIDADE_VALOR = "unidadeValor";
    public static final String APRESENTAR_INDICADOR_USUARIO = "apresentarIndicadorUsuario";
    public static final String OCULTAR_NOVIDADES_VERSAO = "ocultarNovidadesVersao";
    public static final String ULTIMA_VERSAO_APRESENTADA = "ultimaVersaoMostrada";
    /**
     * This key is handled specially by setXML and pegaElementosXML. Its value is a whole XML
     * fragment, so its inner tags are not read as separate settings, and runs of backslashes in it
     * are collapsed on import.
     */
    public static final String XML_INTERFACEAMENTO = "xml_interfaceamento";
    public static final String SERIAL_FLOWCONTROL = "serial_flowcontrol";
    public static final String CALIBRAR_X = "calibragemX";
    public static final String CALIBRAR_Y = "calibragemY";
    public static final String COLETA_PADRAO = "coleta";
    public static final String DESTINO_PADRAO = "destino";
    public static final String ORIGEM_FINANCEIRA_PADRAO = "origemFinanceira";
    public static final String CELULA_ESTOQUE_PADRAO = "celulaEstoque";
    public static final String SERIE_PADRAO = "serie";
    public static final String SERIE_PADRAO_ENTRADA = "serieEntrada";
    public static final String JMF_PATH = "jmfPath";
    public static final String FONTES_PATH = "fontesPath";
    public static final String MOSTRAR_HOSPITAL = "mostrarHospital";
    public static final String IMPRIMIR_THREAD_REQUISICAO = "imprimirThreadRequisiao";
    public static final String USUARIO_PADRAO_RMI = "usuarioPadraoRMI";
    public static final String CODIGO_ESTACAO_RMI = "estacaoPadraoRMI";
    public static final String MEDICO_CONSELHO_PADRAO_RMI = "medicoConselhoPadraoRMI";
    public static final String MEDICO_PADRAO_RMI = "medicoCrmPadraoRMI";
    public static final String MEDICO_UF_PADRAO_RMI = "medicoUFPadraoRMI";
    public static final String TEMPO_IMPRESSAO_MAPA = "tempoImpressaoMapa";
    public static final String TEMPO_IMPRESSAO_LAUDO = "tempoImpressaoLaudo";
    public static final String TEMPO_PESQUISA_MAPAS = "tempoPesquisaMapas";
    public static final String IMPRESSAO_LASER_MATRICIAL = "impressaoLaserMapa";
    public static final String IMPRESSAO_FINALIZAR_CADA_MAPA = "impressaoFinalizarCadaMapa";
    public static final String IMPRESSAO_FINALIZAR_MATRICIAL = "impressaoFinalizarMapa";
    public static final String EXECUTAR_GC_IMPRESSAO_AUTOMATICA = "executarGCImpressaoAutomatica";
    public static final String IMPRESSAO_AUTOMATICA_MULTIGUIA = "impressaoAutomaticaEmMultiguia";
    public static final String IGNORAR_MATERIAL_AGENDAMENTO = "ignorarMaterialAgendamento";
    public static final String PERGUNTAR_ENTREGA_GERAL = "perguntarTrocaDataEntregaGeral";
    public static final String ENVIO_AUTOMATICO_EXAME_INTERFACEAMENTO = "envioAutomaticoExameInterfaceamento";
    public static final String MOSTRAR_HEAPSTATUS = "apresentarHeapStatus";
    public static final String IMPRIMIR_CAPA_LAUDO = "imprimirCapaLaudo";
    public static final String IMPRESSORA_ETQ_LAUDO = "impressoraEtqLaudo";
    public static final String TAMANHO_NOME_IMPRESSORAS = "tamanhoNomeImpressoras";
    public static final String GERAR_ETIQUETAS_COMPROVANTE = "gerarEtiquetasComprovanteColeta";
    public static final String IMPRIMIR_ETIQUETAS_COLETA_SELECIONADAS_REQUISICAO = "imprimirEtiquetaColetaSelecionadasRequisicao";
    public static final String IMPRIMIR_ETIQUETAS_TRIAGEM_SELECIONADAS_REQUISICAO = "imprimirEtiquetaTriagemSelecionadasRequisicao";
    public static final String IMPRIMIR_ETIQUETA_COLETA_SELECIONADA_SEM_MATERIAL = "imprimirEtiquetaColetaSelecionadaSemMaterial";
    public static final String IMPRIMIR_ETIQUETA_COLETA_SEM_MATERIAL = "imprimirEtiquetaColetaSemMaterial";
    public static final String IMPRIMIR_ETIQUETA_TRIAGEM_SEM_MATERIAL = "imprimirEtiquetaTriagemSemMaterial";
    public static final String TEMPO_EXPORTACAO_WEB = "tempoExportacaoWeb";    
    public static final String ETIQUETAS_SELECIONADAS_RECEPCAO = "etiquetasSelecionadasRequisicao";
    public static final String VISUALIZAR_PROTOCOLO_DESTINO = "visualizarProtocoloDestino";
    public static final String IP_INTEGRACAO_PACIENTE = "ipIntegradorPaciente";
    public static final String IP_BANCO_WEB = "ipBancoWeb"; //Servidor do banco dos resultados na web (ConexaoWeb)
    public static final String ENVIA_EXAME_PARCIAL = "enviaExameParcial";
    public static final String IMPORTADOR_IMAGEM_DIGITACAO = "importadorImagemDigitacao";
    public static final String CRIAR_LOG_INICIALIZACAO = "criarLogInicializacao";
    public static final String BUSCAR_DADOS_BASE_HOSPITAL = "buscarDadosBaseHospital";
    public static final String VISUALIZAR_PRONTUARIO_PESQUISA_PACIENTE_REQUISICAO = "visualizarProntuarioPesquisaPacienteRequisicao";
    public static final String PESQUISAR_PACIENTE_CODIGO_REQUISICAO = "pesquisarPacienteCodigoRequisicao";
    public static final String PESQUISAR_PACIENTE_REQUISICAO = "pesquisarPacienteRequisicao";
    public static final String XML_HOSPITAL = "xmlHospital";
    public static final String COPIAR_DADOS_PESQUISA_NOME_PACIENTE = "copiarDadosPesquisaNomePaciente";
    public static final String SUGERIR_DATA_COLETA_FINALIZAR_AGENDAMENTO = "sugerirDataColetaFinalizarAgendamento";
    public static final String SOLICITAR_AGENDAMENTO_AO_FINALIZAR_A_REQUISICAO = "sugerirAgendamentoAoFinalizarRequiscao";
    public static final String PREENCHER_DATA_GUIA_AUTOMATICAMENTE = "preencherDataColetaAutomaticamente";
    public static final String ALTERA_PREENCHIMENTO_TELA_NOTA_FISCAL = "alteraPreenchimentoTelaNotaFiscalEntrada";
    public static final String MARCA_MATERIAL_APOIO_COMO_EXTERNO = "marcaMaterialApoioComoExterno";
    public static final String COMPROVANTE_COLETAR_AGENDAMENTO = "imprimirComprovanteAoColetaAgendamento";
    public static final String CAPA_COLETAR_AGENDAMENTO = "imprimirCapaAoColetarAgendamento";
    public static final String RECIBO_COLETAR_AGENDAMENTO = "imprimirReciboAoColetarAgendamento";
    public static final String ANEXO_FATURA_COLETAR_AGENDAMENTO = "imprimirAnexoFaturamentoAoColetarAgendamento";    
    public static final String ETIQUETA_COLETA_COLETAR_AGENDAMENTO = "imprimirEtiquetaColetaAoColetarAgendamento";
    public static final String ETIQUETA_TRIAGEM_COLETAR_AGENDAMENTO = "imprimirEtiquetaTriagemAoColetarAgendamento";
    public static final String COMPROVANTE_FINALIZAR_AGENDAMENTO = "imprimirComprovanteAoFinalizarAgendamento";
    public static final String CAPA_FINALIZAR_AGENDAMENTO = "imprimirCapaAoFinalizarAgendamento";
    public static final String RECIBO_FINALIZAR_AGENDAMENTO = "imprimirReciboAoFinalizarAgendamento";
    public static final String ANEXO_FATURA_FINALIZAR_AGENDAMENTO = "imprimirFaturaAoFinalizarAgendamento";
    public static final String ETIQUETA_COLETA_FINALIZAR_AGENDAMENTO = "imprimirEtqColetaAoFinalizarAgendamento";
    public static final String ETIQUETA_TRIAGEM_FINALIZAR_AGENDAMENTO = "imprimirEtqTriagemAoFinalizarAgendamento";
    public static final String CABECALHO_ETIQUETA = "cabecalhoEtiqueta";
    public static final String TEMPO_RETORNO_NFSE = "tempoRetornoNfse";
    public static final String CODIGO_CONVENIOS_IGNORAR_EXTERNO = "codigoConveniosIgnorarExterno";
    public static final String SIMULAR_AUMENTO_FONTE_IMPRESSAO = "simularAumentoFonteImpressao";
    public static final String NAO_ARMAZENAR_CONVENIO_ORCAMENTO = "naoArmazenarConvenioOrcamento";
    public static final String IMPRIMIR_MAPA_AGENDAMENTO = "imprimirMapaAgendamento";
    public static final String IMPRESSAO_AUTOMATICA_ETQ_LAUDO = "imprimirEtiquetaLaudoAutomaticamente";
    public static final String ID_GUICHE_ATENDIMENTO_DIGITAL = "idGuicheAtendimentoDigital";
    public static final String GUICHE_ATENDIMENTO_DIGITAL = "guicheAtendimentoDigital";
    public static final String ID_TOTEM_ATENDIMENTO_DIGITAL = "idTotemAtendimentoDigital";
    public static final String TOTEM_ATENDIMENTO_DIGITAL = "totemAtendimentoDigital";
    public static final String ENDERECO_PAINEL_SENHAS = "enderecoPainelSenhas";
    public static final String PERMITE_AGENDAMENTO_REQUISICAO = "permiteAgendamentoRequisicao";
    public static final String MOSTRA_NOTIFICACAO_REQUISICAO = "mostrarNotificacaoRequisicao";
    public static final String IMPRIMIR_TERMO_CONSENTIMENTO_NA_REQUISICAO = "imprimirTermoConsentimento";
    public static final String IMPRIMIR_AUTORIZACAO_NA_REQUISICAO = "imprimirAutorizacao";
    public static final String IMPRIMIR_TERMO_CONSENTIMENTO_COLETAR_AGENDAMENTO = "imprimirTermoConsentimentoAoColetarAgendamento";
    public static final String IMPRIMIR_TERMO_CONSENTIMENTO_FINALIZAR_AGENDAMENTO = "imprimirTermoConsentimentoAoFinalizarAgendamento";
    public static final String FILTRO_COLETA_SALUX = "filtroColetaSalux";
    public static final String RACA_COR_PACIENTE = "racaCorPaciente";
    public static final String SEXO_PACIENTE = "sexoPaciente";
    public static final String GENERO_PACIENTE = "generoPaciente";
    public static final String CIDADE_PADRAO_ESTACAO = "cidadePadraoEstacao";
    public static final String DIMENSOES_TELA_ENVIADA = "telaEnviada"; //Indica que ja foi enviada as dimensoes da janela principal
    public static final String INFORMACOES_SO_ENVIADA = "soEnviada"; //Indica que ja foi enviada as informacoes da plataforma para o server.
    public static final String MARCA_EXAME_COLETADO_AGENDAMENTO = "marcaColetadoAgendamento";

    /**
     * A single table shared by every caller in the JVM. It starts empty and stays without entries
     * if the file cannot be read, in which case getParametro returns null for every key.
     */
    private static Properties parametros = new Properties();

    static {
        // Runs once when the class is loaded. The boolean result is discarded, so a missing or
        // unreadable file causes no error and only leaves the table without those entries.
        carregaParametros();
    }

    public static boolean salvaParametros() {
        // Returns the result of the path overload, so false means the write failed. Because the
        // file is truncated on open, a failed write can leave it empty or partly written.
        return salvaParametros(getArquivo(true));
    }

    /**
     * Writes every current entry with Properties.store, which escapes special characters and adds
     * the comment line plus a timestamp header. Any exception, including a bad path or a missing
     * folder, yields false instead of propagating.
     */
    public static boolean salvaParametros(String arquivo) {
        boolean retorno = false;
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file right away, before anything is
            // written.
            out = new FileOutputStream(arquivo);
            parametros.store(out, "Arquivo de configuracoes do evtevex - alteracoes nesse arquivo podem afetar o funcionamento do sistema");
            out.flush();
            // flush only empties Java's buffer; sync asks the operating system to put the bytes on
            // disk before true is reported.
            out.getFD().sync();          
            retorno = true;
        } catch (Exception ex) {
            retorno = false;
            // Returning here still runs the finally block, so the stream is closed on failure as
            // well as on success.
            return retorno;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }
        return retorno;
    }

    /**
     * Builds an XML export of all settings. Keys come out in the Hashtable's internal order, so
     * tag order is neither stable nor alphabetical. An empty table gives just the opening and
     * closing parametros root tags.
     */
    public static String getXML() {

        Enumeration chaves = parametros.keys();
        StringBuilder buf = new StringBuilder("<parametros>");
        while (chaves.hasMoreElements()) {
            String s = (String) chaves.nextElement();
            String xml = "";
            if (parametros.get(s) != null) {
                xml = StringUtil.getTag(s, parametros.get(s).toString());
            }
            // An entry is left out when the tag text StringUtil.getTag produced for it is empty by
            // Funcoes.textoVazio.
            if (!Funcoes.textoVazio(xml)) {
                buf.append(xml);
            }
        }
        return buf.append("</parametros>").toString();
    }

    /**
     * Merges settings from an XML string in the getXML shape. Keys found in the XML overwrite
     * existing values, and keys absent from it are kept. Nothing changes when the parametros
     * element is missing or empty. Call salvaParametros afterwards to persist the result.
     */
    public static void setXML(String xml) {
        String p = StringUtil.getValor(xml, "parametros");
        if (Funcoes.textoVazio(p)) {
            return;
        }
        // Tag names come back in document order. The interfaceamento block, if present, comes
        // first and appears only once.
        String[] chaves = pegaElementosXML(p);

        for (String s : chaves) {
            String valor = "";
            // A key whose value cannot be extracted is skipped, so one bad element does not abort
            // the rest of the import.
            try {
                valor = StringUtil.getValor(p, s);
            } catch (Exception e) {
                continue;
            }

            // Each backslash is first turned into ¢, and then every run of ¢ becomes a single
            // backslash. So a value with two backslashes in a row, as in C:\\dir, ends with one,
            // as in C:\dir. Any ¢ already in the value is also turned into a backslash.
            if (s.contains(XML_INTERFACEAMENTO)) {
                valor = valor.replaceAll("\\\\", "¢");
                valor = valor.replaceAll("¢+", "\\\\");
            }

            // Null values are skipped because Properties, being a Hashtable, cannot hold null.
            if (valor != null) {
                parametros.setProperty(s, valor);
            }
        }

        // Ensures no entry keyed by the root name parametros remains after the merge.
        removerParametro("parametros");
    }

    public static boolean carregaParametros() {
        // Reading uses getArquivo(false), so the hidden file is picked when the visible one is
        // absent.
        return carregaParametros(getArquivo(false));
    }

    /**
     * Adds the file's entries on top of what is already in the table, since Properties.load does
     * not clear it. Calling it again therefore refreshes values from disk without dropping keys
     * set only in memory. Returns false on any exception, such as a missing file.
     */
    public static boolean carregaParametros(String arquivo) {
        boolean retorno = false;
        FileInputStream in = null;       
        try {
            in = new FileInputStream(arquivo);
            // load(InputStream) reads the file as ISO 8859-1 with backslash escapes, which matches
            // the form that store writes.
            parametros.load(in);
            retorno = true;
        } catch (Exception ex) {
            retorno = false;
            // The finally block still runs after this return and closes the stream.
            return retorno;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }
        return retorno;
    }

    /**
     * A null name or value is silently ignored, because Properties would throw
     * NullPointerException on null. An empty string is stored as given.
     */
    public static void setParametro(String paramName, String value) {
        if (paramName == null || value == null) {
            return;
        }
        parametros.setProperty(paramName, value);
    }

    /**
     * Returns null when the key is absent; no default value is applied.
     */
    public static String getParametro(String paramName) {
        return parametros.getProperty(paramName);
    }

    /**
     * Only the text 1 counts as true. Values such as true, yes or 0, and a missing key, all give
     * false.
     */
    public static boolean isTrue(String parametro) {
        return getParametro(parametro) != null && getParametro(parametro).equalsIgnoreCase("1");
    }

    /**
     * Removing a key that is not present does nothing. The change reaches the file only on the
     * next save.
     */
    public static void removerParametro(String paramName) {
        if (parametros.containsKey(paramName)) {
            parametros.remove(paramName);
        }
    }

    /**
     * When writing, the path is always the visible evtevex.properties. When reading, the hidden
     * .evtevex.properties is used only if the visible file does not exist. So saving settings that
     * came from the hidden file creates the visible file, and later loads read that one.
     */
    private static String getArquivo(boolean gravando) {
        String path = System.getProperty("user.home");

        // A non-empty Variaveis.caminhoProperties replaces the home folder for both reading and
        // writing.
        if (!Funcoes.textoVazio(Variaveis.caminhoProperties)) {
            path = Variaveis.caminhoProperties;
        }

        // The separator is a forward slash, which java.io.File also accepts on Windows.
        File f = new File(path + "/evtevex.properties");

        // na leitura, sem o arquivo visivel usa o arquivo oculto
        if (!f.exists() && !gravando) {
            return path + "/.evtevex.properties";
        }
        return path + "/evtevex.properties";
    }

    /**
     * Scans the content of the root element one character at a time and collects each opening tag
     * name. A '<' not followed by '/' starts a name, and the characters up to the next '>' form
     * it. Closing tags are passed over because they never set abriu, so their '>' finds an empty
     * tmp. For example, <a>1</a><b>2</b> yields [a, b].
     */
    private static String[] pegaElementosXML(String xml) {
        ArrayList<String> itens = new ArrayList<String>();

        boolean ignorar = false;
        boolean abriu = false;
        // These positions bound the range whose tags are not settings. When either tag is absent,
        // indexOf gives -1 and nothing is ignored.
        int posicaoInicial = xml.indexOf("<xml_interfaceamento>");
        int posicaoFinal = xml.indexOf("</xml_interfaceamento>");

        // The block's own name must be added here. The '>' closing its opening tag lies inside the
        // ignored range, so the scan below never records it. This only happens when the opening
        // tag starts after index 0.
        if (posicaoInicial > 0) {
            itens.add(XML_INTERFACEAMENTO);
        }
        String tmp = "";
        char c;
        char[] chars = xml.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];

            // tags dentro do xml de interfaceamento nao sao parametros
            if (posicaoInicial > 0 && posicaoFinal > 0 && i > posicaoInicial && i < posicaoFinal) {
                ignorar = true;
            } else {
                ignorar = false;
            }

            if (c == '<' && chars[i + 1] != '/') {
                abriu = true;
            } else if (abriu && c != '>') {
                tmp += c;
            } else if (c == '>') {
                abriu = false;
                // Empty names, names inside the interfaceamento block and the name br are dropped.
                // A br tag appearing inside a value therefore does not become a key.
                if (!Funcoes.textoVazio(tmp) && !ignorar && !tmp.equals("br")) {
                    itens.add(tmp);
                }
                // tmp is reset after every '>' so the next name starts empty.
                tmp = "";
            }
        }

        return itens.toArray(new String[itens.size()]);

    }

    /**
     * Stricter than getParametro returning non-null: a key stored with an empty value, as
     * Funcoes.textoVazio judges it, counts as missing.
     */
    public static boolean existeParametro(String parametro) {
        return parametros.containsKey(parametro) && parametros.get(parametro) != null
                && !Funcoes.textoVazio(parametros.getProperty(parametro));
    }
}
