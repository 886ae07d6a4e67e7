/*
 * Static helpers for the application's PostgreSQL database. They cover building SQL literals,
 * closing cursors and statements, generating sequences and codes, single-value lookups, and
 * repeating a write in the branches of a copy configuration. They also queue operations in
 * exportaweb, log exam status changes and deletions, and run multi-guide checks for external labs.
 * Names spliced into SQL pass through identificador and numbers through bdNumero, both of which
 * throw IllegalArgumentException on bad input. Many methods parse branch and requisition codes
 * with Integer.parseInt or Long.parseLong, so non-numeric codes raise NumberFormatException.
 * Writes go through Conexao, ConexaoTemporaria or the integration server connection, depending on
 * the method.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.laboratorio.configuracao.log.ProtocoloTabelas;
import evtevex.laboratorio.exportacao.thread.BeanCriaPdfWeb;
import evtevex.laboratorio.exportacao.thread.ThreadCriaPdfWeb;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.impressao.ImprimirComprovanteService;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * Funções de apoio ao acesso ao banco de dados
 */
public class DBUtil {

    /**
     * Returned by the getDescricao methods when the code is blank or no row matches.
     */
    public static final String NAO_CADASTRADO = "Não cadastrado";

    private DBUtil() {
    }

    // ------------------------------------------------------------------
    // Valores e literais
    // ------------------------------------------------------------------

    /**
     * Verdadeiro quando o valor é nulo ou o texto "null"
     */
    public static boolean campoNull(Object campo) {
        // Anything whose trimmed string form is "null", in any letter case, also counts as null,
        // for example " NULL ".
        return campo == null || String.valueOf(campo).trim().equalsIgnoreCase("null");
    }

    /**
     * Texto como literal SQL entre apóstrofos; null vira null
     */
    public static String bdText(String texto) {
        if (texto == null) {
            return "null";
        }
        // Apostrophes are doubled so the text stays a single literal: d'água becomes 'd''água'.
        return "'" + texto.replace("'", "''") + "'";
    }

    public static double campoDouble(Number valor) {
        // A null number counts as 0.
        return valor == null ? 0d : valor.doubleValue();
    }

    /**
     * Número validado para entrar num comando SQL
     */
    private static String bdNumero(Object valor) {
        // Null, the text "null" and blank text all become the SQL keyword null.
        if (campoNull(valor) || Funcoes.textoVazio(String.valueOf(valor))) {
            return "null";
        }
        String texto = String.valueOf(valor).trim();
        // Only an optional minus sign, digits and an optional decimal part pass. "-12.5" is
        // accepted, while "1e3" or "1,5" throw.
        if (!texto.matches("-?\\d+(\\.\\d+)?")) {
            throw new IllegalArgumentException("Valor numérico inválido: " + texto);
        }
        return texto;
    }

    /**
     * Nome de tabela, coluna ou sequência que vai direto no comando
     */
    private static String identificador(String nome) {
        // A leading letter or underscore is followed by letters, digits, underscores or dots. The
        // dots allow schema-qualified names such as public.exames.
        if (nome == null || !nome.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Identificador inválido: " + nome);
        }
        return nome;
    }

