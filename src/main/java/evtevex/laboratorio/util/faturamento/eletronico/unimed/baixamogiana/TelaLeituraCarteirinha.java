/*
 * Captures a magnetic card swipe typed into a text field, splits it into track 1 and track 2, and
 * exposes both tracks plus a two-character via taken from track 2. Each text change restarts a 500
 * ms single-shot timer, so parsing runs only once input pauses. Meanwhile a background thread
 * fills the progress bar over 15 seconds and keeps focus on the field. A successful parse sets
 * leituraConcluida, which stops that thread, and enables "Usar dados", which closes the dialog so
 * the caller can read getTrilhas and getVia.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TelaLeituraCarteirinha extends JDialog {
    /**
     * Length of the reading window in one-second ticks; the bar reaches 100% on tick 15.
     */
    private static final int TIMEOUT = 15;

    private final TTextField campoLeitura = new TTextField(500, TTextField.TEXTO);
    private final JLabel labelTrilha1 = new JLabel("");
    private final JLabel labelTrilha2 = new JLabel("");
    private final JLabel labelVia = new JLabel("");
    private final JProgressBar progresso = new JProgressBar();
    private final JButton botaoUsar = new JButton("Usar dados");
    private final JButton botaoReiniciar = new JButton("Ler novamente");

    /**
     * iniciarLeitura interrupts the previous thread before starting a new one, so two loops don't
     * update the bar at once.
     */
    private transient Thread threadProgresso;
    /**
     * Volatile because the progress thread polls it while the event thread sets it on success or
     * window close.
     */
    private volatile boolean leituraConcluida = false;
    /**
     * Holds track 1 then track 2; it is cleared and refilled only on success, so it keeps its last
     * good contents across failed parses and restarts.
     */
    private List<String> trilhas = new ArrayList<>();

    public TelaLeituraCarteirinha(JDialog parent) {
        // Modal, so setVisible(true) blocks the caller until dispose.
        super(parent, "Leitura da Carteirinha", true);
        setSize(500, 300);
        setLocationRelativeTo(parent);
        setResizable(false);
        setLayout(new BorderLayout());

        // Painel central com GridBagLayout
        JPanel painelPrincipal = new JPanel(new GridBagLayout());
        painelPrincipal.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;

        // Campo de texto da leitura
        painelPrincipal.add(new JLabel("Leitura da Carteirinha:"), c);
        c.gridy++;
        campoLeitura.setEditable(true);
        campoLeitura.setFocusable(true);
        campoLeitura.setMinimumSize(new Dimension(320, 40));
        campoLeitura.setPreferredSize(new Dimension(320, 40));
        painelPrincipal.add(campoLeitura, c);

        // Labels das trilhas e via
        c.gridy++;
        c.gridwidth = 1;
        c.gridx = 0;
        painelPrincipal.add(new JLabel("Trilha 1:"), c);
        c.gridx = 1;
        painelPrincipal.add(labelTrilha1, c);

        c.gridy++;
        c.gridx = 0;
        painelPrincipal.add(new JLabel("Trilha 2:"), c);
        c.gridx = 1;
        painelPrincipal.add(labelTrilha2, c);

        c.gridy++;
        c.gridx = 0;
        painelPrincipal.add(new JLabel("Via:"), c);
        c.gridx = 1;
        painelPrincipal.add(labelVia, c);

        // Barra de progresso
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        progresso.setStringPainted(false); // Remove o texto do centro
        progresso.setPreferredSize(new Dimension(320, 60));

        // ipady adds internal height on top of the preferred size.
        c.ipady = 60;
        painelPrincipal.add(progresso, c);

        // Painel inferior
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botaoUsar.setEnabled(false);
        botoes.add(botaoReiniciar);
        botoes.add(botaoUsar);

        add(painelPrincipal, BorderLayout.CENTER);
        add(botoes, BorderLayout.SOUTH);

        // Ações
        botaoReiniciar.addActionListener(e -> iniciarLeitura());
        // Enabled only after a successful parse, so closing here leaves trilhas and labelVia
        // filled for the caller.
        botaoUsar.addActionListener(e -> dispose());

        // Processa ao detectar final da leitura (delay de 500ms após parar de digitar)
        campoLeitura.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            // Restarted on every document change; while reader keystrokes arrive less than 500 ms
            // apart, processarLeitura runs only once, after the last character, and on the event
            // thread.
            private Timer delay = new Timer(500, e -> processarLeitura());
            {
                delay.setRepeats(false);
            }

            private void atualizar() {
                delay.restart();
            }

            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { atualizar(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { atualizar(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { atualizar(); }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Ends the progress loop at its next check so the thread stops after the dialog
                // closes.
                leituraConcluida = true;
                dispose();
            }
        });

        iniciarLeitura();
    }

    /**
     * Resets fields and labels and starts a fresh countdown; restart stays disabled until the bar
     * hits 100% or a parse succeeds.
     */
    private void iniciarLeitura() {
        campoLeitura.setText("");
        labelTrilha1.setText("");
        labelTrilha2.setText("");
        labelVia.setText("");
        botaoUsar.setEnabled(false);
        botaoReiniciar.setEnabled(false);
        progresso.setValue(0);
        leituraConcluida = false;
        campoLeitura.requestFocusInWindow();

        if (threadProgresso != null && threadProgresso.isAlive()) {
            threadProgresso.interrupt();
        }

        threadProgresso = new Thread(() -> {
            try {
                // At most TIMEOUT+1 ticks (i = 0..15), quitting early once leituraConcluida is
                // true.
                for (int i = 0; i <= TIMEOUT && !leituraConcluida; i++) {
                    // Effectively final copy so the lambda sees this tick's value.
                    int value = i;
                    SwingUtilities.invokeLater(() -> {
                        // Example: i = 7 gives 700/15 = 46.67, truncated to 46; only i = 15 yields
                        // 100.
                        int percentual = (int) (value * 100f / TIMEOUT);
                        progresso.setValue(percentual);
                        if (percentual == 100) {
                            botaoReiniciar.setEnabled(true);
                        } else {
                            // Refocusing each tick keeps reader keystrokes going into the field.
                            campoLeitura.requestFocusInWindow();
                        }
                    });
                    Thread.sleep(1000);
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        });

        threadProgresso.start();
    }

    /**
     * Splitting on ';' also strips track 2's leading ';', which is put back. A piece starting with
     * '%' and ending with '?' is track 1; one with at least two '=' ending in '?' is track 2.
     * Example: "%ABC?;123=45678=9?" gives track 1 "%ABC?", track 2 ";123=45678=9?", via "45".
     */
    private void processarLeitura() {
        String texto = campoLeitura.getText().trim();
        String[] trilhasTexto = texto.split(";");

        if (trilhasTexto.length >= 2) {
            String trilha1 = "";
            String trilha2 = "";

            // If several pieces match, the last one wins.
            for (String trilha : trilhasTexto) {
                if (trilha.trim().startsWith("%") && trilha.trim().endsWith("?")) {
                    trilha1 = trilha;
                } else if (trilha.chars().filter(c -> c == '=').count() >= 2 && trilha.endsWith("?")) {
                    trilha2 = ";" + trilha;
                }
            }

            if (!Funcoes.textoVazio(trilha1) && !Funcoes.textoVazio(trilha2)) {
                // Via is the first two characters after the first '=' of track 2.
                String via = trilha2.split("=")[1].substring(0, 2);

                labelTrilha1.setText(trilha1);
                labelTrilha2.setText(trilha2);
                trilhas.clear();
                trilhas.add(trilha1);
                trilhas.add(trilha2);
                labelVia.setText(via);
                botaoUsar.setEnabled(true);
                botaoReiniciar.setEnabled(true);
                leituraConcluida = true;
                progresso.setValue(100);
                return;
            }
        }

        // Se falhar, limpa tudo
        labelTrilha1.setText("");
        // Failure clears the labels but leaves trilhas as it was.
        labelTrilha2.setText("");
        labelVia.setText("");
        botaoUsar.setEnabled(false);
    }

    /**
     * Returns the field itself, so the caller shares the list.
     */
    public List<String> getTrilhas() {
        return trilhas;
    }

    public String getVia() {
        return labelVia.getText();
    }
}
