/*
 * Builds an XML remittance of a lot's requisitions and exams, writes it to a file, and on failure
 * rolls the lot back unless it is a resend. exportarExames hands off to processa, which runs
 * gerarXML, then criarPedido for each requisition, then gravarDadosExame for each exam, all
 * appending to the shared xml builder, and only then reads it for gerarArquivo.
 * carregarExamesMaricondi must run before gravarDadosExame: it copies exam, material and tube
 * values onto the exam records and sets up the per-pair counters used to number repeats.
 * imprimeRelatorio renders the lot situation report, either as PDF bytes or in a modal preview.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.parsers.maricondi.ExameMaricondi;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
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

import javax.swing.JDialog;

public class ExportacaoParaMaricondi extends ExportacaoParaHPardini {

    public static final String TAG_UTILIZAR_MAT_REQUISICAO = "utilizar-mat-requisicao";
    public static final String TAG_MATERIAL_SELECIONADO = "material-selecionado";

    public static final String TAG_CONSERVANTE_SELECIONADO = "conservante-selecionado";

    /**
     * Every generation method appends to this one builder, so its content is only complete after
     * gerarXML returns.
     */
    private XMLStringBuilder xml = new XMLStringBuilder(true);

    /**
     * Ação de exportar os exames para a empresa Maricondi
     */

    public boolean exportarExames(String codigoLabExterno, String numeroLote, String codigoConvenio, String adicionalLote, String configuracaoLabExterno, boolean naoEnviarObsRequisicao, boolean reenvio, java.util.List<Registro> requisicoes, int colunaOrdenacao, Statement st,boolean agruparGuiasInterface, int digitosTuboFilial,boolean isColetaWeb, Callable<Boolean> arquivar,int agruparInterface, String filial,String login) {
        return processa(codigoLabExterno, numeroLote, codigoConvenio, adicionalLote, configuracaoLabExterno, naoEnviarObsRequisicao, reenvio, requisicoes, colunaOrdenacao, st,agruparGuiasInterface, digitosTuboFilial,isColetaWeb,arquivar,agruparInterface, filial,login);
    }

    private boolean processa(String codigoLabExterno, String numeroLote, String codigoConvenio, String adicionalLote, String configuracaoLabExterno, boolean naoEnviarObsRequisicao, boolean reenvio, java.util.List<Registro> requisicoes, int colunaOrdenacao, Statement st,boolean agruparGuiasInterface, int digitosTuboFilial, boolean isColetaWeb, Callable<Boolean> arquivar,int agruparInterface, String filialPadrao,String login) {
        // The clones, not the records changed during generation, are what removerLote receives if
        // the export fails.
        List<Registro> lista = new ArrayList<Registro>();
        for (Registro requisicao : requisicoes) {
            lista.add(requisicao.clone());
        }
        try {
            // Each exam's mco_codigo goes through Integer.parseInt, so a missing or non-numeric
            // material code throws here and lands in the catch, which aborts the export before any
            // file is written.
            for (Registro registro : requisicoes) {
                ArrayList<Registro> listaExames = (ArrayList<Registro>) registro.getValor("listaexames");
                ArrayList<String> listExa = new ArrayList<String>();
                int arrayMat[] = new int[listaExames.size()];
                for (Registro exa : listaExames) {
                    listExa.add(exa.getString("exa_codigo"));
                    arrayMat[listExa.size() - 1] = Integer.parseInt(exa.getString("mco_codigo"));
                }
                String array[] = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);
            }
            gerarXML(numeroLote, codigoConvenio, adicionalLote, requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
            // The name joins the lot number with the current date, e.g. lot 42 gives "remessa_42_"
            // plus eight date digits and ".xml".
            gerarArquivo(xml.getXML(), new File("remessa_" + numeroLote + Funcoes.formataData("_yyyyMMdd", new Date()) + ".xml"), reenvio, "Arquivo de exportação Maricondi (*.xml)");
            return true;
        } catch (Exception ex) {
            try {
                // The lot is removed only on a first send; on a resend it is left as it was.
                // Errors from the removal are printed and swallowed so the original failure still
                // reaches the user.
                if (!reenvio) {
                    removerLote(codigoLabExterno, lista, numeroLote, st, isColetaWeb, arquivar, agruparInterface,filialPadrao,login);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // An exception with no message is not shown; the method just returns false.
            if (ex.getMessage() != null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), ex.getMessage(), Funcoes.MENSAGEM_AVISO);
            }
        }
        return false;
    }

    private void gerarXML(String numeroLote, String codigoConvenio, String adicionalLote, List<Registro> requisicoes, Statement st, boolean agruparGuiasInterface, int digitosTuboFilial) throws XMLStringBuilderException, ParseException {
        xml.escreveHeader("1.0", "UTF-8");
        xml.abrir("Registro");
        xml.escrever("Protocolo", "2");
        xml.escrever("ID", numeroLote);
        xml.abrir("Lote");
        xml.escrever("CodLab", codigoConvenio);
        // The optional prefix goes before the lot number, e.g. prefix "AB" and lot "15" give
        // "AB15", and a blank prefix gives "15".
        xml.escrever("CodLoteLab", (!Funcoes.textoVazio(adicionalLote) ? adicionalLote : "") + numeroLote);
        xml.escrever("DataLote", Funcoes.formataData("yyyy-MM-dd", new Date()));
        xml.escrever("HoraLote", Funcoes.formataData("HH:mm:ss", new Date()));

        // agruparMutiguia may return a different list, and the orders are written from that list.
        requisicoes = agruparMutiguia(requisicoes, st, agruparGuiasInterface, digitosTuboFilial);
        
        for (Registro req : requisicoes) {
            criarPedido(req);
        }
        xml.fechar("Lote");
        xml.fechar("Registro");
    }

    private void criarPedido(Registro req) throws XMLStringBuilderException, ParseException {
        xml.abrir("Pedido");
        xml.escrever("CodPedLab", Funcoes.preencheZero(req.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(req.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));
        xml.escrever("DataPed", formatar("yyyy-MM-dd", req.getDate("req_data")));
        xml.escrever("HoraPed", formatar("HH:mm:ss", req.getDate("req_hora")));
        xml.abrir("Paciente");
        xml.escrever("CodPacLab", req.getString("pac_codigo"));
        xml.escrever("Nome", evtevex.util.StringUtil.limpaXmlEnvioWebService(req.getString("pac_nome")));
        xml.escrever("Sexo", getSexo(req.getString("pac_sexo")));
        // Without a birth date the requisition's recorded age is sent, under the tag chosen by
        // getTagIdadePaciente.
        if (req.nulo("pac_datanasc")) {
            xml.escrever(getTagIdadePaciente(req), req.getString("req_idade"));
        } else {
            xml.escrever("DataNasc", Funcoes.formataData("yyyy-MM-dd", req.getDate("pac_datanasc")));
        }

        xml.fechar("Paciente");
        List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
        // Exams split into sub-exams get a fresh counter map per parent, so their sequence
        // restarts at 1; other exams share one map, built lazily from the whole order's exam list.
        Map<ExameMaterialMaricondi, Integer> exaMaricondi = null;
        Map<ExameMaterialMaricondi, Integer> exaMaricondiPedido = null;
        ArrayList<String> listaExamesAdicionados = new ArrayList<>();
        for (Registro exa : listaExames) {
            // The exam code plus material code key makes each exam/material pair appear at most
            // once per order, including pairs already written from another exam's sub-list.
            String key = exa.getString("exa_codigo") + exa.getString("mco_codigo");
            if (listaExamesAdicionados.contains(key)) continue;
                        
            List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
            
            if (listaExamesDesmembrados != null && listaExamesDesmembrados.size() > 0) {
                exaMaricondi = carregarExamesMaricondi(listaExamesDesmembrados);
                for (Registro desm : listaExamesDesmembrados) {
                    key = desm.getString("exa_codigo") + desm.getString("mco_codigo");
                    if (listaExamesAdicionados.contains(key)) continue;
                
                    gravarDadosExame(desm, exaMaricondi, req);
                    listaExamesAdicionados.add(key);
                }
            } else {
                if (exaMaricondiPedido == null) {
                    exaMaricondiPedido = carregarExamesMaricondi(listaExames);
                }
                gravarDadosExame(exa, exaMaricondiPedido, req);
                listaExamesAdicionados.add(key);
            }
        }
        xml.fechar("Pedido");
    }
    
    private void gravarDadosExame(Registro exa, Map<ExameMaterialMaricondi, Integer> exaMaricondi, Registro req) throws XMLStringBuilderException, ParseException {
        // The numeric code is looked up with the mnemonic that carregarExamesMaricondi stored in
        // codigoExame; a non-empty result goes through preencheZero with width 4.
        String codigoNumericoExame = getCodigoExameImportado(exa.getString("fil_codigo"), exa.getString("codigoExame"));
        if (!Funcoes.textoVazio(codigoNumericoExame)) { // se o exame for diferente de vazio, é porque ele tem um código numérico!
            codigoNumericoExame = Funcoes.preencheZero(codigoNumericoExame, 4);
        }
        xml.abrir("Exame");
        ExameMaterialMaricondi exaMat = new ExameMaterialMaricondi(exa.getString("codigoExame"), exa.getString("codigoMaterial"));
        // The third field is the pair's counter plus one, so the first exam of a pair is sent as 1
        // and a repeat as 2. A pair never registered in the map gives null here, and the unboxing
        // throws NullPointerException, which aborts the export.
        xml.escrever("CodExmApoio", exaMat.material + "|" + codigoNumericoExame + "|" + (exaMaricondi.get(exaMat) + 1));
        xml.escrever("CodExmLab", exa.getString("exa_codigo") + "|" + exa.getString("mco_codigo"));
        xml.escrever("DescMat", exa.getString("DescMat"));
        // The counter is raised only after writing, so the next exam with the same pair gets the
        // next number.
        exaMaricondi.put(exaMat, exaMaricondi.get(exaMat).intValue() + 1);
        
        // For material DIV with the flag set, a second DescMat carries the requisition's material
        // description, or mco_descricao when that is blank. Otherwise a selected material adds a
        // DescMat and its Conservante.
        if ((exaMat.material.equalsIgnoreCase("DIV")) && (exa.getBoolean(TAG_UTILIZAR_MAT_REQUISICAO))) {
            xml.escrever("DescMat", Funcoes.textoVazio(exa.getString("exr_descricaomaterial")) ? evtevex.util.StringUtil.limpaXmlEnvioWebService(exa.getString("mco_descricao")) : evtevex.util.StringUtil.limpaXmlEnvioWebService(exa.getString("exr_descricaomaterial")));
        } else if (!Funcoes.textoVazio(exa.getString(TAG_MATERIAL_SELECIONADO))) {
            xml.escrever("DescMat", evtevex.util.StringUtil.limpaXmlEnvioWebService(exa.getString(TAG_MATERIAL_SELECIONADO)));
            xml.escrever("Conservante", exa.getString(TAG_CONSERVANTE_SELECIONADO));
        }
        // Both the collection date and the collection time come from the single exr_datamaterial
        // value.
        xml.escrever("DataColeta", formatar("yyyy-MM-dd", exa.getDate("exr_datamaterial")));
        xml.escrever("HoraColeta", formatar("HH:mm:ss", exa.getDate("exr_datamaterial")));
        xml.fechar("Exame");
    }

    protected Map<ExameMaterialMaricondi, Integer> carregarExamesMaricondi(List<Registro> exames) {
        HashMap<ExameMaterialMaricondi, Integer> map = new HashMap<>();
        for (Registro exa : exames) {
            // Exams whose ele_xmllabexterno yields no instance get none of the three values and no
            // map entry. Each registered pair starts at 0.
            ExameMaricondi em = ExameMaricondi.novaInstancia(exa.getString("ele_xmllabexterno"));
            if (em != null) {
                exa.setValor("codigoExame", em.getMnemonicoExame());
                exa.setValor("codigoMaterial", em.getMaterial());
                exa.setValor("DescMat", em.getTubo());
                map.put(new ExameMaterialMaricondi(em.getMnemonicoExame(), em.getMaterial()), 0);
            }
        }
        return map;
    }

    /**
     * O ALIS possui o código "ExamesMatrix.mar_codexamenumerico" onde irá conter o código numérico do exame para enviar para a
     * Maricondi.
     */
    public static String getCodigoExameImportado(String filial, String exame) {
        // The result is "" when there is no statement, no matching row, or an SQL error, which is
        // shown through ErrorLogger. The exam code is quoted with single quotes doubled; the
        // branch code is inserted unquoted.
        String codigoExame = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            StringBuilder bui;
            try {
                bui = new StringBuilder();
                bui.append(" select mar_codexamenumerico \n");
                bui.append("   from examesmatrix \n");
                bui.append("  where fil_codigo = ").append(filial).append(" and \n");
                bui.append("  mar_codexame = '").append(String.valueOf(exame).replace("'", "''")).append("'");
                ResultSet res = Conexao.executeQuery(st, bui.toString());
                if (res.next()) {
                    codigoExame = res.getString("mar_codexamenumerico");
                }

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
        }
        return codigoExame;
    }

    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {

        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        // The model is limited to this one lot and external lab.
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);

        // With no rows nothing is shown and an empty array is returned.
        if (modelo.getRowCount() > 0) {

            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            
            // For web collection the report is generated without a window and returned as PDF.
            // Otherwise a modal dialog previews it at half zoom, setVisible blocks until the
            // dialog is closed, and then an empty array is returned.
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            } else {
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
        }
        return new byte[]{};
    }
}
