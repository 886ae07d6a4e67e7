/*
 * Lists the unexported, uncancelled invoices of chosen branches and agreements in a date range,
 * with the amounts of each invoice's exam rows split into four totals by the food type of the
 * exam's sector. getBean turns the code arrays into IN lists through ValorIn, getSQLConsulta
 * writes the query, and loadFaturas folds its rows into one ExportarFaturasVO per invoice. The
 * folding depends on the ORDER BY, which keeps all rows of an invoice adjacent.
 * atualizarDataArquivo then stamps fat_dataarquivo on an invoice, which drops it from later lists
 * unless reenviarArquivo is set.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.ExportarFaturasVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExportarFaturasDao extends AbstractThreadDao {

    /**
     * Compared case-insensitively with the ordem argument in getOrdem; any other value sorts by
     * agreement name first.
     */
    private final String CODIGO = "Código";

    /**
     * casas and round are read from ParametrosGerais once, when each instance is built.
     */
    private int casas = ParametrosGerais.getCasasPrecoExame();

    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();

    @SuppressWarnings("unchecked")
    public ArrayList<ExportarFaturasVO> getBean(Integer[] filiais, Integer[] convenios, String ordem, String dataInicio, String dataFim, boolean filtrarPorVencimento, boolean reenviarArquivo)
            throws ThreadDaoException {
        ValorIn fil = new ValorIn(filiais);
        ValorIn con = new ValorIn(convenios);
        // The branch and agreement arrays reach the SQL as the text ValorIn produces, placed
        // inside IN (...).
        StringBuilder sql = new StringBuilder(getSQLConsulta(fil.toString(), con.toString(), ordem, dataInicio, dataFim, filtrarPorVencimento, reenviarArquivo));
        ArrayList<ExportarFaturasVO> fats = loadFaturas(sql.toString());
        // An empty result is turned into null, so callers must test for null rather than for an
        // empty list.
        if (fats == null || (fats != null && fats.size() == 0)) {
            return null;
        } else {
            return fats;
        }
    }

    /**
     * The LEFT JOIN to faturaexamerequisicao yields one row per exam line. The first row of an
     * invoice creates its VO, and each following row only adds its fer_total. An invoice with no
     * exam lines still gives one row: getDouble reads its NULL fer_total as 0, and the row lands
     * in the Outros total.
     */
    private ArrayList<ExportarFaturasVO> loadFaturas(String sql) throws ThreadDaoException {

        ArrayList<ExportarFaturasVO> faturas = new ArrayList<ExportarFaturasVO>();

        ExportarFaturasVO exp = null;

        // Holds the fat_codigo of the VO currently in exp; it is replaced only when a new VO
        // starts.
        int codigoFaturaAnterior = 0;

        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQueryPerformance(st, sql.toString());
            while (rs.next()) {
                // A row joins the current VO only if both fat_codigo and fil_codigo match, since
                // an invoice code can repeat across branches. Rows (fil 1, fat 10), (fil 1, fat
                // 10), (fil 2, fat 10) give two VOs, the first summing two rows.
                if (isMesmaFatura(codigoFaturaAnterior, rs) && exp.getFatura().getFilial().getCodigo() == rs.getInt("fil_codigo")) {
                    setValorTipoAlimentos(exp, rs);
                    continue;
                } else {
                    exp = new ExportarFaturasVO();

                    // Starting each total at 0 makes soma always take its BigDecimal branch.
                    exp.setTotalFisicoQuimico(new Double(0));
                    exp.setTotalMicrobiologico(new Double(0));
                    exp.setTotalOutros(new Double(0));
                    exp.setTotalCromatografia(new Double(0));

                    FaturaVO fat = new FaturaVO();
                    FilialVO fil = new FilialVO();

                    fil.setCodigo(rs.getInt("fil_codigo"));
                    fat.setFilial(fil);
                    fat.setCodigo(rs.getInt("fat_codigo"));

                    ConvenioVO convenio = new ConvenioVO();
                    convenio.setCodigo(rs.getInt("con_codigo"));
                    convenio.setFantasia(rs.getString("con_fantasia"));

                    fat.setConvenio(convenio);

                    fat.setDataEmissao(rs.getDate("fat_dtemis"));
                    fat.setPercentualAcrescimo(rs.getDouble("fat_percacrescimo"));
                    fat.setPercentualDesconto(rs.getDouble("fat_percdesconto"));
                    fat.setValorAdicional(rs.getDouble("fat_adicional"));
                    fat.setValorDespesaCobranca(rs.getDouble("fat_despcobranca"));
                    fat.setPercentualDesconto(rs.getDouble("fat_percdesconto"));
                    fat.setValorTotalExames(rs.getDouble("fat_totalexames"));
                    fat.setValorTotalMateriais(rs.getDouble("fat_totalmateriais"));
                    fat.setVencimento(rs.getDate("fat_dtvenc"));
                    fat.setDataArquivo(rs.getDate("fat_dataarquivo"));

                    // The first row's amount is counted here, because the loop's continue branch
                    // only handles later rows.
                    setValorTipoAlimentos(exp, rs);

                    exp.setFatura(fat);

                    faturas.add(exp);

                    codigoFaturaAnterior = rs.getInt("fat_codigo");
                }

            }
            return faturas;
        } catch (SQLException e) {
            // SQL errors carry the query text in the message; any other exception keeps only its
            // message.
            throw new ThreadDaoException(e.getMessage() + "\n" + sql.toString());
        } catch (Exception e) {
            throw new ThreadDaoException(e.getMessage());
        }
    }

    /**
     * Routes fer_total by set_tipoalimentos: "F", "M" or "C", in any case, pick their own total.
     * Any other value goes to Outros, including null when no default sector row joined.
     */
    private void setValorTipoAlimentos(ExportarFaturasVO exp, ResultSet rs) throws SQLException {
        if (isTipoFisicoQuimico(rs.getString("set_tipoalimentos"))) {
            exp.setTotalFisicoQuimico(soma(exp.getTotalFisicoQuimico(), rs.getDouble("fer_total")));
        } else if (isTipoMicrobiologico(rs.getString("set_tipoalimentos"))) {
            exp.setTotalMicrobiologico(soma(exp.getTotalMicrobiologico(), rs.getDouble("fer_total")));
        } else if (isTipoCromatografia(rs.getString("set_tipoalimentos"))) {
            exp.setTotalCromatografia(soma(exp.getTotalCromatografia(), rs.getDouble("fer_total")));
        } else {
            exp.setTotalOutros(soma(exp.getTotalOutros(), rs.getDouble("fer_total")));
        }
    }

    /**
     * Each Double is turned into a BigDecimal through its decimal string before adding, so 0.1 +
     * 0.2 gives 0.3 rather than 0.30000000000000004. A null total returns valor unchanged.
     */
    private Double soma(Double totalTipo, Double valor) {
        if (totalTipo != null) {
            return (new BigDecimal(String.valueOf(totalTipo))).add(new BigDecimal(String.valueOf(valor))).doubleValue();
        } else {
            return valor;
        }
    }

    private boolean isMesmaFatura(int codigoFaturaAnterior, ResultSet rs) throws SQLException {
        return rs.getInt("fat_codigo") == codigoFaturaAnterior;
    }

    private boolean isTipoFisicoQuimico(String tipo) {
        return "F".equalsIgnoreCase(tipo);
    }

    private boolean isTipoMicrobiologico(String tipo) {
        return "M".equalsIgnoreCase(tipo);
    }

    private boolean isTipoCromatografia(String tipo) {
        return "C".equalsIgnoreCase(tipo);
    }

    /**
     * Filters on the invoice's branch and on the joined agreement's code, and always leaves out
     * cancelled invoices. Both date bounds are inclusive. They apply to fat_dtvenc when
     * filtrarPorVencimento is set and to fat_dtemis otherwise. Each date is rewritten by
     * Funcoes.formataData with the pattern "yyyy/MM/dd".
     */
    private String getSQLConsulta(String filiais, String convenios, String ordem, String dataInicio, String dataFim, boolean filtrarPorVencimento, boolean reenviarArquivo) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT s.set_tipoalimentos, ");
        sql.append("       fat_dtemis,");
        sql.append("       fer.fer_total, ");
        sql.append("       fat_totalexames, ");
        sql.append("       fat_dataarquivo, ");
        sql.append("       a.fat_codigo, fat_percacrescimo, ");
        sql.append("       c.con_codigo, ");
        sql.append("       c.con_fantasia, ");
        sql.append("       fat_datahora, ");
        sql.append("       fat_dtvenc, ");
        sql.append("       fat_totalexamesch, ");
        sql.append("       fat_totalmateriais, ");
        sql.append("       fat_dtinicio, ");
        sql.append("       fat_adicional, ");
        sql.append("       fat_percdesconto, ");
        sql.append("       fat_despcobranca, ");
        sql.append("       fat_dtfim, ");
        sql.append("       a.fil_codigo ");
        sql.append("FROM   fatura a ");
        sql.append("       LEFT JOIN faturaexamerequisicao fer on a.fil_codigo = fer.fil_codigo");
        sql.append("                                          AND a.fat_codigo = fer.fat_codigo");
        sql.append("       LEFT JOIN examematcoleta emc on fer.fil_codigo = emc.fil_codigo");
        sql.append("                                   AND fer.exa_codigo = emc.exa_codigo");
        sql.append("                                   AND fer.mco_codigo = emc.mco_codigo");
        sql.append("       LEFT JOIN examesetor es on fer.fil_codigo = es.fil_codigo");
        sql.append("                              AND fer.exa_codigo = es.exa_codigo");
        // Only the exam's sector link flagged ese_default takes part, so set_tipoalimentos comes
        // from that sector.
        sql.append("                              AND es.ese_default ");
        sql.append("       LEFT JOIN setores s on es.fil_codigo = s.fil_codigo");
        sql.append("                          AND es.set_codigo = s.set_codigo");
        sql.append("       LEFT JOIN convenios c ON a.fil_codigo = c.fil_codigo ");
        sql.append("                          AND a.con_codigo = c.con_codigo");
        sql.append(" WHERE a.fil_codigo in (").append(filiais).append(") ");
        // Because this condition tests a column of the LEFT JOINed convenios, an invoice with no
        // matching agreement row is excluded.
        sql.append(" AND c.con_codigo in (").append(convenios).append(") ");

        // When a file is resent, invoices already stamped with fat_dataarquivo are listed again.
        if (!reenviarArquivo) {
            sql.append(" and fat_dataarquivo  is null ");
        }

        sql.append(" and fat_datacancelamento is null ");

        if (filtrarPorVencimento) {
            sql.append(" AND fat_dtvenc >= '").append(Funcoes.formataData("yyyy/MM/dd", dataInicio)).append("' AND fat_dtvenc <= '")
                    .append(Funcoes.formataData("yyyy/MM/dd", dataFim)).append("'");
        } else {
            sql.append(" AND fat_dtemis >= '").append(Funcoes.formataData("yyyy/MM/dd", dataInicio)).append("' AND fat_dtemis <= '")
                    .append(Funcoes.formataData("yyyy/MM/dd", dataFim)).append("'");
        }

        sql.append(" ORDER BY ").append(getOrdem(ordem));

        return sql.toString();
    }

    private Object getOrdem(String ordem) {
        // Both orderings keep fat_codigo, con_fantasia and fil_codigo together, which keeps each
        // invoice's rows adjacent for loadFaturas.
        if (ordem.equalsIgnoreCase(CODIGO)) {
            return "fat_codigo , con_fantasia, fil_codigo";
        } else {
            return "con_fantasia, fat_codigo, fil_codigo ";
        }
    }

    // Set data arquivo gerado para a fatura
    public void atualizarDataArquivo(ExportarFaturasVO fat) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        // The timestamp comes from this JVM's clock through retornaDate, in "yyyy-MM-dd HH:mm:ss",
        // and is reformatted by Funcoes.formatDataHora.
        String dataServidor = retornaDate();
        buf.append("UPDATE fatura SET fat_dataarquivo = '").append(Funcoes.formatDataHora(dataServidor)).append("'");
        // Only the invoice matching both the branch and the invoice code of the VO is stamped.
        buf.append(" WHERE fil_codigo = ").append(fat.getFatura().getFilial().getCodigo());
        buf.append("   AND fat_codigo = ").append(fat.getFatura().getCodigo());
        // The branch code is passed as text, as the first argument, alongside the statement.
        Conexao.executeUpdatePerformance(String.valueOf(fat.getFatura().getFilial().getCodigo()), st, buf.toString());
        Conexao.arquivaSQL();
    }

    private String retornaDate() {
        Date dataAtual = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(dataAtual);
    }

    /**
     * Single-key lookups are not supported here and always return null; data comes only from the
     * list-returning getBean.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}
