/*
 * Loads, lists and saves external laboratory rows from the labexterno table, always filtered by
 * branch code (fil_codigo). Instances come from a bean, from a query row, or from the test
 * factory. getDescricoes lists a branch's active labs ordered by description, and getLabExterno
 * fetches one lab by code. salvarConfiguracao writes configuracao back: for the Rede protocol it
 * first restores the ultimaFaixa element already stored in the database, then runs either a direct
 * UPDATE or a SalvaDados update handed to DBUtil.gravaAutoCopia with a branch list. Callers decide
 * whether a passed Statement is closed.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class LaboratorioExterno {

    /**
     * Test factory that leaves configuracao null and agruparMultiguias false.
     */
    public static LaboratorioExterno construtorTesteUnitario(String codigoLab, String descricao, Protocolo protocolo) {
        return new LaboratorioExterno(codigoLab, descricao, protocolo);
    }

    /**
     * codigoLab holds the numeric code as text; every query parses it to int, so a non-numeric
     * value makes those queries fail.
     */
    public String codigoLab, descricao, configuracao;
    /**
     * Final and set once by each constructor; salvarConfiguracao branches on it.
     */
    public final Protocolo protocolo;
    public boolean agruparMultiguias;

    public LaboratorioExterno(LabExternoBean labExterno) {
        // The bean's code is kept as text, matching the string columns read by the other
        // constructors.
        codigoLab = labExterno.getCodigo().toString();
        protocolo = Protocolo.getProtocolo(labExterno.getProtocolo());
        descricao = labExterno.getDescricao();
        configuracao = labExterno.getConfiguracao();
        this.agruparMultiguias = labExterno.getAgruparMultiguias();
    }

    private LaboratorioExterno(String codigoLab, String descricao, Protocolo protocolo) {
        this.codigoLab = codigoLab;
        this.descricao = descricao;
        this.protocolo = protocolo;
    }

    /**
     * Leaves agruparMultiguias at its default false, unlike the five-argument constructor.
     */
    private LaboratorioExterno(String codigoLab, String protocolo, String descricao, String configuracao) {
        this.codigoLab = codigoLab;
        this.protocolo = Protocolo.getProtocolo(protocolo);
        this.descricao = descricao;
        this.configuracao = configuracao;
    }

    private LaboratorioExterno(String codigoLab, String protocolo, String descricao, String configuracao, boolean agruparMultiguias) {
        this.codigoLab = codigoLab;
        this.protocolo = Protocolo.getProtocolo(protocolo);
        this.descricao = descricao;
        this.configuracao = configuracao;
        this.agruparMultiguias = agruparMultiguias;
    }

    public Protocolo getProtocolo() {
        return protocolo;
    }

    /**
     * Método que retorna um array com os laboratórios externos ativos da filial.
     *
     * @param st Objeto do tipo Statement para executar a consulta.
     * @return Array de laboratórios externos cadastrados no sistema.
     */
    public static LaboratorioExterno[] getDescricoes(Statement st, boolean fecharStatement, String filialPadrao) {
        // With a null Statement nothing is queried and an empty array is returned, never null.
        ArrayList<LaboratorioExterno> array = new ArrayList<LaboratorioExterno>();
        // Declared outside the try so the error log can include whatever SQL text was assigned
        // before the failure.
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");

                bui.append("  lae_codigo, lae_protocolo, lae_descricao, lae_configuracao, lae_agruparmultiguias \n");
                bui.append("from labexterno \n");
                bui.append("where fil_codigo = ?");
                // A null lae_inativo counts as active, so only rows explicitly marked true are
                // excluded.
                bui.append(" and (lae_inativo is null or not lae_inativo) ");
                bui.append(" order by lae_descricao ");

                // Only a pooling hint to the JDBC driver; the query itself runs on a separate
                // PreparedStatement from the same connection.
                st.setPoolable(true);

                // The assignment inside the call records the SQL for the error message below.
                PreparedStatement prs = st.getConnection().prepareStatement(SQL = bui.toString());
                try {
                    // The branch code is trimmed and parsed, so " 3 " becomes 3; a null or
                    // non-numeric value throws, and that exception is logged below.
                    prs.setInt(1, codigoNumerico(filialPadrao));
                    ResultSet res = prs.executeQuery();
                    while (res.next()) {
                        // JDBC getBoolean returns false for SQL NULL, so an unset grouping flag
                        // reads as false.
                        array.add(new LaboratorioExterno(res.getString("lae_codigo"),
                                res.getString("lae_protocolo"),
                                res.getString("lae_descricao"),
                                res.getString("lae_configuracao"),
                                res.getBoolean("lae_agruparmultiguias")));
                    }
                } finally {
                    prs.close();
                }
            } catch (Exception e) {
                // Every exception is logged, not rethrown, so the caller receives whatever rows
                // were added before the failure, possibly none.
                ErrorLogger.mostraMensagem(null,
                        e.getMessage() + "\nSQL: " + SQL,
                        e.getStackTrace(),
                        "CriaLoteExportacao[DescricaoProtocolo]: 320");
            } finally {
                // Runs on success and failure alike, but only when the caller hands ownership of
                // the Statement over.
                if (fecharStatement) {
                    Conexao.fecharStatement(st);
                }
            }
        }
        return array.toArray(new LaboratorioExterno[array.size()]);
    }

    public static LaboratorioExterno getLabExterno(String codigoLab, String filial) {
        // Uses a fresh statement from Conexao and always closes it afterwards.
        return getLabExterno(codigoLab, Conexao.getStatement(), true, filial);
    }

    public static LaboratorioExterno getLabExterno(String codigoLab, Statement st, boolean fecharStatement, String filial) {
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");

                bui.append("  lae_codigo, lae_protocolo, lae_descricao, lae_configuracao, lae_agruparmultiguias \n");
                bui.append("from labexterno \n");
                bui.append("where fil_codigo = ?");
                // Unlike getDescricoes, there is no inactive filter, so an inactive lab is still
                // found by its code.
                bui.append("  and lae_codigo = ?");

                PreparedStatement prs = st.getConnection().prepareStatement(SQL = bui.toString());
                try {
                    prs.setInt(1, codigoNumerico(filial));
                    prs.setInt(2, codigoNumerico(codigoLab));

                    ResultSet res = prs.executeQuery();

                    // No matching row gives null; an exception also ends in null after logging,
                    // through the final return.
                    if (!res.next()) {
                        return null;
                    }

                    // The finally blocks still run after this return, closing prs and, if
                    // requested, st.
                    return new LaboratorioExterno(res.getString("lae_codigo"),
                            res.getString("lae_protocolo"),
                            res.getString("lae_descricao"),
                            res.getString("lae_configuracao"),
                            res.getBoolean("lae_agruparmultiguias"));
                } finally {
                    prs.close();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null,
                        e.getMessage() + "\nSQL: " + SQL,
                        e.getStackTrace(),
                        "CriaLoteExportacao[DescricaoProtocolo]: 320");
            } finally {
                if (fecharStatement) {
                    Conexao.fecharStatement(st);
                }
            }
        }
        return null;
    }

    /**
     * Unlike the lookups, this method lets SQL and parse errors propagate to the caller; a null
     * Statement makes it do nothing.
     */
    public void salvarConfiguracao(Statement st, boolean isColetaWeb, String filial) throws Exception {
        if (st != null) {
            if (protocolo == Protocolo.Rede) {
                // Mantém a última faixa já gravada no banco dentro da configuração a salvar
                String config = getConfiguracao(filial);
                if (config != null && config.contains("ultimaFaixa")) {
                    // Keeps only the stored element's value; when the stored configuration has no
                    // ultimaFaixa, config becomes "" and the in-memory text is kept as is.
                    config = StringUtil.getValor(config, "ultimaFaixa");
                } else {
                    config = "";
                }

                if (!Funcoes.textoVazio(config)) {
                    // Rebuilds the full ultimaFaixa element around the stored value, to be spliced
                    // into the configuration being saved.
                    String tag = StringUtil.getTag("ultimaFaixa", config);
                    StringBuilder buf = new StringBuilder(configuracao);

                    String tagFim = "</ultimaFaixa>";
                    // The open tag is matched without its closing bracket, so attributes are
                    // allowed. Example: in "<a>1</a><ultimaFaixa>5</ultimaFaixa>", ini is 8 and
                    // fim is 22 + 14 = 36, so characters 8 to 35 are replaced. The in-memory text
                    // must contain the element; otherwise ini is -1 and replace throws.
                    int ini = configuracao.indexOf("<ultimaFaixa"),
                            fim = configuracao.indexOf(tagFim) + tagFim.length();

                    buf.replace(ini, fim, tag);
                    configuracao = buf.toString();
                }

            }

            // The web path updates only this branch's row directly, with configuracao as given;
            // the other path goes through SalvaDados and the branch copy mechanism.
            if (isColetaWeb) {
                StringBuilder sql = new StringBuilder();
                sql.append("UPDATE labexterno SET lae_configuracao = ?");
                sql.append(" WHERE fil_codigo = ?");
                sql.append(" and  lae_codigo = ?");

                PreparedStatement prs = st.getConnection().prepareStatement(sql.toString());
                try {
                    prs.setString(1, configuracao);
                    prs.setInt(2, codigoNumerico(filial));
                    prs.setInt(3, codigoNumerico(codigoLab));

                    prs.executeUpdate();
                } finally {
                    prs.close();
                }
            } else {
                SalvaDados salvar = new SalvaDados("labexterno", SalvaDados.UPDATE);
                salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
                salvar.adicionaCampo("lae_codigo", 2, false, true, codigoLab);
                // Here the value passes through StringUtil.textoDB, while the web path binds
                // configuracao unchanged as a parameter.
                salvar.adicionaCampo("lae_configuracao", 0, true, false, StringUtil.textoDB(configuracao));

                // The branch list for copying comes from the general parameters unless this lab is
                // flagged to ignore configuration copying.
                String filiasCopiaLabExterno = ParametrosGerais.getCopiaLabExterno();
                if (isIgnorarCopiaConfiguracao()) {
                    // The replacement is a filiais tag built from an empty value; the flag lookup
                    // uses Variaveis.filialPadrao, not the filial argument.
                    filiasCopiaLabExterno = StringUtil.getTag("filiais", "");
                }
                DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", filiasCopiaLabExterno);
            }
        }
    }

    @Override
    public String toString() {
        // Instances display by description wherever they are turned into text.
        return descricao;
    }

    public void setConfiguracao(String configuracao) {
        this.configuracao = configuracao;
    }

    /**
     * Opens and always closes its own statement, returning null when no row matches or when
     * loading fails, after showing an error.
     */
    private String getConfiguracao(String filial) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select lae_configuracao from labexterno ");
        buf.append(" where fil_codigo = ?");
        buf.append("   and lae_codigo = ?");
        PreparedStatement prs = null;
        try {
            prs = st.getConnection().prepareStatement(buf.toString());
            prs.setInt(1, codigoNumerico(filial));
            prs.setInt(2, codigoNumerico(codigoLab));
            ResultSet rs = prs.executeQuery();
            if (rs.next()) {
                // The finally block still closes prs and the statement after this return.
                return rs.getString("lae_configuracao");
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível carregar as configurações do laboratório externo.\n" + e.getMessage(),
                    e.getStackTrace());
            return null;
        } finally {
            if (prs != null) {
                try {
                    prs.close();
                } catch (SQLException e) {
                    // o statement principal é fechado a seguir
                }
            }
            Conexao.fecharStatement(st);
        }
        return null;
    }

    private static int codigoNumerico(String valor) {
        // Trims before parsing, so " 12 " yields 12; null throws NullPointerException and text
        // such as "abc" throws NumberFormatException.
        return Integer.parseInt(valor.trim());
    }

    /**
     * Reads the flag fresh from the database instead of using the field; a missing row gives
     * false, errors propagate, and st stays open for the caller.
     */
    public boolean agruparMultiguias(Statement st, String filialPadrao) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select lae_agruparmultiguias from labexterno where fil_codigo = ?");
        sql.append(" and lae_codigo = ?");
        ResultSet rs = null;

        PreparedStatement prs = st.getConnection().prepareStatement(sql.toString());
        try {
            prs.setInt(1, codigoNumerico(filialPadrao));
            prs.setInt(2, codigoNumerico(codigoLab));
            rs = prs.executeQuery();
            if (rs.next()) {
                return rs.getBoolean("lae_agruparmultiguias");
            } else {
                return false;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            prs.close();
        }
    }

    /**
     * Parses the codes with Integer.valueOf without trimming, so " 12" would throw here although
     * codigoNumerico accepts it.
     */
    private boolean isIgnorarCopiaConfiguracao() throws SQLException {
        String sql = "select lae_ignorarcopiaconfiguracao from labexterno "
                + "where fil_codigo = ? and lae_codigo = ?";

        PreparedStatement prs = Conexao.getPreparedStatement(sql);
        prs.setInt(1, Integer.valueOf(Variaveis.filialPadrao));
        prs.setInt(2, Integer.valueOf(codigoLab));

        ResultSet rs = prs.executeQuery();

        if (rs.next()) {
            return rs.getBoolean("lae_ignorarcopiaconfiguracao");
        } else {
            // A lab with no row for the default branch is treated as not ignoring copies.
            return false;
        }
    }
}
