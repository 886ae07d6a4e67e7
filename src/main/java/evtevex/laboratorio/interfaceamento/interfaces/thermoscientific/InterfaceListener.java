/*
 * Imports instrument results from an .xls spreadsheet into the laboratory system. The constructor
 * takes the import folder from the first configured equipment and loads a map from each
 * alternative exam code (emi_alternativo) to its collection container code (rec_codigo).
 * buscarResultados lets the user pick a file and hands it to parse. parse treats each sheet name
 * as an alternative code and each data row as one sample: it checks the barcode, splits it into
 * branch and request codes, finds the interface code and exam, then stores the amount and
 * acquisition date through atualizarDadosExame. enviarRequisicao either starts that import (action
 * "R") or marks a tube as sent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoscientific;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.excel.Excel;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class InterfaceListener extends InterfaceArquivoListener {

    //Colunas
    private final int COL_ID_SAMPLE = 0; //Barcode / ID Amostra
    /**
     * Zero-based cell indexes: the amount is the sixth column and the acquisition date the
     * thirty-first.
     */
    private final int COL_CALCULATED_AMOUNT = 5; //Amount / Quantitativo
    private final int COL_ACQ_DATE = 30; //Acq Date / Dt. Aquisição

    private String diretorioImportacao = "";
    ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    private Map<String, String> recipientes = new HashMap<String, String>();

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        // The folder is taken only from the first entry of Variaveis.equipamentos, and the file
        // chooser opens there.
        this.diretorioImportacao = c.getDiretorioImportacao();
        this.recipientes = getRecipientes();
    }

    /**
     * int_codigo is overwritten on every pass, so the query uses the equipment code of the last
     * entry in the last configuration, or "0" when there is none. Only rows for the default branch
     * with a non-blank alternative are kept. When a key repeats, the later row replaces the
     * earlier one. On SQLException the stack trace is printed and the map built so far is
     * returned.
     */
    private Map<String, String> getRecipientes() {
        String int_codigo = "0";
        for (ConfiguracaoSerial c : Variaveis.equipamentos) {
            for (EquipamentoFilial e : c.getEquipamentos()) {
                int_codigo = e.getEquipamento().toString();
            }
        }
        StringBuilder query = new StringBuilder();
        query.append("select emi_alternativo, rec_codigo  ");
        query.append("  from examematinterface a ");
        // This is a left join, so rec_codigo may be null; parse rejects alternatives whose
        // container is blank.
        query.append("  left join recipcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and  a.mco_codigo = b.mco_codigo ");
        query.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        query.append(" and a.int_codigo = ").append(int_codigo);
        query.append(" and emi_alternativo is not null and emi_alternativo <> '' ");
        Statement st = Conexao.getStatement();
        Map<String, String> recipientes = new HashMap<String, String>();

        try {
            ResultSet rs = st.executeQuery(query.toString());
            while (rs.next()) {
                if (!Funcoes.textoVazio(rs.getString("emi_alternativo").trim())) {
                    recipientes.put(rs.getString("emi_alternativo"), rs.getString("rec_codigo"));
                }
            }
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recipientes;
    }

    @Override
    public void buscarResultados(Date inicio, Date termino) {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", this.diretorioImportacao);
            // Removing the accept-all filter leaves only .xls files selectable. Cancelling the
            // dialog imports nothing.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Planilha de resultado", "xls"));
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                parse(chooser.getSelectedFile().getPath());
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public String parse(String path) {
        File file = new File(path);

        // Both statements are passed to atualizarDadosExame for every row and closed together in
        // the finally block.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            HSSFWorkbook filePlan = Excel.lerAllPlans(file);

            for (int i = 0; i < filePlan.getNumberOfSheets(); i++) {
                // The sheet name is the key into recipientes, so each sheet must be named after an
                // alternative exam code.
                String alternativo = filePlan.getSheetName(i);
                HSSFSheet plan = filePlan.getSheetAt(i);

                // Starting at index 5 skips the first five rows of every sheet.
                for (int j = 5; j <= plan.getLastRowNum(); j++) {
                    //Verifica se a linha existe e tem as colunas esperadas.
                    if (plan.getRow(j) != null && plan.getRow(j).getLastCellNum() >= 30 && plan.getRow(j).getCell(0) != null) {
                        // POI's getStringCellValue throws on a numeric cell; the general catch
                        // below then reports one exception and stops the whole file.
                        String amostra = plan.getRow(j).getCell(COL_ID_SAMPLE).getStringCellValue();

                        if (!amostra.isEmpty()) {
                            // The trimmed barcode must have exactly as many digits as the branch
                            // and request parts together; with 2 and 6 digits, only 8-character
                            // IDs pass.
                            if (amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
                                fireExcecaoEncontrada(String.format("ID Amostra fora do tamanho definido nas conf. gerais %s.", amostra));
                            } else if (!Funcoes.isNumeric(amostra)) {
                                fireExcecaoEncontrada(String.format("ID Amostra inválida %s.", amostra));
                            } else if (recipientes.containsKey(alternativo)&& !Funcoes.textoVazio(recipientes.get(alternativo))) {
                                //Extrai fil_codigo e req_codigo do código de barras (amostra); rec_codigo vem do alternativo.
                                String fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
                                String req_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                                // The container code comes from the sheet's alternative, not from
                                // the barcode, and is brought to the configured tube-digit width.
                                String rec_codigo = Funcoes.preencheZero(recipientes.get(alternativo), ParametrosGerais.getDigitosTuboTubo());

                                // A null result means no interface record matches this branch,
                                // request, container and alternative, so the row is reported and
                                // skipped.
                                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);
                                if (int_codigo == null) {
                                    fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                                } else {
                                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);
                                    if (exame != null) {
                                        String resultado = "";
                                        // Text cells are copied as they are, and numeric cells go
                                        // through String.valueOf, so 12 becomes "12.0". Any other
                                        // cell type leaves the result empty.
                                        if (plan.getRow(j).getCell(COL_CALCULATED_AMOUNT) != null && Cell.CELL_TYPE_STRING == plan.getRow(j).getCell(COL_CALCULATED_AMOUNT).getCellType()) {
                                            resultado = plan.getRow(j).getCell(COL_CALCULATED_AMOUNT).getStringCellValue();
                                        } else if (plan.getRow(j).getCell(COL_CALCULATED_AMOUNT) != null && Cell.CELL_TYPE_NUMERIC == plan.getRow(j).getCell(COL_CALCULATED_AMOUNT).getCellType()) {
                                            resultado = String.valueOf(plan.getRow(j).getCell(COL_CALCULATED_AMOUNT).getNumericCellValue());
                                        }
                                        String data = "";
                                        // A date is taken only from a numeric cell and formatted
                                        // as dd/MM/yyyy HH:mm; otherwise data_resultado is stored
                                        // empty.
                                        if (plan.getRow(j).getCell(COL_ACQ_DATE) != null && Cell.CELL_TYPE_NUMERIC == plan.getRow(j).getCell(COL_ACQ_DATE).getCellType()) {
                                            data = Funcoes.formataData("dd/MM/yyyy HH:mm", plan.getRow(j).getCell(COL_ACQ_DATE).getDateCellValue());
                                        }
                                        Map<String, Object> dados = new HashMap<String, Object>();
                                        dados.put("data_resultado", data);
                                        // The other result field is set to "" in each branch so it
                                        // is cleared. A numeric "12.5" is stored as quantitative
                                        // "12,5" through converteResultado.
                                        if (Funcoes.isNumeric(resultado)) {
                                            dados.put("resultado_quantitativo", converteResultado(resultado));
                                            dados.put("resultado_qualitativo", "");
                                        } else {
                                            dados.put("resultado_qualitativo", resultado);
                                            dados.put("resultado_quantitativo", "");
                                        }
                                        atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                                        // Archiving runs after each row's update, not once at the
                                        // end of the file.
                                        Conexao.arquivaSQL();
                                    } else {
                                        fireExcecaoEncontrada(String.format("Amostra não localizada para o exame %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                                    }
                                }
                            } else {
                                // This is raised for every valid row on a sheet whose name has no
                                // mapping or maps to a blank container.
                                fireExcecaoEncontrada(String.format("Exame do equipamento com alternativo %s não configurado.", alternativo));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return null;
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            fireExcecaoEncontrada("Resultado não encontrado no arquivo " + file.getName() + e.getMessage());
            return null;
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return null;
    }

    private Object converteResultado(Object resultado) {
        // Null or blank input gives ""; otherwise every dot becomes a comma, for example "0.5"
        // becomes "0,5".
        return (resultado != null && !Funcoes.textoVazio(resultado.toString())) ? resultado.toString().replaceAll("\\.", ",") : "";
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            // A null acao throws here, and the catch shows the error and returns null.
            if (acao.equals("R")) {
                buscarResultados(null, null);
                return "";
            } else {
                Statement st = Conexao.getStatement();

                // The incoming rackposition is discarded and rebuilt as the padded branch code
                // followed by the padded request code. A non-numeric req_codigo makes
                // Long.parseLong throw, which ends in the catch.
                rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
                rackposition = rackposition + Funcoes.preencheZero(Long.parseLong(req_codigo), ParametrosGerais.getDigitosTuboRequisicao());
                // The tube is stored with situation 1 and the rebuilt position before the
                // statement is closed and the SQL archived.
                atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
                Conexao.fecharStatement(st);
                Conexao.arquivaSQL();

                // Tables 0 and 1 are both refreshed so the tube's change shows in each.
                fireAtualizarTabela(0);
                fireAtualizarTabela(1);

                fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

                return "Enviando requisição de " + pac_nome;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }
}
