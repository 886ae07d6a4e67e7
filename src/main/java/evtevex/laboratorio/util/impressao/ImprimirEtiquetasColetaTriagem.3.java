package evtevex.laboratorio.util.impressao;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.relatorio.Gerador;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.print.PrintService;

/**
 * Builds collection and triage labels from the layout configured for the branch, and handles
 * labels already produced by external-lab lots. The layout lookup uses the class-wide
 * codigoConvenio and codigoDestino, so whatever they hold at call time applies to every caller.
 */
public class ImprimirEtiquetasColetaTriagem {

    private static String codigoConvenio;
    private static String codigoDestino;

    /**
     * Labels produced here are placed before any already in retorno. The interface export runs
     * whenever a layout row with a non-empty label text is found, even when the type is neither
     * "C" nor "T" or Evtevex labels are blocked.
     */
    private static RetornoImpressaoEtiquetas imprimirEtiquetasEvtevex(boolean isColetaWeb, String filial, int tipoEtiqueta, boolean mostrarMensagem,
            boolean naoEnviaParaImpressora, boolean bloqueiaEtiquetaEvtevex, String requisicao, String impressora,
            ListaExameMaterial<ExameMaterial> listaExamesHPDirect, ModeloGridTable modeloDados, String layEtq, String layTipo,
            Statement st, Statement st2, int layoutPadrao, String tamanhoNomeImpressora,
            String[] impressorasLocais, String cabecalhoEtiquetaEstacao, boolean agruparGuiasInterface,
            int exportarInterface, String tipoExportarInterface,
            int agruparInterface,
            RetornoImpressaoEtiquetas retorno,
            Callable<Boolean> arquivar, Callable<Boolean> anular, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
        List<byte []> etiquetasEvtevex = new ArrayList<byte []>();
        if (modeloDados.getRowCount() > 0) {
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, layoutPadrao);
            StringBuilder buf = new StringBuilder("");
            buf.delete(0, buf.length());
            // layEtq and layTipo are column names, so they go into the select list and are used
            // again to read the row. filial and codigoLayout are placed unquoted, so both must be
            // numeric text.
            buf.append("select ").append(layEtq).append(", ").append(layTipo).append(" from layout where fil_codigo = ");
            buf.append(filial).append(" and lay_codigo = ").append(codigoLayout);
            ResultSet rsLayout = st.executeQuery(buf.toString());
            // A missing row and a row with empty label text are treated alike and go to the "model
            // not found" branch.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(layEtq))) {
                String tipo = rsLayout.getString(layTipo);
                if (tipo.equalsIgnoreCase("C") && !bloqueiaEtiquetaEvtevex) {

                    Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                    gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));
                    // On the desktop the report only runs here when naoEnviaParaImpressora is set.
                    // For coleta web, the PDF is built from the generator's report instead.
                    if (naoEnviaParaImpressora && !isColetaWeb) {
                        gerador.executar(rsLayout.getString(layEtq), modeloDados);
                    }
                    if (isColetaWeb) {//gera arquivo pdf relatorio
                        etiquetasEvtevex.add(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), rsLayout.getString(layEtq)));
                    }

                } else if (tipo.equalsIgnoreCase("T") && !bloqueiaEtiquetaEvtevex) {
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
                    termica.setDados(modeloDados);

                    String layout = rsLayout.getString(layEtq);
                    // Label types 1 to 4 get their layout wrapped in a documento XML with
                    // cabecalho, etiqueta and sumario. Any other type passes the stored layout
                    // through unchanged.
                    if (tipoEtiqueta == 2 || tipoEtiqueta == 1 ||
                            tipoEtiqueta == 4 ||
                            tipoEtiqueta == 3) {
                        String cabecalhoLayout = StringUtil.getValor(layout, "cabecalho");
                        String cabecalhoEtiquetaEstacaoLayout = StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho");
                        // The station header wins. The layout's own header is used only when the
                        // station has none.
                        if (Funcoes.textoVazio(cabecalhoEtiquetaEstacaoLayout) && !Funcoes.textoVazio(cabecalhoLayout)) {
                            cabecalhoEtiquetaEstacao = cabecalhoLayout;
                        }
                        String layoutEtiqueta = StringUtil.getValor(layout, "etiqueta");
                        String layoutSumario = StringUtil.getValor(layout, "sumario");
                        XMLStringBuilder xml = new XMLStringBuilder();
                        xml.abrir("documento");
                        // The station header may be a fragment holding a cabecalho tag, whose
                        // inner value is used, or plain text, which is used whole.
                        String cab = StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho");
                        if (!Funcoes.textoVazio(cab)) {
                            xml.escrever("cabecalho", StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho"));
                        } else if (!Funcoes.textoVazio(cabecalhoEtiquetaEstacao)) {
                            xml.escrever("cabecalho", cabecalhoEtiquetaEstacao);
                        }
                        xml.escrever("etiqueta", layoutEtiqueta);
                        xml.escrever("sumario", layoutSumario);
                        // If closing fails, the error is shown and retorno is marked as not
                        // printed. Printing still goes on with whatever getXML returns.
                        try {
                            xml.fechar("documento");
                        } catch (XMLStringBuilderException e) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir a etiqueta.\n" + e.getMessage(), e.getStackTrace());
                            retorno.setImprimiu(false);
                        }
                        layout = xml.getXML();
                    }
                    etiquetasEvtevex.add(termica.imprimir(layout, st, isColetaWeb, arquivar, anular));
                }
                //gera interface
                geraDadosExamesInterface(isColetaWeb, filial, tipoEtiqueta, requisicao, agruparGuiasInterface, st, st2, exportarInterface, agruparInterface, tipoExportarInterface);
            } else {
                // The message is shown only on the desktop. Coleta web relies on retorno alone.
                if (!isColetaWeb) {
                    Funcoes.mensagem(null, "Modelo não localizado ou não definido", 1);
                }
                rsLayout.close();
                retorno.setImprimiu(false);
            }
            rsLayout.close();
        } else {
            // The "no data" warning is skipped when HP Direct exams are present or Evtevex labels
            // are blocked.
            if (mostrarMensagem && (listaExamesHPDirect == null || (listaExamesHPDirect != null && listaExamesHPDirect.isEmpty()))
                    && !bloqueiaEtiquetaEvtevex) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Sem dados para imprimir.\nVerifique as situações dos exames da requisição.", 2);
            }
            retorno.setImprimiu(false);
        }

        // Newly generated labels come first, followed by those retorno already carried from
        // earlier steps.
        etiquetasEvtevex.addAll(retorno.getEtiquetasEvtevex());
        retorno.setEtiquetasEvtevex(etiquetasEvtevex);
        retorno.setImprimiu(true);

        return retorno;
    }

    /**
     * Exports the interface once per guide. With grouping on, the requisition itself comes first,
     * then its other guides. requisicao must parse as an integer here, or parseInt throws.
     */
    private static void geraDadosExamesInterface(boolean isColetaWeb, String filial, int tipoEtiqueta, String requisicao, boolean agruparGuiasInterface, Statement st, Statement st2,
            int exportarInterface, int agruparInterface, String tipoExportarInterface) throws SQLException {
        String[] guias = null;
        boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, requisicao);
        if (agruparMultiguias) {
            Integer[] tmp = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false,false);
            if (tmp == null || tmp.length == 0) {
                tmp = new Integer[]{Integer.parseInt(requisicao)};
            } else {
                tmp = ArraysUtil.concatenar(new Integer[]{Integer.parseInt(requisicao)}, tmp);
            }
            guias = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                guias[i] = String.valueOf(tmp[i]);
            }
        } else {
            guias = new String[]{requisicao};
        }
        for (String req : guias) {
            // Export mode 1 writes the collection interface. Mode 2 writes the triage interface,
            // and only for label types 2 and 4.
            if (isEtiquetaColeta(tipoEtiqueta) && exportarInterface == 1) {
                ExportarInterface.criaInterface(isColetaWeb, filial, req, "etiquetacoleta", st, st2,
                        false, tipoExportarInterface, agruparInterface);
            } else if ((tipoEtiqueta == 2 || tipoEtiqueta == 4)
                    && exportarInterface == 2) {
                ExportarInterface.criaInterface(isColetaWeb, filial, req, "etiquetatriagem", st, st2,
                        false, tipoExportarInterface, agruparInterface);
            }
        }
    }

    /**
     * Marks exams from external lots as printed and gathers their barcode labels.
     * listaLotesImpressos is updated in place, so a lot's recipients are read only the first time
     * it is seen. Later rows of that lot only record the exam and material.
     */
    private static void verificaExamesJaEnviados(List<ExameMaterial> examesImpressos, ArrayList<Registro> listaExamesLotes, ArrayList<Integer> listaLotesImpressos, boolean imprimir) {
        if (listaExamesLotes != null && !listaExamesLotes.isEmpty()) {
            String imp = ParametrosLocais.getParametro("impressoraWebServiceHp");
            PrintService service = Funcoes.localizarImpressora(imp);
            List<String> etiquetas = new ArrayList<String>();
            for (int i = 0; i < listaExamesLotes.size(); i++) {
                if (listaLotesImpressos.contains(listaExamesLotes.get(i).getInt("lex_codigo"))) {
                    ExameMaterial mat = new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"), null,
                            null, null, null, null,
                            null, null, 0,0, null, null,
                            null, null, null, null, null);
                    // Duplicates are judged by ExameMaterial.equals, so each exam and material
                    // pair is listed once.
                    if (!examesImpressos.contains(mat)) {
                        examesImpressos.add(mat);
                    }
                } else {
                    listaLotesImpressos.add(listaExamesLotes.get(i).getInt("lex_codigo"));
                    // Exams of a new lot are recorded once for each Recipiente entry. A lot with
                    // no recipients adds no exam.
                    String[] recipientes = StringUtil.getValores(listaExamesLotes.get(i).getString("LEQ_RETORNO_WS"), "Recipiente");
                    for (String recipiente : recipientes) {
                        String etiqueta = StringUtil.getValor(recipiente, "EtqCodBar");
                        if (!etiquetas.contains(etiqueta)) {
                            etiquetas.add(etiqueta);

                        }
                        ExameMaterial mat = new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"),
                                null, null, null,
                                null, null, null,
                                null, 0,0,
                                null, null, null,
                                null, null, null, null);
                        if (!examesImpressos.contains(mat)) {
                            examesImpressos.add(mat);
                        }
                    }
                }
            }
            // Labels go one per line to the printer named by the local parameter
            // impressoraWebServiceHp. This happens even when no label was collected, in which case
            // an empty string is sent.
            if (imprimir) {
                StringBuilder etiq = new StringBuilder();
                for (String etq : etiquetas) {
                    etiq.append(etq).append("\n");
                }
                ImpressaoTermica.imprimirDireto(service, etiq.toString(), false);
            }
        }
    }

    /**
     * Reprints labels already returned by Alvaro for the requisition's samples. The service is
     * called only when the requisition has lots. If that call fails, a message is shown and
     * nothing is printed.
     */
    private static void imprimirEtiquetasExistentesAlvaro(String filial, String codigoRequisicao, String[] exames, int[] materiais,
            ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir, String impressora,
            boolean isColetaWeb, boolean agruparGuiasInterface, Statement st, Statement st2, int agruparInterface, String filialPadrao) {
        ArrayList<Registro> listaExamesLotesAlvaro = UtilExportadores.verificaExamesComLote(filial, codigoRequisicao, exames, materiais, agruparInterface, st);
        List<Registro> listaRegistro = new ArrayList<Registro>();
        if (listaExamesLotesAlvaro != null && !listaExamesLotesAlvaro.isEmpty()) {
            try {
                listaRegistro = new LoteExternoExameRequisicaoService().requisicaoEnviadaParaAlvaro(codigoRequisicao, filial, true, st, st2, agruparGuiasInterface,filialPadrao);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar laboratório externo para a requisição.", e.getStackTrace());
                return;
            }
        }

        for (Registro registro : listaRegistro) {
            if (registro != null && (registro.getValor("amostras") != null)) {
                List<Registro> amostras = (List<Registro>) registro.getValor("amostras");
                for (Registro amostra : amostras) {
                    String etq = (String) amostra.getValor("layout");
                    Set<ExameAlvaro> examesList = (Set<ExameAlvaro>) amostra.getValor("examesRequisicaoAlvaro");
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
                    
                    boolean bloqueiaEtiquetaEvtevex = false;
                    // With no exam filter, every sample's label is printed once.
                    if ((exames == null) || (exames != null && exames.length == 0)) {
                        termica.imprimirDireto(etq);
                        bloqueiaEtiquetaEvtevex = true;
                    } else if (exames != null && exames.length > 0) {
                        // With a filter, a sample's label is printed at most once: the first
                        // requested exam that the sample contains prints it, and both loops then
                        // stop.
                        for (String exa : exames) {
                            boolean imprimiu = false;
                            for (ExameAlvaro exaAlvaro : examesList) {
                                // The request match compares exam codes exactly, while the
                                // duplicate check below ignores case.
                                if (exaAlvaro.getExameEvtevex().equals(exa)) {
                                    termica.imprimirDireto(etq);
                                    imprimiu = true;
                                    bloqueiaEtiquetaEvtevex = true;
                                    // getMaterialEvtevex must be numeric text, or parseInt throws.
                                    ExameMaterial exameImpresso = new ExameMaterial(exaAlvaro.getExameEvtevex(), Integer.parseInt(exaAlvaro.getMaterialEvtevex()));
                                    // This records the exam so later printing can leave out a
                                    // label that has already gone out.
                                    if (!listaExamesNaoImprimir.isEmpty()) {
                                        // so inclui o exame/material se ainda nao estiver na lista
                                        boolean jaListado = false;
                                        for (ExameMaterial exaMat : listaExamesNaoImprimir) {
                                            if (exameImpresso.getCodigoExame().equalsIgnoreCase(exaMat.getCodigoExame()) &&
                                                    Objects.equals(exameImpresso.getCodigoMaterial(), exaMat.getCodigoMaterial())) {
                                                jaListado = true;
                                                break;
                                            }
                                        }
                                        if (!jaListado) {
                                            listaExamesNaoImprimir.add(exameImpresso);
                                        }
                                    } else {
                                        listaExamesNaoImprimir.add(exameImpresso);
                                    }
                                    break;
                                }
                            }
                            if (imprimiu) {
                                bloqueiaEtiquetaEvtevex = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns null when the list is null or empty, or when the branch or requisition is blank.
     * codigoRequisicao must parse as an integer.
     */
    private static Registro convertExameMaterialToRegistro(ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String filial, String codigoRequisicao) {
        if (listaExamesHPDirect != null && !listaExamesHPDirect.isEmpty()
                && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(codigoRequisicao)) {
            Registro reg = new Registro();
            reg.setValor("fil_codigo", filial);
            reg.setValor("req_codigo", Integer.parseInt(codigoRequisicao));
            reg.setValor("pac_codigo", listaExamesHPDirect.getCodigoPaciente());
            reg.setValor("pac_nome", listaExamesHPDirect.getNomePaciente());
            reg.setValor("pac_sexo", listaExamesHPDirect.getSexoPaciente());
            reg.setValor("pac_dum", listaExamesHPDirect.getDumPaciente());
            reg.setValor("req_data", listaExamesHPDirect.getDataColeta());
            reg.setValor("req_hora", listaExamesHPDirect.getHoraColeta());
            reg.setValor("req_peso", listaExamesHPDirect.getPesoPaciente());
            reg.setValor("req_altura", listaExamesHPDirect.getAlturaPaciente());
            reg.setValor("req_idade", listaExamesHPDirect.getIdadePaciente());
            reg.setValor("req_obs", listaExamesHPDirect.getObservacaoRequisicao());
            reg.setValor("pac_datanasc", listaExamesHPDirect.getDataNascimentoPaciente());
            reg.setValor("con_codigo", listaExamesHPDirect.getCodigoConvenio());
            // The header's external lab is taken from the first exam only.
            reg.setValor("lae_codigo", listaExamesHPDirect.get(0).getCodigoLaboratorioExterno());
            reg.setValor("examesHermesPardini", listaExamesHPDirect);
            ArrayList<Registro> listaExames = new ArrayList<Registro>();
            for (ExameMaterial exame : listaExamesHPDirect) {
                Registro regExames = new Registro();
                regExames.setValor("exa_codigo", exame.getCodigoExame());
                // Every exam needs a material code, because intValue on a null throws.
                regExames.setValor("mco_codigo", exame.getCodigoMaterial().intValue());
                regExames.setValor("ele_xmllabexterno", exame.getXMLExamePardini());
                regExames.setValor("exa_descricao", exame.getDescricaoExame());
                regExames.setValor("mco_descricao", exame.getDescricaoMaterial());
                regExames.setValor("codigoProtocolo", exame.getCodigoProtocolo());
                regExames.setValor("tipoImpressao", exame.getTipoImpressao());
                regExames.setValor("etiquetaArmazenada", exame.getEtiquetaArmazenada());
                regExames.setValor("lae_codigo", exame.getCodigoLaboratorioExterno());
                regExames.setValor("qtdeEtiquetas", exame.getQtdeEtiquetas());
                regExames.setValor("rec_kodigo", exame.getRecipiente());
                regExames.setValor("exr_datamaterial", exame.getDataMaterial());
                regExames.setValor("exr_codigoapoiado", exame.getCodigoApoiado());
                regExames.setValor("exr_volumediurese", exame.getVolumeDiurese());
                regExames.setValor("exr_tempodiurese", exame.getTempoDiurese());
                regExames.setValor("codigoLabExterno", exame.getCodigoLabExterno());
                regExames.setValor("exr_descricaomaterial", exame.getMaterialInformado());
                listaExames.add(regExames);
            }
            reg.setValor("listaexames", listaExames);
            return reg;
        }
        return null;
    }
}
