package evtevex.service.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.bean.log.LogRastreabilidadeBean;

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
        BancoLocal.executar("insert into lograstreabilidade (ras_tabela, ras_chave, ras_tipooperacao, ras_operacao, ras_loginusuario, ras_datahora) "
                + "values ('convenios', 'con_codigo=901', 'I', '<con_fantasia>UNIMED</con_fantasia>', 'tentativa', '2026-12-15 10:00')");

        Set<LogRastreabilidadeBean> logs = new LogRastreabilidadeService().load(" where ras_tabela in ('convenios')"
                + " and cast(ras_datahora as date) >= '2026-12-01' and cast(ras_datahora as date) <= '2026-12-31'"
                + " and ras_chave like '%con_codigo=901%' order by ras_filialorigem, ras_datahora");

        assertEquals(1, logs.size());
        assertEquals("tentativa", logs.iterator().next().getUsuario());
    }
}
