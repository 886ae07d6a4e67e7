/*
 * Holds the button that hides or closes the interfacing window, Variaveis.equip. A click is
 * refused while the linked export panel reports a run in progress. Otherwise it asks whether to
 * hide, close or cancel, or assumes close when doClick(false) was used. Closing is blocked while
 * any TravaFechamento is registered, and the dialog lists their descriptions. Hiding keeps the
 * window alive and sets the open-interfacing icon. Closing saves the log file, stores the
 * auto-send setting, clears the icon, ends the window and nulls the global reference.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.TravaFechamento;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoException;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.EvtevexPropertiesService;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JOptionPane;

public class StatusFecharInterfaceamento extends JPanel {

    JButton botao_fechar = new JButton(ImagemUtils.carregaImagemEvtevex("fechar_interfac.gif"));

    /**
     * Set by doClick and left as it is afterwards, so it also applies to later ordinary clicks.
     */
    private boolean mostrarMensagem = true;

    private StatusExportacao statusExportacao = null;

    /**
     * Each registered lock blocks closing but not hiding.
     */
    private List<TravaFechamento> travasFechamento;

    private LogInterfaceamentoService service = new LogInterfaceamentoService();

    /**
     * A failure in jbInit is shown to the user rather than thrown, so the panel is still created.
     */
    public StatusFecharInterfaceamento() {
        travasFechamento = new ArrayList<TravaFechamento>();

        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                    "StatusFecharInterfaceamento");
        }
    }

    private void jbInit() throws Exception {
        this.setPreferredSize(new Dimension(28, 28));
        this.setMinimumSize(new Dimension(28, 28));
        this.setSize(new Dimension(28, 28));
        this.setLayout(new BorderLayout());
        this.add(botao_fechar, BorderLayout.CENTER);
        botao_fechar.setFocusable(false);
        botao_fechar.setMnemonic('X');
        botao_fechar.setToolTipText("Retorna ao Evtevex");

        botao_fechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (statusExportacao != null && statusExportacao.isExecutando()) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Existem exames sendo exportados! É preciso aguardar o término antes de fechar o interfaceamento!", Funcoes.MENSAGEM_INFORMACAO);
                    return;
                }

                String message = "Deseja ocultar ou fechar o interfaceamento?\n"
                        + "Ocultar - Oculta tela do interfaceamento, e os dados CONTINUARÃO a serem transmitidos.\n"
                        + "Fechar  - Fecha a tela do interfaceamento, e TODOS OS DADOS QUE SERÃO TRANSMITIDOS SERÃO PERDIDOS!";

                // Answers are 0 for Ocultar, 1 for Fechar and 2 for Cancelar. With mostrarMensagem
                // false, 1 (close) is chosen without asking.
                int resposta = (mostrarMensagem ? Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), message,
                        new String[]{"Ocultar", "Fechar", "Cancelar"}, new char[]{'O', 'F', 'C'}) : 1);

                // Locks are checked only for close, after the question, and the message lists one
                // description line per lock.
                if (resposta == 1 && !travasFechamento.isEmpty()) {
                    StringBuilder mensagem = new StringBuilder();
                    mensagem.append("O interfaceamento não pode ser fechado no momento pelo(s) seguinte(s) motivo(s):");
                    mensagem.append("\n");

                    for (TravaFechamento trava : travasFechamento) {
                        mensagem.append("\n").append("- ").append(trava.getDescricao());
                    }

                    Funcoes.showAlertaOK(Laboratorio.getInstancia(), mensagem.toString());

                    return;
                }

                // Values of 2 or more leave the window untouched.
                if (resposta < 2) {

                    // On close with an auto-send status present, the setting is chosen as follows.
                    // If auto-send is not running and the parameter is missing, the user is asked:
                    // yes stores "0" and no stores "1". If it is not running and the parameter
                    // exists, "0" is stored. If it is running, "1" is stored. The result is then
                    // saved.
                    if ((resposta == 1) && (Variaveis.equip.getStatusAutoEnvio() != null)) {

                        if (!Variaveis.equip.getStatusAutoEnvio().isRunning())
                            if (ParametrosLocais.getParametro("envioAutomaticoExameInterfaceamento") == null) {
                                if (Funcoes.mensagem(Variaveis.equip, "Envio automático foi desativado!\nDeseja iniciar desabilitado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                                    ParametrosLocais.setParametro("envioAutomaticoExameInterfaceamento", "0");
                                } else {
                                    ParametrosLocais.setParametro("envioAutomaticoExameInterfaceamento", "1");
                                }
                            } else {
                                ParametrosLocais.setParametro("envioAutomaticoExameInterfaceamento", "0");
                            }
                        else {
                            ParametrosLocais.setParametro("envioAutomaticoExameInterfaceamento", "1");
                        }
                        ParametrosLocais.salvaParametros();
                    }

                    // The window is hidden for both hide and close.
                    if (Variaveis.equip != null) {
                        Variaveis.equip.setVisible(false);
                    }

                    if (resposta == 0) {

                        Variaveis.equip.escreverLog("Ocultou", new Date());
                        // mudar icone
                        Laboratorio.setIconeInterfaceamento(AbstractInterfaceamento.imagemInterfaceamentoAberto);
                    } else if (resposta == 1) {

                        // The log is saved before encerrar. The global reference is then nulled,
                        // so later code sees no open interfacing.
                        salvarArquivo();
                        Laboratorio.setIconeInterfaceamento(null);
                        Variaveis.equip.encerrar();
                        Variaveis.equip = null;
                    }
                }
            }

            private void salvarArquivo() {
                try {
                    // A non-numeric filialPadrao or a log failure is shown to the user, and
                    // closing still continues.
                    service.salvarArquivo(Integer.valueOf(Variaveis.filialPadrao), getCodigoInterface());
                } catch (NumberFormatException | LogInterfaceamentoException e) {
                    ErrorLogger.mostraMensagem(StatusFecharInterfaceamento.this, e.getMessage(), e.getStackTrace());
                }
            }

            // Returns null after showing the error when the interfacing codes cannot be read. That
            // null is passed on to salvarArquivo as is.
            private Integer[] getCodigoInterface() {
                try {
                    return EvtevexPropertiesService.getCodigoInterfaceamento();
                } catch (ArquivoException e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                    return null;
                }
            }

        });
    }

    /**
     * JButton.doClick runs the same listener as a real click on the calling thread. Passing false
     * skips the question and goes straight to close.
     */
    public void doClick(boolean mostrarMensagem) {
        this.mostrarMensagem = mostrarMensagem;
        botao_fechar.doClick();
    }

    public void addTravaFechamento(TravaFechamento trava) {
        travasFechamento.add(trava);
    }

    public void removeTravaFechamento(TravaFechamento trava) {
        travasFechamento.remove(trava);
    }

    public void setStatusExportacao(StatusExportacao statusExportacao) {
        this.statusExportacao = statusExportacao;
    }

    /**
     * Needs setStatusExportacao to have been called first, since the reference is used without a
     * null check.
     */
    public boolean isExportando() {
        return statusExportacao.isExecutando();
    }
}
