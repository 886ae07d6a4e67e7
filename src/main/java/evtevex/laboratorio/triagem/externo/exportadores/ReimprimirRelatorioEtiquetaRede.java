/*
 * Reprints the labels of a network lab lot as thermal printer data. Only the lot overload of
 * reimprimirEtiquetas does work: it calls ExportacaoParaRede for the lot, then reads
 * ExportacaoParaRede's static etiquetas table. It renders that table through ImpressaoTermica with
 * the label model named in the lab configuration, clears the table and returns the bytes under the
 * key "redews". The other overloads return null, and reimprimirRelatorio does nothing.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.ReimpressaoRelatorioEtiqueta;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReimprimirRelatorioEtiquetaRede implements ReimpressaoRelatorioEtiqueta {

    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio,
                                                         String configuracaoLabExterno, Statement st, int digitosTuboFilial,
                                                         int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
                                                         String impressoraEtqColeta, String filial) {
        // Returned empty when the lot yields no labels or, on the desktop, when an error occurs.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        try {
            // The steps below read the static ExportacaoParaRede.etiquetas table, which belongs to
            // the class and not to this call.
            ExportacaoParaRede.emitirEtiquetasRede(codLabExterno,
                    numeroLote, configuracaoLabExterno, st, digitosTuboFilial, digitosTuboRequisicao);
            // No rows means there is nothing to print, so the empty result is returned before any
            // printer object is created.
            if (ExportacaoParaRede.etiquetas.getRowCount() <= 0) {
                return retorno;
            }
            ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraEtqColeta), isColetaWeb);
            List<byte[]> etq = new ArrayList<>();
            termica.setDados(ExportacaoParaRede.etiquetas);
            // The label model is read from the configuration string under the key
            // "modeloEtiqueta"; the whole table renders to one byte array, so the list holds a
            // single entry.
            etq.add(termica.imprimir(StringUtil.getValor(configuracaoLabExterno, "modeloEtiqueta"), st, isColetaWeb, arquivar, anular));
            // The table is static, so clearing it after rendering keeps these rows out of the next
            // call.
            ExportacaoParaRede.etiquetas.clear();
            Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
            etiquetasLab.put("redews", etq);
            retorno.setEtiquetasLabExterno(etiquetasLab);
        } catch (Exception e) {
            // Web calls get the error added to the result under "Rede" and still return it;
            // desktop calls show an error dialog and return the result without labels.
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(e.getMessage(), "Rede", retorno);
            } else {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ReimprimirRelatorioEtiquetaRede");
                return retorno;
            }
        }
        return retorno;
    }

    @Override
    public void reimprimirRelatorio(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno) {

    }

    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno, String exames, String materiais, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, String filial) {
        // Not used for this lab type; always returns null.
        return null;
    }

    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codigoRequisicao, String codigoFilial, List<Registro> exames, Statement st, Statement st2, Statement st3, Statement st4, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
                                                         boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, int agruparInterface, boolean agruparGuiasInterface, String login, ImpressorasLabExterno impressoras,
                                                         String imprimirEtqTriagemSemMaterial, boolean imprimirEtqColetaSemMaterial, boolean imprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int codigoLayout,
                                                         String tamanhoNomeImpressoras, String[] impressorasLocais, String cabecalhoEtq, int exportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tipoEtqSoroteca,
                                                         int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Protocolo protocolo, String respostaColetaWeb, Statement stEstorno, String filial) {
        // The request-based reprint is not supported here and always returns null.
        return null;
    }

}
