package evtevex.laboratorio.util.autocopia;

import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Classe principal do módulo de exportação dos dados da filial central para as
 * filiais e laboratórios remotos.
 *
 */
public class ExportaFiliais {

    /**
     * Values stored in efi_tipooperacao of each exportafiliais entry.
     */
    public static final String INSERIR = "I";
    public static final String EDITAR = "U";
    public static final String EXCLUIR = "E";

    /**
     * Grava as informações da requisição, exame da requisição e
     * medicamentos da requisição para ser exportado para os laboratórios
     * remotos.
     *
     * @param st Statement.
     * @param filial Filial a qual a requisição pertence.
     * @param requisicao Requisição que está sendo exportada.
     * @param exame Exame da requisição.
     * @param material Material do exame.
     * @param operacaoRequisicao Operação que está sendo feita na requisição.
     * @param operacaoExame Operação que está sendo feita no exame da
     * requisição.
     * @throws SQLException Exceção que indica para o agendador que a exportação
     * não foi concluída.
     */
    public static void gravaRequisicao(final Statement st, int filial, long requisicao, String exame,
            int material, String operacaoRequisicao, String operacaoExame) throws SQLException {
        // Only reorders the arguments; both overloads queue the same entries.
        gravaRequisicao(filial, requisicao, exame, material, operacaoRequisicao, operacaoExame, st);
    }

