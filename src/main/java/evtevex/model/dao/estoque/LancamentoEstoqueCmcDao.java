/*
 * Reads and updates the CMC figures kept per stock posting and per daily balance. The two update
 * methods recompute the stored totals of saldoestoque and saldoestoquecelula for one filial,
 * material and day from a unit value. Other methods fetch the CMC rows of the newest non-cancelled
 * posting of a material, sum the quantities and values of entry postings, load one daily balance
 * row for a material or a cell, and list the latest entry costs. Every statement is built as SQL
 * text with the filial, material and cell codes appended unquoted, so callers must pass them as
 * numeric text. Dates are written as 'yyyy-MM-dd' literals. Lookups return null instead of an
 * empty result.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.laboratorio.estoque.almoxarifado.DadosUltimosCustos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.LancamentoEstoqueCmcBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class LancamentoEstoqueCmcDao extends AbstractThreadDao {

    //<editor-fold defaultstate="collapsed" desc="public int atualizaSaldoTotalCMC(String codigoFilial, String codigoMaterial, Date data, Double valorUnitario) throws SQLException">
    /**
     * Atualiza o valor total do CMC para cada registro da tabela saldoestoque.
     */
    public int atualizaSaldoTotalCMC(String codigoFilial, String codigoMaterial, Date data, Double valorUnitario) throws SQLException {
        // Each matching row gets its own sde_saldo times the given unit value, e.g. valorUnitario
        // 2.5 on a row with sde_saldo 4 stores 10.0. The date filter limits the change to balances
        // of that single day.
        StringBuilder buf = new StringBuilder();

        buf.append(" update saldoestoque ");
        buf.append("    set sde_totalcmc = ").append(Funcoes.limpaDecimal(valorUnitario)).append(" * sde_saldo ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and mat_codigo = ").append(codigoMaterial);
        buf.append("    and sde_data = '").append(Funcoes.formataData("yyyy-MM-dd", data)).append("' ");

        // The int returned is whatever Conexao.executeUpdate reports for this filial, so callers
        // can see the outcome of the update.
        return Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());
    }
    //</editor-fold>

    public int atualizaTodasCelulasCMC(String codigoFilial, String codigoMaterial, Date data, Double valorUnitario) throws SQLException {
        // This mirrors the saldoestoque update but writes ces_totalcmc from ces_saldo. There is no
        // cel_codigo filter, so every cell of the material on that day is recomputed with the same
        // unit value.
        StringBuilder buf = new StringBuilder();

        buf.append(" update saldoestoquecelula ");
        buf.append("    set ces_totalcmc = ").append(Funcoes.limpaDecimal(valorUnitario)).append(" * ces_saldo ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and mat_codigo = ").append(codigoMaterial);
        buf.append("    and ces_data = '").append(Funcoes.formataData("yyyy-MM-dd", data)).append("' ");

        return Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());
    }

    //<editor-fold defaultstate="collapsed" desc="LancamentoEstoqueCmcBean getCmcAtual(String codigoFilial, String codigoMaterial) throws ThreadDaoException">
    public LancamentoEstoqueCmcBean getCmcAtual(String codigoFilial, String codigoMaterial) throws ThreadDaoException {
        // The subquery finds the highest lce_codigo among non-cancelled postings of the material
        // that have CMC rows. The outer query then returns only that posting's CMC rows, newest
        // cmc_codigo first, so a cancelled later posting never becomes the current one.
        StringBuilder buf = new StringBuilder();

        buf.append(" select cmc.* ");
        buf.append("   from lanctoestoquecmc cmc ");
        buf.append("   join lanctoestoque lce on cmc.fil_codigo = lce.fil_codigo and cmc.lce_codigo = lce.lce_codigo ");
        buf.append("  where cmc.fil_codigo = ").append(codigoFilial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_datahoracancelamento is null ");
        buf.append("    and lce.lce_codigo = (select MAX(lce.lce_codigo) ");
        buf.append("                            from lanctoestoquecmc cmc ");
        buf.append("                            join lanctoestoque lce on cmc.fil_codigo = lce.fil_codigo and cmc.lce_codigo = lce.lce_codigo ");
        buf.append("                           where cmc.fil_codigo = ").append(codigoFilial);
        buf.append("                             and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("                             and lce.lce_datahoracancelamento is null ");
        buf.append("                          ) ");
        buf.append("  order by cmc.cmc_codigo desc ");

        // loadManual receives the complete SELECT, not just a where clause, because the query
        // needs the join and the subquery.
        Set resultado = loadManual(LancamentoEstoqueCmcBean.class, buf.toString());

        if (resultado != null && resultado.size() > 0) {
            // The result is the first element the Set yields. It is the highest cmc_codigo only if
            // that Set keeps the query's order.
            return ((LancamentoEstoqueCmcBean) resultado.toArray()[0]);
        } else {
            return null;
        }
    }
    //</editor-fold>

    public Double getQuantidadeEntradas(String codigoFilial, String codigoMaterial) throws SQLException {
        // Only entry postings (lce_tipo 'E') that are not cancelled are summed.
        StringBuilder buf = new StringBuilder();

        buf.append(" select SUM(cmc.cmc_quantidade) as qtde ");
        buf.append("   from lanctoestoquecmc cmc ");
        buf.append("   join lanctoestoque lce on cmc.fil_codigo = lce.fil_codigo and cmc.lce_codigo = lce.lce_codigo ");
        buf.append("  where cmc.fil_codigo = ").append(codigoFilial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_tipo = '").append("E").append("' ");
        buf.append("    and lce.lce_datahoracancelamento is null ");

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        // With no matching rows SUM yields SQL NULL, and JDBC getDouble turns that into 0.0. So
        // the method returns 0.0 when there are no entries, and null only when no ResultSet or no
        // row comes back.
        if (rs != null && rs.next()) {
            return rs.getDouble("qtde");
        } else {
            return null;
        }
    }
    
        public Double getValorTotalEntradas(String codigoFilial, String codigoMaterial) throws SQLException {
        StringBuilder buf = new StringBuilder();

        // Quantity and unit entry value are multiplied per row before summing, e.g. rows (2, 10.0)
        // and (3, 4.0) give 20.0 + 12.0 = 32.0. As with the quantity sum, no entries yields 0.0.
        buf.append(" select SUM(cmc.cmc_quantidade * cmc.cmc_valorunitarioentrada) as total ");
        buf.append("   from lanctoestoquecmc cmc ");
        buf.append("   join lanctoestoque lce on cmc.fil_codigo = lce.fil_codigo and cmc.lce_codigo = lce.lce_codigo ");
        buf.append("  where cmc.fil_codigo = ").append(codigoFilial);
        buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
        buf.append("    and lce.lce_tipo = '").append("E").append("' ");
        buf.append("    and lce.lce_datahoracancelamento is null ");

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        if (rs != null && rs.next()) {
            return rs.getDouble("total");
        } else {
            return null;
        }
    }

    /**
     * Loads the saldoestoque row of one material on one day through the inherited load, which
     * takes only the where clause. The first row found is returned, or null.
     */
    public SaldoEstoqueBean getValorCustoData(String codigoFilial, String codigoMaterial, Date data) throws ThreadDaoException {
        StringBuilder where = new StringBuilder();

        where.append(" where fil_codigo = ").append(codigoFilial);
        where.append("   and mat_codigo = ").append(codigoMaterial);
        where.append("   and sde_data = '").append(Funcoes.formataData("yyyy-MM-dd", data)).append("' ");

        Set resultado = load(SaldoEstoqueBean.class, where.toString());

        if (resultado != null && resultado.size() > 0) {
            return ((SaldoEstoqueBean) resultado.toArray()[0]);
        } else {
            return null;
        }
    }
    
    /**
     * Same lookup for a single cell's balance: cel_codigo narrows saldoestoquecelula and ces_data
     * selects the day.
     */
    public SaldoEstoqueCelulaBean getValorCustoCelulaData(String codigoFilial, String codigoMaterial, String codigoCelula, Date data) throws ThreadDaoException {
        StringBuilder where = new StringBuilder();

        where.append(" where fil_codigo = ").append(codigoFilial);
        where.append("   and mat_codigo = ").append(codigoMaterial);
        where.append("   and cel_codigo = ").append(codigoCelula);
        where.append("   and ces_data = '").append(Funcoes.formataData("yyyy-MM-dd", data)).append("' ");

        Set resultado = load(SaldoEstoqueCelulaBean.class, where.toString());

        if (resultado != null && resultado.size() > 0) {
            return ((SaldoEstoqueCelulaBean) resultado.toArray()[0]);
        } else {
            return null;
        }
    }

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // The single-code form cannot identify a posting without a filial, so it always returns
        // null. Use getBean(filial, codigo) instead.
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Always null for the same reason as the single-code getBean.
        return null;
    }

    /**
     * Returns every CMC row of one posting in a filial as a raw Set, or null when there are none.
     */
    public Set getBean(String filial, String codigo) throws ThreadDaoException {
        String where = " where fil_codigo = " + filial + " and lce_codigo = " + codigo;

        Set lanctos = load(LancamentoEstoqueCmcBean.class, where);

        if (lanctos != null && lanctos.size() != 0) {
            return lanctos;
        } else {
            return null;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException">
    public ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException {
        // The join keeps only entry postings with lce_situacao 'O'. Rows are ordered by
        // lce_conciliacao, newest first, and cut to quantidade rows, e.g. 3 yields at most the
        // three latest entry costs.
        StringBuilder buf = new StringBuilder();

        buf.append(" select lce.lce_conciliacao as data ");
        buf.append("       ,cmc.cmc_valorunitarioentrada as valor ");
        buf.append("       ,cmc.cmc_quantidade as qtde ");
        buf.append("   from lanctoestoquecmc cmc ");
        buf.append("   join lanctoestoque lce on cmc.fil_codigo = lce.fil_codigo and cmc.lce_codigo = lce.lce_codigo ");
        buf.append("                        and lce.lce_tipo = '").append("E").append("' ");
        buf.append("                        and lce.lce_situacao = '").append("O").append("' ");
        buf.append("  where lce.fil_codigo = ").append(filial);
        buf.append("    and lce.mat_codigo = ").append(material);
        buf.append("    and lce.lce_datahoracancelamento is null ");
        buf.append("  order by lce.lce_conciliacao desc ");
        buf.append("  limit ").append(quantidade);

        Statement st = null;
        try {
            st = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            ArrayList<DadosUltimosCustos> lista = new ArrayList<DadosUltimosCustos>();
            // Each row becomes DadosUltimosCustos(date, unit entry value, quantity), in the
            // query's newest-first order.
            while (rs.next()) {
                lista.add(new DadosUltimosCustos(rs.getDate("data"), rs.getDouble("valor"), rs.getDouble("qtde")));
            }
            // An empty result is reported as null rather than as an empty list.
            if (lista.size() > 0) {
                return lista;
            } else {
                return null;
            }
        } finally {
            // The statement is closed in finally, so it is released even when the query or the row
            // reading throws.
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }
    }
    //</editor-fold>

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // The filial-and-code VO lookup is not served here and always returns null.
        return null;
    }
}
