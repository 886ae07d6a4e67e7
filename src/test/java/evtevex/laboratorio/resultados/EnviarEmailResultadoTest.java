/*
 * Two tests on the result e-mail screen, both reaching private members by reflection. The first
 * seeds requisition 9711 and runs atualizaDadosRequisicoes with an attachment descriptor, as the
 * send path does. It then consults, selects the first client row and flushes the event thread
 * before reading the second-copy grid. The second builds inner-class instances through nova and
 * calls criarEmail for a branch with no PDF e-mail set up, then checks that the client's sent flag
 * stays false. Each test sets the default branch to "1"; desfaz restores it and calls
 * BancoLocal.desfazer.
 */
package evtevex.laboratorio.resultados;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.util.ModeloGridTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Enviar e-mail de resultados: o envio grava a data e hora nos exames da requisição 9711, que voltam na aba Segunda
 * via com a data e a hora do envio.
 */
class EnviarEmailResultadoTest {

    /**
     * Captured per test instance, before the test overwrites the static, so desfaz can restore it.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void segundaViaMostraADataEAHoraDoEnvio() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_razao, con_fantasia) values (1, 97, 'PARTICULAR', 'PARTICULAR')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_email) values (1, 9711, 'PACIENTE DO E-MAIL', 'paciente@exemplo.local')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 97, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'E97', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_total, req_totpago) values (1, 9711, 9711, 97, current_date, 0, 0)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao) values (1, 9711, 'E97', 97, 'C')");
        // The cast to Object makes the String array a single argument; without it, the varargs
        // call would spread the descriptors as separate arguments.
        EnviarEmailResultado tela = new EnviarEmailResultado();
        // o que o envio grava depois de pôr o e-mail na fila, para a requisição do anexo
        chamar(tela, "atualizaDadosRequisicoes", new Class<?>[] {String[].class}, (Object) new String[] {"<filial>1</filial><requisicao>9711</requisicao>"});
        // An empty type array selects the no-argument consultar.
        chamar(tela, "consultar", new Class<?>[0]);
        ((JTable) campo(tela, "tableClientes")).setRowSelectionInterval(0, 0);
        // a aba é preenchida na linha de eventos
        SwingUtilities.invokeAndWait(() -> { });
        // An empty invokeAndWait returns only after everything queued before it on the event
        // thread has run. The second call also covers work that those flushed tasks queued in
        // turn.
        SwingUtilities.invokeAndWait(() -> { });

        ModeloGridTable segundaVia = (ModeloGridTable) campo(tela, "modeloSegundaVia");
        assertEquals(1, segundaVia.getRowCount());
        // The value must look like a date and time to the minute: two-digit day and month,
        // four-digit year, then hours and minutes. The failure message prints the actual value.
        assertTrue(segundaVia.getValueAt(0, 2).toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"), segundaVia.getValueAt(0, 2).toString());
    }

    @Test
    void clienteNaoFicaEnviadoQuandoOEmailNaoEntraNaFila() throws Exception {
        // a filial 1 não tem o e-mail de resultado em PDF configurado: o log do e-mail é recusado
        Variaveis.filialPadrao = "1";
        // Nothing is seeded here; client 9712 and its requisition exist only as in-memory objects.
        BancoLocal.conectar();
        EnviarEmailResultado tela = new EnviarEmailResultado();
        Object cliente = nova(tela, "DadosCliente", new Class<?>[] {Integer.class, String.class, String.class, String.class, String.class},
            9712, "CLIENTE", "cliente@exemplo.local", null, null);
        Object requisicao = nova(tela, "DadosRequisicoesExames", new Class<?>[] {Integer.class, Integer.class}, 1, 9712);
        // The web PDF is only a header's bytes. The test looks at the queueing outcome, not at the
        // document.
        RetornoImpressaoResultados impressao = new RetornoImpressaoResultados(true);
        impressao.setResultadoPdfWeb("%PDF-1.4".getBytes());
        LinkedList<Object> pdfs = new LinkedList<Object>();
        pdfs.add(nova(tela, "RetornoImpressaoResultados2", new Class<?>[] {RetornoImpressaoResultados.class, String.class, String.class,
            String.class, Date.class, String.class, String.class}, impressao, "SOA", "1", "9712", new Date(), null, "SORO"));

        // The parameter types come from the instances' runtime classes, because the test reaches
        // these inner classes only through name strings.
        chamar(tela, "criarEmail", new Class<?>[] {cliente.getClass(), requisicao.getClass(), LinkedList.class}, cliente, requisicao, pdfs);

        // getEnviado returns a Boolean that is unboxed here; it must stay false after the refused
        // log.
        assertFalse((Boolean) chamar(cliente, "getEnviado", new Class<?>[0]));
    }

    /**
     * Expects a non-static inner class, whose constructor takes the enclosing instance as a hidden
     * first parameter. Both the types and the values are therefore shifted right by one, with
     * EnviarEmailResultado.class and tela placed first. The class is located by its binary name,
     * Outer$Inner.
     */
    private static Object nova(EnviarEmailResultado tela, String classe, Class<?>[] tipos, Object... argumentos) throws Exception {
        Class<?>[] comTela = new Class<?>[tipos.length + 1];
        comTela[0] = EnviarEmailResultado.class;
        System.arraycopy(tipos, 0, comTela, 1, tipos.length);
        Object[] valores = new Object[argumentos.length + 1];
        valores[0] = tela;
        System.arraycopy(argumentos, 0, valores, 1, argumentos.length);
        Constructor<?> c = Class.forName(EnviarEmailResultado.class.getName() + "$" + classe).getDeclaredConstructor(comTela);
        c.setAccessible(true);
        return c.newInstance(valores);
    }

    /**
     * Declared-method lookup on the exact runtime class, made accessible and invoked with the
     * given arguments.
     */
    private static Object chamar(Object alvo, String nome, Class<?>[] tipos, Object... argumentos) throws Exception {
        Method m = alvo.getClass().getDeclaredMethod(nome, tipos);
        m.setAccessible(true);
        return m.invoke(alvo, argumentos);
    }

    /**
     * Reads a field declared on the object's own class, whatever its visibility.
     */
    private static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }
}
