package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Excluir no plano de contas (a conta escolhida na pesquisa, Sim na pergunta) arquiva a exclusão: outra conexão não
 * acha mais a conta. A tela pergunta numa janela, que aqui (sem tela) não abre: a exclusão roda noutra JVM, sob o Xvfb.
 */
public class PlanoContaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.executar("delete from planoconta where fil_codigo = 1 and plc_reduzido = 9541");
        Conexao.arquivaSQL();
    }

    @Test
    void excluirContaSemFilhasArquivaAExclusao() throws Exception {
        BancoLocal.executar("insert into planoconta (fil_codigo, plc_reduzido, plc_descricao, plc_conta, plc_tipo, plc_apropriar, plc_nivel)"
            + " values (1, 9541, 'RECEITAS TESTE', '9', 'R', 1, 1)");
        Conexao.arquivaSQL();
        Process tela = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java", "--add-exports",
            "java.desktop/sun.swing=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), PlanoContaTest.class.getName())
            .inheritIO().start();
        assertTrue(tela.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, tela.exitValue());
        assertEquals("0", BancoLocal.valor("select count(*) from planoconta where plc_reduzido = 9541"));
    }

    /**
     * A outra JVM: a tela exclui a conta 9541 e o usuário responde Sim; sai sem arquivar nada além do que a tela arquivou.
     */
    public static void main(String[] args) throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        ParametrosGerais.carregaParametros();
        PlanoConta tela = new PlanoConta() {
            @Override
            protected AbstractThreadBean pesquisar() {
                try {
                    return service.get("9541");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // enquanto a pergunta estiver na tela, o usuário responde Sim
        Thread usuario = new Thread(() -> {
            while (true) {
                responderSim();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        usuario.setDaemon(true);
        usuario.start();
        tela.excluir();
        System.exit(0);
    }

    public static void responderSim() {
        responder("button_sim");
    }

    /**
     * Pressiona o botão de nome {@code nome} das janelas na tela (button_sim, button_ok do TDialog).
     */
    public static void responder(String nome) {
        for (Window janela : Window.getWindows()) {
            AbstractButton sim = janela.isShowing() ? botao(janela, nome) : null;
            if (sim != null) {
                // o botão da pergunta responde ao pressionar do mouse
                SwingUtilities.invokeLater(() -> sim.dispatchEvent(
                    new MouseEvent(sim, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
            }
        }
    }

    private static AbstractButton botao(Container pai, String nome) {
        for (Component c : pai.getComponents()) {
            if (c instanceof AbstractButton && nome.equals(c.getName()) && c.isShowing()) {
                return (AbstractButton) c;
            }
            AbstractButton achado = c instanceof Container ? botao((Container) c, nome) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }
}
