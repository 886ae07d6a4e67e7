/*
 * Writes an export lot as an XML file for the Solução external lab, either to a file the user
 * picks or, for coleta web, to a generated name whose content is returned. exportarExames chooses
 * the destination and calls montaXML. montaXML writes the lot header and calls criarPedido once
 * per requisição. criarPedido writes the patient block, calls carregarExamesPardini to fill in
 * exam and material codes and a counter for each pair, and then writes each exam through
 * gravarDadosExame. Every step writes through the one shared xml field, which montaXML opens and
 * exportarExames closes or cancels. imprimeRelatorio shows or renders the lot status report, and
 * getMaiorCodigoLote proposes the next lot code.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.EscreveArquivoXML;
import evtevex.util.xml.EscreveArquivoXMLException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Classe exportadora do lote em arquivo XML para o laboratório Solução.
 *
 */
public class ExportacaoParaSolucao extends IntegracaoLabExterno implements Exportador {

    /**
     * Keys under which carregarExamesPardini stores each exam's codes on its Registro;
     * gravarDadosExame and the map keys read the same keys back, so both sides must use these
     * constants.
     */
    private static final String CODIGO_MATERIAL = "codigoMaterial";
    private static final String CODIGO_EXAME = "codigoExame";
    /** Atributos */
    private EscreveArquivoXML xml = new EscreveArquivoXML("1.0", "UTF-8", true);

    /**
     * Names the configuration tag that holds this lab's agreement code, the same tag
     * exportarExames reads with StringUtil.getValor.
     */
    @Override
    public String getTagCodigo() {
        return "codigoProtocolo";
    }
    
    /**
     * Método para geração do arquivo XML de exportação do lote.
     *
     * @return
     */
    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno,
            boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st,
            Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, 
            int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
            String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
            Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        // The imprimiu flag is decided at each exit below: true after a written file or a
        // cancelled dialog, false after any exception or any other dialog outcome.
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        try {
            // Runs the caller's archive step before anything is written; if it throws, the generic
            // catch below reports it and the result comes back with imprimiu false.
            arquivar.call();

            String codigoConvenio = StringUtil.getValor(configuracaoLabExterno, "codigoProtocolo");

            // File name is E, the agreement code zero-filled to 6, the current date in the DDMM
            // mask, the lot number zero-filled to 10, then .xml; the desktop dialog offers the
            // same name as its default.
            String nomeArquivo = "E"+Funcoes.preencheZero(codigoConvenio, 6)+Funcoes.formataData("DDMM", Calendar.getInstance().getTime())+Funcoes.preencheZero(numeroLote, 10)+".xml";

            // Coleta web has no dialog. The file is closed before its XML content is read, and
            // the file name goes back in the result.
            if (isColetaWeb) {
                montaXML(numeroLote, codigoConvenio, requisicoes, nomeArquivo);
                retorno.setNomeArquivoLote(nomeArquivo);
                File arquivoLote = xml.getArquivo();
                xml.fecharArquivo();
                retorno.setXmlLote(UtilExportadores.getXMLParaColetaWeb(arquivoLote));
                retorno.setExtensaoArquivo("xml");
                retorno.setImprimiu(true);
                return retorno;
            }

            // The third argument is a notice shown only when this is not a resend; a resend passes
            // null and gets no notice. The dialog opens in the last recorded directory, if any.
            JFileChooser chooser = ComponenteFactory.novoJFileChooser(null, Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
                    reenvio ? null : ("Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!"));

            // With the accept-all filter removed, the .xml filter is the only choice offered.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(new File(nomeArquivo));
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação Solução (*.xml)", "xml"));
            int option = chooser.showOpenDialog(null);
            // Only an approved selection writes the file, at the path the user chose rather than
            // the generated name.
            if (option == JFileChooser.APPROVE_OPTION) {
                montaXML(numeroLote, codigoConvenio, requisicoes, chooser.getSelectedFile().getPath());
                xml.fecharArquivo();
                retorno.setImprimiu(true);
                return retorno;
            } else if (option == JFileChooser.CANCEL_OPTION) {
                retorno.setImprimiu(true);
                return retorno;
            }
        } catch (EscreveArquivoXMLException e) {
            // Each failure discards the partly written file through cancelar before the message is
            // shown, then falls through to the imprimiu false result.
            xml.cancelar();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaHPardini: 46");
        } catch (ParseException e) {
            xml.cancelar();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaHPardini: 62");
        } catch (Exception ex) {
            xml.cancelar();
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaHPardini: 113");
        }
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Writes the Registro root and one Lote with lab code, lot number and the current date and
     * time, then one Pedido per requisição. The file is left open: the caller must close it or, on
     * failure, cancel it.
     */
    private void montaXML(String numeroLote, String codigoConvenio, List<Registro> requisicoes, String path) throws EscreveArquivoXMLException, ParseException {
        xml.abrirArquivo(path);
        xml.abrir("Registro");

        xml.abrir("Lote");
            xml.escreverItem("CodLab", codigoConvenio);
            xml.escreverItem("CodLoteLab", numeroLote);
            xml.escreverItem("DataLote", Funcoes.formataData("yyyy-MM-dd", new Date()));
            xml.escreverItem("HoraLote", Funcoes.formataData("HH:mm:ss", new Date()));

            for (Registro req : requisicoes) {
                criarPedido(req);
            }
        xml.fechar("Lote");

        xml.fechar("Registro");
    }

