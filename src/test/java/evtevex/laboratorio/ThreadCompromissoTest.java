package evtevex.laboratorio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.mensagens.IAvisaMensagens;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Lembrete de compromisso: o compromisso que um usuário marca também para outro (a linha do outro é gravada sem
 * código, que vem da sequência) é avisado ao outro pela thread de compromissos da estação dele.
 */
class ThreadCompromissoTest {

    private final String login = Variaveis.login;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.login = login;
        Field f = Laboratorio.class.getDeclaredField("threadCompromisso");
        f.setAccessible(true);
        f.set(null, null);
        BancoLocal.desfazer();
    }

    @Test
    void compromissoMarcadoParaOutroUsuarioChegaNoLembreteDele() throws Exception {
        // como AgendarCompromisso grava: a linha do criador com o código, a do convidado só com o código pai
        BancoLocal.executar("insert into usuariocompromisso (usr_codigo, uco_datahora, uco_duracao, uco_titulo, uco_assunto, uco_tempolembrete, uco_lembrado, uco_codigo) "
                + "values ('ANA', current_timestamp + interval '1 day', 30, 'Calibracao', '', 5, false, 90001)",
            "insert into usuariocompromisso (usr_codigo, uco_datahora, uco_duracao, uco_titulo, uco_assunto, uco_tempolembrete, uco_lembrado, uco_codigopai) "
                + "values ('BRUNO', current_timestamp + interval '1 day', 30, 'Calibracao', '', 5, false, 90001)");
        ThreadCompromisso thread = new ThreadCompromisso(true);
        Field f = Laboratorio.class.getDeclaredField("threadCompromisso");
        f.setAccessible(true);
        f.set(null, thread);
        AtomicInteger avisos = new AtomicInteger();
        IAvisaMensagens ouvinte = avisos::incrementAndGet;
        thread.addAvisaMensagem(ouvinte);
        Variaveis.login = "BRUNO";
        try {
            Method verificar = ThreadCompromisso.class.getDeclaredMethod("verificarCompromisso");
            verificar.setAccessible(true);
            verificar.invoke(thread);
        } finally {
            thread.removeAvisaMensagem(ouvinte);
        }
        assertEquals(1, avisos.get());
    }
}
