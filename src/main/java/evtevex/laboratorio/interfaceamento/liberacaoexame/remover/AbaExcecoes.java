/*
 * Shows timestamped messages in a read-only two-column table. When a message arrives while the
 * panel is hidden, it blinks this panel's tab in its parent JTabbedPane until the panel is shown.
 * addMensagem appends a row and calls alertarUsuario, which replaces any running AlertThread. The
 * componentShown listener interrupts that thread, and the thread then puts the normal tab color
 * back.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

public class AbaExcecoes extends JPanel {

	protected Color COR_ALERTA = SystemColor.inactiveCaption;
	protected Color COR_NORMAL = UIManager.getColor("TabbedPane.unselectedTabBackground");

	private AlertThread alerta = new AlertThread();

	protected JTable tabela;
	protected DefaultTableModel model;
	private JScrollPane scrollTabela;

	public AbaExcecoes() {

		setLayout(new BorderLayout());

		model = new DefaultTableModel(null, new String[]{"Data/Hora", "Mensagem"}) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		tabela = new JTable(model);
		scrollTabela = new JScrollPane(tabela);
		add(scrollTabela, BorderLayout.CENTER);

		// Setting the min, max, preferred and current width all to 110 pins the timestamp column,
		// so resizing only widens the message column.
		tabela.getColumnModel().getColumn(0).setMinWidth(110);
		tabela.getColumnModel().getColumn(0).setMaxWidth(110);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(110);
		tabela.getColumnModel().getColumn(0).setWidth(110);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				if (alerta != null && !alerta.isInterrupted()) {
					alerta.interrupt();
				}
			}
		});
	}

	public void addMensagem(String mensagem) {
		String hr;
		Date dt = new Date();

		hr = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dt);
		Object[] linha = {hr, mensagem};
		model.addRow(linha);
		alertarUsuario();
	}

	private void alertarUsuario() {
		// Nothing blinks while the panel is visible. The previous thread is interrupted first, so
		// only the newest one toggles the color.
		if (!isShowing()) {
			if (alerta != null && !alerta.isInterrupted()) {
				alerta.interrupt();
			}
			alerta = new AlertThread();
			alerta.start();
		}
	}

	class AlertThread extends Thread {

		public AlertThread() {
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			// getParent resolves to the enclosing panel's parent, which must be a JTabbedPane or
			// the cast throws. The tab index is looked up on every change, so it follows a
			// reordered tab. An interrupt that lands outside sleep is raised at the next sleep.
			JTabbedPane pai = (JTabbedPane) getParent();

			try {
				while (true) {
					pai.setBackgroundAt(pai.indexOfComponent(AbaExcecoes.this), COR_ALERTA);
					pai.revalidate();
					pai.repaint();
					sleep(500);
					pai.setBackgroundAt(pai.indexOfComponent(AbaExcecoes.this), COR_NORMAL);
					pai.revalidate();
					pai.repaint();
					sleep(500);
				}
			} catch (InterruptedException ex) {
				pai.setBackgroundAt(pai.indexOfComponent(AbaExcecoes.this), COR_NORMAL);
			}
		}
	}
}
