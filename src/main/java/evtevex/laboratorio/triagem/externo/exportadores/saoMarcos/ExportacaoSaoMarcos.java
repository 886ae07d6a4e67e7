/*
 * Exports a batch of requisitions to the São Marcos lab and handles what the lab sends back.
 * exportarExames takes copies of the requisitions first, so it can roll back later. It renews the
 * access key when web-service sending is on, creates the local labels, groups multi-guide
 * requisitions and builds the XML through montarEnvio and montarAmostras. It then either returns
 * or writes the XML as a file, or posts it and reads the response. An accepted response updates
 * the batch and the supported exam codes, and queues thermal label bytes in the return. Any
 * failure before acceptance undoes the batch through desfazerLote. The inherited fields
 * enviarUsandoWS and tipoEtiq carry state across these steps and across calls on the same
 * instance.
 */
package evtevex.laboratorio.triagem.externo.exportadores.saoMarcos;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.triagem.externo.exportadores.VisualizaErroRetornoWebService;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ConexaoSaoMarcos;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ImpressaoSaoMarcosService;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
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
 * Exportação de lotes para o Lab. São Marcos. O lote é montado por XMLEnvioSaoMarcos
 * (solicitacoes / entidade) e enviado por ConexaoSaoMarcos.enviaXML (POST /amostra com a chave da
 * configuração). As etiquetas devolvidas ficam em leq_retornows, de onde ImpressaoSaoMarcos as
 * reimprime.
 */
public class ExportacaoSaoMarcos extends IntegracaoLabExterno implements Exportador {

    /**
     * Source name attached to every message this exporter adds to the return object, so the caller
     * can tell which lab reported it.
     */
    private static final String LABORATORIO = "São Marcos";

    // Redeclaradas aqui porque IntegracaoLabExterno e Exportador definem os mesmos nomes
    public static final String FIL_CODIGO = "fil_codigo";
    public static final String REQ_CODIGO = "req_codigo";
    public static final String EXA_CODIGO = "exa_codigo";
    public static final String MCO_CODIGO = "mco_codigo";
    public static final String PAC_CODIGO = "pac_codigo";
    public static final String ELE_XML_LAB_EXTERNO = "ele_xmllabexterno";

