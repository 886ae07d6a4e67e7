/*
 * Builds a receipt for one laboratory requisition and either prints it or, for a web collection,
 * returns it as PDF bytes. The instance imprimir runs the receipt query and copies its rows into a
 * ModeloGridTable. The grid's column names come from adicionaColunasRecibo, the filial's
 * questions, the lançamento caixa names and adicionaColunasAgendamento, in that order. It then
 * adds medication data and fills the appointment columns through preencheCamposAgendamento.
 * Finally it looks up the layout row for the first row's convenio and destino and hands the grid
 * either to Gerador or to the dot-matrix Relatorio, chosen by lay_tiporecibo. The static imprimir
 * only gathers global and local settings and the Conexao statements before calling the instance
 * method.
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
import evtevex.util.impressao.matricial.ImpressaoRelatorio;
import evtevex.util.impressao.matricial.Relatorio;
import evtevex.util.logger.ErrorLogger;

import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.postgresql.util.PGInterval;

/**
 * Holds no instance fields: every value the receipt needs travels through method parameters, and
 * the static arrays below fix the names and order of the per-exam and per-appointment grid
 * columns.
 */
public class ImprimirRecibo {

    /**
     * Per-exam column names, 38 of them, in the order they occupy inside every exam block of the
     * grid. Most are read from the result set under these same names. The exceptions are ambExame
     * and valorExameConvenio, which imprimir recomputes, and descricaoSituacaoExame, which it
     * translates. When several exams share a line, adicionaColunasRecibo appends the slot number,
     * so the second exam's code sits in codigoExame2.
     */
    private static final String[] ADICIONAIS_RECIBO = {"codigoExame", "descricaoExame", "ambExame", "chExame", "valorExame", "valorMateriaisExame", "valorCH", "descricaoMaterial", "codigoMaterial", "abreviaturaMaterial", "dataColetaExame", "horaColetaExame", "tempoJejumExame", "usuarioColetaExame", "descricaoPrazo", "codigoPrazo", "codigoMetodo", "situacaoExame", "descricaoSituacaoExame", "descricaoMetodo", "materialInformadoExame", "dataEntregaExame", "horaEntregaExame", "autorizacaoExame", "observacaoPrazoCarenciaExame", "valorExameConvenio", "codigoSetorExame", "descricaoSetorExame", "custoCBHPMExame", "ucoCBHPMExame", "valorPorteCBHPMExame", "porteCHBPMExame", "materialExternoExame", "abreviaturaSetorExame", "soaExame", "coaExame", "urgenteExame", "certificadoInmetroExame"};
    /**
     * The six values copied for each appointment; adicionaColunasAgendamento suffixes them with 1
     * to QUANTIDADE_AGENDAMENTOS, and preencheCamposAgendamento reads them back from its query by
     * these same aliases.
     */
    private static final String[] CAMPOS_AGENDAMENTO = {"codigoAgendamento", "dataHoraAgendamento", "situacaoAgendamento", "observacaoAgendamento", "codigoSalaAtendimento", "descricaoSalaAtendimento"};
    /**
     * Width of one exam block, 38 columns. It is multiplied by the exams-per-line parameter to
     * size the column array and bounds every loop that fills a block.
     */
    private static final int QTDE_CAMPOS_RECIBO = ADICIONAIS_RECIBO.length;
    /**
     * Number of appointment blocks: 10 blocks of 6 names gives 60 appointment columns, and
     * appointments past the tenth in date order are never copied.
     */
    private static final int QUANTIDADE_AGENDAMENTOS = 10;

    /**
     * Construtor da classe ImprimirRecibo.
     */
    public ImprimirRecibo() {
        // Nothing to initialize; an instance exists only to reach the non-static imprimir.
        super();
    }

