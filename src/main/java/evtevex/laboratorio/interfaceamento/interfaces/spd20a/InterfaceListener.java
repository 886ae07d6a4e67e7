/*
 * Imports result text files exported by the detector and writes their concentrations into the
 * exams they belong to. buscarResultados lets the user pick one or more .txt files, reads each one
 * whole and hands the text to parse. parse walks the lines, tracking which bracketed section is
 * current. It keeps the Sample ID from the sample section, finds the Name and Conc. columns in the
 * result section, and passes each row with a numeric concentration to parseResult. parseResult
 * splits the sample ID into its filial, requisition and tube parts, finds the exam and stores the
 * value. enviarRequisicao sends nothing to the device; it only marks exams with situation 1 in the
 * database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.spd20a;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

public class InterfaceListener extends InterfaceArquivoListener {

    /**
     * Starting folder for the file chooser, read once at construction from the first configured
     * equipment.
     */
    private String DIRETORIO_IMPORTACAO = "";

    private static final String DELIMITADOR = "\t";
    private static final String SECTION_RESULT = "[Compound Results(Detector A)]";
    private static final String SECTION_SAMPLE = "[Sample Information]";
    private static final String SAMPLE_ID = "Sample ID";

    private static final String ALTERNATIVO = "Name";
    private static final String RESULTADO = "Conc.";

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
    }

    @Override
    public void buscarResultados(Date inicio, Date termino) {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", DIRETORIO_IMPORTACAO);
            // Removing the accept-all filter leaves the .txt filter as the only choice in the
            // dialog.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Resultado do Shimadzu SPD-20A (*.txt)", "txt"));

            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                // Files are parsed one after another, and parse's returned error message is not
                // used here.
                for (File file : chooser.getSelectedFiles()) {
                    String path = file.getPath();
                    String buf = StringUtil.lerArquivoTexto(path);
                    parse(buf);
                }
            }
        } catch (Exception ex) {
            // Any exception, for example while reading a file, ends the loop, so files after the
            // failing one are not imported.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }

    }

    @Override
    public String parse(String message) {
        // LINE is inherited from the parent listener.
        String lines[] = message.split(LINE);

        String alternativo = null;
        String sampleId = null;
        String resultado = null;

        // A value of -1 means the column has not been located yet. Once either position is found,
        // the positions stay fixed for the rest of the text.
        int posAlt = -1, posRes = -1;
        boolean secaoAmostra = false, secaoResultado = false;

        int lin = 0;
        for (String line : lines) {
            // A bracketed line starts a new section and clears both flags, so lines in any other
            // section are skipped. The header line itself then also falls into the branch of its
            // own section below.
            if (line.startsWith("[") && line.endsWith("]")) {
                secaoAmostra = false;
                secaoResultado = false;

                if (line.equalsIgnoreCase(SECTION_SAMPLE)) {
                    secaoAmostra = true;
                }

                if (line.equalsIgnoreCase(SECTION_RESULT)) {
                    secaoResultado = true;
                }
            }

            if (secaoAmostra) {
                String sampleInformation[] = line.split(DELIMITADOR);

                // Only lines with exactly two tab-separated fields count. For example, "Sample
                // ID\t010012345601" sets sampleId, and a later Sample ID line overwrites it.
                if (sampleInformation.length == 2) {
                    if (sampleInformation[0].equalsIgnoreCase(SAMPLE_ID)) {
                        sampleId = sampleInformation[1];
                    }
                }
            } else if (secaoResultado) {
                String sampleResults[] = line.split(DELIMITADOR);

                // The column search repeats on each result-section line, the bracketed header
                // included, for as long as both positions are still -1.
                if (posAlt == -1 && posRes == -1) {
                    posAlt = ArraysUtil.indice(sampleResults, ALTERNATIVO);
                    posRes = ArraysUtil.indice(sampleResults, RESULTADO);
                } else if (posAlt > -1 && posRes > -1 && sampleResults.length > posRes) {
                    if (Funcoes.isNumeric(sampleResults[posRes])) { //ignora linhas sem resultado numérico
                        alternativo = sampleResults[posAlt];
                        resultado = sampleResults[posRes];

                        try {
                            // Rows are silently skipped unless the ID is numeric and its length
                            // equals the sum of the three configured digit counts. With 2, 8 and 2
                            // digits, only a 12-digit ID qualifies.
                            if (Funcoes.isNumeric(sampleId) && sampleId.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                                parseResult(sampleId, alternativo, resultado);
                            }
                        } catch (Exception e) {
                            // On any failure the timer is stopped, the listener goes idle and
                            // Conexao.anulaSQL is called. parse then returns at once, so later
                            // rows and lines are not processed.
                            e.printStackTrace();
                            ErrorLogger.mostraMensagem(null, e.toString(), e.getStackTrace(), "AbstractASTMInterfaceamento: parse");
                            interromperTimer();
                            setIdle();
                            try {
                                Conexao.anulaSQL();
                                return "Erro ao analisar dados recebidos do equipamento.";
                            } catch (SQLException ex) {
                                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Exceção SQL em parse");
                                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
                            }
                        }
                    }
                }
            }

            lin++;
        }
        // Null means the whole text was processed without an exception.
        return null;
    }

    private String parseResult(String sampleId, String alternativo, String resultado) throws Exception {
        // With 2 filial digits and 2 tube digits, "010012345601" gives fil "01", rec "01" (the
        // last two digits) and req "00123456" (everything in between).
        String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = sampleId.substring(sampleId.length() - ParametrosGerais.getDigitosTuboTubo());
        String req_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial(), (sampleId.length() - ParametrosGerais.getDigitosTuboTubo()));
        String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);
        ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);
        // Every dot becomes a comma before storing, so "12.5" is saved as "12,5".
        resultado = resultado.replaceAll("\\.", ",");

        // When no exam matches the codes and the Name value, the reading is dropped.
        if (exame != null) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
            // A situation below 3 writes the first-result column. Otherwise the value goes to the
            // repetition column.
            String campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");

            Map<String, Object> dados = new HashMap<>();
            dados.put(campo, resultado);

            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
            Conexao.fecharStatement(st, st2);
        }
        return null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        Statement st = null;
        try {
            st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);

            // A limit of 0 drops trailing empty strings from the split.
            String exms[] = exames.split(" ", 0);

            for (String s : exms) { // marca cada exame com a situação 1
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
            }

            Conexao.arquivaSQL();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