    /**
     * Converte um valor lido do banco no literal SQL do tipo (java.sql.Types)
     */
    public static String testaTipoCampo(Object valor, int tipo, boolean aspas) {
        if (valor == null) {
            return "null";
        }
        // aspas decides whether text-like values get apostrophes. Numeric and boolean types are
        // returned without quotes.
        String q = aspas ? "'" : "";
        switch (tipo) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return valor.toString();
            case Types.BIT:
            case Types.BOOLEAN:
                return String.valueOf(valor);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // A byte array becomes a decode call on its hex text. For example, {1, -1} gives
                // decode('01ff', 'hex') with aspas true.
                if (valor instanceof byte[]) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : (byte[]) valor) {
                        hex.append(String.format("%02x", b));
                    }
                    return "decode(" + q + hex + q + ", 'hex')";
                }
                // A binary value that is not a byte array, and every other type, becomes its
                // toString text with apostrophes doubled.
                return q + valor.toString().replace("'", "''") + q;
            default:
                return q + valor.toString().replace("'", "''") + q;
        }
    }

    /**
     * Prefixa o código da filial ao valor com 'casas' dígitos quando há integração.
     * Ex.: filial 1, valor 123, casas 7: 10000123
     */
    public static String formatarValorParaIntegracao(String filial, String valor, boolean integracao, int casas) {
        if (!integracao || Funcoes.textoVazio(filial)) {
            return valor;
        }
        // Parsing the branch drops leading zeros, so "01" and "1" give the same prefix. A
        // non-numeric branch throws NumberFormatException.
        return String.valueOf(Integer.parseInt(filial.trim())) + Funcoes.preencheZero(valor.trim(), casas);
    }

    // ------------------------------------------------------------------
    // ResultSet e Statement
    // ------------------------------------------------------------------

    public static void fecharResultSet(ResultSet rs) {
        // Close errors are swallowed, so a call in a finally block does not throw.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // ignora
            }
        }
    }

    public static void fecharStatement(Statement... st) {
        if (st == null) {
            return;
        }
        for (Statement s : st) {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                    // ignora
                }
            }
        }
    }

    public static void fecharPreparedStatement(PreparedStatement... pst) {
        // The varargs array is passed on as a Statement array, reusing the null checks of
        // fecharStatement.
        fecharStatement((Statement[]) pst);
    }

    /**
     * Quantidade de linhas; o cursor volta para antes da primeira linha
     */
    public static int qtdeRegistros(ResultSet rs) throws SQLException {
        if (rs == null) {
            return 0;
        }
        // Requires a scrollable ResultSet. On a forward-only cursor, last() throws SQLException.
        rs.last();
        int qtde = rs.getRow();
        rs.beforeFirst();
        return qtde;
    }

    /**
     * Verdadeiro quando não há linhas; o cursor não é movido
     */
    public static boolean resultIsEmpty(ResultSet rs) throws SQLException {
        if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
            // No counting is possible on a forward-only cursor. On a fresh one, isBeforeFirst is
            // false only when there are no rows, and getRow is 0 before any next.
            return !rs.isBeforeFirst() && rs.getRow() == 0;
        }
        // Scrollable cursors are counted with qtdeRegistros, which leaves them before the first
        // row.
        return qtdeRegistros(rs) == 0;
    }

    public static boolean executePerformance(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        return Conexao.executePerformance(filial, st, sql, ignorarIntegracao);
    }

    // ------------------------------------------------------------------
    // Sequências e códigos
    // ------------------------------------------------------------------

    /**
     * Próximo valor da sequência geral da tabela (tabela_sequence)
     */
    public static String getSequencia(Statement st, String tabela) throws SQLException {
        // For example, tabela "exames" reads the sequence exames_sequence.
        return proximoValor(st, identificador(tabela) + "_sequence");
    }

    /**
     * Próximo valor da sequência da tabela na filial (tabela_filial_sequence)
     */
    public static String getSequencia(Statement st, String tabela, String filial) throws SQLException {
        // The branch must be numeric. For example, exportaweb with branch 2 reads
        // exportaweb_2_sequence.
        return proximoValor(st, identificador(tabela) + "_" + bdNumero(filial) + "_sequence");
    }

    /**
     * porFilial: sequência da filial padrão; senão a sequência geral
     */
    public static String getSequencia(Statement st, String tabela, boolean porFilial) throws SQLException {
        // The per-branch form uses Variaveis.filialPadrao as the branch.
        return porFilial ? getSequencia(st, tabela, Variaveis.filialPadrao) : getSequencia(st, tabela);
    }

    private static String proximoValor(Statement st, String sequencia) throws SQLException {
        // The sequence name is bound as a parameter and cast to regclass, so a missing sequence
        // raises SQLException.
        PreparedStatement ps = st.getConnection().prepareStatement("select nextval(cast(? as regclass)) as codigo");
        try {
            ps.setString(1, sequencia);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getString("codigo");
        } finally {
            ps.close();
        }
    }

    /**
     * Leva a sequência até 'valor' quando ela estiver abaixo; sequência inexistente é ignorada
     */
    private static void acertaSequencia(Statement st, String sequencia, long valor) throws SQLException {
        Connection con = st.getConnection();
        // Checks pg_class for a sequence relation first, so a missing sequence returns quietly
        // instead of failing the select below.
        PreparedStatement ps = con.prepareStatement("select 1 from pg_class where relname = ? and relkind = 'S'");
        try {
            ps.setString(1, sequencia);
            if (!ps.executeQuery().next()) {
                return;
            }
        } finally {
            ps.close();
        }
        // The name is spliced into the SQL, so it passes through identificador first.
        ResultSet rs = st.executeQuery("select last_value from " + identificador(sequencia));
        long atual = rs.next() ? rs.getLong(1) : 0;
        rs.close();
        // setval only ever raises the sequence. For example, last_value 40 with valor 55 sets it
        // to 55, while last_value 60 is left alone.
        if (atual < valor) {
            ps = con.prepareStatement("select setval(cast(? as regclass), ?)");
            try {
                ps.setString(1, sequencia);
                ps.setLong(2, valor);
                ps.executeQuery();
            } finally {
                ps.close();
            }
        }
    }

    /**
     * Maior código + 1 da coluna; 'where' é um filtro opcional já montado
     */
    public static String getMaiorCodigo(Statement st, String tabela, String campo, String where) throws SQLException {
        // coalesce makes an empty table give 1. For example, a maximum of 41 gives 42.
        StringBuilder buf = new StringBuilder("select coalesce(max(").append(identificador(campo)).append("), 0) + 1 as codigo from ");
        buf.append(identificador(tabela));
        // where is appended as given after the keyword, and a blank filter adds nothing.
        if (!Funcoes.textoVazio(where)) {
            buf.append(" where ").append(where);
        }
        ResultSet rs = st.executeQuery(buf.toString());
        try {
            return rs.next() ? rs.getString("codigo") : "1";
        } finally {
            rs.close();
        }
    }

    // ------------------------------------------------------------------
    // Consultas simples
    // ------------------------------------------------------------------

    /**
     * Executa 'select' com o filtro 'where' e devolve o campo da primeira linha
     */
    public static String getDescricao(String select, String where, String campo) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            // The filter is appended as given. The statement is released through Conexao in
            // finally, whether or not the query succeeds.
            ResultSet rs = st.executeQuery(select + (Funcoes.textoVazio(where) ? "" : " where " + where));
            return rs.next() ? rs.getString(campo) : NAO_CADASTRADO;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Descrição do código na filial padrão
     */
    public static String getDescricao(String campoCodigo, String campoDescricao, Object codigo, String tabela) throws SQLException {
        return getDescricao(campoCodigo, campoDescricao, codigo, tabela, Variaveis.filialPadrao);
    }

    /**
     * semFilial: a tabela não é separada por filial (ex.: filiais_postocoleta)
     */
    public static String getDescricao(String campoCodigo, String campoDescricao, Object codigo, String tabela, boolean semFilial) throws SQLException {
        // With semFilial true, null is passed as the branch, which drops the fil_codigo filter
        // below.
        return getDescricao(campoCodigo, campoDescricao, codigo, tabela, semFilial ? null : Variaveis.filialPadrao);
    }

    /**
     * Descrição do código na filial informada (null: sem filtro de filial)
     */
    public static String getDescricao(String campoCodigo, String campoDescricao, Object codigo, String tabela, String filial) throws SQLException {
        // A null or blank code returns NAO_CADASTRADO without touching the database.
        if (codigo == null || Funcoes.textoVazio(codigo.toString())) {
            return NAO_CADASTRADO;
        }
        StringBuilder buf = new StringBuilder("select ").append(identificador(campoDescricao));
        buf.append(" from ").append(identificador(tabela));
        // The column is cast to text, and both sides are trimmed and uppercased. So " ab" matches
        // "AB", and numeric codes compare as text.
        buf.append(" where upper(trim(cast(").append(identificador(campoCodigo)).append(" as text))) = upper(trim(?))");
        if (filial != null) {
            buf.append(" and fil_codigo = ?");
        }
        PreparedStatement ps = Conexao.getConnection().prepareStatement(buf.toString());
        try {
            ps.setString(1, codigo.toString());
            if (filial != null) {
                // The branch is bound as the second parameter only when the branch filter was
                // appended.
                ps.setInt(2, Integer.parseInt(filial.trim()));
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : NAO_CADASTRADO;
        } finally {
            ps.close();
        }
    }

    /**
     * Verifica se a coluna existe na tabela
     */
    public static boolean campoExiste(Statement st, String tabela, String campo) {
        try (PreparedStatement ps = st.getConnection().prepareStatement(
                "select 1 from information_schema.columns where table_name = ? and column_name = ?")) {
            // Names are lowercased because information_schema stores unquoted names in lower case.
            // For example, "Exames" finds exames.
            ps.setString(1, tabela.toLowerCase());
            ps.setString(2, campo.toLowerCase());
            return ps.executeQuery().next();
        } catch (SQLException e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DBUtil.campoExiste");
            return false;
        }
    }

    /**
     * Colunas da chave primária da tabela
     */
    public static String[] pegaColunasPK(Statement st, String tabela) throws SQLException {
        // Columns of the table's primary-key index are listed in column-number order. A table with
        // no primary key gives an empty array.
        PreparedStatement ps = st.getConnection().prepareStatement(
                "select a.attname from pg_index i "
                + " join pg_attribute a on a.attrelid = i.indrelid and a.attnum = any(i.indkey) "
                + " where i.indrelid = cast(? as regclass) and i.indisprimary order by a.attnum");
        try {
            ps.setString(1, identificador(tabela));
            ResultSet rs = ps.executeQuery();
            List<String> colunas = new ArrayList<String>();
            while (rs.next()) {
                colunas.add(rs.getString(1));
            }
            return colunas.toArray(new String[colunas.size()]);
        } finally {
            ps.close();
        }
    }

    public static String buscaBaseWeb(Statement st, String filial) throws SQLException {
        return getCampoFilial(st, filial, "fil_baseweb");
    }

    public static String buscaTipoBase(Statement st, String filial) throws SQLException {
        return getCampoFilial(st, filial, "fil_tipobase");
    }

    private static String getCampoFilial(Statement st, String filial, String campo) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(
                "select " + campo + " from filiais_postocoleta where fil_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ResultSet rs = ps.executeQuery();
            String valor = rs.next() ? rs.getString(1) : null;
            // A missing branch and a null column both return an empty string.
            return valor == null ? "" : valor;
        } finally {
            ps.close();
        }
    }

    public static boolean existeFilial(int filial) {
        try {
            // Delegates to the String form. A database error is shown and treated as a missing
            // branch.
            return existeFilial(String.valueOf(filial));
        } catch (SQLException e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DBUtil.existeFilial");
            return false;
        }
    }

    public static boolean existeFilial(String filial) throws SQLException {
        // Non-numeric text returns false before any query runs.
        if (!Funcoes.isNumeric(filial)) {
            return false;
        }
        PreparedStatement ps = Conexao.getConnection().prepareStatement("select 1 from filiais_postocoleta where fil_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            return ps.executeQuery().next();
        } finally {
            ps.close();
        }
    }

    public static boolean existeExame(Statement st, String filial, String exame) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement("select 1 from exames where fil_codigo = ? and exa_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setString(2, exame);
            return ps.executeQuery().next();
        } finally {
            ps.close();
        }
    }

    /**
     * Verdadeiro quando todas as filiais cadastradas são bases de alimentos
     */
    public static boolean temApenasBaseAlimentos(Statement st) throws SQLException {
        ResultSet rs = st.executeQuery("select count(*) as total, "
                + " sum(case when upper(trim(fil_tipobase)) = 'A' then 1 else 0 end) as alimentos from filiais_postocoleta");
        try {
            // At least one branch is required: an empty filiais_postocoleta gives total 0 and
            // false. For example, 3 branches of which 3 have type A give true, and 3 with 2 of
            // type A give false.
            return rs.next() && rs.getInt("total") > 0 && rs.getInt("total") == rs.getInt("alimentos");
        } finally {
            rs.close();
        }
    }

    /**
     * UF da cidade informada na filial padrão
     */
    public static String getUFCidade(Statement st, String cidade) {
        if (!Funcoes.isNumeric(cidade)) {
            return "";
        }
        try (PreparedStatement ps = st.getConnection().prepareStatement("select cid_uf from cidades where fil_codigo = ? and cid_codigo = ?")) {
            // The branch is always Variaveis.filialPadrao. A blank or non-numeric city returns an
            // empty string before any query.
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao.trim()));
            ps.setInt(2, Integer.parseInt(cidade.trim()));
            ResultSet rs = ps.executeQuery();
            String uf = rs.next() ? rs.getString(1) : null;
            return uf == null ? "" : uf;
        } catch (SQLException e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DBUtil.getUFCidade");
            return "";
        }
    }

    /**
     * Data (dd/MM/yyyy) é feriado na filial; feriados fixos valem todo ano
     */
    public static boolean feriado(String filial, String data, Statement st) {
        Date dia;
        try {
            // An unparsable date, or a null parse result, is treated as not a holiday.
            dia = Funcoes.getDataSemErrorLogger("dd/MM/yyyy", data);
        } catch (java.text.ParseException e) {
            return false;
        }
        if (dia == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dia);
        try (PreparedStatement ps = st.getConnection().prepareStatement(
                "select 1 from feriados where fil_codigo = ? and (fer_dia = ? or (coalesce(fer_fixo, false) "
                + " and extract(day from fer_dia) = ? and extract(month from fer_dia) = ?))")) {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setDate(2, new java.sql.Date(dia.getTime()));
            ps.setInt(3, c.get(Calendar.DAY_OF_MONTH));
            // Calendar months start at 0, hence the +1 to match extract(month).
            ps.setInt(4, c.get(Calendar.MONTH) + 1);
            return ps.executeQuery().next();
        } catch (SQLException e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DBUtil.feriado");
            return false;
        }
    }

    /**
     * Verifica se o código não está em uso nas tabelas informadas antes de excluir.
     * tipo 0: código texto (sem distinção de maiúsculas); 1: código numérico.
     * Mostra a mensagem e retorna falso quando há uso.
     */
    public static boolean checkPK(java.awt.Component owner, Statement st, String campo, String codigo, int tipo, String[] tabelas) throws SQLException {
        for (String tabela : tabelas) {
            StringBuilder buf = new StringBuilder("select 1 from ").append(identificador(tabela)).append(" where ");
            // tipo 0 compares uppercased text. Any other tipo parses codigo as a long, so
            // non-numeric text throws NumberFormatException.
            if (tipo == 0) {
                buf.append("upper(").append(identificador(campo)).append(") = upper(?)");
            } else {
                buf.append(identificador(campo)).append(" = ?");
            }
            buf.append(" limit 1");
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            try {
                if (tipo == 0) {
                    ps.setString(1, codigo);
                } else {
                    ps.setLong(1, Long.parseLong(codigo.trim()));
                }
                if (ps.executeQuery().next()) {
                    // The first table found using the code stops the loop and shows a warning
                    // naming that table. Later tables are not checked.
                    Funcoes.mensagem(owner, "O registro não pode ser excluído, pois está sendo utilizado na tabela \"" + tabela + "\".", Funcoes.MENSAGEM_AVISO);
                    return false;
                }
            } finally {
                ps.close();
            }
        }
        return true;
    }

    /**
     * Grava bytes como large object e devolve o OID
     */
    public static Long gravaLargeObject(byte[] dados, Connection conexao) throws SQLException {
        // unwrap requires a PostgreSQL connection. The object is created read-write and then
        // opened for writing.
        LargeObjectManager lom = conexao.unwrap(PGConnection.class).getLargeObjectAPI();
        long oid = lom.createLO(LargeObjectManager.READWRITE);
        LargeObject lo = lom.open(oid, LargeObjectManager.WRITE);
        try {
            lo.write(dados);
        } finally {
            lo.close();
        }
        return oid;
    }

    // ------------------------------------------------------------------
    // Dependências da integração
    // ------------------------------------------------------------------

    // Key (a, b)=(1, X) ... "tabela" / Chave (a, b)=(1, X) ... "tabela"
    private static final Pattern PADRAO_CHAVE = Pattern.compile("\\(([^()]*)\\)=\\(([^()]*)\\)");
    /**
     * Matches a double-quoted identifier. getTabelaExcecao keeps the last match in the message.
     */
    private static final Pattern PADRAO_TABELA = Pattern.compile("\"([A-Za-z_][A-Za-z0-9_]*)\"");

    /**
     * Tabela referenciada na mensagem de chave estrangeira (o último nome entre aspas)
     */
    public static String getTabelaExcecao(String excecao) {
        if (excecao == null) {
            return "";
        }
        Matcher m = PADRAO_TABELA.matcher(excecao);
        String tabela = "";
        // Each find overwrites the previous one. A message quoting "exames" and then "requisicao"
        // returns requisicao, and a message with no quoted name returns an empty string.
        while (m.find()) {
            tabela = m.group(1);
        }
        return tabela;
    }

    /**
     * Filtro da chave ausente, a partir da mensagem: (a, b)=(1, X) vira a = '1' and b = 'X'
     */
    public static String getWhereExcecao(String excecao, String tabela) {
        if (excecao == null) {
            return "";
        }
        Matcher m = PADRAO_CHAVE.matcher(excecao);
        // Only the first (columns)=(values) pair is read. A missing pair, or column and value
        // counts that differ, gives an empty filter.
        if (!m.find()) {
            return "";
        }
        String[] colunas = m.group(1).split(",");
        String[] valores = m.group(2).split(",");
        if (colunas.length != valores.length) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < colunas.length; i++) {
            buf.append(i > 0 ? " and " : "");
            // Columns go through identificador and values become quoted literals. So (fil_codigo,
            // exa_codigo)=(1, HB) gives fil_codigo = '1' and exa_codigo = 'HB'.
            buf.append(identificador(colunas[i].trim())).append(" = ").append(bdText(valores[i].trim()));
        }
        return buf.toString();
    }

    /**
     * Transforma as linhas do select em comandos insert para a tabela do 'from'; 'parametros' vão nos '?' do select
     */
    public static String getInsertDeSelect(Statement st, String select, Object... parametros) throws SQLException {
        // The target table is the first name after the word from, matched case-insensitively. A
        // select without one returns null before any query runs.
        Matcher m = Pattern.compile("(?i)\\sfrom\\s+([A-Za-z_][A-Za-z0-9_.]*)").matcher(" " + select);
        if (!m.find()) {
            return null;
        }
        String tabela = m.group(1);
        PreparedStatement ps = st.getConnection().prepareStatement(select);
        try {
            for (int i = 0; i < parametros.length; i++) {
                // Parameters fill the select's placeholders in order, starting at index 1.
                ps.setObject(i + 1, parametros[i]);
            }
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder inserts = new StringBuilder();
            while (rs.next()) {
                StringBuilder campos = new StringBuilder();
                StringBuilder valores = new StringBuilder();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    campos.append(i > 1 ? ", " : "").append(md.getColumnName(i));
                    // Each value is converted by its JDBC column type with apostrophes. For
                    // example, integer 5 and text d'água give values (5, 'd''água').
                    valores.append(i > 1 ? ", " : "").append(testaTipoCampo(rs.getObject(i), md.getColumnType(i), true));
                }
                inserts.append("insert into ").append(tabela).append(" (").append(campos).append(") values (").append(valores).append(");");
            }
            // A select with no rows gives null rather than an empty string. Otherwise the
            // statements are concatenated, each ending in a semicolon.
            return inserts.length() == 0 ? null : inserts.toString();
        } finally {
            ps.close();
        }
    }

    // ------------------------------------------------------------------
    // Auto-cópia entre filiais
    // ------------------------------------------------------------------

    /**
     * Grava o registro na filial padrão e nas filiais da configuração de cópia (<filiais>1,2</filiais>)
     */
    public static void gravaAutoCopia(Statement st, SalvaDados salvar, String campoFilial, String filiais) throws SQLException, SalvaDadosException {
        // Delegates to the ten-argument form. null and -1 turn off sequence adjustment, and there
        // are no ignored branches.
        gravaAutoCopia(Variaveis.filialPadrao, st, salvar, campoFilial, filiais, null, -1, false, -1, null);
    }

    /**
     * Só grava nas filiais em que o registro pai de 'pai' existe (ex.: o paciente do medicamento)
     */
    public static void gravaAutoCopia(Statement st, SalvaDados salvar, String campoFilial, String filiais, SalvaDados pai) throws SQLException, SalvaDadosException {
        String filial = Variaveis.filialPadrao;
        // getFiliaisCopia puts the origin first, so the parent check and the write also happen in
        // the origin branch.
        for (String f : getFiliaisCopia(filial, filiais)) {
            pai.setValor(campoFilial, f);
            // The parent's select is run again after its branch field is switched. If it returns
            // no row, that branch is skipped.
            ResultSet rs = st.executeQuery(pai.getSelect());
            boolean existe = rs.next();
            rs.close();
            if (existe) {
                salvar.setValor(campoFilial, f);
                Conexao.execute(f, st, salvar.getComando());
            }
        }
        // Both objects are set back to the origin branch, so the caller gets them as they were
        // before the call.
        pai.setValor(campoFilial, filial);
        salvar.setValor(campoFilial, filial);
    }

    public static void gravaAutoCopia(String filial, Statement st, SalvaDados salvar, String campoFilial, String filiais) throws SQLException, SalvaDadosException {
        gravaAutoCopia(filial, st, salvar, campoFilial, filiais, null, -1, false, -1, null);
    }

    /**
     * Com tabela, as sequências (tabela_filial_sequence) das filiais são levadas até o código gravado
     */
    public static void gravaAutoCopia(Statement st, SalvaDados salvar, String campoFilial, String filiais, String tabela, int codigo) throws SQLException, SalvaDadosException {
        gravaAutoCopia(Variaveis.filialPadrao, st, salvar, campoFilial, filiais, tabela, codigo, false, -1, null);
    }

    public static void gravaAutoCopia(String filial, Statement st, SalvaDados salvar, String campoFilial, String filiais, String tabela, int codigo) throws SQLException, SalvaDadosException {
        gravaAutoCopia(filial, st, salvar, campoFilial, filiais, tabela, codigo, false, -1, null);
    }

    /**
     * @param apenasCopias não grava na filial de origem (o registro já existe nela)
     * @param valorSequencia valor da sequência a acertar nas filiais (menor que 0: usa o código)
     * @param filiaisIgnoradas filiais em que não se grava (pode ser null)
     */
    public static void gravaAutoCopia(String filial, Statement st, SalvaDados salvar, String campoFilial, String filiais,
            String tabela, int codigo, boolean apenasCopias, long valorSequencia, String[] filiaisIgnoradas) throws SQLException, SalvaDadosException {
        for (String f : getFiliaisCopia(filial, filiais)) {
            // apenasCopias skips the origin. Ignored branches are compared as trimmed strings, so
            // they must be written like "2".
            if ((apenasCopias && f.equals(filial.trim())) || (filiaisIgnoradas != null && Arrays.asList(filiaisIgnoradas).contains(f))) {
                continue;
            }
            salvar.setValor(campoFilial, f);
            Conexao.execute(f, st, salvar.getComando());
            // Sequences are adjusted only for inserts, and only when a table name is given.
            if (tabela != null && salvar.getOperacao() == SalvaDados.INSERT) {
                // A valorSequencia of 0 or more takes precedence over codigo. For example, codigo
                // 120 with valorSequencia -1 raises tabela_3_sequence to 120 in branch 3. A
                // resulting value of 0 adjusts nothing.
                long valor = valorSequencia >= 0 ? valorSequencia : codigo;
                if (valor > 0) {
                    acertaSequencia(st, identificador(tabela) + "_" + f + "_sequence", valor);
                }
            }
        }
        // volta a filial de origem no objeto do chamador
        salvar.setValor(campoFilial, filial);
    }

    /**
     * Filiais da configuração de cópia; a filial de origem entra sempre
     */
    private static List<String> getFiliaisCopia(String filial, String filiais) {
        List<String> lista = new ArrayList<String>();
        // The origin always comes first. Configured branches are trimmed, blanks are skipped and
        // duplicates, including the origin, are dropped. So origin 1 with a list of 2,1, 3 gives
        // 1, 2, 3.
        lista.add(filial.trim());
        if (!Funcoes.textoVazio(filiais)) {
            for (String f : StringUtil.getValor(filiais, "filiais").split(",")) {
                if (!Funcoes.textoVazio(f) && !lista.contains(f.trim())) {
                    lista.add(f.trim());
                }
            }
        }
        return lista;
    }

    /**
     * Grava o comando da web nas filiais de cópia (a origem já foi gravada pelo chamador),
     * trocando o código da base pelo da filial de cópia.
     * @param posicaoBase posição do valor do código da base em comando
     * @param apenasFiliaisWeb só grava nas filiais que têm base web
     */
    public static void gravaAutoCopiaWeb(String tabela, String filial, String filiais, Statement st, String[] comando,
            int posicaoBase, String tipoOperacao, boolean apenasFiliaisWeb) throws SQLException {
        for (String f : getFiliaisCopia(filial, filiais)) {
            // The origin is skipped because the caller has already written it.
            if (f.equals(filial.trim())) {
                continue;
            }
            String base = buscaBaseWeb(st, f);
            // With apenasFiliaisWeb, branches whose fil_baseweb is empty get no row.
            if (apenasFiliaisWeb && Funcoes.textoVazio(base)) {
                continue;
            }
            // The caller's array is cloned, so each branch gets its own base code and the original
            // array is not changed.
            String[] copia = comando.clone();
            // An out-of-range or negative position leaves the command as given.
            if (posicaoBase >= 0 && posicaoBase < copia.length) {
                copia[posicaoBase] = base;
            }
            // The copies are written with gerarPdf false, so none of them schedules PDF
            // generation.
            insereExportaWebSoInsert(st, f, tabela, tipoOperacao, filiais, false, copia);
        }
    }

    // ------------------------------------------------------------------
    // Exportação para a web (tabela exportaweb)
    // ------------------------------------------------------------------

    /**
     * Monta o XML da operação: <tabela><nome>valor</nome>...</tabela>
     */
    private static String criaXmlExportaWeb(String tabela, String[] comando) {
        StringBuilder xml = new StringBuilder("<").append(tabela).append(">");
        // comando is read as name/value pairs. For example, {"req_codigo", "10", "exa_codigo",
        // "HB"} gives <t><req_codigo>10</req_codigo><exa_codigo>HB</exa_codigo></t>. A trailing
        // odd element is ignored, a null name skips its pair, and a null value gives an empty
        // element.
        for (int i = 0; i + 1 < comando.length; i += 2) {
            if (comando[i] == null) {
                continue;
            }
            xml.append("<").append(comando[i]).append(">");
            xml.append(comando[i + 1] == null ? "" : comando[i + 1]);
            xml.append("</").append(comando[i]).append(">");
        }
        xml.append("</").append(tabela).append(">");
        return xml.toString();
    }

    public static void insereExportaWeb(Statement st, String tabela, String tipoOperacao, String[] comando) throws SQLException {
        insereExportaWeb(Variaveis.filialPadrao, st, tabela, tipoOperacao, false, comando);
    }

    /**
     * @param filiais configuração de cópia da tabela (a cópia é feita por gravaAutoCopiaWeb)
     */
    public static void insereExportaWeb(Statement st, String tabela, String tipoOperacao, String filiais, String[] comando) throws SQLException {
        // A null filiais becomes an empty string, and no PDF is scheduled.
        insereExportaWeb(st, Variaveis.filialPadrao, tabela, tipoOperacao, filiais == null ? "" : filiais, false, false, comando);
    }

    public static void insereExportaWeb(String filial, Statement st, String tabela, String tipoOperacao, String[] comando) throws SQLException {
        insereExportaWeb(filial, st, tabela, tipoOperacao, false, comando);
    }

    public static void insereExportaWeb(Statement st, String tabela, String tipoOperacao, boolean gerarPdf, String[] comando) throws SQLException {
        insereExportaWeb(Variaveis.filialPadrao, st, tabela, tipoOperacao, gerarPdf, comando);
    }

    /**
     * @param gerarPdf agenda a geração do PDF do resultado da requisição após a gravação
     */
    public static void insereExportaWeb(String filial, Statement st, String tabela, String tipoOperacao, boolean gerarPdf, String[] comando) throws SQLException {
        // gerarPdf is passed for both flags, so a requested PDF always has the result-PDF flag set
        // as well.
        insereExportaWeb(st, filial, tabela, tipoOperacao, "", gerarPdf, gerarPdf, comando);
    }

    public static void insereExportaWebGerarResultadoPDF(String filial, Statement st, String tabela, String tipoOperacao,
            boolean gerarPdf, boolean gerarResultadoPDF, String[] comando) throws SQLException {
        // Same path, but the result-PDF flag can differ from gerarPdf.
        insereExportaWeb(st, filial, tabela, tipoOperacao, "", gerarPdf, gerarResultadoPDF, comando);
    }

    /**
     * Grava a operação em exportaweb e, com gerarPdf, agenda na ThreadCriaPdfWeb
     * a geração do PDF (que grava de novo em exportaweb sem gerarPdf).
     */
    public static void insereExportaWeb(Statement st, String filial, String tabela, String tipoOperacao, String filiais,
            boolean gerarPdf, boolean gerarResultadoPDF, String[] comando) throws SQLException {
        // The row is written first. The code it returns goes into the PDF bean, together with XML
        // built from the same command.
        String codigo = insereExportaWebSoInsert(st, filial, tabela, tipoOperacao, filiais, gerarPdf, comando);
        if (gerarPdf) {
            ThreadCriaPdfWeb.addLog(new BeanCriaPdfWeb(filial, tipoOperacao, filiais, filial, codigo,
                    criaXmlExportaWeb(tabela, comando), gerarResultadoPDF));
        }
    }

    /**
     * Apenas grava a operação em exportaweb e devolve o código gerado
     */
    public static String insereExportaWebSoInsert(Statement st, String filial, String tabela, String tipoOperacao, String filiais,
            boolean gerarPdf, String[] comando) throws SQLException {
        // A null or empty command writes nothing and returns null.
        if (comando == null || comando.length == 0) {
            return null;
        }
        // The code comes from the branch's own exportaweb sequence, taken before the row is
        // inserted.
        String codigo = getSequencia(st, "exportaweb", filial);
        PreparedStatement ps = st.getConnection().prepareStatement("insert into exportaweb(fil_codigo, ewe_codigo, ewe_datahora, "
                + " ewe_exportado, ewe_operacao, ewe_tipooperacao) values (?, ?, current_timestamp, false, ?, ?)");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setLong(2, Long.parseLong(codigo));
            // The table name passes identificador before becoming the XML root tag. The row is
            // stored with ewe_exportado false.
            ps.setString(3, criaXmlExportaWeb(identificador(tabela), comando));
            ps.setString(4, tipoOperacao);
            ps.execute();
        } finally {
            ps.close();
        }
        return codigo;
    }

    // ------------------------------------------------------------------
    // Situação dos exames da requisição
    // ------------------------------------------------------------------

    /**
     * Comando que grava a situação do exame em examerequisicaosituacoes.
     * usuario deve vir pronto para ficar entre apóstrofos (StringUtil.textoDB).
     * O motivo e a justificativa da recoleta ficam no próprio examerequisicao (mrc_codigo, exr_motivorecoleta).
     */
    public static StringBuilder geraInsertExameRequisicaoSituacao(String filial, String requisicao, String exame, String material,
            String usuario, String situacao, String motivoRecoleta, String justificativaRecoleta) {
        StringBuilder bui = new StringBuilder("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
        // Numeric keys go through bdNumero, so a non-numeric branch, requisition or material
        // throws before any SQL runs.
        bui.append(bdNumero(filial)).append(", ");
        bui.append(bdNumero(requisicao)).append(", ");
        bui.append(bdText(exame)).append(", ");
        bui.append(bdNumero(material)).append(", ");
        bui.append("'").append(usuario == null ? "" : usuario).append("', ");
        // A null status is written as an empty literal rather than SQL null.
        bui.append(bdText(situacao == null ? "" : situacao)).append(", ");
        bui.append("current_timestamp)");
        return bui;
    }

    /**
     * Falso quando o exame já está na situação (não há o que registrar)
     */
    private static boolean mudaSituacao(Statement st, String filial, String requisicao, String exame, String material,
            String situacao, boolean isInsertExameRequisicao) throws SQLException {
        // For a newly inserted exam the status is always logged, without a lookup.
        if (isInsertExameRequisicao) {
            return true;
        }
        PreparedStatement ps = st.getConnection().prepareStatement("select trim(exr_situacao) from examerequisicao "
                + " where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ?");
        try {
            ps.setLong(1, Long.parseLong(filial.trim()));
            ps.setLong(2, Long.parseLong(requisicao.trim()));
            ps.setString(3, exame);
            ps.setLong(4, Long.parseLong(material.trim()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String atual = rs.getString(1) == null ? "" : rs.getString(1);
                // The stored and new statuses are compared after trimming. Stored 'A ' and new 'A'
                // mean no change, while a missing exam row counts as a change.
                return !atual.equals(situacao == null ? "" : situacao.trim());
            }
            return true;
        } finally {
            ps.close();
        }
    }

    public static void gravaLogSituacaoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material,
            String situacao, boolean isInsertExameRequisicao) throws SQLException {
        gravaLogSituacaoExameRequisicao(st, filial, requisicao, exame, material, Variaveis.login, situacao, isInsertExameRequisicao, null, null);
    }

    public static void gravaLogSituacaoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material,
            String usuario, String situacao, boolean isInsertExameRequisicao) throws SQLException {
        gravaLogSituacaoExameRequisicao(st, filial, requisicao, exame, material, usuario, situacao, isInsertExameRequisicao, null, null);
    }

    public static void gravaLogSituacaoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material,
            String situacao, boolean isInsertExameRequisicao, String motivoRecoleta, String justificativaRecoleta) throws SQLException {
        gravaLogSituacaoExameRequisicao(st, filial, requisicao, exame, material, Variaveis.login, situacao, isInsertExameRequisicao,
                motivoRecoleta, justificativaRecoleta);
    }

    public static void gravaLogSituacaoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material,
            String usuario, String situacao, boolean isInsertExameRequisicao, String motivoRecoleta, String justificativaRecoleta) throws SQLException {
        // usuario is escaped by StringUtil.textoDB before being placed between apostrophes.
        if (mudaSituacao(st, filial, requisicao, exame, material, situacao, isInsertExameRequisicao)) {
            Conexao.execute(filial, st, geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material,
                    StringUtil.textoDB(usuario), situacao, motivoRecoleta, justificativaRecoleta).toString());
        }
    }

    /**
     * Igual a gravaLogSituacaoExameRequisicao, sem o processo de reconexão da Conexao
     */
    public static void gravaLogSituacaoExameRequisicaoPerformance(Statement st, String filial, String requisicao, String exame, String material,
            String situacao, boolean isInsertExameRequisicao) throws SQLException {
        if (mudaSituacao(st, filial, requisicao, exame, material, situacao, isInsertExameRequisicao)) {
            // Same check as above, but the insert runs through Conexao.executePerformance with the
            // logged-in user and false as the last argument.
            Conexao.executePerformance(filial, st, geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material,
                    StringUtil.textoDB(Variaveis.login), situacao, null, null).toString(), false);
        }
    }

    public static void gravaLogSituacaoExameRequisicaoConexaoTemporaria(String filial, String requisicao, String exame, String material,
            String situacao) throws SQLException {
        // A statement is taken from ConexaoTemporaria and released in finally, even when the
        // insert fails.
        Statement st = ConexaoTemporaria.getStatement();
        try {
            gravaLogSituacaoExameRequisicaoConexaoTemporaria(st, filial, requisicao, exame, material, situacao);
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    public static void gravaLogSituacaoExameRequisicaoConexaoTemporaria(Statement st, String filial, String requisicao, String exame,
            String material, String situacao) throws SQLException {
        // Unlike the Conexao variants, there is no mudaSituacao check: the row is inserted on
        // every call.
        ConexaoTemporaria.execute(filial, st, geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material,
                StringUtil.textoDB(Variaveis.login), situacao, null, null).toString(), false);
    }

    public static void gravaLogSituacaoExameRequisicaoConexaoIntegracaoServidor(String filial, String requisicao, String exame,
            String material, String situacao) throws SQLException {
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            // Runs directly on the integration server statement, also without the status check.
            st.execute(geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material,
                    StringUtil.textoDB(Variaveis.login), situacao, null, null).toString());
        } finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    /**
     * Motivo (descrição) e justificativa da recoleta do exame: campos motivoRecoleta e justificativaRecoleta
     */
    public static Registro getSituacaoMotivoRecoleta(String filial, String requisicao, String exame, String material) {
        Registro registro = new Registro();
        // The defaults keep both keys present as empty strings when no row matches or an
        // SQLException occurs.
        registro.setValor("motivoRecoleta", "");
        registro.setValor("justificativaRecoleta", "");
        try {
            // The left join keeps the exam row when no recollection reason is set, in which case
            // the description comes back null.
            PreparedStatement ps = Conexao.getConnection().prepareStatement("select mr.mrc_descricao as motivoRecoleta, "
                    + " exr.exr_motivorecoleta as justificativaRecoleta, exr.exr_situacao as situacao from examerequisicao exr "
                    + " left join motivorecoleta mr on exr.fil_codigo = mr.fil_codigo and exr.mrc_codigo = mr.mrc_codigo "
                    + " where exr.fil_codigo = ? and exr.req_codigo = ? and exr.exa_codigo = ? and exr.mco_codigo = ?");
            try {
                ps.setLong(1, Long.parseLong(filial.trim()));
                ps.setLong(2, Long.parseLong(requisicao.trim()));
                ps.setString(3, exame);
                ps.setLong(4, Long.parseLong(material.trim()));
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // The values may be null from the database. situacao is set only here, so the
                    // key is absent when no row matches.
                    registro.setValor("motivoRecoleta", rs.getString("motivoRecoleta"));
                    registro.setValor("justificativaRecoleta", rs.getString("justificativaRecoleta"));
                    registro.setValor("situacao", rs.getString("situacao"));
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DBUtil.getSituacaoMotivoRecoleta");
        }
        return registro;
    }

    /**
     * Altera a situação do exame no interfaceamento (interfaceexamerequisicao)
     */
    public static void setExameSituacaoInterfaceamento(Statement st, String filial, String requisicao, String exame, String material,
            int situacao) throws SQLException {
        // situacao is an int, and the keys are checked by bdNumero or quoted by bdText before
        // being spliced into the update.
        StringBuilder buf = new StringBuilder("update interfaceexamerequisicao set ier_situacao = ").append(situacao);
        buf.append(" where fil_codigo = ").append(bdNumero(filial));
        buf.append(" and req_codigo = ").append(bdNumero(requisicao));
        buf.append(" and exa_codigo = ").append(bdText(exame));
        buf.append(" and mco_codigo = ").append(bdNumero(material));
        Conexao.execute(filial, st, buf.toString());
    }

    /**
     * Grava em 'log' os registros excluídos, em XML:
     * <registros><registro><tabela/><chaves/><operacao/><campos><campo><nome/><valor/></campo></campos></registro></registros>
     * @param tela nome da tela (ProtocoloTabelas) ou tabela do log
     */
    public static void gravaLogXML(Statement st, String filial, Registro[] registros, String[] tabelas, String tela,
            String codigoPesquisa, String[] chaves, String operacao, String motivo) throws SQLException {
        String tabelaLog = tela;
        // The log table comes from the last protocol whose screen name matches, ignoring case.
        // With no match, tela itself is used.
        for (ProtocoloTabelas p : ProtocoloTabelas.getProtocolos()) {
            if (p.getNomeTela().equalsIgnoreCase(tela)) {
                tabelaLog = p.getTabela();
            }
        }
        StringBuilder xml = new StringBuilder("<registros>");
        // registros and tabelas are read at the same index, so tabelas needs at least as many
        // entries as registros.
        for (int i = 0; i < registros.length; i++) {
            xml.append("<registro>");
            xml.append("<tabela>").append(tabelas[i]).append("</tabela>");
            xml.append("<chaves>").append(chaves == null ? "" : StringUtil.implode(chaves, ",")).append("</chaves>");
            xml.append("<operacao>").append(operacao).append("</operacao>");
            xml.append("<campos>");
            for (String campo : registros[i].getKeySet()) {
                Object valor = registros[i].getValor(campo);
                xml.append("<campo><nome>").append(campo).append("</nome><valor>");
                // Values are escaped for &, < and >. Null values become an empty element.
                xml.append(valor == null ? "" : escapaXml(valor.toString()));
                xml.append("</valor></campo>");
            }
            xml.append("</campos></registro>");
        }
        xml.append("</registros>");
        PreparedStatement ps = st.getConnection().prepareStatement("insert into log(fil_codigo, log_datahora, log_motivo, log_tabela, "
                + " usr_codigo, log_codigopesquisa, log_operacao) values (?, current_timestamp, ?, ?, ?, ?, ?)");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setString(2, motivo);
            ps.setString(3, tabelaLog);
            ps.setString(4, Variaveis.login);
            ps.setString(5, codigoPesquisa);
            ps.setString(6, xml.toString());
            ps.execute();
        } finally {
            ps.close();
        }
    }

    private static String escapaXml(String texto) {
        // & is replaced first so that the entities added for < and > are not escaped a second
        // time.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------
    // Multiguias em laboratório externo
    // ------------------------------------------------------------------

    /**
     * Verdadeiro quando algum exame das requisições vai para laboratório externo que agrupa multiguias
     */
    /**
     * @param requisicao uma requisição ou lista separada por vírgula ("100,101")
     */
    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, String filial, String requisicao) throws SQLException {
        // A comma-separated list such as "100, 101" becomes two trimmed codes. No exam, material,
        // lab or protocol filter is applied.
        return agrupaMultiguias(st, filial, listaNumeros(requisicao), null, null, null, null);
    }

    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, String filial, Integer[] requisicoes) throws SQLException {
        // An empty array returns false, because an IN list with no placeholders would be invalid
        // SQL.
        if (requisicoes == null || requisicoes.length == 0) {
            return false;
        }
        return agrupaMultiguias(st, filial, Arrays.asList(requisicoes), null, null, null, null);
    }

    /**
     * Considera apenas o laboratório externo do protocolo
     */
    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, Integer filial, Integer requisicao, Protocolo protocolo) throws SQLException {
        return agrupaMultiguias(st, String.valueOf(filial), Arrays.asList(requisicao), null, null, null, protocolo);
    }

    /**
     * Considera apenas os exames e materiais informados e o laboratório externo do protocolo
     */
    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, Integer filial, Integer requisicao,
            Collection<String> exames, Collection<Integer> materiais, Protocolo protocolo) throws SQLException {
        return agrupaMultiguias(st, String.valueOf(filial), Arrays.asList(requisicao), exames, materiais, null, protocolo);
    }

    /**
     * Considera apenas os exames e materiais informados no laboratório externo
     */
    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, Integer filial, Integer requisicao,
            Collection<String> exames, Collection<Integer> materiais, Integer labExterno) throws SQLException {
        return agrupaMultiguias(st, String.valueOf(filial), Arrays.asList(requisicao), exames, materiais, labExterno, null);
    }

    /**
     * Requisições, exames e materiais como listas do IN (ValorIn): "100,101", "'A','B'", "1,2"
     */
    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, String filial, String requisicao,
            String exames, String materiais, Protocolo protocolo) throws SQLException {
        return agrupaMultiguias(st, filial, listaNumeros(requisicao), listaTextos(exames), listaInteiros(materiais), null, protocolo);
    }

    public static boolean requisicaoAgrupaMultiguiasLabExterno(Statement st, String filial, String requisicao,
            String exames, String materiais, String labExterno) throws SQLException {
        return agrupaMultiguias(st, filial, listaNumeros(requisicao), listaTextos(exames), listaInteiros(materiais),
                Funcoes.textoVazio(labExterno) ? null : Integer.valueOf(labExterno.trim()), null);
    }

    private static List<String> listaNumeros(String lista) {
        List<String> valores = new ArrayList<String>();
        // Blank pieces are dropped and the others trimmed, so "100,,101 " gives 100 and 101.
        for (String v : lista.split(",")) {
            if (!Funcoes.textoVazio(v)) {
                valores.add(v.trim());
            }
        }
        return valores;
    }

    private static List<Integer> listaInteiros(String lista) {
        List<Integer> valores = new ArrayList<Integer>();
        for (String v : listaNumeros(lista)) {
            valores.add(Integer.valueOf(v));
        }
        return valores;
    }

    /**
     * Textos entre apóstrofos ('A','B'); sem apóstrofos é um único valor
     */
    private static List<String> listaTextos(String lista) {
        List<String> valores = new ArrayList<String>();
        // Doubled apostrophes inside a quoted item are turned back into one, so 'A','d''b' gives A
        // and d'b.
        Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(lista);
        while (m.find()) {
            valores.add(m.group(1).replace("''", "'"));
        }
        // Input without any quoted item, if not blank, is taken as one trimmed value.
        if (valores.isEmpty() && !Funcoes.textoVazio(lista)) {
            valores.add(lista.trim());
        }
        return valores;
    }

    private static boolean agrupaMultiguias(Statement st, String filial, List<?> requisicoes, Collection<String> exames,
            Collection<Integer> materiais, Integer labExterno, Protocolo protocolo) throws SQLException {
        StringBuilder sql = new StringBuilder("select 1 from examematcoletalabexterno ele ");
        sql.append(" join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        sql.append(" join examerequisicao req on ele.fil_codigo = req.fil_codigo and ele.exa_codigo = req.exa_codigo and ele.mco_codigo = req.mco_codigo ");
        // Only external labs with lae_agruparmultiguias true count, and a null setting counts as
        // false.
        sql.append(" where coalesce(lae.lae_agruparmultiguias, false) and req.fil_codigo = ? ");
        // One placeholder is added per requisition. The optional filters are added only when they
        // are given and not empty.
        sql.append(" and req.req_codigo in (").append(marcadores(requisicoes.size())).append(")");
        if (exames != null && !exames.isEmpty()) {
            sql.append(" and req.exa_codigo in (").append(marcadores(exames.size())).append(")");
        }
        if (materiais != null && !materiais.isEmpty()) {
            sql.append(" and req.mco_codigo in (").append(marcadores(materiais.size())).append(")");
        }
        if (labExterno != null) {
            sql.append(" and lae.lae_codigo = ?");
        }
        if (protocolo != null) {
            sql.append(" and lae.lae_protocolo = ?");
        }
        sql.append(" limit 1");
        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        try {
            // Binding must follow the order in which the clauses were appended: branch,
            // requisitions, exams, materials, lab, protocol. Empty collections add no clause and
            // bind nothing.
            int i = 1;
            ps.setInt(i++, Integer.parseInt(filial.trim()));
            for (Object r : requisicoes) {
                ps.setLong(i++, Long.parseLong(String.valueOf(r).trim()));
            }
            if (exames != null) {
                for (String e : exames) {
                    ps.setString(i++, e);
                }
            }
            if (materiais != null) {
                for (Integer m : materiais) {
                    ps.setInt(i++, m);
                }
            }
            if (labExterno != null) {
                ps.setInt(i++, labExterno);
            }
            if (protocolo != null) {
                // The protocol is compared by its toString form.
                ps.setString(i++, protocolo.toString());
            }
            // limit 1 lets the query stop at the first matching exam.
            return ps.executeQuery().next();
        } finally {
            ps.close();
        }
    }

    private static String marcadores(int qtde) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < qtde; i++) {
            // For example, 3 gives "?, ?, ?".
            buf.append(i > 0 ? ", ?" : "?");
        }
        return buf.toString();
    }

    /**
     * Como requisicaoAgrupaMultiguiasLabExterno, pelos lotes de laboratório externo da requisição
     */
    public static boolean requisicaoAgrupaMultiguiasLabExternoLote(Statement st, String filial, String requisicao) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement("select 1 from loteexternorequisicao ler "
                + " join labexterno lae on ler.fil_codigo = lae.fil_codigo and ler.lae_codigo = lae.lae_codigo "
                + " where coalesce(lae.lae_agruparmultiguias, false) and ler.fil_kodigo = ? and ler.req_codigo = ? limit 1");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setLong(2, Long.parseLong(requisicao.trim()));
            return ps.executeQuery().next();
        } finally {
            ps.close();
        }
    }

    /**
     * Configuração de agrupamento de multiguias do laboratório externo
     */
    public static boolean configLabExternoAgrupaMultiguias(Statement st, String filial, String labExterno) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(
                "select coalesce(lae_agruparmultiguias, false) from labexterno where fil_codigo = ? and lae_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(filial.trim()));
            ps.setInt(2, Integer.parseInt(labExterno.trim()));
            ResultSet rs = ps.executeQuery();
            // A missing lab returns false, and a null setting is read as false through coalesce.
            return rs.next() && rs.getBoolean(1);
        } finally {
            ps.close();
        }
    }

    /**
     * Requisições da multiguia, incluindo a informada
     */
    public static List<String> getReqMultiGuias(String filial, String requisicao, Statement st) throws SQLException {
        List<String> lista = new ArrayList<String>();
        // With a null or empty result the requisition alone is returned. Otherwise the returned
        // codes are converted to strings in the same order.
        Integer[] guias = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
        if (guias == null || guias.length == 0) {
            lista.add(requisicao);
        } else {
            for (Integer g : guias) {
                lista.add(String.valueOf(g));
            }
        }
        return lista;
    }

    /**
     * CNES já gravado para o exame pai do desmembrado (campo examePai do registro)
     */
    public static String buscaCnesLabExternoExecutante(Registro reg, Statement st) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement("select exr_cneslabexternoexecutante from examerequisicao "
                + " where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ?");
        try {
            // Branch, requisition and material are taken from the record, while the exam is the
            // parent exam in examePai.
            ps.setLong(1, Long.parseLong(reg.getString("fil_codigo").trim()));
            ps.setLong(2, Long.parseLong(reg.getString("req_codigo").trim()));
            ps.setString(3, reg.getString("examePai"));
            ps.setLong(4, Long.parseLong(reg.getString("mco_codigo").trim()));
            ResultSet rs = ps.executeQuery();
            String cnes = rs.next() ? rs.getString(1) : null;
            // No row, or a null column, gives an empty string.
            return cnes == null ? "" : cnes;
        } finally {
            ps.close();
        }
    }

    // ------------------------------------------------------------------
    // Impressão
    // ------------------------------------------------------------------

    /**
     * Select do recibo e dos anexos: o mesmo do comprovante, com os campos do recibo e
     * dos anexos que ele não traz devolvidos vazios (plano e código apoiado lidos da
     * requisição e do paciente).
     */
    public static StringBuilder selectImpressaoAnexoRecibo(String filial, String requisicao, boolean isAlimentos, boolean isOrdenarSetor,
            String ordemComprovante, boolean isOcultarApenasFaturamento, Statement st) {
        // The receipt select is generated with branch and requisition checked by bdNumero,
        // together with the price settings from ParametrosGerais.
        String sql = new ImprimirComprovanteService().imprimir(bdNumero(filial), bdNumero(requisicao), isAlimentos, ordemComprovante,
                isOrdenarSetor, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame().ordinal(),
                ParametrosGerais.getPrecoMetodologia(), isOcultarApenasFaturamento);
        String minusculo = sql.toLowerCase();
        StringBuilder faltantes = new StringBuilder();
        List<String> campos = new ArrayList<String>(Arrays.asList(Impressao.CAMPOS_RECIBO));
        campos.addAll(Arrays.asList(Impressao.CAMPOS_ANEXO_COBRANCA));
        campos.addAll(Arrays.asList(Impressao.CAMPOS_ANEXO));
        List<String> incluidos = new ArrayList<String>();
        for (String campo : campos) {
            String nome = campo.toLowerCase();
            // A field counts as present when the lowercased SQL has whitespace, as, then the name
            // at a word boundary. Each name is added at most once, even if it appears in several
            // field lists.
            if (!incluidos.contains(nome) && !Pattern.compile("\\sas\\s+" + Pattern.quote(nome) + "\\b").matcher(minusculo).find()) {
                // nomedoplano and codigoapoiadopaciente read real columns through the aliases a
                // and j. Every other missing field becomes an empty string.
                String valor = nome.equals("nomedoplano") ? "a.req_nomeplano"
                        : nome.equals("codigoapoiadopaciente") ? "j.pac_codigoapoiado" : "''";
                faltantes.append(", ").append(valor).append(" as ").append(campo);
                incluidos.add(nome);
            }
        }
        // The extra columns are inserted just before "from requisicao a ". So "select x as y from
        // requisicao a" becomes "select x as y, '' as campo from requisicao a". If that text is
        // absent, the SQL is returned unchanged.
        int pos = minusculo.indexOf("from requisicao a ");
        StringBuilder retorno = new StringBuilder(sql);
        if (pos > -1) {
            retorno.insert(pos, faltantes.append(" "));
        }
        return retorno;
    }
}
