/*
 * Replaces the pending tab's results button for this instrument. When the first port's listener is
 * an InterfaceListener, the button either sends that listener every listed request code with its
 * zero-padded tube appended, if individual result search is configured, or opens a modal
 * TelaBuscaResultado dialog to pick a start and end date-time and passes that period on. The
 * dialog pre-fills today's date with 00:00 and 23:59, validates its fields on OK, and exposes the
 * outcome through isOk, getInicio and getFim once setVisible returns.
 */
package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.JOptionPane;

public class AbaPendente extends AbaDefaultPendentes {

	public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent,equip);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes#acaoBotaoResultado
	 * ()
	 */
	protected void acaoBotaoResultado() {
		// Only the first port configuration is consulted; if its listener is of another type the
		// button does nothing.
		if(getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener) {
			InterfaceListener ial = (InterfaceListener)getConfiguracoesPorta().get(0).getInterfacementoListener();
			if(ial.getConfiguracao().getBuscarResultadosIndividuais()) {
				// Confirmation is asked only when rows exist; an empty table sends nothing.
				if(tabelaExames.getRowCount() > 0) {
					if(Funcoes.mensagem(null, "Confirma busca de resultados?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
						List<String> requisicoes = new ArrayList<String>();
						
						for (int row = 0; row < tabelaExames.getRowCount(); row++) {
							String req_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Código"));
							String rec_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Tubo"));
							// The tube is padded to getDigitosTuboTubo() digits and appended, so
							// with 3 digits request "0112345" and tube "2" become "0112345002".
							rec_codigo = Funcoes.preencheZero(rec_codigo,ParametrosGerais.getDigitosTuboTubo());
							req_codigo = req_codigo + rec_codigo;
							
							requisicoes.add(req_codigo);
						}
						
						// One call carries the whole list, in table row order.
						ial.buscarResultadosIndividuais(requisicoes);
					}
				}
			}else {
				// The dialog is modal, so setVisible(true) blocks until OK or Cancelar hides it,
				// and isOk and the dates are read only after the user closes it.
				TelaBuscaResultado telaBuscaResultado = new TelaBuscaResultado(this);
				telaBuscaResultado.setVisible(true);
				if(telaBuscaResultado.isOk()) {
					ial.buscarResultados(telaBuscaResultado.getInicio(), telaBuscaResultado.getFim());
				}		
			}

		}
	}

	/**
	 * Collects the search period; inicio and fim stay null and ok stays false unless OK is pressed
	 * with every field valid.
	 */
	private class TelaBuscaResultado extends JDialog implements ActionListener {

		private Date inicio;
		private Date fim;
		private boolean ok = false;

		private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		private JPanel panelCentro = new JPanel(new GridBagLayout());

		private JButton buttonOk = ComponenteFactory.novoJButton("OK", this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);

		/**
		 * Small square buttons that open a date picker beside their date field, by click or by F2.
		 */
		private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
		private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

		private TTextField textDataIni = new TTextField(10, TTextField.DATA);
		private TTextField textDataFin= new TTextField(10, TTextField.DATA);
		private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
		private TTextField textHoraFin = new TTextField(5, TTextField.HORA);

		public TelaBuscaResultado(JPanel pai) {
			this.setTitle("Solicitar Resultado");
			this.setLayout(new BorderLayout());
			this.setLocationRelativeTo(pai);
			this.setModal(true);

			buttonOk.setMnemonic('K');
			buttonCancelar.setMnemonic('C');

			panelBotoes.add(buttonOk);
			panelBotoes.add(buttonCancelar);

			textDataIni.setPreferredSize(new Dimension(100, 20));
			textDataFin.setPreferredSize(new Dimension(100, 20));
			textHoraIni.setPreferredSize(new Dimension(80, 20));
			textHoraFin.setPreferredSize(new Dimension(80, 20));

			// One constraint object is reused for every cell: row 0 holds the start label, date
			// field, picker button, hour label and hour field, and row 1 the same for the end.
			GridBagConstraints c = new GridBagConstraints();

			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 1, 1, 1);
			c.gridx = 0;
			c.gridy = 0;
			panelCentro.add(new JLabel("Início:"), c);
			c.gridx = 1;
			c.gridy = 0;
			panelCentro.add(textDataIni, c);
			c.gridx = 2;
			c.gridy = 0;
			panelCentro.add(buttonDataIni, c);
			c.gridx = 3;
			c.gridy = 0;
			panelCentro.add(new JLabel("hora:"), c);
			c.gridx = 4;
			c.gridy = 0;
			panelCentro.add(textHoraIni, c);

			c.gridx = 0;
			c.gridy = 1;
			panelCentro.add(new JLabel("Fim:"), c);
			c.gridx = 1;
			c.gridy = 1;
			panelCentro.add(textDataFin, c);
			c.gridx = 2;
			c.gridy = 1;
			panelCentro.add(buttonDataFin, c);
			c.gridx = 3;
			c.gridy = 1;
			panelCentro.add(new JLabel("hora:"), c);
			c.gridx = 4;
			c.gridy = 1;
			panelCentro.add(textHoraFin, c);

			this.add(panelCentro, BorderLayout.CENTER);
			this.add(panelBotoes, BorderLayout.SOUTH);

			Funcoes.montaEnter(panelCentro);
			Funcoes.montaEnter(panelBotoes);

			// F2 opens the picker only for whichever date field has focus; with focus elsewhere it
			// does nothing.
			ScreenUtil.addActionMap((JComponent)this.getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if(textDataIni.hasFocus()){
						Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
					}else if(textDataFin.hasFocus()){
						Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
						
					}
				}
			});
			
			// Defaults cover the whole current day, from 00:00 to 23:59.
			String dataAtual = Funcoes.formataData(new Date());
			textDataIni.setText(dataAtual);
			textDataFin.setText(dataAtual);
			textHoraIni.setText("00:00");
			textHoraFin.setText("23:59");
			
			pack();
		}

		public Date getInicio() {
			return inicio;
		}

		public Date getFim() {
			return fim;
		}

		public boolean isOk() {
			return ok;
		}

		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if(o == buttonOk) {
				// All four fields must pass the date and hour checks; each date is then joined to
				// its hour with a space and parsed with the dd/MM/yyyy HH:mm pattern.
				if(Funcoes.verificaData(textDataIni.getText()) && Funcoes.verificaData(textDataFin.getText())
						&& Funcoes.verificaHora(textHoraIni.getText()) && Funcoes.verificaHora(textHoraFin.getText()) ) {
					inicio = Funcoes.getData("dd/MM/yyyy HH:mm", textDataIni.getText()+" "+textHoraIni.getText());
					fim = Funcoes.getData("dd/MM/yyyy HH:mm", textDataFin.getText()+" "+textHoraFin.getText());
					ok = true;
				}else {
					// An invalid period still hides the dialog after the warning, with ok false,
					// so the caller skips the search.
					ok = false;
					Funcoes.mensagem(this, "Período inválido", Funcoes.MENSAGEM_AVISO);
				}
				this.setVisible(false);
			}else if(o == buttonCancelar) {
				// Cancelling also leaves ok false, so inicio and fim keep whatever an earlier OK
				// stored.
				ok = false;
				this.setVisible(false);
			}else if(o == buttonDataIni) {
				Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), true);
			}else if(o == buttonDataFin) {
				Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), true);
			}
		}
	}
}
