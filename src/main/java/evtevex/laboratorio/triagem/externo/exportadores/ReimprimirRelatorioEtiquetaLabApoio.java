/*
 * Reprints labels for one request sent to a support lab. reimprimirEtiquetas builds parallel code
 * arrays from the request's exams, asks UtilExportadores which of them have lot data, and hands
 * printing to ImprimirEtiquetasColetaTriagem. When no support-lab labels are available, it first
 * asks whether to print collection labels instead, by dialog on the desktop or as a question
 * returned to the web client. Instance fields record which requests were handled and whether
 * printing was accepted, so the outcome depends on earlier calls to the same object.
 * reimprimirRelatorioLabApoio reprints a lot report through an Exportador built by the factory,
 * while the other overloads return null or do nothing.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.FabricaExportador;
import evtevex.laboratorio.triagem.externo.ReimpressaoRelatorioEtiqueta;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JOptionPane;

/**
 * The fields below carry over from one reimprimirEtiquetas call to the next, so a new instance
 * starts with no requests marked and with both flags false.
 */
public class ReimprimirRelatorioEtiquetaLabApoio implements ReimpressaoRelatorioEtiqueta {

    /**
     * Set to true together with resposta, and only after the user accepts printing collection
     * labels; both start false, so the first request with no support-lab labels always reaches the
     * question.
     */
    private boolean reimprimirEtiquetasEvtevex = false;
    private boolean resposta = false;
    /**
     * Keys are codigoFilial concatenated with a request code, e.g. filial "1" and request "2345"
     * give "12345"; a key already present makes a later call for that request return an empty
     * result without asking or printing.
     */
    private List<String> listaRequisicaoImpressa = new ArrayList<>();

