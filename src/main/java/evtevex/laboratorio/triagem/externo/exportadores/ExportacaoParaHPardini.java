/*
 * Builds a batch (lote) of requisitions for an external laboratory, sends it either as an XML file
 * or through a SOAP web service, and stores what the laboratory returns. exportarExames reads
 * flags from the configuration string and validates credentials. On the desktop it also collects
 * sample-condition confirmations, then hands off to processa. processa creates collection labels
 * and builds the lote XML in the shared xml field through gerarXML, criarPedido, gravarDadosExame
 * and gravaInformacaoComplementar, which nest elements in that order. It then writes a file,
 * returns the XML, or posts it; a successful response goes to processaRetornoWebService, which
 * records recipients and support codes in the database and prints the returned thermal labels. The
 * static helpers query lotes already sent so callers can skip exams and requisitions that already
 * have a web service return.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import br.com.hermespardini.b2b.apoio.schemas.XMLServerSoapProxy;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.ConfirmarCondicaoAmostra;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.print.PrintService;
import javax.swing.JDialog;

/**
 * Instance fields (xml, the two send flags, retornoHPardini) are written during an export, so
 * getEtiquetaWebService reports on the most recent send made through this instance.
 */
public class ExportacaoParaHPardini extends IntegracaoLabExterno implements Exportador {

    /**
     * Keys that verificaExamesComLote writes onto exam registros it finds in an earlier lote: the
     * stored web service return, the lote code, and a false flag telling the caller not to create
     * a new lote.
     */
    public static final String GERAR_LOTE = "gerarLote";
    public static final String LEQ_RETORNO_WS = "LEQ_RETORNO_WS";
    /**
     * Table names; only loteexterno is used here, by getMaiorCodigoLote to compute the next lote
     * code.
     */
    public static final String TABELA_LOTEEXTERNO = "loteexterno";
    public static final String TABELA_LOTEEXTERNOEXAMEREQUISICAODESM = "loteexternoexamerequisicaodesm";
    public static final String TABELA_LOTEEXTERNOEXAMEREQUISICAORECIP = "loteexternoexamerequisicaorecip";
    public static final String TABELA_LOTEEXTERNOEXAMEREQUISICAO = "loteexternoexamerequisicao";
    public static final String TABELA_LOTEEXTERNOREQUISICAO = "loteexternorequisicao";
    /**
     * Column names, used both as Registro keys and inside the SQL strings built below; the
     * "kodigo" variants are the requisition-side columns (for example fil_kodigo holds the
     * requisition's branch while fil_codigo holds the default branch in loteexternorequisicao).
     */
    public static final String MCO_KODIGO = "mco_kodigo";
    public static final String EXA_KODIGO = "exa_kodigo";
    public static final String REC_CODIGO = "rec_codigo";
    public static final String FIL_KODIGO = "fil_kodigo";
    public static final String USR_CODCRIACAO = "usr_codcriacao";
    public static final String LEX_DATAHORA = "lex_datahora";
    public static final String LEX_CODIGO = "lex_codigo";
    public static final String REQ_ALTURA = "req_altura";
    public static final String REQ_PESO = "req_peso";
    public static final String REQ_OBS = "req_obs";
    public static final String REQ_DUM = "req_dum";
    public static final String REQ_HORA = "req_hora";
    public static final String REQ_DATA = "req_data";
    public static final String REQ_IDADE = "req_idade";
    public static final String REQ_CODIGO = "req_codigo";
    public static final String REQ_DATANASC = "req_datanasc";
    public static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
    public static final String EXR_TEMPODIURESE = "exr_tempodiurese";
    public static final String EXR_CODIGOAPOIADO = "exr_codigoapoiado";
    public static final String EXR_DATAMATERIAL = "exr_datamaterial";
    public static final String EXR_DESCRICAOMATERIAL = "exr_descricaomaterial";
    public static final String MCO_CODIGO = "mco_codigo";
    public static final String EXA_CODIGO = "exa_codigo";
    public static final String PAC_DATANASC = "pac_datanasc";
    public static final String PAC_SEXO = "pac_sexo";
    public static final String PAC_NOME = "pac_nome";
    public static final String PAC_CODIGO = "pac_codigo";
    public static final String FIL_CODIGO = "fil_codigo";
    public static final String CODIGO_MATERIAL = "codigoMaterial";
    public static final String CODIGO_EXAME = "codigoExame";
    public static final String PAC_DUM = "pac_dum";
    public static final String CON_CODIGO = "con_codigo";
    public static final String LAE_CODIGO = "lae_codigo";
    public static final String ELE_XML_LAB_EXTERNO = "ele_xmllabexterno";
    public static final String EXA_DESCRICAO = "exa_descricao";
    public static final String MCO_DESCRICAO = "mco_descricao";
    public static final String REC_KODIGO = "rec_kodigo";
    public static final String CODIGO_PROTOCOLO = "codigoProtocolo";
    public static final String TIPO_IMPRESSAO = "tipoImpressao";
    public static final String ETIQUETA_ARMAZENADA = "etiquetaArmazenada";
    public static final String QTDE_ETIQUETAS = "qtdeEtiquetas";
    public static final String MED_SIGLA_CONSELHO = "med_conselho";
    public static final String MED_UF_CONSELHO = "med_uf";
    public static final String MED_NUMERO_CONSELHO = "med_crm";
    public static final String MED_NOME = "med_nome";
    /**
     * Element names of the outgoing lote XML; several (Pedido, Recipiente, CodPedLab, Exame,
     * CodExmApoio) are also read back from the web service response in processaRetornoWebService.
     */
    public static final String TAG_ID_TUBO_LAB = "IdTuboLab";
    public static final String TAG_HORA_COLETA = "HoraColeta";
    public static final String TAG_DATA_COLETA = "DataColeta";
    public static final String TAG_ID_MEDICO_SOLICITANTE = "idMedicoSolicitante";
    public static final String TAG_CONSERVANTE = "Conservante";
    public static final String TAG_DESC_MAT = "DescMat";
    public static final String TAG_COD_EXM_APOIO = "CodExmApoio";
    public static final String TAG_COD_EXM_LAB = "CodExmLab";
    public static final String TAG_EXAME = "Exame";
    public static final String TAG_DATA_NASC = "DataNasc";
    public static final String TAG_SEXO = "Sexo";
    public static final String TAG_NOME = "Nome";
    public static final String TAG_COD_PAC_LAB = "CodPacLab";
    public static final String TAG_PACIENTE = "Paciente";
    public static final String TAG_DATA_ULT_MENS = "DataUltMens";
    public static final String TAG_HORA_PED = "HoraPed";
    public static final String TAG_DATA_PED = "DataPed";
    public static final String TAG_COD_PED_LAB = "CodPedLab";
    public static final String TAG_PEDIDO = "Pedido";
    /**
     * Elements present only in the web service response: EtqCodBar carries the label text to
     * print, CodBarApoio the laboratory's tube code, and Recipientes/Recipiente group them per
     * container.
     */
    public static final String TAG_ETIQ_COD_BAR_HP = "EtqCodBar";
    public static final String TAG_COD_BAR_APOIO = "CodBarApoio";
    public static final String TAG_RECIPIENTES_HP = "Recipientes";
    public static final String TAG_RECIPIENTE_HP = "Recipiente";
    public static final String TAG_HORA_LOTE = "HoraLote";
    public static final String TAG_DATA_LOTE = "DataLote";
    public static final String TAG_COD_LOTE_LAB = "CodLoteLab";
    public static final String TAG_COD_LAB = "CodLab";
    public static final String TAG_LOTE = "Lote";
    public static final String TAG_PROTOCOLO = "Protocolo";
    public static final String TAG_ID = "ID";
    public static final String TAG_REGISTRO = "Registro";
    public static final String CODIGO_LAB_EXTERNO = "codigoLabExterno";
    public static final String EXAMES_HERMES_PARDINI = "examesHermesPardini";
    public static final String REQ_CODIGO_MAE = "req_codigomae";
    public static final String TAG_MEDICO = "Medico";
    public static final String TAG_SEQ_MED = "seqmed";
    public static final String TAG_SIGLA_CONSELHO_MED = "siglaConselho";
    public static final String TAG_NUMERO_CONSELHO_MED = "numeroConselho";
    public static final String TAG_UF_CONSELHO_MED = "ufConselho";
    /**
     * Same element name as TAG_NOME; the two are told apart only by their parent element, Medico
     * or Paciente.
     */
    public static final String TAG_NOME_MED = "Nome";
    public static final String TAG_CONDICAO_AMOSTRA = "Condicao";
    public static final String TAG_COD_PED_APOIO = "CodPedApoio";
    /**
     * Request fields that gravarDadosExame turns into InformacaoComplementar entries (gestational
     * week, symptom date, municipality, symptom yes/no).
     */
    public static final String PERIODO_GESTACIONAL = "req_periodogestacional";
    public static final String DATA_SINTOMA = "req_datasintoma";
    public static final String MUNICIPIO_RESIDENCIA = "req_municipioresidencia";
    public static final String APRESENTOU_SINTOMA = "req_apresentousintoma";

    /**
     * Accumulates the whole lote document; gerarXML opens Registro and Lote, criarPedido adds one
     * Pedido per parent requisition, gravarDadosExame one Exame per exam, so these must be called
     * in that nesting order.
     */
    private XMLStringBuilder xml = new XMLStringBuilder(true);
    /**
     * Set from the configuration in exportarExames; together with envioAutomatico it decides in
     * processa between writing a file and posting to the web service.
     */
    private boolean enviarUsandoWS = false;
    /**
     * Set from the configuration in exportarExames and forwarded to processa and criarPedido,
     * where it controls whether Medico elements are written.
     */
    private boolean enviarDadosMedico = false;
    protected LaboratorioExterno labExterno = null;
    /**
     * Raw text of the last web service response; cleared at the start of processa, so it stays
     * null when the lote goes out as a file.
     */
    private String retornoHPardini = null;

    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codigoLabExterno, String numeroLote,
            String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes,
            int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2,
            Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
            boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
            int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
            String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
            String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
            LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // A configuration key is only read when indexOf finds it past position 0; when it is
        // absent, or sits at the very start of the string, the flag stays false.
        this.enviarUsandoWS = configuracaoLabExterno.indexOf("enviarLoteWebservice") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice") : false;
        this.enviarDadosMedico = configuracaoLabExterno.indexOf("enviarDadosMedico") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarDadosMedico") : false;
        // Checks credentials and probes the connection; on failure the prepared lote is removed
        // and imprimiu=false is returned. If the removal itself throws, the error is shown and
        // execution continues into the steps below.
        if (!validarConfiguracao(configuracaoLabExterno, true)) {
            try {
                removerLote(codigoLabExterno, requisicoes, numeroLote, st, isColetaWeb,
                        arquivar, agruparInterface, filialPadrao, variaveisLogin);
                retorno.setImprimiu(false);
                return retorno;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            }
        }

