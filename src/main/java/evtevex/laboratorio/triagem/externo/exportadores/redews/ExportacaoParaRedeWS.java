/*
 * Sends laboratory requisitions to the Rede support laboratory's SOAP service, prints the labels
 * it returns, and can cancel and reverse them. exportarExames builds one XML order per requisition
 * through gerarXml and its helpers and sends it with importaPedido. processarRetorno then either
 * undoes that requisition's lot or saves the returned barcodes and order number and prints the
 * labels. estornarExames first cancels each requisition on the service through
 * cancelarRequisicoesWebService, and only the requisitions the service confirms are reversed
 * internally by the inherited reversal. Each remote operation first checks reachability with
 * conexaoValida.
 */
package evtevex.laboratorio.triagem.externo.exportadores.redews;

import br.com.shift.www.WSApoioSoapProxy;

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
import evtevex.model.dao.triagem.externo.exportadores.ExportacaoParaRedeWSDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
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

import javax.swing.JDialog;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.StringHolder;

public class ExportacaoParaRedeWS extends IntegracaoLabExterno implements Exportador {

    /**
     * Created once per exporter; every database update and lookup below goes through it, always
     * with the Statement the caller supplies.
     */
    private final ExportacaoParaRedeWSDao dao;
    /**
     * This is shown before an internal reversal without a connection, because that reversal cannot
     * be undone in Evtevex.
     */
    public static final String MENSAGEM_ESTORNO_LOTE = "Já solicitou o Cancelamento do Lote/Requisição no Laboratório Rede? O lote só deve ser estornado, após cancelamento no Rede, pois esse processo no sistema Evtevex, não poderá mais ser revertido. Confirma o estorno ?";
    /**
     * Marker stored in the map built by cancelarRequisicoesWebService for a confirmed
     * cancellation; estornarExames compares against it with equals, so any other value, including
     * an empty string, counts as a failure.
     */
    public static final String REQUISICAO_CANCELADA = "CANCELADA";
    /**
     * Evaluated once per instance. The file debug.evtevex in the user's home folder turns on
     * printing of the raw service responses.
     */
    boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    public ExportacaoParaRedeWS() {
        this.dao = new ExportacaoParaRedeWSDao();
    }

    /**
     * Same key that exportarExames and cancelarRequisicoesWebService read from the lab
     * configuration to get the laboratory identifier sent to the service.
     */
    @Override
    public String getTagCodigo() {
        return "idLaboratorio";
    }

