package evtevex.laboratorio.financeiro.contas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.laboratorio.cadastro.PlanoContaTest;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Excluir conta (a conta escolhida na pesquisa, Sim na pergunta) arquiva a exclusão, e a última conta caixa ativa da
 * filial não é excluída. A tela pergunta numa janela: a exclusão roda noutra JVM, sob o Xvfb, como em PlanoContaTest.
 */
class ContaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.executar("delete from contacorrente where fil_codigo = 1 and cco_reduzido in (9551, 9552)",
            "delete from historicopadrao where fil_codigo = 1 and hpa_codigo = 9551");
        Conexao.arquivaSQL();
    }

    @Test
    void excluirContaCaixaArquivaAExclusaoENaoExcluiAUltima() throws Exception {
        BancoLocal.executar("insert into historicopadrao (fil_codigo, hpa_codigo, hpa_descricao) values (1, 9551, 'CAIXA')",
            "insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_titular, cco_tipo, cco_inativa, hpa_codigo)"
            + " values (1, 9551, 'CAIXA TESTE', 'LAB', 'X', false, 9551), (1, 9552, 'CAIXA OUTRO', 'LAB', 'X', false, 9551)");
        Conexao.arquivaSQL();
        excluirNaTela("9551");
        assertEquals("0", BancoLocal.valor("select count(*) from contacorrente where cco_reduzido = 9551"));

        // 9552 é agora a única conta caixa ativa: a tela avisa e não exclui
        excluirNaTela("9552");
        assertEquals("1", BancoLocal.valor("select count(*) from contacorrente where cco_reduzido = 9552"));
    }

    private static void excluirNaTela(String conta) throws Exception {
        Process tela = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java", "--add-exports",
            "java.desktop/sun.swing=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), ContaTest.class.getName(), conta)
            .inheritIO().start();
        assertTrue(tela.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, tela.exitValue());
    }

    /**
     * A outra JVM: Excluir na tela de contas; o usuário escolhe a conta {@code args[0]} na pesquisa e responde Sim (ou
     * OK ao aviso).
     */
    public static void main(String[] args) throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        ParametrosGerais.carregaParametros();
        Conta tela = new Conta();
        // a pesquisa abre sobre a janela da tela
        JFrame janelaTela = new JFrame();
        janelaTela.add(tela);
        janelaTela.pack();
        janelaTela.setVisible(true);
        Thread usuario = new Thread(() -> {
            while (true) {
                for (Window janela : Window.getWindows()) {
                    if (janela instanceof FrmPesquisa && janela.isShowing()) {
                        escolher((FrmPesquisa) janela, args[0]);
                    }
                }
                PlanoContaTest.responder("button_sim");
                PlanoContaTest.responder("button_ok");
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

    /**
     * Seleciona a linha da conta e dá o duplo clique que a escolhe.
     */
    private static void escolher(FrmPesquisa pesquisa, String conta) {
        SwingUtilities.invokeLater(() -> {
            try {
                Field campo = FrmPesquisa.class.getDeclaredField("table");
                campo.setAccessible(true);
                JTable tabela = (JTable) campo.get(pesquisa);
                for (int i = 0; i < tabela.getRowCount(); i++) {
                    for (int j = 0; j < tabela.getColumnCount(); j++) {
                        if (conta.equals(String.valueOf(tabela.getValueAt(i, j)).trim())) {
                            tabela.setRowSelectionInterval(i, i);
                            tabela.dispatchEvent(new MouseEvent(tabela, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 2, false));
                            return;
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
