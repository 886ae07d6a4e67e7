package evtevex.service.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O agendamento de um horário como a tela de agendamento o grava (Agendamento.novo): ele ocupa o horário da sala,
 * que a agenda conta ao oferecer o horário, e a requisição passa a constar como já agendada.
 */
class AgendamentoServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void agendamentoOcupaOHorarioDaSalaEMarcaARequisicaoComoAgendada() throws Exception {
        BancoLocal.conectar();
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        SalaAtendimentoVO sala = new SalaAtendimentoVO();
        sala.setCodigo(91);
        RequisicaoVO requisicao = new RequisicaoVO();
        requisicao.setFilial(filial);
        requisicao.setCodigo(9101);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setFilial(filial);
        usuario.setCodigo("teste");
        // o horário clicado guarda os segundos da data do painel: o agendamento fica no minuto do horário
        Date horario = new GregorianCalendar(2030, Calendar.DECEMBER, 16, 15, 30, 47).getTime();
        AgendamentoBean agendamento = new AgendamentoBean();
        agendamento.setDataHora(new Date());
        agendamento.setDataHoraAgendamento(horario);
        agendamento.setFilial(filial);
        agendamento.setRequisicao(requisicao);
        agendamento.setSalaAtendimento(sala);
        agendamento.setSituacao("A");
        agendamento.setUsuario(usuario);
        agendamento.setBloqueado(false);
        agendamento.setHorarioAberto(false);

        AgendamentoService service = new AgendamentoService();
        service.gravaAutoCopiaSemCommit(agendamento, 0, "1", null);

        assertEquals(1, service.getQuantidadeAgendamentosDataHora("1", sala, new GregorianCalendar(2030, Calendar.DECEMBER, 16, 15, 30).getTime()));
        assertEquals(1, service.pesquisaAgendamento(requisicao));
    }
}