    /**
     * Builds the status grid for this lot and lab; with no rows nothing is shown and an empty
     * array is returned. Coleta web renders the report to PDF bytes. On the desktop it is
     * previewed at half zoom in a 750x600 modal dialog whose close action disposes it; setVisible
     * blocks until then, and an empty array follows.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, 
            int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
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
            gerador.setAcaoFechar(() -> dialogo.dispose());
            gerador.executar(xmlRelatorio, modelo, variaveis);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);
        }
        return new byte[0];
    }

    /**
     * Writes one Pedido: the order code, a Paciente block, then one Exame per entry of
     * listaexames, which the exam loop below iterates without a null check.
     */
    private void criarPedido(Registro req) throws EscreveArquivoXMLException, ParseException {
        xml.abrir("Pedido");

        // Order code joins the filial and requisição codes, each zero-filled to widths from
        // ParametrosGerais, not the digit counts passed to exportarExames.
        xml.escreverItem("CodPedLab", Funcoes.preencheZero(req.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(req.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()));

        String obs = req.getString("req_obs");

        xml.abrir("Paciente");
            xml.escreverItem("CodPacLab", req.getString("pac_codigo"));
            xml.escreverItem("Nome", StringUtil.removerAcentos(req.getString("pac_nome")));
            xml.escreverItem("DataNasc", Funcoes.formataData("yyyy-MM-dd", req.getDate("pac_datanasc")));
            xml.escreverItem("Sexo", getSexo(req.getString("pac_sexo")));
            // Last menstruation date is written only when present; formatar turns a null date into
            // an empty string.
            if (!req.nulo("req_dum")) {
                xml.escreverItem("DataUltMens", formatar("yyyy-MM-dd", req.getDate("req_dum")));
            }
            boolean peso = false;
            boolean altura = false;
            if (!Funcoes.textoVazio(req.getString("req_peso"))) {
                // Weight keeps only the part before the first dot, so 72.5 is written as 72 and 70
                // stays 70; height is written as stored.
                xml.escreverItem("Peso", req.getString("req_peso").substring(0, req.getString("req_peso").contains(".") ? req.getString("req_peso").indexOf(".") : req.getString("req_peso").length()));
                peso = true;
            }

            if (!Funcoes.textoVazio(req.getString("req_altura"))) {
                xml.escreverItem("Altura", req.getString("req_altura"));
                altura = true;
            }

            // When the requisição lacks weight or height, the first Peso or Altura found in any
            // exam's infoComp map fills in; the flags keep each tag to one occurrence and both
            // loops stop once both are known.
            List<Registro> listaExame = (List<Registro>) req.getValor("listaexames");

            if (listaExame != null && listaExame.size() > 0) {
                for (Registro exa : listaExame) {
                    Map<String, String> infoComp = (Map<String, String>) exa.getValor("infoComp");
                    for (String key : infoComp.keySet()) {
                        if (!peso && key.equals("Peso")) {
                            xml.escreverItem("Peso", infoComp.get(key).contains(".") ? infoComp.get(key).substring(0, infoComp.get(key).indexOf(".")) : infoComp.get(key));
                            peso = true;
                        }
                        if (!altura && key.equals("Altura")) {
                            xml.escreverItem("Altura", infoComp.get(key));
                            altura = true;
                        }

                        if (peso && altura) {
                            break;
                        }
                    }

                    if (peso && altura) {
                        break;
                    }
                }
            }
        xml.fechar("Paciente");

        // Must run before the exam loop: it stores codigoExame and codigoMaterial on each exam and
        // creates the counter entry that gravarDadosExame increments.
        Map<ExameMaterialPardini, Integer> exaPardini = carregarExamesPardini((List<Registro>) req.getValor("listaexames"));

        for (Registro exa : (List<Registro>) req.getValor("listaexames")) {
            gravarDadosExame(exa, exaPardini, obs, req);
        }

            xml.fechar("Pedido");
    }



    private String removerEnter(String txt) {
        return txt.replaceAll("\n", " ");
    }

    /**
     * Writes one Exame with the codes set by carregarExamesPardini and bumps that pair's counter,
     * so two exams sharing exam and material end at 2. Collection date and time both come from
     * exr_datamaterial and are empty when it is null.
     */
    private void gravarDadosExame(Registro exa, Map<ExameMaterialPardini, Integer> exaPardini, String obsRequisicao, Registro req) throws EscreveArquivoXMLException, ParseException {
        xml.abrir("Exame");

        //Identifica o exame e seu material.
        ExameMaterialPardini exaMat = new ExameMaterialPardini(exa.getString(CODIGO_EXAME), exa.getString(CODIGO_MATERIAL));
            xml.escreverItem("CodExame", exaMat.exame);
            xml.escreverItem("CodMaterial", exaMat.material);
            exaPardini.put(exaMat, exaPardini.get(exaMat).intValue() + 1);

            xml.escreverItem("DataColeta", formatar("yyyy-MM-dd", exa.getDate("exr_datamaterial")));
            xml.escreverItem("HoraColeta", formatar("HH:mm:ss", exa.getDate("exr_datamaterial")));

            // Diuresis volume is added only when present and above zero, rounded to whole mL, so
            // 1250.6 becomes 1251.
            if (!Funcoes.textoVazio(exa.getString("exr_volumediurese")) && Float.valueOf(exa.getString("exr_volumediurese")) > 0) {
                xml.abrir("DadosAdicionais");
                    gravaInformacaoComplementar("VOL", "VOLUME", String.valueOf(Math.round(Float.valueOf(exa.getString("exr_volumediurese")))), "mL");
                xml.fechar("DadosAdicionais");
            }
        xml.fechar("Exame");
    }
    
    /**
     * Writes one DadoAdicional; the same code fills both the LIS and the support-lab code fields.
     */
    private void gravaInformacaoComplementar(String codDadoAdicional, String descricao, String valor, String complemento) throws NumberFormatException, EscreveArquivoXMLException {
        xml.abrir("DadoAdicional");
            xml.escreverItem("CodDadoAdicionalLIS", codDadoAdicional);
            xml.escreverItem("CodDadoAdicionalApoio", codDadoAdicional);
            xml.escreverItem("DESCRICAO", descricao);
            xml.escreverItem("VALOR", valor);
            xml.escreverItem("Complemento", complemento);
        xml.fechar("DadoAdicional");
    }

    /**
     * Carrega as informações sobre associação entre exames e materiais do
     * Pardini, e grava na lista principal, para uso nas chamadas específicas
     * para cada requisição.
     *
     * @param exames
     * @return
     */
    private Map<ExameMaterialPardini, Integer> carregarExamesPardini(List<Registro> exames) {
        // The map key is read from the exam's stored codes, so an exam without an ExameHPardini
        // still gets an entry. Repeated exam/material pairs share one entry starting at 0.
        HashMap<ExameMaterialPardini, Integer> map = new HashMap<>();
        for (Registro exa : exames) {
            // When ele_xmllabexterno parses, the exam record itself is updated with the parsed
            // mnemonics and selection flags, replacing any codes it already held.
            ExameHPardini ehp = ExameHPardini.novaInstancia(exa.getString("ele_xmllabexterno"));
            if (ehp != null) {
                exa.setValor(CODIGO_EXAME, ehp.getMnemonicoExame());
                exa.setValor(CODIGO_MATERIAL, ehp.getMnemonicoMaterial());
                exa.setValor("utilizar-mat-requisicao", ehp.utilizarMatRequisicao());
                exa.setValor("material-selecionado", ehp.getMaterialSelecinado());
                exa.setValor("conservante-selecionado", ehp.getConservanteSelecionado());
            }

            map.put(new ExameMaterialPardini(exa.getString(CODIGO_EXAME), exa.getString(CODIGO_MATERIAL)), 0);
        }
        return map;
    }

    /**
     * Formata o dado do tipo data de acordo com a máscara passada.
     *
     * @param masc
     * @param data
     * @return
     */
    private String formatar(String masc, Date data) {
        // A null mask or null date yields an empty string instead of a formatted value.
        if (masc != null && data != null) {
            return Funcoes.formataData(masc, data);
        }
        return "";
    }

    /**
     * Converte o código do sexo (M/F) na descrição usada no arquivo.
     *
     * @param tipo
     * @return
     */
    private String getSexo(String tipo) {
        // The comparison is case sensitive: only uppercase M and F map to a description; lowercase
        // letters or any other code give Indefinido.
        if (tipo.equals("M")) {
            return "Masculino";
        } else if (tipo.equals("F")) {
            return "Feminino";
        }

        return "Indefinido";
    }
    
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio,	LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        try {
            // The next lot code for this lab and filial is the highest existing one plus one. With
            // no matching lot, max is SQL NULL and getInt reads it as 0; a SQL error also yields
            // 0.
            ResultSet rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + filial);
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt("codigo");
            }
        } catch (SQLException e) {
            return 0;
        }
    }
}
