/*
 * Checks that LogRastreabilidadeService.load returns rows of lograstreabilidade when given the
 * kind of where clause the audit screen builds: a table list, a date range on the day part of
 * ras_datahora, a key pattern and an ordering. One test inserts a trace row directly and expects
 * it back with its login. The other registers a connected-user row for the current backend
 * process, inserts and updates a convenios row, and expects two trace rows carrying that login.
 * The update row's stored operation is then turned into old and new column values through
 * AuditoriaLog.carregaCamposAntigo.
 */
package evtevex.service.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.laboratorio.configuracao.log.AuditoriaLog;
import evtevex.laboratorio.configuracao.log.LogRegistroMudanca;
import evtevex.model.bean.log.LogRastreabilidadeBean;
import evtevex.util.StringUtil;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Auditoria de log: a consulta da tela (tabelas, período) lista os registros de rastreabilidade gravados.
 */
class LogRastreabilidadeServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void consultaDaAuditoriaListaOsRegistrosDoPeriodo() throws Exception {
        // The row goes straight into the trace table, so this test covers only the query and the
        // mapping to beans, not how rows are written.
        BancoLocal.executar("insert into lograstreabilidade (ras_tabela, ras_chave, ras_tipooperacao, ras_operacao, ras_loginusuario, ras_datahora) "
                + "values ('convenios', 'con_codigo=901', 'I', '<con_fantasia>UNIMED</con_fantasia>', 'tentativa', '2026-12-15 10:00')");

        // Casting to date compares whole days, so a row at 10:00 on the last day of the range
        // still passes the upper bound.
        Set<LogRastreabilidadeBean> logs = new LogRastreabilidadeService().load(" where ras_tabela in ('convenios')"
                + " and cast(ras_datahora as date) >= '2026-12-01' and cast(ras_datahora as date) <= '2026-12-31'"
                + " and ras_chave like '%con_codigo=901%' order by ras_filialorigem, ras_datahora");

        assertEquals(1, logs.size());
        assertEquals("tentativa", logs.iterator().next().getUsuario());
    }

    @Test
    void alteracaoDeTabelaConfiguradaGravaATrilhaQueATelaLista() throws Exception {
        // a sessao do usuario, como o servidor de estacoes a grava no login
        BancoLocal.executar("insert into usuarioconectado (usc_oid, usc_login, usc_filial) values (pg_backend_pid(), 'admin', 1)",
                "insert into convenios (fil_codigo, con_codigo, con_razao) values (1, 902, 'UNIMED')",
                "update convenios set con_razao = 'UNIMED SUL' where fil_codigo = 1 and con_codigo = 902");

        // The current_date bound keeps only rows written today, and the key pattern picks code
        // 902.
        Set<LogRastreabilidadeBean> logs = new LogRastreabilidadeService().load(" where ras_tabela in ('convenios')"
                + " and cast(ras_datahora as date) >= current_date and ras_chave like '%con_codigo=902%' order by ras_filialorigem, ras_datahora");

        // One row is expected for the insert and one for the update, and each must carry 'admin',
        // a login that appears only in the session row inserted above.
        assertEquals(2, logs.size());
        LogRastreabilidadeBean alteracao = null;
        for (LogRastreabilidadeBean log : logs) {
            assertEquals("admin", log.getUsuario());
            if (log.getTipoOperacao().equals("U")) {
                alteracao = log;
            }
        }
        boolean razao = false;
        // The "campo" values are pulled from the update's operation text and passed with the row;
        // alteracao is only set when some row has operation type U.
        for (LogRegistroMudanca mudanca : AuditoriaLog.carregaCamposAntigo(alteracao, StringUtil.getValores(alteracao.getOperacao(), "campo"))) {
            if (mudanca.getColunaAlterada().equals("con_razao")) {
                // The flag holds the result for the last con_razao entry seen.
                razao = "UNIMED".equals(mudanca.getValorAnterior()) && "UNIMED SUL".equals(mudanca.getValorNovo());
            }
        }
        assertTrue(razao);
    }
}
