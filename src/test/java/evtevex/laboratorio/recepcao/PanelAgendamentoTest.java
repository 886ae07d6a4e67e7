/*
 * Checks that the scheduling panel lists a room's appointments for one day in time order, even
 * when the appointment codes run the other way. Six requisitions, exam rows, appointment links and
 * appointments are generated with generate_series. The panel's thread is stopped, and
 * buscaAgendamentos loads room 94 on branch 1 between 08:00 and 18:00 in 60-minute steps. desfaz
 * restores the branch global and calls BancoLocal.desfazer.
 */
package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;

import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O dia de uma sala com agendamentos cujos códigos não seguem os horários: o painel os carrega na ordem dos horários.
 */
class PanelAgendamentoTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void agendamentosDoDiaFicamNaOrdemDosHorarios() throws Exception {
        // Each i from 1 to 6 produces requisition, link and appointment 9400 + i. The appointment
        // time is 18:00 minus i hours, so 9401 falls at 17:00 and 9406 at 12:00, all inside the
        // panel's 08:00–18:00 window.
        BancoLocal.executar("insert into salaatendimento (fil_codigo, sal_codigo, sal_descricao, sal_qtdecoletadores) values (1, 94, 'SALA 94', 1)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'A94', 'AGENDA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo) values (1, 'A94', 94)",
            "insert into requisicao (fil_codigo, req_codigo) select 1, 9400 + i from generate_series(1, 6) i",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao) select 1, 9400 + i, 'A94', 94, 'T' from generate_series(1, 6) i",
            "insert into agendamentoexamerequisicao (fil_codigo, agd_codigo, req_codigo, exa_codigo, mco_codigo) select 1, 9400 + i, 9400 + i, 'A94', 94 from generate_series(1, 6) i",
            // o código maior tem o horário mais cedo: 9401 às 17h ... 9406 às 12h
            "insert into agendamento (fil_codigo, agd_codigo, req_codigo, agd_datahoraagenda, agd_situacao, sal_codigo) "
                + "select 1, 9400 + i, 9400 + i, timestamp '2030-12-16 18:00' - i * interval '1 hour', 'A', 94 from generate_series(1, 6) i");
        Variaveis.filialPadrao = "1";
        SalaAtendimentoBean sala = new SalaAtendimentoBean();
        sala.setCodigo(94);
        PanelAgendamento painel = new PanelAgendamento(null, null, false);
        // The thread is stopped and the hours and interval are set before buscaAgendamentos, which
        // then loads this room for branch 1 on the same day the inserts used.
        painel.pararThread();
        painel.setHoraInicial(Time.valueOf("08:00:00"));
        painel.setHoraFinal(Time.valueOf("18:00:00"));
        painel.setIntervalo(60);
        painel.buscaAgendamentos(sala, 1, java.sql.Date.valueOf("2030-12-16"));

        List<Integer> codigos = new ArrayList<Integer>();
        for (RepresentacaoAgendamento rep : painel.getAgendamentos()) {
            codigos.add(rep.getAgendamento().getCodigo());
        }
        // Expected earliest first, from 9406 at 12:00 to 9401 at 17:00, which is the reverse of
        // code order.
        assertEquals(List.of(9406, 9405, 9404, 9403, 9402, 9401), codigos);
    }
}