        // Only the desktop flow asks for sample conditions; the chosen conditions are stored
        // through setCondicaoExamesDesm and later read by contemCondicaoAmostra and
        // getCondicaoExame while the XML is written.
        if (!isColetaWeb) {
            try {
                setCondicaoExamesDesm(confirmaCondicaoAmostra(Variaveis.filialPadrao, requisicoes, codigoLabExterno, st, agruparGuiasInterface));
            } catch (ImpressaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Não foi possível recuperar as condições das amostras.\n" + e.getMessage(), e.getStackTrace());
                retorno.setImprimiu(false);
                return retorno;
            }
        }

        // The printer passed on as nomeReduzido is the one from getImpressoraPardini; filialPadrao
        // and variaveisLogin arrive in processa as filial and usuario.
        return processa(isColetaWeb, codigoLabExterno, numeroLote, configuracaoLabExterno, reenvio, requisicoes, colunaOrdenacao, this.enviarDadosMedico, st, agruparInterface, st2, st3,
                agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras.getImpressoraPardini(), tamanhoNomeImpressora,
                impressorasLocais, arquivar, anular, filialPadrao, variaveisLogin);

    }

    /**
     * Returns the same configuration key that processa reads as the web service code.
     */
    @Override
    public String getTagCodigo() {
        return CODIGO_PROTOCOLO;
    }

    /**
     * Runs the export in fixed order: labels for every requisition, the arquivar callback, XML
     * generation, then delivery by file or web service. Any exception removes the lote (unless
     * reenvio) and returns imprimiu=false with a message chosen from the exception text.
     */
    private RetornoImpressaoEtiquetas processa(boolean isColetaWeb, String codigoLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes,
            int colunaOrdenacao, boolean enviarDadosMedico, Statement st, int agruparInterface, Statement st2, Statement st3,
            boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtiquetaPorQtde,
            String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario, String nomeReduzido, String tamanhoNomeImpressora,
            String[] impressorasLocais, Callable<Boolean> arquivar, Callable<Boolean> anular,
            String filial, String usuario){
        // enviarEtiquetaHpDirect switches on the mode where the laboratory's labels are not
        // printed and recipient matching is skipped; codigoWebservice and senhaWebservice stay
        // null when their keys are missing.
        boolean utilizarHPDirect = configuracaoLabExterno.indexOf("enviarEtiquetaHpDirect") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarEtiquetaHpDirect") : false;
        boolean isEnviarRequisicaoWebService = configuracaoLabExterno.indexOf("envioAutomatico") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "envioAutomatico") : false;
        String codigoWebservice = configuracaoLabExterno.indexOf("codigoProtocolo") > 0 ? StringUtil.getValor(configuracaoLabExterno, "codigoProtocolo") : null;
        String senhaWebservice = configuracaoLabExterno.indexOf("senhaWeb") > 0 ? StringUtil.getValor(configuracaoLabExterno, "senhaWeb") : null;
        // Cleared so that a failed or file-based run does not leave the previous response visible
        // to getEtiquetaWebService.
        this.retornoHPardini = null;
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // Clones are taken before labels and XML are built; removerLote and
        // processaRetornoWebService work on these clones rather than on the registros that
        // gerarXML annotates.
        List<Registro> lista = new ArrayList<>();
        for (Registro requisicao : requisicoes) {
            lista.add(requisicao.clone());
        }
        try {
            for (Registro registro : requisicoes) {
                // Each requisition must carry its exams under "listaexames" as an ArrayList; any
                // other list type fails the cast and ends in the catch below.
                ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor("listaexames");
                ArrayList<String> listExa = new ArrayList<>();
                // arrayMat is filled in step with listExa, so arrayMat[i] holds the material of
                // the i-th exam code; for exams (GLI,1),(URI,4) the arrays become ["GLI","URI"]
                // and [1,4].
                int[] arrayMat = new int[listaExames.size()];
                for (Registro exa : listaExames) {
                    listExa.add(exa.getString(EXA_CODIGO));
                    arrayMat[listExa.size() - 1] = exa.getInt(MCO_CODIGO);
                }
                // The label type is decided only while the inherited tipoEtiq is still 0:
                // agruparInterface 1 selects triagem, any other value coleta, and the choice then
                // holds for the remaining requisitions.
                if (tipoEtiq == 0) {
                    if (agruparInterface == 1) {
                        tipoEtiq = IntegracaoLabExterno.TIPO_TRIAGEM;
                    } else {
                        tipoEtiq = IntegracaoLabExterno.TIPO_COLETA;
                    }
                }
                // Arrays.copyOf with String[].class turns the Object[] from toArray into the
                // String[] that criaEtiqueta expects.
                String[] arrayExa = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);
                ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO), arrayExa, arrayMat,
                        true, "R", st, st2, st3, usuario, tipoEtiq, false, null, null, false, false, codigoLabExterno, false, agruparGuiasInterface,
                        imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, tipoExportacaoInterface,
                        agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);
            }
            // The arquivar callback runs once after every label has been created and before the
            // XML is generated.
            arquivar.call();
            String adicionalLote;
            // Despite its name this holds the naoEnviarObsRequisicao flag; true makes criarPedido
            // send an empty observation.
            boolean obsRequisicao = StringUtil.getBoolean(configuracaoLabExterno, "naoEnviarObsRequisicao");
            // adicionalLote is prefixed to the lote number in CodLoteLab.
            adicionalLote = StringUtil.getValor(configuracaoLabExterno, "adicionalLote");
            gerarXML(numeroLote, codigoWebservice, adicionalLote, obsRequisicao, requisicoes, utilizarHPDirect, enviarDadosMedico, st, agruparGuiasInterface,
                    digitosTuboFilial, digitosTuboRequisicao);
            // For numeroLote "42" the file is named remessa_42.xml.
            String nomeArquivo = "remessa_" + numeroLote + ".xml";
            // With neither web service flag set, the web flow returns the XML in retorno for the
            // caller to deliver, while the desktop flow writes it to a file through gerarArquivo.
            if (!this.enviarUsandoWS && !isEnviarRequisicaoWebService) {
                if (isColetaWeb) {
                    retorno.setNomeArquivoLote(nomeArquivo);
                    retorno.setXmlLote(this.xml.getXML());
                    retorno.setExtensaoArquivo("xml");
                } else {
                    gerarArquivo(this.xml.getXML(), new File(nomeArquivo), reenvio,"Arquivo de exportação H. Pardini (*.xml)");
                }
            } else {
                if (this.enviarUsandoWS || isEnviarRequisicaoWebService) {

                    // Posts the complete lote with the configured code and password and keeps the
                    // raw response for the parsing below and for getEtiquetaWebService.
                    this.retornoHPardini = new XMLServerSoapProxy().getPedido(codigoWebservice, senhaWebservice, this.xml.toString());
                    // ProcessaErroRetornoWebServiceLabExterno reads the response to tell whether
                    // the laboratory rejected any registro.
                    ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(retornoHPardini);
                    if (erroRetornoWebServiceLabExterno.getRegistroRejeitado()) {
                        // On rejection the lote is removed only for a first send; a reenvio keeps
                        // the existing lote rows.
                        if (!reenvio) {
                            removerLote(codigoLabExterno, lista, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filial, usuario);
                        }
                        // The desktop flow shows the errors in a dialog, while the web flow
                        // attaches the XML and the error/detail text to retorno.
                        VisualizaErroRetornoWebService telaVisualizacaoErro = null;
                        if (!isColetaWeb) {
                            telaVisualizacaoErro = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Mensagens ao enviar lotes",
                                    erroRetornoWebServiceLabExterno, true, "Hermes Pardini");
                        } else {
                            retorno.setNomeArquivoLote(nomeArquivo);
                            retorno.setXmlLote(this.xml.getXML());
                            retorno.setExtensaoArquivo("xml");
                            UtilExportadores.adicionarMensagemRetorno(erroRetornoWebServiceLabExterno.getXmlErro() + "<br>" + erroRetornoWebServiceLabExterno.getXmlDetalhe(),
                                    "HPardini", retorno);
                        }
                        // A file is written only when the desktop user asked for it in the error
                        // dialog; otherwise, including every web flow rejection, the method
                        // returns imprimiu=false.
                        if (telaVisualizacaoErro != null && telaVisualizacaoErro.isGerarArquivo()) {
                            gerarArquivo(this.xml.getXML(), new File(nomeArquivo), reenvio, "Arquivo de exportação H. Pardini (*.xml)");
                        } else {
                            retorno.setImprimiu(false);
                            return retorno;
                        }
                    } else {
                        // Accepted lote: recipients, support codes and labels are recorded from
                        // the response, using the cloned requisitions.
                        processaRetornoWebService(isColetaWeb, codigoLabExterno, numeroLote, reenvio, lista, utilizarHPDirect, st, digitosTuboFilial, nomeReduzido, tamanhoNomeImpressora,
                                impressorasLocais, retorno, arquivar, anular, filial);
                    }
                }
            }
        } catch (Exception ex) {
            // Failure path for anything thrown above, including SQL, XML and SOAP errors; a
            // failure while removing the lote is only printed so that the original error still
            // gets reported.
            try {
                if (!reenvio) {
                    removerLote(codigoLabExterno, lista, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filial, usuario);
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            // The message is chosen by inspecting the exception: an unknown host means no
            // connectivity, a badly formed SOAP message on the cause points to wrong code or
            // password, and anything else is shown raw on the desktop only. The first two are also
            // added to retorno with <br> for the web flow.
            if (null != ex.getMessage() && ex.getMessage().contains("java.net.UnknownHostException")) {
                if(!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com Hermes Pardini.\nVerifique sua conexão com a internet.", Funcoes.MENSAGEM_AVISO);
                }
                UtilExportadores.adicionarMensagemRetorno("Não foi possível obter conexão com Hermes Pardini. <br> Verifique sua conexão com a internet.", "HPardini", retorno);
            } else {
                if (null != ex.getCause() && ex.getCause().toString().contains("Badly formed SOAP Message")) {
                    if(!isColetaWeb) {
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com Hermes Pardini.\nVerifique código/senha na configuração do Laboratório externo.", Funcoes.MENSAGEM_AVISO);
                    }
                    UtilExportadores.adicionarMensagemRetorno("Não foi possível obter conexão com Hermes Pardini. <br>Verifique código/senha na configuração do Laboratório externo.", "HPardini", retorno);
                } else {
                    if(!isColetaWeb) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
                    }
                }
            }
            retorno.setImprimiu(false);
            return retorno;
        }
        // Reached after a file was written, a web service send was accepted, or the user chose to
        // save the rejected lote as a file.
        retorno.setImprimiu(true);
        return retorno;
    }

    /**
     * Opens a ConfirmarCondicaoAmostra for each exam of each requisition and keeps the confirmed
     * exams only for those that have child exams; the result feeds setCondicaoExamesDesm in
     * exportarExames.
     */
    private ArrayList<InterfaceDesmembrar> confirmaCondicaoAmostra(String filial, List<Registro> requisicoes,
            String codigoLab, Statement st, boolean agruparGuias) throws ImpressaoException {
        ArrayList<InterfaceDesmembrar> examesDesm = new ArrayList<>();
        for (Registro reg : requisicoes) {
            List<Registro> exames = (List<Registro>) reg.getValor("listaexames");
            for (Registro ex : exames) {
                ConfirmarCondicaoAmostra confirmarCondicaoAmostra = new ConfirmarCondicaoAmostra(new Dialog(Laboratorio.getInstancia()),
                        ex.getString(EXA_CODIGO), ex.getString(MCO_CODIGO), codigoLab, ex.getString(REQ_CODIGO));
                if (confirmarCondicaoAmostra.contemExamesFilho()) {
                    // The dialog is shown unless exibirConfirmaCondicaoAmostra decides the same
                    // exam was already confirmed for an earlier guide of the same group.
                    confirmarCondicaoAmostra.setVisible(exibirConfirmaCondicaoAmostra(reg, ex, requisicoes, st, agruparGuias));
                    examesDesm.addAll(confirmarCondicaoAmostra.getExames());
                }
            }
        }
        return examesDesm;
    }

    /**
     * Returns false when possuiAgrupamentoMultiguia reports grouping, an earlier requisition in
     * the list has an exam with the same code, and this exam's req_codigomae differs from its
     * req_codigo. For example, with requisitions A and B both holding exam X and B's exam having
     * mother A, the dialog is shown for A's X but not for B's.
     */
    private boolean exibirConfirmaCondicaoAmostra(Registro reg, Registro ex, List<Registro> requisicoes, Statement st,
            boolean isAgruparGuias) {
        boolean perguntar = true;
        if (possuiAgrupamentoMultiguia(reg, ex, st, isAgruparGuias)) {
            for (Registro r : requisicoes) {
                // Only requisitions before reg in list order are compared, so the first guide of a
                // group is always asked.
                if (r.equals(reg)) {
                    break;
                }
                for (Registro registroComparador : (List<Registro>) r.getValor("listaexames")) {
                    String nomeExame = registroComparador.getString(EXA_CODIGO);
                    if (!Funcoes.objectIsNull(nomeExame) && !nomeExame.isEmpty() && nomeExame.equals(ex.getString(EXA_CODIGO))) {
                        if (!ex.getString(REQ_CODIGO_MAE).equals(ex.getString(REQ_CODIGO))) {
                            perguntar = false;
                            break;
                        }
                    }
                }
            }
        }
        return perguntar;
    }

    /**
     * Walks the response Pedido by Pedido: matches each Recipiente's exams back to the requisition
     * exams, stores the Recipientes XML and CodPedApoio on loteexternorequisicao, writes the
     * support codes, and prints the returned label texts. Collected label bytes are merged into
     * retorno under "hpardini".
     */
    private RetornoImpressaoEtiquetas processaRetornoWebService(boolean isColetaWeb, String codigoLabExterno, String numeroLote, boolean reenvio, List<Registro> requisicoes, boolean isHPDirect,
            Statement st, int digitosTuboFilial, String nomeReduzido,
            String tamanhoNomeImpressora, String[] impressorasLocais, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao) throws Exception {

        List<byte[]> etqs = new ArrayList<>();
        // Without any Pedido in the response nothing is recorded or printed, and only the label
        // merge at the end runs.
        if (retornoHPardini.indexOf("Pedido") > -1) {
            String[] pedidos = StringUtil.getValores(retornoHPardini.toString(), TAG_PEDIDO);
            for (String pedido : pedidos) {
                // A Pedido without Recipiente elements is skipped entirely, with no database
                // update and no printing.
                if (pedido.indexOf("Recipiente") > -1) {
                    String filialRequisicao = StringUtil.getValor(pedido, TAG_COD_PED_LAB);
                    String[] recipientes = StringUtil.getValores(pedido, TAG_RECIPIENTE_HP);
                    // CodPedLab = filial com digitosTuboFilial digitos seguida da requisicao
                    String filial = StringUtil.removeZerosEsquerda(filialRequisicao.substring(0, digitosTuboFilial));
                    String requisicao = StringUtil.removeZerosEsquerda(filialRequisicao.substring(digitosTuboFilial, filialRequisicao.length()));
                    // Collects every Recipiente of this Pedido inside one Recipientes element;
                    // this text is what ends up in leq_retornows.
                    StringBuilder recipientesGravar = new StringBuilder();
                    recipientesGravar.append("<" + TAG_RECIPIENTES_HP + ">");
                    // Label texts from EtqCodBar, one per line, sent to the thermal printer after
                    // the database updates.
                    StringBuilder etiq = new StringBuilder();
                    for (String recipiente : recipientes) {

                        String[] examesRetorno = StringUtil.getValores(recipiente, TAG_EXAME);
                        // In HPDirect mode the label texts are not collected and exams are not
                        // matched to recipients, though the recipients are still recorded below.
                        if (!isHPDirect && !Funcoes.textoVazio(recipiente)) {
                            String etiqueta = StringUtil.getValor(recipiente, TAG_ETIQ_COD_BAR_HP);
                            etiq.append(etiqueta + "\n");
                            String codigoTuboApoio = StringUtil.getValor(recipiente, TAG_COD_BAR_APOIO);

                            String codigoMae = null;
                            for (Registro req : requisicoes) {
                                if (codigoMae == null || !codigoMae.equals(req.getString(REQ_CODIGO_MAE))) {
                                    codigoMae = req.getString(REQ_CODIGO_MAE);
                                }
                                // A requisition matches when either its own code or its mother
                                // code equals the Pedido code and the branch matches, so child
                                // guides of a grouped Pedido are updated as well.
                                if (req.getString(REQ_CODIGO).equalsIgnoreCase(requisicao) || req.getString(REQ_CODIGO_MAE).equalsIgnoreCase(requisicao)) {
                                    if (req.getString(FIL_CODIGO).equals(filial)) {
                                        ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
                                        for (String exameAlv : examesRetorno) {
                                            // CodExmApoio comes back as material|exame|amostra,
                                            // the form gravarDadosExame writes, so index 1 is the
                                            // exam mnemonic; "MAT|EXM|1" yields "EXM".
                                            String codigoExmApoio = StringUtil.getValor(exameAlv, TAG_COD_EXM_APOIO);
                                            String[] exaRetorno = codigoExmApoio.split("\\|");
                                            String exameRetorno = exaRetorno[1].trim();
                                            for (Registro exa : exames) {
                                                ArrayList<Registro> listaDesm = (ArrayList<Registro>) exa.getValor("listaexames");
                                                // Exams without a split list are matched directly; a
                                                // split exam is matched through its children.
                                                if (listaDesm == null || listaDesm.isEmpty()) {
                                                    // Looks up the first local recipient of this exam
                                                    // and material that still has no support code.
                                                    String recEvtevex = getRecipiente(exa.getString(EXA_CODIGO), exa.getString(MCO_CODIGO), req.getString(REQ_CODIGO), filial, st);
                                                    String exaHp = exa.getString(CODIGO_EXAME);
                                                    // When the registro has no CODIGO_EXAME set, the
                                                    // mnemonic is read again from the exam's
                                                    // ele_xmllabexterno configuration.
                                                    if (Funcoes.textoVazio(exaHp)) {
                                                        ExameHPardini ehp = ExameHPardini.novaInstancia(exa.getString(ELE_XML_LAB_EXTERNO));
                                                        exaHp = ehp.getMnemonicoExame();
                                                    }
                                                    // Setting REC_CODIGO and CodBarApoio on the exam
                                                    // registro is what
                                                    // atualizaCodigoApoiadoExameRequisicao later writes
                                                    // to the database.
                                                    if (exaHp.equalsIgnoreCase(exameRetorno)) {
                                                        exa.setValor(REC_CODIGO, recEvtevex);
                                                        exa.setValor(TAG_COD_BAR_APOIO, codigoTuboApoio);
                                                    }
                                                } else {
                                                    for (Registro desm : listaDesm) {
                                                        String recEvtevex = getRecipiente(desm.getString(EXA_CODIGO), desm.getString(MCO_CODIGO), req.getString(REQ_CODIGO), filial, st);
                                                        String exaHpDesm = desm.getString(CODIGO_EXAME);
                                                        if (Funcoes.textoVazio(exaHpDesm)) {
                                                            ExameHPardini ehp = ExameHPardini.novaInstancia(desm.getString(ELE_XML_LAB_EXTERNO));
                                                            exaHpDesm = ehp.getMnemonicoExame();
                                                        }
                                                        if (exaHpDesm.equalsIgnoreCase(exameRetorno)) {
                                                            desm.setValor(REC_CODIGO, recEvtevex);
                                                            desm.setValor(TAG_COD_BAR_APOIO, codigoTuboApoio);

                                                            // The parent of a split exam takes the first child's
                                                            // code only while it has none, so the parent row in
                                                            // examerequisicao also receives a support code.
                                                            if (exa.nulo(TAG_COD_BAR_APOIO)) {
                                                                exa.setValor(REC_CODIGO, recEvtevex);
                                                                exa.setValor(TAG_COD_BAR_APOIO, codigoTuboApoio);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Recipients are recorded whether or not HPDirect skipped the matching
                        // above.
                        recipientesGravar.append("<" + TAG_RECIPIENTE_HP + ">");
                        recipientesGravar.append(recipiente);
                        recipientesGravar.append("</" + TAG_RECIPIENTE_HP + ">");
                    }
                    recipientesGravar.append("</" + TAG_RECIPIENTES_HP + ">");

                    if (!recipientesGravar.toString().isEmpty()) {
                        arquivar.call();

                        // Every cloned requisition of this branch whose code or mother code equals
                        // the Pedido code gets the same recipients and CodPedApoio.
                        for (Registro req : requisicoes) {
                            if (req.getString(FIL_CODIGO).equalsIgnoreCase(filial)
                                    && (req.getString(REQ_CODIGO).equalsIgnoreCase(requisicao) || req.getString(REQ_CODIGO_MAE).equalsIgnoreCase(requisicao))) {

                                StringBuilder sqlpdate = new StringBuilder();

                                // A first send updates the lote created for this requisition (kept
                                // under "novoLote"); a reenvio updates the given numeroLote.
                                String lote = !reenvio ? req.getString("novoLote") : numeroLote;

                                // Values go through StringUtil.textoDB before being placed between
                                // quotes in the SQL text.
                                sqlpdate.append(" update  loteexternorequisicao set leq_retornows = '" + StringUtil.textoDB(recipientesGravar.toString()) + "'");
                                sqlpdate.append(" , " + "leq_codigoreqapoio" + " = '" + StringUtil.textoDB(StringUtil.getValor(pedido, "CodPedApoio")) + "'");
                                // fil_codigo is filtered by the default branch, while fil_kodigo
                                // carries the requisition's own branch parsed from CodPedLab.
                                sqlpdate.append(" where fil_codigo = " + filialPadrao);
                                sqlpdate.append(" and " + LAE_CODIGO + " = " + codigoLabExterno);
                                sqlpdate.append(" and " + REQ_CODIGO + " = " + req.getString(REQ_CODIGO));
                                sqlpdate.append(" and " + FIL_KODIGO + " = " + filial);
                                sqlpdate.append(" and " + LEX_CODIGO + " = " + lote);
                                st.executeUpdate(sqlpdate.toString());

                                // On the desktop, the SQL is also recorded through
                                // IntegracaoUtil.insereComandoLog when the requisition belongs to
                                // another branch or the integration type is F or W.
                                if(!isColetaWeb) {
                                    if (!filial.equals(filialPadrao) || ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W")) {
                                        IntegracaoUtil.insereComandoLog(Conexao.getStatement(), filialPadrao, filial, sqlpdate.toString());
                                    }
                                }
                            }
                        }
                        // Emptied after use so the same Recipientes text cannot be applied to
                        // another Pedido.
                        recipientesGravar.setLength(0);
                    }
                    // Runs after each Pedido over all requisitions; because only null support
                    // codes are updated, rows filled by an earlier Pedido are left as they are.
                    atualizaCodigoApoiadoExameRequisicao(st, requisicoes, isColetaWeb, arquivar, anular);
                    // The printer is looked up only on the desktop; the web flow passes a null
                    // service and keeps the returned bytes.
                    PrintService service = null;
                    if(!isColetaWeb) {
                        service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(
                                nomeReduzido,
                                tamanhoNomeImpressora,
                                impressorasLocais));
                    }
                    etqs.add(ImpressaoTermica.imprimirDireto(service, etiq.toString(), true, st, isColetaWeb, arquivar, anular));
                }
            }
        }
        // Labels already in retorno under "hpardini" are appended after the new ones; with 2 new
        // labels and 1 existing, the result holds 3 in that order.
        List<byte[]> etq = retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty()
                ? retorno.getEtiquetasLabExterno().get("hpardini") : new ArrayList<>();
        etqs.addAll(etq);
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        etiquetasLab.put("hpardini", etqs);
        retorno.setEtiquetasLabExterno(etiquetasLab);
        return retorno;
    }

    /**
     * Writes the lote envelope: Registro with ID and Protocolo "2", then a Lote holding CodLab,
     * CodLoteLab, the current date and time, and one Pedido per parent requisition from
     * agruparMutiguia.
     */
    private void gerarXML(String numeroLote, String codigoConvenio, String adicionalLote,
            boolean obsRequisicao, List<Registro> requisicoes, boolean isHPDirect,
            boolean enviarDadosMedico, Statement st, boolean agruparMultiguia,
            int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException, SQLException {
        xml.escreveHeader("1.0", "ISO-8859-1");
        xml.abrir(TAG_REGISTRO);
        xml.escrever(TAG_ID, numeroLote);
        xml.escrever(TAG_PROTOCOLO, "2");
        xml.abrir(TAG_LOTE);
        xml.escrever(TAG_COD_LAB, codigoConvenio);
        // With adicionalLote "AB" and numeroLote "15", CodLoteLab is "AB15"; an empty
        // adicionalLote gives just "15".
        xml.escrever(TAG_COD_LOTE_LAB, (Funcoes.textoVazio(adicionalLote) ? "" : adicionalLote) + numeroLote);
        // DataLote and HoraLote use the local clock at generation time, each formatted from its
        // own new Date().
        xml.escrever(TAG_DATA_LOTE, Funcoes.formataData("yyyy-MM-dd", new Date()));
        xml.escrever(TAG_HORA_LOTE, Funcoes.formataData("HH:mm:ss", new Date()));
        List<Registro> requisicoesPais = agruparMutiguia(requisicoes, st, agruparMultiguia, digitosTuboFilial);
        for (Registro req : requisicoesPais) {
            // Doctors are gathered from every requisition of the lote that shares this parent's
            // mother code, not only from the parent itself.
            ArrayList<Registro> medicos = adicionaMedico(requisicoes, req);
            criarPedido(req, obsRequisicao, isHPDirect, enviarDadosMedico, medicos, digitosTuboFilial, digitosTuboRequisicao, st, agruparMultiguia);
        }
        xml.fechar(TAG_LOTE);
        xml.fechar(TAG_REGISTRO);
    }

    /**
     * Builds one doctor registro per requisition whose req_codigomae equals that of requisicaoMae,
     * skipping a doctor when medicoJaAdicionado finds the same council number and state. Two
     * guides signed by the same doctor produce one entry, which keeps the requisition code of the
     * first guide.
     */
    private ArrayList<Registro> adicionaMedico(List<Registro> requisicoes, Registro requisicaoMae) {
        ArrayList<Registro> medicos = new ArrayList<>();
        String reqMae = requisicaoMae.getString(REQ_CODIGO_MAE);
        for (Registro req : requisicoes) {
            if (reqMae.equals(req.getString(REQ_CODIGO_MAE))) {
                Registro re = new Registro();
                re.setValor("fil_codigo", req.getString("fil_codigo"));
                re.setValor("requisicao", req.getString("req_codigo"));
                re.setValor("medicoCRM", req.getString(MED_NUMERO_CONSELHO));
                re.setValor("ufMedico", req.getString(MED_UF_CONSELHO));
                re.setValor("conselhoMedico", req.getString(MED_SIGLA_CONSELHO));
                re.setValor("nomeMedico", req.getString(MED_NOME));
                if (!medicoJaAdicionado(medicos, re)) {
                    medicos.add(re);
                }
            }
        }
        return medicos;
    }

    /**
     * Compares council number and state ignoring case; the council acronym is not part of the
     * comparison.
     */
    private boolean medicoJaAdicionado(ArrayList<Registro> listaMedicos, Registro med) {
        for (Registro medico : listaMedicos) {
            if (medico.getString("medicoCRM").equalsIgnoreCase(med.getString("medicoCRM"))
                    && medico.getString("ufMedico").equalsIgnoreCase(med.getString("ufMedico"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens the exams of a requisition: split exams contribute their children instead of
     * themselves, and only entries whose branch and requisition code match req are kept.
     */
    private ArrayList<Registro> getExamesRequisicao(Registro req) {
        ArrayList<Registro> listaExames = new ArrayList<>();
        List<Registro> exames = (List<Registro>) req.getValor("listaexames");
        for (Registro exa : exames) {
            List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
            if (!Funcoes.objectIsNull(listaExamesDesmembrados) && listaExamesDesmembrados.size() > 0) {
                for (Registro desm : listaExamesDesmembrados) {
                    if (isMesmoCodigoRequisicao(req, desm)) {
                        listaExames.add(desm);
                    }
                }
            } else if (isMesmoCodigoRequisicao(req, exa)) {
                listaExames.add(exa);
            }
        }

        return listaExames;
    }

    /**
     * Compares the requisition's fil_codigo with the exam's fil_kodigo and the req_codigo of both,
     * ignoring case.
     */
    private boolean isMesmoCodigoRequisicao(Registro req, Registro exame) {
        return req.getString(FIL_CODIGO).equalsIgnoreCase(exame.getString(FIL_KODIGO))
                && req.getString(REQ_CODIGO).equalsIgnoreCase(exame.getString(REQ_CODIGO));
    }

    /**
     * Only the web service mode is validated: a missing protocol code or password shows a warning
     * and fails. Otherwise the endpoint is probed through UtilExportadores.comunicacaoOk unless
     * validaConexao is false, and any exception during the probe becomes a connectivity warning
     * and false. File mode passes without checks.
     */
    private boolean validarConfiguracao(String configuracaoLabExterno, boolean validaConexao) {
        boolean isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") > 0 ? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice") : false;
        String codigoWebservice = configuracaoLabExterno.indexOf("codigoProtocolo") > 0 ? StringUtil.getValor(configuracaoLabExterno, "codigoProtocolo") : null;
        String senhaWebservice = configuracaoLabExterno.indexOf("senhaWeb") > 0 ? StringUtil.getValor(configuracaoLabExterno, "senhaWeb") : null;
        if (isEnviarWebService) {
            if (Funcoes.textoVazio(codigoWebservice)) {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "O código do protocolo do Hermes Pardini não foi configurado.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if (Funcoes.textoVazio(senhaWebservice)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A senha do Hermes Pardini não foi configurada.", Funcoes.MENSAGEM_AVISO);
                return false;
            } else {
                try {
                    if (!validaConexao || UtilExportadores.comunicacaoOk("https://www.hermespardini.com.br/b2b/HPWS.XMLServer.cls", false, Protocolo.HPardini.getDescricao()).isImprimiu()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * For each exam, writes the CodBarApoio collected from the response into exr_codigoapoiado and
     * ere_codigoapoiado, but only on rows where the code is still null, so codes stored earlier
     * are kept. A failure calls anular and shows the error, then moves on to the next requisition.
     */
    private void atualizaCodigoApoiadoExameRequisicao(Statement st, List<Registro> requisicoes, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular) {
        StringBuilder sql = new StringBuilder();
        for (Registro req : requisicoes) {
            ArrayList<Registro> exames = (ArrayList<Registro>) req.getValor("listaexames");
            try {
                for (Registro exa : exames) {
                    // The same buffer serves both the check query and the update, so it is cleared
                    // before each statement.
                    sql.setLength(0);
                    sql.append(" select exr_codigoapoiado from examerequisicao  ");
                    sql.append(" where fil_codigo = " + req.getString(FIL_CODIGO));
                    sql.append(" and req_codigo =  " + req.getString(REQ_CODIGO));
                    sql.append(" and exa_codigo = '" + exa.getString(EXA_CODIGO) + "' ");
                    sql.append(" and exr_codigoapoiado is null ");
                    ResultSet rs = st.executeQuery(sql.toString());
                    if (rs.next()) {
                        sql.setLength(0);
                        // An exam with no matched tube gets an empty string rather than staying
                        // null, which also stops getRecipiente and this method from selecting the
                        // row again.
                        sql.append(" update  examerequisicao set "
                                + EXR_CODIGOAPOIADO + " = "
                                + (!Funcoes.textoVazio(exa.getString(TAG_COD_BAR_APOIO)) ? "'" + StringUtil.textoDB(exa.getString(TAG_COD_BAR_APOIO)) + "'" : "''"));
                        sql.append(" where fil_codigo = " + req.getString(FIL_CODIGO));
                        sql.append("   and req_codigo = " + req.getString(REQ_CODIGO));
                        sql.append("   and exa_codigo = '" + exa.getString(EXA_CODIGO) + "' ");
                        // The web flow runs the update on the given Statement; the desktop routes
                        // it through Conexao.executeUpdate with the requisition's branch.
                        if(isColetaWeb) {
                            st.executeUpdate(sql.toString());
                        } else {
                            Conexao.executeUpdate(req.getString(FIL_CODIGO), st, sql);
                        }
                    }

                    sql.setLength(0);
                    sql.append(" select ere_codigoapoiado from examerequisicaorecipiente ");
                    sql.append(" where fil_codigo = " + req.getString(FIL_CODIGO));
                    sql.append(" and req_codigo =  " + req.getString(REQ_CODIGO));
                    sql.append(" and exa_codigo = '" + exa.getString(EXA_CODIGO) + "' ");
                    sql.append(" and ere_codigoapoiado is null ");
                    rs = st.executeQuery(sql.toString());
                    if (rs.next()) {
                        sql.setLength(0);
                        sql.append(" update  examerequisicaorecipiente set ere_codigoapoiado = "
                                + (!Funcoes.textoVazio(exa.getString(TAG_COD_BAR_APOIO)) ? "'" + StringUtil.textoDB(exa.getString(TAG_COD_BAR_APOIO)) + "'" : "''"));
                        sql.append(" where fil_codigo = " + req.getString(FIL_CODIGO));
                        sql.append(" and req_codigo =  " + req.getString(REQ_CODIGO));
                        sql.append(" and exa_codigo = '" + exa.getString(EXA_CODIGO) + "' ");
                        // The recipient update is narrowed to the exam's material, while the
                        // examerequisicao update above covers every material of the exam code.
                        sql.append(" and mco_codigo = " + exa.getString(MCO_CODIGO));
                        if(isColetaWeb){
                            st.executeUpdate(sql.toString());
                        } else {
                            Conexao.executeUpdate(req.getString(FIL_CODIGO), st, sql);
                        }
                    }
                    // The arquivar callback runs after each exam's two updates.
                    arquivar.call();
                }
            } catch (Exception e) {
                try {
                    // anular runs before the error is shown; its own failure is reported
                    // separately.
                    anular.call();
                } catch (Exception e1) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível anular o código do apoio.\n" + e1.getMessage(), e1.getStackTrace());
                }
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gravar o código do apoio.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * Returns rec_kodigo of one recipient (limit 1) for this exam and material that has no support
     * code yet, or null when none exists or the query fails.
     */
    private String getRecipiente(String exaEvtevex, String matEvtevex, String requisicao, String filial, Statement st) {
        StringBuilder buf = new StringBuilder();
        buf.append("select " + REC_KODIGO + " from examerequisicaorecipiente ");
        buf.append(" where " + FIL_CODIGO + " = " + filial);
        buf.append("   and " + REQ_CODIGO + " = " + requisicao);
        buf.append("   and " + MCO_CODIGO + " = " + matEvtevex);
        buf.append("   and " + EXA_CODIGO + " = '" + exaEvtevex + "' ");
        buf.append("   and ere_codigoapoiado is null ");
        buf.append(" limit 1 ");
        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                return rs.getString(REC_KODIGO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ArrayList that refuses a second registro with the same exa_codigo and mco_codigo, ignoring
     * case, returning false from add. Only add(Registro) is overridden, so addAll and add(int,
     * Registro) insert without this check.
     */
    class ListaRegistro extends ArrayList<Registro> {

        @Override
        public boolean add(Registro novo) {
            boolean isExiste = false;

            for (Registro existente : this) {
                if (existente.getString(EXA_CODIGO).equalsIgnoreCase(novo.getString(EXA_CODIGO))
                        && existente.getString(MCO_CODIGO).equalsIgnoreCase(novo.getString(MCO_CODIGO))) {
                    isExiste = true;
                    break;
                }
            }

            if (isExiste) {
                return false;
            } else {
                return super.add(novo);
            }

        }
    }

    /**
     * Builds the lote status report for a single lote and laboratory. The web flow renders it to
     * PDF bytes; the desktop shows a modal 750x600 preview at half zoom and returns an empty
     * array. With no rows, nothing is shown and an empty array is returned.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao,
                                   int digitosTuboReq, int digitosTuboFilial,String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)},
                new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboReq, digitosTuboFilial);
        if (modelo.getRowCount() > 0) {
            final Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            if(isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
                final JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5F);
                // Closing the report preview disposes the dialog, which lets the modal setVisible
                // call below return.
                gerador.setAcaoFechar(dialogo::dispose);
                gerador.executar(xmlRelatorio, modelo, variaveis);
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        }
        return new byte[]{};
    }

    /**
     * Writes one Pedido: the request code, dates, observation, patient, doctors, and one Exame per
     * distinct exam/material pair. Split exams are written as their children instead of the
     * parent.
     */
    private void criarPedido(Registro req, boolean naoEnviarObsRequisicao, boolean isHPDirect,
            boolean enviarDadosMedico, ArrayList<Registro> medicos, int digitosTuboFilial, int digitosTuboRequisicao, Statement st, boolean isAgruparGuias) throws XMLStringBuilderException, ParseException, SQLException {
        xml.abrir(TAG_PEDIDO);
        // Branch and requisition are zero-padded and concatenated; branch "1" with 3 digits and
        // requisition "123" with 7 give "0010000123", the form processaRetornoWebService splits
        // back apart.
        xml.escrever(TAG_COD_PED_LAB, Funcoes.preencheZero(req.getString(FIL_CODIGO), digitosTuboFilial) + Funcoes.preencheZero(req.getString(REQ_CODIGO), digitosTuboRequisicao));
        // formatar yields an empty string for a null date, so a missing request date or DUM
        // becomes an empty element.
        xml.escrever(TAG_DATA_PED, formatar("yyyy-MM-dd", req.getDate(REQ_DATA)));
        xml.escrever(TAG_HORA_PED, formatar("HH:mm:ss", req.getDate(REQ_HORA)));
        xml.escrever(TAG_DATA_ULT_MENS, formatar("yyyy-MM-dd", req.getDate(REQ_DUM)));
        // Rewrites req_obs on the registro itself, keeping only letters, digits, colons and
        // spaces.
        trataCampoObservacao(req);
        String obs = req.getString(REQ_OBS);
        if (naoEnviarObsRequisicao) {
            obs = "";
        }
        // The observation is cut to its first 100 characters, newlines become spaces, and double
        // quotes are dropped.
        xml.escrever("Obs", removerEnter(((obs.length()) > 100 ? obs.substring(0, 100) : obs)).replaceAll("\"", ""));
        xml.abrir(TAG_PACIENTE);
        xml.escrever(TAG_COD_PAC_LAB, req.getString(PAC_CODIGO));
        xml.escrever(TAG_NOME, StringUtil.limpaXmlEnvioWebService(req.getString(PAC_NOME)));
        xml.escrever(TAG_SEXO, getSexo(req.getString(PAC_SEXO)));
        // Without a birth date, the age is sent under IdadeAno, IdadeMes or IdadeDia according to
        // req_anomes.
        if (req.nulo(PAC_DATANASC)) {
            xml.escrever(getTagIdadePaciente(req), req.getString(REQ_IDADE));
        } else {
            xml.escrever(TAG_DATA_NASC, Funcoes.formataData("yyyy-MM-dd", req.getDate(PAC_DATANASC)));
        }
        xml.fechar(TAG_PACIENTE);

        boolean isMultiguias = verificaAgrupaMultiguias(req.getString(FIL_CODIGO), req.getString(REQ_CODIGO), st, isAgruparGuias);
        int seqMed = 0;
        // For grouped guides, one Medico is written per distinct doctor with seqmed counting from
        // 1, and that number is stored on the doctor registro so getIDMedicoSolicitante can refer
        // to it. Otherwise one Medico is taken from req and seqmed 1 is stored on the first entry
        // of medicos, which must therefore not be empty.
        if (enviarDadosMedico) {
            if (isMultiguias) {
                ArrayList<Registro> listaMedicos = new ArrayList<>();
                for (Registro re : medicos) {
                    // validaMedico works per Pedido, keyed by the CodPedLab value read back from
                    // the XML text built so far.
                    if (!validaMedico(re, xml, listaMedicos)) {
                        seqMed = seqMed + 1;
                        xml.abrir(TAG_MEDICO);
                        xml.escrever(TAG_SEQ_MED, String.valueOf(seqMed));
                        xml.escrever(TAG_SIGLA_CONSELHO_MED, re.getString("conselhoMedico"));
                        xml.escrever(TAG_UF_CONSELHO_MED, re.getString("ufMedico"));
                        xml.escrever(TAG_NUMERO_CONSELHO_MED, re.getString("medicoCRM"));
                        xml.escrever(TAG_NOME_MED, StringUtil.removerAcentos(re.getString("nomeMedico")));
                        xml.fechar(TAG_MEDICO);
                        re.setValor("seqmed", seqMed);
                    }
                }
            } else {
                seqMed = seqMed + 1;
                xml.abrir(TAG_MEDICO);
                xml.escrever(TAG_SEQ_MED, String.valueOf(seqMed));
                xml.escrever(TAG_SIGLA_CONSELHO_MED, req.getString(MED_SIGLA_CONSELHO));
                xml.escrever(TAG_UF_CONSELHO_MED, req.getString(MED_UF_CONSELHO));
                xml.escrever(TAG_NUMERO_CONSELHO_MED, req.getString(MED_NUMERO_CONSELHO));
                xml.escrever(TAG_NOME_MED, StringUtil.removerAcentos(req.getString(MED_NOME)));
                xml.fechar(TAG_MEDICO);
                medicos.get(0).setValor("seqmed", seqMed);
            }
        }
        List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
        Map<ExameMaterialPardini, Integer> exaPardini = null;
        ArrayList<String> listaExamesAdicionados = new ArrayList<>();
        for (Registro exa : listaExames) {
            // Exam code and material are concatenated as the key; exam "GLI" with material "1"
            // gives "GLI1", and a repeated pair within the same Pedido is written once.
            String key = exa.getString(EXA_CODIGO) + exa.getString(MCO_CODIGO);
            if(listaExamesAdicionados.contains(key)){
                continue;
            }

            List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
            if (listaExamesDesmembrados != null && listaExamesDesmembrados.size() > 0) {
                // The counter map is rebuilt from the children of this split exam, and each child
                // registro receives its mnemonic, material and sample fields from
                // carregarExamesPardini.
                exaPardini = carregarExamesPardini(listaExamesDesmembrados);
                for (Registro desm : listaExamesDesmembrados) {
                    key = desm.getString(EXA_CODIGO) + desm.getString(MCO_CODIGO);
                    if(listaExamesAdicionados.contains(key)){
                        continue;
                    }
                    // The list of requesting doctors is stored on the exam registro, where
                    // gravarDadosExame reads it back.
                    desm.setValor(TAG_ID_MEDICO_SOLICITANTE, getIDMedicoSolicitante(medicos, desm, req));
                    gravarDadosExame(desm, exaPardini, obs, req, isHPDirect, st, isAgruparGuias);
                    listaExamesAdicionados.add(key);
                }
            } else {
                exa.setValor(TAG_ID_MEDICO_SOLICITANTE, getIDMedicoSolicitante(medicos, exa, req));
                // The map is rebuilt from every exam of the requisition so it holds an entry for
                // this exam's pair before gravarDadosExame increments it.
                exaPardini = carregarExamesPardini(listaExames);
                gravarDadosExame(exa, exaPardini, obs, req, isHPDirect, st, isAgruparGuias);
                listaExamesAdicionados.add(key);
            }
        }
        xml.fechar(TAG_PEDIDO);
    }

    /**
     * Copies the doctor's council data, name without accents, requisition code and exam list from
     * req into a new registro with the given sequence number.
     */
    private Registro getDadosMedicos(Registro req, int seqMed) {
        Registro regMed = new Registro();
        regMed.setValor("seqmed", String.valueOf(seqMed));
        regMed.setValor(TAG_SIGLA_CONSELHO_MED, req.getString(MED_SIGLA_CONSELHO));
        regMed.setValor(TAG_UF_CONSELHO_MED, req.getString(MED_UF_CONSELHO));
        regMed.setValor(TAG_NUMERO_CONSELHO_MED, req.getString(MED_NUMERO_CONSELHO));
        regMed.setValor(TAG_NOME_MED, StringUtil.removerAcentos(req.getString(MED_NOME)));
        regMed.setValor(REQ_CODIGO, req.getValor(REQ_CODIGO));
        List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
        regMed.setValor("listaexames", listaExames);

        return regMed;
    }

    /**
     * Retorna true se o medico ja foi incluido no pedido atual; caso contrario registra-o na lista.
     */
    private boolean validaMedico(Registro registro, XMLStringBuilder xml, ArrayList<Registro> listaMedicos) {
        String crm = registro.getString("medicoCRM");
        String ufMedico = registro.getString("ufMedico");
        String conselhoMedico = registro.getString("conselhoMedico");

        // Unlike medicoJaAdicionado, this comparison also includes the council acronym and the
        // Pedido code, so the same doctor may be written again in another Pedido.
        if (!listaMedicos.isEmpty()) {
            for (Registro reg : listaMedicos) {
                if (reg.getString("pedido").equals(StringUtil.getValor(xml.toString(), "CodPedLab")) && reg.getString("crmMedico").equalsIgnoreCase(crm)
                        && reg.getString("ufMedico").equalsIgnoreCase(ufMedico) && reg.getString("conselho").equalsIgnoreCase(conselhoMedico)) {
                    return true;
                }
            }

        }
        Registro re = new Registro();
        re.setValor("pedido", StringUtil.getValor(xml.toString(), "CodPedLab"));
        re.setValor("crmMedico", crm);
        re.setValor("ufMedico", ufMedico);
        re.setValor("conselho", conselhoMedico);
        listaMedicos.add(re);

        return false;

    }

    /**
     * Loads the guides related to the requisition through RecepcaoUtil.verificaMultiGuias and asks
     * isAgruparMultiguias whether they are grouped.
     */
    private boolean verificaAgrupaMultiguias(String fil_codigo, String req_codigo, Statement st, boolean isAgruparGuias) throws SQLException {
        Integer[] multiguias = null;
        multiguias = RecepcaoUtil.verificaMultiGuias(st, fil_codigo, req_codigo, true, false);
        return isAgruparMultiguias(fil_codigo, multiguias, st, isAgruparGuias);
    }

    /**
     * Grouping applies when the caller's flag is set or DBUtil reports that these guides are
     * grouped for external laboratories.
     */
    private boolean isAgruparMultiguias(String fil_codigo, Integer[] multiguias, Statement st, boolean isAgruparGuias) throws SQLException {
        return isAgruparGuias || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, fil_codigo, multiguias);
    }

    /**
     * "Glicose: ação!" becomes "Glicose: acao" after accents are removed and the "!" is filtered
     * out; an empty observation is left untouched.
     */
    private void trataCampoObservacao(Registro req) {
        String observacao = req.getValor(REQ_OBS, String.class);
        if (!Funcoes.textoVazio(observacao)) {
            observacao = StringUtil.removerAcentos(observacao).replaceAll("[^a-zA-Z0-9: ]", "");
            req.setValor(REQ_OBS, observacao);
        }
    }

    /**
     * Replaces only \n; a \r in the text is kept.
     */
    private String removerEnter(String txt) {
        return txt.replaceAll("\n", " ");
    }

    /**
     * Writes one Exame: local and laboratory codes, material description, condition, conservative,
     * collection date and time, requesting doctors, optional tube id, InformacaoComplementar
     * entries, and a 100-character Observacao. The exam registro must already carry the fields set
     * by carregarExamesPardini and getIDMedicoSolicitante.
     */
    private void gravarDadosExame(Registro exa, Map<ExameMaterialPardini, Integer> exaPardini, String obsRequisicao, Registro req, boolean isHPDirect, Statement st, boolean isAgruparGuias) throws XMLStringBuilderException, ParseException, SQLException {
        xml.abrir(TAG_EXAME);
        // CodExmLab carries the local exam and material as exa|mco, for example "GLI|1".
        xml.escrever(TAG_COD_EXM_LAB, exa.getString(EXA_CODIGO) + '|' + exa.getString(MCO_CODIGO));
        ExameMaterialPardini exaMat = new ExameMaterialPardini(exa.getString(CODIGO_EXAME), exa.getString(CODIGO_MATERIAL));
        // CodExmApoio is material|exame|amostra, for example "MAT|EXM|1";
        // processaRetornoWebService reads the middle part from the response.
        xml.escrever(TAG_COD_EXM_APOIO, exaMat.material + '|' + exaMat.exame + '|' + exa.getInt("numero-amostra"));
        // Expects exaPardini to hold an entry for this pair, as carregarExamesPardini puts one for
        // each exam whose configuration parsed; the count is unboxed and increased by one.
        exaPardini.put(exaMat, exaPardini.get(exaMat) + 1);
        // For material "DIV" marked to use the requisition material, the description typed on the
        // request is sent, falling back to mco_descricao; otherwise the material chosen in the
        // exam configuration is sent when present.
        if (exaMat.material.equalsIgnoreCase("DIV") && exa.getBoolean("utilizar-mat-requisicao")) {
            xml.escrever(TAG_DESC_MAT, (Funcoes.textoVazio(exa.getString(EXR_DESCRICAOMATERIAL)) ? StringUtil.limpaXmlEnvioWebService(exa.getString(MCO_DESCRICAO)) : StringUtil.limpaXmlEnvioWebService(exa.getString(EXR_DESCRICAOMATERIAL))));
        } else if (!Funcoes.textoVazio(exa.getString("material-selecionado"))) {
            xml.escrever(TAG_DESC_MAT, StringUtil.limpaXmlEnvioWebService(exa.getString("material-selecionado")));
        }

        // Condicao is written only when sample conditions were collected in exportarExames and one
        // matches this exam.
        if (contemCondicaoAmostra()) {
            String condicao = getCondicaoExame(exa, st, isAgruparGuias);
            if (!Funcoes.textoVazio(condicao)) {
                xml.escrever(TAG_CONDICAO_AMOSTRA, StringUtil.limpaXmlEnvioWebService(condicao));
            }
        }
        xml.escrever(TAG_CONSERVANTE, exa.getString("conservante-selecionado"));
        // Collection date and time come from exr_datamaterial, or from the server clock when it is
        // null.
        xml.escrever(TAG_DATA_COLETA, formatar("yyyy-MM-dd", exa.getDate(EXR_DATAMATERIAL) != null ? exa.getDate(EXR_DATAMATERIAL) : Funcoes.getHoraServidor()));
        xml.escrever(TAG_HORA_COLETA, formatar("HH:mm:ss", exa.getDate(EXR_DATAMATERIAL) != null ? exa.getDate(EXR_DATAMATERIAL) : Funcoes.getHoraServidor()));
        // Each doctor matched by getIDMedicoSolicitante emits its seqmed; the list is expected to
        // be set, possibly empty, by criarPedido.
        List<Registro> solicitantes = (List<Registro>) exa.getValor(TAG_ID_MEDICO_SOLICITANTE);
        for (Registro solicitante : solicitantes) {
            xml.escrever(TAG_ID_MEDICO_SOLICITANTE, solicitante.getString("seqmed"));
        }
        // IdTuboLab is sent only in HPDirect mode and only when the exam already has a support
        // code.
        if (isHPDirect && !Funcoes.textoVazio(exa.getString(EXR_CODIGOAPOIADO))) {
            xml.escrever(TAG_ID_TUBO_LAB, exa.getString(EXR_CODIGOAPOIADO));
        }

        Map<String, String> dadosAdicionais = getDadosAdicionaisExame(exa);

        //Informações complementares
        String tempoDiurese = getTempoDiurese(exa, dadosAdicionais);
        // getTempoDiurese defaults to "00", so TempoDiurese is written even when no value was
        // informed.
        if (!Funcoes.textoVazio(tempoDiurese)) {
            gravaInformacaoComplementar("TempoDiurese", tempoDiurese);
        }

        String volumeDiurese = getVolumeDiurese(exa, dadosAdicionais);
        if (!Funcoes.textoVazio(volumeDiurese)) {
            gravaInformacaoComplementar("VolumeDiurese", volumeDiurese);
        }
        Double peso = getPeso(req, dadosAdicionais);
        // Weight defaults to 0, which passes the check and is sent as "0.0"; a weight of 72.5 is
        // sent as "72.5".
        if (peso.intValue() >= 0) {
            gravaInformacaoComplementar("Peso", peso.toString());
        }

        Double altura = getAltura(req, dadosAdicionais);
        if (altura.intValue() >= 0) {
            gravaInformacaoComplementar("Altura", altura.toString());
        }
        // Optional lab values are added only when filled; the absolute lymphocyte count goes out
        // exactly as stored.
        if (!Funcoes.textoVazio(exa.getString("exr_linfocitosabsoluto"))) {
            gravaInformacaoComplementar("LinfocitosAbsoluto", exa.getString("exr_linfocitosabsoluto"));
        }
        StringBuilder obs = new StringBuilder();
        // Sends Tempo2aAmostra through Tempo7aAmostra and stops at the first empty field; with
        // exr_tempoamostra2 and 3 filled and 4 empty, exactly two entries are written.
        for (Integer i = 2; i <= 7; i++) {
            if (Funcoes.textoVazio(exa.getString("exr_tempoamostra" + i))) {
                break;
            }
            gravaInformacaoComplementar(String.format("Tempo%daAmostra", i), exa.getString("exr_tempoamostra" + i.toString()));
        }

        if (!Funcoes.textoVazio(exa.getString("exr_tempoamostra"))) {
            // The first sample time is padded to two digits with Funcoes.preencheZero, for example
            // "5" to "05".
            gravaInformacaoComplementar("TempoAmostra", Funcoes.preencheZero(exa.getString("exr_tempoamostra").trim(), 2));
        }
        if (!Funcoes.textoVazio(exa.getString("exr_pesoamostra"))) {
            gravaInformacaoComplementar("PesoAmostra", exa.getString("exr_pesoamostra").trim());
        }
        if (!Funcoes.textoVazio(exa.getString("exr_hematocrito"))) {
            // Decimal commas become dots, so "42,5" is sent as "42.5"; the same applies to
            // glycemia below.
            String hemato = exa.getString("exr_hematocrito").trim().replace(',', '.');
            gravaInformacaoComplementar("Hematocrito", hemato);
        }
        if (!Funcoes.textoVazio(exa.getString("exr_glicemia"))) {
            String glicemia = exa.getString("exr_glicemia").trim().replace(',', '.');
            gravaInformacaoComplementar("Glicemia", glicemia);
        }
        // The gestational week is always paired with a SexoColhedor entry taken from the patient's
        // sex code.
        if (!Funcoes.textoVazio(exa.getString(PERIODO_GESTACIONAL))) {
            gravaInformacaoComplementar("SemanaGestacao", exa.getString(PERIODO_GESTACIONAL));
            gravaInformacaoComplementar("SexoColhedor", req.getString(PAC_SEXO));
        }
        if (!Funcoes.textoVazio(exa.getString(DATA_SINTOMA))) {
            // The symptom date is formatted only when the symptom answer is "Sim" in any case;
            // otherwise DataSintoma is written empty.
            String dataSintoma = (!Funcoes.textoVazio(exa.getString(APRESENTOU_SINTOMA))) && ((exa.getString(APRESENTOU_SINTOMA)).equalsIgnoreCase("Sim")) ? Funcoes.formataData("dd/MM/yyyy", exa.getDate(DATA_SINTOMA)) : "";
            gravaInformacaoComplementar("DataSintoma", dataSintoma);
        }
        if (!Funcoes.textoVazio(exa.getString(MUNICIPIO_RESIDENCIA))) {
            gravaInformacaoComplementar("MunicipioResidencia", StringUtil.removerAcentos(exa.getString(MUNICIPIO_RESIDENCIA)));
        }
        if (!Funcoes.textoVazio(exa.getString(APRESENTOU_SINTOMA))) {
            // Only the exact text "Sim" becomes "S"; any other filled answer becomes "N".
            String sintoma = (exa.getString(APRESENTOU_SINTOMA).equals("Sim") ? "S" : "N");
            gravaInformacaoComplementar("Sintoma", sintoma);
        }


        // Extra key/value pairs stored on the exam under "infoComp" are written as they are, in
        // the map's iteration order.
        Map<String, String> infoComp = exa.getValor("infoComp", Map.class);
        if (infoComp != null && !infoComp.isEmpty()) {
            for (String key : infoComp.keySet()) {
                gravaInformacaoComplementar(key, infoComp.get(key));
            }
        }

        // The observation passed in was already trimmed to 100 characters by criarPedido; here
        // accents, newlines and quotes are removed and the text is cut again to 100 when its
        // trimmed length exceeds that.
        String tmp = obsRequisicao != null ? obsRequisicao : "";
        obs.append(StringUtil.removerAcentos(removerEnter(tmp)).replaceAll("\"", ""));
        if (obs.toString().trim().length() > 100) {
            tmp = obs.toString();
            obs = new StringBuilder();
            obs.setLength(0);
            obs.append(tmp.substring(0, 100));
        }
        if (!Funcoes.textoVazio(obs.toString())) {
            xml.escrever("Observacao", StringUtil.limpaXmlEnvioWebService(obs.toString()));
        }
        xml.fechar(TAG_EXAME);
    }

    /**
     * Returns the exam's "dadosadicionais" map, or an empty map so callers can query keys without
     * null checks.
     */
    private Map<String, String> getDadosAdicionaisExame(Registro exame) {
        return exame.getValor("dadosadicionais") != null ? (HashMap<String, String>) exame.getValor("dadosadicionais") : new HashMap<String, String>();
    }

    /**
     * Height from the exam's additional data wins over req_altura; non-numeric values leave the
     * default 0.
     */
    private Double getAltura(Registro req, Map<String, String> dadosAdicionais) {
        Double altura = 0d;
        if (dadosAdicionais.containsKey("Altura") && !Funcoes.textoVazio(dadosAdicionais.get("Altura"))
                && Funcoes.isNumeric(dadosAdicionais.get("Altura"))) {
            altura = Double.parseDouble(dadosAdicionais.get("Altura").replace("\\,", "."));
        } else if (!Funcoes.textoVazio(req.getString(REQ_ALTURA)) && Funcoes.isNumeric(req.getString(REQ_ALTURA))) {
            altura = Double.parseDouble(req.getString(REQ_ALTURA).replace("\\,", "."));
        }
        // Converte para metros valores informados em centimetros ou decimetros
        if (altura.intValue() > 3) {
            if (altura.intValue() > 100) {
                altura = altura / 100;
            } else if (altura.intValue() > 10) {
                altura = altura / 10;
            }
        }
        return altura;
    }

    /**
     * Diuresis time from additional data or exr_tempodiurese, reduced to whole hours and at most 5
     * characters: "12:30" becomes "12". A value starting with ":" is kept because the colon must
     * sit at index 1 or later.
     */
    private String getTempoDiurese(Registro exa, Map<String, String> dadosAdicionais) {
        String tempoDiurese = "00";
        if (dadosAdicionais.containsKey("TempoDiurese") && !Funcoes.textoVazio(dadosAdicionais.get("TempoDiurese"))) {
            tempoDiurese = dadosAdicionais.get("TempoDiurese");
        } else if (!Funcoes.textoVazio(exa.getString(EXR_TEMPODIURESE))) {
            tempoDiurese = exa.getString(EXR_TEMPODIURESE);
        }
        if (!Funcoes.textoVazio(tempoDiurese)) {
            if (tempoDiurese.indexOf(":") >= 1) {
                tempoDiurese = tempoDiurese.substring(0, tempoDiurese.indexOf(":"));
            }
            if (tempoDiurese.length() > 5) {
                tempoDiurese = tempoDiurese.substring(0, 5);
            }
        }
        return tempoDiurese;
    }

    /**
     * Separators are removed before conversion, so "1.500" becomes "1500". The text is cut to 5
     * characters and rounded when positive, and "0" is returned unchanged. A remainder that
     * Float.valueOf cannot parse throws NumberFormatException, which ends in the catch of
     * processa.
     */
    private String getVolumeDiurese(Registro exa, Map<String, String> dadosAdicionais) {
        String volumeDiurese = "0";
        if (dadosAdicionais.containsKey("VolumeDiurese") && !Funcoes.textoVazio(dadosAdicionais.get("VolumeDiurese"))) {
            volumeDiurese = StringUtil.limpaString(dadosAdicionais.get("VolumeDiurese"), new String[]{",", ".", ":", "\\"});

        } else if (!Funcoes.textoVazio(exa.getString(EXR_VOLUMEDIURESE))) {
            volumeDiurese = StringUtil.limpaString(exa.getString(EXR_VOLUMEDIURESE), new String[]{",", ".", ":", "\\"});
        }
        if (volumeDiurese.length() > 5) {
            volumeDiurese = volumeDiurese.substring(0, 5);
        }
        Float valor = Float.valueOf(volumeDiurese.replace("\\,", "."));
        if (valor > 0) {
            volumeDiurese = String.valueOf(Math.round(valor));
        }
        return volumeDiurese;
    }

    /**
     * Weight from the exam's additional data wins over req_peso, with no unit conversion;
     * non-numeric or empty values give 0.
     */
    private Double getPeso(Registro req, Map<String, String> dadosAdicionais) {
        Double peso = 0d;

        if (dadosAdicionais.containsKey("Peso") && !Funcoes.textoVazio(dadosAdicionais.get("Peso"))
                && Funcoes.isNumeric(dadosAdicionais.get("Peso"))) {
            return Double.valueOf(dadosAdicionais.get("Peso"));
        } else if (!Funcoes.textoVazio(req.getString(REQ_PESO)) && Funcoes.isNumeric(req.getString(REQ_PESO))) {
            return Double.valueOf(req.getString(REQ_PESO));

        }
        return peso;
    }

    /**
     * Returns the lote doctors whose council number and state match any entry in the exam's
     * "solicitantes"; with no such list the result is empty and no idMedicoSolicitante is written.
     */
    private List<Registro> getIDMedicoSolicitante(List<Registro> dadosMedico, Registro exa, Registro req) {
        List<Registro> solicitantes = new ArrayList<>();

        List<Registro> exaSolicitante = (List<Registro>) exa.getValor("solicitantes");
        for (Registro med : dadosMedico) {
            if (exaSolicitante != null) {
                for (Registro exaMed : exaSolicitante) {
                    if (med.getString("medicoCRM").equalsIgnoreCase(exaMed.getString("medicoCRM"))
                            && med.getString("ufMedico").equalsIgnoreCase(exaMed.getString("ufMedico"))) {
                        solicitantes.add(med);
                    }
                }
            }
        }
        return solicitantes;
    }

    /**
     * Returns the condition of the first confirmed exam that isMesmoExame matches and whose
     * requisition code is this exam's own, or its mother code when grouping applies; an empty
     * string when none matches.
     */
    private String getCondicaoExame(Registro exa, Statement st, boolean isAgruparGuias) throws SQLException {
        String condicao = "";
        for (InterfaceDesmembrar ex : getCondicaoExamesDesm()) {
            Integer[] requisicoes = {Integer.valueOf(exa.getInt(REQ_CODIGO_MAE))};
            boolean agruparMultiguia = isAgruparMultiguias(exa.getString(FIL_CODIGO), requisicoes, st, isAgruparGuias);
            if (isMesmoExame(exa, ex, st, isAgruparGuias)) {
                if ( (ex.getCodRec().equals(exa.getString(REQ_CODIGO))) || (agruparMultiguia && ex.getCodRec().equals(exa.getString(REQ_CODIGO_MAE)))) {
                    condicao = ex.getCondicaoAmostra();
                    break;
                }
            }
        }
        return condicao;
    }

    /**
     * Exam code and material must match; without multiguide grouping the requisition code must
     * match too, so a grouped child guide can reuse a condition confirmed for another guide.
     */
    private boolean isMesmoExame(Registro exa, InterfaceDesmembrar ex, Statement st, boolean isAgruparGuias) {
        String matCodigo = String.valueOf(ex.getMaterial().getCodigo());
        boolean exameIgual = ex.getCodigo().equalsIgnoreCase(exa.getString(EXA_CODIGO)) && matCodigo.equalsIgnoreCase(exa.getString(MCO_CODIGO));
        if (!possuiAgrupamentoMultiguia(exa, exa, st, isAgruparGuias)) {
            exameIgual = exameIgual && exa.getString(REQ_CODIGO).equals(ex.getCodRec());
        }
        return exameIgual;
    }

    /**
     * True once exportarExames stored at least one confirmed exam; the web flow skips that step.
     */
    private boolean contemCondicaoAmostra() {
        return !getCondicaoExamesDesm().isEmpty();
    }

    /**
     * Writes <InformacaoComplementar> containing InfoComp with the key and Valor with the value.
     */
    private void gravaInformacaoComplementar(String infoComp, String valor) throws NumberFormatException, XMLStringBuilderException {
        xml.abrir("InformacaoComplementar");
        xml.escrever("InfoComp", infoComp);
        xml.escrever("Valor", valor);
        xml.fechar("InformacaoComplementar");
    }

    /**
     * Parses each exam's ele_xmllabexterno into ExameHPardini and copies mnemonic, material,
     * conservative, selected material and sample number onto the exam registro. The map is keyed
     * by exam/material pair and starts at the sample number. Exams whose configuration yields null
     * get no fields and no map entry.
     */
    private Map<ExameMaterialPardini, Integer> carregarExamesPardini(List<Registro> exames) {
        HashMap<ExameMaterialPardini, Integer> map = new HashMap<>();
        for (Registro exa : exames) {
            ExameHPardini ehp = ExameHPardini.novaInstancia(exa.getString(ELE_XML_LAB_EXTERNO));

            if (ehp != null) {
                exa.setValor(CODIGO_EXAME, ehp.getMnemonicoExame());
                exa.setValor(CODIGO_MATERIAL, ehp.getMnemonicoMaterial());
                exa.setValor("utilizar-mat-requisicao", ehp.utilizarMatRequisicao());
                exa.setValor("material-selecionado", ehp.getMaterialSelecinado());
                exa.setValor("conservante-selecionado", ehp.getConservanteSelecionado());
                exa.setValor("numero-amostra", ehp.getNumeroAmostra());
                // An empty sample number is replaced by "1", so the map starts at 1 and reaches 2
                // after gravarDadosExame has written the exam.
                if (ehp.getNumeroAmostra().isEmpty()) {
                    exa.setValor("numero-amostra", "1");
                }

                map.put(new ExameMaterialPardini(ehp.getMnemonicoExame(), ehp.getMnemonicoMaterial()), exa.getInt("numero-amostra"));
            }
        }

        return map;
    }

    /**
     * Returns an empty string for a null mask or date so optional dates become empty elements
     * instead of failing.
     */
    protected String formatar(String masc, Date data) {
        if (masc == null || data == null) {
            return "";
        } else {
            return Funcoes.formataData(masc, data);
        }
    }

    /**
     * "A" maps to IdadeAno and "M" to IdadeMes, ignoring case; any other req_anomes value maps to
     * IdadeDia.
     */
    protected String getTagIdadePaciente(Registro req) {
        if (req.getString("req_anomes").equalsIgnoreCase("A")) {
            return "IdadeAno";
        } else if (req.getString("req_anomes").equalsIgnoreCase("M")) {
            return "IdadeMes";
        } else {
            return "IdadeDia";
        }

    }

    /**
     * The code comparison is case-sensitive, so "m" yields "Indefinido".
     */
    protected String getSexo(String tipo) {
        if (tipo.equals("M")) {
            return "Masculino";
        } else if (tipo.equals("F")) {
            return "Feminino";
        } else {
            return "Indefinido";
        }
    }

    /**
     * Returns max(lex_codigo)+1 for this laboratory and branch. With no lote yet the SQL result is
     * NULL, which getInt reads as 0, and a SQL error also yields 0.
     */
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        try {
            ResultSet rs = st.executeQuery("select max(" + LEX_CODIGO + ") + 1 as codigo from " + TABELA_LOTEEXTERNO + " where " + LAE_CODIGO + " = " + configuracaoLabExterno.codigoLab + " and " + FIL_CODIGO + " = " + filial);
            if (rs.next()) {
                return rs.getInt("codigo");
            }
        } catch (SQLException e) {

        }

        return 0;
    }

    /**
     * Recupera a etiqueta devolvida pelo web service no ultimo envio.
     */
    public String getEtiquetaWebService() {
        // Returns the first EtqCodBar found in the last web service response, or null when there
        // was no response or the tag is empty.
        if (Funcoes.textoVazio(retornoHPardini)) {
            return null;
        }

        String etiqueta = StringUtil.getValor(retornoHPardini.toString(), TAG_ETIQ_COD_BAR_HP);
        if (Funcoes.textoVazio(etiqueta)) {
            return null;
        }

        return etiqueta;
    }

    /**
     * Finds exams of one requisition that already belong to a non-reversed lote holding a web
     * service return, marks them with that return, the lote code and gerarLote=false, and moves
     * them from listaExames into the returned list. Exams listed in listaExamesNaoImprimir are
     * left out of the query.
     */
    public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao,
                                                     ArrayList<Registro> listaExames, ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir, Statement st) {
        ArrayList<Registro> lista = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
        buf.append("       lotex.mco_codigo as materialExame, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        buf.append(" where lot.fil_codigo = ").append(filial);
        buf.append("   and lot.req_codigo = ").append(requisicao).append(" ");
        buf.append("   and lot.leq_retornows is not null ");
        buf.append("   and lot.leq_dataestorno is null ");
        if (!listaExamesNaoImprimir.isEmpty()) {
            // Exam codes and material codes are excluded in two independent NOT IN lists rather
            // than as pairs.
            buf.append("   and lotex.exa_codigo not in (").append(condicaoExameIn(listaExamesNaoImprimir)).append(") ");
            buf.append("\t and lotex.mco_codigo not in (").append(condicaoMaterialIn(listaExamesNaoImprimir)).append(") ");
        }
        try {
            ResultSet rs = st.executeQuery(buf.toString());
            while (rs.next()) {
                Integer lote = rs.getInt("lex_codigo");
                for (Registro reg : listaExames) {
                    // An exam registro is taken at most once even when several lote rows match it.
                    if (!lista.contains(reg)) {
                        if (reg.getString("exa_codigo").equalsIgnoreCase(rs.getString("codigoExame")) && reg.getString("mco_codigo").equalsIgnoreCase(rs.getString("materialExame"))) {
                            reg.setValor(LEQ_RETORNO_WS, rs.getString("retornoWs"));
                            reg.setValor(LEX_CODIGO, lote);
                            reg.setValor(GERAR_LOTE, false);
                            lista.add(reg);
                        }
                    }
                }
            }
            // Removal happens after the result loop because removing from listaExames while the
            // inner loop iterates it would throw ConcurrentModificationException.
            for(Registro reg : lista) {
                if(listaExames.contains(reg)) {
                    listaExames.remove(listaExames.indexOf(reg));
                }
            }
            rs.close();

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
        }
        return lista;
    }

    /**
     * Builds a quoted, comma-separated list such as 'GLI','URI'; deleting the trailing comma needs
     * at least one entry, which the caller's isEmpty check ensures.
     */
    private static String condicaoExameIn(ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir) {
        StringBuilder sql = new StringBuilder();
        for (ExameMaterial exame : listaExamesNaoImprimir) {
            sql.append("'").append(exame.getCodigoExame()).append("',");
        }
        sql.deleteCharAt(sql.length() - 1);
        return sql.toString();
    }

    /**
     * Same as condicaoExameIn but unquoted, for the numeric material codes, for example 1,4.
     */
    private static String condicaoMaterialIn(ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir) {
        StringBuilder sql = new StringBuilder();
        for (ExameMaterial exame : listaExamesNaoImprimir) {
            sql.append(exame.getCodigoMaterial()).append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        return sql.toString();
    }

    /**
     * Returns one registro per distinct web service return and lote for every requisition code in
     * multiguias at this branch, skipping reversed lotes; errors are shown and an empty or partial
     * list is returned.
     */
    public static ArrayList<Registro> verificaRequisicoesComLote(List<Registro> listaRequisicoes, Integer[] multiguias,
                                                                 String filial, Statement st) {
        ArrayList<Registro> lista = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        buf.append("select distinct lot.leq_retornows as retornoWs, lot.lex_codigo ");
        buf.append("  from loteexternorequisicao lot ");
        buf.append(" where lot.fil_codigo = ").append(filial);
        buf.append("   and lot.req_codigo in (").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
        buf.append("   and lot.leq_retornows is not null ");
        buf.append("   and lot.leq_dataestorno is null ");
        try {
            ResultSet rs = st.executeQuery(buf.toString());
            while (rs.next()) {
                lista.add(new Registro(rs));
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
        }
        return lista;
    }
}