    /**
     * Grava as informações da requisição, exame da requisição e
     * medicamentos da requisição para ser exportado para os laboratórios
     * remotos.
     *
     * @param filial Filial a qual a requisição pertence.
     * @param requisicao Requisição que está sendo exportada.
     * @param exame Exame da requisição.
     * @param material Material do exame.
     * @param operacaoRequisicao Operação que está sendo feita na requisição.
     * @param operacaoExame Operação que está sendo feita no exame da
     * requisição.
     * @param st Statement.
     * @throws SQLException Exceção que indica para o agendador que a exportação
     * não foi concluída.
     */
    public static void gravaRequisicao(int filial, long requisicao, String exame,
            int material, String operacaoRequisicao, String operacaoExame, Statement st) throws SQLException {
        // Destinations come from filiaisexamesexportar for this branch and exam, in ascending code
        // order, and each gets its own full set of entries.
        String[] filiais = getFiliais(filial, exame, st);
        // Se o exame não está cadastrado para ser exportado não faremos nada.
        if (filiais.length == 0) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        // requisicao
        buf.delete(0, buf.length());
        buf.append("select * from requisicao where fil_codigo = ");
        buf.append(filial);
        buf.append(" and req_codigo = ");
        buf.append(requisicao);
        // Only the first row is read. The next executeQuery on the same Statement closes this
        // ResultSet.
        ResultSet rs = st.executeQuery(buf.toString());
        Registro camposRequisicao = null;
        if (rs.next()) {
            camposRequisicao = new Registro(rs);
        }
        // examerequisicao
        buf.delete(0, buf.length());
        buf.append("select * from examerequisicao where fil_codigo = ");
        buf.append(filial);
        buf.append(" and req_codigo = ");
        buf.append(requisicao);
        buf.append(" and exa_codigo = '");
        // Single quotes are doubled for the SQL literal, e.g. O'X is written as 'O''X'.
        buf.append(exame == null ? null : exame.replace("'", "''"));
        buf.append("' and mco_codigo =  ");
        buf.append(material);
        Registro camposExame = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                camposExame = new Registro(rs);
            }
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        // For each destination the order is: request, exam, then for medications and CID-10 codes
        // a delete of the whole set followed by one insert per current row. Applied in that order,
        // the destination's set is replaced rather than merged.
        for (String codigoFilial : filiais) {
            // requisicao
            buf.delete(0, buf.length());
            buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
            buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
            buf.append(codigoFilial);
            // Each destination has its own sequence, e.g. destination 3 uses
            // exportafiliais_3_sequence. If that sequence does not exist, the insert fails and the
            // SQLException reaches the caller.
            buf.append(", nextval('exportafiliais_");
            buf.append(codigoFilial);
            // Entries start with efi_exportado false and the database's current timestamp.
            buf.append("_sequence'), current_timestamp, false, '");
            buf.append("<requisicao>");
            buf.append(criaXML(camposRequisicao));
            buf.append("</requisicao>");
            buf.append("', '");
            buf.append(operacaoRequisicao);
            buf.append("')");
            st.execute(buf.toString());
            // examerequisicao
            buf.delete(0, buf.length());
            buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
            buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
            buf.append(codigoFilial);
            buf.append(", nextval('exportafiliais_");
            buf.append(codigoFilial);
            buf.append("_sequence'), current_timestamp, false, '");
            buf.append("<examerequisicao>");
            buf.append(criaXML(camposExame != null ? camposExame : chavesExame(filial, requisicao, exame, material)));
            buf.append("</examerequisicao>");
            buf.append("', '");
            buf.append(operacaoExame);
            buf.append("')");
            st.execute(buf.toString());
            // requisicaomedicamento
            buf.delete(0, buf.length());
            buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
            buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
            buf.append(codigoFilial);
            buf.append(", nextval('exportafiliais_");
            buf.append(codigoFilial);
            buf.append("_sequence'), current_timestamp, false, '");
            buf.append("<requisicaomedicamento>");
            // Built by hand with only the two key fields, each with tipo 2 (number) and chave 1 as
            // criaXML marks key columns. The delete therefore covers every medication row of the
            // request.
            buf.append("<campo><nome>fil_codigo</nome><tipo>");
            buf.append(2);
            buf.append("</tipo><valor>");
            buf.append(filial);
            buf.append("</valor><chave>");
            buf.append(1);
            buf.append("</chave>");
            buf.append("</campo>");
            buf.append("<campo><nome>req_codigo</nome><tipo>");
            buf.append(2);
            buf.append("</tipo><valor>");
            buf.append(requisicao);
            buf.append("</valor><chave>");
            buf.append(1);
            buf.append("</chave>");
            buf.append("</campo>");
            buf.append(" </requisicaomedicamento>");
            buf.append("', '");
            buf.append(EXCLUIR);
            buf.append("')");
            st.execute(buf.toString());
            buf.delete(0, buf.length());
            buf.append("select * from requisicaomedicamento where fil_codigo = ");
            buf.append(filial);
            buf.append(" and req_codigo = ");
            buf.append(requisicao);
            try {
                rs = st.executeQuery(buf.toString());
                ArrayList<String> meds;
                if (rs.next()) {
                    Registro camposMedicamento = null;
                    meds = new ArrayList<>();
                    do {
                        camposMedicamento = new Registro(rs);
                        buf.delete(0, buf.length());
                        buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
                        buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
                        buf.append(codigoFilial);
                        buf.append(", nextval('exportafiliais_");
                        buf.append(codigoFilial);
                        buf.append("_sequence'), current_timestamp, false, '");
                        buf.append("<requisicaomedicamento>");
                        buf.append(criaXML(camposMedicamento));
                        buf.append("</requisicaomedicamento>");
                        buf.append("', '");
                        buf.append(INSERIR);
                        buf.append("')");
                        // Inserts are collected and run only after the loop. Executing on st while
                        // rs is open would close rs, since a Statement keeps a single open
                        // ResultSet.
                        meds.add(buf.toString());
                    } while (rs.next());
                    for (String s : meds) {
                        st.execute(s);
                    }
                }
            } finally {
                DBUtil.fecharResultSet(rs);
            }
            // requisicaocid10
            buf.delete(0, buf.length());
            buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
            buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
            buf.append(codigoFilial);
            buf.append(", nextval('exportafiliais_");
            buf.append(codigoFilial);
            buf.append("_sequence'), current_timestamp, false, '");
            buf.append("<requisicaocid10>");
            // Same key-only delete as for medications, so every CID-10 row of the request is
            // dropped before the inserts below.
            buf.append("<campo><nome>fil_codigo</nome><tipo>");
            buf.append(2);
            buf.append("</tipo><valor>");
            buf.append(filial);
            buf.append("</valor><chave>");
            buf.append(1);
            buf.append("</chave>");
            buf.append("</campo>");
            buf.append("<campo><nome>req_codigo</nome><tipo>");
            buf.append(2);
            buf.append("</tipo><valor>");
            buf.append(requisicao);
            buf.append("</valor><chave>");
            buf.append(1);
            buf.append("</chave>");
            buf.append("</campo>");
            buf.append(" </requisicaocid10>");
            buf.append("', '");
            buf.append(EXCLUIR);
            buf.append("')");
            st.execute(buf.toString());
            buf.delete(0, buf.length());
            buf.append("select * from requisicaocid10 where fil_codigo = ");
            buf.append(filial);
            buf.append(" and req_codigo = ");
            buf.append(requisicao);
            try {
                rs = st.executeQuery(buf.toString());
                ArrayList<String> cids = new ArrayList<>();
                if (rs.next()) {
                    Registro camposCid10 = null;
                    do {
                        camposCid10 = new Registro(rs);
                        buf.delete(0, buf.length());
                        buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
                        buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
                        buf.append(codigoFilial);
                        buf.append(", nextval('exportafiliais_");
                        buf.append(codigoFilial);
                        buf.append("_sequence'), current_timestamp, false, '");
                        buf.append("<requisicaocid10>");
                        buf.append(criaXML(camposCid10));
                        buf.append("</requisicaocid10>");
                        buf.append("', '");
                        buf.append(INSERIR);
                        buf.append("')");
                        // Collected for the same reason as the medication inserts.
                        cids.add(buf.toString());
                    } while (rs.next());
                }
                for (String s : cids) {
                    st.execute(s);
                }
            } finally {
                DBUtil.fecharResultSet(rs);
            }
        }
    }

    /**
     * Grava na tabela de agendamento de exportação os dados de uma requisição
     * que foi excluída.
     *
     * @param st Statement
     * @param filial Filial da requisição.
     * @param requisicao Número da requisição.
     * @throws Exception Exceção para indicar para o agendador do sistema que a
     * exportação não foi concluída.
     */
    public static void gravaExclusaoRequisicao(Statement st, Statement st2, Statement st3, int filial, int requisicao) throws Exception {
        // Acts only when the request is a copy: every copy of the same origin gets an EDITAR entry
        // for its own branch, and each of its exams triggers a notice. A request that is not found
        // or not a copy queues nothing.
        StringBuilder buf = new StringBuilder();
        // requisicao
        buf.append("select * from requisicao where fil_codigo = ");
        buf.append(filial);
        buf.append(" and req_codigo = ");
        buf.append(requisicao);
        ResultSet rs = st.executeQuery(buf.toString());
        Registro camposRequisicao = null;
        if (rs.next()) {
            camposRequisicao = new Registro(rs);
        }
        // Requisição de origem da cópia.
        int fil = -1;
        int req = -1;
        if (camposRequisicao != null) {
            // With fil_codcopia null, fil and req stay at -1 and the whole block below is skipped.
            if (camposRequisicao.getValor("fil_codcopia") != null) {
                fil = camposRequisicao.getInt("fil_codcopia");
                req = camposRequisicao.getInt("req_codcopia");
            }
        }
        if (fil != -1 && req != -1) {
            buf.delete(0, buf.length());
            Registro r;
            buf.append("select fil_codigo, req_codigo from requisicao where fil_codcopia = ");
            buf.append(fil);
            buf.append(" and req_codcopia = ");
            buf.append(req);
            // rs stays open on st while st2 reads exams and writes the entry and st3 serves the
            // notices. Running those queries on st would close rs mid-loop.
            rs = st.executeQuery(buf.toString());
            while (rs.next()) {
                // The origin request itself is skipped.
                if (rs.getInt("fil_codigo") == fil && rs.getInt("req_codigo") == req) {
                    continue;
                }
                // r holds only fil_codigo and req_codigo, so the queued XML carries just those two
                // key fields.
                r = new Registro(rs);
                // Avisa o responsável do setor de cada exame desta requisição.
                buf.delete(0, buf.length());
                buf.append("select exa_codigo, mco_codigo from examerequisicao where ");
                buf.append("fil_codigo = ").append(r.getString("fil_codigo"));
                buf.append(" and req_codigo = ").append(r.getString("req_codigo"));
                ResultSet rs2 = st2.executeQuery(buf.toString());
                while (rs2.next()) {
                    // One notice per exam and material row of this copy.
                    RecepcaoUtil.avisaResponsavelSetor(false, st3, r.getString("fil_codigo"),
                            r.getString("req_codigo"), rs2.getString("exa_codigo"),
                            rs2.getString("mco_codigo"), 1);
                }
                buf.delete(0, buf.length());
                buf.append("insert into exportafiliais(fil_codigo, efi_codigo, efi_datahora, ");
                buf.append(" efi_exportado, efi_operacao, efi_tipooperacao) values (");
                // The entry goes to the copy's own branch and sequence, not to a destination from
                // filiaisexamesexportar.
                buf.append(rs.getString("fil_codigo"));
                buf.append(", nextval('exportafiliais_");
                buf.append(rs.getString("fil_codigo"));
                buf.append("_sequence'), current_timestamp, false, '");
                buf.append("<requisicao>");
                buf.append(criaXML(r));
                buf.append("</requisicao>");
                buf.append("', '");
                buf.append(EDITAR);
                buf.append("')");
                DBUtil.executePerformance(rs.getString("fil_codigo"), st2, buf.toString(), false);
            }
            DBUtil.fecharResultSet(rs);
            return;
        }
    }

    /**
     * Retorna uma lista de filiais que necessitam receber o exame informando.
     *
     * @param filial Filial da requisição.
     * @param exame Exame que será verificado.
     * @param st Statement.
     * @return Array de filiais.
     * @throws SQLException
     */
    private static String[] getFiliais(int filial, String exame, Statement st) throws SQLException {
        // Array order follows fil_coddestino ascending. An empty array means the exam is not set
        // up for export from this branch.
        StringBuilder buf = new StringBuilder();
        buf.append("select exa_codigo, fil_coddestino from filiaisexamesexportar where ");
        buf.append("fil_codigo = ");
        buf.append(filial);
        buf.append(" and exa_codigo = '");
        buf.append(exame == null ? null : exame.replace("'", "''"));
        buf.append("' order by fil_coddestino ");
        ResultSet rs = st.executeQuery(buf.toString());
        // The array is sized from the row count and the loop then reads from the first row, so
        // counting must leave the cursor before the first row.
        String[] filiais = new String[DBUtil.qtdeRegistros(rs)];
        int pos = 0;
        while (rs.next()) {
            filiais[pos++] = rs.getString("fil_coddestino");
        }
        return filiais;
    }

    /**
     * Cria o XML baseado nos dados do Registro.
     *
     * @param reg Registro com os dados dos campos.
     * @return XML no formato de texto.
     */
    private static String criaXML(Registro reg) {
        // One campo element per column, with nome, tipo, valor and chave. Tipo codes: 0 anything
        // else, 1 date, 2 number, 3 time, 4 boolean, 5 timestamp.
        StringBuilder buf = new StringBuilder();
        for (String key : reg.getKeySet()) {
            buf.append("<campo><nome>");
            buf.append(key);
            buf.append("</nome><tipo>");
            int tipoCampo = 0;
            Object valor = reg.getValor(key);
            // A null value is tagged 2 and written as the text null, since appending a null Object
            // gives "null".
            if (valor == null) {
                tipoCampo = 2;
            } else {
                // Boolean is tested before number, so a column that both checks accept is tagged
                // 4.
                if (reg.isBoolean(key)) {
                    tipoCampo = 4;
                } else if (reg.isNumber(key)) {
                    tipoCampo = 2;
                } else if (reg.isDate(key)) {
                    tipoCampo = 1;
                } else if (reg.isTime(key)) {
                    tipoCampo = 3;
                } else if (reg.isTimestamp(key)) {
                    tipoCampo = 5;
                } else {
                    tipoCampo = 0;
                }
            }
            buf.append(tipoCampo);
            buf.append("</tipo><valor>");
            // Only String values are escaped: "a<b" becomes "a&lt;b" before StringUtil.textoDB.
            // Other values are written with toString().
            buf.append((valor instanceof String) ? StringUtil.textoDB(trocaSinais(valor.toString(), false)) : valor);
            buf.append("</valor><chave>");
            buf.append((isPK(key)) ? "1" : "0");
            buf.append("</chave></campo>");
        }
        return buf.toString();
    }

    /**
     * Apenas os campos chave do exame da requisição.
     */
    private static Registro chavesExame(int filial, long requisicao, String exame, int material) {
        Registro reg = new Registro();
        reg.setValor("fil_codigo", filial);
        reg.setValor("req_codigo", requisicao);
        reg.setValor("exa_codigo", exame);
        reg.setValor("mco_codigo", material);
        return reg;
    }

    /**
     * Vemos se o campo pertence a chave primária da trabela correspondente.
     *
     * @param coluna Nome da coluna.
     * @return Se for a chave retorna true, caso contrário retorna false.
     */
    private static boolean isPK(String coluna) {
        // Decided by column name alone, whatever the table. fil_codigo and req_codigo are flagged
        // in every entry, and exa_codigo and mco_codigo wherever they appear.
        return coluna.equalsIgnoreCase("fil_codigo") || coluna.equalsIgnoreCase("req_codigo")
                || coluna.equalsIgnoreCase("exa_codigo") || coluna.equalsIgnoreCase("mco_codigo");
    }

    /**
     * Troca o sinal de < e > pelo o seu codigo para que na autocópia não
     * ocorra erro de leitura.
     *
     * @param texto Texto.
     * @param retornar Se deve restaurar os sinais < e > no texto.
     * @return Texto.
     */
    public static String trocaSinais(String texto, boolean retornar) {
        // Example: "<b>" becomes "&lt;b&gt;", and restoring turns it back into "<b>". The patterns
        // contain no regex metacharacters, so replaceAll acts as a literal replace.
        if (retornar) {
            return texto.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        } else {
            return texto.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
    }
}