    /**
     * Both collaborators are created per exporter instance and reused for every batch it sends.
     */
    private final ImpressaoSaoMarcosService service = new ImpressaoSaoMarcosService();
    private final ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();

    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
            boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface,
            Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
            int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
            String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
            Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia,
            String filialPadrao, Statement stEstorno) {

        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        // Kept in the inherited field, so the choice between web service and file mode is fixed
        // per call from the lab configuration.
        enviarUsandoWS = StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebService");
        String nomeArquivo = "remessa_" + numeroLote + ".xml";
        boolean loteAceito = false;

        // desfazerLote receives these clones rather than the incoming list, because later steps
        // set values on the incoming registros (labels, parent grouping, ordem_de_servico).
        List<Registro> lista = new ArrayList<>();
        for (Registro requisicao : requisicoes) {
            lista.add(requisicao.clone());
        }

        try {
            // A chave de acesso é renovada antes de montar o XML, que a lê da configuração
            if (enviarUsandoWS && !conexao.validaToken(filialPadrao, labExterno, st, isColetaWeb)) {
                desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
                UtilExportadores.adicionarMensagemRetorno("Não foi possível obter a chave de acesso do Laboratório São Marcos.", LABORATORIO, retorno);
                retorno.setImprimiu(false);
                return retorno;
            }

            // Labels are created from the full list of requisitions, while the XML below is built
            // only from the grouped parent requisitions.
            criarEtiquetas(codLabExterno, requisicoes, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin,
                    agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                    imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial,
                    digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario);
            // The caller's arquivar callback runs once the labels exist and again after the
            // response updates, so each stage's writes go through it before the next stage starts.
            arquivar.call();

            // agruparMutiguia returns the parent requisitions, so multi-guide requisitions become
            // one solicitation in the XML.
            List<Registro> requisicoesPais = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
            XMLEnvioSaoMarcos envio = montarEnvio(numeroLote, codLabExterno, requisicoesPais, st, digitosTuboFilial, digitosTuboRequisicao);
            String xml = envio.getXML(st);

            // File mode never contacts the lab. Coleta web gets the XML back in the return for
            // download, and the desktop writes it to disk. Both report success.
            if (!enviarUsandoWS) {
                if (isColetaWeb) {
                    retorno.setNomeArquivoLote(nomeArquivo);
                    retorno.setXmlLote(xml);
                    retorno.setExtensaoArquivo("xml");
                } else {
                    gerarArquivo(xml, new File(nomeArquivo), reenvio, "Arquivo de exportação São Marcos (*.xml)");
                }
                retorno.setImprimiu(true);
                return retorno;
            }

            // validaToken gravou a chave nova em labExterno.configuracao
            String resposta = conexao.enviaXML(labExterno.configuracao, xml);
            // Each value found under an "etiquetas" tag in the response is one label. An empty
            // array is treated below as a rejection.
            String[] etiquetas = StringUtil.getValores(resposta, "etiquetas");

            // Three cases count as rejection: a blank response, no labels, or a rejected record
            // flagged by the error parser. Each one undoes the batch, then either returns the XML
            // with a message (coleta web) or shows the error dialog (desktop).
            if (Funcoes.textoVazio(resposta) || etiquetas.length == 0 || new ProcessaErroRetornoWebServiceLabExterno(resposta).getRegistroRejeitado()) {
                desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
                String mensagem = "O Laboratório São Marcos não aceitou o lote enviado.";
                if (isColetaWeb) {
                    retorno.setNomeArquivoLote(nomeArquivo);
                    retorno.setXmlLote(xml);
                    retorno.setExtensaoArquivo("xml");
                    UtilExportadores.adicionarMensagemRetorno(mensagem, LABORATORIO, retorno);
                } else {
                    VisualizaErroRetornoWebService tela = VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(),
                            "Mensagens ao enviar lotes", new ProcessaErroRetornoWebServiceLabExterno(mensagem, resposta), true, LABORATORIO);
                    // The dialog can be null or declined, and in both cases no file is written.
                    if (tela != null && tela.isGerarArquivo()) {
                        gerarArquivo(xml, new File(nomeArquivo), reenvio, "Arquivo de exportação São Marcos (*.xml)");
                    }
                }
                retorno.setImprimiu(false);
                return retorno;
            }

            // Set before any post-acceptance work, so an exception in the updates or printing does
            // not remove a batch the lab already holds.
            loteAceito = true;
            // The labels are wrapped again in their tags before being stored in the batch. For
            // example, labels A and B become "<etiquetas>A</etiquetas><etiquetas>B</etiquetas>".
            StringBuilder etq = new StringBuilder();
            for (String etiqueta : etiquetas) {
                etq.append("<etiquetas>").append(etiqueta).append("</etiquetas>");
            }
            service.atualizarLoteExterno(requisicoes, codLabExterno, filialPadrao, numeroLote, etq.toString(), st);
            // This runs on the full requisition list, so every exam that matches a returned code
            // is updated, including child guides.
            atualizarCodigosApoiados(resposta, requisicoes, st, isColetaWeb, arquivar);
            arquivar.call();

            imprimirEtiquetas(etiquetas, isColetaWeb, impressoras.getImpressoraSaoMarcos(), tamanhoNomeImpressora, impressorasLocais,
                    st, retorno, arquivar, anular);
            retorno.setImprimiu(true);
            return retorno;

        } catch (Exception e) {
            // Only an unaccepted batch is undone. The message is returned to coleta web and shown
            // in a dialog on the desktop.
            if (!loteAceito) {
                desfazerLote(codLabExterno, lista, numeroLote, reenvio, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, variaveisLogin);
            }
            String mensagem = "Não foi possível enviar o lote ao Laboratório São Marcos.\n" + e.getMessage();
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(mensagem, LABORATORIO, retorno);
            } else {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, e.getStackTrace());
            }
            retorno.setImprimiu(false);
            return retorno;
        }
    }

    /**
     * A resend leaves the existing batch untouched. Removal errors are swallowed and shown only on
     * the desktop, so the caller's own failure message is still returned.
     */
    private void desfazerLote(String codLabExterno, List<Registro> requisicoes, String numeroLote, boolean reenvio, Statement st,
            boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login) {
        if (reenvio) {
            return;
        }
        try {
            removerLote(codLabExterno, requisicoes, numeroLote, st, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
        } catch (Exception e) {
            if (!isColetaWeb) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível desfazer o lote solicitado.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * Builds two parallel arrays per requisition, where index i pairs an exam code with its
     * material code, and creates the labels with them.
     */
    private void criarEtiquetas(String codLabExterno, List<Registro> requisicoes, boolean isColetaWeb, int agruparInterface,
            Statement st, Statement st2, Statement st3, String usuario, boolean agruparGuiasInterface,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface,
            int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws SQLException {
        // Chosen only while still zero, so the first call fixes the label type for the instance.
        // For example, agruparInterface 1 gives TIPO_TRIAGEM and any other value gives
        // TIPO_COLETA.
        if (tipoEtiq == 0) {
            tipoEtiq = agruparInterface == 1 ? TIPO_TRIAGEM : TIPO_COLETA;
        }
        for (Registro registro : requisicoes) {
            // A requisition with an empty exam list produces empty arrays and still reaches
            // criaEtiqueta.
            List<Registro> listaExames = (List<Registro>) registro.getValor("listaexames");
            String[] arrayExa = new String[listaExames.size()];
            int[] arrayMat = new int[listaExames.size()];
            for (int i = 0; i < listaExames.size(); i++) {
                arrayExa[i] = listaExames.get(i).getString(EXA_CODIGO);
                arrayMat[i] = listaExames.get(i).getInt(MCO_CODIGO);
            }
            ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, registro.getString(FIL_CODIGO), registro.getString(REQ_CODIGO),
                    arrayExa, arrayMat, true, "R", st, st2, st3, usuario, tipoEtiq, false, null, null, false, false, codLabExterno,
                    false, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                    imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, agruparInterface,
                    digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);
        }
    }

    /**
     * Preenche as listas de pacientes, médicos e solicitações. Uma requisição já enviada a este
     * laboratório (requisicaoJaEnviada) segue com a ordem de serviço do lote anterior.
     */
    private XMLEnvioSaoMarcos montarEnvio(String numeroLote, String codLabExterno, List<Registro> requisicoes, Statement st,
            int digitosTuboFilial, int digitosTuboRequisicao) throws SQLException, ParseException {
        // A patient is added once per pac_codigo, and a doctor once per non-blank CRM. The lists
        // that track codes already added keep one entry per code however many requisitions repeat
        // it.
        List<Registro> pacientes = new ArrayList<>();
        List<Registro> medicos = new ArrayList<>();
        List<Registro> solicitacoes = new ArrayList<>();
        List<String> pacientesAdicionados = new ArrayList<>();
        List<String> medicosAdicionados = new ArrayList<>();

        for (Registro req : requisicoes) {
            // A requisition already sent to this lab reuses the previous lex_codigo as its
            // ordem_de_servico. The value is written onto the requisition itself and read back
            // when the solicitation is built.
            Registro enviada = service.requisicaoJaEnviada(req, codLabExterno, st);
            if (enviada != null && !Funcoes.textoVazio(enviada.getString("lex_codigo"))) {
                req.setValor("ordem_de_servico", enviada.getString("lex_codigo"));
            }

            String crm = req.getString("med_crm");
            if (!pacientesAdicionados.contains(req.getString(PAC_CODIGO))) {
                Registro pac = new Registro();
                pac.setValor("codigo_lis", req.getString(PAC_CODIGO));
                pac.setValor("datanasc", formatar(req.getDate("pac_datanasc")));
                pac.setValor("nome", StringUtil.limpaXmlEnvioWebService(req.getString("pac_nome")));
                pac.setValor("sexo", req.getString("pac_sexo"));
                pacientes.add(pac);
                pacientesAdicionados.add(req.getString(PAC_CODIGO));
            }
            if (!Funcoes.textoVazio(crm) && !medicosAdicionados.contains(crm)) {
                Registro med = new Registro();
                med.setValor("crm", crm);
                med.setValor("nome", StringUtil.limpaXmlEnvioWebService(req.getString("med_nome")));
                medicos.add(med);
                medicosAdicionados.add(crm);
            }

            Registro convenio = new Registro();
            convenio.setValor("codigo", req.getString("con_codigo"));
            convenio.setValor("nome", StringUtil.limpaXmlEnvioWebService(req.getString("con_razao")));

            Registro sol = new Registro();
            // The LIS code joins the filial and requisition codes, each passed through
            // preencheZero with its configured digit count.
            sol.setValor("codigo_lis", Funcoes.preencheZero(req.getString(FIL_CODIGO), digitosTuboFilial)
                    + Funcoes.preencheZero(req.getString(REQ_CODIGO), digitosTuboRequisicao));
            sol.setValor("codigo_paciente", req.getString(PAC_CODIGO));
            sol.setValor("crm", crm);
            sol.setValor("unidade_solicitante", req.getString(FIL_CODIGO));
            sol.setValor("data", formatar(req.getDate("req_data")));
            sol.setValor("dados_adicionais", StringUtil.limpaXmlEnvioWebService(req.getString("req_obs")));
            sol.setValor("convenio", convenio);
            // The requesting CRM is repeated on every sample of the solicitation.
            sol.setValor("amostra", montarAmostras(req, crm));
            if (!Funcoes.textoVazio(req.getString("ordem_de_servico"))) {
                sol.setValor("ordem_de_servico", req.getString("ordem_de_servico"));
            }
            solicitacoes.add(sol);
        }

        // The same solicitation list is passed to the constructor and set again through
        // setListaSolicitacoes.
        XMLEnvioSaoMarcos envio = new XMLEnvioSaoMarcos(numeroLote, solicitacoes, codLabExterno);
        envio.setListaPacientes(pacientes);
        envio.setListaMedicos(medicos);
        envio.setListaSolicitacoes(solicitacoes);
        return envio;
    }

    /**
     * Produces one sample per distinct exam and material pair that has lab XML. num_item counts
     * only the samples added, starting at 1.
     */
    private ArrayList<Registro> montarAmostras(Registro req, String crm) throws ParseException {
        ArrayList<Registro> amostras = new ArrayList<>();
        List<String> adicionados = new ArrayList<>();
        int item = 0;
        boolean urgente = req.getBoolean("req_urgente");
        for (Registro exa : (List<Registro>) req.getValor("listaexames")) {
            List<Registro> desmembrados = (List<Registro>) exa.getValor("listaexames");
            // An exam with a non-empty nested exam list is replaced by those nested exams.
            // Otherwise the exam itself is used.
            List<Registro> exames = (desmembrados != null && !desmembrados.isEmpty()) ? desmembrados : Arrays.asList(exa);
            for (Registro e : exames) {
                String xmlExame = e.getString(ELE_XML_LAB_EXTERNO);
                String chave = e.getString(EXA_CODIGO) + "|" + e.getString(MCO_CODIGO);
                // Exams without lab XML are skipped. A repeated exam and material key is skipped
                // too, so a pair listed twice produces one sample and num_item does not advance
                // for it.
                if (Funcoes.textoVazio(xmlExame) || adicionados.contains(chave)) {
                    continue;
                }
                adicionados.add(chave);
                item++;
                Registro am = new Registro();
                // The lab's material and exam codes come from the exam's own XML, not from the
                // local codes. The local codes are added further down so the sample can be traced
                // back.
                am.setValor("material", StringUtil.getValor(xmlExame, "material"));
                am.setValor("codigo", StringUtil.getValor(xmlExame, "codigo"));
                am.setValor("dados_adicionais", StringUtil.limpaXmlEnvioWebService(e.getString("dadosadicionais")));
                am.setValor("crm", crm);
                // With no material date, the collection date falls back to the current date. A
                // missing delivery date becomes an empty string through formatar.
                am.setValor("data_coleta", formatar(e.getDate("exr_datamaterial") != null ? e.getDate("exr_datamaterial") : new Date()));
                am.setValor("data_resultado", formatar(e.getDate("exr_dataentregaprev")));
                am.setValor("status", "N");
                // The sample is urgent when either the requisition or the individual exam is
                // marked urgent.
                am.setValor("ind_urgencia", (urgente || e.getBoolean("exr_urgente")) ? "S" : "N");
                am.setValor("ind_result_parcial", "N");
                am.setValor("num_item", String.valueOf(item));
                am.setValor(EXA_CODIGO, e.getString(EXA_CODIGO));
                am.setValor(MCO_CODIGO, e.getString(MCO_CODIGO));
                amostras.add(am);
            }
        }
        return amostras;
    }

    /**
     * Cada amostra devolvida traz o código do exame São Marcos e a identificacao_apoio, gravada
     * como código apoiado nos exames relacionados a esse código.
     */
    private void atualizarCodigosApoiados(String resposta, List<Registro> requisicoes, Statement st, boolean isColetaWeb,
            Callable<Boolean> arquivar) throws Exception {
        // A sample is skipped unless its identificacao_apoio is numeric and its exam code is
        // non-blank.
        for (String amostra : StringUtil.getValores(resposta, "amostra")) {
            String codigoApoio = StringUtil.getValor(amostra, "identificacao_apoio");
            String codigoExame = StringUtil.getValor(StringUtil.getValor(amostra, "exame"), "codigo");
            if (!Funcoes.isNumeric(codigoApoio) || Funcoes.textoVazio(codigoExame)) {
                continue;
            }
            // Every requisition is scanned, and only top-level exams are compared, not the nested
            // ones montarAmostras may have used. Each exam whose XML code matches gets the support
            // code, so one returned code can update several exams.
            for (Registro req : requisicoes) {
                for (Registro exa : (List<Registro>) req.getValor("listaexames")) {
                    if (codigoExame.equals(StringUtil.getValor(exa.getString(ELE_XML_LAB_EXTERNO), "codigo"))) {
                        Registro regExa = new Registro();
                        regExa.setValor(FIL_CODIGO, req.getString(FIL_CODIGO));
                        regExa.setValor(REQ_CODIGO, req.getString(REQ_CODIGO));
                        regExa.setValor("req_codigomae", req.getString("req_codigomae"));
                        regExa.setValor(EXA_CODIGO, exa.getString(EXA_CODIGO));
                        regExa.setValor(MCO_CODIGO, exa.getString(MCO_CODIGO));
                        regExa.setValor("codigoApoioSaoMarcos", codigoApoio);
                        service.atualizarCodigoApoiadoExameRequisicao(regExa, requisicoes, st, isColetaWeb, arquivar);
                    }
                }
            }
        }
    }

    private void imprimirEtiquetas(String[] etiquetas, boolean isColetaWeb, String impressora, String tamanhoNomeImpressora,
            String[] impressorasLocais, Statement st, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar,
            Callable<Boolean> anular) {
        // Repeated labels are dropped while the order in which they first appear is kept. The
        // labels are then joined with spaces into one print job.
        List<String> unicas = new ArrayList<>();
        for (String etiqueta : etiquetas) {
            if (!unicas.contains(etiqueta)) {
                unicas.add(etiqueta);
            }
        }
        PrintService printService = null;
        // A printer is looked up only on the desktop. Coleta web passes a null service and uses
        // the returned bytes instead.
        if (!isColetaWeb) {
            printService = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));
        }
        List<byte[]> etqs = new ArrayList<>();
        // Bytes already queued under "saomarcos" are kept ahead of the new job, so repeated calls
        // on the same return add to the list.
        if (retorno.getEtiquetasLabExterno() != null && retorno.getEtiquetasLabExterno().get("saomarcos") != null) {
            etqs.addAll(retorno.getEtiquetasLabExterno().get("saomarcos"));
        }
        etqs.add(ImpressaoTermica.imprimirDireto(printService, StringUtil.implode(unicas, " "), true, st, isColetaWeb, arquivar, anular));
        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        etiquetasLab.put("saomarcos", etqs);
        retorno.setEtiquetasLabExterno(etiquetasLab);
    }

    private String formatar(Date data) {
        // A null date becomes an empty string, so missing dates go out as empty values. Other
        // dates are formatted as dd/MM/yyyy.
        return data == null ? "" : Funcoes.formataData("dd/MM/yyyy", data);
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
        // The next batch code is the highest lex_codigo for this lab and filial plus one, and 1
        // when none exists yet.
        try (PreparedStatement ps = st.getConnection().prepareStatement(
                "select coalesce(max(lex_codigo), 0) + 1 as codigo from loteexterno where lae_codigo = ? and fil_codigo = ?")) {
            // Both codes must be numeric text. A NumberFormatException is not caught here, while
            // an SQLException is printed and makes the method return 0.
            ps.setInt(1, Integer.parseInt(labExterno.codigoLab.trim()));
            ps.setInt(2, Integer.parseInt(filial.trim()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("codigo");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getTagCodigo() {
        // Matches the "codigo" tag read from each exam's lab XML in montarAmostras and
        // atualizarCodigosApoiados.
        return "codigo";
    }

    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal,
            int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial,
            String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[] { String.valueOf(numeroLote) }, new String[] { String.valueOf(codLabExterno) },
                colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        // With no rows, nothing is shown or generated and an empty array is returned.
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            // Coleta web gets the report as PDF bytes. The desktop instead opens a modal preview
            // that blocks until it is closed, then returns an empty array.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }
            JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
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
        return new byte[] {};
    }
}
