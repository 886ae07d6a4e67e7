/*
 * Reprints labels and the lot report for the Evtevex external lab, asking its server, obtained
 * through UtilEvtevex.pegaServidor, for the stored content. Label reprint parses the lab
 * configuration XML for the selected filial and agreement code, fetches the label text for the
 * lot, sends it to the thermal printer and returns the bytes in the result. Report reprint loads
 * the configuration from the database for the default filial, fetches the report model from the
 * server and hands it to UtilEvtevex.imprimirRelatorio. The two remaining overloads build nothing.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.apoio.servidor.IServidor;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.ReimpressaoRelatorioEtiqueta;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.util.Funcoes;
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

/**
 * Classe responsável pela reimpressão de etiquetas e relatórios do laboratório externo Evtevex.
 *
 */
public class ReimprimirRelatorioEtiquetaEvtevex implements ReimpressaoRelatorioEtiqueta {

    /**
     * Método responsável pela reimpressão das etiquetas.
     *
     * @param codLabExterno
     * @param numeroLote
     * @param codigoConvenio
     * @param configuracaoLabExterno
     * @param st
     * @param digitosTuboFilial
     * @param digitosTuboRequisicao
     * @param isColetaWeb
     * @param arquivar
     * @param anular
     * @param impressoraEtqColeta
     * @param filial
     * @return
     */
    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno, Statement st,
            int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, String filial) {
        // Errors are shown (for coleta web, added to the result), not thrown. The returned result may be empty.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        try {
            // A non-numeric lab code throws here and lands in the catch. With no server or an
            // empty configuration nothing is printed here.
            IServidor servidor = UtilEvtevex.pegaServidor(st, Integer.parseInt(codLabExterno), isColetaWeb, retorno, filial);
            if (!Funcoes.textoVazio(configuracaoLabExterno) && servidor != null) {
                Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno);
                // Filial and agreement code come from the parsed configuration XML; the server
                // replies with XML whose etiquetas element holds the label text, turned back into
                // plain text by xmlToTexto.
                String etiquetas = servidor.getEtiquetas(registro.getString("filialSelecionada"), registro.getString("codigoConvenio"), numeroLote);
                String etq = StringUtil.xmlToTexto(StringUtil.getValor(etiquetas, "etiquetas"));
                if (!Funcoes.textoVazio(etq)) {
                    ImpressaoTermica termica = new ImpressaoTermica(impressoraEtqColeta, isColetaWeb);
                    List<byte[]> etqs = new ArrayList<>();
                    // The whole label text is printed as one job, stored as a single entry under
                    // the "Evtevex" key.
                    etqs.add(termica.imprimirDireto(etq, true, st, isColetaWeb, arquivar, anular));
                    Map<String, List<byte[]>> mapEtq = new HashMap<>();
                    mapEtq.put("Evtevex", etqs);
                    retorno.setEtiquetasLabExterno(mapEtq);
                } else {
                    // An empty label set is a warning, not an error: coleta web gets it as a
                    // result message, the desktop gets a dialog.
                    String texto = "Não há etiquetas para impressão";
                    if (isColetaWeb) {
                        UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                    } else {
                        Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_AVISO);
                    }
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text null, so coleta web
            // always receives a message.
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(String.valueOf(ex.getMessage()), "Evtevex", retorno);
            } else {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiquetaEvtevex (40)");
            }
        }
        return retorno;
    }

    /**
     * Método responsável pela reimpressão dos relatórios.
     *
     * @param codLabExterno
     * @param numeroLote
     * @param codigoConvenio
     * @param configuracaoLabExterno
     */
    @Override
    public void reimprimirRelatorio(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno) {
        // Opens its own statement, which the finally block closes whether or not printing
        // succeeds.
        Statement st = Conexao.getStatement();
        try {
            // This call has no result object to fill, so null is passed for it, and the default
            // filial stands in for a filial parameter.
            IServidor servidor = UtilEvtevex.pegaServidor(st, Integer.parseInt(codLabExterno), false, null, Variaveis.filialPadrao);
            String xml = UtilExportadores.getXMLConfiguracaoProtocolo(st, Integer.parseInt(codLabExterno), Variaveis.filialPadrao);
            if (!Funcoes.textoVazio(xml) && servidor != null) {
                Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(xml);
                String modelo = servidor.getModeloRelatorio();
                UtilEvtevex.imprimirRelatorio(st, StringUtil.xmlToTexto(modelo), numeroLote, registro.getString("filialSelecionada"), registro.getString("codigoConvenio"), codLabExterno);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiquetaEvtevex (61)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * This overload and the next build nothing and return null, so callers must handle a null
     * result.
     */
    @Override
    public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno, String exames, String materiais, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, String filial) {
        return null;
    }

	@Override
	public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codigoRequisicao, String codigoFilial,	List<Registro> exames, Statement st, Statement st2, Statement st3, Statement st4, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta, int agruparInterface, boolean agruparGuiasInterface, String login, ImpressorasLabExterno impressoras, String imprimirEtqTriagemSemMaterial, boolean imprimirEtqColetaSemMaterial, boolean imprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int codigoLayout, String tamanhoNomeImpressoras, String[] impressorasLocais, String cabecalhoEtq, int exportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tipoEtqSoroteca, int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Protocolo protocolo, String respostaColetaWeb, Statement stEstorno, String filial) {
		 return null;
	}
}
