package evtevex.laboratorio.interfaceamento.configuracao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * O teste de comunicação envia o comando digitado com os marcadores ([STX], [DC1]...) trocados pelos caracteres de
 * controle.
 */
class CommunicationTestTest {

    /** A porta aberta, guardando o que a tela escreve nela. */
    private static class PortaMemoria extends PortaCOM {
        StringBuilder escrito = new StringBuilder();

        @Override public boolean isOpened() { return true; }
        @Override public void write(String texto) { escrito.append(texto); }
        @Override public void flush() { }
    }

    /**
     * A tela sem a janela (os testes não têm tela): os marcadores como os campos sNUL, sDC1... os declaram, a área do
     * comando e a porta.
     */
    private static CommunicationTest tela(String comando, PortaCOM porta) throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        CommunicationTest tela = (CommunicationTest) ((sun.misc.Unsafe) f.get(null)).allocateInstance(CommunicationTest.class);
        for (Field campo : CommunicationTest.class.getDeclaredFields()) {
            if (campo.getType() == String.class && campo.getName().matches("s[A-Z][A-Z0-9]+")) {
                campo.setAccessible(true);
                campo.set(tela, "[" + campo.getName().substring(1) + "]");
            }
        }
        Field txt = CommunicationTest.class.getDeclaredField("txtCommand");
        txt.setAccessible(true);
        txt.set(tela, new JTextArea(comando));
        Field p = CommunicationTest.class.getDeclaredField("porta");
        p.setAccessible(true);
        p.set(tela, porta);
        return tela;
    }

    @Test
    void dc1EnviadoComoCaractereDeControle() throws Exception {
        PortaMemoria porta = new PortaMemoria();
        Method enviar = CommunicationTest.class.getDeclaredMethod("sendCommands");
        enviar.setAccessible(true);
        enviar.invoke(tela("[DC1][STX]A", porta));
        assertEquals("\u0011\u0002A", porta.escrito.toString());
    }

    @Test
    void colcheteSemFechamentoEnviadoComoTexto() throws Exception {
        PortaMemoria porta = new PortaMemoria();
        Method enviar = CommunicationTest.class.getDeclaredMethod("sendCommands");
        enviar.setAccessible(true);
        enviar.invoke(tela("[STX]A[B", porta));
        assertEquals("\u0002A[B", porta.escrito.toString());
    }
}
