/*
 * Provides the screen that starts and stops the export of results to the web. Each click on
 * Exportar builds a fresh ExportaWeb run wired to this screen's progress bar, message area and
 * checkbox options, and then starts it. The run calls back iniciouExecucao and terminouExecucao,
 * which switch the buttons and the elapsed-time clock. Parar and Fechar both stop the current run.
 * Parar also blocks behind a splash until the run ends, while events keep being dispatched.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Acesso;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.Tempo;
import evtevex.util.ThreadListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExportacaoWeb extends FrmPadrao implements ActionListener, ThreadListener {	
	
	// Modulo 		0900100000
	// Automatico 	0900100001
	// Ignora filial 0900100002
	private final long ACESSO_AUTOMATICO = Long.parseLong("0900100001");
	private final long ACESSO_IGNORAR_FILIAL = Long.parseLong("0900100002");	

	private GridBagLayout grid = new GridBagLayout();
	/**
	 * One constraints object is reused for every add in montaTela; GridBagLayout copies it at each
	 * add, so the order of the assignments decides each component's cell.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
		
	private ExportaWeb exportaWeb;

	/**
	 * Each button registers this screen as its listener, and actionPerformed tells them apart by
	 * event source.
	 */
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null, true);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null, true);
	private JButton buttonParar = ComponenteFactory.novoJButton("Parar", 'P', this, null, null, false);
	private JProgressBar progresso = new JProgressBar();
	private JLabel labelTempo = new JLabel("00:00:00");
	private JTextArea texto = new JTextArea();
	private JScrollPane scroll = new JScrollPane(texto);
	private JCheckBox checkAutomatico = ComponenteFactory.novoJCheckBox("Automático", 'm');
	private JCheckBox checkIgnoraFilial = ComponenteFactory.novoJCheckBox("Ignorar filiais", 'I');
	private JPanel panelCentro = new JPanel(grid);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Drives labelTempo; it is started and stopped by the run callbacks and by Parar.
	 */
	private Tempo tempo = new Tempo(labelTempo);

	/**
	 * If building the screen throws, the error is shown and the partly built panel is still
	 * returned.
	 */
	public ExportacaoWeb() {
		try {
			jbInit();
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {						
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportação para Web", "Exporta os dados gerados pelo sistema para o site de resultados", "integracao/export_web.jpg");		
		add(panelCentro, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		panelBotoes.add(buttonParar);
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);
		montaTela();
		// The options appear only for users holding the matching access right; otherwise they
		// cannot be ticked by the user.
		checkAutomatico.setVisible(Acesso.getAcesso(ACESSO_AUTOMATICO));
		checkIgnoraFilial.setVisible(Acesso.getAcesso(ACESSO_IGNORAR_FILIAL));
		scroll.setBorder(null);
		// Matches the panel background and refuses focus, so the message log reads as static text
		// and not an editable field.
		texto.setBackground(getBackground());
		texto.setFocusable(false);
	}
	
	/**
	 * Builds four rows from bottom to top: row 3 holds the two checkboxes with width 1, row 2 the
	 * progress bar spanning both columns, row 1 the time label right-aligned, and row 0 the log.
	 * Settings persist between adds, so gridwidth 2 and weightx 1 set for the progress bar also
	 * apply to the label and log. weighty is set last, so only the log grows vertically.
	 */
	private void montaTela() {
		// Checkbox
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		panelCentro.add(checkAutomatico, constraints);		
		constraints.gridx = 1;
		panelCentro.add(checkIgnoraFilial, constraints);
		// Progresso do exportador
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;	
		constraints.gridwidth = 2;
		constraints.gridx = 0;
		constraints.gridy = 2;		
		constraints.weightx = 1.0;
		panelCentro.add(progresso, constraints);
		// Label tempo
		constraints.gridy = 1;
		labelTempo.setHorizontalAlignment(JLabel.RIGHT);		
		panelCentro.add(labelTempo, constraints);
		// Textarea
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weighty = 1.0;
		panelCentro.add(scroll, constraints);
	}
	
    public static long getModuloAcesso() {
    	return Long.parseLong("0900100000");
    }

	/**
	 * Fechar stops any run before hiding the screen, so closing it does not leave an export
	 * running unseen.
	 */
	public void actionPerformed(ActionEvent e) {		
		if(e.getSource() == buttonFechar) {	
			if(exportaWeb != null) {
				exportaWeb.parar();
			}
			setVisible(false);
		}
		else if(e.getSource() == buttonExportar) {
			// Each export gets a new instance and replaces the reference, so Parar and Fechar only
			// act on the latest run.
			exportaWeb = new ExportaWeb();
			exportaWeb.addThreadListener(this);
			exportaWeb.setProgressBar(progresso);
			exportaWeb.setTextMensagens(texto);
			exportaWeb.setMostrarIcones(false);
			exportaWeb.setAutomatico(checkAutomatico.isSelected());
			exportaWeb.setIgnorarFiliais(checkIgnoraFilial.isSelected());
			exportaWeb.start();
		}		
		else if(e.getSource() == buttonParar) {
			// The wait cursor covers the whole stop sequence, including any wait for the run to
			// finish.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
			if(exportaWeb != null) {
				exportaWeb.parar();
				// The splash appears only if the export is still running after parar(), and it
				// stays until the export thread ends. The wait runs a secondary event loop, so the
				// screen keeps painting and answering the dialogs the export opens meanwhile.
				if(exportaWeb.exportando()) {
					SplashMensagem splash = SplashMensagem.getInstancia(this);
					splash.mostrar("Finalizando exportação...");
					final SecondaryLoop espera = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
					// A final local copy lets the anonymous thread reach this run even if the
					// field is later replaced.
					final ExportaWeb exportacao = exportaWeb;
					new Thread() {
						public void run() {
							try {
								exportacao.join();
							} catch(InterruptedException ex) {
							}
							espera.exit();
						}
					}.start();
					espera.enter();
					splash.apagar();
				}
			}			
			// The clock is stopped even when no run was active or the run had already ended.
			tempo.stop();
			setCursor(Cursor.getDefaultCursor());
		}		
	}

	/**
	 * Clears the previous run's messages, then allows only Parar while the run is active.
	 */
	@Override
	public void iniciouExecucao(EventObject e) {		
		texto.setText("");
		buttonExportar.setEnabled(false);
		buttonParar.setEnabled(true);
		tempo.start();
	}

	/**
	 * Restores the idle state, so Exportar can start a new run.
	 */
	@Override
	public void terminouExecucao(EventObject e) {
		buttonExportar.setEnabled(true);
		buttonParar.setEnabled(false);
		tempo.stop();
	}
}
