/*
 * Polls once a minute for messages to the logged-in user that have not yet been notified, marks
 * them as notified, shows a pop-up and tells the registered listeners. run repeats verificar and
 * then sleeps, until parar is called or the thread is interrupted, and closes its private
 * connection on the way out. All Swing work goes through SwingUtilities.invokeLater, so the
 * polling thread never touches components. The static mostraErro and mostraAlarmeCompromisso reuse
 * the same pop-up window class for other code. Aviso windows stack upward from the lower-right
 * corner through a shared list that is touched only on the event thread.
 */
package evtevex.mensagens;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Thread que verifica, a cada minuto, as mensagens ainda não avisadas do usuário logado
 * (usuariomensagem.ume_avisada), mostra o aviso e notifica os ouvintes (painel do usuário).
 * Também mostra os avisos de erro e de compromisso das outras threads do sistema.
 */
public class VerificaMensagens extends Thread {

    /**
     * One minute between checks, counted from the end of the previous check.
     */
    private static final long INTERVALO = 60000;

    /**
     * Message pop-ups close by themselves after 15 s; error and appointment pop-ups pass 0 and
     * stay until clicked.
     */
    private static final int TEMPO_AVISO_MENSAGEM = 15000;

    private static final Color COR_ERRO = new Color(200, 40, 40);

    private static final Color COR_COMPROMISSO = new Color(27, 153, 161);

    private static final Color COR_MENSAGEM = new Color(252, 113, 20);

    private Laboratorio laboratorio;

    /**
     * Volatile so a parar() call from another thread is seen by the loop in run.
     */
    private volatile boolean parar = false;

    /**
     * Set at the start of each check and cleared in finally, so it also clears after an error.
     */
    private volatile boolean executando = false;

    /**
     * Guarded by this object's monitor; add, remove and notify are synchronized.
     */
    private List<IAvisaMensagens> listener = new ArrayList<IAvisaMensagens>();

    /**
     * Created lazily in verificar and used only by this thread. It is dropped after an
     * SQLException and closed when run ends.
     */
    private ConexaoBanco conexao = null;

    public VerificaMensagens(Laboratorio laboratorio) {
        super("Verifica mensagens");
        this.laboratorio = laboratorio;
        setPriority(MIN_PRIORITY);
    }

    @Override
    public void run() {
        // interrupted() clears the interrupt flag. An interrupt during sleep exits through the
        // catch instead.
        while (!parar && !interrupted()) {
            verificar();
            try {
                sleep(INTERVALO);
            } catch (InterruptedException ex) {
                break;
            }
        }
        // Runs however the loop ends, so the connection does not outlive the thread.
        fecharConexao();
    }

    /**
     * True enquanto uma verificação está em andamento.
     */
    public boolean isExecutando() {
        return executando;
    }

    public void parar() {
        // The interrupt wakes the sleep, so the thread stops right away instead of up to a minute
        // later.
        parar = true;
        interrupt();
    }

    /**
     * Adding a listener twice has no effect.
     */
    public synchronized void addAvisaMensagem(IAvisaMensagens aviso) {
        if (!listener.contains(aviso)) {
            listener.add(aviso);
        }
    }

    public synchronized void removeAvisaMensagem(IAvisaMensagens aviso) {
        listener.remove(aviso);
    }

    /**
     * Iterates over a copy so a listener can add or remove listeners during its callback without
     * breaking the loop. It is called from the poll thread and from the event thread.
     */
    private synchronized void notificarMensagemRecebida() {
        for (IAvisaMensagens aviso : new ArrayList<IAvisaMensagens>(listener)) {
            aviso.novaMensagemRecebida();
        }
    }

