/*
 * Shows a progress bar that counts down the seconds to the next automatic refresh of the
 * equipment's tabs, and runs the thread that does those refreshes in a loop. The interval, in
 * seconds, is stored in local parameters under auto_import_time. A value that does not parse falls
 * back to 30, and that default is saved. Because loading the interval always calls restart(), the
 * importer is running once it is constructed. A left click toggles it and a right click opens a
 * start/restart/stop/configure menu, both only with the Acesso permission; configuration accepts
 * 5–999 s and restarts the thread.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class StatusAutoImportador extends JPanel
{
	/**
	 * Permission code checked by Acesso.getAcesso before any click or popup action on the bar.
	 */
	static final long	ALTERAR_AUTO_IMPORTADOR	= 1001005001l;

	static final String	TEMPO_INTERVALO			= "auto_import_time";
	static final int	TEMPO_DEFAULT			= 30;

	protected final String	MENSAGEM_LIGADO		= "<html>Tempo restante para a pr\u00f3xima importa\u00e7\u00e3o<br>Clique para desabilitar auto-importador</html>";
	protected final String	MENSAGEM_DESLIGADO	= "<html>Clique para re-iniciar auto-importador</html>";
	protected JProgressBar	progressBar;
	protected int			tempo;

	protected AbstractInterfaceamento equipamento;
	/**
	 * Current import thread; each start() replaces it with a new instance.
	 */
	protected ThreadImport timer;

	protected JPopupMenu popup_menu = new JPopupMenu("Auto-Importador");
	protected JMenuItem menu_start = new JMenuItem("Iniciar");
	protected JMenuItem menu_restart = new JMenuItem("Re-iniciar");
	protected JMenuItem menu_stop = new JMenuItem("Parar");
	protected JMenuItem menu_config = new JMenuItem("Configurar tempo");

	public StatusAutoImportador(AbstractInterfaceamento equipamento) {
		super(new BorderLayout());

		try {
			this.equipamento = equipamento;
			jbInit();
			loadValorTempo();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "StatusAutoImportador");
		}
	}

	public void jbInit() {
		popup_menu.add(menu_start);
		popup_menu.add(menu_restart);
		popup_menu.add(menu_stop);
		popup_menu.add(menu_config);

		// tempo is still 0 here because loadValorTempo runs after jbInit; start() later sets the
		// real maximum and text.
		progressBar = new JProgressBar(0, tempo);
		progressBar.setMinimumSize(new Dimension(80, 15));
		progressBar.setStringPainted(true);
		progressBar.setFont(new Font("Sans", Font.PLAIN, 10));
		progressBar.setString(tempo + " seg.");
		progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
		progressBar.setToolTipText(MENSAGEM_LIGADO);
		add(progressBar, BorderLayout.CENTER);

		progressBar.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && Acesso.getAcesso(ALTERAR_AUTO_IMPORTADOR))
					if (isRunning())
						stop();
					else
						restart();
			}

			// The popup is tested on both press and release because the popup trigger event
			// differs between platforms.
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3 && e.isPopupTrigger()
				        && Acesso.getAcesso(ALTERAR_AUTO_IMPORTADOR))
					popup_menu.show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3 && e.isPopupTrigger()
				        && Acesso.getAcesso(ALTERAR_AUTO_IMPORTADOR))
					popup_menu.show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseEntered(MouseEvent e) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		});

		menu_start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				start();
			}
		});

		menu_restart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				restart();
			}
		});

		menu_stop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stop();
			}
		});

		menu_config.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				config();
			}
		});
	}

	private void loadValorTempo() {
		String configurado = ParametrosLocais.getParametro(TEMPO_INTERVALO);

		try {
			tempo = Integer.parseInt(configurado);
		} catch (Exception ex) {
			tempo = TEMPO_DEFAULT;
			saveValorTempo();
			ParametrosLocais.salvaParametros();
		}

		// The constructor reaches this unconditionally, so the import thread starts as soon as the
		// interval is known.
		restart();
	}

	public void saveValorTempo()
	{
		String novo_tempo = String.valueOf(tempo);
		ParametrosLocais.setParametro(TEMPO_INTERVALO, novo_tempo);
		ParametrosLocais.salvaParametros();
	}

	public boolean isRunning()
	{
		// The thread is running only if it exists, is alive and has no interrupt flag set;
		// restart() relies on this turning false after interrupt().
		return (timer != null && (!timer.isInterrupted()) && timer.isAlive());
	}

	public void start()
	{
		progressBar.setToolTipText(MENSAGEM_LIGADO);

		if (isRunning()) return;

		progressBar.setString(tempo + " seg.");
		progressBar.setEnabled(true);

		// The menu items follow the state: while running only Start is disabled, and stop()
		// reverses this.
		menu_start.setEnabled(false);
		menu_restart.setEnabled(true);
		menu_stop.setEnabled(true);

		progressBar.setMaximum(tempo);
		progressBar.setMinimum(0);
		// The thread's sequence starts from the id returned by BDUtil.getIdUltimoExameLancado,
		// which is read again on every start or restart.
		timer = new ThreadImport(tempo, BDUtil.getIdUltimoExameLancado());
		timer.start();
	}

	public void restart()
	{
		if (isRunning()) timer.interrupt();
		start();
	}

	public void stop()
	{
		if (isRunning()) timer.interrupt();

		// Resets the bar to an empty "Desabilitado" state so that a stopped importer cannot be
		// mistaken for a countdown.
		progressBar.setValue(0);
		progressBar.setString("Desabilitado");
		progressBar.setEnabled(false);
		progressBar.setToolTipText(MENSAGEM_DESLIGADO);

		menu_start.setEnabled(true);
		menu_restart.setEnabled(false);
		menu_stop.setEnabled(false);
	}

	public void config()
	{
		ConfigAutoImportacao dlg = new ConfigAutoImportacao(tempo);
		DialogUtil.centerAndShow(dlg, true, false);

		if (dlg.getFechouOK())
		{
			String digitado = dlg.getValorDigitado();
			if (!digitado.equals(String.valueOf(tempo)))
			{
				// The dialog's OK handler has already checked the 5–999 range; the new value is
				// saved and the thread is rebuilt with it.
				tempo = Integer.parseInt(digitado);
				saveValorTempo();
				restart();
			}
		}
	}

	protected class ThreadImport extends Thread
	{
		private int	time;
		/**
		 * Carries the value returned by verificaLancados from one cycle to the next.
		 */
		private int sequence = 0;

		public ThreadImport(int time, int sequence)
		{
			setPriority(Thread.MIN_PRIORITY);
			this.time = time;
			this.sequence = sequence;
		}

		public void run()
		{
			try
			{
				while (true)
				{
					// In auto-import mode, refresh(0) and refresh(1) run on every cycle, and
					// refresh(2) runs only when the configuration asks for automatic updates.
					if (equipamento != null && equipamento.isAutoImportador())
					{
						equipamento.refresh(0);
						equipamento.refresh(1);
						if (equipamento.configuracao.getAtualizarAbaProntosAutomaticamente())
							equipamento.refresh(2);
					}
					else if (equipamento != null && equipamento.getAutoEnvio() != null)
					{
						// Otherwise refresh(0) runs only while the equipment's auto-send panel
						// reports that it is running.
						if (equipamento.getAutoEnvio().isRunning()
								|| equipamento.getAutoEnvio().isRunning()
								&& equipamento.getAbaNaoEnviados().getRowCount() == 0)
						{
							equipamento.refresh(0);
						}
					}

					// When the selected tab is an AbaDefaultProntos, verificaLancados receives the
					// last sequence and its result replaces it.
					if (equipamento.getSelectedTab() instanceof AbaDefaultProntos)
						sequence = ((AbaDefaultProntos) equipamento.getSelectedTab()).verificaLancados(sequence);

					// Example: with time 30, i runs from 30 down to 0, giving 31 one-second sleeps
					// per cycle; the bar value goes from 0 to 30 and the text from "30 seg." to "1
					// seg." and then blank.
					for (int i = time; i >= 0; i--)
					{
						progressBar.setString(i == 0 ? "" : i + " seg.");
						// Progress is measured against tempo, the maximum that start() set on the
						// bar.
						progressBar.setValue(tempo - i);
						sleep(1000);
					}
				}
			} catch (InterruptedException e)
			{
			} catch (Exception ex)
			{
				// Any failure other than an interrupt ends the loop and tells the user that
				// automatic import is over; a plain interrupt from stop() or restart() ends it
				// silently.
				ex.printStackTrace();
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"O importador automático de exames será encerrado.", 
					ex.getStackTrace(),
					"StatusAutoImportador");
			}
		}
	}

	private class ConfigAutoImportacao extends JDialog
	{
		String				atual;
		JPanel				panel			= (JPanel) getContentPane();
		/**
		 * The label states the same 5–999 range that the OK handler enforces.
		 */
		JLabel				label			= new JLabel("Novo tempo [5 - 999] seg.");
		JTextField			field			= new TTextField(3, TTextField.INTEIRO);
		JPanel				buttons			= new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton				button_ok		= new BotaoNavegavel("OK", 'O');
		JButton				button_cancel	= new BotaoNavegavel("Cancelar", 'C');
		boolean				fechou_ok		= false;

		protected ConfigAutoImportacao(int tempo) {
			super((JFrame) StatusAutoImportador.this.getTopLevelAncestor(), "Configuração de Intervalo");

			try {
				this.atual = String.valueOf(tempo);
				jbInit();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
						"ConfigAutoImportacao");
			}
		}

		public void jbInit()
		{
			setPreferredSize(new Dimension(230, 85));
			setSize(new Dimension(230, 85));
			setResizable(false);

			field.setHorizontalAlignment(JTextField.CENTER);

			getContentPane().setLayout(new GridBagLayout());
			buttons.add(button_ok);
			buttons.add(button_cancel);

			GridBagConstraints c;

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = c.HORIZONTAL;
			c.insets = new Insets(9, 9, 5, 5);
			panel.add(label, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.fill = c.NONE;
			c.insets = new Insets(9, 0, 5, 9);
			panel.add(field, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 2;
			c.fill = c.HORIZONTAL;
			c.insets = new Insets(0, 0, 5, 0);
			panel.add(buttons, c);

			field.setPreferredSize(new Dimension(30, 17));
			field.setMinimumSize(new Dimension(30, 17));

			button_ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Example: 3 or 1000 shows the alert and returns focus to the field with the
					// dialog still open; 5 and 999 are accepted.
					int valor = Integer.parseInt(field.getText());
					if (valor < 5 || valor > 999)
					{
						Funcoes.showAlertaOK(null, "Valor deve estar entre 5 e 999 segundos.");
						field.grabFocus();
					}
					else
					{
						// Only a valid OK sets this flag, so config() ignores Cancel or a closed
						// window.
						fechou_ok = true;
						dispose();
					}
				}
			});

			button_cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}

		public boolean getFechouOK()
		{
			return fechou_ok;
		}

		public String getValorDigitado()
		{
			// Returns the raw field text, which config() compares with tempo as a string before it
			// parses it.
			return field.getText();
		}
	}
}