    /**
     * Most parameters exist to satisfy the Exportador contract; this path uses the lot and lab
     * codes, the configuration string, the grouping flags, the tube digit counts, the label type,
     * the printers and the archive/cancel callbacks.
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {

        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // Without a reachable endpoint nothing is sent: the user is warned (in the result for web
        // collection, by dialog otherwise) and the lot just created for these requisitions is
        // removed.
        if (!conexaoValida(configuracaoLabExterno, isColetaWeb)) {
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno("Não foi possível conectar ao servidor. Verifique sua internet.", Protocolo.RedeWS.getDescricao(), retorno);
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", Funcoes.MENSAGEM_AVISO);
            }
            try {
                removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface,filialPadrao,variaveisLogin);
                retorno.setImprimiu(false);
                return retorno;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            }
        }

        // Requisitions are regrouped by multi-guide before any XML is built, so each entry in the
        // loop below becomes one order on the service.
        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);

        // Identifier, password and endpoint address are all read from the same configuration
        // string of the external lab.
        String idLaboratorio = StringUtil.getValor(configuracaoLabExterno, "idLaboratorio");
        String senha = StringUtil.getValor(configuracaoLabExterno, "senha");

        WSApoioSoapProxy proxy = new WSApoioSoapProxy(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"));
        List<byte[]> etqs = new ArrayList();

        try {
            // One SOAP call per requisition; the service reports through the two string holders,
            // and the boolean holder is not read here.
            for (Registro requisicao : requisicoes) {
                StringHolder pRetornoCliente = new StringHolder();
                StringHolder pDescricaoErro = new StringHolder();

                LoteExternoRequisicaoVO vo = constuirLoteExternoRequisicaoVO(requisicao, codLabExterno, numeroLote);
                String xml = gerarXml(requisicao, digitosTuboFilial, digitosTuboRequisicao, st);

                proxy.importaPedido(idLaboratorio, senha, xml, new BooleanHolder(), pRetornoCliente, pDescricaoErro);

                // Labels of each requisition are collected in order and printed per requisition by
                // processarRetorno; an exception from any requisition stops the loop and goes to
                // the catch below.
                etqs.add(processarRetorno(pRetornoCliente, pDescricaoErro, vo, requisicao, xml, isColetaWeb, st, agruparGuiasInterface, tipoEtiquetaSoroteca, impressoras, agruparInterface, arquivar, anular, st2, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo,filialPadrao,variaveisLogin));
            }

            // numeroLote must be numeric; otherwise Integer.valueOf throws and the catch reports
            // failure with imprimiu false.
            retorno.setCodigoLote(Integer.valueOf(numeroLote));
            retorno.setImprimiu(true);

            Map<String, List<byte[]>> etiquetasLab = new HashMap();

            // Any labels already stored under the "redews" key are appended after this run's
            // labels, and the merged list replaces the map so only that key remains.
            List<byte[]> etq = (retorno.getEtiquetasLabExterno() != null && !retorno.getEtiquetasLabExterno().isEmpty() ? retorno.getEtiquetasLabExterno().get("redews") : new ArrayList<>());
            etqs.addAll(etq);
            etiquetasLab.put("redews", etqs);
            retorno.setEtiquetasLabExterno(etiquetasLab);

            return retorno;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível criar o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            UtilExportadores.adicionarMensagemRetorno("Não foi possível criar o lote solicitado.<br>" + e.getMessage(), Protocolo.RedeWS.getDescricao(), retorno);
        }
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Builds the lot-requisition record that processarRetorno later updates; codLabExterno and
     * numeroLote must parse as integers. The multi-guide array holds only the mother requisition
     * code from req_codigomae.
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
     * Exactly one of two branches runs once the service answered: an error description makes this
     * requisition's lot be undone, otherwise the answer is stored and its labels printed.
     */
    private byte[] processarRetorno(StringHolder pRetornoCliente, StringHolder pDescricaoErro, LoteExternoRequisicaoVO vo, Registro requisicao, String xmlEnviado, boolean isColetaWeb, Statement st, boolean isAgruparGuiasInterface, String tipoEtiquetaSoroteca, ImpressorasLabExterno impressoras, int agruparInterface, Callable<Boolean> arquivar, Callable<Boolean> anular, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,String filialPadrao,String login) throws Exception {

        // An empty client response with no error description does nothing and returns null, so
        // the label list in exportarExames can hold null entries.
        if (!Funcoes.textoVazio(pRetornoCliente.value) || !Funcoes.textoVazio(pDescricaoErro.value)) {
            if (debug) {
                System.out.println("RETORNO: " + pRetornoCliente.value);
            }

            // An error description wins even when a client response is also present; only that
            // single requisition is removed from the lot, the others of the loop are kept.
            if (!Funcoes.textoVazio(pDescricaoErro.value)) {
                if (!isColetaWeb) {
                    ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno(pDescricaoErro.value, "");
                    VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Erro ao enviar lotes", erroRetornoWebServiceLabExterno, true, "Rede");
                }
                List<Registro> requisicoes = Arrays.asList(requisicao);
                removerLote(vo.getLabExternoVO().getCodigo().toString(), requisicoes, vo.getLoteExternoVO().getCodigo().toString(), st, isColetaWeb, arquivar, agruparInterface,filialPadrao,login);
            } else {

                // The returned etiqueta values are kept as a set, and the set's string form is
                // what gets saved as the raw service return of the lot record.
                Set<String> etiquetas = StringUtil.getSetValoresTagAberta(pRetornoCliente.value, "etiqueta", true);
                vo.setRetornoWS(etiquetas.toString());

                // Response exams are matched against the exams sent in xmlEnviado, which is why
                // the sent XML is passed in here.
                List<String> examesRede = StringUtil.getListValoresTagAberta(pRetornoCliente.value, "exame", false);
                List<String> examesOrigem = StringUtil.getListValoresTagAberta(xmlEnviado, "exame", false);

                List<ExameRequisicaoRecipienteVO> recipientes = construirRecipientes(examesRede, examesOrigem, requisicao, tipoEtiquetaSoroteca);
                String ordemServicoRedeWS = StringUtil.getValor(pRetornoCliente.value, "ordemServico");
                // The service's order number is saved with every hyphen removed, so "12-34"
                // becomes "1234".
                vo.setCodigoReqApoio(ordemServicoRedeWS.replace("-", ""));

                // Recipients are created before dao.atualizarExameRequisicaoRecipiente runs, so
                // the returned barcodes are written onto recipient rows that already exist.
                ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, String.valueOf(vo.getFilialVO().getCodigo()), String.valueOf(vo.getRequisicaoVO().getCodigo()), tipoEtiq, true, true, st, st2, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, isAgruparGuiasInterface, null, null);
                dao.atualizarExameRequisicaoRecipiente(recipientes, st);

                // The multi-guide grouping is recomputed for this filial and requisition and
                // decides how the lot-requisition row is updated.
                boolean agruparMultiguia = agruparMultiguia(vo.getFilialVO().getCodigo().toString(), vo.getRequisicaoVO().getCodigo().toString(), st, isAgruparGuiasInterface);
                dao.atualizarRetornoWSLoteExternoRequiscao(vo, agruparMultiguia, st);

                return imprimirEtiquetas(etiquetas, isColetaWeb, impressoras, agruparInterface, st, arquivar, anular);

            }
        }
        return null;
    }

    /**
     * Pairs each exam in the service response with the sent exam whose codigoApoio equals its
     * codigo, ignoring case; only the first such sent exam is used, and response exams with no
     * match produce no recipient. All recipients share the same filial and requisition objects.
     */
    private List<ExameRequisicaoRecipienteVO> construirRecipientes(List<String> examesRede, List<String> examesOrigem, Registro requisicao, String tipoEtiquetaSoroteca) {

        List<ExameRequisicaoRecipienteVO> recipientes = new ArrayList();
        FilialVO filial = new FilialVO();
        filial.setCodigo(requisicao.getInt("fil_codigo"));
        RequisicaoVO reqVO = new RequisicaoVO();
        reqVO.setCodigo(requisicao.getInt("req_codigo"));

        for (String exaRede : examesRede) {
            String codExameRede = StringUtil.getValor(exaRede, "codigo");

            for (String exaOrigem : examesOrigem) {
                String codExameApoio = StringUtil.getValor(exaOrigem, "codigoApoio");

                if (codExameRede.equalsIgnoreCase(codExameApoio)) {

                    String codBarraRede = StringUtil.getValor(exaRede, "codigoBarra");
                    String codOrigem = StringUtil.getValor(exaOrigem, "codigoLISOrigem");

                    // codigoLISOrigem is the "exa_codigo|mco_codigo" pair written by
                    // gerarDadosExamesNoXml; for "GLI|3" the exam code is "GLI" and the material
                    // is 3. mco_codigo must be numeric for Integer.valueOf.
                    String[] exameMaterial = codOrigem.split("\\|");

                    String exaCodigo = exameMaterial[0];
                    String mcoCodigo = exameMaterial[1];

                    ExameVO exame = new ExameVO();
                    exame.setCodigo(exaCodigo);

                    MaterialColetaVO material = new MaterialColetaVO();
                    material.setCodigo(Integer.valueOf(mcoCodigo));

                    ExameRequisicaoRecipienteVO vo = new ExameRequisicaoRecipienteVO();

                    vo.setFilial(filial);
                    vo.setRequisicao(reqVO);
                    // The barcode the service assigned becomes the recipient's supported-lab code,
                    // stored by the DAO update in processarRetorno.
                    vo.setCodigoApoiado(codBarraRede);
                    vo.setMatColeta(material);
                    vo.setExame(exame);
                    vo.setTipoEtiqueta(tipoEtiquetaSoroteca);

                    recipientes.add(vo);
                    break;
                }
            }
        }
        return recipientes;
    }

    /**
     * Concatenates all label bodies into one print job for the thermal printer chosen by
     * getImpressora and returns the bytes from imprimirDireto; when there is nothing to print an
     * empty array is returned.
     */
    private byte[] imprimirEtiquetas(Set<String> etiquetas, boolean isColetaWeb, ImpressorasLabExterno impressoras, int agruparInterface, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {
        byte[] retorno = new byte[]{};
        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(getImpressora(impressoras, agruparInterface)), isColetaWeb);
        StringBuilder etiquetasImpressao = new StringBuilder();
        for (String etiqueta : etiquetas) {
            // Drops the first 10 and the last 11 characters of each returned label before
            // printing; a label shorter than 21 characters makes substring throw.
            etiqueta = etiqueta.substring(10, etiqueta.length() - 11);
            etiquetasImpressao.append(etiqueta);
        }

        if (!Funcoes.textoVazio(etiquetasImpressao.toString())) {
            retorno = termica.imprimirDireto(etiquetasImpressao.toString(), true, st, isColetaWeb, arquivar, anular);
        }
        return retorno;
    }

    /**
     * The Rede printer is used when configured; otherwise the fallback depends on grouping: with
     * agruparInterface 0 the collection-label printer, with any other value the triage-label
     * printer.
     */
    public String getImpressora(ImpressorasLabExterno impressoras, int agruparInterface) {
        String impressora = impressoras.getImpressoraRedeWS();

        if (Funcoes.textoVazio(impressora)) {

            impressora = impressoras.getImpressoraEtqTriagem();

            if (agruparInterface == 0) {
                impressora = impressoras.getImpressoraEtqColeta();
            }

        }

        return impressora;
    }

    /**
     * Only the lab code and filial reach the DAO; numeroLote and codigoConvenio do not affect the
     * result.
     */
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
        return dao.getMaiorCodigoLote(labExterno.codigoLab, st,filial);
    }

    /**
     * With no rows for the lot nothing is generated and an empty array is returned. For web
     * collection the report is returned as PDF bytes; on the desktop it is shown in a preview
     * dialog and an empty array is returned.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);

        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);

            Map<String, Object> variaveis = new HashMap();
            variaveis.put("filtroLote", numeroLote);

            String xmlRelatorio = rel.getXMLRelatorio(st);
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
                JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
                // The dialog is modal, so setVisible below blocks until the user closes it, and
                // closing runs dispose through the generator's close action.
                dialogo.setModal(true);
                dialogo.setSize(new Dimension(750, 600));
                dialogo.setLayout(new BorderLayout());
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                gerador.setAcaoFechar(dialogo::dispose);
                gerador.executar(xmlRelatorio, modelo, variaveis);
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);
            }
        }
        return new byte[]{};
    }

    /**
     * A proxy is created only to obtain the endpoint address, which UtilExportadores.comunicacaoOk
     * probes; any exception, such as a missing or malformed address, yields false.
     */
    public boolean conexaoValida(String configuracaoLabExterno, boolean isColetaWeb) {
        boolean valida = false;
        try {
            WSApoioSoapProxy proxy = new WSApoioSoapProxy(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"));
            valida = UtilExportadores.comunicacaoOk(proxy.getEndpoint(), isColetaWeb, Protocolo.RedeWS.getDescricao()).isImprimiu();
        } catch (Exception e) {
        }
        return valida;
    }

    /**
     * Builds the order document: the list contains one order holding the order number, then the
     * patient block and the exams block, in that order.
     */
    private String gerarXml(Registro requisicao, int digitosTuboFilial, int digitosTuboRequisicao, Statement st) {

        XMLStringBuilder xml = new XMLStringBuilder();

        try {

            xml.abrir(RedeWSCampos.LISTA_PEDIDO_LAB.getTag());

            xml.abrir(RedeWSCampos.PEDIDOLAB.getTag());

            xml.abrir(RedeWSCampos.PEDIDO.getTag());
            // The order number is the filial code followed by the requisition code, each passed
            // through Funcoes.preencheZero with its configured digit count;
            // cancelarRequisicoesWebService builds the same value so a cancellation refers to this
            // order.
            String ordemServico = Funcoes.preencheZero(requisicao.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(requisicao.getString("req_codigo"), digitosTuboRequisicao);
            xml.escrever(RedeWSCampos.ORDEM_SERVICO.getTag(), ordemServico);
            xml.fechar(RedeWSCampos.PEDIDO.getTag());

            gerarDadosPacienteNoXml(xml, requisicao, st);
            gerarDadosExamesNoXml(xml, requisicao);

            xml.fechar(RedeWSCampos.PEDIDOLAB.getTag());
            xml.fechar(RedeWSCampos.LISTA_PEDIDO_LAB.getTag());

        } catch (Exception e) {
        }

        return xml.toString();
    }

    private void gerarDadosPacienteNoXml(XMLStringBuilder xml, Registro requisicao, Statement st) throws XMLStringBuilderException, ParseException {

        xml.abrir(RedeWSCampos.PACIENTE.getTag());

        // Code, name, medication and exam description go through getConteudoTagTamanhoMaximo,
        // which applies the tag's maximum length; sex, CRM, council and state are written as read.
        xml.escrever(RedeWSCampos.PAC_CODIGO.getTag(), RedeWSCampos.PAC_CODIGO.getConteudoTagTamanhoMaximo(requisicao.getString("pac_codigo")));
        xml.escrever(RedeWSCampos.PAC_NOME.getTag(), RedeWSCampos.PAC_NOME.getConteudoTagTamanhoMaximo(requisicao.getString("pac_nome")));
        xml.escrever(RedeWSCampos.PAC_SEXO.getTag(), requisicao.getString("pac_sexo"));

        Date dataNascimento = requisicao.getDate("pac_datanasc");

        // A missing birth date is sent as an empty tag; otherwise the date is written as
        // yyyy-MM-dd.
        xml.escrever(RedeWSCampos.PAC_DATA_NASCIMENTO.getTag(), dataNascimento == null ? "" : Funcoes.formataData("yyyy-MM-dd", dataNascimento));
        // Height, weight and last menstrual date are always emitted, as empty tags when blank.
        xml.escrever(RedeWSCampos.PAC_ALTURA.getTag(), Funcoes.textoVazio(requisicao.getString("req_altura")) ? "" : requisicao.getString("req_altura"));
        xml.escrever(RedeWSCampos.PAC_PESO.getTag(), Funcoes.textoVazio(requisicao.getString("req_peso")) ? "" : requisicao.getString("req_peso"));
        xml.escrever(RedeWSCampos.PAC_DUM.getTag(), Funcoes.textoVazio(requisicao.getString("req_dum")) ? "" : requisicao.getString("req_dum"));

        String cartaoSUS = dao.pesquisarCartaoSUS(requisicao.getString("req_codigo"), requisicao.getString("fil_codigo"), st);
        xml.escrever(RedeWSCampos.PAC_CNS.getTag(), Funcoes.textoVazio(cartaoSUS) ? "" : cartaoSUS);

        List<MedicamentoVO> medicamentos = dao.pesquisarMedicamentosPorRequisicao(requisicao.getString("req_codigo"), requisicao.getString("fil_codigo"), st);

        // The medication tag is written only when the requisition has medications. Each one's
        // string form is followed by " ,", and the last two characters are cut, so A and B become
        // "A ,B".
        if (!medicamentos.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            medicamentos.forEach(m -> {
                sb.append(m).append(" ,");
            });

            xml.escrever(RedeWSCampos.PAC_MEDICAMENTO.getTag(), RedeWSCampos.PAC_MEDICAMENTO.getConteudoTagTamanhoMaximo(sb.toString().substring(0, sb.toString().length() - 2)));
        }

        xml.fechar(RedeWSCampos.PACIENTE.getTag());
    }

    /**
     * An exam with a non-empty nested listaexames sends one exam element per nested exam instead
     * of itself; otherwise the exam itself is sent. Both paths write the same fields.
     */
    private void gerarDadosExamesNoXml(XMLStringBuilder xml, Registro requisicao) throws XMLStringBuilderException {

        xml.abrir(RedeWSCampos.EXAMES.getTag());
        List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
        for (Registro exame : exames) {

            List<Registro> listaExamesDesmembrados = (List<Registro>) exame.getValor("listaexames");

            if (null != listaExamesDesmembrados && !listaExamesDesmembrados.isEmpty()) {

                for (Registro exameDesmembrado : listaExamesDesmembrados) {

                    String configuracaoExameRede = exameDesmembrado.getString("ele_xmllabexterno");
                    String codigoExameRede = StringUtil.getValor(configuracaoExameRede, "codigo");
                    String descricaoExameRede = StringUtil.getValor(configuracaoExameRede, "descricao");
                    // This "exam|material" value is echoed by the service and later split back by
                    // construirRecipientes.
                    String codigoOrigem = exameDesmembrado.getString("exa_codigo").concat("|")
                            .concat(exameDesmembrado.getString("mco_codigo"));

                    xml.abrir(RedeWSCampos.EXAME.getTag());

                    xml.escrever(RedeWSCampos.EXA_CODIGO_APOIO.getTag(), codigoExameRede);
                    xml.escrever(RedeWSCampos.EXA_CODIGO_LIS_ORIGEM.getTag(), codigoOrigem);
                    xml.escrever(RedeWSCampos.EXA_DESCRICAO.getTag(), RedeWSCampos.EXA_DESCRICAO.getConteudoTagTamanhoMaximo(descricaoExameRede));
                    // The doctor block is repeated inside every exam element, always from the
                    // requisition's doctor fields.
                    gerarDadosMedicoNoXml(xml, requisicao);
                    // Urgency comes from the requisition record, not the exam: "true" in any case
                    // sends 2, anything else 0.
                    xml.escrever(RedeWSCampos.EXA_URGENTE.getTag(), requisicao.getString("exr_urgente").equalsIgnoreCase("true") ? "2" : "0");
                    xml.fechar(RedeWSCampos.EXAME.getTag());
                }

                continue;

            }

            String configuracaoExameRede = exame.getString("ele_xmllabexterno");
            String codigoExameRede = StringUtil.getValor(configuracaoExameRede, "codigo");
            String descricaoExameRede = StringUtil.getValor(configuracaoExameRede, "descricao");
            String codigoOrigem = exame.getString("exa_codigo").concat("|").concat(exame.getString("mco_codigo"));

            xml.abrir(RedeWSCampos.EXAME.getTag());

            xml.escrever(RedeWSCampos.EXA_CODIGO_APOIO.getTag(), codigoExameRede);
            xml.escrever(RedeWSCampos.EXA_CODIGO_LIS_ORIGEM.getTag(), codigoOrigem);
            xml.escrever(RedeWSCampos.EXA_DESCRICAO.getTag(), RedeWSCampos.EXA_DESCRICAO.getConteudoTagTamanhoMaximo(descricaoExameRede));
            gerarDadosMedicoNoXml(xml, requisicao);
            xml.escrever(RedeWSCampos.EXA_URGENTE.getTag(), requisicao.getString("exr_urgente").equalsIgnoreCase("true") ? "2" : "0");
            xml.fechar(RedeWSCampos.EXAME.getTag());
        }
        xml.fechar(RedeWSCampos.EXAMES.getTag());
    }

    private void gerarDadosMedicoNoXml(XMLStringBuilder xml, Registro requisicao) throws XMLStringBuilderException {
        xml.abrir(RedeWSCampos.MEDICOS.getTag());
        xml.abrir(RedeWSCampos.MEDICO.getTag());
        xml.escrever(RedeWSCampos.MED_NOME.getTag(), RedeWSCampos.MED_NOME.getConteudoTagTamanhoMaximo(requisicao.getString("med_nome")));
        xml.escrever(RedeWSCampos.MED_CRM.getTag(), requisicao.getString("med_crm"));
        xml.escrever(RedeWSCampos.MED_CONSELHO.getTag(), requisicao.getString("med_conselho"));
        xml.escrever(RedeWSCampos.MED_UF.getTag(), requisicao.getString("med_uf"));
        xml.fechar(RedeWSCampos.MEDICO.getTag());
        xml.fechar(RedeWSCampos.MEDICOS.getTag());
    }

    /**
     * Sends one cancellation per requisition and returns a map from req_codigo to either
     * REQUISICAO_CANCELADA or the service's error text; an exception during the call leaves an
     * empty string. Requisitions sharing a req_codigo overwrite each other in the map.
     */
    public Map<String, String> cancelarRequisicoesWebService(List<Registro> requisicoes, String configuracaoLabExterno, int digitosTuboFilial, int digitosTuboRequisicao) {

        String idLaboratorio = StringUtil.getValor(configuracaoLabExterno, "idLaboratorio");
        String senha = StringUtil.getValor(configuracaoLabExterno, "senha");
        HashMap<String, String> requisicoesCanceladas = new HashMap<>();

        for (Registro req : requisicoes) {

            String codPedidoLab = Funcoes.preencheZero(req.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(req.getString("req_codigo"), digitosTuboRequisicao);

            List<Registro> exames = (List<Registro>) req.getValor("listaexames");

            String xmlCancelamento = gerarXmlCancelamento(codPedidoLab, exames);

            WSApoioSoapProxy proxy = new WSApoioSoapProxy(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"));
            StringHolder pRetornoCliente = new StringHolder();
            StringHolder pDescricaoErro = new StringHolder();
            BooleanHolder bHolder = new BooleanHolder();
            String mensagem = "";

            try {
                proxy.cancelaExames(idLaboratorio, senha, xmlCancelamento, bHolder, pRetornoCliente, pDescricaoErro);
                // A true success flag means cancelled; otherwise the error description is kept, or
                // an empty string when the service sent none.
                mensagem = (!bHolder.value ? (pDescricaoErro.value == null ? "" : pDescricaoErro.value) : REQUISICAO_CANCELADA);
            } catch (Exception e) {

            }

            requisicoesCanceladas.put(req.getString("req_codigo"), mensagem);
        }

        return requisicoesCanceladas;
    }

    /**
     * Lists one procedure per top-level exam with its Rede code from ele_xmllabexterno; nested
     * exams are not listed. The OS code tag is sent empty and the order is identified by
     * codPedidoLab alone.
     */
    private String gerarXmlCancelamento(String codPedidoLab, List<Registro> exames) {

        XMLStringBuilder xml = new XMLStringBuilder();

        try {

            xml.abrir(RedeWSCampos.REQUISICAO.getTag());
            xml.escrever(RedeWSCampos.REQ_CODIGO_OS.getTag(), "");
            xml.escrever(RedeWSCampos.REQ_PEDIDO_LAB.getTag(), codPedidoLab);
            xml.abrir(RedeWSCampos.REQ_PROCEDIMENTOS.getTag());

            for (Registro exame : exames) {

                xml.abrir(RedeWSCampos.REQ_PROCEDIMENTO.getTag());

                String codigoExameRede = StringUtil.getValor(exame.getString("ele_xmllabexterno"), "codigo");

                xml.escrever(RedeWSCampos.REQ_PROCEDIEMNTO_CODIGO.getTag(), codigoExameRede);

                xml.fechar(RedeWSCampos.REQ_PROCEDIMENTO.getTag());

            }

            xml.fechar(RedeWSCampos.REQ_PROCEDIMENTOS.getTag());
            xml.fechar(RedeWSCampos.REQUISICAO.getTag());

        } catch (Exception e) {
        }

        return xml.toString();
    }

    /**
     * Reverses a lot. When the service is reachable, only requisitions the service confirms as
     * cancelled are reversed internally, and the rest are reported with their reasons.
     */
    @Override
    public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login, int digitosTuboFilial,int digitosTuboRequisicao,String filialPadrao) throws Exception {

        RetornoEstornarLote retorno = new RetornoEstornarLote();

        // Without a connection the reversal is only internal: web collection does it directly,
        // while the desktop first asks the question in MENSAGEM_ESTORNO_LOTE and proceeds only
        // when the answer is 0.
        if (!conexaoValida(labSelecionado.configuracao, isColetaWeb)) {
            if (isColetaWeb) {
                retorno = super.estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao);
            } else {

                Integer resposta = Funcoes.mensagem(Laboratorio.getInstancia(), MENSAGEM_ESTORNO_LOTE, Funcoes.MENSAGEM_PERGUNTA);

                if (resposta.intValue() == 0) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Lote estornado internamente, Entre em contato com o laboratório para concluir o estorno.", Funcoes.MENSAGEM_INFORMACAO);
                    super.estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao);
                }
            }
        } else {

            Map<String, String> requisicoesCanceladasWebService = cancelarRequisicoesWebService(requisicoes, labSelecionado.configuracao, digitosTuboFilial, digitosTuboRequisicao);

            List<Registro> requisicoesCanceladas = new ArrayList<>();

            StringBuilder mensagem = new StringBuilder("Não foi possível estornar as Requisições: ");
            StringBuilder motivo = new StringBuilder("Motivo: ");

            // Confirmed entries collect the original requisition records with that req_codigo;
            // failed ones add their code and reason to two parallel messages.
            for (Map.Entry<String, String> req : requisicoesCanceladasWebService.entrySet()) {

                if (req.getValue().equals(REQUISICAO_CANCELADA)) {

                    requisicoes.forEach(r -> {
                        if (r.getString("req_codigo").equals(req.getKey())) {
                            requisicoesCanceladas.add(r);
                        }
                    });

                } else {
                    mensagem.append(req.getKey()).append(", ");
                    motivo.append(req.getValue()).append(", ");
                }
            }

            // The inherited reversal runs only when at least one requisition was cancelled on the
            // service, so a complete failure leaves the lot untouched.
            if (!requisicoesCanceladas.isEmpty()) {
                retorno = super.estornarExames(codLabExterno, requisicoesCanceladas, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filialPadrao);
            }

            // Requisitions were left out, so the trailing ", " is trimmed from both messages. With
            // requisitions 10 and 11 where 11 fails for reason X, the text is "Não foi possível
            // estornar as Requisições: 11" and "Motivo: X".
            if (requisicoes.size() != requisicoesCanceladas.size()) {

                String msg = mensagem.toString().substring(0, mensagem.toString().length() - 2);
                String mtvo = motivo.toString().substring(0, motivo.toString().length() - 2);

                if (!isColetaWeb) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), msg.concat("\n").concat(mtvo), Funcoes.MENSAGEM_INFORMACAO);
                } else {
                    retorno.setMensagem(msg.concat("<br>").concat(mtvo));
                }

            }
        }

        return retorno;
    }
}