    /**
     * Imprime o Recibo para uma determinada requisicao.
     *
     * @param filial      Código da filial. Seria o código principal
     * @param requisicao  Número de requisição
     * @throws java.sql.SQLException  Quando ocorrer um erro de SQL
     */
    public static byte[] imprimir(String filial, String requisicao) throws SQLException {
        // Reads every setting from ParametrosGerais, ParametrosLocais and the local printer list,
        // and always passes isColetaWeb as false. With that flag false the instance method never
        // takes its PDF branch, so this wrapper returns an empty array whenever it returns
        // normally.
        ImprimirRecibo recibo = new ImprimirRecibo();
        // Three statements are fetched from Conexao: st serves the per-row lookups and the layout
        // query, stSituacao the exam count, and stConsulta the main receipt query. On the normal
        // path the instance method hands all three to Conexao.fecharStatement before returning.
        return recibo.imprimir(filial, requisicao, false, Conexao.getStatement(), Conexao.getStatement(), Conexao.getStatement(), isAlimentos(), ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getLayCodigo(), ParametrosLocais.getParametro("impressoraRecibo"), ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), ParametrosGerais.isOcultarApenasFaturamento());
    }

    /**
     * Imprime o Recibo para uma determinada requisicao.
     *
     * @param filial                      Código da filial. Seria o código principal
     * @param requisicao                  Número de requisição
     * @param isColetaWeb                 Flag indicando que a coleta foi na WEB
     * @param st                          Statement a ser utilizado durante a requisição
     * @param stSituacao                  Statement a ser utilizado durante a requisição
     * @param stConsulta                  Statement a ser utilizado durante a requisição
     * @param isAlimentos                 Flag que indictando se é a facilidade de alimentos ou não
     * @param isOrdenarSetor              Flag para ordenar por setor ou não
     * @param parametrosOrdemComprovante  Ordenação dos anexos
     * @param parametrosQtdeExamesCC      Quantidade de exames por comprovante de coleta
     * @param parametrosTipoIntegracao    Tipo de integração com outras filiais
     * @param precoMetodologia            Flag indicando preço por metodologia do exame
     * @param arredondamentoPrecoExame    Modo de arredondamento do preço do exame
     * @param parametrosCasasPrecoExame   Quantidade de casas decimais
     * @param codigoLayoutPadrao          Layout padrão da filial
     * @param impressoraRecibo            Impressora local
     * @param tamanhoNomeImpressora       Tamanho do nome da impressora
     * @param impressorasLocais           Nomes das impressoras locais
     * @param isOcultarApenasFaturamento  Flag para ocultar os exames apenas de faturamento
     * @throws java.sql.SQLException      Quando ocorrer um erro de SQL
     */
    public byte[] imprimir(String filial, String requisicao, boolean isColetaWeb, Statement st, Statement stSituacao, Statement stConsulta, boolean isAlimentos, boolean isOrdenarSetor, String parametrosOrdemComprovante, int parametrosQtdeExamesCC, String parametrosTipoIntegracao, boolean precoMetodologia, RoundingMode arredondamentoPrecoExame, int parametrosCasasPrecoExame, int codigoLayoutPadrao, String impressoraRecibo, String tamanhoNomeImpressora, String[] impressorasLocais, boolean isOcultarApenasFaturamento) throws SQLException {
        // A null st yields an empty array before any query runs. This is the same value returned
        // after local printing, so the result alone does not show whether anything was printed.
        if (st == null) return new byte[0];
        // sql dos dados do recibo
        String sql = DBUtil.selectImpressaoAnexoRecibo(filial ,requisicao, isAlimentos, isOrdenarSetor, parametrosOrdemComprovante, isOcultarApenasFaturamento, st).toString();

        // hash com dados do paciente
        HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
        // preenche datas entrega pacial
        String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
        // exame sem material
        boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
        // multiguias
        String multiguias = Arrays.toString(RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false, false));
        if (multiguias == null) multiguias = "";
        // campos para o modelomap
        String campos[] = adicionaColunasRecibo(Impressao.CAMPOS_RECIBO, parametrosQtdeExamesCC);
        // Questions configured for the filial become extra column names placed after the exam and
        // medication columns. The perguntasRequisicao branch later fills them from the
        // requisition's stored answers by matching each answer key to one of these names.
        String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st);
        if (perguntasFilial.length > 0) campos = ArraysUtil.concatenar(campos, perguntasFilial);

        //adiciona colunas de agendamento
        String camposAgendamento[] = adicionaColunasAgendamento(new String[0]);
        // modelo do grid
        ModeloGridTable modeloDados = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA), camposAgendamento));
        // The main query runs on stConsulta while st serves the lookups made for each row (hash,
        // AMB, convenio price, layout). JDBC closes a Statement's current ResultSet when that
        // Statement executes another query, so sharing one statement would end this loop early.
        ResultSet rs = stConsulta.executeQuery(sql);
        // insere dados do resultset no modeloDados
        if (rs.next()) {
            // preenche dados da tabela
            int ultimaPosicao = Impressao.CAMPOS_RECIBO.length;
            // Counts exam slots on the current line in the multi-exam mode and carries over
            // between passes of the inner for. It starts at 1 so it matches the suffix of the
            // first block, codigoExame1.
            int contador = 1;
            // Convenio and destino are taken from the first row before the cursor moves. They
            // select the layout later, so the whole receipt uses the layout that fits its first
            // exam row.
            String codigoConvenio = rs.getString("codigoConvenio");
            String codigoDestino = rs.getString("codigoDestino");
            // Counted once per receipt for situation F. The same number goes into every line's
            // quantidadeExameSemMaterial column.
            int qtdeExames = RecepcaoUtil.getQtdeExamesSituacao(stSituacao, filial, requisicao, "F");
            // um por linha
            if (parametrosQtdeExamesCC <= 1) {
                // One exam per grid line: each pass builds a full line from the current row, so
                // requisition and patient fields repeat on every line. The do-while form matters
                // because the enclosing if already consumed the first rs.next(); a plain while
                // (rs.next()) would skip the first exam.
                do {
                    // zero a variavel
                    ultimaPosicao = Impressao.CAMPOS_RECIBO.length;
                    // nova linha
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    // preenche dados do hash
                    if (!hash.isEmpty()) {
                        // Values from buscaDadosLancamentoRequisicao are placed by column name,
                        // and keys with no matching column are ignored. They are written before
                        // the query fields, so a key naming one of CAMPOS_RECIBO is then
                        // overwritten by the result-set value in the loop below.
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            // recebe o valor
                            Object value = hash.get(s);
                            // procura o campo no grid
                            int pos = modeloDados.findColumn(s);
                            // preenche o campo com o valor
                            if (pos > -1) modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                        }
                    }
                    // preenche campos previamente selecionados
                    for (int i = 0; i < Impressao.CAMPOS_RECIBO.length; i++) {
                        // preenche os dados do resultset no grid
                        if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_RECIBO[i])))
                            modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
                        else // formata os campos de tipologradouro
                            if (Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroConvenioRepasse") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroResponsavelRequisicao") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroCobrancaPaciente") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroEnderecoPaciente")) {
                                // Column i of the grid is CAMPOS_RECIBO[i], because
                                // adicionaColunasRecibo copies those names first; so i is both the
                                // query column name's index and the grid column. Values that
                                // DBUtil.campoNull flags are written as "" and skip every
                                // translation branch. The six logradouro-type columns hold a code
                                // that Tipos.tipoLogradouroDescricao replaces with its
                                // description.
                                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_RECIBO[i])), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("sexoPaciente")) {
                                // Sex, color and marital status codes are likewise replaced by
                                // their Tipos descriptions; only the marital status name is
                                // compared ignoring case.
                                modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_RECIBO[i])), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("corPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_RECIBO[i])), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equalsIgnoreCase("estadoCivilPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_RECIBO[i])), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("datasEntregaParcialRequisicao")) {
                                // The following columns ignore the query value and take values
                                // computed before the loop: the partial delivery dates, the
                                // no-material flag, the multiguias list in Arrays.toString bracket
                                // form, the integration type translated from the parameter, and
                                // the exam count.
                                modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("existeExamesSemMaterial")) {
                                modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("multiguiasRequisicao")) {
                                modeloDados.setValueAt(multiguias, modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("tipoIntegracaoEntreFiliais")) {
                                modeloDados.setValueAt(Tipos.tipoIntegracao(parametrosTipoIntegracao), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("quantidadeExameSemMaterial")) {
                                modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("idadeRequisicaoPaciente")) {
                                // The column must hold a PostgreSQL interval, which the driver
                                // returns as PGInterval. Any other type fails the cast with
                                // ClassCastException; Funcoes.getIntervaloParaString turns the
                                // interval into display text.
                                modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_RECIBO[i]), null), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("perguntasRequisicao")) {
                                // só executa o recordset caso o campo contenha dados
                                if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                                    // recarrega o mapa
                                    Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                                    // Resultado.getCamposResultado parses the stored answers into
                                    // name/value pairs. Each pair lands in the column of the same
                                    // name, normally one added from getPerguntasFilial, and names
                                    // with no column are dropped. The perguntasRequisicao column
                                    // itself is not written by this branch.
                                    for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet())
                                        if (modeloDados.findColumn(resposta.getKey()) > -1)
                                            modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                                }
                            } else {
                                // joga o valor da coluna selecionada
                                modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_RECIBO[i]), modeloDados.getRowCount() - 1, i);
                            }
                    }
                    // procura campos adicionais
                    for (int j = 0; j < QTDE_CAMPOS_RECIBO; j++) {
                        // caso encontre o campo "ambExame" no nome do campo
                        if (ADICIONAIS_RECIBO[j].indexOf("ambExame") > -1) {
                            // Fills one exam block starting at ultimaPosicao, reset above to
                            // CAMPOS_RECIBO.length, so block column j receives field j in
                            // ADICIONAIS_RECIBO order. ambExame is not taken from the query but
                            // recomputed by Impressao.pegaAMB from the exam, material, convenio
                            // and method codes, with precoMetodologia passed along.
                            modeloDados.setValueAt(Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), precoMetodologia), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                        // caso encontre o campo "descricaoSituacaoExame" no nome do campo
                        else if (ADICIONAIS_RECIBO[j].indexOf("descricaoSituacaoExame") > -1) {
                            // Translates the situation code into its description with
                            // Tipos.tipoSituacaoExame, while situacaoExame keeps the raw code in
                            // its own column.
                            modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                        // caso encontre o campo "valorExameConvenio" no nome do campo
                        else if (ADICIONAIS_RECIBO[j].indexOf("valorExameConvenio") > -1) {
                            // The convenio price is recalculated through
                            // ExameUtil.calculaPrecoExameConvenio, using the rounding mode and
                            // decimal places given. Codes are read with getInt, which yields 0 for
                            // SQL null. requisicao goes through Integer.parseInt, so it must be a
                            // decimal integer or NumberFormatException is thrown here.
                            modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                        // caso encontre o campo "quantidadeExameSemMaterial" no nome do campo
                        else if (ADICIONAIS_RECIBO[j].indexOf("quantidadeExameSemMaterial") > -1) {
                            modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                        // joga o dado no campo selecionado
                        else {
                            // Every remaining exam field is copied as the raw object under its own
                            // name, so the query must expose each of those aliases or getObject
                            // throws SQLException.
                            modeloDados.setValueAt(rs.getObject(ADICIONAIS_RECIBO[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
                        }
                    }
                    // select de outro registro
                } while (rs.next());
            }
            // mais de um exame por linha
            else {
                // zera variavel
                boolean fimTabela = false;
                // passa pela tabela
                while (!fimTabela) {
                    // nova linha
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    // preenche dados do hash
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            // recebe o valor
                            Object value = hash.get(s);
                            // procura o campo no grid
                            int pos = modeloDados.findColumn(s);
                            // preenche o campo com o valor
                            if (pos > -1) modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                        }
                    }
                    // linha a ser inserida
                    int linhaModelo = modeloDados.getRowCount() - 1;
                    // preenche campos previamente selecionados
                    for (int i = 0; i < Impressao.CAMPOS_RECIBO.length; i++) {
                        // preenche os dados do resultset no grid
                        if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_RECIBO[i])))
                            modeloDados.setValueAt("", linhaModelo, i);
                        else // formata os campos de tipologradouro
                            if (Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroConvenioRepasse") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroConvenio") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroResponsavelRequisicao") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroCobrancaPaciente") || Impressao.CAMPOS_RECIBO[i].equals("tipoLogradouroEnderecoPaciente")) {
                                // Same translations as the single-exam branch, written to
                                // linhaModelo, the row just added for this line.
                                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_RECIBO[i])), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("sexoPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_RECIBO[i])), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("corPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_RECIBO[i])), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equalsIgnoreCase("estadoCivilPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_RECIBO[i])), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                                // Only this multi-exam branch turns tipoUltimoPagamentoRequisicao
                                // into a description through Tipos.tipoPagamento; with one exam
                                // per line the raw code is copied.
                                modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString(Impressao.CAMPOS_RECIBO[i])), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("datasEntregaParcialRequisicao")) {
                                modeloDados.setValueAt(datasParciais, linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("existeExamesSemMaterial")) {
                                modeloDados.setValueAt(semMaterial, linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("multiguiasRequisicao")) {
                                modeloDados.setValueAt(multiguias, linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("tipoIntegracaoEntreFiliais")) {
                                modeloDados.setValueAt(Tipos.tipoIntegracao(parametrosTipoIntegracao), linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("quantidadeExameSemMaterial")) {
                                modeloDados.setValueAt(qtdeExames, linhaModelo, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("idadeRequisicaoPaciente")) {
                                // getRowCount() - 1 addresses the same row as linhaModelo, since
                                // no row is added inside this field loop.
                                modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_RECIBO[i]), null), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_RECIBO[i].equals("perguntasRequisicao")) {
                                // só executa o recordset caso o campo contenha dados
                                if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                                    // recarrega o mapa
                                    Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                                    for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet())
                                        if (modeloDados.findColumn(resposta.getKey()) > -1)
                                            modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                                }
                            } else {
                                // joga o valor da coluna selecionada
                                modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_RECIBO[i]), linhaModelo, i);
                            }
                    }
                    // preenche campos adicionais com os campos
                    for (; contador <= parametrosQtdeExamesCC; contador++) {
                        // ultimaPosicao is not reset between slots, so slot k begins at column n +
                        // 38*(k-1) when CAMPOS_RECIBO has n names. For n = 200, slot 2 starts at
                        // column 238. This matches adicionaColunasRecibo, which lays out every
                        // name with suffix 1 before any with suffix 2.
                        for (int j = 0; j < QTDE_CAMPOS_RECIBO; j++) {
                            // caso encontre o campo "ambExame" no nome do campo
                            if (ADICIONAIS_RECIBO[j].indexOf("ambExame") > -1) {
                                // Once fimTabela is set, the remaining slots of the last line get
                                // empty strings instead of values read from the result set, whose
                                // cursor is then past the last row. After each slot, rs.next()
                                // moves to the next exam and its result decides fimTabela.
                                modeloDados.setValueAt(fimTabela ? "" : Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), precoMetodologia), linhaModelo, ultimaPosicao++);
                            }
                            // caso encontre o campo "descricaoSituacaoExame" no nome do campo
                            else if (ADICIONAIS_RECIBO[j].indexOf("descricaoSituacaoExame") > -1) {
                                // Like the single-exam branch, but evaluated only for slots that
                                // still have a row, so no translation runs on blank slots.
                                modeloDados.setValueAt(fimTabela ? "" : Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), linhaModelo, ultimaPosicao++);
                            }
                            // caso encontre o campo "valorExameConvenio" no nome do campo
                            else if (ADICIONAIS_RECIBO[j].indexOf("valorExameConvenio") > -1) {
                                // The price lookup runs once per filled slot and uses that slot's
                                // row, so each exam in a line is priced with its own material,
                                // convenio and method.
                                modeloDados.setValueAt(fimTabela ? "" : ExameUtil.calculaPrecoExameConvenio(st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), linhaModelo, ultimaPosicao++);
                            }
                            // caso encontre o campo "quantidadeExameSemMaterial" no nome do campo
                            else if (ADICIONAIS_RECIBO[j].indexOf("quantidadeExameSemMaterial") > -1) {
                                modeloDados.setValueAt(qtdeExames, linhaModelo, ultimaPosicao++);
                            }
                            // joga o dado no campo selecionado
                            else {
                                // The remaining fields of the slot are copied raw from the current
                                // row, or left blank after the rows run out.
                                modeloDados.setValueAt(fimTabela ? "" : rs.getObject(ADICIONAIS_RECIBO[j]), linhaModelo, ultimaPosicao++);
                            }
                        }
                        // se n houver mais resultados, ateh por um fim ao loop
                        fimTabela = !rs.next();
                    }
                    // resultset ainda tem resultado?
                    if (!fimTabela) {
                        // zera o contador e ultimaPosicao
                        contador = 1;
                        // When rows remain, the slot counter and column cursor restart for the
                        // next line. The cursor already sits on that line's first exam, because
                        // the last slot's rs.next() moved it there. Once the rows are exhausted,
                        // the outer while ends without adding an empty line.
                        ultimaPosicao = Impressao.CAMPOS_RECIBO.length;
                    }
                }
            }
            // busca medicamento
            Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
            //agendamentos
            preencheCamposAgendamento(modeloDados, filial, requisicao, st);
            // gerador
            Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
            // busca layout do convenio / destino
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, codigoLayoutPadrao);
            // monta sql
            PreparedStatement psLayout = st.getConnection().prepareStatement("select lay_recibo, lay_tiporecibo from layout where fil_codigo = ? and lay_codigo = ?");
            // The layout code comes from ExameUtil.getCodigoLayout, given the first row's convenio
            // and destino and codigoLayoutPadrao. Both keys are bound as Types.OTHER, so they are
            // sent without a declared type and the server matches them to the key columns.
            psLayout.setObject(1, filial, Types.OTHER);
            psLayout.setObject(2, codigoLayout, Types.OTHER);
            ResultSet rsLayout = psLayout.executeQuery();
            // A layout is used only when its row exists, lay_recibo has text, and the template is
            // non-empty for its kind: Gerador.vazio checks kind C and Relatorio.vazio checks kind
            // D. A missing row, any other kind or an empty template leads to the error message.
            // For local printing, the receipt printer name is matched against the local printer
            // names through comparaNomeImpressoraReduzido; for web collections the printer name
            // stays empty.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_recibo")) && ((rsLayout.getString("lay_tiporecibo").equals("C") && !Gerador.vazio(rsLayout.getString("lay_recibo"))) || (rsLayout.getString("lay_tiporecibo").equals("D") && !Relatorio.vazio(rsLayout.getString("lay_recibo")))))
            {
                // zera variavel
                String impressora = "";
                // verifica se a coleta foi realizada pela web
                if (!isColetaWeb) impressora = Impressao.comparaNomeImpressoraReduzido(impressoraRecibo, tamanhoNomeImpressora, impressorasLocais);
                // gerador?
                if (rsLayout.getString("lay_tiporecibo").equals("C")) {
                    // impressora?
                    gerador.setImpressora(!isColetaWeb ? Impressao.comparaNomeImpressoraReduzido(impressora) : "");
                    // layout
                    String layRecibo = rsLayout.getString("lay_recibo");
                    // carrega o gerador
                    gerador.executar(layRecibo, modeloDados, null, false, true, isColetaWeb);
                    // veio da web?
                    if (isColetaWeb) {
                        // retorna o PDF do relatório
                        byte[] pdf = Impressao.gerarPdfRelatorio(gerador.getRelatorio(),layRecibo);
                        // Web path for kind C: the PDF made from the Gerador's report is returned
                        // immediately. The layout objects, rs and st are released here because the
                        // return skips the cleanup at the end of the method.
                        rsLayout.close();
                        psLayout.close();
                        rs.close();
                        st.close();
                        return pdf;
                    }
                }
                // relatorio
                else {
                    // recebe o relatorio
                    Relatorio rel = new Relatorio();

                    // seta os dados
                    rel.setCabecalhoRodape(rsLayout.getString("lay_recibo"), modeloDados);

                    // Kind D: the dot-matrix Relatorio takes its header and footer from the
                    // template filled against the grid, then one item per grid line in row order.
                    // With several exams per line, each item therefore carries a whole group of
                    // exam blocks.
                    for (int i = 0; i < modeloDados.getRowCount(); i++)
                        rel.addItem(modeloDados.getLine(i));

                    // imprime
                    ImpressaoRelatorio ip = new ImpressaoRelatorio(impressora);
                    // terminar runs only when imprimir reported success, the local parameters
                    // impressaoLaserMapa and impressaoFinalizarMapa both equal 1 (case ignored),
                    // and the report is not a cupom. The null checks come first, so a missing
                    // parameter skips terminar instead of throwing.
                    if (ip.imprimir(rel) && ParametrosLocais.getParametro("impressaoLaserMapa") != null && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null && ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1") && ParametrosLocais.getParametro("impressaoFinalizarMapa").equalsIgnoreCase("1") && !rel.isCupom()) {
                        ip.terminar();
                    }
                }
            }
            // nada a imprimir
            else Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            // fecha o resultset do layout
            rsLayout.close();
            // Reached after local printing of either kind and after the error message; the layout
            // statement is prepared for each receipt and released here.
            psLayout.close();
        }
        // fecha os objetos da classe
        rs.close();
        // Also reached when the query returned no rows. In that case nothing is printed, no
        // message is shown, and the three statements still go to Conexao.fecharStatement.
        Conexao.fecharStatement(st, stSituacao, stConsulta);
        // Empty array for every non-web outcome: printed locally, layout not found, or no exam
        // rows.
        return new byte[0];
    }


    /**
     * Builds a SELECT returning one row per non-deleted exam of a requisition, joined with
     * requisition, patient, doctor, convenio, destination, collection point, filial, address,
     * product, health unit and invoice data. Each column is aliased with the field name used for
     * the grid. filial and requisicao are inserted into the text as given, so they must already be
     * valid SQL literals for the key columns. The flags change the product columns, an extra exam
     * filter and the ORDER BY.
     */
    private static String getSql(String filial, String requisicao, boolean isAlimentos, boolean isOrdenarSetor, String parametrosOrdemComprovante, boolean isOcultarApenasFaturamento) {

         // Scalar subquery for the invoice number. For each invoice link, a CASE takes the
         // requisition's own invoice when its situation is A, otherwise the invoice reached
         // through the fatura when that one's situation is A, otherwise null; only non-null
         // results are kept.
         StringBuilder subQuerryNumeroNotaFiscal = new StringBuilder();
         subQuerryNumeroNotaFiscal.append(" (select numeroNotaFiscal from (select");
         subQuerryNumeroNotaFiscal.append(" case\twhen nota.nfi_numero is not null and  nota.nfi_situacao = 'A' then nota.nfi_numero ");
         subQuerryNumeroNotaFiscal.append(" when nfat.nfi_numero is not null and  nfat.nfi_situacao = 'A' then nfat.nfi_numero ");
         subQuerryNumeroNotaFiscal.append(" else null ");
         subQuerryNumeroNotaFiscal.append(" end as numeroNotaFiscal ");
         subQuerryNumeroNotaFiscal.append(" from requisicao a ");
         subQuerryNumeroNotaFiscal.append(" left join faturarequisicao freq on ");
         subQuerryNumeroNotaFiscal.append(" a.fil_codigo = freq.fil_codigo ");
         subQuerryNumeroNotaFiscal.append(" and a.req_codigo = freq.req_codigo ");
         subQuerryNumeroNotaFiscal.append(" left join faturanotafiscal fatnota on ");
         subQuerryNumeroNotaFiscal.append(" freq.fil_codigo = fatnota.fil_codigo ");
         subQuerryNumeroNotaFiscal.append(" and freq.fat_codigo = fatnota.fat_codigo ");
         subQuerryNumeroNotaFiscal.append(" left join requisicaonotafiscal reqnf on ");
         subQuerryNumeroNotaFiscal.append(" a.fil_codigo = reqnf.fil_codigo ");
         subQuerryNumeroNotaFiscal.append(" and a.req_codigo = reqnf.req_codigo ");
         subQuerryNumeroNotaFiscal.append(" left join notafiscal nota on ");
         subQuerryNumeroNotaFiscal.append(" nota.fil_codigo = reqnf.fil_codigo ");
         subQuerryNumeroNotaFiscal.append(" and nota.nfi_codigo = reqnf.nfi_codigo left join notafiscal nfat on ");
         subQuerryNumeroNotaFiscal.append(" fatnota.fil_codigo = nfat.fil_codigo and fatnota.nfi_codigo = nfat.nfi_codigo where a.req_codigo = ");
         subQuerryNumeroNotaFiscal.append(requisicao);
         subQuerryNumeroNotaFiscal.append(" ) as numeroNotaFIscal where numeroNotaFiscal is not null and a.fil_codigo = ");
         subQuerryNumeroNotaFiscal.append(filial + " ");

        // Column aliases equal the names the grid uses, so each field can be read from the result
        // set by the same string that names its column.
        StringBuilder buf = new StringBuilder();
        buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
        buf.append(subQuerryNumeroNotaFiscal + "), ");
        buf.append("a.req_responsavel as responsavelPacienteRequisicao, a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, a.req_incapacitado as incapacitadoPacienteRequisicao,");
        buf.append("j.pac_responsavel as responsavelPaciente, j.pac_cpfresponsavel as cpfResponsavelPaciente, j.pac_incapacitado as incapacitadoPaciente,");
        buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
        buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
        buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
        buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
        buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
        buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, a.req_guia as guiaRequisicao, ");
        buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao,");
        // Constant columns only reserve names: '' as datasEntregaParcialRequisicao, '' as
        // multiguiasRequisicao, '' as tipoIntegracaoEntreFiliais, false as existeExamesSemMaterial
        // and '' as quantidadeExameSemMaterial. imprimir's field loop replaces the values under
        // these names with values computed in Java.
        buf.append("a.req_imprimirseparado as imprimirSeparadoRequisicao, '' as datasEntregaParcialRequisicao, a.req_prontuario as prontuarioRequisicao, ");
        buf.append("a.req_complementodestino as complementoDestinoRequisicao, '' as multiguiasRequisicao, a.req_cartaosus as cartaoSUSRequisicao, ");
        // situacaoExame and descricaoSituacaoExame both carry exr_situacao; the description is
        // produced later by Tipos.tipoSituacaoExame.
        buf.append("b.exr_situacao as situacaoExame, b.exr_situacao as descricaoSituacaoExame, false as existeExamesSemMaterial, ");
        buf.append("b.exr_codautorizacao as autorizacaoExame, b.exr_motivoprazo as observacaoPrazoCarenciaExame, ");
        buf.append("b.exr_valorcusto as custoCBHPMExame, b.exr_valoruco as ucoCBHPMExame, b.exr_valorporte as valorPorteCBHPMExame, b.exr_porte as porteCHBPMExame, ");
        // Two user joins give the user stored on the requisition (h) and the user who opened it
        // (ab), each with name and signature.
        buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario,");
        buf.append("a.usr_codabertura as codigoUsuarioAbertura, ab.usr_nome as nomeUsuarioAbertura, ab.usr_assinatura as assinaturaUsuarioAbertura,");
        // The single-letter aliases k to t are city and neighbourhood lookups for convenio,
        // doctor, destination, collection point and patient, in that order.
        buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio,");
        buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico,");
        buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino,");
        buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta,");
        buf.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente,");
        buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio,");
        buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico,");
        buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino,");
        buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta,");
        buf.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente,");
        buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, e.des_enviarweb as enviarParaWebDestino, ");
        buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta,");
        buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
        buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
        buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial,");
        buf.append("filial.fil_integrar as integracaoEntreFiliais, '' as tipoIntegracaoEntreFiliais, ");
        buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico,");
        buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio,  c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio,");
        buf.append("conrepasse.con_codigo as codigoConvenioRepasse, conrepasse.con_fantasia as fantasiaConvenioRepasse, conrepasse.con_razao as razaoSocialConvenioRepasse, conrepasse.con_endereco as enderecoConvenioRepasse, conrepasse.con_numeroendereco as numeroEnderecoConvenioRepasse, conrepasse.con_tipologradouroendereco as tipoLogradouroConvenioRepasse, conrepasse.con_complemento as complementoConvenioRepasse, conrepasse.con_cep as cepConvenioRepasse, conrepasse.con_fone as foneConvenioRepasse, conrepasse.con_email1 as email1ConvenioRepasse, conrepasse.con_email2 as email2ConvenioRepasse, conrepasse.con_site as siteConvenioRepasse,");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente,");
        buf.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente,");
        buf.append("j.pac_endereco as enderecoPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroEnderecoPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente,");
        buf.append("j.pac_nomepagador as nomePagadorPaciente, j.pac_cpfpagador as cpfPagadorPaciente, ");
        // ambExame and chExame share exr_vlrchexame, and valorExameConvenio repeats exr_vlrexame;
        // ambExame and valorExameConvenio are recomputed for each exam when the grid is filled.
        buf.append("b.exa_codigo as codigoExame, w.exa_descricao as descricaoExame, b.exr_vlrchexame as ambExame, b.exr_vlrchexame as chExame, b.exr_vlrexame as valorExame,b.exr_vlrmaterial as valorMateriaisExame, b.exr_vlrch as valorCH,");
        buf.append("w.exa_soa as soaExame, w.exa_coa as coaExame, w.exa_inmetro as certificadoInmetroExame, ");
        // dataColetaExame and horaColetaExame read the same column under two names, as do
        // dataEntregaExame and horaEntregaExame further on.
        buf.append("v.mco_descricao as descricaoMaterial, v.mco_codigo as codigoMaterial, v.mco_abreviatura as abreviaturaMaterial, b.exr_datamaterial as dataColetaExame, b.exr_datamaterial as horaColetaExame, ");
        buf.append("coalesce(b.exr_urgente, false) as urgenteExame, b.exr_matexterno as materialExternoExame, ");
        // Fasting time uses exr_intervaloJejum when present and exr_tempoJejum otherwise, and
        // formats either as HH24:MI:SS text, so eight hours reads 08:00:00.
        buf.append("b.usr_codmaterial as usuarioColetaExame, prazo.prz_descricao as descricaoPrazo, prazo.prz_codigo as codigoPrazo, metodo.met_codigo as codigoMetodo, CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(exr_intervaloJejum,'HH24:MI:SS') end  as tempoJejumExame, ");
        buf.append("metodo.met_descricao as descricaoMetodo, b.exr_descricaomaterial as materialInformadoExame, b.exr_dataentregaprev as dataEntregaExame, b.exr_dataentregaprev as horaEntregaExame, ");
        buf.append("j.pac_senhaweb as senhaWebPaciente, b.exr_vlrexame as valorExameConvenio, ");
        buf.append("b.exr_codautorizacao, ");
        buf.append("exmsetor.set_codigo as codigoSetorExame, setores.set_descricao as descricaoSetorExame, setores.set_sigla as abreviaturaSetorExame, ");
        buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        buf.append("tpe.tpe_codigo as codigoTabelaPreco, tpe.tpe_descricao as descricaoTabelaPreco, tpe.tpe_moeda as moedaTabelaPreco, ");
        buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
        buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
        buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
        buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
        buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
        buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
        buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
        buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
        buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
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
        buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
        buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
        buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
        buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
        buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        // Contact fields of the patient's contact end with an underscore, which keeps them apart
        // from the entity fields under the same names without it.
        buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
        buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
        buf.append("case when nota.nfi_numero is not null then nota.nfi_numero when nfat.nfi_numero is not null then nfat.nfi_numero else null end as numeroNotaFiscal,");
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
        buf.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
        buf.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, ");
        buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
        buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
        buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
        buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
        buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
        // Food-analysis filiais select product and category from pal and cpl, which are joined
        // only in that case. Other filiais get empty strings under the same aliases, so the set of
        // column names does not depend on the flag.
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
        buf.append("j.pac_cartaosus as cartaoSUSPaciente, ");
        buf.append("j.pac_fumante as fumantePaciente, ");
        buf.append("j.pac_diabetico as diabeticoPaciente, ");
        buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
        buf.append("j.pac_whatsapp as whatsAppPaciente, ");
        buf.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        buf.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
        buf.append("us.uns_codigo as codigoUnidadeSaude, us.uns_descricao as descricaoUnidadeSaude, us.uns_endereco as enderecoUnidadeSaude, us.uns_complemento as complementoUnidadeSaude, us.uns_cep as cepUnidadeSaude, us.uns_fone as foneUnidadeSaude,");
        buf.append("cidadeus.cid_codigo as codigoCidadeUnidadeSaude, cidadeus.cid_nome as descricaoCidadeUnidadeSaude, cidadeus.cid_uf as estadoCidadeUnidadeSaude,");
        buf.append("bairrous.bai_codigo as codigoBairroUnidadeSaude, bairrous.bai_descricao as descricaoBairroUnidadeSaude, ");
        buf.append("pai.pai_codigo as codigoPais, pai.pai_nome as nomePais, a.req_datacertificadoalimentos as dataCertificado, ");
        buf.append("a.req_numerocertificadoalimentos as numeroCertificado, a.req_tcaalimentos as termoColetaAmostra, ");
        buf.append("a.req_totaltaxa as totalTaxaRequisicao, ");
        // quantidadeExameSemMaterial is another placeholder column replaced in Java.
        buf.append("'' as quantidadeExameSemMaterial, a.req_procedencia as procedenciaRequisicao ");
        // age(req_data, pac_datanasc) yields the patient's age on the requisition date as an
        // interval, such as 34 years 2 mons 5 days, which the driver maps to PGInterval.
        buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
        buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao, j.pac_passaporte as passaportePaciente ");
        // The stored question answers come back as a single text column; imprimir splits them into
        // columns named after each question.
        buf.append(", a.req_perguntas as perguntasRequisicao ");
        buf.append("from requisicao a ");
        // Exams are left-joined by filial and requisition; with isOcultarApenasFaturamento the
        // join also drops exams in situation A.
        buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        if (isOcultarApenasFaturamento) {
            buf.append(" and b.exr_situacao <> 'A' ");
        }
        buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
        buf.append("left join convenios conrepasse on a.fil_codigo = conrepasse.fil_codigo and a.con_codrepasse = conrepasse.con_codigo ");
        // Doctor, destination, collection point and user matches compare codes through upper(), so
        // letter case does not matter.
        buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("left join destino e on a.fil_codigo = e.fil_codigo and upper(a.des_codigo) = upper(e.des_codigo) ");
        buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and upper(a.col_codigo) = upper(f.col_codigo) ");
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
        // Material, delivery deadline and method are reached through examematcoleta u, matched on
        // exam code ignoring case and on material code.
        buf.append("left join examematcoleta u on b.fil_codigo = u.fil_codigo and upper(b.exa_codigo) = upper(u.exa_codigo) and b.mco_codigo = u.mco_codigo ");
        buf.append("left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
        buf.append("left join exames w on b.fil_codigo = w.fil_codigo and upper(b.exa_codigo) = upper(w.exa_codigo) ");
        buf.append("left join prazoentrega prazo on u.fil_codigo = prazo.fil_codigo and u.prz_codigo = prazo.prz_codigo ");
        buf.append("left join metodologia metodo on u.fil_codigo = metodo.fil_codigo and u.met_codigo = metodo.met_codigo ");
        // Filial data comes from filiais_postocoleta, with its own city and neighbourhood joins,
        // so branch address fields work like the other address blocks.
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
        buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
        buf.append("left join examematcoleta emc on b.fil_codigo = emc.fil_codigo and b.exa_codigo = emc.exa_codigo and b.mco_codigo = emc.mco_codigo ");
        // Only each exam's default sector (ese_default = true) is joined, which gives one sector
        // row per default link.
        buf.append("left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and upper(w.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
        buf.append("left join setores setores on exmsetor.fil_codigo = setores.fil_codigo and exmsetor.set_codigo = setores.set_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        buf.append("left join tabelaprecoexames tpe on c.fil_codigo = tpe.fil_codigo and c.tpe_codigo = tpe.tpe_codigo ");
        buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
        buf.append("left join cidades cidcobranca on j.fil_codigo = cidcobranca.fil_codigo and j.cid_codigocobranca = cidcobranca.cid_codigo ");
        buf.append("left join bairro baicobranca on j.fil_codigo = baicobranca.fil_codigo and j.bai_codigocobranca = baicobranca.bai_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
        buf.append("left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
        buf.append("left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
        buf.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        // Breed is matched within the patient's species, so a breed code only resolves when it
        // belongs to that species.
        buf.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
        buf.append("left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        buf.append("left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        buf.append("left join pais pai on a.pai_codigo = pai.pai_codigo and a.fil_codigo = pai.fil_codigo ");
        // These invoice joins feed the numeroNotaFiscal column of the select list, which takes the
        // requisition's own invoice first and the fatura invoice second, with no situation filter.
        buf.append("left join faturarequisicao freq on a.fil_codigo = freq.fil_codigo and a.req_codigo = freq.req_codigo ");
        buf.append("left join faturanotafiscal fatnota on freq.fil_codigo = fatnota.fil_codigo and freq.fat_codigo = fatnota.fat_codigo ");
        buf.append("left join requisicaonotafiscal reqnf on a.fil_codigo = reqnf.fil_codigo and a.req_codigo = reqnf.req_codigo ");
        buf.append("left join notafiscal nota on nota.fil_codigo = reqnf.fil_codigo and nota.nfi_codigo = reqnf.nfi_codigo ");
        buf.append("left join notafiscal nfat on fatnota.fil_codigo = nfat.fil_codigo and fatnota.nfi_codigo = nfat.nfi_codigo ");
        if (isAlimentos) {
            buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
            buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo  and cpl.cpl_codigo = pal.cpl_codigo ");
        }
        // Deleted requisitions still pass when they originated from an appointment. b.exr_excluido
        // = false keeps only rows with a non-deleted exam, so a requisition without exams returns
        // no rows at all.
        buf.append("where a.fil_codigo = ").append(filial).append(" and a.req_codigo = ").append(requisicao);
        // Ordering follows parametrosOrdemComprovante. A sorts by exr_ordem. Any other value sorts
        // by sector when isOrdenarSetor is set, then by requisition; C then adds the exam code,
        // and P adds the examematcoleta page, order, exam and material. isOrdenarSetor also
        // restricts rows to exams with a default sector.
        buf.append(" and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) and b.exr_excluido = false ");
        // ordena exames por setor
        if (isOrdenarSetor)
            buf.append(" and exmsetor.ese_default = true ");
        // ordem
        buf.append(" order by a.req_codigo, ");
        // verifica o tipo de ordenação
        if (parametrosOrdemComprovante.equals("A"))
            // Ordem de inserção dos exames
            buf.append(" b.exr_ordem ");
        else {
            // setor
            if (isOrdenarSetor)
                buf.append(" exmsetor.set_codigo, ");
            // codigo
            buf.append(" a.req_codigo ");
            // código do exame
            if (parametrosOrdemComprovante.equals("C"))
                buf.append(", b.exa_codigo");
                // forma aparição
            else if (parametrosOrdemComprovante.equals("P"))
                buf.append(", u.emc_pagina, u.emc_ordem, b.exa_codigo, b.mco_codigo ");
        }
        // retorna a instrução
        return buf.toString();
    }

    //retorna se é facilidade de alimentos
    private static boolean isAlimentos() {
        // A filial counts as food analysis only when Variaveis.tipoFilialPadrao is exactly A. The
        // static imprimir passes this flag on to the receipt query.
        if (Variaveis.tipoFilialPadrao.equals("A")) return true;
        else return false;
    }

    // adiciona as colunas dos exames e dos medicamentos ao vetor de campos
    public static String[] adicionaColunasRecibo(String[] campos, int parametrosQtdeExamesCC) {
        // carrega o vetor dos campos do medicamento
        String[] medicamento = Impressao.getCamposMedicamento();
        // vetor para novo array
        String[] novo = new String[campos.length + (QTDE_CAMPOS_RECIBO * parametrosQtdeExamesCC) + medicamento.length];
        // coloca os primeiros (antigos) itens no vetor novo
        for (int i = 0; i < campos.length; i++)
            novo[i] = campos[i];
        // zera variaveis
        int ultimaPosicao = campos.length;
        // Returns the incoming campos, then QTDE_CAMPOS_RECIBO names per exam slot, then the
        // medication names. With one exam per line the 38 names are used unchanged; with n > 1,
        // slot k gets suffix k, so for n = 2 the blocks read codigoExame1 …
        // certificadoInmetroExame1 and then codigoExame2 … certificadoInmetroExame2. For campos of
        // length 100, n = 2 and 5 medication names, the array has 100 + 76 + 5 = 181 entries.
        int contador = 1;
        // só um resultado?
        if (parametrosQtdeExamesCC <= 1)
            // passa pelos campos
            for (int i = 0; i < QTDE_CAMPOS_RECIBO; i++)
                // nome do campo com a string
                novo[ultimaPosicao++] = ADICIONAIS_RECIBO[i];
            // varios resultados
        else
            // loop para preencher o numero de vezes necessarias
            for (; contador <= parametrosQtdeExamesCC; contador++)
                // passa pelos campos
                for (int i = 0; i < QTDE_CAMPOS_RECIBO; i++)
                    // nome do campo com a string
                    novo[ultimaPosicao++] = ADICIONAIS_RECIBO[i] + String.valueOf(contador);
        // loop para o campo de medicamento
        for (String s : medicamento)
            // coloca no vetor de retorno
            novo[ultimaPosicao++] = s;
        // retorna o vetor
        return novo;
    }

    /**
     * Função....:	preencheCamposAgendamento
     * <p>
     * Descrição..:	Método utilizado para preencher a model com os dados do agendamento.
     *
     * @param modelo      Modelo a ser preenchido
     * @param filial      Código da filial
     * @param requisicao  Número da requisição
     * @param st          Statement a ser utilizado na consulta
     */
    private static void preencheCamposAgendamento(ModeloGridTable modelo, String filial, String requisicao, Statement st) {
        // Collects appointments in situations A, T or F for the filial whose requisition gives the
        // same pegacodigomultiguiamae result as the given one, oldest first. The inner join with
        // salaatendimento leaves out appointments that have no matching room.
        StringBuilder buf = new StringBuilder();
        buf.append(" select agd.agd_codigo as codigoAgendamento ");
        buf.append("       ,agd.agd_datahoraagenda as dataHoraAgendamento ");
        buf.append("       ,agd.agd_situacao as situacaoAgendamento ");
        buf.append("       ,agd.agd_observacao as observacaoAgendamento ");
        buf.append("       ,sal.sal_codigo as codigoSalaAtendimento ");
        buf.append("       ,sal.sal_descricao as descricaoSalaAtendimento ");
        buf.append("   from agendamento agd ");
        buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
        buf.append("  where agd.fil_codigo = ? ");
        buf.append("    and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(?, ?) ");
        // The situation letters are appended as quoted literals, producing agd_situacao IN
        // ('A','T','F').
        buf.append("    and agd.agd_situacao IN ('").append("A").append("' ");
        buf.append("                            ,'").append("T").append("' ");
        buf.append("                            ,'").append("F").append("') ");
        buf.append("  order by agd.agd_datahoraagenda ");

        // A SQLException is reported through ErrorLogger and not rethrown. The receipt is still
        // produced, with the appointment columns keeping whatever they held.
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            // filial is bound twice: once for the appointment filter and once, with the
            // requisition, as arguments to pegacodigomultiguiamae. Types.OTHER leaves type
            // resolution to the server.
            ps.setObject(1, filial, Types.OTHER);
            ps.setObject(2, filial, Types.OTHER);
            ps.setObject(3, requisicao, Types.OTHER);
            ResultSet rs = ps.executeQuery();
            // The i-th appointment, from 1 to 10, fills the columns suffixed i on every grid row,
            // so every receipt line carries the same appointment data. For example, the third
            // appointment's room description lands in descricaoSalaAtendimento3 on each row; rows
            // after the tenth are never read.
            for (int i = 1, k = 0; i <= QUANTIDADE_AGENDAMENTOS && rs.next(); i++) {
                for (k = 0; k < modelo.getRowCount(); k++) {
                    for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                        modelo.setValueAt(rs.getObject(CAMPOS_AGENDAMENTO[j]), k, modelo.findColumn(CAMPOS_AGENDAMENTO[j] + i));
                    }
                }
            }

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possivel buscar dados dos agendamentos.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Função....:	adicionaColunasAgendamento
     * <p>
     * Descrição..:	Método utilizado para criar as colunas de até 10 agendamentos.
     *
     * @param campos  Campos aos quais as colunas serão adicionadas
     * @return vetor com os campos e as colunas de agendamento
     */
    public static String[] adicionaColunasAgendamento(String[] campos) {
        // Builds QUANTIDADE_AGENDAMENTOS blocks of the six appointment names with suffixes 1 to 10
        // and appends them after campos: codigoAgendamento1 … descricaoSalaAtendimento1, then
        // codigoAgendamento2, and so on, 60 names in all. These are the suffixes
        // preencheCamposAgendamento looks up with findColumn.
        String colunas[] = new String[0];

        for (int i = 0; i < QUANTIDADE_AGENDAMENTOS; i++) {
            String aux[] = new String[CAMPOS_AGENDAMENTO.length];
            for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++) {
                aux[j] = CAMPOS_AGENDAMENTO[j] + (i + 1);
            }
            colunas = ArraysUtil.concatenar(colunas, aux);
        }

        return ArraysUtil.concatenar(campos, colunas);
    }

}
