package evtevex.laboratorio.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * Static helpers to find the Caixa account and to recompute the totals of ReceberPagarBean and
 * LancamentoBean. Every total method reads getTipo() without a null check, so the type must be
 * set.
 */
public class FinanceiroUtil {

    /**
     * Busca pela configuração da Conta Caixa padrão
     *
     * @param filial
     * @return a Conta Caixa encontrada, ou null se nenhuma for encontrada
     */
    public static ContaCorrenteBean getContaCaixaPadrao(String filial) {
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        StringBuffer buf = new StringBuffer("");
        int codigo = -1;
        ContaCorrenteBean bean = null;

        // The station's local "contaCaixa" setting wins when it is present and numeric; otherwise
        // the general setting is used. A code of -1 or lower skips the direct lookup.
        if (ParametrosLocais.getParametro("contaCaixa") != null && Funcoes.isNumeric(ParametrosLocais.getParametro("contaCaixa"))) {
            codigo = Integer.parseInt(ParametrosLocais.getParametro("contaCaixa"));
        } else {
            codigo = ParametrosGerais.getContaCaixa();
        }
        if (codigo > -1) {
            try {
                // An empty filial falls back to Variaveis.filialPadrao.
                bean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial, String.valueOf(codigo));
            } catch (ThreadDaoException e) {
                // A load failure is shown to the user and the search below still runs.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da Conta Caixa: " + codigo + ".\n" + e.getMessage(), e.getStackTrace());
            }
        }
        // An inactive configured account is never returned from here; the search below runs
        // instead, as it does when nothing was loaded.
        if (bean != null && !bean.getInativa()) {
            return bean;
        }
        buf.delete(0, buf.length());
        // Picks an active account of type "X", compared case-insensitively, in the filial; with
        // several matches the row taken depends on the database, since there is no ORDER BY.
        buf.append("select cco_reduzido from contacorrente where fil_codigo = ");
        buf.append(Funcoes.textoVazio(filial) ? Variaveis.filialPadrao : filial);
        buf.append(" and upper(cco_tipo) = upper('");
        buf.append("X");
        buf.append("') and cco_inativa = false ");
        try {
            rs = Conexao.executeQuery(st, buf.toString());
            // With no matching row, codigo keeps the value set above.
            if (rs.next()) {
                codigo = rs.getInt("cco_reduzido");
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar por uma Conta Caixa.\n" + e.getMessage(), e.getStackTrace());
        }
        if (codigo > -1) {
            try {
                bean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, String.valueOf(codigo));
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da Conta Caixa: " + codigo + ".\n" + e.getMessage(), e.getStackTrace());
            }
        } else {
            // Reached only when no code was found at all; bean is still null here, so the method
            // returns null.
            Funcoes.mensagem(Laboratorio.getInstancia(), "Nenuma Conta Caixa padrão foi encontrada, verifique a configuração da estação.", 1);
        }
        return bean;
    }

    /**
     * Returns false when no account matches filial and codigoConta, so a missing account reads as
     * active. Both values go into the SQL unquoted, so they must be numeric text.
     */
    public static boolean contaInativa(Statement st, String filial, String codigoConta) throws SQLException {
        StringBuilder bui = new StringBuilder("select cco_inativa from contacorrente ");

        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and cco_reduzido = ").append(codigoConta);
        ResultSet rs = Conexao.executeQuery(st, bui);
        return rs.next() ? rs.getBoolean(1) : false;
    }

    /**
     * Returns null only when no account row matches; a NULL hpa_codigo comes back from getInt as
     * 0.
     */
    public static Integer getHistoricoPadrao(Statement st, String filial, String codigoConta) throws SQLException {
        StringBuilder bui = new StringBuilder("select hpa_codigo from contacorrente ");

        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and cco_reduzido = ").append(codigoConta);
        ResultSet rs = Conexao.executeQuery(st, bui);
        return rs.next() ? Integer.valueOf(rs.getInt("hpa_codigo")) : null;
    }

    /**
     * Atualiza os totais sem chamar algum recálculo adicional
     *
     * @param titulo
     */
    public static ReceberPagarBean atualizaTotalSemRecalculo(ReceberPagarBean titulo) {
        BigDecimal valor = null;
        int arredond = ParametrosGerais.getCasasPrecoExame();
        int mode = ParametrosGerais.getArredondamentoPrecoExame();

        // Amounts go through toString, so each BigDecimal holds the decimal text of the value
        // rather than its binary expansion; a null amount counts as zero.
        valor = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString());
        // Type "R" subtracts every tax field, both own and retained; any other type ignores those
        // fields and adds ICMS and IPI instead. Example for "R": valor 100.00 + multa 2.00 + juro
        // 1.50 - desconto 5.00 - PIS 0.65 = 97.85.
        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? "0" : titulo.getValorMulta().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? "0" : titulo.getValorJuro().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? "0" : titulo.getValorAcrescimo().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? "0" : titulo.getValorDesconto().toString()));
            valor = valor.add(new BigDecimal(titulo.getTaxa() == null ? "0" : titulo.getTaxa().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorFrete() == null ? "0" : titulo.getValorFrete().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCofinsValor() == null ? "0" : titulo.getCofinsValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCsllValor() == null ? "0" : titulo.getCsllValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getInssValor() == null ? "0" : titulo.getInssValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIrrfValor() == null ? "0" : titulo.getIrrfValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getPisValor() == null ? "0" : titulo.getPisValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIssRetidoValor() == null ? "0" : titulo.getIssRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getInssRetidoValor() == null ? "0" : titulo.getInssRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCofinsRetidoValor() == null ? "0" : titulo.getCofinsRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getCsllRetidoValor() == null ? "0" : titulo.getCsllRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getIrrfRetidoValor() == null ? "0" : titulo.getIrrfRetidoValor().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getPisRetidoValor() == null ? "0" : titulo.getPisRetidoValor().toString()));
        } else {
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? "0" : titulo.getValorMulta().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? "0" : titulo.getValorJuro().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? "0" : titulo.getValorAcrescimo().toString()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? "0" : titulo.getValorDesconto().toString()));
            valor = valor.add(new BigDecimal(titulo.getTaxa() == null ? "0" : titulo.getTaxa().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorFrete() == null ? "0" : titulo.getValorFrete().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorIcms() == null ? "0" : titulo.getValorIcms().toString()));
            valor = valor.add(new BigDecimal(titulo.getValorIpi() == null ? "0" : titulo.getValorIpi().toString()));
        }
        // Scale and rounding mode come from the exam-price settings, so this total can differ in
        // its decimals from atualizaTotal, which always rounds to 2 places HALF_UP. mode goes to
        // the int overload of setScale, so it must be one of the BigDecimal ROUND_* constants.
        valor = valor.setScale(arredond, mode);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }

    /**
     * Atualiza os totais sem chamar algum recálculo adicional
     *
     * @param titulo
     */
    public static LancamentoBean atualizaTotalSemRecalculo(LancamentoBean titulo) {
        BigDecimal valor = null;

        // new BigDecimal(double) keeps the exact binary value of each double (0.1 becomes
        // 0.1000000000000000055...), so the sums carry tiny tails until the final setScale(2,
        // HALF_UP) rounds them away.
        valor = new BigDecimal(titulo.getValor() == null ? 0 : titulo.getValor().doubleValue());
        // Type "C" adds multa, juro and acréscimo and subtracts desconto; any other type inverts
        // all four signs. Example for a non-"C" entry: valor 100, multa 2, desconto 5 gives 100 -
        // 2 + 5 = 103.00.
        if (titulo.getTipo().equalsIgnoreCase("C")) {
            valor = valor.add(new BigDecimal(titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorAcrescimo() == null ? 0.00 : titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorDesconto() == null ? 0.00 : titulo.getValorDesconto().doubleValue()));
        } else {
            valor = valor.subtract(new BigDecimal(titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue()));
            valor = valor.subtract(new BigDecimal(titulo.getValorAcrescimo() == null ? 0.00 : titulo.getValorAcrescimo().doubleValue()));
            valor = valor.add(new BigDecimal(titulo.getValorDesconto() == null ? 0.00 : titulo.getValorDesconto().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }

    public static AbstractThreadBean atualizaTotal(AbstractThreadBean titulo) {
        // Any bean that is not a ReceberPagarBean is cast to LancamentoBean, so another subtype
        // throws ClassCastException.
        if (titulo instanceof ReceberPagarBean) {
            return atualizaTotal((ReceberPagarBean) titulo);
        } else {
            return atualizaTotal((LancamentoBean) titulo);
        }
    }

    private static AbstractThreadBean atualizaTotal(ReceberPagarBean titulo) {
        BigDecimal valor = new BigDecimal(0);

        valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
        // For "R" all tax fields reduce the total; for other types the own taxes (COFINS, CSLL,
        // INSS, IRRF, PIS) are added and only the retained ones are subtracted. ICMS and IPI are
        // never read here, unlike atualizaTotalSemRecalculo.
        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
            valor = valor.add(titulo.getTaxa() == null ? new BigDecimal(0) : new BigDecimal(titulo.getTaxa().doubleValue()));
            valor = valor.add(titulo.getValorFrete() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorFrete().doubleValue()));
            valor = valor.subtract(titulo.getCofinsValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor().doubleValue()));
            valor = valor.subtract(titulo.getInssValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor().doubleValue()));
            valor = valor.subtract(titulo.getPisValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor().doubleValue()));
            valor = valor.subtract(titulo.getIssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getInssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCofinsRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getPisRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor().doubleValue()));
        } else {
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
            valor = valor.add(titulo.getTaxa() == null ? new BigDecimal(0) : new BigDecimal(titulo.getTaxa().doubleValue()));
            valor = valor.add(titulo.getValorFrete() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorFrete().doubleValue()));
            valor = valor.add(titulo.getCofinsValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsValor().doubleValue()));
            valor = valor.add(titulo.getCsllValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllValor().doubleValue()));
            valor = valor.add(titulo.getInssValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssValor().doubleValue()));
            valor = valor.add(titulo.getIrrfValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfValor().doubleValue()));
            valor = valor.add(titulo.getPisValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisValor().doubleValue()));
            valor = valor.subtract(titulo.getIssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getInssRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getInssRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCofinsRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCofinsRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getCsllRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getCsllRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getIrrfRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getIrrfRetidoValor().doubleValue()));
            valor = valor.subtract(titulo.getPisRetidoValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getPisRetidoValor().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }

    private static AbstractThreadBean atualizaTotal(LancamentoBean titulo) {
        BigDecimal valor = new BigDecimal(0);

        // The type is not read here: multa, juro and acréscimo always add and desconto always
        // subtracts, whereas atualizaTotalSemRecalculo inverts the signs for types other than "C".
        valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
        valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
        valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
        valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
        valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        titulo.setValorTotal(valor.doubleValue());
        return titulo;
    }

    /**
     *
     * @param titulo
     * @return o total sem levar em consideração os impostos
     */
    public static Double getTotalSemImpostos(ReceberPagarBean titulo) {
        BigDecimal valor = new BigDecimal(0);

        // Non-"R" titles come out negative, so the result also carries the direction. Example:
        // tipo "P", valor 100, multa 2, desconto 5 gives -97.00. Taxa and frete are left out in
        // both branches, as are all tax fields.
        if (titulo.getTipo().equalsIgnoreCase("R")) {
            valor = valor.add(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
            valor = valor.add(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.add(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.add(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.subtract(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        } else {
            valor = valor.subtract(titulo.getValor() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValor().doubleValue()));
            valor = valor.subtract(titulo.getValorMulta() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorMulta().doubleValue()));
            valor = valor.subtract(titulo.getValorJuro() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorJuro().doubleValue()));
            valor = valor.subtract(titulo.getValorAcrescimo() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorAcrescimo().doubleValue()));
            valor = valor.add(titulo.getValorDesconto() == null ? new BigDecimal(0) : new BigDecimal(titulo.getValorDesconto().doubleValue()));
        }
        valor = valor.setScale(2, RoundingMode.HALF_UP);
        return valor.doubleValue();
    }

    public static AbstractThreadBean atualizaValores(AbstractThreadBean titulo, Date dataConciliacao) {
        // Same dispatch rule by runtime type as atualizaTotal: anything not a ReceberPagarBean is
        // cast to LancamentoBean.
        if (titulo instanceof ReceberPagarBean) {
            return atualizaValores((ReceberPagarBean) titulo, dataConciliacao);
        } else {
            return atualizaValores((LancamentoBean) titulo, dataConciliacao);
        }
    }
}
