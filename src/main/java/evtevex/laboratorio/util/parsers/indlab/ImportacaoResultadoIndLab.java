/*
 * Imports one external lab's results for a date and time window picked by the user, and writes
 * them into the matching exam requisition rows. After the window is confirmed, the lab server
 * lists result files, each file is downloaded, saved as XML under the user's home folder and
 * parsed into solicitations, and each solicitation's tube code is split into branch and
 * requisition. Each exam is matched by its "exam|material" mnemonic to requisition rows, including
 * split parent rows, checked against the configured format version, turned into a Resultado,
 * saved, optionally exported, and logged in a report grid that the print button prints. Three
 * shared Statements travel down the call chain, and contadorExames triggers Conexao.arquivaSQL in
 * batches. Notifications are queued once per branch and requisition after each solicitation.
 */
package evtevex.laboratorio.util.parsers.indlab;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.EnvioServidorDto;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.IndLabComunicacao;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.RespostaPesquisaServidorDto;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.RespostaResultadoServidorDto;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.indlab.resultado.InformaPeriodoImportacaoIndLab;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.ExameIndLabDto;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.ExameResultadoIndLabDto;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.FormatoExameIndLabDto;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.ItemExameIndLabDto;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.ResultadoIndLabDto;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.SolicitacaoIndLabDto;
import evtevex.model.dao.util.parsers.indlab.ImportacaoResultadoIndLabDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Runs the import on its own thread through run(), and keeps per-run state in fields: the
 * auto-conference settings, the confirmed end of the period and the report model.
 */
public class ImportacaoResultadoIndLab extends AbstractImportadorResultadoLabExterno
{
   private static final String TITULO = "Importação de resultados";
   private static final String DESCRICAO = "Importação de resultados do Laboratório IndLab a partir de arquivo XML";

   public static final String ULTIMO_FILTRO_DATA = "ImportarResultadosIndlab.ultimoFiltro";
   public static final String TAG_FILTRO = "filtro";
   public static final String TAG_DATA_FINAL = "dataFinal";
   public static final String TAG_HORA_FINAL = "horaFinal";
   public static final String CODIGO_LAYOUT = "codigo-layout";
   public static final String CABECALHO = "cabecalho";
   public static final String FORMATO = "formato";
   public static final String FORMATACAO = "formatacao";
   public static final String XML_LAB_EXTERNO = "xmlLabExterno";
   /**
    * Codes returned by validarSituacaoVersaoFormato; a failed version lookup is checked before a
    * wrong structure, so VERSAO_NAO_LOCALIZADA wins when both apply.
    */
   private static final int SITUACAO_FORMATO_OK = 0;
   private static final int SITUACAO_FORMATO_INCORRETO = 1;
   private static final int SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA = 2;

   /**
    * Counts exam rows handled since the last Conexao.arquivaSQL, skipped rows included; it is
    * flushed at 50 and again at the end of every solicitation.
    */
   private int contadorExames = 0;
   /**
    * Accumulates one report line per handled exam; only the print button reads it.
    */
   private ModeloGridTable modeloRelatorio;
   protected JButton botaoImprimir;

   private IndLabComunicacao comunicacao;
   private LoteExternoExameRequisicaoService loteExternoExameRequisicaoService;
   private ImportacaoResultadoIndLabDao dao;
   private LaboratorioExterno labExterno;
   /**
    * Loaded by verificarConferenciaAutomatica at the start of each import; with no matching lab
    * record the values from the previous run stay in place.
    */
   private boolean conferirAutomatico;
   /**
    * Set once the period dialog is confirmed and never cleared; salvarParametros writes nothing
    * while it is false.
    */
   private boolean importou;
   private String codigoUsuarioConferenciaAutomatica;
   /**
    * Period end kept for salvarParametros so that the last filter can be stored in the user
    * parameters.
    */
   private String dataFinalInformada;
   private String horaFinalInformada;

   public ImportacaoResultadoIndLab(int codigoLabExterno)
   {
      // The extra right-aligned panel passed to the superclass is where the print button goes.
      super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.INDLab, new JPanel(new FlowLayout(FlowLayout.RIGHT)));

