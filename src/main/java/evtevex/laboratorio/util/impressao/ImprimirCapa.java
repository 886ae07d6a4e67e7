/*
 * Prints the cover sheet (capa) of one laboratory requisition. It also returns PDF bytes when
 * called for web collection. getSql builds a query that returns one row per non-deleted exam of
 * the requisition, with all requisition, patient, doctor, agreement and address data repeated on
 * every row. imprimir copies those rows into a ModeloGridTable. Its columns are laid out by
 * adicionaColunasCapa: Impressao.CAMPOS_CAPA first, then exam blocks, footer tube blocks and
 * medication, followed by filial questions, cash-launch and appointment columns. The filling loops
 * write by position, so that layout must not change. criaRodape, adicionaTubo and localizar group
 * exams into tubes for the footer, preencheCamposAgendamento adds up to ten appointments, and the
 * table layout stored for the filial decides whether Gerador or the dot-matrix Relatorio renders
 * the table.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.ImpressaoRelatorio;
import evtevex.util.impressao.matricial.Relatorio;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.postgresql.util.PGInterval;

public class ImprimirCapa {

    /**
     * Indexes into the String[] tube entries built by criaRodape and adicionaTubo. Each constant
     * must match the element order of the array literals there: recipient code, exam codes,
     * material code, material description, abbreviation, quantity, used volume, capacity, composed
     * tube code, patient name, recipient description and social name.
     */
    private static final int RODAPE_COLUNA_CODIGO = 0;
    private static final int RODAPE_COLUNA_EXAME = 1;
    private static final int RODAPE_COLUNA_CODIGO_MATERIAL = 2;
    private static final int RODAPE_COLUNA_DESCRICAO_MATERIAL = 3;
    private static final int RODAPE_COLUNA_ABREVIATURA = 4;
    private static final int RODAPE_COLUNA_QTDE = 5;
    private static final int RODAPE_COLUNA_VOLUME = 6;
    private static final int RODAPE_COLUNA_CAPACIDADE = 7;
    /**
     * Holds the composed tube code (filial, requisition and recipient digits joined), not the bare
     * requisition number; imprimir writes it into the codigoRequisicaoRodape column.
     */
    private static final int RODAPE_COLUNA_REQUISICAO_TUBO = 8;
    private static final int RODAPE_COLUNA_PACIENTE = 9;
    private static final int RODAPE_COLUNA_RECIPIENTE = 10;
    /**
     * Number of appointment slots. adicionaColunasAgendamento creates the column sets suffixed 1
     * to 10, and preencheCamposAgendamento stops copying after that many rows. It shares the value
     * 10 with RODAPE_COLUNA_RECIPIENTE only by coincidence; the two are used independently.
     */
    private static final int QUANTIDADE_AGENDAMENTOS = 10;
    /**
     * Last element (index 11) of every tube entry array, so those arrays have twelve elements.
     */
    private static final int RODAPE_COLUNA_PACIENTE_NOME_SOCIAL = 11;

    // Include new fields here
    private static final String[] ADICIONAIS_CAPA = new String[]{"codigoExame", "descricaoExame", "ambExame",
            "chExame", "valorExame", "valorMateriaisExame", "valorCH", "descricaoMaterial", "codigoMaterial",
            "abreviaturaMaterial", "dataColetaExame", "horaColetaExame", "tempoJejumExame", "usuarioColetaExame",
            "descricaoPrazo", "codigoPrazo", "codigoMetodo", "situacaoExame",
            "descricaoSituacaoExame", "descricaoMetodo", "materialInformadoExame",
            "dataEntregaExame", "horaEntregaExame", "autorizacaoExame", "custoCBHPMExame", "ucoCBHPMExame",
            "valorPorteCBHPMExame", "porteCHBPMExame", "materialExternoExame",
            "instrucaoColetaExame", "observacaoPrazoCarenciaExame", "valorExameConvenio", "codigoSetorExame",
            "descricaoSetorExame", "abreviaturaSetorExame", "soaExame", "coaExame", "urgenteExame", "certificadoInmetroExame",
            "descricaoRecipientesExame"};
    /**
     * Footer field names, one set per footer column. imprimir's footer loop matches these names
     * with equals and writes them in this order, so the order here decides which tube value lands
     * in which model column.
     */
    private static final String[] ADICIONAIS_RODAPE_CAPA = new String[]{"codigoTuboRodape",
            "codigosExamesRodape", "codigoMaterialRodape", "nomePacienteRodape",
            "descricaoMaterialRodape", "abreviaturaMaterialRodape", "codigoRequisicaoRodape",
            "descricaoRecipienteRodape", "nomeSocialPacienteRodape"};

    /**
     * Appointment field names. preencheCamposAgendamento reads each one by label from its query,
     * so every entry must match an alias there, and adicionaColunasAgendamento suffixes each with
     * the slot number, e.g. codigoAgendamento3.
     */
    private static final String[] CAMPOS_AGENDAMENTO = {"codigoAgendamento", "dataHoraAgendamento", "situacaoAgendamento", "observacaoAgendamento",
            "codigoSalaAtendimento", "descricaoSalaAtendimento"};

    /**
     * Width of one exam block (40 names). With several exams per row, the block for exam n starts
     * at CAMPOS_CAPA.length + 40 * (n - 1).
     */
    private static final int QTDE_CAMPOS_CAPA = ADICIONAIS_CAPA.length;
    /**
     * Width of one footer block (9 names). Footer column n starts right after all exam blocks, 9 *
     * (n - 1) columns further on.
     */
    private static final int QTDE_CAMPOS_RODAPE_CAPA = ADICIONAIS_RODAPE_CAPA.length;

    /**
     * Convenience entry that opens three new statements and passes the global and filial
     * parameters with isColetaWeb false. It therefore always gets an empty array back; the report
     * is sent to the local printer instead.
     */
    public static byte[] imprimir(String filial, String requisicao) throws SQLException {
        ImprimirCapa capa = new ImprimirCapa();

        return capa.imprimir(filial, requisicao, false, Conexao.getStatement(), Conexao.getStatement(),
                Conexao.getStatement(), isAlimentos(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(),
                ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getOrdemComprovante(),
                ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getQtdeExamesCC(),
                ParametrosGerais.getColunasRodapeComprovante(),
                ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getLayCodigo(), ParametrosGerais.isOcultarApenasFaturamento());
    }

    /**
     * Runs the cover query, fills the table row by row, adds footer, medication and appointment
     * data, then renders with the layout chosen for the requisition's agreement and destination.
     * It returns PDF bytes only for web collection with a layout of type "C". Every other path
     * returns an empty array, after printing or after showing an error message. st serves the side
     * lookups and the layout, st2 the exam counts, recipients and footer, and st3's connection
     * runs the main query. The three statements are closed at the end.
     */
    public byte[] imprimir(String filial, String requisicao, boolean isColetaWeb, Statement st, Statement st2,
                           Statement st3, boolean isAlimentos, int digitosTuboFilial, int digitosTuboRequisicao,
                           int digitosTuboTubo, String ordemComprovante, boolean ordenarSetor, int qtdeExamesCC,
                           int colunasRodapeComprovante, String tipoIntegracao, boolean isPrecoMetodologia, RoundingMode arredondamentoPrecoExame, int parametrosCasasPrecoExame, int codigoLayoutPadrao, boolean isOcultarApenasFaturamento) throws SQLException {
        // Without a statement no lookup can run, so the method returns at once with an empty array
        // and never touches st2 or st3.
        if (st == null) {
            return new byte[0];
        }
        // The SQL text holds two placeholders, filial then requisicao, which are bound as integers
        // below. Digit counts and ordering are already part of the text.
        String sql = getSql(filial, requisicao, isAlimentos, digitosTuboFilial, digitosTuboRequisicao,
                digitosTuboTubo, ordemComprovante, ordenarSetor, isOcultarApenasFaturamento);
        // Cash-launch data keyed by column name. Each key that matches a model column is copied
        // into every row; keys with no matching column are ignored.
        HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);

        // These three values are computed once per call and reused for every row, replacing the
        // empty placeholder columns the query selects under the same names.
        String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
        boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
        String multiguias = Arrays.toString(RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false, false));
        if (multiguias == null) {
            multiguias = "";
        }

        // Builds the leading part of the column list. Because Impressao.CAMPOS_CAPA is copied
        // first, index i in the CAMPOS_CAPA loops below is also the model column index, and
        // ultimaPosicao starts right after it.
        String[] campos = adicionaColunasCapa(Impressao.CAMPOS_CAPA, qtdeExamesCC, colunasRodapeComprovante);
        // Filial-specific question names become extra columns so that answers parsed from
        // perguntasRequisicao can be stored by column name.
        String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st);

        if (perguntasFilial.length > 0) {
            campos = ArraysUtil.concatenar(campos, perguntasFilial);
        }
        // Passing an empty array returns only the 60 appointment columns (6 fields x 10 slots),
        // which are appended last.
        String[] camposAgendamento = adicionaColunasAgendamento(new String[]{});
        // Final column order: CAMPOS_CAPA, exam blocks, footer blocks, medication, filial
        // questions, cash-launch fields, appointments. findColumn lookups depend on the names; the
        // positional writes depend on this order.
        ModeloGridTable modeloDados = new ModeloGridTable(
                ArraysUtil.concatenar(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA), camposAgendamento));

        // Both parameters go through codigoNumerico, so a filial or requisition that is not a
        // trimmed integer fails with NumberFormatException before any row is read.
        PreparedStatement psCapa = st3.getConnection().prepareStatement(sql);
        psCapa.setInt(1, codigoNumerico(filial));
        psCapa.setInt(2, codigoNumerico(requisicao));
        ResultSet rs = psCapa.executeQuery();

        // With no row nothing is filled or printed and no message is shown; control goes straight
        // to closing the statements and returning an empty array.
        if (rs.next()) {
            // ultimaPosicao is the next free column after CAMPOS_CAPA and advances by one for each
            // extra field written. contador counts exam blocks within one row when several exams
            // share a row.
            int ultimaPosicao = Impressao.CAMPOS_CAPA.length;
            int contador = 1;

            // Read from the first row only; all rows carry the same requisition values, and the
            // layout lookup later uses them.
            String codigoConvenio = rs.getString("codigoConvenio");
            String codigoDestino = rs.getString("codigoDestino");
            // Count of the requisition's exams with situation "F", taken on st2. It fills every
            // quantidadeExameSemMaterial column, including blank exam blocks.
            int qtdeExames = RecepcaoUtil.getQtdeExamesSituacao(st2, filial, requisicao, "F");
            // One exam per row. Each result row produces one model row holding the requisition
            // data plus one exam block, and the do-while reuses the row already fetched by the
            // first rs.next().
            if (qtdeExamesCC <= 1) {
                do {
                    // Reset per row because the exam-block loop below advances ultimaPosicao by
                    // 40. After the last row it stays at CAMPOS_CAPA.length + 40, where the footer
                    // block starts.
                    ultimaPosicao = Impressao.CAMPOS_CAPA.length;
                    // The new row has one null cell per model column. Later writes fill only the
                    // columns they know, so the others stay null.
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);

                    // Cash-launch values are written before the query values. A key that is also a
                    // CAMPOS_CAPA name is then replaced by the query value written in the loop
                    // that follows.
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();

                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }
                    // Checks run in this order: null first (stored as ""), then code translations
                    // through Tipos, then placeholders replaced by precomputed values, and finally
                    // the raw column value.
                    for (int i = 0; i < Impressao.CAMPOS_CAPA.length; i++) {
                        if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_CAPA[i]))) {
                            modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroCobrancaPaciente") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroResponsavelRequisicao") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_CAPA[i])), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("sexoPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_CAPA[i])), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("corPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_CAPA[i])), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_CAPA[i])), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                            modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString(Impressao.CAMPOS_CAPA[i])), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("datasEntregaParcialRequisicao")) {
                            modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("existeExamesSemMaterial")) {
                            modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("multiguiasRequisicao")) {
                            modeloDados.setValueAt(multiguias, modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("tipoIntegracaoEntreFiliais")) {
                            modeloDados.setValueAt(Tipos.tipoIntegracao(tipoIntegracao), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("quantidadeExameSemMaterial")) {
                            modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("idadeRequisicaoPaciente")) {
                            // The query computes age(req_data, pac_datanasc), so the driver
                            // returns a PGInterval. Funcoes.getIntervaloParaString turns it into
                            // text with a null second argument.
                            modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_CAPA[i]), null), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("perguntasRequisicao")) {
                            if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                                Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                                for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                                    if (modeloDados.findColumn(resposta.getKey()) > -1) {
                                        modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                                    }
                                }
                            }
                        } else {
                            modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_CAPA[i]), modeloDados.getRowCount() - 1, i);
                        }
                    }
                    // Fills the 40-column exam block from the current row. Matching uses indexOf,
                    // so a name is handled by the first branch whose key it contains. Names
                    // without a special branch are read by label from the result set.
                    for (int j = 0; j < QTDE_CAMPOS_CAPA; j++) {
                        if (ADICIONAIS_CAPA[j].indexOf("ambExame") > -1) {
                            // The AMB value is recalculated through Impressao.pegaAMB from exam,
                            // material, agreement and method, instead of the exr_vlrchexame value
                            // the query selects under this alias.
                            modeloDados.setValueAt(Impressao.pegaAMB(st, filial, rs.getString("codigoExame"),
                                    rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), isPrecoMetodologia), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_CAPA[j].indexOf("descricaoSituacaoExame") > -1) {
                            modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_CAPA[j].indexOf("descricaoRecipientesExame") > -1) {
                            // One extra query per exam row on st2; it returns the recipient
                            // descriptions joined by ", ".
                            modeloDados.setValueAt(getDescricaoRecipientesExame(st2, filial, rs.getString("codigoExame"),
                                    rs.getString("codigoMaterial")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_CAPA[j].indexOf("valorExameConvenio") > -1) {
                            // The agreement price is recomputed by ExameUtil using the price
                            // rounding mode and decimal places passed in, replacing
                            // b.exr_vlrexame, which the query selects under this alias.
                            modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao),
                                    null, rs.getInt("codigoMetodo"), isPrecoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else if (ADICIONAIS_CAPA[j].indexOf("quantidadeExameSemMaterial") > -1) {
                            modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, ultimaPosicao++);
                        } else {
                            modeloDados.setValueAt(rs.getObject(ADICIONAIS_CAPA[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                    }
                } while (rs.next());
            } else {
                // Several exams per row. The table gets one row per qtdeExamesCC exams, and each
                // row's requisition data comes from its first exam. Example with 5 exams and
                // qtdeExamesCC 2: row 1 takes exams 1 and 2, row 2 takes 3 and 4, row 3 takes exam
                // 5 plus one blank block.
                boolean fimTabela = false;
                while (!fimTabela) {
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);

                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();

                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }

                    // Kept in a local because every write in this iteration targets the row just
                    // added, even while rs moves ahead to the next exams.
                    int linhaModelo = modeloDados.getRowCount() - 1;
                    for (int i = 0; i < Impressao.CAMPOS_CAPA.length; i++) {
                        if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_CAPA[i]))) {
                            modeloDados.setValueAt("", linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroCobrancaPaciente") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroResponsavelRequisicao") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_CAPA[i].equals("tipoLogradouroPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_CAPA[i])), linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("sexoPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_CAPA[i])), linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("corPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_CAPA[i])), linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                            modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_CAPA[i])), linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("datasEntregaParcialRequisicao")) {
                            modeloDados.setValueAt(datasParciais, linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("existeExamesSemMaterial")) {
                            modeloDados.setValueAt(semMaterial, linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("multiguiasRequisicao")) {
                            modeloDados.setValueAt(multiguias, linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("tipoIntegracaoEntreFiliais")) {
                            modeloDados.setValueAt(Tipos.tipoIntegracao(tipoIntegracao), linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("quantidadeExameSemMaterial")) {
                            modeloDados.setValueAt(qtdeExames, linhaModelo, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("idadeRequisicaoPaciente")) {
                            modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_CAPA[i]), null), modeloDados.getRowCount() - 1, i);
                        } else if (Impressao.CAMPOS_CAPA[i].equals("perguntasRequisicao")) {
                            if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                                Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                                for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                                    if (modeloDados.findColumn(resposta.getKey()) > -1) {
                                        modeloDados.setValueAt(resposta.getValue(), linhaModelo, modeloDados.findColumn(resposta.getKey()));
                                    }
                                }
                            }
                        } else {
                            modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_CAPA[i]), linhaModelo, i);
                        }
                    }

                    // contador is not reset here, so the loop runs from 1 up to qtdeExamesCC only
                    // when the block below reset it. Each pass fills one exam block and then
                    // advances the result set.
                    for (; contador <= qtdeExamesCC; contador++) {
                        for (int j = 0; j < QTDE_CAMPOS_CAPA; j++) {
                            if (ADICIONAIS_CAPA[j].indexOf("ambExame") > -1) {
                                // Once the result set is exhausted, fimTabela blanks the remaining
                                // blocks of the last row with "" instead of reading the result
                                // set, which has no current row at that point.
                                modeloDados.setValueAt(
                                        fimTabela ? "" : Impressao.pegaAMB(st, filial, rs.getString("codigoExame"),
                                                rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), isPrecoMetodologia),
                                        linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_CAPA[j].indexOf("descricaoRecipientesExame") > -1) {
                                modeloDados.setValueAt(fimTabela ? "" : getDescricaoRecipientesExame(st2, filial, rs.getString("codigoExame"),
                                        rs.getString("codigoMaterial")), linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_CAPA[j].indexOf("descricaoSituacaoExame") > -1) {
                                modeloDados.setValueAt(fimTabela ? "" : Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_CAPA[j].indexOf("valorExameConvenio") > -1) {
                                modeloDados.setValueAt(fimTabela ? "" : ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"),
                                        rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo"), isPrecoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), linhaModelo, ultimaPosicao++);
                            } else if (ADICIONAIS_CAPA[j].indexOf("quantidadeExameSemMaterial") > -1) {
                                // The count is written even in blank blocks, so every block in the
                                // last row shows it.
                                modeloDados.setValueAt(qtdeExames, linhaModelo, ultimaPosicao++);
                            } else {
                                modeloDados.setValueAt(fimTabela ? "" : rs.getObject(ADICIONAIS_CAPA[j]),
                                        linhaModelo, ultimaPosicao++);
                            }
                        }
                        // Advancing here means the next outer iteration starts on an exam not yet
                        // used. When this returns false, the remaining passes of the loop only
                        // write blanks.
                        fimTabela = !rs.next();
                    }

                    // Rows continue only while exams remain. At the end ultimaPosicao is left at
                    // CAMPOS_CAPA.length + 40 * qtdeExamesCC, which is where the first footer
                    // block starts.
                    if (!fimTabela) {
                        contador = 1;
                        ultimaPosicao = Impressao.CAMPOS_CAPA.length;
                    }
                }
            }

            // Footer (tube) data is written only into the first model row (row 0), continuing from
            // ultimaPosicao.
            int colunas = colunasRodapeComprovante;

            // A single footer column is not filled here, so the unsuffixed footer columns from
            // adicionaColunasCapa stay null. With, for example, 3 columns and 2 tubes, blocks 1
            // and 2 are filled and block 3 stays null.
            if (colunas > 1) {
                ArrayList listaRodape = criaRodape(filial, requisicao, st2, digitosTuboFilial,
                        digitosTuboRequisicao, digitosTuboTubo);
                for (int i = 1; i <= colunas; i++) {
                    // Only trailing footer blocks can be skipped, because once i exceeds the tube
                    // count every later i does too. Not advancing ultimaPosicao therefore shifts
                    // no column.
                    if (i <= listaRodape.size()) {
                        String[] c = (String[]) listaRodape.get(i - 1);
                        for (int j = 0; j < QTDE_CAMPOS_RODAPE_CAPA; j++) {
                            if (ADICIONAIS_RODAPE_CAPA[j].equals("codigoTuboRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_CODIGO], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("codigosExamesRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_EXAME], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("codigoMaterialRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_CODIGO_MATERIAL], 0,
                                        ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("nomePacienteRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_PACIENTE], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("nomeSocialPacienteRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_PACIENTE_NOME_SOCIAL], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("descricaoMaterialRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_DESCRICAO_MATERIAL], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("abreviaturaMaterialRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_ABREVIATURA], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("codigoRequisicaoRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_REQUISICAO_TUBO], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("descricaoRecipienteRodape")) {
                                modeloDados.setValueAt(c[RODAPE_COLUNA_RECIPIENTE], 0, ultimaPosicao++);
                            } else if (ADICIONAIS_RODAPE_CAPA[j].equals("quantidadeExameSemMaterial")) {
                                modeloDados.setValueAt(qtdeExames, 0, ultimaPosicao++);
                            } else {
                                modeloDados.setValueAt("", 0, ultimaPosicao++);
                            }
                        }
                    }
                }
            }

            // Fills the medication columns reserved at the end of adicionaColunasCapa, then copies
            // appointments into every row. Both run after all rows exist, so every row receives
            // them.
            Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
            preencheCamposAgendamento(modeloDados, filial, requisicao, st);

            // Picks the layout code from the filial, the first row's agreement and destination,
            // and the default layout code passed in.
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, codigoLayoutPadrao);
            StringBuilder buf = new StringBuilder();
            // Only the filial is bound as a parameter; the layout code is appended to the SQL
            // text.
            buf.append("select lay_capa, lay_tipocapa from layout where fil_codigo = ?");
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);

            PreparedStatement psLayout = st.getConnection().prepareStatement(buf.toString());
            psLayout.setInt(1, codigoNumerico(filial));
            ResultSet rsLayout = psLayout.executeQuery();

            // A layout is used only if lay_capa is not empty and its type has content:
            // Gerador.vazio must be false for type "C", Relatorio.vazio false for type "D". Any
            // other type, a missing row or empty content shows the error message.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_capa"))
                    && ((rsLayout.getString("lay_tipocapa").equals("C") && !Gerador.vazio(rsLayout.getString("lay_capa")))
                    || (rsLayout.getString("lay_tipocapa").equals("D") && !Relatorio.vazio(rsLayout.getString("lay_capa"))))) {
                String layTipoCapa = rsLayout.getString("lay_tipocapa");
                String layCapa = rsLayout.getString("lay_capa");

                if (layTipoCapa.equals("C")) {
                    // Type "C": Gerador renders the layout over the model using the exam price
                    // decimals and rounding.
                    Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
                    // The local printer named by the "impressoraCapa" parameter is set only for
                    // local printing; web collection produces a report instead.
                    if (!isColetaWeb)
                        gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(
                                ParametrosLocais.getParametro("impressoraCapa")));

                    gerador.executar(layCapa, modeloDados, new HashMap(), false, true, isColetaWeb);

                    // Web collection returns the generated report as PDF bytes. This return skips
                    // the closing of result sets and statements below.
                    if (isColetaWeb)
                        return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layCapa);
                } else {
                    // Type "D": the dot-matrix report takes its header and footer from lay_capa
                    // and the model, then each model row is added as an item in order.
                    Relatorio rel = new Relatorio();
                    rel.setCabecalhoRodape(rsLayout.getString("lay_capa"), modeloDados);
                    for (int i = 0; i < modeloDados.getRowCount(); i++) {
                        rel.addItem(modeloDados.getLine(i));
                    }
                    ImpressaoRelatorio ip = new ImpressaoRelatorio(Impressao.comparaNomeImpressoraReduzido(
                            ParametrosLocais.getParametro("impressoraCapa")));

                    // terminar is called only when printing succeeded, both "impressaoLaserMapa"
                    // and "impressaoFinalizarMapa" are set to "1" (case ignored), and the report
                    // is not a cupom. The null checks guard the equalsIgnoreCase calls.
                    if (ip.imprimir(rel) && (ParametrosLocais.getParametro("impressaoLaserMapa") != null
                            && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null
                            && ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1")
                            && ParametrosLocais.getParametro("impressaoFinalizarMapa").equalsIgnoreCase("1")) && !rel.isCupom()) {
                        ip.terminar();
                    }
                }
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
            psLayout.close();
        }

        // All three statements are closed here. The static entry relies on this because it creates
        // them and never closes them itself.
        rs.close();
        psCapa.close();
        st.close();
        st2.close();
        st3.close();
        // Empty array for every local print and for the no-row and no-layout cases; callers must
        // not treat it as failure.
        return new byte[0];
    }

    /**
     * Builds the cover query. Every selected column is aliased to the label that imprimir,
     * Impressao and the layouts read back by name, and the two "?" placeholders are bound by
     * imprimir. Empty-string or false columns reserve labels that imprimir fills with computed
     * values.
     */
    private static String getSql(String filial, String requisicao, boolean isAlimentos, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, String ordemComprovante, boolean ordenarSetor, boolean isOcultarApenasFaturamento) {
        StringBuilder buf = new StringBuilder("");
        buf.append(
                "select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_responsavel as cpfResponsavelPacienteRequisicao, a.req_incapacitado as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, j.pac_incapacitado as incapacitadoPaciente,");
        buf.append(
                "a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao,");
        // datasEntregaParcialRequisicao, multiguiasRequisicao, descricaoRecipientesExame and the
        // similar empty columns exist only so that their labels are present; imprimir overwrites
        // them.
        buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
        buf.append(
                "a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
        buf.append("'' as descricaoRecipientesExame, ");
        buf.append(
                "a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
        buf.append(
                "a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
        buf.append(
                "k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        buf.append(
                "l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        buf.append(
                "m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        buf.append(
                "n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        buf.append(
                "o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append(
                "p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio, false as existeExamesSemMaterial,");
        buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append(
                "a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,"
                        + "e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
        buf.append(
                "a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append(
                "a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append(
                "cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append(
                "baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
        buf.append(
                "d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append(
                "c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
        buf.append(
                "conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        buf.append(
                "j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append(
                "j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append(
                "j.pac_endereco as enderecoPaciente,j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente,  j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, b.exr_vlrch as valorCH,");
        buf.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, ");
        buf.append(
                "j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, j.pac_codigoapoiado as codigoApoiadoPaciente, ");
        // ambExame and chExame both come from exr_vlrchexame. imprimir replaces ambExame with the
        // pegaAMB result, while chExame keeps the raw value.
        buf.append(
                "b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame,");
        buf.append("b.exr_vlrmaterial as valorMateriaisExame, b.exr_situacao as situacaoExame, '' as descricaoSituacaoExame, ");
        buf.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
        // dataColetaExame and horaColetaExame share the same timestamp column; the layout is
        // expected to show the date part of one and the time part of the other. The same applies
        // to the delivery pair below.
        buf.append(
                "v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame,"
                        + " b.exr_datamaterial as horaColetaExame, ");
        // An exam with no urgency value reads as false instead of null.
        buf.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
        buf.append(
                "b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, ");
        buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame,");
        buf.append(
                " b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        // The fasting time shows exr_intervaloJejum when it is set and falls back to
        // exr_tempoJejum otherwise, both formatted as HH24:MI:SS.
        buf.append(
                "b.exr_codautorizacao as autorizacaoExame, CASE WHEN exr_intervaloJejum is null then " +
                        "TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
        buf.append(
                "b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
        buf.append(
                "exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
        buf.append(
                "a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        buf.append(
                "tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
        buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
        buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
        buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
        buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
        buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
        buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
        buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
        buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
        buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
        buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
        buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
        buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
        buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
        buf.append(
                "a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        buf.append(
                "a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");

        // For food-type filiais the product and category come from the two extra joins added near
        // the end. Otherwise empty strings keep the same aliases so the column labels exist in
        // both cases.
        if (isAlimentos) {
            buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
            buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
            buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
            buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
        } else {
            buf.append("'' as codigoProdutoAlimento, ");
            buf.append("'' as descricaoProdutoAlimento, ");
            buf.append("'' as codigoCategoriaProdutoAlimento, ");
            buf.append("'' as descricaoCategoriaProdutoAlimento, ");
        }
        buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
        buf.append("ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
        buf.append("ent.ent_razaosocial as razaoSocialResponsavelRequisicao, ");
        buf.append("ent.ent_tipologradouroendereco as tipoLogradouroResponsavelRequisicao, ");
        buf.append("ent.ent_endereco as enderecoResponsavelRequisicao, ");
        buf.append("ent.ent_numeroendereco as numeroEnderecoResponsavelRequisicao, ");
        buf.append("ent.ent_complemento as complementoResponsavelRequisicao, ");
        buf.append("ent.ent_cep as cepResponsavelRequisicao, ");
        buf.append("ent.ent_cpfcnpj as cpfCnpjResponsavelRequisicao, ");
        buf.append("cidentidade.cid_nome as descricaoCidadeResponsavelRequisicao, ");
        buf.append("cidentidade.cid_uf as estadoCidadeResponsavelRequisicao, ");
        buf.append("baientidade.bai_descricao as descricaoBairroResponsavelRequisicao, ");
        buf.append(
                "entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
        buf.append(
                "entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
        buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
        buf.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
        buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
        buf.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
        buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
        buf.append("j.pac_razaosocial as razaoSocialPaciente, ");
        buf.append("j.pac_cnpj as cnpjPaciente, ");
        buf.append("j.pac_ie as inscricaoEstadualPaciente, ");
        buf.append("j.pac_proprietario as proprietarioPaciente, ");
        buf.append("j.pac_sif as sifPaciente, ");
        buf.append("j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
        buf.append("j.pac_enderecocobranca as enderecoCobrancaPaciente, ");
        buf.append("j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
        buf.append("j.pac_complementocobranca as complementoCobrancaPaciente, ");
        buf.append("j.pac_cepcobranca as cepCobrancaPaciente, ");
        buf.append("j.pac_fonecobranca as foneCobrancaPaciente, ");
        buf.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
        buf.append("j.pac_pelagem as pelagemPaciente, ");
        buf.append("j.pac_mae as nomeMae, ");
        buf.append("j.pac_vip as vipPaciente, ");
        buf.append("j.pac_cartaosus as cartaoSUSPaciente, ");
        buf.append("j.pac_fumante as fumantePaciente, ");
        buf.append("j.pac_diabetico as diabeticoPaciente, ");
        buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
        buf.append("j.pac_whatsapp as whatsAppPaciente, ");
        buf.append(
                "especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        buf.append(
                "raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
        buf.append(
                "us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        buf.append(
                "cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        buf.append(
                "bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        buf.append("u.emc_instrcoleta as instrucaoColetaExame ,");
        buf.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
        buf.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
        buf.append(
                "a.req_totaltaxa as totalTaxaRequisicao, ");
        buf.append("'' as quantidadeExameSemMaterial, ");
        buf.append("a.req_procedencia as procedenciaRequisicao, ");
        // An empty string when the supplement number is 0, otherwise "s" followed by the number,
        // e.g. 3 becomes "s3".
        buf.append(
                "CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao, ");
        buf.append("j.pac_observ as observacaoPaciente, ");
        // Builds the barcode-style code with PostgreSQL lpad. With 2, 6 and 2 digits, filial 1 and
        // requisition 123 give "01000123", and the next column appends lpad('', 2, '0') = "00" for
        // "0100012300".
        buf.append("lpad(cast(a.fil_codigo as varchar)" + "," + digitosTuboFilial + ",'0')" + "||''||"
                + "lpad(cast(a.req_codigo as varchar)" + "," + digitosTuboRequisicao + ",'0')"
                + "AS codigoFilialCodigoRequisicao, ");
        buf.append("lpad(cast(a.fil_codigo as varchar)" + "," + digitosTuboFilial + ",'0')" + "||''||"
                + "lpad(cast(a.req_codigo as varchar)" + "," + digitosTuboRequisicao + ",'0')" + "||''||"
                + "lpad(''" + "," + digitosTuboTubo + ",'0')" + ""
                + " AS codigoFilialCodigoRequisicaoCodigoTubo ");
        // age() returns an interval, read in imprimir as a PGInterval. For example, a birth date
        // of 2000-05-10 and a requisition date of 2020-06-12 give 20 years 1 mon 2 days.
        buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
        buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao, j.pac_passaporte as passaportePaciente ");
        buf.append(", a.req_perguntas as perguntasRequisicao ");
        buf.append("from requisicao a ");
        // One result row per exam row. The later WHERE test on b.exr_excluido drops rows with no
        // exam, so a requisition with no non-deleted exam yields no row at all.
        buf.append(
                "left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // Exams with situation 'A' do not join when this option is on. Their rows then have a null
        // exr_excluido and are removed by the WHERE clause.
        if (isOcultarApenasFaturamento) {
            buf.append(" and b.exr_situacao <> 'A' ");
        }
        buf.append(
                "left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append(
                "left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        // The doctor matches on council, registration number compared without case, and state, all
        // within the same filial.
        buf.append(
                "left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append(
                "left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append(
                "left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
        buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
        buf.append("left join usuario h on upper(a.usr_codigo) = upper(h.usr_codigo) ");
        buf.append("left join usuario ab on upper(a.usr_codabertura) = upper(ab.usr_codigo) ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
        buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
        buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
        buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
        buf.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
        buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
        buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
        buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
        buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
        buf.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
        buf.append(
                "left join examematcoleta u on b.fil_codigo = u.fil_codigo and b.exa_codigo = u.exa_codigo and b.mco_codigo = u.mco_codigo ");
        buf.append(
                "left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        buf.append("left join exames w on b.fil_codigo = w.fil_codigo and b.exa_codigo = w.exa_codigo ");
        // Only the exam's default sector joins, so each exam contributes at most as many rows as
        // it has default sector links.
        buf.append(
                "left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
        buf.append(
                "left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
        buf.append(
                "left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
        buf.append(
                "left join metodologia metodo on b.fil_codigo = metodo.fil_codigo and b.met_codigo = metodo.met_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append(
                "left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append(
                "left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        buf.append(
                "left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
        buf.append(
                "left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append(
                "left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append(
                "left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
        buf.append(
                "left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append(
                "left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        buf.append(
                "left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        buf.append(
                "left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        buf.append(
                "left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        buf.append(
                "left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        buf.append(
                "left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        buf.append(
                "left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        buf.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
        // Declared after every other join so that pal can refer to cpl; these aliases exist only
        // when isAlimentos matches the column choice made above.
        if (isAlimentos) {
            buf.append(
                    "left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
            buf.append(
                    "left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
        }
        buf.append("where a.fil_codigo = ?");
        buf.append(" and a.req_codigo = ?");
        // Deleted requisitions are still printed when they came from an appointment; excluded exam
        // rows never are.
        buf.append(
                " and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) " +
                        "and b.exr_excluido = false ");
        buf.append(" order by ");

        // "A" orders by the stored exam order. Any other value orders by requisition, optionally
        // by default sector first. "C" then adds the exam code and "P" adds page and order from
        // examematcoleta, then exam and material. Any other value leaves the exams of one
        // requisition in no fixed order.
        if (ordemComprovante.equals("A")) {
            buf.append(" b.exr_ordem ");
        } else {
            if (ordenarSetor)
                buf.append(" exmsetor.set_codigo, ");

            buf.append(" a.req_codigo ");
            if (ordemComprovante.equals("C")) {
                buf.append(", b.exa_codigo");
            } else if (ordemComprovante.equals("P")) {
                buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
            }
        }
        return buf.toString();
    }

    /**
     * True when the filial's default type is "A"; this selects the food-product columns and joins
     * in getSql.
     */
    private static boolean isAlimentos() {
        return Variaveis.tipoFilialPadrao.equals("A");
    }

    /**
     * Trims before parsing, so " 12 " becomes 12. Null or non-numeric text throws, and the
     * exception propagates to the caller.
     */
    private static int codigoNumerico(String valor) {
        return Integer.parseInt(valor.trim());
    }

    /**
     * Returns campos followed by the exam-block names, footer-block names and medication names,
     * sized exactly to fit. Counts of 1 or less use the plain names; larger counts repeat each
     * block with suffixes 1..n. Example with qtdeExamesCC 2 and 3 footer columns: 80 exam names
     * (codigoExame1 ... descricaoRecipientesExame2), then 27 footer names (codigoTuboRodape1 ...
     * nomeSocialPacienteRodape3).
     */
    public static String[] adicionaColunasCapa(String[] campos, int qtdeExamesCC, int colunasRodapeComprovante) {
        final String[] medicamento = Impressao.getCamposMedicamento();

        String[] novo = new String[campos.length + (QTDE_CAMPOS_CAPA * qtdeExamesCC)
                + (QTDE_CAMPOS_RODAPE_CAPA * colunasRodapeComprovante)
                + medicamento.length];
        for (int i = 0; i < campos.length; i++) {
            novo[i] = campos[i];
        }
        int ultimaPosicao = campos.length;
        int contador = 1;
        // A count of 1 or less writes one unsuffixed block. Layouts then refer to codigoExame, not
        // codigoExame1.
        if (qtdeExamesCC <= 1) {
            for (int i = 0; i < QTDE_CAMPOS_CAPA; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_CAPA[i];
            }
        } else {
            for (; contador <= qtdeExamesCC; contador++) {
                for (int i = 0; i < QTDE_CAMPOS_CAPA; i++) {
                    novo[ultimaPosicao++] = ADICIONAIS_CAPA[i] + String.valueOf(contador);
                }
            }
        }
        contador = 1;
        if (colunasRodapeComprovante <= 1) {
            for (int i = 0; i < QTDE_CAMPOS_RODAPE_CAPA; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_RODAPE_CAPA[i];
            }
        } else {
            for (; contador <= colunasRodapeComprovante; contador++) {
                for (int i = 0; i < QTDE_CAMPOS_RODAPE_CAPA; i++) {
                    novo[ultimaPosicao++] = ADICIONAIS_RODAPE_CAPA[i] + String.valueOf(contador);
                }
            }
        }
        // Medication names go last; Impressao.adicionaMedicamento finds them by name.
        for (String campoMedicamento : medicamento) {
            novo[ultimaPosicao++] = campoMedicamento;
        }
        return novo;
    }

    /**
     * Returns one String[] per physical tube (see the RODAPE_COLUNA indexes), in order of first
     * use. Exams that need the same recipient share a tube until its capacity is reached. The
     * composed tube code is built in Java with Funcoes.preencheZero, with "0" used when the
     * recipient is null.
     */
    private static ArrayList criaRodape(String filial, String requisicao, Statement statement, int digitosTuboFilial,
                                        int digitosTuboRequisicao, int digitosTuboTubo) throws SQLException {
        StringBuilder buf = new StringBuilder("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rco_qtde, b.rco_volume, ");
        buf.append(
                "d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, c.rec_descricao, f.pac_nomesocial ");
        buf.append("from examerequisicao a ");
        buf.append(
                "left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
        buf.append(
                "left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
        buf.append(
                "left join recipcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append(
                "left join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
        buf.append(
                "left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append(
                "left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        buf.append("where a.fil_codigo = ?");
        buf.append(" and a.req_codigo = ?");
        // Orders rows by recipient, then material and quantity, so exams of the same recipient
        // arrive consecutively and fill tubes in a stable order.
        buf.append(
                " order by b.rec_codigo, a.mco_codigo, b.rco_qtde, g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
        PreparedStatement psRodape = statement.getConnection().prepareStatement(buf.toString());
        psRodape.setInt(1, codigoNumerico(filial));
        psRodape.setInt(2, codigoNumerico(requisicao));
        ResultSet rsRodape = psRodape.executeQuery();

        ArrayList lista = new ArrayList();
        String[] s = null;
        while (rsRodape.next()) {
            // A missing quantity counts as one tube. A quantity of 2 runs the placement twice: the
            // first pass creates the entry, the second finds it and tries to add the exam's volume
            // to it again.
            int qtde = DBUtil.campoNull(rsRodape.getString("rco_qtde")) ? 1 : rsRodape.getInt("rco_qtde");
            int pos = -1;
            for (int i = 0; i < qtde; i++) {
                // Finds the first tube with the same recipient code. A null recipient never
                // matches, so each such exam gets its own entry.
                pos = localizar(0, rsRodape.getString("rec_codigo"), lista, RODAPE_COLUNA_CODIGO);
                String codigoTubo = Funcoes.preencheZero(filial,
                        digitosTuboFilial) + Funcoes.preencheZero(rsRodape.getString("req_codigo"),
                        digitosTuboRequisicao) + Funcoes.preencheZero(
                        DBUtil.campoNull(rsRodape.getString("rec_codigo")) ? "0" : rsRodape.getString("rec_codigo"), digitosTuboTubo);
                // When a tube of this recipient exists, adicionaTubo either adds the exam to it or
                // moves on to a later tube or a new one; otherwise a new entry is created below.
                if (pos > -1) {
                    adicionaTubo(lista, pos, rsRodape.getString("rec_codigo"), rsRodape.getString("exa_codigo"),
                            rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"),
                            rsRodape.getString("mco_abreviatura"), String.valueOf(qtde),
                            rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo,
                            rsRodape.getString("pac_nome"), rsRodape.getString("rec_descricao"), rsRodape.getString("pac_nomesocial"));
                } else {
                    s = new String[]{rsRodape.getString("rec_codigo"), rsRodape.getString("exa_codigo"),
                            rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"),
                            rsRodape.getString("mco_abreviatura"), String.valueOf(qtde),
                            rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo,
                            rsRodape.getString("pac_nome"), rsRodape.getString("rec_descricao"), rsRodape.getString("pac_nomesocial")};
                    lista.add(s);
                }

            }
        }
        return lista;
    }

    /**
     * Linear search from posini for the first entry whose given column equals tubo. It returns -1
     * when posini is past the end, the list is empty or nothing matches, and entries with a null
     * value in that column are skipped.
     */
    private static int localizar(int posini, String tubo, ArrayList lista, int coluna) {
        int retorno = -1;
        if (posini < lista.size() && lista.size() > 0) {
            for (int i = posini; i < lista.size(); i++) {
                String[] o = (String[]) lista.get(i);
                if (o[coluna] != null && o[coluna].equals(tubo)) {
                    retorno = i;
                    return retorno;
                }
            }
        } else {
            return retorno;
        }
        return retorno;
    }

    // Soma o exame ao tubo da posição informada se houver capacidade; senão procura o próximo
    // tubo do mesmo recipiente ou cria um novo.
    private static ArrayList adicionaTubo(ArrayList lista, int pos, String tubo, String exame, String codigoMaterial,
                                          String descricaoMaterial, String abrv, String qtde, String volume, String capacidade,
                                          String codigoRequisicaoTubo, String nomePaciente, String recipiente, String nomeSocialPaciente) {
        // The entry is changed in place, so the caller's list sees the new volume and exam codes
        // without a new array.
        String[] s = (String[]) lista.get(pos);
        double capacity = 0;
        double volumeUtilizado = 0;
        double novoVolume = 0;

        // Capacity and used volume pass through Funcoes.isNumeric and limpaDecimal before parsing;
        // non-numeric values count as 0. A capacity of 0 therefore means unlimited.
        if (Funcoes.isNumeric(s[RODAPE_COLUNA_CAPACIDADE])) {
            capacity = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_CAPACIDADE]));
        }
        if (Funcoes.isNumeric(s[RODAPE_COLUNA_VOLUME])) {
            volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_VOLUME]));
        }
        if (Funcoes.isNumeric(volume)) {
            novoVolume = Double.parseDouble(volume);
        }
        // The exam joins the tube when capacity is 0 or the free space covers its volume. Example:
        // capacity 4, used 3, new 2 gives 1 free, which is less than 2, so the search moves to the
        // next tube of the same recipient.
        if (capacity == 0 || (capacity > 0 && capacity - volumeUtilizado >= novoVolume)) {
            // The used volume is stored as a double string, e.g. "5.0", and re-parsed on the next
            // call.
            s[RODAPE_COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
            // Exam codes accumulate separated by spaces, e.g. "GLI" becomes "GLI URE".
            s[RODAPE_COLUNA_EXAME] += " " + exame;
        } else {
            // The search starts after the current tube, so each recursive call moves strictly
            // forward and stops at the end of the list.
            pos = localizar(pos + 1, tubo, lista, 0);
            if (pos < 0) {
                // No later tube fits, so a new tube opens holding only this exam, with its own
                // volume, capacity and composed code.
                lista.add(new String[]{tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume,
                        capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, nomeSocialPaciente});
            } else {
                lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde,
                        volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, nomeSocialPaciente);
            }
        }
        return lista;
    }

    /**
     * Returns the descriptions of all recipients linked to the exam and material, sorted and
     * joined with ", ", e.g. "Tube A, Tube B". It returns an empty string when there are none; the
     * statement and result set are closed before returning.
     */
    private static String getDescricaoRecipientesExame(Statement st, String filial, String codigoExame,
                                                       String codigoMaterial) throws SQLException {
        StringBuilder buf = new StringBuilder("select b.rec_descricao from recipcoleta a ");
        buf.append(
                "left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo = b.rec_codigo ");
        buf.append("where a.fil_codigo = ?");
        buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
        buf.append(" and mco_codigo = ").append(codigoMaterial);
        buf.append(" order by b.rec_descricao ");
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        ps.setInt(1, codigoNumerico(filial));
        ResultSet rs = ps.executeQuery();

        // The builder can be reused for the result text because the SQL was already handed to
        // prepareStatement.
        buf.setLength(0);
        while (rs.next()) {
            if (buf.length() > 0)
                buf.append(", ");

            buf.append(rs.getString("rec_descricao"));
        }
        rs.close();
        ps.close();
        return buf.toString();
    }

    /**
     * Copies up to ten appointments, ordered by date and time, into the numbered appointment
     * columns of every model row. It matches appointments whose pegacodigomultiguiamae result
     * equals that of the given filial and requisition and whose situation is A, T or F. An
     * SQLException is shown through ErrorLogger and not rethrown, so the print goes on without
     * appointment data.
     */
    private static void preencheCamposAgendamento(ModeloGridTable modelo, String filial, String requisicao, Statement st) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select agd.agd_codigo as codigoAgendamento ");
        buf.append("       ,agd.agd_datahoraagenda as dataHoraAgendamento ");
        buf.append("       ,agd.agd_situacao as situacaoAgendamento ");
        buf.append("       ,agd.agd_observacao as observacaoAgendamento ");
        buf.append("       ,sal.sal_codigo as codigoSalaAtendimento ");
        buf.append("       ,sal.sal_descricao as descricaoSalaAtendimento ");
        buf.append("   from agendamento agd ");
        buf.append(
                "   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
        buf.append("  where agd.fil_codigo = ?");
        // Parameters 2 and 3 (filial and requisition) feed the same database function as the
        // appointment's own keys, so appointments that function maps to the same value as the
        // requisition are included.
        buf.append("    and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(?, ?) ");
        buf.append("    and agd.agd_situacao IN ('").append("A").append("' ");
        buf.append("                            ,'").append("T").append("' ");
        buf.append("                            ,'").append("F").append("') ");
        buf.append("  order by agd.agd_datahoraagenda ");

        try {
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            ps.setInt(1, codigoNumerico(filial));
            ps.setInt(2, codigoNumerico(filial));
            ps.setInt(3, codigoNumerico(requisicao));
            ResultSet rs = ps.executeQuery();
            int i = 1;
            // Slot i receives the i-th appointment; anything past QUANTIDADE_AGENDAMENTOS is not
            // read, and slots without an appointment stay null.
            while (i <= QUANTIDADE_AGENDAMENTOS && rs.next()) {
                // The same appointment is repeated on every row so that layouts printing per row
                // can show it. Example: the third appointment fills codigoAgendamento3 through
                // descricaoSalaAtendimento3 on all rows.
                for (int k = 0; k < modelo.getRowCount(); k++) {
                    for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                        modelo.setValueAt(rs.getObject(CAMPOS_AGENDAMENTO[j]), k, modelo.findColumn(CAMPOS_AGENDAMENTO[j] + i));
                    }
                }
                i++;
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possivel buscar dados dos agendamentos.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Returns campos followed by 60 names: the six appointment fields suffixed 1, then 2, up to
     * 10. Example: the first seven new names are codigoAgendamento1 ... descricaoSalaAtendimento1,
     * codigoAgendamento2.
     */
    public static String[] adicionaColunasAgendamento(String[] campos) {
        String[] colunas = new String[]{};
        for (int i = 0; i < QUANTIDADE_AGENDAMENTOS; i++) {
            String[] aux = new String[CAMPOS_AGENDAMENTO.length];
            for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                aux[j] = CAMPOS_AGENDAMENTO[j] + (i + 1);
            }
            colunas = ArraysUtil.concatenar(colunas, aux);
        }
        return ArraysUtil.concatenar(campos, colunas);
    }

}
