/*
 * Reads single invoices by branch and code, and answers questions about one invoice: whether its
 * commission was generated, whether it was checked, which payable titles are its commission, and
 * how much is left to bill on invoices. String keys pass through numero, so each value written
 * into the SQL is a parsed long. getBean also fills the comissaoGerada flag through
 * isComissaoGerada and treats an SQL failure there as false. getVO by code alone uses
 * Variaveis.filialPadrao as the branch.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.service.financeiro.ReceberPagarService;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

public class FaturaDao extends AbstractThreadDao {

    @SuppressWarnings("unchecked")
    public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
        Set fats = load(FaturaBean.class, " where fil_codigo = " + numero(filial) + " and fat_codigo = " + numero(codigo));
        // Both no match and more than one match give null, so only a unique row is ever returned.
        if (fats == null || (fats != null && fats.size() == 0)) {
            return null;
        } else if (fats.size() > 1) {
            return null;
        } else {
            FaturaBean fat = (FaturaBean) fats.toArray()[0];

            try {
                // A failing commission check does not fail the load; the flag just becomes false.
                fat.setComissaoGerada(isComissaoGerada(fat));
            } catch (SQLException sqle) {
                fat.setComissaoGerada(false);
            }

            return fat;
        }
    }

    /**
     * Verifica se a fatura já teve a comissão gerada ou se possui título de
     * comissão em aberto ou confirmado
     */
    public boolean isComissaoGerada(String filial, String codigoFatura) throws SQLException {
        // Only the branch and the code are set, because the private overload reads nothing else.
        // Integer.parseInt throws NumberFormatException for null or non-numeric text.
        FaturaBean fatura = new FaturaBean();
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        fatura.setFilial(filialVO);
        fatura.setCodigo(Integer.parseInt(codigoFatura));

        return isComissaoGerada(fatura);
    }

    /**
     * Returns true when the query returns any row. The invoice must link through faturarequisicao,
     * requisicao, convenios and convenioentidade to an entidade, because these are inner joins. It
     * must also have fat_datacomissao set, or at least one receberpagar title reached through
     * notafiscal and faturanotafiscal with origem "C", tipo "P" and situacao "A" or "Q".
     */
    private boolean isComissaoGerada(FaturaBean fatura) throws SQLException {

        // An incomplete bean answers false without touching the database.
        if (fatura == null || fatura.getFilial() == null || fatura.getCodigo() == null) {
            return false;
        }

        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        buf.append(" select distinct a.* ");
        buf.append("   from fatura a ");
        buf.append("   join faturarequisicao fre on a.fil_codigo = fre.fil_codigo and a.fat_codigo = fre.fat_codigo ");
        buf.append("   join requisicao req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join convenioentidade cen on con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo ");
        buf.append("   join entidade ent on cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo ");
        buf.append("  where a.fil_codigo = ").append(fatura.getFilial().getCodigo());
        buf.append("    and a.fat_codigo = ").append(fatura.getCodigo());
        buf.append("    and (a.fat_datacomissao IS NOT NULL ");
        buf.append("         or (select COUNT(1) ");
        buf.append("               from receberpagar rpg ");
        buf.append("               join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo ");
        buf.append("               join faturanotafiscal fnf on nfi.fil_codigo = fnf.fil_codigo and nfi.nfi_codigo = fnf.nfi_codigo ");
        buf.append("               join fatura fat on fnf.fil_codigo = fat.fil_codigo and fnf.fat_codigo = fat.fat_codigo ");
        buf.append("              where fat.fat_codigo = a.fat_codigo ");
        buf.append("                and fat.fil_codigo = a.fil_codigo ");
        buf.append("                and rpg.rpg_origem = '").append("C").append("' ");
        buf.append("                and rpg.rpg_tipo = '").append("P").append("' ");
        buf.append("                and rpg.rpg_situacao IN ('").append("A").
                append("', '").append("Q").append("') ");
        buf.append("            ) > 0) ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        // Only the presence of a row matters; statement and result set are closed on both
        // branches.
        if (rs.next()) {
            Conexao.fecharStatement(st);
            rs.close();
            return true;
        } else {
            Conexao.fecharStatement(st);
            rs.close();
            return false;
        }
    }

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // The same uniqueness rule as getBean, but it returns the VO without the commission flag.
        Set fats = loadVO(FaturaVO.class, " where fil_codigo = " + numero(filial) + " and fat_codigo = " + numero(codigo));
        if (fats == null || (fats != null && fats.size() == 0)) {
            return null;
        } else if (fats.size() > 1) {
            return null;
        } else {
            return (AbstractThreadVO) fats.toArray()[0];
        }
    }

    @Override
    public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
        return super.voToBean(vo, classeBean);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return getVO(Variaveis.filialPadrao, codigo);
    }

    /**
     * Returns true only when the invoice exists and fat_dtconferencia is not null; a missing
     * invoice gives false. The finally block closes the statement even when returning from inside
     * the try.
     */
    public boolean isFaturaConferida(String filial, String codigoFatura) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select case when fat_dtconferencia IS NULL then false else true end as conferida ");
        buf.append("   from fatura ");
        buf.append("  where fil_codigo = ").append(numero(filial));
        buf.append("    and fat_codigo = ").append(numero(codigoFatura));

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getBoolean("conferida");
            }
        } finally {
            Conexao.fecharStatement(st);
        }

        return false;
    }

    /**
     * Recupera os titulos em Contas a Pagar que são de comissao referente à
     * fatura especificada
     */
    public ArrayList<ReceberPagarBean> getTitulosComissaoFatura(String codigoFilial, String codigoFatura) throws Exception {
        // Reads the faturareceberpagar links of type "C" for the invoice. Each linked rpg_codigo
        // is loaded as a full ReceberPagarBean through ReceberPagarService, using the caller's
        // branch code. It returns null, not an empty list, when there is no link.
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo ");
        buf.append("       ,rpg_codigo ");
        buf.append("   from faturareceberpagar ");
        buf.append("  where fil_codigo = ").append(numero(codigoFilial));
        buf.append("    and fat_codigo = ").append(numero(codigoFatura));
        buf.append("    and frp_tipo = '").append("C").append("' ");

        ArrayList<ReceberPagarBean> listaRecPag = null;
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                listaRecPag = new ArrayList<ReceberPagarBean>();
                ReceberPagarService service = new ReceberPagarService();
                // The first rs.next() was spent choosing between null and a list, so a do-while
                // keeps that row.
                do {
                    listaRecPag.add((ReceberPagarBean) service.get(codigoFilial, rs.getString("rpg_codigo")));
                } while (rs.next());

                return listaRecPag;
            } else {
                return null;
            }
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public BigDecimal getValorRestanteFatura(String codigoFilial, String codigoFatura) throws SQLException {
        StringBuilder buf = new StringBuilder();
        // The remainder is the gross total minus all fnf_valorfatura linked to the invoice. The
        // gross is exames + materiais + adicional + despcobranca, plus acréscimo % and minus
        // desconto % of exames + materiais. Example: 800 + 200 + 50 + 10 + 50 − 100 = 1010; with
        // notes of 400 the result is 610. The LEFT JOIN and COALESCE give the full gross when no
        // note exists.
        buf.append(" select (fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)) - SUM(COALESCE(fnf.fnf_valorfatura, 0)) as valorRestante ");
        buf.append("   from fatura fat ");
        buf.append("   left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo ");
        buf.append("  where fat.fil_codigo = ").append(numero(codigoFilial));
        buf.append("    and fat.fat_codigo = ").append(numero(codigoFatura));
        // Grouping by the invoice columns lets the per-invoice expression sit beside SUM while
        // producing one row for the invoice.
        buf.append("  group by fat.fat_totalexames ");
        buf.append("          ,fat.fat_totalmateriais ");
        buf.append("          ,fat.fat_adicional ");
        buf.append("          ,fat_despcobranca ");
        buf.append("          ,fat_percacrescimo ");
        buf.append("          ,fat_percdesconto ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getBigDecimal("valorRestante");
            }

        } finally {
            Conexao.fecharStatement(st);
        }

        // Reached when no invoice matches the branch and code.
        return null;
    }

    /**
     * Trims the text and writes it back through Long.parseLong, so " 007 " becomes "7". Null stays
     * null, and non-numeric text throws NumberFormatException.
     */
    private static String numero(String valor) {
        if (valor == null) {
            return null;
        }
        return String.valueOf(Long.parseLong(valor.trim()));
    }
}
