/*
 * Fills in plan-of-account and cost-centre apportionments for ReceberPagar titles and LanctoCaixa
 * entries that have none, as a command-line batch against a PostgreSQL database. main checks three
 * arguments, then calls ajustaReceberPagar and then ajustaLanctoCaixa. Each pass opens its own
 * statement, queries record keys, loads each bean through its service and skips beans that already
 * have plans. For the rest it drives a fresh PanelPlanoContaCentroCusto to build the new rows and
 * may save the bean. Both passes write the globals in Variaveis (database path, default branch,
 * station) for each record, and they share the static qtdeRegs counter, which is never reset
 * between them.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.financeiro.ReceberPagarService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Classe que tem a finalidade de apropriar os planos de contas / centros de custo automaticamente nos
 * ReceberPagar e LanctoCaixa que não possuem.
 */

public class ApropriacaoAutomatica {

    //Definicao dos acessos.
    private static long ACESSO_ALTERAR_PLANOCONTAS = Long.parseLong("0600400505");
    /**
     * Like the plans-of-account code above, this is parsed from a string with a leading zero, so
     * its value is 600400506; both codes are passed unchanged to every PanelPlanoContaCentroCusto
     * built below.
     */
    private static long ACESSO_ALTERAR_CENTROSCUSTO = Long.parseLong("0600400506");

    //Quantidade de registros
    private static int qtdeRegs = 0;