      // The lab is looked up with the default branch, and its configuration string feeds both the
      // server client and the "caminhoRetorno" lookups later on.
      labExterno = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), Variaveis.filialPadrao);
      comunicacao = new IndLabComunicacao(labExterno.configuracao);
      loteExternoExameRequisicaoService = new LoteExternoExameRequisicaoService();
      dao = new ImportacaoResultadoIndLabDao();
      modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();

      adicionarBotaoImprimir();
      importou = false;
   }

   private void adicionarBotaoImprimir()
   {
      botaoImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
      getPanelAdicional().add(botaoImprimir);
   }

   @Override
   protected void importarResultado()
   {
      // The flags are read again on every import, so changes to the lab record take effect on the
      // next run without recreating the screen.
      verificarConferenciaAutomatica();
      String urlResultados = StringUtil.getValor(labExterno.configuracao, "caminhoRetorno");
      // An empty return path stops the import before the period dialog is shown.
      if (Funcoes.textoVazio(urlResultados))
      {
         Funcoes.mensagem(Laboratorio.getInstancia(), "Caminho Retorno não configurado no Laboratório Externo.", Funcoes.MENSAGEM_AVISO);
         return;
      }
      InformaPeriodoImportacaoIndLab pi = InformaPeriodoImportacaoIndLab.novaInstancia(getTopLevelAncestor(), codigoLabExterno);
      pi.setVisible(true);
      // When the dialog is cancelled, nothing is imported and only the print button is enabled.
      if (pi.isOk())
      {
         importou = true;
         dataFinalInformada = pi.getDataFinal();
         horaFinalInformada = pi.getHoraFinal();
         setTextoInformacoes("\nAguarde! Consultando o período informado...");
         RespostaPesquisaServidorDto respostaPesquisa = pesquisarResultados(pi);
         // Any code other than zero is treated as a failure; the server message is shown and the
         // method returns before the print button is enabled.
         if (respostaPesquisa.getCodigo() < 0 || respostaPesquisa.getCodigo() > 0)
         {
            setTextoInformacoes("\n" + respostaPesquisa.getMensagem(), false);
            setTextoInformacoes("\nImportação finalizada!", false);
            return;
         }
         List<String> arquivosResultado = respostaPesquisa.getArquivos();

         // The three Statements are shared by every file and requisition and are closed only after
         // the loop. processouResultado catches its own exceptions, so one bad file does not stop
         // the others.
         Statement st = Conexao.getStatement();
         Statement st2 = Conexao.getStatement();
         Statement st3 = Conexao.getStatement();

         for (String arq : arquivosResultado)
            processouResultado(arq, st, st2, st3);

         Conexao.fecharStatement(st, st2, st3);
         setTextoInformacoes("\nImportação finalizada!", false);
      }
      botaoImprimir.setEnabled(true);
   }

   private void verificarConferenciaAutomatica()
   {
      // A VO with a null code means there is no configuration for this lab, and the fields are
      // left untouched.
      LabExternoVO vo = dao.pesquisarPorCodLabExterno(codigoLabExterno);
      if (vo.getCodigo() != null)
      {
         conferirAutomatico = vo.getConferirAutomatico();
         // A user code that is SQL-null or empty becomes null, and that disables auto conference
         // at the saving step.
         codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(vo.getCodigoUsuarioConferir()) && !Funcoes.textoVazio(vo.getCodigoUsuarioConferir()) ? vo.getCodigoUsuarioConferir() : null;
      }
   }

   private RespostaPesquisaServidorDto pesquisarResultados(InformaPeriodoImportacaoIndLab pi)
   {
      // Date and time are joined with a space, and trim removes the trailing space when the time
      // is empty, for example date D with an empty time gives "D".
      String dataHoraInicial = pi.getDataInicial().concat(" ").concat(pi.getHoraInicial());
      String dataHoraFinal = pi.getDataFinal().concat(" ").concat(pi.getHoraFinal());

      return comunicacao.pesquisarResultadosPorData(dataHoraInicial.trim(), dataHoraFinal.trim());
   }

   private boolean processouResultado(String arq, Statement st, Statement st2, Statement st3)
   {
      // The trimmed return path goes to the server together with the file name and the default
      // branch parsed as an Integer.
      String caminhoRetorno = StringUtil.getValor(labExterno.configuracao, "caminhoRetorno").trim();
      try
      {
         setTextoInformacoes("\nSolicitando os resultados do arquivo " + arq, false);
         EnvioServidorDto envioServidor = new EnvioServidorDto(labExterno, Integer.valueOf(Variaveis.filialPadrao), arq, caminhoRetorno);
         RespostaResultadoServidorDto respostaResultado = comunicacao.importarResultado(envioServidor);
         // A non-zero code returns false before anything is saved or parsed; this is the only path
         // that yields false.
         if (respostaResultado.getCodigo() < 0 || respostaResultado.getCodigo() > 0)
         {
            setTextoInformacoes("\n" + respostaResultado.getMensagem(), false);
            return false;
         }
         setTextoInformacoes("\nIniciando a importação...", false);
         // The raw XML is written to disk before parsing, so a copy exists even if parsing or
         // processing later throws.
         salvarXmlResultadoNoPcLocal(respostaResultado.getResultado());
         ResultadoIndLabDto resultadoDto = ResultadoIndLabDto.fromXml(respostaResultado.getResultado());
         if (resultadoDto != null && !resultadoDto.getSolicitacoes().isEmpty())
         {
            setTextoInformacoes("\nQuantidade de requisições presentes no arquivo: " + resultadoDto.getSolicitacoes().size(), false);
            processarSolicitacoes(resultadoDto.getSolicitacoes(), st, st2, st3);
         }
         else
            setTextoInformacoes("\nNenhum resultado encontrado no arquivo " + arq, false);
      }
      catch (Exception e)
      {
         setTextoInformacoes("\nFalha ao importar resultado - " + e.getMessage(), false);
      }
      return true;
   }

   private void processarSolicitacoes(List<SolicitacaoIndLabDto> solicitacoes, Statement st, Statement st2, Statement st3) throws Exception
   {
      // The period end is stored before any row is written, so it is kept even when processing
      // fails partway.
      salvarParametros();

      // The map does not filter, so this is simply the number of solicitations. The progress
      // maximum is exams plus solicitations, for example 3 solicitations with 2, 1 and 4 exams
      // give 10. Each exam advances it at the exam loop, and each notification entry advances it
      // in enviarNotificacoes.
      Long quantRequisicoes = solicitacoes.stream().map(solicitacao -> solicitacao.getPaciente().getCodigoExternoContaMedica()).count();

      Long quantExames = solicitacoes.stream().map(solicitacao -> solicitacao.getExamePaciente()).flatMap(examePaciente -> examePaciente.getExames().stream()).count();

      progress.setMaximum(quantExames.intValue() + quantRequisicoes.intValue());
      progress.setValue(0);
      progress.setVisible(true);
      progress.revalidate();

      List<String> filiaisSolicitacoes = new ArrayList<>();
      for (SolicitacaoIndLabDto solicitacao : solicitacoes)
      {
         String codExterno = solicitacao.getPaciente().getCodigoExternoContaMedica();

         // Only codes whose length equals the filial digits plus the requisition digits give a
         // branch prefix. With 2 and 6 digits, "01123456" yields "01".
         if (!Funcoes.textoVazio(codExterno) && codExterno.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
         {
            String filial = solicitacao.getPaciente().getCodigoExternoContaMedica().substring(0, ParametrosGerais.getDigitosTuboFilial());
            filiaisSolicitacoes.add(filial);
         }
      }
      // Passing through a LinkedHashSet removes repeated branches and keeps the order in which
      // they first appeared, so each branch's export data is loaded once.
      filiaisSolicitacoes = new ArrayList<>(new LinkedHashSet<>(filiaisSolicitacoes));

      List<FilialVOAux> filiaisExportacao = new ArrayList<>();

      for (String filial : filiaisSolicitacoes)
      {
         FilialVOAux filialExportacao = getDadosExportacao(filial);
         // Branches whose export lookup returns no code are left out, and their exams later get an
         // empty Optional, which turns off web and branch export.
         if (null != filialExportacao && filialExportacao.getCodigo() != null)
            filiaisExportacao.add(filialExportacao);
      }

      for (SolicitacaoIndLabDto solicitacao : solicitacoes)
      {
         int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
         if (solicitacao.getPaciente() != null)
         {
            // A code of the wrong length is reported and skipped before any numeric check.
            if (solicitacao.getPaciente().getCodigoExternoContaMedica().length() != tamTubo)
            {
               setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configurações de tubo: " + solicitacao.getPaciente().getCodigoExternoContaMedica(), false);
               continue;
            }
            // The code must pass Funcoes.isNumeric and contain neither "." nor ","; any other code
            // is reported as not generated by this system.
            if (Funcoes.isNumeric(solicitacao.getPaciente().getCodigoExternoContaMedica()) && !solicitacao
                  .getPaciente().getCodigoExternoContaMedica().contains(".") && !solicitacao
                  .getPaciente().getCodigoExternoContaMedica().contains(","))
            {
               // With 2 filial digits, "01123456" splits into codFilial "01" and codRequisicao
               // "123456", leading zeros kept.
               String codFilial = solicitacao.getPaciente().getCodigoExternoContaMedica().substring(0, ParametrosGerais.getDigitosTuboFilial());
               String codRequisicao = solicitacao.getPaciente().getCodigoExternoContaMedica().substring(ParametrosGerais.getDigitosTuboFilial());
               processarExamesSolicitacao(codFilial, codRequisicao, solicitacao, filiaisExportacao, st, st2, st3);
            }
            else
            {
               setTextoInformacoes("\nRequisição: " + solicitacao.getPaciente().getCodigoExternoContaMedica() + " não gerada pelo Evtevex ignorada na importação.", false);
            }
         }
      }
      progress.setVisible(false);
   }

   private void processarExamesSolicitacao(String codFilial, String codRequisicao, SolicitacaoIndLabDto solicitacao, List<FilialVOAux> filiaisExportacao, Statement st, Statement st2, Statement st3) throws Exception
   {
      // The list of requisition numbers to search: just this requisition, or its grouped guides
      // when grouping is enabled.
      Integer[] multiguias = verificarRequisicaoMultiguia(codFilial, codRequisicao);
      // Keyed by "filial|requisicao" with the patient's apoio code as value; repeated exams of one
      // requisition collapse into one entry, so notifications go out once per requisition.
      Map<String, String> requisicoesEnvioNotificacao = new HashMap<>();
      boolean salvoParcial;
      for (ExameResultadoIndLabDto exameSolicitacao : solicitacao.getExamePaciente().getExames())
      {
         progress.setValue(progress.getValue() + 1);
         // Mnemonico de origem no formato "codigoExame|codigoMaterial"
         String mnemonico = exameSolicitacao.getMnemonicoOrigem();

         // For example "123|4" gives exam "123" and material "4". A mnemonic without "|" is only
         // reported at the end of the loop.
         if (!Funcoes.textoVazio(mnemonico) && mnemonico.contains("|"))
         {
            String codExameEvtevex = mnemonico.substring(0, exameSolicitacao.getMnemonicoOrigem().indexOf("|"));
            String codMaterialEvtevex = mnemonico.substring(exameSolicitacao.getMnemonicoOrigem().indexOf("|") + 1);

            String situacaoExame = dao.pesquisarSituacaoExame(codFilial, labExterno.codigoLab, multiguias, codExameEvtevex, codMaterialEvtevex);
            // An empty situation or "P" (partial) lets the exam continue; any other situation is
            // reported with its description and the exam is skipped.
            if (!Funcoes.textoVazio(situacaoExame) && !situacaoExame.equals("P"))
            {
               String descricaoSituacao = Tipos.tipoSituacaoExame(situacaoExame);
               setTextoInformacoes(String.format("\n Exame %s %s", (codExameEvtevex + "|" + codMaterialEvtevex), descricaoSituacao), false);
               continue;
            }

            // Can return two rows per guide: the exam itself and a split parent relabelled as its
            // child.
            LinkedList<Registro> exames = carregarExamesPaiEFilhos(codFilial, codRequisicao, exameSolicitacao, multiguias, st);

            if (exames != null && !exames.isEmpty())
            {
               for (Registro exame : exames)
               {
                  if (exame != null)
                  {
                     // Rows already in L, C, I, E or O are reported as already entered and left
                     // untouched.
                     if (exameJaLancado(exame))
                     {
                        setTextoInformacoes(String.format("\n Exame %s %s", (exame.getString("exa_codigo") + "|" + exame.getString("mco_codigo")), Situacao.JA_LANCADO.descricao), false);
                        adicionarAoModeloRelatorio(solicitacao, Situacao.JA_LANCADO, exame);
                        continue;
                     }
                     // Only rows with an empty situation or a partial "P" are imported; every
                     // other row is reported as SEM_MATERIAL.
                     if (exameColetado(exame) || exame.getString("exr_situacao").equals("P"))
                     {
                        // Without a relationship for this lab code, the exam is reported and not
                        // imported.
                        if (!dao.exameRelacionado(exame, codigoLabExterno))
                        {
                           adicionarAoModeloRelatorio(solicitacao, Situacao.SEM_RELACIONAMENTO, exame);
                           setTextoInformacoes("\nNão foi possível importar " + exame.getString("req_codigo") + "|" + exame.getString("exa_codigo") + " exame - Sem relacionamento", false);
                        }
                        else
                        {
                           // Rows that are not split carry their own code as examePai, which sends
                           // validarSituacaoVersaoFormato down the non-split path.
                           if (exame.nulo("examePai"))
                              exame.setValor("examePai", exame.getString("exa_codigo"));
                           // A partial save reuses the formatting stored on the row, while a fresh
                           // save uses the default format read from the row after the layout
                           // lookup together with its method code.
                           salvoParcial = exame.getString("exr_situacao").equals("P");
                           ExameUtil.pegaLayoutIdade(exame.getString("fil_codigo"), exame.getInt("req_idade"), exame.getString("req_anomes"), exame.getString("codigo-layout"), exame.getString("examePai"), exame.getInt("mco_codigo"), exame.getInt("met_codigo"), "elm_formato", exame);
                           Registro formato = new Registro();
                           formato.setValor("formato", exame.getValor("formatoPadrao"));
                           formato.setValor("met_codigo", exame.getValor("met_codigo"));
                           Registro formatacao = salvoParcial ? (Registro) exame.getValor("formatacao") : formato;
                           // Without a formatting, nothing is written for this row.
                           if (formatacao == null)
                              setTextoInformacoes("\nNão foi possível importar: " + exame.getString("req_codigo") + "|" + exame.getString("exa_codigo") + " - Formatação não encontrada", false);
                           else
                           {
                              int situacaoFormato = validarSituacaoVersaoFormato(formatacao, exameSolicitacao, exame);
                              // Both failures are reported as VERSAO_INCOMPATIVEL, which
                              // adicionarAoModeloRelatorio leaves out of the printed grid, so they
                              // appear only in the text log.
                              if (situacaoFormato == SITUACAO_FORMATO_INCORRETO || situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA)
                              {
                                 adicionarAoModeloRelatorio(solicitacao, Situacao.VERSAO_INCOMPATIVEL, exame);
                                 String mensagem = "";
                                 if (situacaoFormato == SITUACAO_FORMATO_INCORRETO)
                                    mensagem = " - formato do arquivo de importação incorreto";
                                 if (situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA)
                                    mensagem = " - não localizado modelo para importação";
                                 setTextoInformacoes("\nResultado de  " + exame.getString("req_codigo") + "|" + exame.getString("exa_codigo") + mensagem, false);
                              }
                              else
                              {
                                 // Imported fields overwrite requisition data under the same keys,
                                 // and the reception data added last overwrites both.
                                 Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(exame.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), exame.getString("fil_codigo"), false, false);
                                 Map<String, Object> camposImportacao = ItemExameIndLabDtoParaHashMap(exameSolicitacao, exame);
                                 dados.putAll(camposImportacao);
                                 Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(exame.getString("fil_codigo"), exame.getString("req_codigo"), exame.getString("pac_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), exame.getString("met_codigo"));
                                 Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(exame.getString("exa_codigo"), exame.getString("fil_codigo"));
                                 // When histories exist but none are keyed by code, they are
                                 // loaded again without an exam code for the whole branch.
                                 if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty())
                                    historicos = ExameUtil.getHistoricos(null, exame.getString("fil_codigo"));
                                 dados.putAll(RecepcaoUtil.preencheHashDados(exame.getString("fil_codigo"), exame.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo")));
                                 Map<String, Object> resposta = Resultado.getCamposResultado(exame.getString("exr_resposta"));
                                 // The first Resultado is built only to obtain a result text,
                                 // which is then passed into the full Resultado together with the
                                 // previous answer, histories and earlier results. Ordering is 0
                                 // when the parameter is "C", otherwise 1.
                                 Resultado res = new Resultado(formatacao.getString("formato"), dados);
                                 res.atualizarComponentes();
                                 res = new Resultado(null, formatacao.getString("formato"), dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, res.getResultado());
                                 res.atualizarComponentes();

                                 // Exams that cannot be saved partially always count as complete.
                                 // Those that can are checked with resultadoCompleto(true) and
                                 // then with resultadoCompleto(false), and only a double failure
                                 // gives situation "P" with the partial text.
                                 boolean completo = true;
                                 if (exame.getBoolean("exa_salvaparcial"))
                                    completo = res.resultadoCompleto(true);
                                 if (!completo && exame.getBoolean("exa_salvaparcial"))
                                    completo = res.resultadoCompleto(false);

                                 String novaSituacao = completo ? "L" : "P";
                                 String resultado = completo ? res.getResultado() : res.getResultadoParcial();

                                 // The change is recorded for the apoio export before the row
                                 // itself is saved.
                                 Util.gravaAlteracaoExameRequisicaoParaApoio(st, exame.getString("fil_codigo"), exame.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"));

                                 boolean marcarConferido = false;
                                 // Auto conference needs the lab flag, a user code and a complete
                                 // result. A check result of 1 marks the row as conferred, 2
                                 // leaves it unconferred without a report, and any other value
                                 // reports VALIDACAO_INSATISFEITA.
                                 if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo)
                                 {
                                    int verificacao = res.verificarValidacao();
                                    marcarConferido = verificacao == 1;
                                    if (!marcarConferido && verificacao != 2)
                                    {
                                       adicionarAoModeloRelatorio(solicitacao, Situacao.VALIDACAO_INSATISFEITA, exame);
                                       setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + exame.getString("req_codigo") + "|" + exame.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
                                    }
                                 }

                                 // A split child is saved under its parent's code from here on, so
                                 // the saving, export and report steps all use the parent code.
                                 if (exame.getValor("examePai") != null)
                                    exame.setValor("exa_codigo", exame.getString("examePai"));

                                 boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
                                 boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

                                 salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), exame, exame, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico,null);
                                 // Branches are matched on the integer fil_codigo; a branch left
                                 // out earlier gives an empty Optional here.
                                 Optional<FilialVOAux> filialExportacao = filiaisExportacao.stream().filter(f -> f.getCodigo().equals(exame.getInt("fil_codigo"))).findAny();

                                 // Web export needs a non-empty base type and a branch that is not
                                 // web stand-alone; the PDF is sent only when the branch asks for
                                 // it.
                                 if (exportarBaseWeb(filialExportacao))
                                 {
                                    Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, exame.getString("fil_codigo"), exame.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), resultado, false);
                                    exportarParaWeb(st, getCodigoBaseWeb(exame.getString("fil_codigo")), novaSituacao, exame, mapa, resultado, formatacao.getString("formatotexto"));

                                    if (ExportaWeb.isGerarPdfResultado(st2, exame.getString("fil_codigo")))
                                       ExportaWeb.enviarResultadoPDF(st2, exame.getString("fil_codigo"), exame.getString("req_codigo"), getCodigoBaseWeb(exame.getString("fil_codigo")));

                                    atualizarPaginaOrdemExameWeb(st2, exame);
                                 }

                                 // Complete and conferred gives CONFERIDO, complete alone gives
                                 // LANCADO, and anything else gives LANCADO_PARCIALMENTE.
                                 adicionarAoModeloRelatorio(solicitacao, completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE, exame);
                                 if (completo)
                                 {
                                    // Both values come from the material date when the parameter
                                    // is on; otherwise both are the current time.
                                    Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDate("exr_datamaterial") : new Date();
                                    Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDate("exr_datamaterial") : new Date();
                                    atualizarTabelaExamesControle(st, exame, res.getResultadoAnterior(dataColeta, horaColeta));
                                 }

                                 if (filialExportaExames(filialExportacao))
                                    editarRequisicaoExportaFiliais(st2, exame);

                                 // Runs for every saved row, complete or partial.
                                 atualizarSituacaoExameInterfaceamento(st, exame);
                                 Situacao situacao = completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE;
                                 // Filial and requisition are zero-padded to the tube widths, so
                                 // the log shows the same code the lab sent.
                                 setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(exame.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(exame.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + exame.getString("exa_codigo") + " - " + situacao, false);
                              }
                           }
                        }
                     }
                     else
                     {
                        setTextoInformacoes(String.format("\n Exame %s %s", (exame.getString("exa_codigo") + "|" + exame.getString("mco_codigo")), Situacao.SEM_MATERIAL.descricao), false);
                        adicionarAoModeloRelatorio(solicitacao, Situacao.SEM_MATERIAL, exame);
                     }
                  }
                  // Counts every row, skipped ones too; at 50 the pending SQL is archived and the
                  // counter starts again.
                  contadorExames++;
                  if (contadorExames >= 50)
                  {
                     setTextoInformacoes("\nArquivando resultados", false);
                     Conexao.arquivaSQL();
                     contadorExames = 0;
                  }
                  String filialRequisicao = exame.getString("fil_codigo") + "|" + exame.getString("req_codigo");
                  // Every loaded row queues its requisition for notification, including rows that
                  // were skipped above.
                  requisicoesEnvioNotificacao.put(filialRequisicao, solicitacao.getPaciente().getCodigoApoio());
               }
               continue;
            }
            // Reached when the mnemonic is valid but no requisition row matched in any guide.
            setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. ", codFilial, codRequisicao), false);
            continue;
         }
         setTextoInformacoes("\n Mnemonico de Origem não encontrado", false);
      }

      // Archives whatever is left from this solicitation before the notifications are sent.
      if (contadorExames > 0)
      {
         setTextoInformacoes("\nArquivando resultados", false);
         Conexao.arquivaSQL();
         contadorExames = 0;
      }
      enviarNotificacoes(requisicoesEnvioNotificacao);
   }

   /**
    * Uses its own two Statements, closed in finally even when a channel throws. For each queued
    * requisition, the lab link is inserted if missing, and then SMS, e-mail, push and WhatsApp
    * logs are created only when auto conference is on with a user code and that channel is not
    * blocked for the requisition.
    */
   private void enviarNotificacoes(Map<String, String> requisicoesEnvioNotificacao) throws Exception
   {
      if (!requisicoesEnvioNotificacao.isEmpty())
      {
         Statement st = Conexao.getStatement();
         Statement st2 = Conexao.getStatement();
         try
         {
            for (Map.Entry<String, String> filReq : requisicoesEnvioNotificacao.entrySet())
            {
               progress.setValue(progress.getValue() + 1);
               // Chave no formato "filial|requisicao"
               String[] filialRequisicao = filReq.getKey().split("\\|");
               // A key without a separator is skipped. Parts that are not numeric make
               // Integer.valueOf throw, and that ends the whole loop.
               if (filialRequisicao.length > 1)
               {
                  String codFil = filialRequisicao[0];
                  String codReq = filialRequisicao[1];
                  if (!existeRequisicaoLabExterno(Integer.valueOf(codFil), codigoLabExterno, Integer.valueOf(codReq), ""))
                     inserirDadosRequisicao(st, codigoLabExterno, filReq.getValue(), codFil, Integer.valueOf(codReq));

                  if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !SMSUtil.isBloquearSMSExamePronto(codFil, codReq, st))
                     SMSUtil.criaLogSmsComDadosRequisicao(codFil, codReq, ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());

                  if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !EmailUtil.isBloquearEmailExamePronto(codFil, codReq, st))
                     EmailUtil.criaLogEmail(codFil, codReq, null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, codFil), Variaveis.login, DBUtil.buscaTipoBase(st, codFil));

                  if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !PushUtil.isBloquearPushExamePronto(codFil, codReq, st))
                     PushUtil.criaLogPushComDadosRequisicao(codFil, codReq, TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());

                  if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && !WhatsAppUtil.isBloquearWhatsappExamePronto(codFil, codReq, st))
                     WhatsAppUtil.criaLogWhatsappComDadosRequisicao(codFil, codReq, TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, codFil));
               }
            }
         }
         finally
         {
            Conexao.fecharStatement(st, st2);
         }
      }
   }

   private Map<String, Object> ItemExameIndLabDtoParaHashMap(ExameResultadoIndLabDto exameSolicitacao, Registro exame)
   {
      final Map<String, Object> dados = new HashMap<>();
      final String inicioCampo = "~" + exameSolicitacao.getFormatacaoExame() + "|";

      for (ItemExameIndLabDto itemExame : exameSolicitacao.getItensExame())
      {

         String finalCampo = "_" + itemExame.getItemNumero();

         if (exame.getValor("examePai") != exame.getValor("exa_codigo"))
            finalCampo += "@" + exame.getString("exameFilho") + "#" + exame.getString("mco_codigo");

         final String itemNome = inicioCampo + "itemNome" + finalCampo;
         final String unidadeMedida = inicioCampo + "unidadeMedida" + finalCampo;
         final String valorRef = inicioCampo + "valorReferencia" + finalCampo;
         final String metodologia = inicioCampo + "metodologia" + finalCampo;

         dados.put(itemNome, itemExame.getResultado());
         dados.put(unidadeMedida, itemExame.getUnidadeMedida());
         dados.put(valorRef, itemExame.getValorReferencia());
         dados.put(metodologia, itemExame.getMetodologia());

         if (!Funcoes.textoVazio(itemExame.getObservacoesFixas()))
            dados.put(inicioCampo + "observacoesFixas", itemExame.getObservacoesFixas());
         if (!Funcoes.textoVazio(itemExame.getObservacoesVariaveis()))
            dados.put(inicioCampo + "observacoesVariaveis", itemExame.getObservacoesVariaveis());
      }

      return dados;
   }

   private void atualizarPaginaOrdemExameWeb(Statement st, Registro dados) throws Exception
   {
      // Uses the global web base code rather than the per-branch code used for the other web
      // exports.
      ExportaWeb.atualizaPaginaOrdemExameWeb(st, dados.getString("fil_codigo"), dados.getString("req_codigo"), Variaveis.codigoBaseWeb);
   }

   private void editarRequisicaoExportaFiliais(Statement st, Registro reg)
   {
      try
      {
         // Both operation flags are "U". Failures are shown through ErrorLogger and not thrown, so
         // the import continues.
         ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini (1506)");
      }
   }

   private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException
   {
      DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
   }

   /**
    * Opens and closes its own Statement. On failure or an incomplete load it returns whatever VO
    * it holds, and the caller filters that by a non-null code.
    */
   private FilialVOAux getDadosExportacao(String codFilial)
   {
      Statement st = Conexao.getStatement();
      FilialVOAux filialVO = new FilialVOAux();
      try
      {
         FilialService filService = new FilialService();
         filialVO = filService.getDadosExportacao(st, codFilial);

         if (carregouVO(filialVO))
            return filialVO;
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini: 261");
      }
      finally
      {
         Conexao.fecharStatement(st);
      }
      return filialVO;
   }

   private boolean exportarBaseWeb(Optional<FilialVOAux> filialVO)
   {
      // An absent branch never exports.
      if (filialVO.isPresent())
         return !Funcoes.textoVazio(filialVO.get().getTipoBase()) && !filialVO.get().isWebStandAlone();

      return false;
   }

   private boolean filialExportaExames(Optional<FilialVOAux> filialVO)
   {
      if (filialVO.isPresent())
         return filialVO.get().isExportarexames();

      return false;
   }

   private boolean exameColetado(Registro exame)
   {
      // True only for a non-null row whose situation is empty.
      return exame != null && Funcoes.textoVazio(exame.getString("exr_situacao"));
   }

   private boolean exameJaLancado(Registro exame)
   {
      String sit = exame.getString("exr_situacao");
      // These five situations mean a result is already stored, and the import leaves the row
      // alone.
      return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
   }

   /**
    * Left empty, so a web-service run does nothing beyond re-enabling the buttons.
    */
   @Override
   protected void importarResultadoWs()
   {
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Only the print button is handled here; every other event goes to the superclass.
      if (e.getSource() == botaoImprimir)
         RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
      else
         super.actionPerformed(e);
   }

   /**
    * Stores a filtro element holding the period end under ULTIMO_FILTRO_DATA and saves the user
    * parameters. An exception from closing the tag is ignored, and the XML built so far is saved
    * anyway.
    */
   private void salvarParametros()
   {
      if (importou && !Funcoes.textoVazio(dataFinalInformada) && !Funcoes.textoVazio(horaFinalInformada))
      {
         XMLStringBuilder xml = new XMLStringBuilder();
         xml.abrir(TAG_FILTRO);
         xml.escrever(TAG_DATA_FINAL, dataFinalInformada);
         xml.escrever(TAG_HORA_FINAL, horaFinalInformada);

         try
         {
            xml.fechar(TAG_FILTRO);
         }
         catch (Exception e)
         {
         }
         ParametrosUsuarios.setValor(ULTIMO_FILTRO_DATA, xml.getXML());
         ParametrosUsuarios.salvarParametros(false);
      }
   }

   @Override
   public void run()
   {
      if (isWebService)
         importarResultadoWs();
      else
         importarResultado();

      // Buttons are re-enabled whichever branch ran, as long as no exception escapes.
      habilitarBotoes(true);
   }

   /**
    * For each guide it adds the requested exam when the external-lab check accepts it, and then
    * the split parent found for that exam, relabelled with its first child's code and XML and
    * tagged with examePai and exameFilho. A mnemonic without "|" or a non-numeric material gives
    * an empty list.
    */
   private LinkedList<Registro> carregarExamesPaiEFilhos(String codFilial, String codRequisicao, ExameResultadoIndLabDto exameSolicitacao, Integer[] multiguias, Statement st) throws Exception
   {
      final LinkedList<Registro> retorno = new LinkedList<>();

      if (!Funcoes.textoVazio(exameSolicitacao.getMnemonicoOrigem()) && exameSolicitacao.getMnemonicoOrigem().contains("|"))
      {
         String codExameEvtevex = exameSolicitacao.getMnemonicoOrigem().substring(0, exameSolicitacao.getMnemonicoOrigem().indexOf("|"));
         String codMaterialEvtevex = exameSolicitacao.getMnemonicoOrigem().substring(exameSolicitacao.getMnemonicoOrigem().indexOf("|") + 1);

         if (!Funcoes.isNumeric(codMaterialEvtevex))
            return retorno;

         for (Integer guia : multiguias)
         {
            boolean exameLabExterno = loteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao, guia.toString(), codExameEvtevex, codMaterialEvtevex, codFilial, st);
            if (exameLabExterno)
            {
               Registro exameSeparado = dao.pesquisarExameRequisicao(codFilial, guia.toString(), codExameEvtevex, codMaterialEvtevex);
               if (exameSeparado != null)
                  retorno.add(exameSeparado);
            }

            ExameDesmembrado examePai = getExamesDesmembrados(codFilial, guia.toString(), String.valueOf(labExterno.codigoLab), codExameEvtevex, codMaterialEvtevex);

            if (examePai != null)
            {
               boolean isExameLabExternoDesm = loteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao, guia.toString(), examePai.getCodigoExame(), String.valueOf(examePai.getCodigomaterial()), codFilial, st);

               if (isExameLabExternoDesm)
               {
                  Registro reg = dao.pesquisarExameRequisicao(codFilial, guia.toString(), examePai.getCodigoExame(), String.valueOf(examePai.getCodigomaterial()));
                  if (reg != null)
                  {
                     // Only the first child of the split parent is used.
                     reg.setValor("exa_codigo", examePai.getFilhos().get(0).getCodigoExame());
                     reg.setValor("ele_xmllabexterno", examePai.getFilhos().get(0).getXmlLabExterno());
                     reg.setValor("examePai", examePai.getCodigoExame());
                     reg.setValor("exameFilho", examePai.getFilhos().get(0).getCodigoExame());
                     retorno.add(reg);
                  }
               }
            }
         }
         return retorno;
      }
      return retorno;
   }

   private Integer[] verificarRequisicaoMultiguia(String codFilial, String codRequisicao) throws SQLException
   {
      Integer[] multiguias = null;
      // With both grouping options off, the list holds only the parsed requisition, for example
      // "000123" gives [123].
      if (!ParametrosGerais.isAgruparGuiasInterface() && !labExterno.agruparMultiguias)
         multiguias = new Integer[] { Integer.parseInt(codRequisicao) };
      else
         multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
      return multiguias;
   }

   /**
    * Writes the XML to a folder named "resultados" plus the lab description under the user home,
    * creating it when missing, with a timestamp file name such as "yyyyMMdd HH-mm-ssSSS.xml". The
    * chooser only holds the path, and no dialog is opened.
    */
   private void salvarXmlResultadoNoPcLocal(String xmlResultado) throws Exception
   {
      JFileChooser chooser = ComponenteFactory.novoJFileChooser("Salvar");
      chooser.setApproveButtonText("Salvar");
      chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
      chooser.setFileFilter(ComponenteFactory.novoFileFilter("XML (*.xml)", "xml"));
      SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HH-mm-ssSSS");
      String nomeArquivo = sf.format(new Date());
      if (!Funcoes.diretorioExiste(System.getProperty("user.home") + "/resultados" + labExterno.descricao))
         new File(System.getProperty("user.home") + "/resultados" + labExterno.descricao).mkdirs();
      File arquivo = new File(System.getProperty("user.home").toString() + "/resultados" + labExterno.descricao + "/" + nomeArquivo + ".xml");
      chooser.setSelectedFile(arquivo);
      StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), xmlResultado);
   }

   private void adicionarAoModeloRelatorio(SolicitacaoIndLabDto solicitacao, Situacao situacao, Registro exame)
   {
      // Rows without a solicitation, patient or exam, or with a tube code of the wrong length, add
      // nothing to the report.
      if (solicitacao == null 
            || solicitacao.getPaciente() == null 
            || exame == null 
            || solicitacao.getPaciente().getCodigoExternoContaMedica().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
         return;
      
      String exa = exame.getString("exa_codigo");
      String mco = exame.getString("mco_codigo");
      String requisicao = solicitacao.getPaciente().getCodigoExternoContaMedica();
      String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      String codRequisicao = exame.getString("req_codigo");

      Statement st = Conexao.getStatement();
      String exames = "";
      try
      {
         exames = BDUtil.getCodigoExames(filial, codRequisicao, st);
      }
      catch (SQLException e)
      {
         ErrorLogger.mostraMensagem(this, codRequisicao, e.getStackTrace());
      }
      finally
      {
         Conexao.fecharStatement(st);
      }
      
      // This is a text containment check on the requisition's exam codes. When the code is not
      // found, the row is mapped back to its split parent's exam and material.
      if (!exames.contains(exa))
      {
         ExameDesmembrado examePai = getExamesDesmembrados(filial, codRequisicao, String.valueOf(codigoLabExterno), exa, mco);
         if (examePai != null)
         {
            exa = examePai.getCodigoExame();
            mco = String.valueOf(examePai.getCodigomaterial());
         }
      }
      // Version mismatches are left out of the grid, and every other situation is added with its
      // description.
      if (!situacao.equals(Situacao.VERSAO_INCOMPATIVEL))
         RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, codRequisicao, exa, Integer.valueOf(Integer.parseInt(mco)), situacao.descricao);
   }

   /**
    * Non-split rows check the versions listed in the format's exam section, and split rows scan
    * the format's campoImportacao entries. The structure check runs either way, but a version
    * failure is returned first.
    */
   private int validarSituacaoVersaoFormato(Registro formatacao, ExameResultadoIndLabDto exameSolicitacao, Registro reg) throws Exception
   {
      boolean mesmaVersao = false;

      String codExame = reg.getString("exa_codigo");
      String codExamePai = reg.getString("examePai");

      if (codExame.equals(codExamePai))
         mesmaVersao = mesmaVersao(formatacao.getString("formato"), exameSolicitacao);
      else
      {
         List<String> camposImpDesm = StringUtil.getListValores(formatacao.getString("formato"), "campoImportacao");
         mesmaVersao = mesmaVersaoDesm(camposImpDesm, exameSolicitacao);
      }

      boolean mesmaVersaoEstrutura = mesmaVersaoEstrutura(exameSolicitacao, reg.getString("fil_codigo"));

      if (!mesmaVersao)
         return SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA;

      if (!mesmaVersaoEstrutura)
         return SITUACAO_FORMATO_INCORRETO;

      return SITUACAO_FORMATO_OK;
   }

   private boolean mesmaVersaoDesm(List<String> camposImpDesm, ExameResultadoIndLabDto exameSolicitacao)
   {
      boolean mesmaVersao = false;
      for (String campoImp : camposImpDesm)
      {
         if (Funcoes.textoVazio(campoImp) || !campoImp.contains("~") || !campoImp.contains("|") || !campoImp.contains("@") || !campoImp.contains("#"))
            continue;

         // For "~3|itemNome_1@123#4</campo>", version is "3", exam "123" and material "4". The
         // first entry matching the solicitation's exam and material decides the result and stops
         // the scan; with no match the result is false.
         String codExameDesm = campoImp.substring(campoImp.indexOf("@")).replace("</campo>", "");
         String versaoFormatoConfig = campoImp.substring(campoImp.indexOf("~") + 1, campoImp.indexOf("|"));
         String codExameEvtevex = codExameDesm.substring(codExameDesm.indexOf("@") + 1, codExameDesm.indexOf("#"));
         String codMaterialEvtevex = codExameDesm.substring(codExameDesm.indexOf("#") + 1);

         String codExameSol = exameSolicitacao.getMnemonicoOrigem().substring(0, exameSolicitacao.getMnemonicoOrigem().indexOf("|"));
         String codMaterialSol = exameSolicitacao.getMnemonicoOrigem().substring(exameSolicitacao.getMnemonicoOrigem().indexOf("|") + 1);
         if (codExameEvtevex.equals(codExameSol) && codMaterialEvtevex.equals(codMaterialSol))
         {
            mesmaVersao = exameSolicitacao.getFormatacaoExame().equals(Integer.valueOf(versaoFormatoConfig));
            break;
         }
      }
      return mesmaVersao;
   }

   private boolean mesmaVersao(String formato, ExameResultadoIndLabDto exameSolicitacao)
   {
      String xmlExameEvtevex = StringUtil.getValor(formato, "exame");
      String formatoVersoesConfiguradas = StringUtil.getValor(xmlExameEvtevex, "versaoExameLabExterno");
      // True when the configured versions text contains the incoming format number as text, or
      // when it is exactly "0", which accepts any version.
      return formatoVersoesConfiguradas.contains(exameSolicitacao.getFormatacaoExame().toString()) || formatoVersoesConfiguradas.equals("0");
   }

   /**
    * With no lab XML configured, the structure counts as matching. Otherwise the exam mnemonic
    * must equal the configured code and the format must be listed, and every incoming item number
    * must be a field of that format, or the result is false.
    */
   private boolean mesmaVersaoEstrutura(ExameResultadoIndLabDto exameSolicitacao, String codFilial)
   {
      boolean mesmaVersao = true;
      String xmlLabExterno = dao.pesquisarXmlLabExternoPorCodLabExterno(codFilial, exameSolicitacao, codigoLabExterno);
      if (!Funcoes.textoVazio(xmlLabExterno))
      {
         ExameIndLabDto exameIndLab = ExameIndLabDto.fromXml(xmlLabExterno);
         List<Integer> codigosFormato = exameIndLab.getFormatos().stream().map(formato -> formato.getCodigo()).collect(Collectors.toList());

         if (exameSolicitacao.getMnemonicoExame().trim().equals(exameIndLab.getCodigo().trim()) && codigosFormato.contains(exameSolicitacao.getFormatacaoExame()))
            for (FormatoExameIndLabDto formato : exameIndLab.getFormatos())
            {
               if (formato.getCodigo().equals(exameSolicitacao.getFormatacaoExame()))
               {
                  List<Integer> camposExame = formato.getCampos().stream().map(campo -> campo.getItemNumero()).collect(Collectors.toList());

                  for (ItemExameIndLabDto itemExame : exameSolicitacao.getItensExame())
                     if (!camposExame.contains(itemExame.getItemNumero()))
                        mesmaVersao = false;
               }
            }
         else
            mesmaVersao = false;
      }
      return mesmaVersao;
   }
}
