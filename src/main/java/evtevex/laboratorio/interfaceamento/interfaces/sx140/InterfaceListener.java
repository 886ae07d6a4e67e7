/*
 * Sends laboratory requests to an SX 140 analyzer and collects its results by writing to and
 * reading from the analyzer's ODBC worklist database instead of exchanging messages. The
 * constructor opens one shared static connection to the data source of the first configured
 * equipment, and every later call depends on it. enviarRequisicao inserts a Patient, a Sample and
 * one Task per exam in a single transaction, then updates the exam situations in the LIS.
 * buscarResultados gathers tube codes from tabs 1 and 2, and buscaRequisicoes reads the matching
 * Task rows back in batches and writes their values into the LIS.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"CallToThreadDumpStack", "PackageVisibleField", "ClassWithoutLogger"})
public class InterfaceListener extends AbstractInterfaceamentoListener {

    public final static int QTDE_EXAMES_TOTAL_RACK = 59;
    public final static int QTDE_EXAMES_ENVIO_RACK = 35;
    // Static, so every instance shares one connection and one configuration, and constructing a
    // new listener replaces both. Auto-commit is turned off below, so each write path has to end
    // in commit or rollback.
    private static Connection connectionAccess;
    private static InterfaceConfiguracao configuracao;

    public InterfaceListener() {

        try {

            // Only the first configured equipment supplies the data source and XML variables. A
            // caught driver or SQL error only logs, so the connection or configuration may remain
            // null, and later calls then fail into their own catch blocks.
            ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
            String fonteWorklist = c.getFonteOdbcWorklist();

            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            connectionAccess = DriverManager.getConnection("jdbc:odbc:" + fonteWorklist, "", "");
            connectionAccess.setAutoCommit(false);
            connectionAccess.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

            configuracao = new InterfaceConfiguracao();
            configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        } catch (ClassNotFoundException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SX140:Interfacelistener:23");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SX140:Interfacelistener:37");
        }

    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void dataChanged() {
    }

    @Override
    public void handShakeCharReceived(char shakeChar) {
    }

    @Override
    public String getMsgEnd() {
        return null;
    }

    @Override
    public String getMsgStart() {
        return null;
    }

    // The exchange goes through the worklist tables, so these message hooks do nothing and the
    // framing methods return null.
    @Override
    public String parse(String message) {
        return null;
    }

    // Returns a message for the user instead of throwing: validation failures and any exception
    // become text, and only the full success path commits. The code built from filial, requisição
    // and tubo is stored as both Patient.ClinicID and Sample.SampleIdentity, and buscaRequisicoes
    // splits it back to find the LIS exam.
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        int codigoPaciente;
        int codigoRequisicao;
        Statement st;
        StringBuilder codigo;
        StringBuilder sql = new StringBuilder();
        StringBuilder values;
        PreparedStatement ps;
        ResultSet rs;

        try {

            if (Funcoes.textoVazio(rackposition)) {
                return "Rack não informada";
            } else if (Funcoes.textoVazio(data)) {
                return "Data informada inválida";
            }

            // Each part is padded with '0' to its configured digit count so the joined code has a
            // fixed layout; with widths 2, 6 and 2, filial "1", requisição "123" and tubo "3" give
            // a ten-digit code.
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);

            codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);

            String temp[] = exames.split(" ", 0);
            ExameMaterial exa_lista[] = new ExameMaterial[temp.length];
            int i = -1;
            for (String t : temp) {
                i++;
                exa_lista[i] = new ExameMaterial(t, new Integer(mco_codigo));
            }
            exa_lista = ExamesUtil.anexarCodigoMaterial(temp, mco_codigo);

            /*
             Obtem o Tipo de Material padrao a ser enviado ao Equipamento
             para a requisicao atual. Todos os exames possuem o mesmo 
             material, por padrao, envia o material do exame em posicao [0]
             */
            String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getNomeExame(), exa_lista[0].getCodigoMaterial(), int_codigo);

            Date dtRequisicao = Funcoes.stringToDate(data);

            values = new StringBuilder();

            /*
             Insere um novo paciente
             */
            sql.append("insert into Patient (ClinicID, Name, Sex, Age)");
            values.append(" values (");
            values.append("?");
            values.append(",?");

            // Sex is written as a SQL literal: "F" in any case gives 'Feminino', any other
            // non-empty value 'Masculino', and empty gives null.
            if (!Funcoes.textoVazio(pac_sexo)) {
                if (pac_sexo.equalsIgnoreCase("F")) {
                    values.append(",'Feminino'");
                } else {
                    values.append(",'Masculino'");
                }
            } else {
                values.append(", null");
            }

            String idadeAnos = null;
            // Age is bound only when its second token is "a", so "35 a" binds "35" as parameter 3;
            // any other unit or an empty age stores a literal 0 and parameter 3 does not exist. A
            // value without a space makes idade[1] throw, which ends in the catch and a rollback.
            if (!Funcoes.textoVazio(pac_idade)) {
                String idade[] = pac_idade.split(" ");
                if (idade[1].equalsIgnoreCase("a")) {
                    values.append(", ?");
                    idadeAnos = idade[0];
                } else {
                    values.append(", 0");
                }
            } else {
                values.append(", 0");
            }

            sql.append(values.toString()).append(")");

            System.out.println(sql.toString());
            ps = connectionAccess.prepareStatement(sql.toString());
            ps.setString(1, codigo.toString());
            ps.setString(2, pac_nome);
            if (idadeAnos != null) {
                ps.setString(3, idadeAnos);
            }
            ps.execute();
            sql.setLength(0);
            // @@IDENTITY returns the autonumber of the previous insert on this connection; the id
            // stays -1 when no row comes back, and only a positive id lets the sample be inserted.
            sql.append("SELECT @@IDENTITY");
            ps = connectionAccess.prepareStatement(sql.toString());

            System.out.println(sql.toString());
            rs = ps.executeQuery();

            codigoPaciente = -1;
            if (rs.next()) {
                codigoPaciente = rs.getInt(1);
            }

            if (codigoPaciente > 0) {

                /*
                 Insere a amostra do paciente
                 */
                sql.setLength(0);
                sql.append("insert into Sample (PatientID, SampleIdentity, SendDate, IsEmergent, SampleType, SampleCupIndex, DilutionProportion, Checker) values (");
                sql.append(codigoPaciente).append(", ");
                sql.append("?, ");
                // The request date is inlined as a literal in the configured format, while
                // material and rack position are bound to SampleType and SampleCupIndex.
                sql.append(Funcoes.formataData(configuracao.getFormatoData(), dtRequisicao)).append(", ");
                sql.append("0, ");
                sql.append("?, ");
                sql.append("?, ");
                sql.append("1, ");
                sql.append("'admin'").append(")");

                System.out.println(sql.toString());
                ps = connectionAccess.prepareStatement(sql.toString());
                ps.setString(1, codigo.toString());
                ps.setString(2, material);
                ps.setString(3, rackposition);
                ps.execute();
                sql.setLength(0);
                sql.append("SELECT @@IDENTITY");
                ps = connectionAccess.prepareStatement(sql.toString());

                System.out.println(sql.toString());
                rs = ps.executeQuery();

                codigoRequisicao = -1;
                if (rs.next()) {
                    codigoRequisicao = rs.getInt(1);
                }

                if (codigoRequisicao > 0) {

                    ExameMaterial exa;
                    String exa_alternativo;
                    sql.setLength(0);
                    sql.append("insert into Task (SampleID, ItemID, ReactionCupIndex, TestDate, Status) values (?, ?, ?, ?, ?)");

                    System.out.println(sql.toString());
                    ps = connectionAccess.prepareStatement(sql.toString());

                    // One Task per exam reuses the prepared statement; ItemID is the exam's
                    // alternative LIS code parsed as an integer, so a missing or non-numeric code
                    // throws and the whole request is rolled back.
                    for (int j = 0; j < exa_lista.length; j++) {

                        exa = exa_lista[j];
                        exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);
                        ps.setInt(1, codigoRequisicao);
                        ps.setInt(2, Integer.parseInt(exa_alternativo));
                        ps.setInt(3, 0);
                        ps.setDate(4, new java.sql.Date(dtRequisicao.getTime()));
                        ps.setInt(5, 1);
                        ps.execute();
                        System.out.println(ps.toString());

                    }

                    // This single commit covers patient, sample and every task, so a failure at
                    // any earlier step leaves none of them in the worklist.
                    connectionAccess.commit();

                    st = Conexao.getStatement();

                    int atual;

                    // LIS updates use a separate Conexao statement after the worklist commit; an
                    // exam whose current situation is below 2 is set to 1, otherwise to 3.
                    for (String exame : temp) {
                        atual = getExameSituacao(st,
                                fil_codigo, int_codigo, req_codigo,
                                exame, mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st,
                                fil_codigo, req_codigo, rec_codigo,
                                exame, mco_codigo, int_codigo, rackposition,
                                atual < 2 ? 1 : 3);
                    }
                    Conexao.fecharStatement(st);

                    Conexao.arquivaSQL();
                    fireAtualizarTabela(0);

                    return new StringBuilder("Exame enviado com sucesso para ").append(pac_nome).toString();
                } else {
                    connectionAccess.rollback();
                    return new StringBuilder("Erro ao inserir requisição: ").append(codigo).toString();
                }

            } else {
                connectionAccess.rollback();
                return new StringBuilder("Erro ao inserir paciente da requisição: ").append(codigo).toString();
            }

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(null, e.getMessage()
                    + "\n" + sql.toString(), e.getStackTrace());

            try {
                // Rollback is skipped when the constructor never obtained a connection.
                Conexao.anulaSQL();
                if (connectionAccess != null) {
                    connectionAccess.rollback();
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage()
                        + "\n" + sql.toString(), ex.getStackTrace());
            }

            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    public void buscarResultados() {
        try {
            List<String> lista = new ArrayList<String>();
            getRequisicoes(lista, 1);
            getRequisicoes(lista, 2);
            int qtdeBusca = 0;
            StringBuilder requisicoes = new StringBuilder();
            // Codes are sent in batches: the check is greater than 50, so a flush happens after
            // the 51st code, and the flushed batch carries no trailing comma. If the last code
            // exactly completes a batch the counter is 0 and nothing is sent again.
            for (int i = 0; i < lista.size(); i++) {
                qtdeBusca++;
                requisicoes.append("'").append(lista.get(i)).append("'");
                if (qtdeBusca > 50) {
                    qtdeBusca = 0;
                    buscaRequisicoes(requisicoes.toString());
                    requisicoes.setLength(0);
                } else {
                    requisicoes.append(", ");
                }
            }
            if (qtdeBusca > 0) {
                // Between flushes each code gets ", " appended, so deleting at length - 2 removes
                // the final comma and leaves a space: "'A', 'B', " becomes "'A', 'B' ".
                buscaRequisicoes(requisicoes.deleteCharAt(requisicoes.length() - 2).toString());
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    // Adds each row's request code, or its Multiguia value when grouping is on, followed by the
    // tube padded with zeros to the tube width, and skips codes already in the list. On tab 2 a
    // row passes only when its Sit text occurs in "3;4;5", so "3", "4" and "5" pass; tab 1 passes
    // every row.
    private void getRequisicoes(List<String> lista, int abaSelecionada) {

        ArrayList examesPendentes = getExamesAba(abaSelecionada);
        PanelAbaAbstrata aba = getAba(abaSelecionada);
        String requisicao;
        String tubo;
        Object req[];
        for (int i = 0; i < examesPendentes.size(); i++) {
            req = (Object[]) examesPendentes.get(i);

            if (abaSelecionada == 2) {
                if (!"3;4;5".contains((String) req[aba.getColIndice("Sit")])) {
                    continue;
                }
            }
            requisicao = (String) req[aba.getColIndice("Código")];
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                requisicao = (String) req[aba.getColIndice("Multiguia")];
            }

            tubo = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
            requisicao = String.format("%s%s", requisicao, tubo);
            if (!lista.contains(requisicao)) {
                lista.add(requisicao);
            }
        }
    }

    // Reads the Status 0 tasks of the given codes within the date window, ordered by ItemID, and
    // writes each parsed value into the LIS. Each problem row is reported through
    // fireExcecaoEncontrada and skipped, so one bad row does not stop the batch.
    private void buscaRequisicoes(String requisicoes) throws SQLException, Exception {

        if (Funcoes.textoVazio(requisicoes)) {
            return;
        }

        Statement st, st2;
        Map<String, Object> dados;
        ResultSet rs;
        StringBuilder sql = new StringBuilder();

        sql.append("select b.SampleIdentity, a.ItemID, a.Result from Task a ");
        sql.append("left join Sample b ");
        sql.append("on a.SampleID = b.SampleID ");
        sql.append("where a.Status = 0 ");
        // Busca os ultimos 15 dias
        sql.append("and a.TestDate >( Date() -15) ");
        // requisicoes is the quoted, comma separated list built by buscarResultados and goes into
        // the IN clause as is.
        sql.append(" and b.SampleIdentity in (").append(requisicoes).append(" )");
        sql.append(" order by a.ItemID ");

        Statement stResults = connectionAccess.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        rs = stResults.executeQuery(sql.toString());

        st = Conexao.getStatement();
        st2 = Conexao.getStatement();

        String req_codigo;
        String rec_codigo;
        String fil_codigo;
        String int_codigo;
        String resultado;
        String campo;
        String alternativo;

        int sit;

        ExameMaterial exame;

        while (rs.next()) {

            req_codigo = rs.getString("SampleIdentity");
            alternativo = rs.getString("ItemID");

            resultado = null;
            try {
                resultado = rs.getString("Result");
            } catch (Exception e) {
                fireExcecaoEncontrada(String.format("Erro ao receber resultado da requisicao %s alternativo %s verifique o resultado no equipamento", req_codigo, alternativo));
                e.printStackTrace();
                continue;
            }
            if (resultado == null) {
                fireExcecaoEncontrada(String.format("Requisição %s com resultado valor de null ", req_codigo));
                continue;
            }

            // Keeps only the leading numeric part and turns each point into a comma: "12.5 mg/dL"
            // becomes "12,5", and a value starting with a letter or space becomes empty.
            StringBuilder r = new StringBuilder();
            for (char c : resultado.toCharArray()) {
                if (Character.isDigit(c) || c == '-' || c == '.') {
                    if (c == '.') {
                        r.append(",");
                    } else {
                        r.append(c);
                    }
                } else {
                    break;
                }
            }

            resultado = r.toString();

            // Splits the identity back into its parts; with widths 2, 6 and 2, "0112345603" gives
            // filial "01", requisição "123456" and tubo "03". The tubo takes every character after
            // the request digits, so a longer identity yields a longer tubo.
            if (Funcoes.isNumeric(req_codigo) && req_codigo.length()
                    >= (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {

                fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);

                if (int_codigo == null) {
                    fireExcecaoEncontrada("Interfaceamento do exame " + alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }

                exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);

                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame " + alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }

                dados = new HashMap<>();

                // Below situation 3 the value goes to resultado_quantitativo and the situation
                // becomes 2; otherwise it goes to repeticao_quantitativo and the situation becomes
                // 4.
                sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);

                resultado = arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
                campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                dados.put(campo, resultado);

                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, null, (sit < 3 ? 2 : 4));

                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
            } else {
                fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada", req_codigo));
            }
        }

        Conexao.fecharStatement(st, st2);
    }
}