    public ReimprimirRelatorioEtiquetaLabApoio() {
    }

    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno,
                                                         String exames, String materiais, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb,
                                                         Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, String filial) {
        // This overload is not implemented for this lab type and returns null, so its callers must
        // handle null.
        return null;
    }


    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codigoRequisicao, String codigoFilial,
                                                         List<Registro> exames, Statement st, Statement st2, Statement st3, Statement st4, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isColetaWeb,
                                                         Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, int agruparInterface, boolean agruparGuiasInterface, String login,
                                                         ImpressorasLabExterno impressoras, String imprimirEtqTriagemSemMaterial,
                                                         boolean imprimirEtqColetaSemMaterial, boolean imprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
                                                         String tipoExportacaoInterface, int codigoLayout, String tamanhoNomeImpressoras, String[] impressorasLocais, String cabecalhoEtq, int exportacaoInterface,
                                                         boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tipoEtqSoroteca, int casasPrecoExame, RoundingMode arredondamentoPrecoExame,
                                                         Protocolo protocolo, String respostaColetaWeb, Statement stEstorno, String filial) {
        // Returned unchanged when nothing is printed, e.g. for a request already handled or a
        // declined question.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        ImprimirEtiquetasColetaTriagem etiqueta = new ImprimirEtiquetasColetaTriagem();
        List<Registro> listaExames = new ArrayList<>();
        // Parallel arrays: index i holds the exam code and the numeric material code taken from
        // the i-th record of exames.
        String[] exas = new String[exames.size()];
        int[] mats = new int[exames.size()];

        Integer contador = 0;
        boolean agruparEtiqueta = false;
        try {
            // With agruparGuiasInterface true the database is not queried; a SQLException is only
            // printed and leaves grouping off.
            agruparEtiqueta = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, codigoFilial, codigoRequisicao);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        for (Registro ex : exames) {
            exas[contador] = ex.getString("exa_codigo");
            // A non-numeric mco_codigo throws NumberFormatException here, outside the try below,
            // so it reaches the caller.
            mats[contador] = Integer.valueOf(ex.getString("mco_codigo"));
            // Called on every pass with the arrays filled so far, and only the last pass's result,
            // with every entry filled, stays in listaExames; with an empty exames list it stays
            // the empty list.
            listaExames = UtilExportadores.verificaExamesComLote(codigoFilial, codigoRequisicao, exas, mats, agruparInterface, st);
            contador++;
        }

        try {
            // The request is marked before any question or print, so it counts as handled even
            // when the user declines or the web flow returns to ask.
            if (!listaRequisicaoImpressa.contains(codigoFilial + codigoRequisicao)) {
                if (agruparEtiqueta) {
                    // When guides are grouped, every request returned for the group is marked, so
                    // later calls for its sibling guides are skipped too.
                    List<String> multiguias = DBUtil.getReqMultiGuias(codigoFilial, codigoRequisicao, st);
                    for (String reqs : multiguias) {
                        listaRequisicaoImpressa.add(codigoFilial + reqs);
                    }
                } else {
                    listaRequisicaoImpressa.add(codigoFilial + codigoRequisicao);
                }
                String msgPerguntaReimprimir = "Não há etiquetas do apoio disponíveis para impressão, deseja imprimir etiquetas de coleta?";
                // No exam has support-lab lot data, so collection labels are offered in their
                // place.
                if (listaExames.isEmpty()) {
                    if (reimprimirEtiquetasEvtevex || !resposta) {
                        boolean respostaImprimir = false;
                        // The web flow takes two steps: with no answer yet, the result carries the
                        // question and returns at once, and the client calls again passing its
                        // answer in respostaColetaWeb.
                        if (solicitaRespostaColetaWeb(isColetaWeb, respostaColetaWeb)) {
                            retorno.setPerguntaReimprimir(true);
                            retorno.setMensagemPerguntaReimprimir(msgPerguntaReimprimir);
                            return retorno;
                        }
                        if (isColetaWeb) {
                            respostaImprimir = verificaRespostaColetaWeb(isColetaWeb, respostaColetaWeb);
                        } else {
                            // YES_OPTION is taken as consent to print.
                            respostaImprimir = Funcoes.mensagem(Laboratorio.getInstancia(), msgPerguntaReimprimir, Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION;
                        }
                        if (respostaImprimir) {
                            // Prints collection labels for every exam in exas and mats, then
                            // records the acceptance in both flags.
                            retorno = etiqueta.imprimir(isColetaWeb, codigoFilial, codigoRequisicao, exas, mats, true,
                                    login, 1, !isColetaWeb, true, true, false, impressoraEtqColeta, impressoras.getImpressoraEtqTriagem(), agruparInterface, agruparGuiasInterface, st, st2, st3, st4,
                                    Variaveis.filialPadrao, imprimirEtqTriagemSemMaterial,
                                    imprimirEtqColetaSemMaterial, imprimirEtqColetaSelecionadaSemMaterial,
                                    agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tipoExportacaoInterface, codigoLayout, tamanhoNomeImpressoras, impressorasLocais, cabecalhoEtq,
                                    exportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tipoEtqSoroteca, arquivar, anular, new HashMap<>(), casasPrecoExame,
                                    arredondamentoPrecoExame, stEstorno, false, false);
                            this.reimprimirEtiquetasEvtevex = true;
                            this.resposta = true;
                        }
                    }
                }
                // Runs only when some exams have lot data. The first record with a non-empty
                // retornows prints and returns at once; each record before it that has no return
                // asks the question again.
                for (Registro registro : listaExames) {
                    if (!Funcoes.textoVazio(registro.getString("retornows"))) {
                        // The print covers all exams in exas and mats, not only the exam in this
                        // record.
                        retorno = etiqueta.imprimir(isColetaWeb, codigoFilial, codigoRequisicao, exas, mats, true,
                                login, 1, !isColetaWeb, true, true, false, impressoraEtqColeta, impressoras.getImpressoraEtqTriagem(), agruparInterface, agruparGuiasInterface, st, st2, st3, st4,
                                Variaveis.filialPadrao, imprimirEtqTriagemSemMaterial,
                                imprimirEtqColetaSemMaterial, imprimirEtqColetaSelecionadaSemMaterial,
                                agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tipoExportacaoInterface, codigoLayout, tamanhoNomeImpressoras, impressorasLocais, cabecalhoEtq,
                                exportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tipoEtqSoroteca, arquivar, anular, new HashMap<>(), casasPrecoExame,
                                arredondamentoPrecoExame, stEstorno, false, false);
                        return retorno;
                    } else if (!reimprimirEtiquetasEvtevex && resposta) {
                    } else {
                        boolean respostaPergunta = false;
                        if (solicitaRespostaColetaWeb(isColetaWeb, respostaColetaWeb)) {
                            retorno.setPerguntaReimprimir(true);
                            retorno.setMensagemPerguntaReimprimir(msgPerguntaReimprimir);
                            return retorno;
                        }
                        if (isColetaWeb) {
                            respostaPergunta = verificaRespostaColetaWeb(isColetaWeb, respostaColetaWeb);
                        } else {
                            respostaPergunta = Funcoes.mensagem(Laboratorio.getInstancia(), msgPerguntaReimprimir, Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION;
                        }
                        if (respostaPergunta) {
                            retorno = etiqueta.imprimir(isColetaWeb, codigoFilial, codigoRequisicao, exas, mats, true,
                                    login, 1, !isColetaWeb, true, true, false, impressoraEtqColeta, impressoras.getImpressoraEtqTriagem(), agruparInterface, agruparGuiasInterface, st, st2, st3, st4,
                                    Variaveis.filialPadrao, imprimirEtqTriagemSemMaterial,
                                    imprimirEtqColetaSemMaterial, imprimirEtqColetaSelecionadaSemMaterial,
                                    agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tipoExportacaoInterface, codigoLayout, tamanhoNomeImpressoras, impressorasLocais,
                                    cabecalhoEtq, exportacaoInterface, tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tipoEtqSoroteca, arquivar, anular, new HashMap<>(), casasPrecoExame,
                                    arredondamentoPrecoExame, stEstorno, false, false);
                            this.reimprimirEtiquetasEvtevex = true;
                            this.resposta = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Web clients get the message added to the result under the protocol description, and
            // desktop users get an error dialog; either way the result built so far is returned.
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(e.getMessage(), protocolo.getDescricao(), retorno);
            } else {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ReimprimirRelatorioEtiqueta.");
            }
        }
        return retorno;
    }

    /**
     * True only for a web call whose answer is still empty, meaning the question must be sent back
     * to the client.
     */
    public boolean solicitaRespostaColetaWeb(boolean isColetaWeb, String respostaWeb) {
        return isColetaWeb && Funcoes.textoVazio(respostaWeb);
    }

    /**
     * A case-insensitive "sim" counts as yes, e.g. "SIM" or "Sim"; any other text, an empty answer
     * or a desktop call gives false.
     */
    public boolean verificaRespostaColetaWeb(boolean isColetaWeb, String respostaWeb) {
        return isColetaWeb && !Funcoes.textoVazio(respostaWeb) && respostaWeb.equalsIgnoreCase("sim");
    }

    /**
     * No-op for this lab type.
     */
    @Override
    public void reimprimirRelatorio(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno) {

    }

    /**
     * Reprints the lot report through the exporter the factory builds for the given protocol.
     * filial must be numeric text, since Integer.valueOf throws NumberFormatException otherwise,
     * and any exporter exception propagates to the caller.
     */
    public void reimprimirRelatorioLabApoio(String codLabExterno, String numeroLote, Protocolo protocolo, List<Registro> requisicoes, boolean isColetaWeb,
                                            String filial, Statement st, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        Exportador exp = FabricaExportador.novoExportador(protocolo);
        exp.imprimeRelatorio(isColetaWeb, codLabExterno, numeroLote, requisicoes, 0, st, Integer.valueOf(filial), digitosTuboRequisicao, digitosTuboFilial, impressoraRelatorio);
    }

    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio,
                                                         String configuracaoLabExterno, Statement st, int digitosTuboFilial,
                                                         int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
                                                         String impressoraEtqColeta, String filial) {
        // Not implemented for this lab type; always returns null.
        return null;
    }


}