    /**
     * Gives each title whose plan set is empty a single plan-of-account row for the amount the
     * panel reports, then saves it. contaDebito is used for type "R" titles and contaCredito for
     * the rest. The first title or plan of accounts that cannot be loaded stops the whole pass.
     */
    public static void ajustaReceberPagar(String ipBanco, String contaDebito, String contaCredito) {

        Variaveis.caminhoBanco = "jdbc:postgresql://" + ipBanco + "/evtevex";
        Variaveis.ipBanco = ipBanco;
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = null;
        PlanoContaVO planoConta = null;
        int count = 1;

        // Returning before the try means the finally block is not reached, which needs no cleanup
        // since st is null.
        if (st == null) {
            System.out.println("Statement null");
            return;
        }

        // Only the key columns are read, ordered by branch and then code; each title is loaded in
        // full later through service.get.
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT fil_codigo ");
        sql.append("       ,rpg_codigo ");
        sql.append("   FROM receberpagar ");
        sql.append("  WHERE 1 = -1 ");
        sql.append("  ORDER BY fil_codigo ");
        sql.append("          ,rpg_codigo ");

        try {
            rs = st.executeQuery(sql.toString());
        } catch (SQLException e) {
            System.out.println("Erro ao buscar os receberpagar - " + e.getMessage());
            return;
        }

        try {
            ReceberPagarService service = new ReceberPagarService();
            PlanoContaService planoservice = new PlanoContaService();
            while (rs.next()) {

                // Setando a filial padrao utilizada
                Variaveis.filialPadrao = rs.getString("fil_codigo");

                ReceberPagarBean recpag = (ReceberPagarBean) service.get(rs.getString("fil_codigo"), rs.getString("rpg_codigo"));
                // A title that cannot be loaded ends the whole pass instead of skipping this row;
                // the finally block still closes the statement.
                if (recpag == null) {
                    System.out.println("***Erro ao carregar o bean do receberpagar " + rs.getString("fil_codigo") + " " + rs.getString("rpg_codigo") + " ***");
                    return;
                }

                // Titles with any plan of accounts are left untouched; only the counter and a
                // message reflect them.
                if (recpag.getPlanosContas().size() > 0) {
                    System.out.println("ReceberPagar: " + recpag.getFilial().getCodigo().toString() + " " + recpag.getCodigo() + "  -> COUNT: " + count++
                            + "  -> já configurado - não foi atualizado.");
                    continue;
                }

                // A fresh panel is built for each title, so no plan or cost-centre rows carry over
                // from the previous one.
                panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(recpag, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, ACESSO_ALTERAR_PLANOCONTAS,
                        ACESSO_ALTERAR_CENTROSCUSTO, recpag.getFilial().getCodigo().toString());
                panelPlanoContaCentroCusto.setBean(recpag);
                panelPlanoContaCentroCusto.setPlanoContas(recpag.getPlanosContas());

                // Seta o tipo do lancto atual
                if (recpag.getTipo().equals("R")) {
                    // A receivable (R) is booked as credit and anything else as debit; the same R
                    // test picks the account code further down.
                    panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
                } else {
                    panelPlanoContaCentroCusto.setTipoDebitoCredito("D");
                }

                // Antes de adicionar, deve ser apoiar os planos / centros
                // armazenados em memoria.
                panelPlanoContaCentroCusto.atualizar(recpag);
                // Removendo todos os planos de contas da lista ANTES de calcular o total sem recalculo!
                panelPlanoContaCentroCusto.removerTodosPlanosContas();
                panelPlanoContaCentroCusto.removerTodosCentrosCusto();

                // Totals are recomputed after the panel lists are emptied and before
                // gerarApropriacoes, which receives the panel with 0 and null; the bean each call
                // returns replaces recpag for the rest of the loop.
                recpag = FinanceiroUtil.atualizaTotalSemRecalculo(recpag);
                recpag = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(recpag, panelPlanoContaCentroCusto, 0, null);

                // Escolhe o plano de contas conforme o tipo do título (receber ou pagar)
                if (recpag.getTipo().equals("R")) {
                    // Both codes are looked up within the title's own branch.
                    planoConta = (PlanoContaVO) planoservice.getVO(String.valueOf(recpag.getFilial().getCodigo()), contaDebito);
                } else {
                    planoConta = (PlanoContaVO) planoservice.getVO(String.valueOf(recpag.getFilial().getCodigo()), contaCredito);
                }
                // A code not found in that branch ends the whole pass rather than skipping this
                // title.
                if (planoConta == null) {
                    System.out.println("****Erro ao carregar o bean do plano de contas****");
                    return;
                }
                // This is one plan row for the whole title, marked for insertion, with the
                // branch's default origin and the value the panel reports after gerarApropriacoes
                // has run.
                ReceberPagarPlanoContaBean recpagPlano = new ReceberPagarPlanoContaBean();
                recpagPlano.setFilial(recpag.getFilial());
                recpagPlano.setInserir(true);
                recpagPlano.setOrigem(FinanceiroUtil.getOrigemPadrao(recpag.getFilial()));
                recpagPlano.setPlanoConta(planoConta);
                recpagPlano.setReceberPagar((ReceberPagarVO) recpag.toVO());
                recpagPlano.setValor(panelPlanoContaCentroCusto.buscaValorTituloPlano());

                panelPlanoContaCentroCusto.adicionarPlanoConta(recpagPlano, true, true);

                // New sets built from the panel's lists replace the title's own, so the bean no
                // longer shares a collection object with the panel.
                recpag.setPlanosContas(new HashSet<>(panelPlanoContaCentroCusto.getPlanoContas()));
                recpag.setCentrosCusto(new HashSet<>(panelPlanoContaCentroCusto.getCentrosCusto()));

                System.out.println("ReceberPagar: " + recpag.getFilial().getCodigo().toString() + " " + recpag.getCodigo() + "  -> COUNT: " + count++);
                // Saved through the service with the branch just read from the current query row.
                service.gravaAutoCopiaSemCommit(recpag, 1, Variaveis.filialPadrao, null);

                Conexao.arquivaSQL();

                // count is incremented a second time here, so for a saved title the printed values
                // step by two, e.g. 1 and then 2 for the first title; a skipped title advances it
                // by one.
                System.out.print("  -> COUNT: " + count++);

                // qtdeRegs counts up to 5000 and is reset on the next record, so the extra call
                // happens once every 5001 records that reach this point.
                if (qtdeRegs >= 5000) {
                    Conexao.arquivaSQL();
                    qtdeRegs = 0;
                } else {
                    qtdeRegs++;
                }

            }

            // Called once more after the last row.
            Conexao.arquivaSQL();
        } catch (SQLException sqle) {
            // SQL errors, including those from rs.next, print only the message, while any other
            // exception also prints its stack trace. Both end the pass. The finally block runs on
            // every return inside the try, including the early ones, so it closes the statement
            // and prints the end message each time.
            System.out.println("**" + sqle.getMessage() + "**");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("*" + e.getMessage() + "*");
            return;
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
                System.out.println("\nFim da execução.");
            }
        }

    }

    /**
     * Gives cash entries with no plans the plans and cost centres of every title linked to their
     * baixa, only when the entry's origin is "B" and the baixa has exactly one payment. The entry
     * is saved only when every title had plans. Every other outcome (no payments, several
     * payments, no titles, baixa not found, other origin) saves nothing and at most prints a
     * message.
     */
    public static void ajustaLanctoCaixa(String ipBanco, String contaDebito, String contaCredito) {

        Variaveis.caminhoBanco = "jdbc:postgresql://" + ipBanco + "/evtevex";
        Variaveis.ipBanco = ipBanco;
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = null;
        PlanoContaVO planoConta = null;
        int count = 1;

        if (st == null) {
            System.out.println("Statement null");
            return;
        }

        StringBuilder sql = new StringBuilder();
        // Only entries with a baixalanctocaixa row are read, restricted to branch 1 and a fixed
        // start time onward. Because of the join, an entry with several such rows is returned once
        // per row.
        sql.append(" SELECT lcx.fil_codigo as fil_codigo ");
        sql.append("       ,lcx.lcx_codigo as lcx_codigo ");
        sql.append("       ,lcx.est_codigo as est_codigo ");
        sql.append("   FROM lanctocaixa lcx ");
        sql.append("   JOIN baixalanctocaixa blc on (lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo) ");
        sql.append("  WHERE lcx.lcx_datahora >= '2009-05-01' ");
        sql.append("    AND lcx.fil_codigo = 1 ");
        sql.append("  ORDER BY lcx.fil_codigo ");
        sql.append("          ,lcx.lcx_codigo ");

        try {
            rs = st.executeQuery(sql.toString());
        } catch (SQLException e) {
            System.out.println("Erro ao buscar os lanctocaixa - " + e.getMessage());
            return;
        }

        try {
            LancamentoService service = new LancamentoService();
            boolean deveGerar = true;

            while (rs.next()) {

                // Setando a filial padrao utilizada
                Variaveis.filialPadrao = rs.getString("fil_codigo");
                // The station code is also the third lookup key for service.get below.
                Variaveis.codigoEstacao = rs.getString("est_codigo");

                LancamentoBean lancto = (LancamentoBean) service.get(rs.getString("fil_codigo"), rs.getString("lcx_codigo"), Variaveis.codigoEstacao);
                // Reset for each entry, since the previous entry may have left it false.
                deveGerar = true;

                // An entry that cannot be loaded ends the whole pass, not just this row.
                if (lancto == null) {
                    System.out.println("***Erro ao carregar o bean do lanctocaixa " + rs.getString("fil_codigo") + " " + rs.getString("lcx_codigo") + " ***");
                    return;
                }

                // Se possui planos de contas, não faz nenhuma atualização
                if (lancto.getPlanosContas().size() > 0) {
                    System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                            + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count++ + "  -> já configurado - não foi atualizado.");
                    continue;
                }

                panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(lancto, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, ACESSO_ALTERAR_PLANOCONTAS,
                        ACESSO_ALTERAR_CENTROSCUSTO, lancto.getFilial().getCodigo().toString());
                panelPlanoContaCentroCusto.setBean(lancto);
                panelPlanoContaCentroCusto.setPlanoContas(lancto.getPlanosContas());

                // A null type throws, and the generic catch turns that into the end of the whole
                // pass.
                if (lancto.getTipo() != null) {
                    panelPlanoContaCentroCusto.setTipoDebitoCredito(lancto.getTipo());
                } else {
                    throw new Exception("Tipo não configurado.");
                }

                // As in the ReceberPagar pass, the panel is loaded from the entry and then
                // emptied, so it holds only the rows copied below.
                panelPlanoContaCentroCusto.atualizar(lancto);
                panelPlanoContaCentroCusto.removerTodosPlanosContas();
                panelPlanoContaCentroCusto.removerTodosCentrosCusto();

                // Acertar os planos deste lanctocaixa, a partir dos planos
                // de cada título (ReceberPagar).
                if (lancto.getTipoOrigem() != null) {
                    // Only baixa origins are handled; any other or null origin changes nothing and
                    // goes straight to the batch counter.
                    if (lancto.getTipoOrigem().equalsIgnoreCase("B")) {
                        BaixaBean baixa = new LancamentoService().getBaixaOrigem(lancto);

                        // Tudo certo
                        deveGerar = false;

                        // Each outcome below sets deveGerar: true for no payments, no titles or a
                        // missing baixa, and false for several payments. Only the copy branch can
                        // save, and only when the flag ends false.
                        if (baixa != null) {
                            if (baixa.getFormasPagamento() == null) {
                                // Erro
                                System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                                        + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count + " -> baixa não possui Pagamentos (erro!)"
                                        + " - será gerado pela apropriação automática.");
                                deveGerar = true;

                            } else if (baixa.getFormasPagamento().size() != 1) { // Mais de um pagamento: correção manual
                                System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                                        + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count + " -> baixa possui mais de um Pagamento"
                                        + " - deve-se fazer a correção manual.");
                                deveGerar = false;

                            } else {
                                // Baixa 1:1 - pode ser que a baixa não possua titulo associado
                                if (baixa.getTitulos() == null || baixa.getTitulos().size() <= 0) {
                                    System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                                            + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count + " -> baixa não possui ReceberPagar (erro!)"
                                            + " - será gerado pela apropriação automática.");
                                    deveGerar = true;
                                } else {
                                    LancamentoPlanoContaBean lanctoPlano;
                                    LancamentoCentroCustoBean lanctoCentro;
                                    // Each title of the baixa is visited in set order, and rows
                                    // from all titles accumulate in the same panel.
                                    HashSet<ReceberPagarBean> titulos = (HashSet<ReceberPagarBean>) baixa.getTitulos();
                                    Iterator<ReceberPagarBean> it = titulos.iterator();

                                    // Copia todos os planos de reeceberpagar para o LanctoCaixa
                                    while (it.hasNext()) {
                                        ReceberPagarBean titulo = it.next();

                                        // Título sem plano de contas: interrompe a cópia
                                        if (titulo.getPlanosContas() == null || titulo.getPlanosContas().size() <= 0) {
                                            // Rows already copied from earlier titles stay in the
                                            // panel and the bean, but setting the flag here blocks
                                            // the save below.
                                            deveGerar = true;
                                            break;
                                        }

                                        // Para cada plano de conta, adiciona ele ao LanctoCaixa.
                                        HashSet<ReceberPagarPlanoContaBean> tituloPlanos = (HashSet<ReceberPagarPlanoContaBean>) titulo.getPlanosContas();
                                        Iterator<ReceberPagarPlanoContaBean> it2 = tituloPlanos.iterator();
                                        ReceberPagarPlanoContaBean plano;
                                        while (it2.hasNext()) {
                                            plano = it2.next();

                                            // Null entries in a title's plan set are skipped.
                                            if (plano != null) {
                                                // Cria o LanctoPlano a partir do ReceberPagarPlano
                                                lanctoPlano = new LancamentoPlanoContaBean();
                                                lanctoPlano.setFilial(lancto.getFilial());
                                                lanctoPlano.setInserir(true);
                                                // Origin and value are copied unchanged from the
                                                // title's plan row, so each new row carries the
                                                // title plan's own amount.
                                                lanctoPlano.setOrigem(plano.getOrigem());
                                                lanctoPlano.setPlanoConta(plano.getPlanoConta());
                                                lanctoPlano.setLancamento((LancamentoVO) lancto.toVO());
                                                lanctoPlano.setValor(plano.getValor());
                                                lanctoPlano.setEstacao(lancto.getEstacao());

                                                // Adiciona à lista de planos.
                                                panelPlanoContaCentroCusto.adicionarPlanoConta(lanctoPlano, false, true);
                                            }

                                        } // Fim do while

                                        // Refreshed after each title, so the bean reflects the
                                        // accumulated panel list even when a later title stops the
                                        // copy.
                                        lancto.setPlanosContas(new HashSet<>(panelPlanoContaCentroCusto.getPlanoContas()));

                                        // Se foi informado centro de custo
                                        if (titulo.getCentrosCusto() != null && titulo.getCentrosCusto().size() > 0) {

                                            // Para cada centro de custo, adiciona ele ao LanctoCaixa.
                                            HashSet<ReceberPagarCentroCustoBean> tituloCentros = (HashSet<ReceberPagarCentroCustoBean>) titulo.getCentrosCusto();
                                            // Cost centres are optional: a title without them adds
                                            // none and, unlike a title without plans, does not
                                            // block the save.
                                            Iterator<ReceberPagarCentroCustoBean> it3 = tituloCentros.iterator();
                                            ReceberPagarCentroCustoBean centro;
                                            while (it3.hasNext()) {
                                                centro = it3.next();

                                                if (centro != null) {
                                                    // Cria o LanctoCentro a partir do ReceberPagarCentro
                                                    lanctoCentro = new LancamentoCentroCustoBean();
                                                    lanctoCentro.setFilial(lancto.getFilial());
                                                    lanctoCentro.setInserir(true);
                                                    lanctoCentro.setOrigem(centro.getOrigem());
                                                    lanctoCentro.setCentroCusto(centro.getCentroCusto());
                                                    lanctoCentro.setLancamento((LancamentoVO) lancto.toVO());
                                                    lanctoCentro.setValor(centro.getValor());
                                                    lanctoCentro.setEstacao(lancto.getEstacao());

                                                    // Adiciona à lista de centros.
                                                    panelPlanoContaCentroCusto.adicionarCentroCusto(lanctoCentro, true);
                                                }
                                            } // Fim do while

                                            // Updated only when this title had cost centres.
                                            lancto.setCentrosCusto(new HashSet<>(panelPlanoContaCentroCusto.getCentrosCusto()));
                                        }
                                    } //Fim do while dos recebpagar

                                    // Saved once, after all titles, only when the copy finished
                                    // without stopping at a title without plans.
                                    if (!deveGerar) {
                                        service.gravaAutoCopiaSemCommit(lancto, 1, Variaveis.filialPadrao, null);
                                    }

                                    // Runs for every entry that reached the copy branch, whether
                                    // or not it was saved.
                                    Conexao.arquivaSQL();

                                    // O LanctoCaixa deve receber todos os planos dos seus respectivos Titulos

                                    System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                                            + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count + " -> origem baixa -> gerado pelos ReceberPagar.");

                                }

                            }

                        } else {
                            // a baixa não foi encontrada!!!
                            System.out.println("LanctoCaixa: " + lancto.getFilial().getCodigo().toString() + " " + lancto.getCodigo() + " est "
                                    + lancto.getEstacao().getCodigo() + "    -> COUNT: " + count + " -> a origem é baixa, mas a baixa não foi"
                                    + " encontrada (erro!) - será gerado pela apropriação automática.");
                            deveGerar = true;
                        }

                    }
                }

                // qtdeRegs is static and not reset when this method starts, so the count continues
                // from the ReceberPagar pass. It counts entries that get past the
                // already-configured check.
                if (qtdeRegs >= 5000) {
                    Conexao.arquivaSQL();
                    qtdeRegs = 0;
                } else {
                    qtdeRegs++;
                }

            }
            // Called once more after the last row.
            Conexao.arquivaSQL();
        } catch (SQLException sqle) {
            // As in the ReceberPagar pass, both handlers end the pass, and the finally block
            // closes the statement.
            System.out.println("**" + sqle.getMessage() + "**");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("*" + e.getMessage() + "*");
            return;
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
                System.out.println("\nFim da execução.");
            }
        }

    }

    /**
     * Expects the database host, then the two account codes that both passes receive as
     * contaDebito and contaCredito. With fewer than three arguments it prints which one is missing
     * and returns without touching the database. Otherwise the passes run in order, each with its
     * own statement, and System.exit(0) ends the process afterwards.
     */
    public static void main(String[] args) {
        String linha = "";

        if (args.length < 1 || args[0] == null) {
            System.out.println("O IP do banco não foi informado");
            return;
        } else if (args.length < 2 || args[1] == null) {
            System.out.println("O código do plano de contas para apropriação do valor restante não foi informado");
            return;
        } else if (args.length < 3 || args[2] == null) {
            System.out.println("O código do centro de custo para apropriação do valor restante não foi informado");
            return;
        }

        System.out.println("Deseja executar alterações sobre os ReceberPagar (\"sim\", \"nao\")? ");
        System.out.println("Iniciando correção dos ReceberPagar\n");
        ajustaReceberPagar(args[0], args[1], args[2]);

        System.out.println("Deseja executar alterações sobre os LanctoCaixa (\"sim\", \"nao\")? ");
        System.out.println("Iniciando correção dos LanctoCaixa\n");
        ajustaLanctoCaixa(args[0], args[1], args[2]);

        System.exit(0);

    }

}
