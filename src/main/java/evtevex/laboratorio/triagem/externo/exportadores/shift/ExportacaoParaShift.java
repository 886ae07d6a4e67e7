/*
 * Sends each requisição of an external-lab lote to a SOAP web service (ImportaPedido) over HTTPS,
 * then records the reply and prints the labels it returns. exportarExames checks the connection,
 * groups multiguia requisições, and for each one has montaXml rebuild the shared xml builder,
 * posts it and hands the reply to processarRetorno. A successful reply is matched back to local
 * exam and material codes through the codigoLISOrigem value "exa|mco", saved through the DAO, and
 * its labels are printed. A failed reply goes to processaErro, which shows or returns the XML that
 * was sent and removes that requisição from the lote. The class also reverts lotes after a
 * confirmation and builds the lote situation report.
 */
package evtevex.laboratorio.triagem.externo.exportadores.shift;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.VisualizaErroRetornoWebService;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.shift.ComunicacaoShift;
import evtevex.laboratorio.util.parsers.shift.ShiftCampos;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.relatorio.Gerador;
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
import java.awt.Dimension;
import java.io.File;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ExportacaoParaShift extends IntegracaoLabExterno implements Exportador {

    /**
     * Set once per instance: debug logging is on only if a file named debug.evtevex exists in the
     * user's home folder when this exporter is created.
     */
    boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    /**
     * Data access object for this exporter: it looks up card numbers and lote codes, and it saves
     * recipients and web service replies.
     */
    private transient final ExportacaoParaShiftDao dao;
    /**
     * Shared request builder. montaXml clears and refills it for each requisição, and
     * processarRetorno and processaErro read it afterwards, so both must finish before the next
     * loop pass rebuilds it.
     */
    private transient XMLStringBuilder xml = new XMLStringBuilder(true);
    /**
     * Text of the last web service reply, after XML unescaping. It is reset to null before every
     * request.
     */
    private String retornoShift = null;

    /**
     * Keys read from the lab's configuracaoLabExterno string with StringUtil.getValor. The
     * ID_LABORATORIO key is also what getTagCodigo reports.
     */
    private static final String ID_LABORATORIO = "idLaboratorio";
    private static final String SENHA = "senha";
    private static final String WEB_SERVICE = "enderecoWebService";

    public ExportacaoParaShift() {
        dao = new ExportacaoParaShiftDao();
    }

    @Override
    public String getTagCodigo() {
        // Returns the key name itself, not the configured laboratory id.
        return ID_LABORATORIO;
    }

    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno,
            String numeroLote,
            String configuracaoLabExterno,
            boolean reenvio,
            List<Registro> requisicoes,
            int colunaOrdenacao,
            boolean isColetaWeb,
            int agruparInterface,
            Statement st,
            Statement st2,
            Statement st3,
            String variaveisLogin,
            boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
            boolean agruparEtqPorQtde,
            String tipoExportacaoInterface,
            int digitosTuboFilial,
            int digitosTuboRequisicao,
            int digitosTuboTubo,
            boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario,
            String tipoIntegracao,
            String tamanhoNomeImpressora,
            String[] impressorasLocais,
            ImpressorasLabExterno impressoras,
            String tipoEtiquetaSoroteca,
            Callable<Boolean> arquivar,
            Callable<Boolean> anular,
            LaboratorioExterno labExterno,
            boolean agruparMultiguia,
            String filialPadrao,
            Statement stEstorno) {

        // One result object is shared by every requisição in the loop, so error messages from
        // several requisições build up in it.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        String enderecoWebService = StringUtil.getValor(configuracaoLabExterno, WEB_SERVICE);
        ComunicacaoShift comunicacao = new ComunicacaoShift(enderecoWebService);

        // When the service cannot be reached, the lote that was already recorded is undone and the
        // method returns without sending anything. If removerLote throws, the error is shown and
        // execution continues into the send loop below.
        if (!comunicacao.conexaoValida(isColetaWeb)) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", Funcoes.MENSAGEM_AVISO);
            try {
                // Reverte as alterações que foram realizadas, pois não houve conexão com o web service
                removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
                retorno.setImprimiu(false);
                return retorno;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            }
        }

        // Requisições are regrouped for multiguia before any XML is built, so the loop below works
        // on the grouped list rather than the caller's list.
        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
        String idLaboratorio = StringUtil.getValor(configuracaoLabExterno, ID_LABORATORIO);
        String senha = StringUtil.getValor(configuracaoLabExterno, SENHA);

        try {
            // Requests are sent one at a time, and each requisição is fully processed (recipients
            // saved, labels printed, or the lote undone) before the next is sent.
            for (Registro requisicao : requisicoes) {
                montaXml(idLaboratorio, senha, requisicao, st, digitosTuboFilial, digitosTuboRequisicao);
                if (debug) {
                    // A senha não deve aparecer no log
                    mensagemRetorno("ENVIO \n" + xml.toString().replaceAll("(?s)<shif:Senha>.*?</shif:Senha>", "<shif:Senha>****</shif:Senha>"));
                }
                // A new client is built for every requisição, using the SSL socket factory
                // supplied by ComunicacaoShift.
                CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(comunicacao.construirSSL()).build();
                // The second argument is the SOAP action for ImportaPedido that goes with the body
                // built by montaXml.
                HttpUriRequest request = comunicacao.request(xml.toString(), "http://www.shift.com.br/shift.bs.WSApoio.ImportaPedido");
                CloseableHttpResponse response = client.execute(request);

                // Resetting here means a non-OK HTTP status yields no reply text, instead of
                // reusing the previous requisição's answer.
                retornoShift = null;
                if (comunicacao.statusOK(response)) {
                    HttpEntity entity = response.getEntity();
                    retornoShift = EntityUtils.toString(entity);
                }

                retornoShift = StringUtil.xmlToTexto(retornoShift);
                // Throws NumberFormatException if codLabExterno or numeroLote is not an integer
                // string. That exception ends the loop in the catch below.
                LoteExternoRequisicaoVO vo = constuirLoteExternoRequisicaoVO(requisicao, codLabExterno, numeroLote);
                processarRetorno(isColetaWeb, retornoShift, vo, requisicao, xml.toString(), reenvio, numeroLote, st, agruparGuiasInterface, arquivar, anular, st2, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, impressoras.getImpressoraShift(), tipoEtiquetaSoroteca, retorno, agruparInterface, filialPadrao, variaveisLogin);
            }
            // Set to true whenever the loop completes, even if some requisições went through
            // processaErro. Their failures are reported only as messages added to retorno.
            retorno.setImprimiu(true);
            return retorno;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível criar o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            retorno.setImprimiu(false);
            return retorno;
        }
    }

    private void processarRetorno(boolean isColetaWeb, String retorno, LoteExternoRequisicaoVO vo, Registro requisicao, String xmlEnviado, boolean reenvio, String numeroLote, Statement st, boolean agruparGuiasInterface, Callable<Boolean> arquivar, Callable<Boolean> anular, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, String impressoraShift, String tipoEtiquetaSoroteca, RetornoImpressaoEtiquetas retornoEtq, int agruparInterface, String filialPadrao, String login) throws Exception {
        // Boolean.parseBoolean yields true only for the text "true" (any case). A missing tag, a
        // null reply or any other value counts as false. So an empty or failed HTTP response takes
        // the pDescricaoErro branch.
        boolean importaPedidos = Boolean.parseBoolean(StringUtil.getValor(retorno, "ImportaPedidoResult"));
        boolean possuiRetorno = Boolean.parseBoolean(StringUtil.getValor(retorno, "retorno"));
        if (debug) {
            mensagemRetorno("RETORNO: " + retorno);
        }
        // Three outcomes. If ImportaPedidoResult is false, the error is read from pDescricaoErro.
        // If it is true but retorno is false, the error is read from descErro. Only when both are
        // true are recipients saved and labels printed.
        if (importaPedidos) {
            if (!possuiRetorno) {
                UtilExportadores.adicionarMensagemRetorno(StringUtil.getValor(retorno, "descErro"), Protocolo.Shift.getDescricao(), retornoEtq);
                processaErro(StringUtil.getValor(retorno, "descErro"), vo, requisicao, reenvio, numeroLote, st, isColetaWeb, arquivar, agruparInterface, retornoEtq, filialPadrao, login);
            } else {
                // Collecting into a Set drops repeated label blocks, so a label returned twice is
                // printed once. Its string form is what gets stored as the WS reply.
                Set<String> etiquetas = StringUtil.getSetValoresTagAberta(retorno, "etiqueta", true);
                vo.setRetornoWS(etiquetas.toString());
                List<String> examesShift = StringUtil.getListValoresTagAberta(retorno, "exame", false);
                // The exam list is read back from the XML that was sent. Its codigoApoio and
                // codigoLISOrigem values are what construirRecipientes compares against the reply.
                List<String> examesOrigem = StringUtil.getListValoresTagAberta(xmlEnviado, "exame", false);
                String ordemServicoShift = StringUtil.getValor(retorno, "ordemServico");
                // The order number is stored without hyphens. For example, "12-34" is saved as
                // "1234".
                vo.setCodigoReqApoio(ordemServicoShift.replace("-", ""));
                List<ExameRequisicaoRecipienteVO> recipientes = new ArrayList<>();
                // Runs once for each exam row of the requisição. Recipients are collected first
                // and then saved in a single DAO call after the loop.
                for (Registro exa : (List<Registro>) requisicao.getValor("listaexames")) {
                    construirRecipientes(examesShift, examesOrigem, exa, recipientes, tipoEtiquetaSoroteca);

                    // The tube type passed is 1 when tipoEtiquetaSoroteca is "C" in any case, and
                    // 2 for any other value, including null.
                    ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb,
                            String.valueOf(vo.getFilialVO().getCodigo()),
                            exa.getValor("req_codigo").toString(),
                            "C".equalsIgnoreCase(tipoEtiquetaSoroteca) ? 1 : 2,
                            true,
                            true,
                            st,
                            st2,
                            digitosTuboFilial,
                            digitosTuboRequisicao,
                            digitosTuboTubo,
                            agruparInterface,
                            agruparGuiasInterface,
                            null,
                            null
                    );
                }
                // Saved only after every exam row has added its recipients, so the DAO receives
                // the complete list for this requisição.
                dao.atualizarExameRequisicaoRecipiente(recipientes, isColetaWeb, st, arquivar, anular);
                boolean agruparMultiguia = agruparMultiguia(vo.getFilialVO().getCodigo().toString(),
                        vo.getRequisicaoVO().getCodigo().toString(),
                        st,
                        agruparGuiasInterface);
                // The multiguia flag for this filial and requisição is looked up just before
                // saving the reply and order number, because the DAO save depends on it.
                dao.atualizarRetornoWSLoteExternoRequiscao(vo, agruparMultiguia, isColetaWeb, st);
                // Printing comes last, after the database updates. A failure while printing
                // therefore leaves the saved reply in place.
                imprimirEtiquetas(etiquetas, isColetaWeb, impressoraShift);
            }
        } else {
            UtilExportadores.adicionarMensagemRetorno(StringUtil.getValor(retorno, "pDescricaoErro"), Protocolo.Shift.getDescricao(), retornoEtq);
            processaErro(StringUtil.getValor(retorno, "pDescricaoErro"), vo, requisicao, reenvio, numeroLote, st, isColetaWeb, arquivar, agruparInterface, retornoEtq, filialPadrao, login);
        }
    }

    /**
     * Concatenates the label blocks returned by the service and sends them directly to the thermal
     * printer configured for this lab.
     */
    private void imprimirEtiquetas(Set<String> etiquetas, boolean isColetaWeb, String impressoraShift) {

        // The printer is chosen by matching impressoraShift through
        // Impressao.comparaNomeImpressoraReduzido.
        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraShift), isColetaWeb);

        // Remove os 10 primeiros e os 11 últimos caracteres de cada etiqueta retornada
        StringBuilder etiquetasImpressao = new StringBuilder();
        for (String etiqueta : etiquetas) {
            // For a 30-character block, characters 10 to 18 are kept (9 characters). A block
            // shorter than 21 characters makes substring throw, and the exception propagates to
            // exportarExames' catch.
            etiqueta = etiqueta.substring(10, etiqueta.length() - 11);
            etiquetasImpressao.append(etiqueta);
        }

        // Nothing is sent to the printer when the set is empty or every trimmed block is empty.
        if (!Funcoes.textoVazio(etiquetasImpressao.toString())) {
            termica.imprimirDireto(etiquetasImpressao.toString());
        }
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
        // Only the lab code and filial are used. numeroLote and codigoConvenio are ignored.
        return dao.getMaiorCodigoLote(labExterno.codigoLab, st, filial);
    }

    /**
     * Builds the lote situation report for this lote and lab. Coleta web gets PDF bytes back. On
     * the desktop a modal preview is shown and an empty array is returned. An empty report model
     * also returns an empty array.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        // With no rows in the model, neither the PDF nor the preview is produced.
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                // The report is run without preview in coleta web mode, and the resulting report
                // object is turned into PDF bytes.
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
                JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.50f);
                // Closing the preview disposes the dialog, which lets the blocking setVisible call
                // return.
                gerador.setAcaoFechar(dialogo::dispose);
                gerador.executar(xmlRelatorio, modelo, variaveis);
                ScreenUtil.centralizar(dialogo);
                // Because the dialog is modal, this call blocks until the user closes the preview.
                dialogo.setVisible(true);
            }
        }
        return new byte[0];
    }

    /**
     * Handles a rejected requisição. The error is shown (desktop) or attached to the result
     * (coleta web), and then only this requisição is removed from the lote.
     */
    private void processaErro(String retorno, LoteExternoRequisicaoVO vo, Registro requisicao, boolean reenvio, String numeroLote, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, RetornoImpressaoEtiquetas retornoImpressao, String filialPadrao, String login) throws Exception {

        // For example, lote 57 gives the file name remessa_57.xml.
        String nomeArquivo = "remessa_" + numeroLote + ".xml";
        ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(retorno, "");
        if (!isColetaWeb) {
            // On the desktop the error window decides whether the XML is saved. If novaInstancia
            // returns null, no file is written.
            VisualizaErroRetornoWebService telaVisualizacaoErro = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
                    "Erro ao enviar lotes", erroRetornoWebServiceLabExterno,
                    true, "Shift");
            if (telaVisualizacaoErro != null) {
                if (telaVisualizacaoErro.isGerarArquivo()) {
                    // Writes the current xml builder, which still holds this requisição's request,
                    // because the next loop pass has not yet rebuilt it.
                    gerarArquivo(xml.toString(), new File(nomeArquivo), reenvio, "Arquivo de exportação Shift (*.xml)");
                }
            }
        } else {
            // Coleta web has no dialog, so the file name, the XML and the extension are handed
            // back in the result for the caller to offer.
            retornoImpressao.setNomeArquivoLote(nomeArquivo);
            retornoImpressao.setXmlLote(xml.toString());
            retornoImpressao.setExtensaoArquivo("xml");
            UtilExportadores.adicionarMensagemRetorno(erroRetornoWebServiceLabExterno.getXmlErro(), "Alvaro", retornoImpressao);
        }
        // Wraps just this requisição in a fixed-size single-element list, so removerLote undoes
        // only it and not the whole lote.
        List<Registro> requisicoes = Arrays.asList(requisicao);
        removerLote(vo.getLabExternoVO().getCodigo().toString(), requisicoes, vo.getLoteExternoVO().getCodigo().toString(), st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
    }

    /**
     * Builds the lote-requisição record from the row's fil_codigo, req_codigo and req_codigomae
     * and from the lab and lote numbers parsed as integers. The mother requisição is stored as a
     * one-element multiguia array.
     */
    private LoteExternoRequisicaoVO constuirLoteExternoRequisicaoVO(Registro requisicao, String codLabExterno, String numeroLote) {
        LoteExternoRequisicaoVO vo = new LoteExternoRequisicaoVO();
        FilialVO filial = new FilialVO();
        filial.setCodigo(requisicao.getInt("fil_codigo"));

        LabExternoVO labExterno = new LabExternoVO();
        labExterno.setCodigo(Integer.valueOf(codLabExterno));

        RequisicaoVO reqVO = new RequisicaoVO();
        reqVO.setCodigo(requisicao.getInt("req_codigo"));
        Integer codigoMae = requisicao.getInt("req_codigomae");
        reqVO.setRequisicoesMultiguia(new Integer[]{codigoMae});

        LoteExternoVO loteExterno = new LoteExternoVO();
        loteExterno.setCodigo(Integer.valueOf(numeroLote));

        vo.setFilialVO(filial);
        vo.setLabExternoVO(labExterno);
        vo.setRequisicaoVO(reqVO);
        vo.setLoteExternoVO(loteExterno);
        return vo;
    }

    /**
     * Matches each exam returned by the service to the sent exam with the same codigoApoio
     * (case-insensitive). It then keeps only the pair whose codigoLISOrigem equals this exam row's
     * exa_codigo and mco_codigo. Each match adds one recipient carrying the returned barcode, and
     * the list passed in is both filled and returned.
     */
    private List<ExameRequisicaoRecipienteVO> construirRecipientes(List<String> examesShift, List<String> examesOrigem, Registro requisicao, List<ExameRequisicaoRecipienteVO> recipientes, String tipoEtiquetaSoroteca) {

        FilialVO filial = new FilialVO();
        filial.setCodigo(requisicao.getInt("fil_codigo"));

        RequisicaoVO reqVO = new RequisicaoVO();
        reqVO.setCodigo(requisicao.getInt("req_codigo"));
        // This is a nested loop over the returned exams and the sent exams. The inner break stops
        // scanning sent exams once a returned exam has produced a recipient.
        for (String exaShift : examesShift) {
            String codExameShift = StringUtil.getValor(exaShift, "codigo");
            for (String exaOrigem : examesOrigem) {
                String codExameApoio = StringUtil.getValor(exaOrigem, "codigoApoio");
                if (codExameShift.equalsIgnoreCase(codExameApoio)) {
                    String codBarraShift = StringUtil.getValor(exaShift, "codigoBarra");
                    String codOrigem = StringUtil.getValor(exaOrigem, "codigoLISOrigem");
                    // The value was written by gerarDadosExameNoXml as "exa_codigo|mco_codigo".
                    // For example, "GLI|5" gives exam GLI and material 5. A value without "|"
                    // makes index 1 throw.
                    String[] exameMaterial = codOrigem.split("\\|");
                    String exaCodigo = exameMaterial[0];
                    String mcoCodigo = exameMaterial[1];
                    // Both the exam code and the material code must match the current row. This is
                    // what stops a returned exam from being tied to another row that has the same
                    // codigoApoio.
                    if (exaCodigo.equals(requisicao.getValor("exa_codigo")) && mcoCodigo.equals(requisicao.getValor("mco_codigo").toString())) {

                        ExameVO exame = new ExameVO();
                        exame.setCodigo(exaCodigo);
                        MaterialColetaVO material = new MaterialColetaVO();
                        material.setCodigo(Integer.valueOf(mcoCodigo));

                        ExameRequisicaoRecipienteVO vo = new ExameRequisicaoRecipienteVO();
                        vo.setFilial(filial);
                        vo.setRequisicao(reqVO);
                        vo.setCodigoApoiado(codBarraShift);
                        vo.setMatColeta(material);
                        vo.setExame(exame);
                        vo.setTipoEtiqueta(tipoEtiquetaSoroteca);

                        recipientes.add(vo);
                        break;
                    }
                }
            }
        }
        return recipientes;
    }

    /**
     * Clears the shared builder and writes the SOAP envelope with the lab id and password. The
     * pedido list from gerarXml is written between CDATA markers, so the service receives it as
     * text inside ListaPedidoLab.
     */
    private void montaXml(String idLaboratorio, String senha, Registro requisicao, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {
        xml.limpar();
        xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:shif=\"http://www.shift.com.br\">");
        xml.escrever("<soapenv:Header/>");
        xml.abrir("soapenv:Body");
        xml.escrever("<shif:ImportaPedido>");
        xml.escrever("shif:IdLaboratorio", idLaboratorio);
        xml.escrever("shif:Senha", senha);
        xml.escrever("<shif:ListaPedidoLab><![CDATA[");
        // gerarXml writes into the same builder at this point. Its return value is not used here.
        gerarXml(requisicao, st, digitosTuboFilial, digitosTuboRequisicao);
        xml.escrever("]]></shif:ListaPedidoLab>");
        xml.escrever("</shif:ImportaPedido>");
        xml.fechar("soapenv:Body");
        xml.escrever("</soapenv:Envelope>");
    }

    /**
     * Writes one pedido: the order number, the patient block and the exam list. It returns the
     * whole builder content, which includes the envelope opened by montaXml.
     */
    private String gerarXml(Registro requisicao, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {

        xml.abrir(ShiftCampos.LISTA_PEDIDO_LAB.getTag());
        xml.abrir(ShiftCampos.PEDIDOLAB.getTag());
        xml.abrir(ShiftCampos.PEDIDO.getTag());
        // The order number is fil_codigo passed through Funcoes.preencheZero with
        // digitosTuboFilial, followed by req_codigo passed through it with digitosTuboRequisicao.
        String ordemServico = Funcoes.preencheZero(requisicao.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(requisicao.getString("req_codigo"), digitosTuboRequisicao);
        xml.escrever(ShiftCampos.ORDEM_SERVICO.getTag(), ordemServico);
        xml.fechar(ShiftCampos.PEDIDO.getTag());

        gerarDadosPacienteNoXml(xml, requisicao, st);
        gerarDadosExamesNoXml(xml, requisicao);

        xml.fechar(ShiftCampos.PEDIDOLAB.getTag());
        xml.fechar(ShiftCampos.LISTA_PEDIDO_LAB.getTag());

        return xml.toString();
    }

    /**
     * Writes the patient block. Code and name are cut by each field's getConteudoTagTamanhoMaximo,
     * and the name then has its accents removed.
     */
    private void gerarDadosPacienteNoXml(XMLStringBuilder xml, Registro requisicao, Statement st) throws XMLStringBuilderException, ParseException {
        xml.abrir(ShiftCampos.PACIENTE.getTag());

        xml.escrever(ShiftCampos.PAC_CODIGO.getTag(), ShiftCampos.PAC_CODIGO.getConteudoTagTamanhoMaximo(requisicao.getString("pac_codigo")));
        xml.escrever(ShiftCampos.PAC_NOME.getTag(), StringUtil.removerAcentos(ShiftCampos.PAC_NOME.getConteudoTagTamanhoMaximo(requisicao.getString("pac_nome"))));
        xml.escrever(ShiftCampos.PAC_SEXO.getTag(), requisicao.getString("pac_sexo"));
        Date dataNascimento = requisicao.getDate("pac_datanasc");
        // A null birth date is sent as an empty tag. Otherwise it is formatted yyyy-MM-dd.
        xml.escrever(ShiftCampos.PAC_DATA_NASCIMENTO.getTag(), dataNascimento == null ? "" : Funcoes.formataData("yyyy-MM-dd", dataNascimento));

        // The card number is looked up in the database for each requisição. An empty result is
        // sent as an empty tag.
        String cartaoSUS = dao.pesquisarCartaoSUS(requisicao.getString("req_codigo"), requisicao.getString("fil_codigo"), st);
        xml.escrever(ShiftCampos.PAC_CNS.getTag(), Funcoes.textoVazio(cartaoSUS) ? "" : cartaoSUS);

        xml.fechar(ShiftCampos.PACIENTE.getTag());
    }

    /**
     * Writes one exame element per exam. An exam row with a non-empty nested listaexames is
     * replaced by its sub-exams, so a parent with three sub-exams produces three elements and none
     * for the parent itself.
     */
    private void gerarDadosExamesNoXml(XMLStringBuilder xml, Registro requisicao) throws XMLStringBuilderException {
        xml.abrir(ShiftCampos.EXAMES.getTag());

        List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
        for (Registro exame : exames) {
            List<Registro> listaExamesDesmembrados = (List<Registro>) exame.getValor("listaexames");
            if (null != listaExamesDesmembrados && !listaExamesDesmembrados.isEmpty()) {
                for (Registro exameDesmembrado : listaExamesDesmembrados) {
                    gerarDadosExameNoXml(xml, requisicao, exameDesmembrado);
                }
            } else {
                gerarDadosExameNoXml(xml, requisicao, exame);
            }
        }

        xml.fechar(ShiftCampos.EXAMES.getTag());
    }

    private void gerarDadosExameNoXml(XMLStringBuilder xml, Registro requisicao, Registro exame) throws XMLStringBuilderException {
        // The code sent to the service comes from the codigo value in the exam's ele_xmllabexterno
        // configuration, not from exa_codigo.
        String configuracaoExameShift = exame.getString("ele_xmllabexterno");
        String codigoExameShift = StringUtil.getValor(configuracaoExameShift, "codigo");
        // Builds the "exa|mco" origin key that construirRecipientes later splits back into the
        // exam code and the material code.
        String codigoOrigem = exame.getString("exa_codigo").concat("|").concat(exame.getString("mco_codigo"));
        xml.abrir(ShiftCampos.EXAME.getTag());
        xml.escrever(ShiftCampos.EXA_CODIGO_APOIO.getTag(), codigoExameShift);
        xml.escrever(ShiftCampos.EXA_CODIGO_LIS_ORIGEM.getTag(), codigoOrigem);
        // Every exame element repeats the same requesting doctor taken from the requisição row.
        gerarDadosMedicoNoXml(xml, requisicao);
        xml.fechar(ShiftCampos.EXAME.getTag());
    }

    /**
     * Writes a single medico block from the requisição's med_ columns. The name is cut to its
     * field's maximum length and has its accents removed.
     */
    private void gerarDadosMedicoNoXml(XMLStringBuilder xml, Registro requisicao) throws XMLStringBuilderException {
        xml.abrir(ShiftCampos.MEDICOS.getTag());
        xml.abrir(ShiftCampos.MEDICO.getTag());
        xml.escrever(ShiftCampos.MED_NOME.getTag(), StringUtil.removerAcentos(ShiftCampos.MED_NOME.getConteudoTagTamanhoMaximo(requisicao.getString("med_nome"))));
        xml.escrever(ShiftCampos.MED_CRM.getTag(), requisicao.getString("med_crm"));
        xml.escrever(ShiftCampos.MED_CONSELHO.getTag(), requisicao.getString("med_conselho"));
        xml.escrever(ShiftCampos.MED_UF.getTag(), requisicao.getString("med_uf"));
        xml.fechar(ShiftCampos.MEDICO.getTag());
        xml.fechar(ShiftCampos.MEDICOS.getTag());
    }

    /**
     * Logs at INFO level through java.util.logging. It is called only when debug is on.
     */
    private void mensagemRetorno(String mensagem) {
        Logger logger = Logger.getLogger(ExportacaoParaShift.class.getName());
        logger.log(Level.INFO, mensagem);
    }

    /**
     * Reverts a lote only after the user confirms on the desktop. The actual revert is done by the
     * superclass.
     */
    @Override
    public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login, int digitosTuboFilial, int digitosTuboRequisicao, String filialPadrao) throws Exception {
        RetornoEstornarLote retorno = new RetornoEstornarLote();

        // Coleta web skips the confirmation and always reverts. On the desktop only YES_OPTION
        // proceeds. Any other answer returns an empty RetornoEstornarLote.
        boolean isEstornar = false;
        if (!isColetaWeb) {
            String mensagem = "Já solicitou o Cancelamento do Lote/Requisição no Laboratório Shift? "
                    + "O lote só deve ser estornado, após cancelamento no Shift, pois esse processo no sistema Evtevex, não poderá mais ser revertido. Confirma o estorno?";
            isEstornar = Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
        }

        if (isEstornar || isColetaWeb) {
            // The superclass receives labSelecionado.codigoLab in place of the codLabExterno
            // parameter.
            retorno = super.estornarExames(labSelecionado.codigoLab, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao);
        }
        return retorno;
    }
}
