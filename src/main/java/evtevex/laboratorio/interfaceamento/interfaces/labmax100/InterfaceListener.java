/*
 * Reads analyser results from an Access database file over ODBC and writes them into the lab's
 * exam records. buscarResultados gathers the request and tube codes shown on tab 1 through
 * getRequisicoes and queries them in batches through buscaRequisicoes. For each batch,
 * pegaResultadosV2 reads the tbTest rows through the static connectionAccess, so that connection
 * must be open before any batch runs. buscaRequisicoes then splits each sample id into branch,
 * request and tube, and updates the exam's situation and value. enviarRequisicao only marks the
 * listed exams as sent, and the serial-protocol callbacks are empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax100;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Shared by every instance; opened for the .mdb file being read, then committed and closed
     * once its batches finish.
     */
    private static Connection connectionAccess;
    /**
     * The newer driver name, tried first; driveX86 is the fallback when this connection fails.
     */
    private static String driveX64 = "DRIVER={Microsoft Access Driver (*.mdb, *.accdb)}";
    private static String driveX86 = "DRIVER={Microsoft Access Driver (*.mdb)}";

    /**
     * Only the first file whose name contains ".MDB" in any case is read, because the loop breaks
     * after it.
     */
    public void buscarResultados() {
        try {
            ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
            String diretorioImportacao = c.getDiretorioImportacao();
            if (Funcoes.diretorioExiste(diretorioImportacao)) {
                File[] files = new File(diretorioImportacao).listFiles();
                for (File file : files) {
                    if (file.getName().toUpperCase().contains(".MDB")) {

                        String diretorio = file.getAbsolutePath();

                        if (!Funcoes.isLinux()) {
                            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                            try {
                                // If both driver names fail, the error is rethrown as
                                // ClassNotFoundException, so it is logged by the first catch
                                // below.
                                connectionAccess = DriverManager.getConnection("jdbc:odbc:".concat(driveX64).concat(";DBQ=").concat(diretorio), "Administrador", "<ACCESS_DB_PASSWORD>");
                            } catch (Exception ex) {
                                try {
                                    connectionAccess = DriverManager.getConnection("jdbc:odbc:".concat(driveX86).concat(";DBQ=").concat(diretorio), "Administrador", "<ACCESS_DB_PASSWORD>");
                                } catch (Exception ex1) {
                                    throw new ClassNotFoundException(ex1.getMessage(), ex1.getCause());
                                }
                            }
                            connectionAccess.setAutoCommit(false);
                            connectionAccess.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                        } else {
                            Funcoes.mensagem(null, "Para equipamento com conexão ODBC é necessário Windows para funcionamento verifique", Funcoes.MENSAGEM_AVISO);
                        }
                        List<String> lista = new ArrayList<>();

                        // Tab 1 is passed, so the "Sit" filter in getRequisicoes, which applies
                        // only to tab 2, never excludes a row here.
                        getRequisicoes(lista, 1);

                        int indiceLista;
                        int qtdeBusca = 0;

                        StringBuilder requisicoes = new StringBuilder();

                        SplashMensagem msg = SplashMensagem.getInstancia(Laboratorio.getInstancia());
                        msg.mostrar("Buscando resultados das requisições, por favor aguarde ");

                        // busca os resultados em lotes de requisições
                        for (indiceLista = 0; indiceLista < lista.size(); indiceLista++) {
                            qtdeBusca++;
                            requisicoes.append("'R-").append(lista.get(indiceLista)).append("'");
                            if (qtdeBusca > 50) {
                                qtdeBusca = 0;
                                buscaRequisicoes(requisicoes.toString());
                                requisicoes.setLength(0);
                            } else {
                                requisicoes.append(", ");
                            }
                        }
                        if (qtdeBusca > 0) {
                            // The string ends in ", " after the last append, so removing the
                            // character at length-2 drops the trailing comma and leaves only a
                            // space before the closing parenthesis.
                            buscaRequisicoes(requisicoes.deleteCharAt(requisicoes.length() - 2).toString());
                        }

                        // Makes sure an "importados" subfolder exists under the import directory.
                        File pastaImportados = new File(diretorioImportacao.concat(File.separator).concat("importados"));
                        if (!pastaImportados.exists()) {
                            pastaImportados.mkdir();
                        }

                        msg.apagar();
                        connectionAccess.commit();
                        connectionAccess.close();
                        break;
                    }
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "Diretório de importação não encontrado. Verifique as configurações do equipamento.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            // The table is refreshed only after the directory check passes; a missing directory
            // returns early with a warning.
            fireAtualizarTabela();
        } catch (ClassNotFoundException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "LabMax100:Interfacelistener:112");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "LabMax100:Interfacelistener:115");
        } catch (Exception e) {
            // Only this generic branch calls Conexao.anulaSQL; driver and SQL failures are just
            // logged.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    /**
     * Collects request codes with the tube appended, skipping duplicates. With grouping enabled,
     * the Multiguia column replaces Código as the request part.
     */
    private void getRequisicoes(List<String> lista, int abaSelecionada) {
        ArrayList examesPendentes = getExamesAba(abaSelecionada);
        PanelAbaAbstrata aba = getAba(abaSelecionada);
        int i;
        String tubo;
        String requisicao = "";
        for (i = 0; i < examesPendentes.size(); i++) {
            Object[] req = (Object[]) examesPendentes.get(i);
            if (abaSelecionada != 2 || "3;4;5".contains((String) req[aba.getColIndice("Sit")])) {
                requisicao = (String) req[aba.getColIndice("Código")];
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    requisicao = (String) req[aba.getColIndice("Multiguia")];
                }
                tubo = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
                ArrayList tubosFilho = new ArrayList();

                // When req[20] holds child tubes, one entry is made per child tube, for example
                // request "1234567" with tubes "01" and "02" gives "123456701" and "123456702".
                // Otherwise the row's own Tubo value is appended once.
                if (tuboValido(req)) {
                    tubosFilho = (ArrayList) req[20];
                    if (contemTubos(tubosFilho)) {
                        for (Object tuboFilho : tubosFilho) {
                            String requisicaoFormatada = "";
                            tubo = Funcoes.preencheZero((String) tuboFilho, ParametrosGerais.getDigitosTuboTubo());
                            requisicaoFormatada = String.format("%s%s", requisicao, tubo);
                            if (!lista.contains(requisicaoFormatada)) {
                                lista.add(requisicaoFormatada);
                            }
                        }
                    }
                } else {
                    requisicao = String.format("%s%s", requisicao, tubo);
                    if (!lista.contains(requisicao)) {
                        lista.add(requisicao);
                    }
                }
            }
        }
    }

    /**
     * The numeric test runs on req[20]'s toString after non-numeric characters are removed, so a
     * list of tube numbers passes. An all-null or empty value fails and sends the row down the
     * single-tube path.
     */
    private boolean tuboValido(Object[] req) {
        return !Funcoes.objectIsNull(req) && req.length > 0 && !Funcoes.objectIsNull(req[20])
                && Funcoes.isNumeric(StringUtil.removeCaracteresNaoNumericos(req[20].toString()));
    }

    private boolean contemTubos(ArrayList tubos) {
        return !Funcoes.objectIsNull(tubos) && !tubos.isEmpty();
    }

    /**
     * Each result's exam must resolve to an interface code and then to a LIS exam. If either
     * lookup fails, an exception entry is raised and only that result is skipped.
     */
    private void buscaRequisicoes(String requisicoes) throws SQLException, Exception {
        if (Funcoes.textoVazio(requisicoes)) {
            return;
        }

        List<Resultado> resultados = pegaResultadosV2(requisicoes);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        ExameMaterial exame;
        int sit;
        String campo;
        for (Resultado resultado : resultados) {
            // o id é composto por filial + requisição + tubo
            String req_codigo = resultado.id;
            // The id must be numeric and at least as long as the branch, request and tube digit
            // counts added together. With 2, 7 and 2 digits, "01123456703" splits into "01",
            // "1234567" and "03". Any extra trailing digits stay in rec_codigo.
            if (Funcoes.isNumeric(req_codigo) && req_codigo.length() >= (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, resultado.alternativo);
                if (Funcoes.objectIsNull(int_codigo)) {
                    fireExcecaoEncontrada("Interfaceamento do exame " + resultado.alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }
                exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, resultado.alternativo);
                if (Funcoes.objectIsNull(exame)) {
                    fireExcecaoEncontrada("Código LIS do exame " + resultado.alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }

                Map<String, Object> dados = new HashMap<>();

                sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
                resultado.valor = arrendondaValor(resultado.valor, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
                // A situation below 3 stores the first result and moves the exam to situation 2.
                // Otherwise the value is stored as a repetition and the exam moves to situation 4.
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                dados.put(campo, resultado.valor);

                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, null, sit < 3 ? 2 : 4);
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                // The stored results are saved through ResolvedorResultado only if
                // BDUtil.existeExame still finds the exam.
                if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo)) {
                    ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo, null, null, dados, null, false, this);
                }
            } else {
                fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada", req_codigo));
            }
        }

        Conexao.fecharStatement(st, st2);
    }

    /**
     * Rows come back ordered by SampleID and AssayName. An empty Conc, or one with no leading
     * number, becomes an exception entry instead of a result.
     */
    private List<Resultado> pegaResultadosV2(String requisicoes) throws SQLException {

        List<Resultado> resultados = new ArrayList<>();

        StringBuilder sql = new StringBuilder();

        sql.append("select AssayName, SampleID, Conc from tbTest");
        sql.append(" where SampleID in(").append(requisicoes).append(") ");
        sql.append(" order by SampleID, AssayName");
        Statement stResults = this.createStatement();
        ResultSet rs = this.executeQuery(sql, stResults);

        while (!Funcoes.objectIsNull(rs) && rs.next()) {

            Resultado resultado = new Resultado();

            String res = rs.getString("SampleID");

            resultado.id = res;

            // Keeps only the text after the first hyphen, so "R-01123456703" becomes
            // "01123456703".
            if (res.contains("R-")) {
                resultado.id = res.substring(res.indexOf("-") + 1);
            }

            resultado.alternativo = rs.getString("AssayName");
            resultado.valor = rs.getString("Conc");
            if (Funcoes.textoVazio(resultado.valor)) {
                fireExcecaoEncontrada(String.format("Requisição %s com resultado valor de null alternativo %s", resultado.id, resultado.alternativo));
                continue;
            }
            // mantém apenas a parte numérica inicial, trocando o ponto decimal por vírgula
            StringBuilder r = new StringBuilder();
            // Only a leading minus sign and the leading digits and dots are kept, with dots turned
            // into commas. "12.5 mg" becomes "12,5", and "<0.1" keeps no digits and is dropped.
            for (char c : resultado.valor.toCharArray()) {
                if (Character.isDigit(c) || c == '.' || (c == '-' && r.length() == 0)) {
                    if (c == '.') {
                        r.append(",");
                    } else {
                        r.append(c);
                    }
                } else {
                    break;
                }
            }
            resultado.valor = r.toString();
            // A lone "-" comes from a value such as "-abc" and is rejected like an empty one.
            if (Funcoes.textoVazio(resultado.valor) || "-".equals(resultado.valor)) {
                fireExcecaoEncontrada(String.format("Requisição %s com resultado não numérico %s alternativo %s", resultado.id, rs.getString("Conc"), resultado.alternativo));
                continue;
            }
            resultados.add(resultado);
        }

        return resultados;
    }

    /**
     * Returns null when no connection is open. executeQuery then returns null as well, and the
     * read loop ends at once on that null ResultSet.
     */
    private Statement createStatement() throws SQLException {
        if (!Funcoes.objectIsNull(connectionAccess)) {
            return connectionAccess.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        }
        return null;
    }

    private ResultSet executeQuery(StringBuilder sql, Statement stResults) throws SQLException {
        if (!Funcoes.objectIsNull(connectionAccess)) {
            return stResults.executeQuery(sql.toString().trim());
        }
        return null;
    }

    /**
     * The serial and message callbacks below do nothing and return null, because results arrive
     * only through buscarResultados reading the database file.
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void dataChanged() {
    }

    @Override
    public void handShakeCharReceived(char c) {
    }

    @Override
    public String getMsgEnd() {
        return null;
    }

    @Override
    public String getMsgStart() {
        return null;
    }

    @Override
    public String parse(String message) {
        return null;
    }

    /**
     * Marks each space-separated exam code with situation 1, using a new statement per exam that
     * is closed in finally. The table is refreshed only on the not-sent or pending tab, and the
     * method always returns null.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
            String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        try {
            String[] exs = exames.split(" ");
            for (String exame : exs) {
                Statement stSituacao = Conexao.getStatement();
                try {
                    atualizarSituacaoExame(stSituacao, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, 1);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
            }
            if (this.getAbaSelecionada() == ABA_NAOENVIADOS || this.getAbaSelecionada() == ABA_PENDENTES) {
                fireAtualizarTabela();
            }
        } catch (SQLException e) {
        }

        return null;
    }
}
