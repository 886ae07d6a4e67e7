/*
 * A dialog for picking a historico record: it loads every historico for the given exam and branch
 * codes into a PanelHistoricos table. Pressing OK stores the first column of the selected row.
 * Cancel closes without storing anything, so getHistorico returns null unless OK was used.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.laboratorio.interfaceamento.componentes.PanelHistoricos;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PesquisaHistoricos extends JDialog {
	JPanel jPanelMain = new JPanel(new BorderLayout());
	JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	PanelHistoricos hispanel = new PanelHistoricos(true,true);
	JButton jButtonOK = new BotaoNavegavel("OK",'O');
	JButton jButtonCancel = new BotaoNavegavel("Cancelar",'C');
	/**
	 * Holds the chosen historico code; it is null until the OK handler runs.
	 */
	String his_codigo = null;

	public PesquisaHistoricos(JDialog parent, String exa_codigo, String fil_codigo) {
		super(parent);
		try {
			jbInit();
			// Loading runs after jbInit has placed the panel. Any failure in either step is shown
			// through ErrorLogger, and the dialog is left in whatever state it reached.
			hispanel.loadAllHistoricos(exa_codigo,fil_codigo);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	private void jbInit() throws Exception {
		this.setTitle("Pesquisar Histórico");
		this.setPreferredSize(new Dimension(400,500));
		this.setSize(new Dimension(400,500));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
		jPanelMain.add(hispanel,BorderLayout.NORTH);
		jPanelMain.add(jPanelButtons,BorderLayout.SOUTH);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);

		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = hispanel.getSelectedRow();
				// Column 0 of the panel's table is read as the historico code and cast to String.
				his_codigo = (String) hispanel.getValueAt(row,0);
				dispose();
			}
		});

	}

	/**
	 * Read this after the dialog is disposed; it returns null when the dialog was cancelled or
	 * closed.
	 */
	public String getHistorico(){
		return his_codigo;
	}
}