    /**
     * Busca as mensagens recebidas e não avisadas, marca como avisadas (só nesta base) e mostra
     * o aviso.
     */
    private void verificar() {
        // With no logged-in user, the check does nothing and opens no connection.
        if (Funcoes.textoVazio(Variaveis.login)) {
            return;
        }
        executando = true;
        Statement st = null;
        try {
            if (conexao == null) {
                conexao = new ConexaoBanco();
                conexao.conectar();
            }
            st = conexao.getStatement();
            // Null is treated as not notified. Ordering by date means that after the loop, origem
            // and assunto belong to the newest message.
            PreparedStatement ps = st.getConnection().prepareStatement("select ume_codigo, usr_codorigem, ume_assunto from usuariomensagem "
                    + "where usr_coddestino = ? and (ume_avisada = false or ume_avisada is null) "
                    + "and (ume_situacao is null or ume_situacao = '') order by ume_datahora");
            ps.setString(1, Variaveis.login);
            ResultSet rs = ps.executeQuery();
            List<Integer> codigos = new ArrayList<Integer>();
            String origem = null;
            String assunto = null;
            while (rs.next()) {
                codigos.add(rs.getInt("ume_codigo"));
                origem = rs.getString("usr_codorigem");
                assunto = rs.getString("ume_assunto");
            }
            rs.close();
            ps.close();
            // Example: codes 5 and 9 produce "update usuariomensagem set ume_avisada = true where
            // ume_codigo in (5,9)".
            if (!codigos.isEmpty()) {
                StringBuilder buf = new StringBuilder("update usuariomensagem set ume_avisada = true where ume_codigo in (");
                for (int i = 0; i < codigos.size(); i++) {
                    buf.append(i > 0 ? "," : "").append(codigos.get(i).intValue());
                }
                buf.append(")");
                // o aviso vale só para esta base: não vai para a integração
                conexao.executar(Variaveis.filialPadrao, st, buf.toString(), true);
                conexao.arquivaSQL();
                // With one message, the pop-up names the sender and a click opens it; with several
                // it shows the count and passes -1, so a click has no action.
                if (codigos.size() == 1) {
                    mostraAvisoMensagem("Nova mensagem de " + origem, assunto, codigos.get(0).intValue());
                } else {
                    mostraAvisoMensagem("Novas mensagens", "Você tem " + codigos.size() + " novas mensagens.", -1);
                }
                notificarMensagemRecebida();
            }
        } catch (SQLException ex) {
            // A failed anulaSQL is ignored so the connection can still be discarded.
            try {
                if (conexao != null) {
                    conexao.anulaSQL();
                }
            } catch (SQLException ex2) {
            }
            // conexão perdida: uma nova é aberta na próxima verificação
            fecharConexao();
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException ex) {
                }
            }
            executando = false;
        }
    }

    private void fecharConexao() {
        if (conexao != null) {
            conexao.fechar();
            conexao = null;
        }
    }

    /**
     * Aviso de nova mensagem; um clique abre a mensagem (quando é uma só).
     */
    private void mostraAvisoMensagem(final String titulo, final String texto, final int codigoMensagem) {
        // Builds and shows the pop-up on the event thread, so the poll thread never touches
        // components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Aviso aviso = new Aviso(laboratorio, titulo, texto, COR_MENSAGEM);
                // A negative code means no click action.
                aviso.setAcaoClique(codigoMensagem < 0 ? null : new Runnable() {
                    public void run() {
                        LerMensagem ler = new LerMensagem(laboratorio);
                        ler.setCodigoMensagem(codigoMensagem);
                        ler.setVisible(true);
                        // Listeners are notified again after the message is opened, so they can
                        // refresh.
                        notificarMensagemRecebida();
                    }
                });
                aviso.mostrar(TEMPO_AVISO_MENSAGEM);
            }
        });
    }

    /**
     * Mostra um aviso de erro sem bloquear quem chama (pode ser chamado de qualquer thread); some
     * ao clicar.
     */
    public static void mostraErro(Component owner, String mensagem) {
        mostraAviso(owner, "Erro", mensagem, COR_ERRO);
    }

    /**
     * Mostra o alarme de um compromisso sem bloquear quem chama; some ao clicar.
     */
    public static void mostraAlarmeCompromisso(Component owner, String mensagem) {
        mostraAviso(owner, "Compromisso", mensagem, COR_COMPROMISSO);
    }

    /**
     * A Window owner is used as is; any other component is replaced by its window ancestor, and
     * null leaves the pop-up unowned. mostrar(0) starts no timer.
     */
    private static void mostraAviso(final Component owner, final String titulo, final String mensagem, final Color cor) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Window janela = owner == null ? null : (owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
                new Aviso(janela, titulo, mensagem, cor).mostrar(0);
            }
        });
    }

    /**
     * Janela sem decoração no canto inferior direito da tela; fecha com um clique ou, quando
     * informado, depois de um tempo.
     */
    private static class Aviso extends JWindow {

        private static final long serialVersionUID = 1L;

        // avisos abertos, empilhados de baixo para cima
        private static final List<Aviso> abertos = new ArrayList<Aviso>();

        private Runnable acaoClique = null;

        Aviso(Window owner, String titulo, String texto, Color cor) {
            super(owner);
            JPanel panel = new JPanel(new BorderLayout(5, 5));
            panel.setBackground(ConstantesGerais.COR_FUNDO_CREME);
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(cor, 2), BorderFactory.createEmptyBorder(6, 8, 6, 8)));
            // The title carries the time the pop-up was built.
            JLabel labelTitulo = new JLabel(titulo + "  -  " + Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
            labelTitulo.setForeground(cor);
            labelTitulo.setFont(labelTitulo.getFont().deriveFont(Font.BOLD));
            // A 250 px body width makes long text wrap; the text is escaped so its content is
            // shown literally.
            JLabel labelTexto = new JLabel("<html><body style='width: 250px'>" + escapaHtml(texto) + "</body></html>");
            panel.add(labelTitulo, BorderLayout.NORTH);
            panel.add(labelTexto, BorderLayout.CENTER);
            getContentPane().add(panel);
            setAlwaysOnTop(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // A click closes the pop-up before running the action, so the pop-up is already gone
            // when the message window opens.
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    fechar();
                    if (acaoClique != null) {
                        acaoClique.run();
                    }
                }
            });
            pack();
            // Keeps a minimum width of 300 px even when the packed size is smaller.
            setSize(new Dimension(Math.max(getWidth(), 300), getHeight()));
        }

        void setAcaoClique(Runnable acaoClique) {
            this.acaoClique = acaoClique;
        }

        /**
         * Places the pop-up above those already open. Example: screen height 1080 and bottom inset
         * 40 give y = 1030; one open pop-up of 80 px moves y to 945, so a 60 px pop-up starts at
         * 885. The top edge is clamped to the screen top.
         */
        void mostrar(int tempo) {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            Rectangle tela = gc.getBounds();
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            int y = tela.y + tela.height - insets.bottom - 10;
            for (Aviso a : abertos) {
                y -= a.getHeight() + 5;
            }
            setLocation(tela.x + tela.width - insets.right - getWidth() - 10, Math.max(tela.y, y - getHeight()));
            // Closed pop-ups leave the list, but those still open are not moved, so new pop-ups
            // stack from the total height of the open ones.
            abertos.add(this);
            setVisible(true);
            if (tempo > 0) {
                // A one-shot Swing timer calls fechar on the event thread, keeping the list on a
                // single thread.
                Timer timer = new Timer(tempo, e -> fechar());
                timer.setRepeats(false);
                timer.start();
            }
        }

        void fechar() {
            abertos.remove(this);
            dispose();
        }

        /**
         * Ampersands are replaced first so the entities added afterwards are not escaped twice.
         * Null becomes "".
         */
        private static String escapaHtml(String texto) {
            if (texto == null) {
                return "";
            }
            return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        }
    }
}
